/*
 * Creates question_answer_table on first open. Any version change, upgrade or downgrade, drops the
 * table and creates it again empty, so stored answers are lost. Because examId is the primary key,
 * there is at most one answer row per question across all videos.
 */
package com.easefun.polyvsdk.database.questionanswer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/**
 * create table if not exists question_answer_table (
 * examId varchar(20) primary key not null,
 * vid varchar(40) not null,
 * answerStatus integer not null,
 * save_date timestamp not null
 * )
 */
public class QuestionAnswerOpenHelper extends SQLiteOpenHelper {

    public QuestionAnswerOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_TABLE_SQL);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_TABLE_SQL);
        onCreate(db);
    }

    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS question_answer_table";

    /**
     * SQLite does not enforce the varchar lengths. Locale.US keeps the formatted numbers ASCII
     * regardless of the device locale.
     */
    private static final String CREATE_TABLE_SQL = "create table if not exists " + "question_answer_table" + " (" +
            "examId" + String.format(Locale.US, " varchar(%d)", 20) + " primary key not null,"
            + "vid" + String.format(Locale.US, " varchar(%d)", 40) + " not null,"
            + "answerStatus" + " integer not null,"
            + "save_date" + " timestamp not null"
            + ")";
}
