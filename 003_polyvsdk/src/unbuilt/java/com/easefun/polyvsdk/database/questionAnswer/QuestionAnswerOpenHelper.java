package com.easefun.polyvsdk.database.questionAnswer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the question answer database. Any version change drops the table, so stored answers are
 * never migrated.
 */
public class QuestionAnswerOpenHelper extends SQLiteOpenHelper {
    private static final String SQL_CREATE_TABLE;
    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS question_answer_table";

    static {
        StringBuilder builder = new StringBuilder();
        // examId alone is the primary key, so there is one row per exam whatever its vid. NOT NULL
        // is needed because SQLite otherwise accepts NULL in a non-integer primary key. SQLite
        // does not enforce varchar lengths.
        builder.append("create table if not exists ")
                .append("question_answer_table").append(" (")
                .append("examId").append(String.format(" varchar(%d)", 20)).append(" primary key")
                .append(" not null").append(",")
                .append("vid").append(String.format(" varchar(%d)", 40)).append(" not null").append(",")
                .append("answerStatus").append(" integer").append(" not null").append(",")
                .append("save_date").append(" timestamp").append(" not null").append(")");
        SQL_CREATE_TABLE = builder.toString();
    }


    /**
     * Create a helper object to create, open, and/or manage a database.
     * The database is not actually created or opened until one of
     * {@link #getWritableDatabase} or {@link #getReadableDatabase} is called.
     *
     * @param context       to use to open or create the database
     * @param name          of the database file, or null for an in-memory database
     * @param factory       to use for creating cursor objects, or null for the default
     * @param version       number of the database (starting at 1); if the database is older,
     *                      {@link #onUpgrade(SQLiteDatabase, int, int)} is used to upgrade the database.
     */
    public QuestionAnswerOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Called when the database is created for the first time. This is where the
     * creation of tables and the initial population of the tables should happen.
     *
     * @param db The database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, and again from onUpgrade after the
        // drop.
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * Called when the database needs to be upgraded. Drops the table and creates it again.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before recreating discards every row. Without the drop, "if not exists" would
        // keep the old table with its old columns.
        db.execSQL(SQL_DELETE_TABLE);
        onCreate(db);
    }
}
