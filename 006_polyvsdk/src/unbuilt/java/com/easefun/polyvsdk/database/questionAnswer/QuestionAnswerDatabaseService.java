/*
 * Stores answer records, each holding a vid, an examId and an answerStatus, in a local SQLite
 * database and reads them back. insertQuestionAnswer writes a record and stamps it with the
 * current time in save_date. listQuestionAnswer returns every record for one vid.
 * deleteOverdueQuestionAnswer removes records whose save_date is earlier than a cutoff counted
 * back from now. Every method gets its database handle from the one QuestionAnswerOpenHelper built
 * in the constructor.
 */
package com.easefun.polyvsdk.database.questionAnswer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.QuestionAnswerVO;
import com.easefun.polyvsdk.database.FeedReaderContrac;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QuestionAnswerDatabaseService {

    // 数据库名字
    private static final String DATEBASENAME = "polyv_sdk_question_answer.db";
    private QuestionAnswerOpenHelper questionAnswerOpenHelper = null;

    public QuestionAnswerDatabaseService(Context context) {
        // Opens the database at schema version 1; the helper is built once per service and shared
        // by each call.
        questionAnswerOpenHelper = new QuestionAnswerOpenHelper(context, DATEBASENAME, null, 1);
    }

    @NonNull
    public List<QuestionAnswerVO> listQuestionAnswer(@NonNull String vid) {

        SQLiteDatabase db = questionAnswerOpenHelper.getReadableDatabase();

        String[] projection = {
                "vid",
                "examId",
                "answerStatus"
        };

        String selection = "vid = ?";
        String[] selectionArgs = {
                vid
        };

        // No ordering is requested, so the list follows whatever order SQLite returns the matching
        // rows in.
        Cursor cursor = db.query("question_answer_table", projection, selection, selectionArgs,
                null, null, null);

        int queryListSize = cursor.getCount();
        // A vid with no rows gives an empty list rather than null, keeping the @NonNull contract.
        if (queryListSize == 0) {
            // 返回长度为0的列表
            cursor.close();
            return new ArrayList<>(0);
        }

        // The do-while reads the current row before advancing, which is correct only because the
        // empty case has already returned.
        cursor.moveToFirst();
        List<QuestionAnswerVO> questionAnswerVOList = new ArrayList<>(queryListSize);
        String getVid, examId;
        int answerStatus;
        do {
            getVid = cursor.getString(cursor.getColumnIndex("vid"));
            examId = cursor.getString(cursor.getColumnIndex("examId"));
            answerStatus = cursor.getInt(cursor.getColumnIndex("answerStatus"));
            questionAnswerVOList.add(new QuestionAnswerVO(getVid, examId, answerStatus));
        } while (cursor.moveToNext());

        cursor.close();
        return questionAnswerVOList;
    }

    public long insertQuestionAnswer(@NonNull QuestionAnswerVO questionAnswerVO) {

        SQLiteDatabase db = questionAnswerOpenHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("vid", questionAnswerVO.getVid());
        values.put("examId", questionAnswerVO.getExamId());
        values.put("answerStatus", questionAnswerVO.getAnswerStatus());
        // save_date records when the row was written; deleteOverdueQuestionAnswer compares it
        // against its cutoff.
        values.put("save_date", FeedReaderContrac.format.format(new Date()));

        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.replace("question_answer_table", null, values);
        // replace runs INSERT OR REPLACE, so a row that clashes with an existing one on a unique
        // key replaces it; the value returned is the new row ID, or -1 on error.
        return newRowId;
    }


    public int deleteOverdueQuestionAnswer(int month, int day, int hour) {
        SQLiteDatabase db = questionAnswerOpenHelper.getWritableDatabase();
        String selection = "save_date < datetime(?)";
        // The cutoff is now minus month months, day days and hour hours. Calendar is lenient by
        // default, so going below zero borrows from the larger unit: at 02:00 with hour = 5, the
        // hour becomes -3, which resolves to 21:00 on the previous day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - month);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - day);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - hour);
        String date_temp = FeedReaderContrac.format.format(calendar.getTime());
        String[] selectionArgs = { date_temp };
        // Returns the number of rows removed, which is 0 when none are older than the cutoff.
        int deleteRows = db.delete("question_answer_table", selection, selectionArgs);
        return deleteRows;
    }

}
