/*
 * Stores and reads per-video playback progress in a local SQLite table, one row per vid, through
 * the VideoProgressTableHelper it owns. Reads go through getVideoProgress or listVideoProgress,
 * which turn the stored save_date text back into epoch milliseconds with parse2TimeMillis. Writes
 * replace a row and stamp it with the current time, and deletions work either by vid or by an age
 * cutoff. All date text is written and read with DatabaseSchema.createDateFormat, so stored dates
 * and the expiry cutoff share one format.
 */
package com.easefun.polyvsdk.database.videoProgress;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.database.DatabaseSchema;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.vo.PolyvVideoProgressVO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VideoProgressDatabaseService {
    private static final String TAG = "VideoProgressDatabaseService";

    /**
     * 数据库名
     */
    private static final String DATEBASENAME = "polyv_sdk_video_progress.db";

    private VideoProgressTableHelper videoProgressOpenHelper = null;

    public VideoProgressDatabaseService(Context context) {
        // Schema version 1 is passed to the helper, which drops and recreates the table on any
        // version change, so changing this number discards every saved progress row.
        videoProgressOpenHelper = new VideoProgressTableHelper(context, DATEBASENAME, null, 1);
    }

    public PolyvVideoProgressVO getVideoProgress(String vid) {
        PolyvVideoProgressVO progressVO;
        SQLiteDatabase db = videoProgressOpenHelper.getReadableDatabase();
        String[] columns = {
                "vid",
                "progress",
                "save_date",
        };
        String selection = "vid = ?";
        String[] selectionArgs = {vid};
        Cursor cursor = null;
        try {
            cursor = db.query("video_progress_table", columns, selection, selectionArgs, null, null, null);
            // An unknown vid yields null rather than an empty object, so callers must null-check;
            // the finally block still closes the cursor on this early return.
            if (cursor.getCount() == 0)
                return null;
            // Only the first row is read, and since vid is the table's primary key at most one row
            // can match.
            cursor.moveToFirst();
            int progress = cursor.getInt(cursor.getColumnIndex("progress"));
            String save_date = cursor.getString(cursor.getColumnIndex("save_date"));
            // A missing or unparsable save_date becomes 0 through parse2TimeMillis instead of
            // throwing.
            progressVO = new PolyvVideoProgressVO(vid, progress, parse2TimeMillis(save_date));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return progressVO;
    }

    public ArrayList<PolyvVideoProgressVO> listVideoProgress() {
        SQLiteDatabase db = videoProgressOpenHelper.getReadableDatabase();
        String[] columns = {
                "vid",
                "progress",
                "save_date",
        };
        Cursor cursor = null;
        try {
            cursor = db.query("video_progress_table", columns, null, null, null, null, null);
            int count = cursor.getCount();
            if (count == 0)
                return new ArrayList<>(0);
            cursor.moveToFirst();
            ArrayList<PolyvVideoProgressVO> progressVOs = new ArrayList<>(count);
            // A do-while fits because moveToFirst has already positioned the cursor on the first
            // row; the loop ends when moveToNext returns false after the last row.
            do {
                String vid = cursor.getString(cursor.getColumnIndex("vid"));
                int progress = cursor.getInt(cursor.getColumnIndex("progress"));
                String save_date = cursor.getString(cursor.getColumnIndex("save_date"));
                progressVOs.add(new PolyvVideoProgressVO(vid, progress, parse2TimeMillis(save_date)));
            } while ((cursor.moveToNext()));
            return progressVOs;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 将PolyvVideoProgressVO对象插入数据表如果已经存在就替换
     *
     * @param videoProgress 视频播放进度
     * @return -1：插入失败，否则：插入成功
     */
    public long insertVideoProgress(@NonNull PolyvVideoProgressVO videoProgress) {
        SQLiteDatabase db = videoProgressOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("vid", videoProgress.getVid());
        values.put("progress", videoProgress.getProgress());
        // The stored date is always the current time, not any time carried by the passed object.
        values.put("save_date", DatabaseSchema.createDateFormat().format(new Date()));
        try {
            // replace removes any existing row with the same vid, which is the primary key, and
            // inserts the new one, so repeated saves keep a single row per video.
            return db.replace("video_progress_table", null, values);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 删除数据表中指定的一条记录
     *
     * @param vid 视频vid
     * @return 被删除的数据行数
     */
    public int deleteVideoProgress(String vid) {
        SQLiteDatabase db = videoProgressOpenHelper.getWritableDatabase();
        String whereClause = "vid = ?";
        String[] whereArgs = {vid};
        try {
            return db.delete("video_progress_table", whereClause, whereArgs);
        } catch (Exception e) {
            // Returning 0 on failure makes an error look the same as a vid that had no row.
            return 0;
        }
    }

    /**
     * 删除数据表中的超出指定时间的记录(整表所有记录，统一过期时间)
     *
     * @param overduePolicyMonth 删除几个月前的过期记录
     * @param overduePolicyDay   删除几天前的过期记录
     * @param overduePolicyHour  删除几小时前的过期记录
     * @return 被删除的数据行数
     */
    public int deleteOverdueVideoProgress(int overduePolicyMonth, int overduePolicyDay, int overduePolicyHour) {
        SQLiteDatabase db = videoProgressOpenHelper.getWritableDatabase();
        // 删除[指定日期]之前的缓存记录
        String whereClause = "save_date < datetime(?)";
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient by default, so negative fields roll into earlier units. For example,
        // with the month at March (index 2) and overduePolicyMonth 4, MONTH is set to -2, which
        // normalizes to November of the previous year. Each following get reads the already
        // normalized value, so months, then days, then hours are subtracted in that order.
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - overduePolicyMonth);
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - overduePolicyDay);
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - overduePolicyHour);
        // The cutoff is formatted with the same formatter insertVideoProgress uses for save_date,
        // so the comparison is between texts of one format.
        String sTime = DatabaseSchema.createDateFormat().format(cal.getTime());
        String[] whereArgs = {sTime};
        try {
            return db.delete("video_progress_table", whereClause, whereArgs);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 字符串形式的日期时间解析成时间戳
     *
     * @param time 字符串形式的日期时间
     * @return 时间戳
     */
    private long parse2TimeMillis(@NonNull String time) {
        // Empty or null text maps to 0, the same value returned on a parse failure, so 0 means the
        // time is unknown.
        if (TextUtils.isEmpty(time))
            return 0;
        Date date;
        try {
            date = DatabaseSchema.createDateFormat().parse(time);
        } catch (ParseException e) {
            PolyvCommonLog.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return 0;
        }
        return date.getTime();
    }
}
