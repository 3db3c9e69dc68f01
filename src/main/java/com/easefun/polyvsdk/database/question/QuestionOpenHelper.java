/*
 * Defines the question_table schema and handles version changes for the database that
 * QuestionDatabaseService opens at version 2. A new database gets the full table from onCreate. A
 * version-1 database keeps its rows and has the wrongAnswer and illustration columns added in
 * onUpgrade. A downgrade drops the table and rebuilds it empty.
 */
package com.easefun.polyvsdk.database.question;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easefun.polyvsdk.database.BaseDataBaseHelper;

import java.util.Locale;

/**
 * 初次启动软件时，创建数据库并生成表的类
 */

public class QuestionOpenHelper extends SQLiteOpenHelper {
	//创建数据库时的SQL语句
	private static final String SQL_CREATE_TABLE;
	/**
	 * Used only by onDowngrade, which wipes every stored question.
	 */
	private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS question_table";

	static {
		// examId is the primary key, which is what makes the service's replace overwrite a
		// question with the same examId; every column is not null, so a row missing any value
		// cannot be written.
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ")
				.append("question_table")
				.append(" (")
				.append("examId").append(String.format(Locale.US, " varchar(%d)", 20)).append(" primary key").append(" not null").append(",")
				.append("userId").append(String.format(Locale.US, " varchar(%d)", 15)).append(" not null").append(",")
				.append("vid").append(String.format(Locale.US, " varchar(%d)", 40)).append(" not null").append(",")
				.append("showTime").append(String.format(Locale.US, " varchar(%d)", 17)).append(" not null").append(",")
				.append("hours").append(" smallint").append(" not null").append(",")
				.append("minutes").append(" smallint").append(" not null").append(",")
				.append("seconds").append(" smallint").append(" not null").append(",")
				.append("question").append(String.format(Locale.US, " varchar(%d)", 300)).append(" not null").append(",")
				.append("choices").append(" text").append(" not null").append(",")
				.append("answer").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",")
				.append("skip").append(" boolean").append(" not null").append(",")
				.append("type").append(" smallint").append(" not null").append(",")
				.append("mp3Url").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",")
				.append("wrongTime").append(" integer").append(" not null").append(",")
				.append("wrongShow").append(" smallint").append(" not null").append(",")
				.append("status").append(" smallint").append(" not null").append(",")
				.append("createdTime").append(" bigint").append(" not null").append(",")
				.append("isFromDownload").append(" boolean").append(" not null").append(",")
				.append("wrongAnswer").append(" text").append(" not null").append(",")
				.append("illustration").append(" text").append(" not null").append(",")
				.append("save_date").append(" timestamp").append(" not null")
				.append(")");
		SQL_CREATE_TABLE = sb.toString();
	}

	public QuestionOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// With equal versions there is nothing to change.
		if (oldVersion == newVersion) {
			return;
		}

		// Case 1 falls through to default, so going from version 1 adds the two columns; any other
		// old version leaves the table unchanged.
		switch (oldVersion) {
			case 1:
				//添加新字段
				BaseDataBaseHelper.addTableColumn(db, "question_table", "wrongAnswer", "TEXT");
				BaseDataBaseHelper.addTableColumn(db, "question_table", "illustration", "TEXT");
			default:
				break;
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//删除表
		db.execSQL(SQL_DELETE_TABLE);
		//重新创建数据库
		onCreate(db);
	}
}
