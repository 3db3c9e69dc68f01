/*
 * Caches per-video answer states in their own SQLite file through QuestionAnswerOpenHelper. insert
 * writes or replaces one row stamped with the current save_date, queryByVid maps the rows of one
 * video back to PolyvQuestionAnswerVO objects, and deleteOverdue drops rows saved before a
 * computed cutoff.
 */
package com.easefun.polyvsdk.database.a;

import static com.easefun.polyvsdk.database.DatabaseConstants.DATE_FORMAT;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.database.DatabaseConstants.QuestionAnswerTable;
import com.easefun.polyvsdk.vo.PolyvQuestionAnswerVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QuestionAnswerStore {

	private static final String DATABASE_NAME = "polyv_sdk_question_answer.db";

	private QuestionAnswerOpenHelper openHelper = null;

	public QuestionAnswerStore(Context context) {
		openHelper = new QuestionAnswerOpenHelper(context, DATABASE_NAME, null, 1);
	}

	@NonNull
	public List<PolyvQuestionAnswerVO> queryByVid(@NonNull String vid) {
		// vid is bound as a parameter; save_date is not selected because only deleteOverdue uses
		// it.
		final Cursor cursor = openHelper.getReadableDatabase().query(
				QuestionAnswerTable.TABLE_NAME,
				new String[] { QuestionAnswerTable.VID, QuestionAnswerTable.EXAM_ID, QuestionAnswerTable.ANSWER_STATUS },
				QuestionAnswerTable.VID + " = ?",
				new String[] { vid }, null, null, null);

		final int count = cursor.getCount();
		// No rows: close and return an empty list, never null.
		if (count == 0) {
			cursor.close();
			return new ArrayList<PolyvQuestionAnswerVO>(0);
		}

		cursor.moveToFirst();

		final List<PolyvQuestionAnswerVO> list = new ArrayList<PolyvQuestionAnswerVO>(count);
		// count > 0 guarantees moveToFirst landed on a row, so the do-while may read before it
		// advances.
		do {
			final String currentVid = cursor.getString(cursor.getColumnIndex(QuestionAnswerTable.VID));
			final String examId = cursor.getString(cursor.getColumnIndex(QuestionAnswerTable.EXAM_ID));
			final int answerStatus = cursor.getInt(cursor.getColumnIndex(QuestionAnswerTable.ANSWER_STATUS));
			final PolyvQuestionAnswerVO questionAnswerVO = new PolyvQuestionAnswerVO(currentVid, examId, answerStatus);
			list.add(questionAnswerVO);
		} while (cursor.moveToNext());

		cursor.close();
		return list;
	}

	public long insert(@NonNull PolyvQuestionAnswerVO questionAnswerVO) {
		SQLiteDatabase db = openHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(QuestionAnswerTable.VID, questionAnswerVO.getVid());
		values.put(QuestionAnswerTable.EXAM_ID, questionAnswerVO.getExamId());
		values.put(QuestionAnswerTable.ANSWER_STATUS, questionAnswerVO.getAnswerStatus());
		values.put(QuestionAnswerTable.SAVE_DATE, DATE_FORMAT.format(new Date()));

		// Whether this overwrites an earlier answer depends on the table's key, set in
		// QuestionAnswerOpenHelper; replace returns -1 if the write fails.
		return db.replace(QuestionAnswerTable.TABLE_NAME, null, values);
	}

	/**
	 * 删除相应时间之前的所有缓存
	 * @param month 往前推的月数
	 * @param day 往前推的天数
	 * @param hour 往前推的小时数
	 * @return 删除的行数
	 */
	public int deleteOverdue(int month, int day, int hour) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// No download flag is checked here: every row saved before the cutoff is deleted.
		String conditionSQL = String.format("%s < datetime(?)", QuestionAnswerTable.SAVE_DATE);
		Calendar date = Calendar.getInstance();
		// Calendar is lenient, so with month=0, day=1, hour=0 the cutoff is the same clock time
		// one day earlier, and negative field values roll into the previous month or year.
		date.set(Calendar.MONTH, date.get(Calendar.MONTH) - month);
		date.set(Calendar.DATE, date.get(Calendar.DATE) - day);
		date.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY) - hour);
		String dateBeforeThatMoment = DATE_FORMAT.format(date.getTime());
		return db.delete(QuestionAnswerTable.TABLE_NAME, conditionSQL, new String[]{dateBeforeThatMoment});
	}

}
