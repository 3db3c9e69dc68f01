/*
 * Keeps video questions in a local SQLite table, question_table, through a QuestionOpenHelper made
 * once per service instance. listQuestion reads every row for a vid back into PolyvQuestionVO
 * objects. insertQuestionList writes rows with replace, so a repeated examId overwrites its
 * earlier row. The two delete methods remove rows by vid or by age. The choices list is flattened
 * to one text value by choicesListToString on the way in and rebuilt by stringToChoicesList on the
 * way out, so the two must keep the same separators and escapes.
 */
package com.easefun.polyvsdk.database.question;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.QuestionVO;
import com.easefun.polyvsdk.database.FeedReaderContrac;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 模型层控制器的实现
 */
public class QuestionDatabaseService {
	//--------------------------------
	// >===============数据库配置变量==============<
	//--------------------------------
	private QuestionOpenHelper questionOpenHelper = null;
	//数据库版本号
	private static final int VERSION = 2;
	private static final String DATEBASENAME = "polyv_sdk_question.db";

	public QuestionDatabaseService(Context context) {
		// The helper does not open the file here; the database is opened or created on the first
		// getReadableDatabase or getWritableDatabase call below.
		questionOpenHelper = new QuestionOpenHelper(context, DATEBASENAME, null,
				VERSION);
	}

