/*
 * Saves one playback progress value per video in its own SQLite file via VideoProgressOpenHelper.
 * insert replaces the row for a vid and stamps it with the current save_date; queryByVid reads one
 * row, queryAll reads them all, and deleteByVid and deleteOverdue remove rows by key or by age.
 */
package com.easefun.polyvsdk.database.b;

import static com.easefun.polyvsdk.database.DatabaseConstants.DATE_FORMAT;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.database.DatabaseConstants.VideoProgressTable;
import com.easefun.polyvsdk.vo.PolyvVideoProgressVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 存储播放进度数据接口
 */
public class VideoProgressStore {

	private static final String DATABASE_NAME = "polyv_sdk_video_progress.db";

	private VideoProgressOpenHelper openHelper = null;

	public VideoProgressStore(Context context) {
		openHelper = new VideoProgressOpenHelper(context, DATABASE_NAME, null, 1);
	}

	/**
	 * Returns null, not an empty object, when the video has no saved progress, so callers must
	 * check for it.
	 */
	public PolyvVideoProgressVO queryByVid(String vid) {
		final SQLiteDatabase db = openHelper.getReadableDatabase();

		final Cursor cursor = db.query(
				VideoProgressTable.TABLE_NAME,
				new String[] { VideoProgressTable.VID, VideoProgressTable.PROGRESS },
				VideoProgressTable.VID + " = ?", new String[] { vid }, null, null, null);

		int count = cursor.getCount();
		if (count == 0) {
			cursor.close();
			return null;
		}

		// vid is the table's primary key, so at most one row matches and only the first is read.
		cursor.moveToFirst();

		int progress = cursor.getInt(cursor.getColumnIndex(VideoProgressTable.PROGRESS));

		cursor.close();
		// The argument vid is reused rather than read from the column, since the where clause
		// matched it exactly.
		return new PolyvVideoProgressVO(vid, progress);
	}

	public ArrayList<PolyvVideoProgressVO> queryAll() {
		// No selection: every stored video is returned, in whatever order SQLite yields them.
		final Cursor cursor = openHelper.getReadableDatabase().query(
				VideoProgressTable.TABLE_NAME,
				new String[] { VideoProgressTable.VID, VideoProgressTable.PROGRESS },
				null, null, null, null, null);

		int count = cursor.getCount();
		if (count == 0) {
			cursor.close();
			// An empty table gives an empty list, unlike the null from queryByVid.
			return new ArrayList<PolyvVideoProgressVO>(0);
		}

		cursor.moveToFirst();

		ArrayList<PolyvVideoProgressVO> list = new ArrayList<PolyvVideoProgressVO>(count);
		do {
			String vid = cursor.getString(cursor.getColumnIndex(VideoProgressTable.VID));
			int progress = cursor.getInt(cursor.getColumnIndex(VideoProgressTable.PROGRESS));
			PolyvVideoProgressVO progressVO = new PolyvVideoProgressVO(vid, progress);
			list.add(progressVO);
		}
		while (cursor.moveToNext());

		cursor.close();
		return list;
	}

	public long insert(@NonNull PolyvVideoProgressVO newVideoProgressVO) {
		SQLiteDatabase db = openHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(VideoProgressTable.VID, newVideoProgressVO.getVid());
		values.put(VideoProgressTable.PROGRESS, newVideoProgressVO.getProgress());
		values.put(VideoProgressTable.SAVE_DATE, DATE_FORMAT.format(new Date()));

		// Because vid is the primary key, saving again for the same video replaces the old value
		// and renews its save_date, which postpones its removal by deleteOverdue; -1 means the
		// write failed.
		return db.replace(VideoProgressTable.TABLE_NAME, null, values);
	}

	public int deleteByVid(String vid) {
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		final String conditionSQL = VideoProgressTable.VID + " = ?";
		// Returns 1 when a row was removed and 0 when the vid had none.
		return db.delete(VideoProgressTable.TABLE_NAME, conditionSQL, new String[] { vid });
	}

	/**
	 * 删除相应时间之前的所有缓存
	 * @param month 往前推的月数
	 * @param day 往前推的天数
	 * @param hour 往前推的小时数
	 * @return 删除的行数
	 */
	public int deleteOverdue(int month, int day, int hour) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Every row saved before the cutoff is removed, with no download exemption.
		String conditionSQL = String.format("%s < datetime(?)", VideoProgressTable.SAVE_DATE);
		Calendar date = Calendar.getInstance();
		date.set(Calendar.MONTH, date.get(Calendar.MONTH) - month);
		date.set(Calendar.DATE, date.get(Calendar.DATE) - day);
		date.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY) - hour);
		String dateBeforeThatMoment = DATE_FORMAT.format(date.getTime());
		return db.delete(VideoProgressTable.TABLE_NAME, conditionSQL, new String[]{dateBeforeThatMoment});
	}

}
