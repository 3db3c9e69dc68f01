/*
 * Stores per-exam answer states for videos in question_answer_table, in a database file separate
 * from the questions. listQuestionAnswer returns every stored answer for a vid.
 * insertQuestionAnswer writes one answer with replace, so each examId keeps only its latest
 * status. deleteOverdueQuestionAnswer removes answers saved before a computed cutoff.
 */
package com.easefun.polyvsdk.database.questionAnswer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.database.FeedReaderContrac;
import com.easefun.polyvsdk.vo.PolyvQuestionAnswerVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 模型层控制器的实现
 */
public class QuestionAnswerDatabaseService {
	//--------------------------------
	// >===============数据库配置变量==============<
	//--------------------------------
	private QuestionAnswerOpenHelper questionAnswerOpenHelper = null;
	private static final String DATEBASENAME = "polyv_sdk_question_answer.db";

	public QuestionAnswerDatabaseService(Context context) {
		// Opened at version 1; QuestionAnswerOpenHelper drops and recreates its table whenever the
		// version changes, so raising this number discards every stored answer.
		questionAnswerOpenHelper = new QuestionAnswerOpenHelper(context, DATEBASENAME, null,
				1);
	}

	/**
	 * 根据vid查询所有本地作答信息
	 */
	@NonNull
	public List<PolyvQuestionAnswerVO> listQuestionAnswer(@NonNull String vid) {
		// Get the database. If it does not exist, this is where it will
		// also be created.
		SQLiteDatabase db = questionAnswerOpenHelper.getReadableDatabase();
		// Closed in finally on every path, including the empty return and any read failure.
		Cursor c = null;
		try {
			// query all the entries of this vid in the database
			String[] projection = {"vid", "examId", "answerStatus"};
			String selection = "vid = ?";
			String[] selectionArgs = {vid};

			c = db.query(
					"question_answer_table",
					projection,
					selection,
					selectionArgs,
					null,
					null,
					null
			);
			int count = c.getCount();

			//如果没有任何数据则返回空的集合
			if (count == 0) {
				// No rows gives a new empty list, never null.
				return new ArrayList<PolyvQuestionAnswerVO>(0);
			}

			//初始化游标
			c.moveToFirst();

			List<PolyvQuestionAnswerVO> vos = new ArrayList<>(count);
			do {
				//获取数据
				String vidResult = c.getString(c.getColumnIndex("vid"));
				String examId = c.getString(c.getColumnIndex("examId"));
				int answerStatus = c.getInt(c.getColumnIndex("answerStatus"));

				//创建VO对象
				PolyvQuestionAnswerVO vo = new PolyvQuestionAnswerVO(vidResult, examId, answerStatus);

				vos.add(vo);
			} while (c.moveToNext());

			//返回
			return vos;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 插入作答数据
	 */
	public long insertQuestionAnswer(@NonNull PolyvQuestionAnswerVO questionAnswerVO) {
		// Create a new map of values, where column names are the keys
		SQLiteDatabase db = questionAnswerOpenHelper.getWritableDatabase();
		Date currentdata = new Date();
		//创建需要插入到数据库的键值对
		ContentValues values = new ContentValues();

		values.put("vid", questionAnswerVO.getVid());
		values.put("examId", questionAnswerVO.getExamId());
		values.put("answerStatus", questionAnswerVO.getAnswerStatus());
		// Uses the FeedReaderContrac format that deleteOverdueQuestionAnswer also uses for its
		// cutoff, so the two values compare in the same form.
		values.put("save_date", FeedReaderContrac.getDataFormat().format(currentdata));

		//插入数据库
		Long newRowId = -1L;
		try {
			// examId is the primary key, so answering the same exam again replaces the older row;
			// a failure returns -1.
			newRowId = db.replace(
					"question_answer_table",
					null,
					values
			);
		} catch (Exception e) {

		}
		return newRowId;
	}

	/**
	 * 删除过期数据
	 *
	 * @param month 大于等于之前的保存的月
	 * @param date  大于等于之前的保存的天
	 * @param hour  大于等于之前的保存的小时
	 * @return 删除了多少条
	 */
	public int deleteOverdueQuestionAnswer(int month, int date, int hour) {
		//获取到可写的数据库
		SQLiteDatabase db = questionAnswerOpenHelper.getWritableDatabase();
		//污染month, date的判断语句
		String selection = String.format("%s < datetime(?)", "save_date");
		//获取month,date之前的时间
		Calendar endDate = Calendar.getInstance();
		// Lenient Calendar arithmetic, as in the question service: fields pushed out of range roll
		// back into earlier days, months or years.
		endDate.set(Calendar.MONTH, endDate.get(Calendar.MONTH) - month);
		endDate.set(Calendar.DAY_OF_MONTH, endDate.get(Calendar.DAY_OF_MONTH) - date);
		endDate.set(Calendar.HOUR_OF_DAY, endDate.get(Calendar.HOUR_OF_DAY) - hour);
		String endDateRaw = FeedReaderContrac.getDataFormat().format(endDate.getTime());
		//污染month, date的内容
		String[] selectionArgs = {endDateRaw};
		//删除数据
		int deletedRows = 0;
		// There is no isFromDownload filter here, so every answer older than the cutoff is
		// deleted; a failure returns 0.
		try {
			deletedRows = db.delete(
					"question_answer_table",
					selection,
					selectionArgs
			);
		} catch (Exception e) {

		}
		return deletedRows;
	}
}
