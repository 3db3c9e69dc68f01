/*
 * Creates and resets the SQLite table that stores one answer status per exam id, along with its
 * vid and save time. The CREATE statement is built once in a static block from shared
 * DatabaseConstants fragments. onCreate runs it for a new database, and onUpgrade drops the table
 * and recreates it.
 */
package com.easefun.polyvsdk.database.a;

import static com.easefun.polyvsdk.database.DatabaseConstants.COMMA;
import static com.easefun.polyvsdk.database.DatabaseConstants.NOT_NULL;
import static com.easefun.polyvsdk.database.DatabaseConstants.PRIMARY_KEY;
import static com.easefun.polyvsdk.database.DatabaseConstants.TYPE_INTEGER;
import static com.easefun.polyvsdk.database.DatabaseConstants.TYPE_TIMESTAMP;
import static com.easefun.polyvsdk.database.DatabaseConstants.TYPE_VARCHAR;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

import com.easefun.polyvsdk.database.DatabaseConstants.QuestionAnswerTable;

/**
 * 问题回答数据库帮助类
 */
public class QuestionAnswerOpenHelper extends SQLiteOpenHelper {

	private static final String CREATE_TABLE_SQL;
	static {
		final StringBuilder sb = new StringBuilder();
		// Produces "create table if not exists question_answer_table (examId varchar(20) primary
		// key not null,vid varchar(40) not null,answerStatus integer not null,save_date timestamp
		// not null)".
		sb.append("create table if not exists ").append(QuestionAnswerTable.TABLE_NAME).append(" (")
				.append(QuestionAnswerTable.EXAM_ID)
				.append(String.format(Locale.US, TYPE_VARCHAR, 20)).append(PRIMARY_KEY).append(NOT_NULL).append(COMMA)
				.append(QuestionAnswerTable.VID)
				.append(String.format(Locale.US, TYPE_VARCHAR, 40)).append(NOT_NULL).append(COMMA)
				.append(QuestionAnswerTable.ANSWER_STATUS)
				.append(TYPE_INTEGER).append(NOT_NULL).append(COMMA)
				.append(QuestionAnswerTable.SAVE_DATE).append(TYPE_TIMESTAMP).append(NOT_NULL)
				.append(")");
		CREATE_TABLE_SQL = sb.toString();
	}

	/**
	 * IF EXISTS lets onUpgrade run even when the table was never created.
	 */
	private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + QuestionAnswerTable.TABLE_NAME;

	/**
	 * The version given to super decides when SQLiteOpenHelper calls onUpgrade on open.
	 */
	public QuestionAnswerOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" makes this call harmless when the table already exists.
		db.execSQL(CREATE_TABLE_SQL);
	}

	/**
	 * Only called when the version goes up. A lower version falls to SQLiteOpenHelper's default
	 * onDowngrade, which throws.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table before recreating it, so rows are discarded, not
		// migrated.
		db.execSQL(DROP_TABLE_SQL);
		// Recreating right after the drop keeps the table present for later reads and writes.
		onCreate(db);
	}
}
