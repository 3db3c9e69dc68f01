/*
 * Defines the schema for the video progress table and creates it when the database file is first
 * opened. Rows hold a non-null vid primary key, an integer progress and a timestamp save_date.
 */
package com.easefun.polyvsdk.database.videoProgress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoProgressOpenHelper extends SQLiteOpenHelper{
    /**
     * Create table
     */
    private static final String SQL_CREATE_TABLE = new StringBuilder()
            .append("create table if not exists ")
            .append("video_progress_table")
            .append(" (")
            .append("vid")
            .append(String.format(" varchar(%d)", 40))
            .append(" primary key")
            .append(" not null")
            .append(",")
            .append("progress")
            .append(" integer")
            .append(" not null")
            .append(",")
            .append("save_date")
            .append(" timestamp")
            .append(" not null")
            .append(")")
            .toString();
    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS video_progress_table";


    public VideoProgressOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On any version change the table is dropped and rebuilt empty, so all saved progress is
        // lost.
        db.execSQL(SQL_DELETE_TABLE);
        onCreate(db);
    }
}
