/*
 * Defines the one SQLite table that VideoDatabaseService reads and writes, and leaves opening,
 * creating and upgrading it to SQLiteOpenHelper. createTableSql is built by concatenation; every
 * column is declared not null, so a row that leaves any column null is rejected as a whole. vid is
 * the primary key, which is what lets the service's replace overwrite one row per vid. SQLite does
 * not enforce the varchar lengths, so longer text is stored as is. save_date is declared timestamp
 * but holds the formatted text that the service compares with datetime().
 */
package com.easefun.polyvsdk.database.video;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/**
 * Owns the schema of video_table. VideoDatabaseService opens it with the database name and the
 * version.
 */
class VideoOpenHelper extends SQLiteOpenHelper {
	/** 创建视频信息表SQL */
	private static final String createTableSql = "create table if not exists " + "video_table"
			+ " (" + "vid" + String.format(Locale.US, " varchar(%d)", 40)
			+ " primary key not null" + ","
			+ "out_br" + " integer not null" + ","
			+ "teaser_url" + String.format(Locale.US, " varchar(%d)", 100)
			+ " not null" + "," + "swf_link"
			+ String.format(Locale.US, " varchar(%d)", 100) + " not null" + ","
			+ "hlsLevel" + String.format(Locale.US, " varchar(%d)", 10)
			+ " not null" + "," + "my_br" + " integer not null" + ","
			+ "status" + " integer not null" + ","
			+ "seed" + " integer not null" + ","
			+ "videolink" + String.format(Locale.US, " varchar(%d)", 100)
			+ " not null" + "," + "videoSRT"
			+ String.format(Locale.US, " varchar(%d)", 375) + " not null" + ","
			+ "mp4" + String.format(Locale.US, " varchar(%d)", 375) + " not null"
			+ "," + "resolution"
			+ String.format(Locale.US, " varchar(%d)", 50) + " not null" + ","
			+ "teaser_show" + " integer not null" + ","
			+ "hlsIndex" + String.format(Locale.US, " varchar(%d)", 100)
			+ " not null" + "," + "hls"
			+ String.format(Locale.US, " varchar(%d)", 400) + " not null" + ","
			+ "df_num" + " integer not null" + ","
			+ "interactive_video" + " boolean not null" + ","
			+ "filesize" + String.format(Locale.US, " varchar(%d)", 50)
			+ " not null" + "," + "duration"
			+ String.format(Locale.US, " varchar(%d)", 10) + " not null" + ","
			+ "title" + String.format(Locale.US, " varchar(%d)", 200)
			+ " not null" + "," + "first_image"
			+ String.format(Locale.US, " varchar(%d)", 100) + " not null" + ","
			+ "ratio" + " double not null" + ","
			+ "disable_host" + String.format(Locale.US, " varchar(%d)", 100)
			+ " not null" + "," + "player"
			+ String.format(Locale.US, " varchar(%d)", 60) + " not null" + ","
			+ "openDanmu" + " integer not null" + ","
			+ "outflow" + " boolean not null" + ","
			+ "adMatter" + " text not null" + ","
			+ "validUrl" + String.format(Locale.US, " varchar(%d)", 100)
			+ " not null" + "," + "setting_type" + " integer not null" + ","
			+ "teaser_time" + " integer not null" + ","
			+ "enable_host" + String.format(Locale.US, " varchar(%d)", 100)
			+ " not null" + "," + "timeoutflow" + " boolean not null" + ","
			+ "isFromDownload" + " boolean not null" + ","
			+ "save_date" + " timestamp not null" + ","
			+ "fullmp4" + " integer not null" + ","
			+ "tsFileSize" + String.format(Locale.US, " varchar(%d)", 50)
			+ " not null" + "," + "cataTree"
			+ String.format(Locale.US, " varchar(%d)", 30) + " not null" + ","
			+ "cataId" + " bigint not null" + ","
			+ "hls15XIndex" + String.format(Locale.US, " varchar(%d)", 100)
			+ " not null" + "," + "hls15X"
			+ String.format(Locale.US, " varchar(%d)", 400) + " not null" + ","
			+ "seed_const" + " integer not null" + ","
			+ "hlsIndex2" + String.format(Locale.US, " varchar(%d)", 100)
			+ " not null" + "," + "hls2"
			+ String.format(Locale.US, " varchar(%d)", 400) + " not null" + ","
			+ "packageUrl"
			+ String.format(Locale.US, " varchar(%d)", 400) + " not null" + ","
			+ "keepsource"
			+ String.format(Locale.US, " varchar(%d)", 10) + " not null" + ","
			+ "play_source_url"
			+ String.format(Locale.US, " varchar(%d)", 100) + " not null" + ","
			+ "source_filesize" + " bigint not null" + ","
			+ "timestamp" + " bigint not null" + ")";

	/** 删除视频信息表SQL */
	private static final String dropTableSql = "DROP TABLE IF EXISTS video_table";

	/** 视频信息表操作实例 */
	public VideoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// Nothing is opened here. The file is opened on the first getReadableDatabase or
		// getWritableDatabase call, and onCreate or onUpgrade runs then, depending on the version
		// stored in the file. A null factory gives the default cursors.
		super(context, name, factory, version);
	}

	/**
	 * Runs only when the file has no stored version yet. SQLiteOpenHelper wraps it in a
	 * transaction and records the version once it succeeds.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" makes this a no-op when the table is already there.
		db.execSQL(createTableSql);
	}

	/**
	 * Runs only when the stored version is lower than the one passed in. A stored version higher
	 * than the requested one goes to the base class onDowngrade, which throws instead of coming
	 * here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase drops the table instead of migrating it, so all rows are lost,
		// including those with isFromDownload set that deleteOverdueVideo keeps. Adding a column
		// to createTableSql needs a version bump, or existing installs keep the old columns and
		// lookups by name in getVideo fail.
		db.execSQL("DROP TABLE IF EXISTS video_table");
		// Reusing onCreate keeps a single schema definition. The table was just dropped, so "if
		// not exists" never skips the create here.
		onCreate(db);
	}
}
