/*
 * Caches the quiz questions of each video in a local SQLite file and maps rows back to
 * PolyvQuestionVO objects. Every public method fetches the database from QuestionOpenHelper, which
 * creates the table on first open. The choice list has no table of its own: choicesListToString
 * flattens it into one text column on insert, and stringToChoicesList rebuilds it when rows are
 * read. Each write stamps save_date, which deleteOverdueQuestion later compares with a cutoff
 * computed back from now.
 */
package com.easefun.polyvsdk.database.question;

import static com.easefun.polyvsdk.database.DatabaseConstants.DATE_FORMAT;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.QuestionVO;
import com.easefun.polyvsdk.database.DatabaseConstants.QuestionTable;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 问题相关的数据库服务类
 */
public class QuestionDatabaseService {

	private static final String DATEBASENAME = "polyv_sdk_question.db";

	private QuestionOpenHelper questionOpenHelper = null;

	public QuestionDatabaseService(Context context) {
		// Version 1 is fixed here, so the helper's drop-and-recreate upgrade only runs if this
		// number is raised.
		questionOpenHelper = new QuestionOpenHelper(context, DATEBASENAME, null, 1);
	}

	@NonNull
	public List<PolyvQuestionVO> listQuestion(@NonNull String vid) {
		// Reads every column except save_date for rows whose vid matches; the vid is bound as a
		// parameter, not spliced into the SQL.
		final Cursor cursor = questionOpenHelper.getReadableDatabase().query(
				QuestionTable.TABLE_NAME, 
				new String[]{
						QuestionTable.EXAM_ID, QuestionTable.USER_ID, 
						QuestionTable.VID, QuestionTable.SHOW_TIME, 
						QuestionTable.HOURS, QuestionTable.MINUTES, 
						QuestionTable.SECONDS, QuestionTable.QUESTION, 
						QuestionTable.CHOICES, QuestionTable.ANSWER, 
						QuestionTable.SKIP, QuestionTable.TYPE, 
						QuestionTable.MP3_URL, QuestionTable.WRONG_TIME, 
						QuestionTable.WRONG_SHOW, QuestionTable.STATUS, 
						QuestionTable.CREATED_TIME, QuestionTable.IS_FROM_DOWNLOAD}, QuestionTable.VID + " = ?", new String[] { vid }, null, null, null);

		int count = cursor.getCount();
		// No matching rows: the cursor is closed and an empty list returned, so the result is
		// never null.
		if (count == 0) {
			cursor.close();
			return new ArrayList<PolyvQuestionVO>(0);
		}
		// The do-while reads before it advances, so the cursor must sit on the first row; count >
		// 0 guarantees that row exists.
		cursor.moveToFirst();

		List<PolyvQuestionVO> questionList = new ArrayList<PolyvQuestionVO>(count);
		do {
			String examId = cursor.getString(cursor.getColumnIndex(QuestionTable.EXAM_ID));
			String userId = cursor.getString(cursor.getColumnIndex(QuestionTable.USER_ID));
			String currentVid = cursor.getString(cursor.getColumnIndex(QuestionTable.VID));
			String showTime = cursor.getString(cursor.getColumnIndex(QuestionTable.SHOW_TIME));
			int hours = cursor.getInt(cursor.getColumnIndex(QuestionTable.HOURS));
			int minutes = cursor.getInt(cursor.getColumnIndex(QuestionTable.MINUTES));
			int seconds = cursor.getInt(cursor.getColumnIndex(QuestionTable.SECONDS));
			String questionContent = cursor.getString(cursor.getColumnIndex(QuestionTable.QUESTION));
			String choices = cursor.getString(cursor.getColumnIndex(QuestionTable.CHOICES));
			String answer = cursor.getString(cursor.getColumnIndex(QuestionTable.ANSWER));
			// Booleans were stored as 1 or 0, so any nonzero value reads as true.
			boolean skip = cursor.getShort(cursor.getColumnIndex(QuestionTable.SKIP)) != 0;
			int type = cursor.getInt(cursor.getColumnIndex(QuestionTable.TYPE));
			String mp3url = cursor.getString(cursor.getColumnIndex(QuestionTable.MP3_URL));
			int wrongTime = cursor.getInt(cursor.getColumnIndex(QuestionTable.WRONG_TIME));
			int wrongShow = cursor.getInt(cursor.getColumnIndex(QuestionTable.WRONG_SHOW));
			int status = cursor.getInt(cursor.getColumnIndex(QuestionTable.STATUS));
			long createdTime = cursor.getLong(cursor.getColumnIndex(QuestionTable.CREATED_TIME));
			boolean isFromDownload = cursor.getShort(cursor.getColumnIndex(QuestionTable.IS_FROM_DOWNLOAD)) != 0;

			PolyvQuestionVO questionVO = new PolyvQuestionVO(examId, userId, currentVid, showTime, hours, minutes, seconds, questionContent, stringToChoicesList(choices), answer, skip, type, mp3url, wrongTime, wrongShow, status, createdTime, isFromDownload);
			questionList.add(questionVO);
		} while (cursor.moveToNext());

		cursor.close();
		return questionList;
	}