	/**
	 * 根据vid查询所有本地问题
	 */
	@NonNull
	public List<PolyvQuestionVO> listQuestion(@NonNull String vid) {
		// Get the database. If it does not exist, this is where it will
		// also be created.
		SQLiteDatabase db = questionOpenHelper.getReadableDatabase();
		// Declared outside the try so the finally block can close the cursor on every path,
		// including the early empty return and any exception while reading columns.
		Cursor c = null;
		try {
			// query all the entries of this vid in the database
			String[] projection = {"examId", "userId", "vid", "showTime",
					"hours", "minutes", "seconds", "question",
					"choices", "answer", "skip", "type",
					"mp3Url", "wrongTime", "wrongShow", "status",
					"createdTime", "wrongAnswer", "illustration",
					"isFromDownload"};
			String selection = "vid = ?";
			String[] selectionArgs = {vid};

			c = db.query(
					"question_table",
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
				// A vid with no stored questions gets a new empty list rather than null, keeping
				// the @NonNull contract.
				return new ArrayList<PolyvQuestionVO>(0);
			}

			//初始化游标
			c.moveToFirst();

			List<PolyvQuestionVO> vos = new ArrayList<>(count);
			// The do/while is sound only because count was checked to be above zero and the cursor
			// was moved to the first row.
			do {
				//获取数据
				String examId = c.getString(c.getColumnIndex("examId"));
				String userId = c.getString(c.getColumnIndex("userId"));
				String vidResult = c.getString(c.getColumnIndex("vid"));
				String showTime = c.getString(c.getColumnIndex("showTime"));
				int hours = c.getInt(c.getColumnIndex("hours"));
				int minutes = c.getInt(c.getColumnIndex("minutes"));
				int seconds = c.getInt(c.getColumnIndex("seconds"));
				String question = c.getString(c.getColumnIndex("question"));
				// Holds the flattened "answer,rightAnswer;..." text, which stringToChoicesList
				// turns back into ChoicesVO objects when the VO is built.
				String choices = c.getString(c.getColumnIndex("choices"));
				String answer = c.getString(c.getColumnIndex("answer"));
				// skip and isFromDownload are stored as 0/1 in boolean-typed columns, so any
				// non-zero value reads as true.
				boolean skip = c.getShort(c.getColumnIndex("skip")) != 0;
				int type = c.getInt(c.getColumnIndex("type"));
				String mp3url = c.getString(c.getColumnIndex("mp3Url"));
				int wrongTime = c.getInt(c.getColumnIndex("wrongTime"));
				int wrongShow = c.getInt(c.getColumnIndex("wrongShow"));
				int status = c.getInt(c.getColumnIndex("status"));
				long createdTime = c.getLong(c.getColumnIndex("createdTime"));
				boolean isFromDownload = c.getShort(c.getColumnIndex("isFromDownload")) != 0;
				String wrongAnswer = c.getString(c.getColumnIndex("wrongAnswer"));
				String illustration = c.getString(c.getColumnIndex("illustration"));

				//创建VO对象
				PolyvQuestionVO vo = new PolyvQuestionVO(examId, userId, vidResult, showTime, hours, minutes, seconds, question, stringToChoicesList(choices),
						answer, skip, type, mp3url, wrongTime, wrongShow, status, createdTime, isFromDownload, wrongAnswer, illustration);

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
	 * 批量插入问题数据
	 */
	public List<Long> insertQuestionList(@NonNull List<PolyvQuestionVO> questionVOList) {
		// Create a new map of values, where column names are the keys
		SQLiteDatabase db = questionOpenHelper.getWritableDatabase();
		// Taken once, so every row in the batch gets the same save_date, the value
		// deleteOverdueQuestion later compares against.
		Date currentdata = new Date();
		// Holds one id per input question, in input order, with -1 for a question that was not
		// written, so callers can match results by index.
		List<Long> newRowsId = new ArrayList<>(questionVOList.size());
		for (PolyvQuestionVO questionVO : questionVOList) {
			//创建需要插入到数据库的键值对
			ContentValues values = new ContentValues();

			values.put("examId", questionVO.getExamId());
			values.put("userId", questionVO.getUserId());
			values.put("vid", questionVO.getVid());
			values.put("showTime", questionVO.getShowTime());
			values.put("hours", questionVO.getHours());
			values.put("minutes", questionVO.getMinutes());
			values.put("seconds", questionVO.getSeconds());
			values.put("question", questionVO.getQuestion());
			values.put("choices", choicesListToString(questionVO.getChoicesList()));
			values.put("answer", questionVO.getAnswer());
			values.put("skip", questionVO.isSkip());
			values.put("type", questionVO.getType());
			values.put("mp3Url", questionVO.getMp3url());
			values.put("wrongTime", questionVO.getWrongTime());
			values.put("wrongShow", questionVO.getWrongShow());
			values.put("status", questionVO.getStatus());
			values.put("createdTime", questionVO.getCreatedTime());
			values.put("isFromDownload", questionVO.isFromDownload());
			// Formatted with the same FeedReaderContrac format that deleteOverdueQuestion uses for
			// its cutoff, so both sides of that comparison share one format.
			values.put("save_date", FeedReaderContrac.getDataFormat().format(currentdata));
			values.put("wrongAnswer", questionVO.getWrongAnswer());
			values.put("illustration", questionVO.getIllustration());

			//插入数据库
			Long newRowId = -1L;
			try {
				// examId is the table's primary key, so replace deletes and rewrites a question
				// already stored with the same examId instead of failing on the conflict. Every
				// column is declared not null, so a null getter value leaves the row unwritten and
				// -1 is kept.
				newRowId = db.replace(
						"question_table",
						null,
						values
				);
			} catch (Exception e) {

			}
			//保存id
			newRowsId.add(newRowId);
		}
		//返回
		return newRowsId;
	}

	/**
	 * 根据vid删除该视频的所有问题
	 */
	public int deleteQuestionByVid(@NonNull String vid) {
		//获取到可写的数据库
		SQLiteDatabase db = questionOpenHelper.getWritableDatabase();
		//污染vid的判断语句
		String selection = "vid = ?";
		//污染vid的内容
		String[] selectionArgs = {vid};
		//删除数据
		int deletedRows = 0;
		try {
			// Removes every question of the vid whatever its isFromDownload value; any exception
			// leaves the count at 0.
			deletedRows = db.delete(
					"question_table",
					selection,
					selectionArgs
			);
		} catch (Exception e) {

		}
		return deletedRows;
	}

	/**
	 * 删除过期数据
	 *
	 * @param month 大于等于之前的保存的月
	 * @param day   大于等于之前的保存的天
	 * @param hour  大于等于之前的保存的小时
	 * @return 删除了多少条
	 */
	public int deleteOverdueQuestion(int month, int day, int hour) {
		//获取到可写的数据库
		SQLiteDatabase db = questionOpenHelper.getWritableDatabase();
		//污染month, date的判断语句
		String selection = String.format("%s < datetime(?) and %s == 0", "save_date", "isFromDownload");
		//获取month,date之前的时间
		Calendar endDate = Calendar.getInstance();
		// Calendar is lenient by default, so a field pushed below its range rolls into the unit
		// above. For example, with today in February (MONTH 1) and month = 3, MONTH becomes -2,
		// which resolves to November of the previous year. Days and hours roll the same way: the
		// 3rd minus 5 days lands near the end of the previous month.
		endDate.set(Calendar.MONTH, endDate.get(Calendar.MONTH) - month);
		endDate.set(Calendar.DAY_OF_MONTH, endDate.get(Calendar.DAY_OF_MONTH) - day);
		endDate.set(Calendar.HOUR_OF_DAY, endDate.get(Calendar.HOUR_OF_DAY) - hour);
		// Only rows with isFromDownload == 0 and a save_date before this cutoff are deleted, so
		// downloaded questions stay however old they are; a failure returns 0.
		String endDateRaw = FeedReaderContrac.getDataFormat().format(endDate.getTime());
		//污染month, date的内容
		String[] selectionArgs = {endDateRaw};
		//删除数据
		int deletedRows = 0;
		try {
			deletedRows = db.delete(
					"question_table",
					selection,
					selectionArgs
			);
		} catch (Exception e) {

		}
		return deletedRows;
	}

	//--------------------------------
	// >===============私有方法==============<
	//--------------------------------
	//分隔符1
	private static final String separator1 = ",";
	/**
	 * The escape strings stand in for "," and ";" inside an answer's text, so those characters
	 * cannot be taken for separators when the stored string is split again.
	 */
	private static final String separator1_EScape = "&quot";
	//分隔符2
	private static final String separator2 = ";";
	private static final String separator2_EScape = "&amp";

	/**
	 * 选项的List转换成字符串方法
	 */
	private String choicesListToString(List<QuestionVO.ChoicesVO> choicesVOList) {
		// Each choice is "answer,rightAnswer", joined by ";". For example, [("A;B",1),("C",0)]
		// becomes "A&ampB,1;C,0". An empty list gives "".
		StringBuilder result = new StringBuilder();
		QuestionVO.ChoicesVO choicesVO = null;
		int count = choicesVOList.size();
		//添加选项信息
		for (int i = 0; i < count; i++) {
			//添加选项的所有信息到结果中，每个选项信息分为两部分
			choicesVO = choicesVOList.get(i);
			//将分隔符字符转义
			String escapeChoicesVO = choicesVO.getAnswer().replaceAll(separator2, separator2_EScape).replaceAll(separator1, separator1_EScape);
			//添加选项
			result.append(escapeChoicesVO);
			//添加逗号
			result.append(separator1);
			//添加选项是不是正确答案
			result.append(choicesVO.getRightAnswer());
			//如果选项不是最后一个，则添加分号
			if (i != count - 1) {
				result.append(separator2);
			}
		}
		//转换成字符串返回
		return result.toString();
	}

	/**
	 * 字符串转换成选项的List方法
	 */
	private List<QuestionVO.ChoicesVO> stringToChoicesList(String rawChoices) {
		//如果raw choices是空的，则根据默认的数据返回空的List
		if (TextUtils.isEmpty(rawChoices)) {
			// An empty or null column gives an empty list, which is also what choicesListToString
			// writes for an empty list, so that round trip holds.
			return new ArrayList<QuestionVO.ChoicesVO>(0);
		}
		//分割出每个选项信息
		String[] rawChoicesArray = rawChoices.split(separator2);
		// split takes a regex, but ";" and "," have no special meaning in one, so each works as a
		// plain separator; answer text carries them only in escaped form.
		List<QuestionVO.ChoicesVO> result = new ArrayList<>(rawChoicesArray.length);
		String[] rawChoicesFormat = null;
		//将选项信息转化成java对象
		for (String rawChoicesItem : rawChoicesArray) {
			//分割出选项的两部分
			rawChoicesFormat = rawChoicesItem.split(separator1);
			//获取选项字段
			String rawAnswer = rawChoicesFormat[0];
			//反转义选项字段
			if (!TextUtils.isEmpty(rawAnswer)) {
				// The guard covers an empty answer: "" is stored as ",0", which splits into ["",
				// "0"], so rawAnswer stays empty.
				rawAnswer = rawAnswer.replaceAll(separator2_EScape, separator2).replaceAll(separator1_EScape, separator1);
			}
			//得到选项对象
			QuestionVO.ChoicesVO choicesVO = new QuestionVO.ChoicesVO(rawAnswer, Integer.parseInt(rawChoicesFormat[1]));
			result.add(choicesVO);
		}

		//返回获取到的List
		return result;
	}
}
