/*
 * Saves and reads one playback progress value per video in a local SQLite table keyed by vid. The
 * constructor binds a VideoProgressOpenHelper to a fixed database file at schema version 1. Each
 * method then asks the helper for a readable or writable database, so the table is created on
 * first use. Saving a vid that already has a row overwrites that row and refreshes its save_date.
 * Rows are removed either by vid or by being older than a cutoff time built from the current
 * clock.
 */
package com.easefun.polyvsdk.database.videoProgress;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.database.FeedReaderContrac;
import com.easefun.polyvsdk.vo.PolyvVideoProgressVO;

import java.util.Calendar;
import java.util.Date;

public class VideoProgressDatabaseService {
    private VideoProgressOpenHelper videoProgressOpenHelper = null;
    private static final String DATEBASENAME = "polyv_sdk_video_progress.db";

    public VideoProgressDatabaseService(Context context){
        videoProgressOpenHelper = new VideoProgressOpenHelper(context, DATEBASENAME, null, 1);
    }

    public PolyvVideoProgressVO getVideoProgress(String vid){
        SQLiteDatabase db = videoProgressOpenHelper.getReadableDatabase();

        String[] projection = {
                "vid",
                "progress"
        };

        String selection = "vid = ?";
        String[] selectionArgs = { vid };

        Cursor cursor = db.query("video_progress_table", projection, selection, selectionArgs, null, null, null);
        // An unknown vid gives null rather than a default progress, and the cursor is closed on
        // both paths.
        if(cursor.getCount() == 0){
            cursor.close();
            return null;
        }else{
            // vid is the primary key, so there is at most one matching row and the first row is
            // the only one.
            cursor.moveToFirst();
            int progress = cursor.getInt(cursor.getColumnIndex("progress"));
            cursor.close();
            return new PolyvVideoProgressVO(vid, progress);
        }
    }

    /**
     * 插入视频进度
     * @param videoProgressVO 视频进度对象
     * @return 插入的ID，-1：失败
     */
    public long insertVideoProgress(@NonNull PolyvVideoProgressVO videoProgressVO){
        SQLiteDatabase db = videoProgressOpenHelper.getWritableDatabase();
        // 设置需要插入的数据集
        ContentValues values = new ContentValues();
        values.put("vid", videoProgressVO.getVid());
        values.put("progress", videoProgressVO.getProgress());
        // save_date is stored as text in FeedReaderContrac.format, and deleteOverdueVideoProgress
        // compares it as a string against SQLite's datetime() output. Expiry therefore works only
        // while that format sorts like datetime() text.
        values.put("save_date", FeedReaderContrac.format.format(new Date()));

        // replace is SQLite's insert-or-replace on the primary key, so a second save for the same
        // vid swaps the old row for this one. It returns the new row ID, or -1 on failure.
        return db.replace("video_progress_table", null, values);
    }

    /**
     * 删除视频进度
     * @param vid 视频vid
     * @return 删除成功的数量
     */
    public int deleteVideoProgress(String vid){
        SQLiteDatabase db = videoProgressOpenHelper.getWritableDatabase();
        String selection = "vid = ?";
        String[] selectionArgs = { vid };
        // Returns 0 when no row has this vid.
        return db.delete("video_progress_table", selection, selectionArgs);
    }

    /**
     * 删除过期的视频进度
     * @param pastMonth 距当前时间的月份数
     * @param pastDay 距当前时间的天数数
     * @param pastHour 距当前时间的小时数
     * @return 删除成功的数量
     */
    public int deleteOverdueVideoProgress(int pastMonth, int pastDay, int pastHour){
        SQLiteDatabase db = videoProgressOpenHelper.getWritableDatabase();
        String selection = "save_date < datetime(?)";
        Calendar calendar = Calendar.getInstance();
        // Each field is reduced separately and left to the lenient Calendar to normalise. For
        // example, on 3 March with pastDay 7 the day becomes -4, which rolls back to the end of
        // February.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - pastMonth);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - pastDay);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - pastHour);
        String selectionArgs =  FeedReaderContrac.format.format(calendar.getTime());
        return db.delete("video_progress_table", selection, new String[]{ selectionArgs });
    }
}
