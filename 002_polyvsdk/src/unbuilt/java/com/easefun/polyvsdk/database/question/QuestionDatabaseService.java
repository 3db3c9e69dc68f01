/*
 * Caches quiz questions per video id in one SQLite table keyed by examId. insertQuestionList
 * writes each PolyvQuestionVO with replace and gives every row of one call the same save_date.
 * listQuestion reads every row for a vid back into VOs. The choices list has no table of its own:
 * choicesListToString flattens it into one text column, escaping the separators, and
 * stringToChoicesList splits and unescapes it on the way back. deleteOverdueQuestion removes old
 * rows but keeps those flagged isFromDownload.
 */
package com.easefun.polyvsdk.database.question;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.QuestionVO;
import com.easefun.polyvsdk.database.DatabaseSchema;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QuestionDatabaseService {

    private static final String DATEBASENAME = "polyv_sdk_question.db";// 数据库文件名
    private QuestionOpenHelper questionOpenHelper = null;

    /**
     * Within the flattened choices text, "," separates a choice's answer text from its
     * right-answer flag.
     */
    private static final String separator1 = ",";
    /**
     * ";" separates one choice from the next.
     */
    private static final String separator2 = ";";
    /**
     * Separators inside answer text are swapped for these markers before storing and swapped back
     * on reading. A choice "x,y" is stored as "x&quoty".
     */
    private static final String separator1_EScape = "&quot";
    private static final String separator2_EScape = "&amp";
    /**
     * The helper upgrades version 1 databases in place by adding two columns, so existing rows
     * survive the move to version 2.
     */
    private static final int VERSION = 2;

    public QuestionDatabaseService(Context context) {
        questionOpenHelper = new QuestionOpenHelper(context, DATEBASENAME, null, VERSION);// 实例化数据库帮助类的对象
    }

    @NonNull
    public List<PolyvQuestionVO> listQuestion(@NonNull String vid) {
        // Returns an empty list, not null, when the vid has no rows. No orderBy is given, so row
        // order is whatever SQLite returns.
        SQLiteDatabase database = questionOpenHelper.getReadableDatabase();// 获得可读的数据库引用对象
        String[] columns = new String[]{"examId", "userId"
                , "vid", "showTime", "hours"
                , "minutes", "seconds", "question"
                , "choices", "answer", "skip"
                , "type", "mp3Url"
                , "wrongTime", "wrongShow", "status"
                , "createdTime", "wrongAnswer", "illustration",
                "isFromDownload"};
        String selection = "vid = ?";
        String[] selectionArgs = new String[]{vid};

        Cursor cursor = null;
        try {
            cursor = database.query("question_table", columns, selection, selectionArgs, null, null, null);
            int count = cursor.getCount();
            if (count == 0) {
                return new ArrayList<PolyvQuestionVO>(0);
            }

            cursor.moveToFirst();
            List<PolyvQuestionVO> questionVOs = new ArrayList<PolyvQuestionVO>(count);
            do {
                String examId = cursor.getString(cursor.getColumnIndex("examId"));
                String userId = cursor.getString(cursor.getColumnIndex("userId"));
                String vidCu = cursor.getString(cursor.getColumnIndex("vid"));
                String showTime = cursor.getString(cursor.getColumnIndex("showTime"));
                int hours = cursor.getInt(cursor.getColumnIndex("hours"));
                int minutes = cursor.getInt(cursor.getColumnIndex("minutes"));
                int seconds = cursor.getInt(cursor.getColumnIndex("seconds"));
                String question = cursor.getString(cursor.getColumnIndex("question"));
                String choices = cursor.getString(cursor.getColumnIndex("choices"));
                String answer = cursor.getString(cursor.getColumnIndex("answer"));
                // Booleans were stored through ContentValues as 1 or 0 and are read back as
                // nonzero tests.
                boolean skip = cursor.getShort(cursor.getColumnIndex("skip")) != 0;
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String mp3Url = cursor.getString(cursor.getColumnIndex("mp3Url"));
                int wrongTime = cursor.getInt(cursor.getColumnIndex("wrongTime"));
                int wrongShow = cursor.getInt(cursor.getColumnIndex("wrongShow"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                long createdTime = cursor.getLong(cursor.getColumnIndex("createdTime"));
                boolean  isFromDownload = cursor.getShort(cursor.getColumnIndex("isFromDownload")) != 0;
                String wrongAnswer = cursor.getString(cursor.getColumnIndex("wrongAnswer"));
                String illustration = cursor.getString(cursor.getColumnIndex("illustration"));

                // The arguments are positional, with isFromDownload placed before wrongAnswer and
                // illustration, so they must stay in step with the constructor's parameter order.
                PolyvQuestionVO questionVO = new PolyvQuestionVO(examId, userId, vidCu, showTime, hours, minutes, seconds, question,
                        stringToChoicesList(choices), answer, skip, type, mp3Url, wrongTime, wrongShow, status, createdTime, isFromDownload, wrongAnswer, illustration);
                questionVOs.add(questionVO);
            } while (cursor.moveToNext());
            return questionVOs;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns one id per input in input order, with -1 for a row that failed. Rows are written one
     * by one without a transaction, so earlier rows stay even if later ones fail. For example,
     * three VOs whose second one fails give [id1, -1, id3].
     */
    public List<Long> insertQuestionList(@NonNull List<PolyvQuestionVO> questionVOList) {
        SQLiteDatabase database = questionOpenHelper.getWritableDatabase();
        // A single Date is created before the loop, so every row in one call gets an identical
        // save_date.
        Date date = new Date();
        List<Long> list = new ArrayList<Long>(questionVOList.size());
        for (PolyvQuestionVO questionVO : questionVOList) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("examId", questionVO.getExamId());
            contentValues.put("userId", questionVO.getUserId());
            contentValues.put("vid", questionVO.getVid());
            contentValues.put("showTime", questionVO.getShowTime());
            contentValues.put("hours", questionVO.getHours());
            contentValues.put("minutes", questionVO.getMinutes());
            contentValues.put("seconds", questionVO.getSeconds());
            contentValues.put("question", questionVO.getQuestion());
            // For example, choices ("A",1) and ("B,C",0) are stored as "A,1;B&quotC,0".
            contentValues.put("choices", choicesListToString(questionVO.getChoicesList()));
            contentValues.put("answer", questionVO.getAnswer());
            contentValues.put("skip", questionVO.isSkip());
            contentValues.put("type", questionVO.getType());
            contentValues.put("mp3Url", questionVO.getMp3url());
            contentValues.put("wrongTime", questionVO.getWrongTime());
            contentValues.put("wrongShow", questionVO.getWrongShow());
            contentValues.put("status", questionVO.getStatus());
            contentValues.put("createdTime", questionVO.getCreatedTime());
            contentValues.put("isFromDownload", questionVO.isFromDownload());
            // save_date is the only column not taken from the VO, and it is what overdue deletion
            // compares against.
            contentValues.put("save_date", DatabaseSchema.createDateFormat().format(date));
            contentValues.put("wrongAnswer", questionVO.getWrongAnswer());
            contentValues.put("illustration", questionVO.getIllustration());

            long result = -1;
            try {
                // Because examId is the primary key, inserting an existing examId replaces the old
                // row, even when it belonged to another vid.
                result = database.replace("question_table", null, contentValues);
            } catch (Exception e) {
            }
            list.add(result);
        }
        return list;
    }

    public int deleteQuestionByVid(@NonNull String vid) {
        SQLiteDatabase database = questionOpenHelper.getWritableDatabase();
        String whereClause = "vid = ?";
        String[] whereArgs = new String[]{vid};

        int result = 0;
        try {
            // The return is the number of rows deleted, and 0 when the delete threw.
            result = database.delete("question_table", whereClause, whereArgs);
        } catch (Exception e) {
        }
        return result;
    }

    public int deleteOverdueQuestion(int month, int day, int hour) {
        SQLiteDatabase database = questionOpenHelper.getWritableDatabase();
        // Rows with isFromDownload set are excluded, so downloaded questions are kept however old
        // they are.
        String whereClause = String.format("%s < datetime(?) and %s == 0", "save_date", "isFromDownload");
        Calendar calendar = Calendar.getInstance();
        // This relies on lenient Calendar rollover: subtracting more days than the current day of
        // the month moves the date into the previous month.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - month);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - day);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - hour);
        String time = DatabaseSchema.createDateFormat().format(calendar.getTime());
        String[] whereArgs = new String[]{time};

        int result = 0;
        try {
            result = database.delete("question_table", whereClause, whereArgs);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Each answer has ";" escaped first and then ",", and its right-answer value is appended after
     * ",". A ";" goes between choices but not after the last one, so an empty list gives "".
     */
    private String choicesListToString(List<QuestionVO.ChoicesVO> choicesList) {
        StringBuilder builder = new StringBuilder();
        String choicesSeparator = null;
        int size = choicesList.size();
        for (int i = 0; i < size; i++) {
            QuestionVO.ChoicesVO choicesVO = choicesList.get(i);
            builder.append(choicesVO.getAnswer().replaceAll(separator2, separator2_EScape).replaceAll(separator1, separator1_EScape)).append(separator1).append(choicesVO.getRightAnswer());
            if (i != size - 1) {
                builder.append(separator2);
            }
        }
        return builder.toString();
    }

    /**
     * This reverses choicesListToString: it splits on ";", splits each piece on ",", unescapes the
     * text part and parses the second part as an int. "A,1;B&quotC,0" gives ("A",1) and ("B,C",0).
     * An empty or null column gives an empty list.
     */
    private List<QuestionVO.ChoicesVO> stringToChoicesList(String str) {
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<QuestionVO.ChoicesVO>(0);
        }

        String[] array = str.split(separator2);
        List<QuestionVO.ChoicesVO> list = new ArrayList<QuestionVO.ChoicesVO>(array.length);
        String choicesSeparator = null;
        for (String s : array) {
            String[] choicesArray = s.split(separator1);
            String answer = choicesArray[0];
            if (!TextUtils.isEmpty(answer)) {
                answer = answer.replaceAll(separator2_EScape, separator2).replaceAll(separator1_EScape, separator1);
            }
            // A second part that is not an integer throws NumberFormatException, which propagates
            // out of listQuestion.
            QuestionVO.ChoicesVO choicesVO = new QuestionVO.ChoicesVO(answer, Integer.parseInt(choicesArray[1]));
            list.add(choicesVO);
        }
        return list;
    }

}
