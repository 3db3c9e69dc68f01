/*
 * Builds and runs an "ALTER TABLE <table> ADD <column> <type>" statement to add a column to an
 * existing table, taking the type from the constants here. Names are joined in without quoting or
 * validation.
 */
package com.easefun.polyvsdk.database;

import android.database.sqlite.SQLiteDatabase;

public class SqlAlterHelper {
    private static final String ALTER_TABLE_SQL = "ALTER TABLE";

    public static final String TEXT_TYPE = "TEXT";
    public static final String TEXT_NOT_NULL_TYPE = "TEXT NOT NULL";
    public static final String INTEGER_TYPE = "INTEGER";

    public static final void addColumn(SQLiteDatabase db, String tableName,
                                       String newColumnName, String dataType) {
        StringBuilder sb = new StringBuilder();
        sb.append(ALTER_TABLE_SQL).append(' ')
                .append(tableName).append(' ')
                .append("ADD").append(' ')
                .append(newColumnName).append(' ')
                .append(dataType);
        // SQLite rejects a column name the table already has, and execSQL then throws
        // SQLException, so callers must check for the column before calling.
        db.execSQL(sb.toString());
    }
}
