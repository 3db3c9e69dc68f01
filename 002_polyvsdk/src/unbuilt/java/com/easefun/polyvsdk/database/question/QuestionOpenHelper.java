/*
 * Creates question_table on first open and manages its schema across versions. Moving up from
 * version 1 adds the wrongAnswer and illustration columns in place, so cached rows survive. A
 * downgrade drops the table and creates it again empty.
 */
package com.easefun.polyvsdk.database.question;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easefun.polyvsdk.database.SqlAlterHelper;

public class QuestionOpenHelper extends SQLiteOpenHelper {

    public QuestionOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is done when the versions are equal.
        if (oldVersion == newVersion) {
            return;
        }
        // Only oldVersion is examined. Any value other than 1 falls to default and leaves the
        // table as it is.
        switch (oldVersion) {
            case 1:
                // version 1 tables lack these two columns
                SqlAlterHelper.addColumn(db, "question_table", "wrongAnswer", "TEXT");
                SqlAlterHelper.addColumn(db, "question_table", "illustration", "TEXT");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_TABLE_SQL);
        onCreate(db);
    }

    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS question_table";

    /**
     * A fresh install creates all columns here at once, so the version 1 upgrade branch only ever
     * runs for databases first created at version 1. Every column is not null, so a null value
     * from the VO fails its insert, and insertQuestionList reports that row as -1. SQLite does not
     * enforce the varchar lengths.
     */
    private static final String CREATE_TABLE_SQL = "create table if not exists " + "question_table" + " ("
            + "examId" + String.format(" varchar(%d)", 20) + " primary key not null,"
            + "userId" + String.format(" varchar(%d)", 15) + " not null,"
            + "vid" + String.format(" varchar(%d)", 40) + " not null,"
            + "showTime" + String.format(" varchar(%d)", 17) + " not null,"
            + "hours" + " smallint not null,"
            + "minutes" + " smallint not null,"
            + "seconds" + " smallint not null,"
            + "question" + String.format(" varchar(%d)", 300) + " not null,"
            + "choices" + " text not null,"
            + "answer" + String.format(" varchar(%d)", 100) + " not null,"
            + "skip" + " boolean not null,"
            + "type" + " smallint not null,"
            + "mp3Url" + String.format(" varchar(%d)", 100) + " not null,"
            + "wrongTime" + " integer not null,"
            + "wrongShow" + " smallint not null,"
            + "status" + " smallint not null,"
            + "createdTime" + " bigint not null,"
            + "isFromDownload" + " boolean not null,"
            + "wrongAnswer" + " text not null,"
            + "illustration" + " text not null,"
            + "save_date" + " timestamp not null"
            + ")";

}
