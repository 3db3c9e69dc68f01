/*
 * Defines the SQLite schema for one table, video_table, holding a row of metadata per video, and
 * plugs it into Android's SQLiteOpenHelper lifecycle. The CREATE statement is assembled once in a
 * static initializer, and every instance shares it. The framework calls onCreate when the database
 * has no schema yet. It calls onUpgrade or onDowngrade when the version given to the constructor
 * differs from the stored one, and both of those drop the table and rebuild it, so stored rows do
 * not survive a version change.
 */
package com.easefun.polyvsdk.database.video;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/**
 * Package-private, so only code in this package can construct it; the caller chooses the file
 * name, cursor factory and version.
 */
class VideoOpenHelper extends SQLiteOpenHelper {
	/**
	 * IF EXISTS lets the drop succeed even when the table was never created, so the version
	 * handlers work from any prior state.
	 */
	private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS video_table";
	/**
	 * Assigned exactly once in the static block below; being final, it cannot be left unset or
	 * changed later.
	 */
	private static final String SQL_CREATE_TABLE;

	static {
		// Each column is appended as name, type and not null, so an insert must supply a value for
		// every column or SQLite rejects the row. String.format with Locale.US keeps the digits
		// ASCII whatever the device locale, e.g. 40 becomes " varchar(40)". SQLite does not
		// enforce varchar lengths and maps names such as boolean, double, timestamp and bigint
		// onto its own affinities, so these types and lengths do not limit what is stored.
		final StringBuilder sqlCreateSb = new StringBuilder()
				.append("create table if not exists ").append("video_table").append(" (")
				// primary key
				.append("vid").append(String.format(Locale.US, " varchar(%d)", 40)).append(" not null")
				.append(",").append("out_br").append(" integer").append(" not null")

				.append(",").append("teaser_url").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("swf_link").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("hlsLevel").append(String.format(Locale.US, " varchar(%d)", 10)).append(" not null")


				.append(",").append("my_br").append(" integer").append(" not null")
				.append(",").append("status").append(" integer").append(" not null")
				.append(",").append("seed").append(" integer").append(" not null")
				.append(",").append("videolink").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("videoSRT").append(String.format(Locale.US, " varchar(%d)", 375)).append(" not null")
				.append(",").append("mp4").append(String.format(Locale.US, " varchar(%d)", 375)).append(" not null")
				.append(",").append("resolution").append(String.format(Locale.US, " varchar(%d)", 50)).append(" not null")
				.append(",").append("teaser_show").append(" integer").append(" not null")
				.append(",").append("hlsIndex").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("hls").append(String.format(Locale.US, " varchar(%d)", 400)).append(" not null")
				.append(",").append("df_num").append(" integer").append(" not null")
				.append(",").append("interactive_video").append(" boolean").append(" not null")
				.append(",").append("filesize").append(String.format(Locale.US, " varchar(%d)", 50)).append(" not null")
				.append(",").append("duration").append(String.format(Locale.US, " varchar(%d)", 10)).append(" not null")

				.append(",").append("title").append(String.format(Locale.US, " varchar(%d)", 200)).append(" not null")
				.append(",").append("first_image").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("ratio").append(" double").append(" not null")
				.append(",").append("disable_host").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("player").append(String.format(Locale.US, " varchar(%d)", 200)).append(" not null")
				.append(",").append("openDanmu").append(" integer").append(" not null")
				.append(",").append("outflow").append(" boolean").append(" not null")
				.append(",").append("adMatter").append(" text").append(" not null")
				.append(",").append("validUrl").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("setting_type").append(" integer").append(" not null")
				.append(",").append("teaser_time").append(" integer").append(" not null")
				.append(",").append("enable_host").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("timeoutflow").append(" boolean").append(" not null")
				.append(",").append("isFromDownload").append(" boolean").append(" not null")
				.append(",").append("save_date").append(" timestamp").append(" not null")
				.append(",").append("fullmp4").append(" integer").append(" not null")
				.append(",").append("tsFileSize").append(String.format(Locale.US, " varchar(%d)", 50)).append(" not null")
				.append(",").append("cataTree").append(String.format(Locale.US, " varchar(%d)", 30)).append(" not null")
				.append(",").append("cataId").append(" bigint").append(" not null")
				.append(",").append("hls15XIndex").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("hls15X").append(String.format(Locale.US, " varchar(%d)", 400)).append(" not null")
				.append(",").append("seed_const").append(" integer").append(" not null")
				.append(",").append("hlsIndex2").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("hls2").append(String.format(Locale.US, " varchar(%d)", 400)).append(" not null")
				.append(",").append("packageUrl").append(String.format(Locale.US, " varchar(%d)", 400)).append(" not null")
				.append(",").append("keepsource").append(String.format(Locale.US, " varchar(%d)", 10)).append(" not null")
				.append(",").append("play_source_url").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("source_filesize").append(" bigint").append(" not null")
				.append(",").append("timestamp").append(" bigint").append(" not null")
				.append(",").append("aac_link").append(String.format(Locale.US, " varchar(%d)", 150)).append(" not null")
				.append(",").append("videokeyframes").append(String.format(Locale.US, " varchar(%d)", 1150)).append(" not null")
				.append(",").append("cdnTypes").append(String.format(Locale.US, " varchar(%d)", 1150)).append(" not null")
				.append(",").append("tsCdns").append(String.format(Locale.US, " varchar(%d)", 1150)).append(" not null")
				.append(",").append("hls_backup").append(String.format(Locale.US, " varchar(%d)", 1150)).append(" not null")
				.append(",").append("httpdns_ttl").append(" integer").append(" not null")
				.append(",").append("aac_filesize").append(" bigint").append(" not null")
				.append(",").append("native_is_secure").append(" boolean").append(" not null")
				.append(",").append("ppt").append(String.format(Locale.US, " varchar(%d)", 10)).append(" not null")
				.append(",").append("reportFreq").append(" integer").append(" not null")
				.append(",").append("hlsDrmVersion").append(" integer").append(" not null")
				.append(",").append("hlsPrivate").append(" integer").append(" not null")
				.append(",").append("nkv").append(" integer").append(" not null")
				.append(",").append("playerErrorcode").append(String.format(Locale.US, " varchar(%d)", 10)).append(" not null")
				.append(",").append("playerErrorTipsZhCN").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("playerErrorTipsEn").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("validUrl2").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("playauth").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null")
				.append(",").append("load_player_video_json_time").append(" double").append(" not null")//播放器 获取json 时间
				.append(",").append("load_v3_video_json_time").append(" double").append(" not null")//sdk 获取json 时间
				.append(",").append("hls302").append(String.format(Locale.US, " varchar(%d)", 1)).append(" not null")
				.append(",").append("keepPlay").append(" integer").append(" not null")
				.append(",").append("matchSRT").append(String.format(Locale.US, " varchar(%d)", 1150)).append(" not null")
				.append(",").append("srt").append(String.format(Locale.US, " varchar(%d)", 1150)).append(" not null")
				;

		//primary key
		sqlCreateSb.append(",").append(" primary key")
				.append("(")
				.append("vid")
				.append(",").append("native_is_secure")
				.append(")");

		// Closes the parenthesis opened after the table name and must follow the primary key
		// clause above. That clause keys rows on vid together with native_is_secure, so one vid
		// can have several rows as long as native_is_secure differs.
		sqlCreateSb.append(")");
		// The result reads "create table if not exists video_table (vid varchar(40) not
		// null,out_br integer not null, ... , primary key(vid,native_is_secure))".
		SQL_CREATE_TABLE = sqlCreateSb.toString();
	}

	/**
	 * Only forwards to SQLiteOpenHelper. The file is opened on the first getReadableDatabase or
	 * getWritableDatabase call, which is also when onCreate, onUpgrade or onDowngrade can run.
	 */
	public VideoOpenHelper(Context context, String dataBaseName, SQLiteDatabase.CursorFactory factory, int dataBaseVersion) {
		super(context, dataBaseName, factory, dataBaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Runs only on a database with no schema, or right after a handler below has dropped the
		// table; the if not exists guard makes a repeat call harmless.
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		//暂时不做数据库升级的处理，直接删除表再重新创建
		sqLiteDatabase.execSQL(SQL_DELETE_TABLE);
		// Recreating after the drop leaves an empty but usable table; e.g. opening a version 1
		// file with version 2 empties video_table, whatever it held.
		onCreate(sqLiteDatabase);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 同上
		db.execSQL(SQL_DELETE_TABLE);
		// Handles a lower requested version the same way. SQLiteOpenHelper's default onDowngrade
		// throws, so without this override opening with an older version would fail.
		onCreate(db);
	}

}
