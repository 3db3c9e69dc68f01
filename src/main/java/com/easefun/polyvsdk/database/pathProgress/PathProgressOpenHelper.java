/*
 * Opens the SQLite file for path progress and owns the schema of path_progress_table.
 * PathProgressDatabaseService constructs it with version 1 and gets readable or writable databases
 * from it; the first such call runs onCreate.
 */
package com.easefun.polyvsdk.database.pathProgress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easefun.polyvsdk.database.FeedReaderContrac;

import java.util.Locale;

/**
 * 路径和对应的观看时间的数据库
 */
public class PathProgressOpenHelper extends SQLiteOpenHelper {
    private static final String SQL_CREATE_TABLE;

    private static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + FeedReaderContrac.FeedPathProgress.TABLE_NAME;

    static {
        final StringBuilder builder = new StringBuilder();
        // Builds: create table if not exists path_progress_table (path varchar(120) primary key
        // not null,progress integer not null,save_date timestamp not null).
        builder.append("create table if not exists ").append(FeedReaderContrac.FeedPathProgress.TABLE_NAME)
                .append(" (")
                .append(FeedReaderContrac.FeedPathProgress.COLUMN_NAME_PATH).append(String.format(Locale.US, FeedReaderContrac.VARCHAR_TYPE, 120)).append(FeedReaderContrac.PRIMARY_KEY).append(FeedReaderContrac.NOT_NULL).append(FeedReaderContrac.COMMA_SEP)
                .append(FeedReaderContrac.FeedPathProgress.COLUMN_NAME_PROGRESS).append(FeedReaderContrac.INTEGER_TYPE).append(FeedReaderContrac.NOT_NULL).append(FeedReaderContrac.COMMA_SEP)
                .append(FeedReaderContrac.FeedPathProgress.COLUMN_NAME_SAVE_DATE).append(FeedReaderContrac.TIMESTAMP_TYPE).append(FeedReaderContrac.NOT_NULL)
                .append(")");
        SQL_CREATE_TABLE = builder.toString();
    }

    public PathProgressOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * Any version change drops the table and recreates it empty, so all saved path progress is
     * lost when the version passed by PathProgressDatabaseService is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL(SQL_DELETE_TABLE);
        onCreate(sqLiteDatabase);
    }

    /**
     * Handles a lower version the same way, in place of SQLiteOpenHelper's default onDowngrade,
     * which throws an exception.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_TABLE);
        onCreate(db);
    }
}
