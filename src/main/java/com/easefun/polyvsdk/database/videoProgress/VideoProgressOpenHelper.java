/*
 * Supplies the schema and version handling for video_progress_table, which keeps one progress
 * value and save time per video. The CREATE statement is built once, statically, and onCreate runs
 * it on a new database; both version-change callbacks drop and rebuild the table, which discards
 * saved progress.
 */
package com.easefun.polyvsdk.database.videoProgress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class VideoProgressOpenHelper extends SQLiteOpenHelper{

    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS video_progress_table";
    private static final String SQL_CREATE_TABLE;

    static {
        // Here vid alone is the primary key, so a replace on the same vid overwrites the earlier
        // row.
        final StringBuilder sqlCreateSb = new StringBuilder()
                .append("create table if not exists ").append("video_progress_table").append(" (")
                // primary key
                .append("vid").append(String.format(Locale.US, " varchar(%d)", 40)).append(" primary key").append(" not null")
                .append(",").append("progress").append(" integer").append(" not null")
                .append(",").append("save_date").append(" timestamp").append(" not null");

        sqlCreateSb.append(")");
        SQL_CREATE_TABLE = sqlCreateSb.toString();
    }

    public VideoProgressOpenHelper(Context context, String dataBaseName, SQLiteDatabase.CursorFactory factory, int dataBaseVersion) {
        super(context, dataBaseName, factory, dataBaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs "create table if not exists video_progress_table (vid varchar(40) primary key not
        // null,progress integer not null,save_date timestamp not null)".
        sqLiteDatabase.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        //暂时不做数据库升级的处理，直接删除表再重新创建
        sqLiteDatabase.execSQL(SQL_DELETE_TABLE);
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 同上
        db.execSQL(SQL_DELETE_TABLE);
        onCreate(db);
    }

}