	public List<Long> insertQuestionList(@NonNull List<PolyvQuestionVO> questionList) {
		SQLiteDatabase db = questionOpenHelper.getWritableDatabase();

		// One Date is taken before the loop, so every row of this batch gets the same save_date
		// and expires together.
		final Date date = new Date();
		List<Long> rowIdList = new ArrayList<Long>(questionList.size());
		for (PolyvQuestionVO questionVO : questionList) {
			ContentValues values = new ContentValues();
			values.put(QuestionTable.EXAM_ID, questionVO.getExamId());
			values.put(QuestionTable.USER_ID, questionVO.getUserId());
			values.put(QuestionTable.VID, questionVO.getVid());
			values.put(QuestionTable.SHOW_TIME, questionVO.getShowTime());
			values.put(QuestionTable.HOURS, questionVO.getHours());
			values.put(QuestionTable.MINUTES, questionVO.getMinutes());
			values.put(QuestionTable.SECONDS, questionVO.getSeconds());
			values.put(QuestionTable.QUESTION, questionVO.getQuestion());
			values.put(QuestionTable.CHOICES, choicesListToString(questionVO.getChoicesList()));
			values.put(QuestionTable.ANSWER, questionVO.getAnswer());
			values.put(QuestionTable.SKIP, questionVO.isSkip());
			values.put(QuestionTable.TYPE, questionVO.getType());
			values.put(QuestionTable.MP3_URL, questionVO.getMp3url());
			values.put(QuestionTable.WRONG_TIME, questionVO.getWrongTime());
			values.put(QuestionTable.WRONG_SHOW, questionVO.getWrongShow());
			values.put(QuestionTable.STATUS, questionVO.getStatus());
			values.put(QuestionTable.CREATED_TIME, questionVO.getCreatedTime());
			values.put(QuestionTable.IS_FROM_DOWNLOAD, questionVO.isFromDownload());
			values.put(QuestionTable.SAVE_DATE, DATE_FORMAT.format(date));
			// replace removes any row with the same examId primary key before inserting, so saving
			// a question again overwrites it and renews its save_date; the id is -1 when the write
			// fails.
			long rowId = db.replace(QuestionTable.TABLE_NAME, null, values);
			// Ids are appended in input order, so index i of the result belongs to
			// questionList.get(i).
			rowIdList.add(rowId);
		}
		return rowIdList;
	}

	public int deleteQuestionByVid(@NonNull String vid) {
		SQLiteDatabase db = questionOpenHelper.getWritableDatabase();
		String conditionSQL = QuestionTable.VID + " = ?";
		// Returns the number of rows removed, 0 when the video has no cached questions.
		return db.delete(QuestionTable.TABLE_NAME, conditionSQL, new String[]{vid});
	}

