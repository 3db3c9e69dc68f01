/*
 * Builds the question table's CREATE statement once in a static block and hands it to
 * SQLiteOpenHelper, which runs onCreate the first time the database file is opened and onUpgrade
 * when a caller passes a higher version than the file has. An upgrade keeps no rows: it drops the
 * table and builds it again from the same statement.
 */
package com.easefun.polyvsdk.database.question;

import static com.easefun.polyvsdk.database.DatabaseConstants.COMMA;
import static com.easefun.polyvsdk.database.DatabaseConstants.NOT_NULL;
import static com.easefun.polyvsdk.database.DatabaseConstants.PRIMARY_KEY;
import static com.easefun.polyvsdk.database.DatabaseConstants.TYPE_BIGINT;
import static com.easefun.polyvsdk.database.DatabaseConstants.TYPE_BOOLEAN;
import static com.easefun.polyvsdk.database.DatabaseConstants.TYPE_INTEGER;
import static com.easefun.polyvsdk.database.DatabaseConstants.TYPE_SMALLINT;
import static com.easefun.polyvsdk.database.DatabaseConstants.TYPE_TEXT;
import static com.easefun.polyvsdk.database.DatabaseConstants.TYPE_TIMESTAMP;
import static com.easefun.polyvsdk.database.DatabaseConstants.TYPE_VARCHAR;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easefun.polyvsdk.database.DatabaseConstants.QuestionTable;

/**
 * 问题数据库帮助类
 */
public class QuestionOpenHelper extends SQLiteOpenHelper {

	/**
	 * Assembled from DatabaseConstants pieces that each start with a space, so the result begins
	 * "create table if not exists question_table (examId varchar(20) primary key not null,userId
	 * varchar(15) not null," and ends with "save_date timestamp not null)".
	 */
	private static final String CREATE_TABLE_SQL;
	static {
		final StringBuilder sb = new StringBuilder();
		// Every column carries not null and none has a default, so a row with a null field is
		// rejected and replace in QuestionDatabaseService returns -1 for it.
		sb.append("create table if not exists ").append(QuestionTable.TABLE_NAME).append(" (")
				.append(QuestionTable.EXAM_ID)
				.append(String.format(TYPE_VARCHAR, 20)).append(PRIMARY_KEY).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.USER_ID)
				.append(String.format(TYPE_VARCHAR, 15)).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.VID)
				.append(String.format(TYPE_VARCHAR, 40)).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.SHOW_TIME)
				.append(String.format(TYPE_VARCHAR, 17)).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.HOURS).append(TYPE_SMALLINT).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.MINUTES).append(TYPE_SMALLINT).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.SECONDS).append(TYPE_SMALLINT).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.QUESTION)
				.append(String.format(TYPE_VARCHAR, 300)).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.CHOICES).append(TYPE_TEXT).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.ANSWER)
				.append(String.format(TYPE_VARCHAR, 100)).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.SKIP).append(TYPE_BOOLEAN).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.TYPE).append(TYPE_SMALLINT).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.MP3_URL)
				.append(String.format(TYPE_VARCHAR, 100)).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.WRONG_TIME).append(TYPE_INTEGER).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.WRONG_SHOW).append(TYPE_SMALLINT).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.STATUS).append(TYPE_SMALLINT).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.CREATED_TIME).append(TYPE_BIGINT).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.IS_FROM_DOWNLOAD).append(TYPE_BOOLEAN).append(NOT_NULL).append(COMMA)
				.append(QuestionTable.SAVE_DATE).append(TYPE_TIMESTAMP).append(NOT_NULL)
				.append(")");
		CREATE_TABLE_SQL = sb.toString();
	}
	
	/**
	 * if exists lets the drop succeed even when the table was never created.
	 */
	private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + QuestionTable.TABLE_NAME;

	public QuestionOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs when SQLiteOpenHelper finds no database under the given name, and again from
		// onUpgrade after the drop.
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop first, then recreate; onCreate alone would leave the old table in place because of
		// if not exists.
		db.execSQL(DROP_TABLE_SQL);
		onCreate(db);
	}
}
