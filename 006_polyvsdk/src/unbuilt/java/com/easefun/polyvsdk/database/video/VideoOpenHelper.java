/*
 * Creates and versions the SQLite table video_table, which VideoDatabaseService reads and writes.
 * A static initializer builds the CREATE TABLE statement once, with vid as the primary key and
 * every column NOT NULL. onCreate runs that statement when the database is first created. On a
 * version increase, onUpgrade drops the table and rebuilds it empty, so schema changes discard all
 * cached rows instead of migrating them.
 */
package com.easefun.polyvsdk.database.video;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Package-private, so only classes in this package can open the video database through it.
 */
class VideoOpenHelper extends SQLiteOpenHelper {

    public VideoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper calls this when the database is first created; "if not exists" in the
     * statement also makes a repeat run harmless.
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        sqliteDatabase.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * Every upgrade, whatever the old and new version numbers, drops video_table and calls
     * onCreate, so no rows survive.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
        sqliteDatabase.execSQL(SQL_DELETE_TABLE);
        onCreate(sqliteDatabase);
    }

    /**
     * Assigned exactly once in the static block below.
     */
    private static final String SQL_CREATE_TABLE;
    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS video_table";

    static {
        StringBuilder builder = new StringBuilder();
        // SQLite does not enforce varchar lengths, so these sizes neither truncate nor reject
        // longer text. The boolean columns hold the 1 or 0 that ContentValues writes for Java
        // booleans. Column names must match the strings used in VideoDatabaseService, and because
        // each column is NOT NULL, an insert must supply every one of them except none.
        builder.append("create table if not exists ").append("video_table")
                .append(" (").append("vid").append(String.format(" varchar(%d)", 40)).append(" primary key").append(" not null").append(",")
                .append("out_br").append(" integer").append(" not null").append(",")
                .append("teaser_url").append(String.format(" varchar(%d)", 80)).append(" not null").append(",")
                .append("swf_link").append(String.format(" varchar(%d)", 80)).append(" not null").append(",")
                .append("hlsLevel").append(String.format(" varchar(%d)", 10)).append(" not null").append(",")
                .append("my_br").append(" integer").append(" not null").append(",")
                .append("status").append(" integer").append(" not null").append(",")
                .append("seed").append(" integer").append(" not null").append(",")
                .append("videolink").append(String.format(" varchar(%d)", 70)).append(" not null").append(",")
                .append("videoSRT").append(String.format(" varchar(%d)", 375)).append(" not null").append(",")
                .append("mp4").append(String.format(" varchar(%d)", 375)).append(" not null").append(",")
                .append("resolution").append(String.format(" varchar(%d)", 50)).append(" not null").append(",")
                .append("teaser_show").append(" integer").append(" not null").append(",")
                .append("hlsIndex").append(String.format(" varchar(%d)", 80)).append(" not null").append(",")
                .append("hls").append(String.format(" varchar(%d)", 400)).append(" not null").append(",")
                .append("df_num").append(" integer").append(" not null").append(",")
                .append("interactive_video").append(" boolean").append(" not null").append(",")
                .append("filesize").append(String.format(" varchar(%d)", 50)).append(" not null").append(",")
                .append("duration").append(String.format(" varchar(%d)", 10)).append(" not null").append(",")
                .append("title").append(String.format(" varchar(%d)", 200)).append(" not null").append(",")
                .append("first_image").append(String.format(" varchar(%d)", 90)).append(" not null").append(",")
                .append("ratio").append(" double").append(" not null").append(",")
                .append("disable_host").append(String.format(" varchar(%d)", 100)).append(" not null").append(",")
                .append("player").append(String.format(" varchar(%d)", 60)).append(" not null").append(",")
                .append("openDanmu").append(" integer").append(" not null").append(",")
                .append("outflow").append(" boolean").append(" not null").append(",")
                .append("adMatter").append(" text").append(" not null").append(",")
                .append("validUrl").append(String.format(" varchar(%d)", 80)).append(" not null").append(",")
                .append("setting_type").append(" integer").append(" not null").append(",")
                .append("enable_host").append(String.format(" varchar(%d)", 80)).append(" not null").append(",")
                .append("timeoutflow").append(" boolean").append(" not null").append(",")
                .append("isFromDownload").append(" boolean").append(" not null").append(",")
                .append("save_date").append(" timestamp").append(" not null").append(",")
                .append("fullmp4").append(" integer").append(" not null").append(",")
                .append("tsFileSize").append(String.format(" varchar(%d)", 50)).append(" not null").append(",")
                .append("cataTree").append(String.format(" varchar(%d)", 30)).append(" not null").append(",")
                .append("cataId").append(" bigint").append(" not null").append(",")
                .append("hls15XIndex").append(String.format(" varchar(%d)", 80)).append(" not null").append(",")
                .append("hls15X").append(String.format(" varchar(%d)", 400)).append(" not null").append(")");
        SQL_CREATE_TABLE = builder.toString();
    }
}