	/**
	 * 删除相应时间之前的所有非下载的问题缓存
	 * @param month 往前推的月数
	 * @param day 往前推的天数
	 * @param hour 往前推的小时数
	 * @return 删除的行数
	 */
	public int deleteOverdueQuestion(int month, int day, int hour) {
		SQLiteDatabase db = questionOpenHelper.getWritableDatabase();
		// Only rows with IS_FROM_DOWNLOAD stored as 0 and a save_date before the cutoff go;
		// downloaded rows stay. datetime() returns the same yyyy-MM-dd HH:mm:ss shape as the
		// stored text, so the less-than compares them in time order.
		String conditionSQL = String.format("%s < datetime(?) and %s == 0", QuestionTable.SAVE_DATE, QuestionTable.IS_FROM_DOWNLOAD);
		// Starting from now, month=0, day=7, hour=0 puts the cutoff at the same clock time seven
		// days earlier.
		Calendar date = Calendar.getInstance();
		// Calendar is lenient by default, so fields roll over: subtracting 3 from month index 1
		// gives -2, which becomes index 10 of the year before; each following get() normalises the
		// previous set first.
		date.set(Calendar.MONTH, date.get(Calendar.MONTH) - month);
		date.set(Calendar.DATE, date.get(Calendar.DATE) - day);
		date.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY) - hour);
		String dateBeforeThatMoment = DATE_FORMAT.format(date.getTime());
		return db.delete(QuestionTable.TABLE_NAME, conditionSQL, new String[]{dateBeforeThatMoment});
	}

	/**
	 * Answer text is escaped before joining: ";" becomes "&amp" and "," becomes "&quot". The
	 * separators below therefore only ever split entries. All four strings are passed to
	 * replaceAll as regexes, and none contains a special character.
	 */
	private static final String separator1 = ",";
	private static final String separator1_EScape = "&quot";
	private static final String separator2 = ";";
	private static final String separator2_EScape = "&amp";
	/**
	 * 将choicesList组装为String：answer,1;answer,0;answer,0
	 * @param choicesList
	 * @return
	 */
	private String choicesListToString(List<QuestionVO.ChoicesVO> choicesList) {
		StringBuilder choices = new StringBuilder();
		final int size = choicesList.size();
		for (int i = 0; i < size; i++) {
			QuestionVO.ChoicesVO choicesVO = choicesList.get(i);
			// For example, answers "a,b" (right answer 1) and "c" (0) give "a&quotb,1;c,0". The
			// right-answer value must print as an integer, because it is read back with
			// Integer.parseInt.
			choices.append(choicesVO.getAnswer().replaceAll(separator2, separator2_EScape).replaceAll(separator1, separator1_EScape)).append(separator1).append(choicesVO.getRightAnswer());
			// No separator follows the last entry, so an empty list yields "" and a single entry
			// contains no ';'.
			if (i != size - 1) {
				choices.append(separator2);
			}
		}
		return choices.toString();
	}

	private List<QuestionVO.ChoicesVO> stringToChoicesList(String choices) {
		// null or empty text, including the "" stored for an empty choice list, gives an empty
		// list.
		if (TextUtils.isEmpty(choices)) {
			return new ArrayList<QuestionVO.ChoicesVO>(0);
		}
		String[] choicesArray = choices.split(separator2);
		List<QuestionVO.ChoicesVO> choicesList = new ArrayList<QuestionVO.ChoicesVO>(choicesArray.length);
		for (String singleChoice : choicesArray) {
			// An entry "a&quotb,1" splits into "a&quotb" and "1"; an entry without a comma has no
			// choice[1] and makes the read below throw ArrayIndexOutOfBoundsException.
			String[] choice = singleChoice.split(separator1);
			String answer = choice[0];
			if (TextUtils.isEmpty(answer)) {
				answer = "";
			} else {
				// Escapes are undone in the reverse order of encoding, so "a&quotb" becomes "a,b"
				// again.
				answer = answer.replaceAll(separator2_EScape, separator2).replaceAll(separator1_EScape, separator1);
			}
			QuestionVO.ChoicesVO choicesVO = new QuestionVO.ChoicesVO(answer, Integer.parseInt(choice[1]));
			choicesList.add(choicesVO);
		}
		return choicesList;
	}
}
