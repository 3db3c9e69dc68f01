/*
 * Defines and creates the single SQLite table for video playback progress and rebuilds it from
 * scratch on any version change.
 */
package com.easefun.polyvsdk.database.videoProgress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class VideoProgressTableHelper extends SQLiteOpenHelper {
    /**
     * 创建数据表sql
     */
    private static final String CREATE_TABLE_SQL;
    /**
     * 删除数据表sql
     */
    private static final String DROP_TABLE_SQL;

    static {
        DROP_TABLE_SQL = "DROP TABLE IF EXISTS video_progress_table";

        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ").append("video_progress_table").append(" (");
        //vid
        builder.append("vid").append(String.format(Locale.US, " varchar(%d)", 40)).append(" primary key").append(" not null").append(",");
        //视频播放进度
        builder.append("progress").append(" integer").append(" not null").append(",");
        //更新时间
        builder.append("save_date").append(" timestamp").append(" not null");
        builder.append(")");
        CREATE_TABLE_SQL = builder.toString();
    }

    public VideoProgressTableHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Both upgrade and downgrade drop the table, so saved progress does not survive a version
     * change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级时删除旧表
        db.execSQL(DROP_TABLE_SQL);

        // 创建新表
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 降级时同样删表, 重新创建表
        db.execSQL(DROP_TABLE_SQL);

        // 创建新表
        onCreate(db);
    }
}
