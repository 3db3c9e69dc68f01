package com.easefun.polyvsdk.database.pathProgress;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.database.FeedReaderContrac;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.vo.PolyvPathProgressVO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 本地保存路径和对应的观看时间
 */
public class PathProgressDatabaseService {
    private static final String TAG = "PathProgressDatabaseService";
    private static final String DATEBASENAME = "polyv_sdk_path_progress.db";

    private PathProgressOpenHelper pathProgressOpenHelper = null;

    /**
     * The schema version is fixed at 1. Raising it makes PathProgressOpenHelper drop and recreate
     * the table, which loses all saved progress.
     */
    public PathProgressDatabaseService(Context context) {
        pathProgressOpenHelper = new PathProgressOpenHelper(context, DATEBASENAME, null, 1);
    }

    /**
     * 获取路径对应的观看时间
     */
    public PolyvPathProgressVO getPathProgress(String path) {
        // Returns the row for path, or null when none exists. path is the primary key, so at most
        // one row can match and only the first is read.
        SQLiteDatabase db = pathProgressOpenHelper.getReadableDatabase();
        // 你想返回哪些列，列将按照你声明的顺序返回
        String[] projection = {
                FeedReaderContrac.FeedPathProgress.COLUMN_NAME_PATH,
                FeedReaderContrac.FeedPathProgress.COLUMN_NAME_PROGRESS,
                FeedReaderContrac.FeedPathProgress.COLUMN_NAME_SAVE_DATE
        };
        // Filter results WHERE "path" = ?
        String selection = FeedReaderContrac.FeedPathProgress.COLUMN_NAME_PATH + " = ?";
        String[] selectionArgs = {path};

        Cursor cursor = null;
        try {
            cursor = db.query(
                    FeedReaderContrac.FeedPathProgress.TABLE_NAME,   // The table
                    projection,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null               // The sort order
            );
            if (cursor.getCount() == 0)
                return null;

            cursor.moveToFirst();
            int progress = cursor.getInt(cursor.getColumnIndex(FeedReaderContrac.FeedPathProgress.COLUMN_NAME_PROGRESS));
            String saveDate = cursor.getString(cursor.getColumnIndex(FeedReaderContrac.FeedPathProgress.COLUMN_NAME_SAVE_DATE));
            // save_date is converted back to epoch milliseconds. An empty or unparsable value
            // becomes 0.
            return new PolyvPathProgressVO(path, progress, parse2TimeMillis(saveDate));
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 列举所有路径和对应的观看时间
     */
    public ArrayList<PolyvPathProgressVO> listPathProgress() {
        SQLiteDatabase db = pathProgressOpenHelper.getReadableDatabase();
        // 你想返回哪些列，列将按照你声明的顺序返回
        String[] projection = {
                FeedReaderContrac.FeedPathProgress.COLUMN_NAME_PATH,
                FeedReaderContrac.FeedPathProgress.COLUMN_NAME_PROGRESS,
                FeedReaderContrac.FeedPathProgress.COLUMN_NAME_SAVE_DATE
        };

        Cursor cursor = null;
        try {
            cursor = db.query(
                    FeedReaderContrac.FeedPathProgress.TABLE_NAME,   // The table
                    projection,             // The array of columns to return (pass null to get all)
                    null,              // The columns for the WHERE clause
                    null,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null               // The sort order
            );
            // An empty table gives an empty list, never null. No sort order is passed, so the row
            // order is not defined.
            int size = cursor.getCount();
            if (size == 0)
                return new ArrayList<>(0);

            ArrayList<PolyvPathProgressVO> vos = new ArrayList<>(size);
            cursor.moveToFirst();
            do {
                String path = cursor.getString(cursor.getColumnIndex(FeedReaderContrac.FeedPathProgress.COLUMN_NAME_PATH));
                int progress = cursor.getInt(cursor.getColumnIndex(FeedReaderContrac.FeedPathProgress.COLUMN_NAME_PROGRESS));
                String saveDate = cursor.getString(cursor.getColumnIndex(FeedReaderContrac.FeedPathProgress.COLUMN_NAME_SAVE_DATE));
                vos.add(new PolyvPathProgressVO(path, progress, parse2TimeMillis(saveDate)));
            } while (cursor.moveToNext());
            return vos;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 插入/更新路径和对应的观看时间
     */
    public long insertPathProgress(@NonNull PolyvPathProgressVO pathProgressVO) {
        SQLiteDatabase db = pathProgressOpenHelper.getWritableDatabase();

        ContentValues progressValues = new ContentValues();
        progressValues.put(FeedReaderContrac.FeedPathProgress.COLUMN_NAME_PATH, pathProgressVO.getPath());
        progressValues.put(FeedReaderContrac.FeedPathProgress.COLUMN_NAME_PROGRESS, pathProgressVO.getProgress());
        // save_date is always the current time when written. It is not taken from the passed
        // object.
        progressValues.put(FeedReaderContrac.FeedPathProgress.COLUMN_NAME_SAVE_DATE, FeedReaderContrac.getDataFormat().format(new Date()));

        try {
            // replace() removes any existing row with the same path (the primary key) and inserts
            // the new one, so this acts as insert-or-update. It returns the new row ID, or -1 on
            // failure; an exception also yields -1.
            return db.replace(FeedReaderContrac.FeedPathProgress.TABLE_NAME, null, progressValues);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 删除观看路径
     */
    public int deletePathProgress(String path) {
        SQLiteDatabase db = pathProgressOpenHelper.getWritableDatabase();

        // Define 'where' part of query.
        String selection = FeedReaderContrac.FeedPathProgress.COLUMN_NAME_PATH + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {path};
        // Issue SQL statement.
        try {
            // Returns the number of rows affected if a whereClause is passed in, 0
            // otherwise. To remove all rows and get a count pass "1" as the
            // whereClause.
            return db.delete(FeedReaderContrac.FeedPathProgress.TABLE_NAME, selection, selectionArgs);
        } catch (Exception e) {
            // The return value is the number of deleted rows. It is 0 both when nothing matched
            // and when the delete threw.
            return 0;
        }
    }

    /**
     * 从现在开始，删除过期的缓存数据
     */
    public int deleteOverduePathProgress(int overdueMonth, int overdueDay, int overdueHour) {
        SQLiteDatabase db = pathProgressOpenHelper.getWritableDatabase();

        // save_date is stored as "yyyy-MM-dd HH:mm:ss" text. datetime() normalises the argument to
        // the same form, so "<" compares them as strings in time order.
        String selection = FeedReaderContrac.FeedPathProgress.COLUMN_NAME_SAVE_DATE + " < datetime(?)";
        Calendar calendar = Calendar.getInstance();
        // The month is shifted first, then the day, then the hour, each relative to the already
        // shifted date. Calendar is lenient by default, so out-of-range fields roll over. For
        // example, 5 January minus 10 days gives 26 December of the prior year. A day past the end
        // of the target month spills forward: 31 March minus one month gives 3 March in a non-leap
        // year. With all three arguments 0, the cutoff is now.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - overdueMonth);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - overdueDay);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - overdueHour);
        String dateExpression = FeedReaderContrac.getDataFormat().format(calendar.getTime());
        String[] selectionArgs = {dateExpression};

        // Issue SQL statement.
        try {
            // Returns the number of rows affected if a whereClause is passed in, 0
            // otherwise. To remove all rows and get a count pass "1" as the
            // whereClause.
            return db.delete(FeedReaderContrac.FeedPathProgress.TABLE_NAME, selection, selectionArgs);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns 0 for an empty saveDate and 0 after logging a parse failure, so callers cannot tell
     * these two cases apart.
     */
    private long parse2TimeMillis(@NonNull String saveDate) {
        if (TextUtils.isEmpty(saveDate))
            return 0;

        Date date;
        try {
            date = FeedReaderContrac.getDataFormat().parse(saveDate);
            return date.getTime();
        } catch (ParseException e) {
            PolyvCommonLog.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
        }
        return 0;
    }

}
