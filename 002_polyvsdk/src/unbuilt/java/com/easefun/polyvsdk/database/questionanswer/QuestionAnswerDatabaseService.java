/*
 * Records one answer status per question (examId) for a video in its own SQLite database.
 * saveQuestionAnswer replaces the row for the examId and stamps it with the current save_date.
 * getQuestionAnswers returns every row for a vid. deleteOverdueQuestionAnswer removes rows saved
 * before a cutoff worked back from the current time.
 */
package com.easefun.polyvsdk.database.questionanswer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.database.DatabaseSchema;
import com.easefun.polyvsdk.vo.PolyvQuestionAnswerVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QuestionAnswerDatabaseService {
    private static final String DATABASE_NAME = "polyv_sdk_question_answer.db";// 数据库文件名
    private QuestionAnswerOpenHelper dbHelper = null;

    public QuestionAnswerDatabaseService(Context context) {
        // Version 1 is handed to the helper, which drops and recreates the table on any version
        // change, so changing it clears all stored answers.
        dbHelper = new QuestionAnswerOpenHelper(context, DATABASE_NAME, null, 1);
    }

    // /////////////////////////////////////////////////////////////////////////
    // query
    // /////////////////////////////////////////////////////////////////////////

    @NonNull
    public List<PolyvQuestionAnswerVO> getQuestionAnswers(@NonNull String vid) {
        // Returns an empty list, not null, when the vid has no answers. Rows come back in SQLite's
        // order because no orderBy is given.
        SQLiteDatabase db = dbHelper.getReadableDatabase();// 获得可读的数据库引用对象
        String[] columns = new String[] { "vid", "examId", "answerStatus" };
        String selection = "vid = ?";
        String[] selectionArgs = new String[] { vid };

        Cursor cursor = null;
        try {
            cursor = db.query("question_answer_table", columns, selection, selectionArgs, null, null, null);
            int count = cursor.getCount();
            if (count == 0) {
                return new ArrayList<PolyvQuestionAnswerVO>(0);
            }

            cursor.moveToFirst();
            List<PolyvQuestionAnswerVO> questionAnswerVOs = new ArrayList<PolyvQuestionAnswerVO>(count);
            do {
                String vidCu = cursor.getString(cursor.getColumnIndex("vid"));
                String examId = cursor.getString(cursor.getColumnIndex("examId"));
                int answerStatus = cursor.getInt(cursor.getColumnIndex("answerStatus"));
                PolyvQuestionAnswerVO questionAnswerVO = new PolyvQuestionAnswerVO(vidCu, examId, answerStatus);
                questionAnswerVOs.add(questionAnswerVO);
            } while (cursor.moveToNext());
            return questionAnswerVOs;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public long saveQuestionAnswer(@NonNull PolyvQuestionAnswerVO questionAnswerVO) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("vid", questionAnswerVO.getVid());
        values.put("examId", questionAnswerVO.getExamId());
        values.put("answerStatus", questionAnswerVO.getAnswerStatus());
        // save_date is always set to now. Saving an answer again therefore also refreshes its age
        // for overdue deletion.
        values.put("save_date", DatabaseSchema.createDateFormat().format(new Date()));
        long result = -1;
        try {
            // examId is the primary key, so saving the same question again overwrites its status
            // instead of adding a row. The return is -1 on failure.
            result = db.replace("question_answer_table", null, values);
        } catch (Exception e) {
        }
        return result;
    }

    public int deleteOverdueQuestionAnswer(int month, int day, int hour) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "save_date < datetime(?)";
        Calendar calendar = Calendar.getInstance();
        // The offsets rely on lenient Calendar rollover. For example, day=7 with today being 3
        // March in a non-leap year gives DAY_OF_MONTH -4, which resolves to 24 February.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - month);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - day);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - hour);
        String time = DatabaseSchema.createDateFormat().format(calendar.getTime());
        String[] whereArgs = new String[] { time};

        int result = 0;
        try {
            // The return is the number of rows removed, which is 0 both when none were old enough
            // and when the delete threw.
            result = db.delete("question_answer_table", whereClause, whereArgs);
        } catch (Exception e) {
        }
        return result;
    }


}
