/*
 * Keeps each video's exam answer states in a local SQLite table, reached through
 * QuestionAnswerOpenHelper, whose table uses examId as its primary key. Saving stamps each row
 * with the current save_date, listing filters by vid, and pruning removes rows whose save_date
 * falls before a computed cutoff.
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
    private static final String DATEBASENAME = "polyv_sdk_question_answer.db";

    private QuestionAnswerOpenHelper questionAnswerOpenHelper = null;

    /**
     * Version 1 is passed to the helper, and the file is only opened or created on the first
     * get*Database call.
     */
    public QuestionAnswerDatabaseService(Context context) {
        questionAnswerOpenHelper = new QuestionAnswerOpenHelper(context, DATEBASENAME, null, 1);
    }

    @NonNull
    public List<QuestionAnswerVO> listQuestionAnswer(@NonNull String vid) {
        SQLiteDatabase database = questionAnswerOpenHelper.getReadableDatabase();
        String[] projection = {
                "vid", "examId", "answerStatus"
        };
        String selection = "vid = ?";
        String[] selectionArgs = {vid};
        Cursor cursor = database.query("question_answer_table", projection, selection, selectionArgs, null, null, null);
        int len = cursor.getCount();
        // An empty result gives a fresh empty list, so callers never get null.
        if (len == 0) {
            cursor.close();
            return new ArrayList<>(0);
        }
        // The cursor starts before the first row, so it must be moved there before the do-while
        // reads it.
        cursor.moveToFirst();
        List<QuestionAnswerVO> questionAnswerList = new ArrayList<>(len);
        do {
            String vid2 = cursor.getString(cursor.getColumnIndex("vid"));
            String examId = cursor.getString(cursor.getColumnIndex("examId"));
            int answerStatus = cursor.getInt(cursor.getColumnIndex("answerStatus"));
            questionAnswerList.add(new QuestionAnswerVO(vid2, examId, answerStatus));

        } while (cursor.moveToNext());
        cursor.close();
        return questionAnswerList;
    }

    public long insertQuestionAnswer(@NonNull QuestionAnswerVO questionAnswerVO) {
        SQLiteDatabase database = questionAnswerOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("vid", questionAnswerVO.getVid());
        values.put("examId", questionAnswerVO.getExamId());
        values.put("answerStatus", questionAnswerVO.getAnswerStatus());
        values.put("save_date", FeedReaderContrac.format.format(new Date()));
        // Because examId is the primary key, replace swaps out an existing row for the same exam
        // and refreshes its save_date; it returns the row id, or -1 on failure.
        return database.replace("question_answer_table", null, values);
    }

    public int deleteOverdueQuestionAnswer(int month, int day, int hour) {
        SQLiteDatabase database = questionAnswerOpenHelper.getWritableDatabase();
        String whereClause = "save_date < datetime(?)";
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so out-of-range fields roll over when getTime is called:
        // January minus 2 months becomes November of the previous year.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - month);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - day);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - hour);
        String dateTime = FeedReaderContrac.format.format(calendar.getTime());
        String[] whereArgs = {dateTime};
        int num = database.delete("question_answer_table", whereClause, whereArgs);

        return num;
    }
}
