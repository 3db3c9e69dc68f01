/*
 * Creates question_answer_table with examId as primary key. On any version change, up or down, it
 * drops the table and builds it again empty, so stored answers never survive a version change.
 */
package com.easefun.polyvsdk.database.questionAnswer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/**
 * 初次启动软件时，创建数据库并生成表的类
 */

public class QuestionAnswerOpenHelper extends SQLiteOpenHelper {
	//创建数据库时的SQL语句
	private static final String SQL_CREATE_TABLE;
	private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS question_answer_table";

	static {
		StringBuilder sb = new StringBuilder();
		// Every column is not null and examId is unique, which limits the table to one complete
		// row per exam.
		sb.append("create table if not exists ")
				.append("question_answer_table")
				.append(" (")
				.append("examId").append(String.format(Locale.US, " varchar(%d)", 20)).append(" primary key").append(" not null").append(",")
				.append("vid").append(String.format(Locale.US, " varchar(%d)", 40)).append(" not null").append(",")
				.append("answerStatus").append(" integer").append(" not null").append(",")
				.append("save_date").append(" timestamp").append(" not null")
				.append(")");
		SQL_CREATE_TABLE = sb.toString();
	}

	public QuestionAnswerOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//删除表
		db.execSQL(SQL_DELETE_TABLE);
		//重新创建数据库
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//删除表
		db.execSQL(SQL_DELETE_TABLE);
		//重新创建数据库
		onCreate(db);
	}
}
