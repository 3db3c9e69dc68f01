/*
 * Reads, writes and deletes per-video playback progress in video_progress_table, which lives in a
 * database file of its own. Each instance owns one VideoProgressOpenHelper, and every method
 * fetches a database from it on demand, so the first call creates the table. Writes stamp
 * save_date with the current time in FeedReaderContrac's date format. Reads turn that text back
 * into epoch milliseconds through parse2TimeMillis, and deleteOverdueVideoProgress uses the same
 * format to remove rows older than a computed cutoff.
 */
package com.easefun.polyvsdk.database.videoProgress;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.database.FeedReaderContrac;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.vo.PolyvVideoProgressVO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 描述：视频播放进度数据库服务
 */

public class VideoProgressDatabaseService {

    private static final String DATEBASENAME = "polyv_sdk_video_progress.db";
    private static final String TAG = "VideoProgressDatabaseService";
    private VideoProgressOpenHelper videoProgressOpenHelper = null;

    public VideoProgressDatabaseService(Context context) {
        // Only builds the helper; the file is opened by the first query, not here.
        videoProgressOpenHelper = new VideoProgressOpenHelper(context, DATEBASENAME, null, 1);
    }

    /**
     * 获取视频进度
     */
    public PolyvVideoProgressVO getVideoProgress(String vid) {
        SQLiteDatabase db = videoProgressOpenHelper.getReadableDatabase();

        // vid、progress、save_date
        String[] projection = {"vid", "progress", "save_date"};
        String selection = "vid" + " = ?";
        String[] selectionArgs = {vid};
        Cursor cursor = null;
        try {
            // Query errors are not caught here, unlike in the write methods; the finally block
            // still closes the cursor.
            cursor = db.query("video_progress_table", projection, selection, selectionArgs, null, null, null);

            PolyvVideoProgressVO polyvVideoProgressVO = null;
            // vid is the table's primary key, so the query yields zero or one row; with zero rows
            // the method returns null, and callers must handle that.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                int progress = cursor.getInt(cursor.getColumnIndex("progress"));
                String saveDateStr = cursor.getString(cursor.getColumnIndex("save_date"));
                // A save_date that is empty or fails to parse is turned into 0 rather than an
                // error.
                polyvVideoProgressVO = new PolyvVideoProgressVO(vid, progress, parse2TimeMillis(saveDateStr));
            }
            return polyvVideoProgressVO;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * 读取全部视频的视频进度
     */
    public ArrayList<PolyvVideoProgressVO> listVideoProgress() {
        SQLiteDatabase db = videoProgressOpenHelper.getReadableDatabase();

        // vid、progress、save_date
        String[] projection = {"vid", "progress", "save_date"};

        Cursor cursor = null;
        try {
            cursor = db.query("video_progress_table", projection, null, null, null, null, null);
            int cursorCount = cursor.getCount();

            // An empty table gives a new empty list, not null, so callers can iterate over the
            // result directly.
            if (cursorCount == 0) {
                return new ArrayList<>(0);
            }

            cursor.moveToFirst();

            // 循环取出视频ID
            ArrayList<PolyvVideoProgressVO> polyvVideoProgressVOArrayList = new ArrayList<>(cursorCount);
            // The first row is read before advancing; with 3 rows the body runs three times, and
            // the third moveToNext returns false.
            do {
                String vid = cursor.getString(cursor.getColumnIndex("vid"));
                int progress = cursor.getInt(cursor.getColumnIndex("progress"));
                String saveDateStr = cursor.getString(cursor.getColumnIndex("save_date"));
                PolyvVideoProgressVO polyvVideoProgressVO = new PolyvVideoProgressVO(vid, progress, parse2TimeMillis(saveDateStr));
                polyvVideoProgressVOArrayList.add(polyvVideoProgressVO);
            } while (cursor.moveToNext());

            return polyvVideoProgressVOArrayList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 插入视频进度
     */
    public long insertVideoProgress(@NonNull PolyvVideoProgressVO polyvVideoProgressVO) {
        SQLiteDatabase db = videoProgressOpenHelper.getWritableDatabase();

        // vid、progress、save_date
        ContentValues values = new ContentValues();
        values.put("vid", polyvVideoProgressVO.getVid());
        values.put("progress", polyvVideoProgressVO.getProgress());
        // save_date always records the moment of this call, not any time held in the VO, and it is
        // what the overdue purge compares against.
        values.put("save_date", FeedReaderContrac.getDataFormat().format(new Date()));

        try {
            // replace inserts the row, or on a duplicate vid removes the old row first, so each
            // video keeps only its latest progress. The result is the new row ID, or -1 on
            // failure.
            return db.replace("video_progress_table", null, values);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 删除视频进度
     */
    public int deleteVideoProgress(String vid) {
        SQLiteDatabase db = videoProgressOpenHelper.getWritableDatabase();

        String whereClause = "vid" + " = ?";
        String[] whereArgs = {vid};
        try {
            return db.delete("video_progress_table", whereClause, whereArgs);
        } catch (Exception e) {
            // Any failure is reported as 0, the same value as a vid with no row.
            return 0;
        }
    }

    /**
     * 删除超期的视频进度记录
     */
    public int deleteOverdueVideoProgress(int month, int day, int hour) {
        SQLiteDatabase db = videoProgressOpenHelper.getWritableDatabase();
        String whereClause = "save_date" + " < datetime(?)";

        Calendar cal = Calendar.getInstance();
        // Calendar is lenient by default, so a negative field rolls over: in January with month =
        // 1, MONTH becomes -1 and the cutoff lands in December of the prior year. Each later line
        // reads the already adjusted calendar.
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - month);
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - day);
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - hour);
        // The cutoff is formatted the same way insertVideoProgress writes save_date, then passed
        // through SQLite's datetime() in the where clause.
        String afterTime = FeedReaderContrac.getDataFormat().format(cal.getTime());

        String[] whereArgs = {afterTime};
        try {
            return db.delete("video_progress_table", whereClause, whereArgs);
        } catch (Exception e) {
            return 0;
        }
    }

    private long parse2TimeMillis(@NonNull String dataFormateStr) {
        // TextUtils.isEmpty also treats null as empty, so a null value gives 0 despite the
        // annotation.
        if (TextUtils.isEmpty(dataFormateStr)) {
            return 0L;
        }

        Date saveDate;
        try {
            saveDate = FeedReaderContrac.getDataFormat().parse(dataFormateStr);
        } catch (ParseException e) {
            PolyvCommonLog.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            // Logs the full exception and falls back to 0, so one bad row does not fail a whole
            // read.
            return 0L;
        }

        return saveDate.getTime();
    }
}
