package com.easefun.polyvsdk.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 一些sql相关的sql语句
 *
 */
public class BaseDataBaseHelper {

    public static final String TEXT = "TEXT";

    public static final String TEXT_NOT_NULL = TEXT + " NOT NULL";

    public static final String INT = "INTEGER";

    private static final String ALTER_TABLE = "ALTER TABLE";

    /**
     * 给table增加一列
     *
     * @param db        database
     * @param tableName 表名
     * @param name      列名
     * @param desc      TEXT / TEXT NOT NULL / INTEGER ...
     */
    public static final void addTableColumn(SQLiteDatabase db, String tableName, String name, String desc) {
        // Builds "ALTER TABLE <tableName> ADD <name> <desc>". All three are inserted verbatim
        // rather than bound as arguments, so each must already be valid SQL text.
        StringBuilder sql = new StringBuilder();
        sql.append(ALTER_TABLE).append(' ').append(tableName).append(' ').append("ADD").append(' ').append(name).append(' ').append(desc);
        db.execSQL(sql.toString());
    }

}
