/*
 * Creates the path_progress_table schema on first open. On any version change, upgrade or
 * downgrade, the table is dropped and created again empty, so stored progress does not survive a
 * version change.
 */
package com.easefun.polyvsdk.database.pathprogress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/**
 * create table if not exists path_progress_table (
 * path varchar(120) primary key not null,
 * progress integer not null,
 * save_date timestamp not null
 * )
 */
public class PathProgressOpenHelper extends SQLiteOpenHelper {

    public PathProgressOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL(DROP_TABLE_SQL);
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_TABLE_SQL);
        onCreate(db);
    }

    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS path_progress_table";

    /**
     * SQLite does not enforce the varchar(120) length, so longer paths are still stored. Locale.US
     * keeps the formatted digits ASCII whatever the device locale.
     */
    private static final String CREATE_TABLE_SQL = "create table if not exists " + "path_progress_table" + " (" +
            "path" + String.format(Locale.US, " varchar(%d)", 120) + " primary key not null,"
            + "progress" + " integer not null,"
            + "save_date" + " timestamp not null"
            + ")";


}
