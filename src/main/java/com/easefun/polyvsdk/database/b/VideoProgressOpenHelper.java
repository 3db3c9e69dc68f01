/*
 * Creates the single-table progress database: vid varchar(40) as the primary key, an integer
 * progress and a save_date timestamp, all not null. SQLiteOpenHelper calls onCreate on first open
 * and onUpgrade on a version increase, which drops the table and its rows before recreating it.
 */
package com.easefun.polyvsdk.database.b;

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

import com.easefun.polyvsdk.database.DatabaseConstants.VideoProgressTable;

/**
 * 播放进度数据库帮助类
 */
public class VideoProgressOpenHelper extends SQLiteOpenHelper {

	private static final String CREATE_TABLE_SQL;
	static {
		final StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(VideoProgressTable.TABLE_NAME).append(" (")
				.append(VideoProgressTable.VID).append(String.format(Locale.US, TYPE_VARCHAR, 40)).append(PRIMARY_KEY).append(NOT_NULL).append(COMMA)
				.append(VideoProgressTable.PROGRESS).append(TYPE_INTEGER).append(NOT_NULL).append(COMMA)
				.append(VideoProgressTable.SAVE_DATE).append(TYPE_TIMESTAMP).append(NOT_NULL)
				.append(")");
		CREATE_TABLE_SQL = sb.toString();
	}

	private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + VideoProgressTable.TABLE_NAME;

	public VideoProgressOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_TABLE_SQL);
		// onCreate must come after the drop; its if not exists would otherwise keep the old table.
		onCreate(db);
	}
}
