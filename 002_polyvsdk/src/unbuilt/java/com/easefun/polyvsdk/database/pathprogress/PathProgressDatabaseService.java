/*
 * Stores one integer progress value per path string in a SQLite table keyed by path, along with
 * the time it was saved. Reads go through the readable database and turn each row into a
 * PolyvPathProgressVO. Writes use replace, so saving an existing path overwrites its row instead
 * of adding another. The same DatabaseSchema formatter writes save_date and builds the cutoff for
 * overdue deletion, and parseSaveDate turns the stored text back into epoch milliseconds. Write
 * and delete failures are swallowed and show up only as the -1 or 0 return value.
 */
package com.easefun.polyvsdk.database.pathprogress;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.database.DatabaseSchema;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.vo.PolyvPathProgressVO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PathProgressDatabaseService {
	private static final String DATABASE_NAME = "polyv_sdk_path_progress.db";// 数据库文件名
	private PathProgressOpenHelper dbHelper = null;
	private static final String TAG = "PathProgressDatabaseService";

	public PathProgressDatabaseService(Context context) {
		// Version 1 is passed to the helper, and the helper drops and recreates the table on any
		// version change, so changing this number erases all saved progress.
		dbHelper = new PathProgressOpenHelper(context, DATABASE_NAME, null, 1);
	}

	/**
	 * Returns null when no row matches. Since path is the primary key, at most one row can match,
	 * so reading only the first row is enough.
	 */
	public PolyvPathProgressVO getPathProgress(String path) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] columns = new String[] { "path", "progress", "save_date" };
		String selection = "path = ?";
		String[] selectionArgs = new String[] { path };

		Cursor cursor = null;
		try {
			cursor = db.query("path_progress_table", columns, selection, selectionArgs, null, null, null);
			int count = cursor.getCount();
			if (count == 0) {
				return null;
			}

			cursor.moveToFirst();

			int progress = cursor.getInt(cursor.getColumnIndex("progress"));
			String saveDateStr = cursor.getString(cursor.getColumnIndex("save_date"));
			// The path in the result is the argument, not a value read back from the cursor.
			return new PolyvPathProgressVO(path, progress, parseSaveDate(saveDateStr));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public ArrayList<PolyvPathProgressVO> getAllPathProgress() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] columns = new String[] { "path", "progress", "save_date" };

		Cursor cursor = null;
		try {
			cursor = db.query("path_progress_table", columns, null, null, null, null, null);
			int count = cursor.getCount();
			if (count == 0) {
				// An empty table yields an empty list, never null.
				return new ArrayList<PolyvPathProgressVO>(0);
			}

			cursor.moveToFirst();

			ArrayList<PolyvPathProgressVO> progressList = new ArrayList<PolyvPathProgressVO>(count);
			do {
				String path = cursor.getString(cursor.getColumnIndex("path"));
				int progress = cursor.getInt(cursor.getColumnIndex("progress"));
				String saveDateStr = cursor.getString(cursor.getColumnIndex("save_date"));
				PolyvPathProgressVO progressVO = new PolyvPathProgressVO(path, progress, parseSaveDate(saveDateStr));
				progressList.add(progressVO);
			} while (cursor.moveToNext());
			return progressList;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public long savePathProgress(@NonNull PolyvPathProgressVO progressVO) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("path", progressVO.getPath());
		values.put("progress", progressVO.getProgress());
		// save_date is always the current time when saving, so any date held in the VO is ignored.
		values.put("save_date", DatabaseSchema.createDateFormat().format(new Date()));

		long result = -1;
		try {
			// The return is the new row id, or -1 when replace fails or throws.
			result = db.replace("path_progress_table", null, values);
		} catch (Exception e) {
		}
		return result;
	}

	public int deletePathProgressByPath(String path) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = "path = ?";
		String[] whereArgs = new String[] { path };

		int result = 0;
		try {
			// The return is the number of rows removed, which is 0 both when nothing matched and
			// when the delete threw.
			result = db.delete("path_progress_table", whereClause, whereArgs);
		} catch (Exception e) {
		}
		return result;
	}

	public int deleteOverduePathProgress(int months, int days, int hours) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The cutoff is formatted with the same formatter that writes save_date, and SQLite
		// compares the two as text after datetime() normalises the argument.
		String whereClause = "save_date < datetime(?)";
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so negative field values roll into earlier periods. For
		// example, months=2 in January sets MONTH to -2, which becomes November of the previous
		// year. The day and hour offsets are then applied in the same way.
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - months);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - days);
		calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - hours);
		String time = DatabaseSchema.createDateFormat().format(calendar.getTime());
		String[] whereArgs = new String[] { time };

		int result = 0;
		try {
			result = db.delete("path_progress_table", whereClause, whereArgs);
		} catch (Exception e) {
		}
		return result;
	}

	private long parseSaveDate(@NonNull String saveDateStr) {
		if (TextUtils.isEmpty(saveDateStr)) {
			// An empty or null string gives 0, which stands in for "no date".
			return 0;
		} else {
			Date date = null;
			try {
				date = DatabaseSchema.createDateFormat().parse(saveDateStr);
			} catch (ParseException e) {
				// An unparseable date is logged and also gives 0, so callers see the same value as
				// for a missing date.
				PolyvCommonLog.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				return 0;
			}
			return date.getTime();
		}
	}

}
