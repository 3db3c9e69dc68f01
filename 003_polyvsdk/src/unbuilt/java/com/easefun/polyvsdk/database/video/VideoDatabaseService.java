/*
 * Caches video metadata objects in a local SQLite table named video_table, keyed by vid and
 * reached only through the VideoOpenHelper built in the constructor. insertVideo flattens lists,
 * maps, player colors and ad entries into text joined with "," and ";" and writes the row with a
 * current save_date. getVideo reads the row back and rebuilds each of those values with the
 * matching string2* parser, so each encoder/decoder pair must agree on field order and separators.
 * deleteOverdueVideo removes rows saved before a computed cutoff while keeping rows flagged
 * isFromDownload.
 */
package com.easefun.polyvsdk.database.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easefun.polyvsdk.database.DatabaseConstants;
import com.easefun.polyvsdk.vo.PlayerColor;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.easefun.polyvsdk.vo.Resolution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对数据库进行操作的实例
 */
public class VideoDatabaseService {
	/** 视频信息数据库名 */
	private static final String DATEBASENAME = "polyv_sdk_video.db";

	/** 视频信息列表分隔符1 */
	private static final String separator1 = ",";
	/** 视频信息列表分隔符2 */
	private static final String separator2 = ";";

	/**
	 * Single helper shared by every query, insert and delete in this class; each of those calls
	 * asks it for a database at the moment of use.
	 */
	private VideoOpenHelper videoOpenHelper = null;

	/** 视频信息表操作实例 */
	public VideoDatabaseService(Context context) {
		// The name passed here is the same text as DATEBASENAME, and the helper receives schema
		// version 12.
		videoOpenHelper = new VideoOpenHelper(context, "polyv_sdk_video.db", null, 12);
	}

	/**
	 * 获取vid对应的视频信息
	 * 
	 * @param vid 视频vid
	 * @return 视频信息
	 */
	public PolyvVideoVO getVideo(String vid) {
		SQLiteDatabase database = videoOpenHelper.getReadableDatabase();
		// Selects the row by a bound vid parameter; save_date is not in the projection, so a
		// rebuilt object never carries its save time.
		Cursor cursor = database.query("video_table",
				new String[]{"vid", "out_br",
						"teaser_url", "swf_link",
						"hlsLevel", "my_br",
						"status", "seed",
						"videolink", "videoSRT",
						"mp4", "resolution",
						"teaser_show", "hlsIndex",
						"hls", "df_num",
						"interactive_video", "filesize",
						"duration", "title",
						"first_image", "ratio",
						"disable_host", "player",
						"openDanmu", "outflow",
						"adMatter", "validUrl",
						"setting_type", "teaser_time",
						"enable_host", "timeoutflow",
						"isFromDownload", "fullmp4",
						"tsFileSize", "cataTree",
						"cataId", "hls15XIndex",
						"hls15X", "seed_const",
						"hlsIndex2", "hls2",
						"packageUrl",
						"keepsource",
						"play_source_url",
						"source_filesize",
						"timestamp"},
				"vid = ?", new String[]{vid}, null, null, null);
		// With no matching row the cursor is closed before returning null, so callers must handle
		// a null result.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		// Only the first matching row is read, even if more than one matches the vid.
		cursor.moveToFirst();
		// Columns are looked up by name, so the order of the projection array does not matter, but
		// every name read here must appear in it.
		int fullmp4 = cursor.getInt(cursor.getColumnIndex("fullmp4"));
		int outBr = cursor.getInt(cursor.getColumnIndex("out_br"));
		String teaserUrl = cursor.getString(cursor.getColumnIndex("teaser_url"));
		String swfLink = cursor.getString(cursor.getColumnIndex("swf_link"));
		String hlsLevel = cursor.getString(cursor.getColumnIndex("hlsLevel"));
		int myBr = cursor.getInt(cursor.getColumnIndex("my_br"));
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		int seed = cursor.getInt(cursor.getColumnIndex("seed"));
		String videoLink = cursor.getString(cursor.getColumnIndex("videolink"));
		// Composite columns go through the string2* parsers, which return empty collections for a
		// null or empty column.
		Map<String, String> videoSRT = string2VideoSRT(
				cursor.getString(cursor.getColumnIndex("videoSRT")));
		List<String> mp4 = string2StringList(
				cursor.getString(cursor.getColumnIndex("mp4")));
		List<Resolution> resolution = string2ResolutionList(
				cursor.getString(cursor.getColumnIndex("resolution")));
		int teaserShow = cursor.getInt(cursor.getColumnIndex("teaser_show"));
		String hlsIndex = cursor.getString(cursor.getColumnIndex("hlsIndex"));
		List<String> hls = string2StringList(
				cursor.getString(cursor.getColumnIndex("hls")));
		int dfNum = cursor.getInt(cursor.getColumnIndex("df_num"));
		// Booleans written by insertVideo come back as numbers; any nonzero value is read as true.
		boolean interactiveVideo = cursor.getShort(cursor.getColumnIndex("interactive_video")) != 0;
		List<Long> fileSize = string2LongList(
				cursor.getString(cursor.getColumnIndex("filesize")));
		String duration = cursor.getString(cursor.getColumnIndex("duration"));
		String title = cursor.getString(cursor.getColumnIndex("title"));
		String firstImage = cursor.getString(cursor.getColumnIndex("first_image"));
		double ratio = cursor.getDouble(cursor.getColumnIndex("ratio"));
		String disableHost = cursor.getString(cursor.getColumnIndex("disable_host"));
		PlayerColor player = string2Player(
				cursor.getString(cursor.getColumnIndex("player")));
		int openDanmu = cursor.getInt(cursor.getColumnIndex("openDanmu"));
		boolean outflow = cursor.getShort(cursor.getColumnIndex("outflow")) != 0;
		Map<String, List<PolyvADMatterVO>> adMatter = string2ADMatterMap(
				cursor.getString(cursor.getColumnIndex("adMatter")));
		String validUrl = cursor.getString(cursor.getColumnIndex("validUrl"));
		int settingType = cursor.getInt(cursor.getColumnIndex("setting_type"));
		int teaserTime = cursor.getInt(cursor.getColumnIndex("teaser_time"));
		String enableHost = cursor.getString(cursor.getColumnIndex("enable_host"));
		boolean timeoutFlow = cursor.getShort(cursor.getColumnIndex("timeoutflow")) != 0;
		boolean isFromDownload = cursor.getShort(cursor.getColumnIndex("isFromDownload")) != 0;
		List<Long> tsFileSize = string2LongList(cursor.getString(cursor.getColumnIndex("tsFileSize")));

		String cataTree = cursor.getString(cursor.getColumnIndex("cataTree"));
		long cataId = cursor.getLong(cursor.getColumnIndex("cataId"));
		String hls15XIndex = cursor.getString(cursor.getColumnIndex("hls15XIndex"));
		List<String> hls15X = string2StringList(
				cursor.getString(cursor.getColumnIndex("hls15X")));
		int seedConst = cursor.getInt(cursor.getColumnIndex("seed_const"));
		String hlsIndex2 = cursor.getString(cursor.getColumnIndex("hlsIndex2"));
		List<String> hls2 = string2StringList(
				cursor.getString(cursor.getColumnIndex("hls2")));
		List<String> packageUrl = string2StringList(
				cursor.getString(cursor.getColumnIndex("packageUrl")));
		String keepsource = cursor.getString(cursor.getColumnIndex("keepsource"));
		String playSourceUrl = cursor.getString(cursor.getColumnIndex("play_source_url"));
		long sourceFileSize = cursor.getLong(cursor.getColumnIndex("source_filesize"));
		long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
		// The cursor is closed once every column has been copied into locals, before the object is
		// built.
		cursor.close();

		// Arguments are positional, so their order here has to follow the parameter order of the
		// PolyvVideoVO constructor.
		PolyvVideoVO video = new PolyvVideoVO(outBr, teaserUrl, swfLink, hlsLevel, myBr, status, seed, videoLink,
				videoSRT, mp4, resolution, teaserShow, hlsIndex, hls, dfNum, interactiveVideo, fileSize, duration,
				title, firstImage, ratio, disableHost, player, openDanmu, outflow, adMatter, validUrl, settingType,
				teaserTime, enableHost, timeoutFlow, isFromDownload, fullmp4, tsFileSize, cataTree, cataId,
				hls15XIndex, hls15X, seedConst, hlsIndex2, hls2, packageUrl, keepsource, playSourceUrl,
				sourceFileSize, timestamp);
		// vid is not a constructor argument, so it is set from the method parameter afterwards.
		video.setVid(vid);
		return video;
	}

	/**
	 * 只获取vid对应的df_num
	 * 
	 * @param vid 视频vid
	 */
	public int getDFNum(String vid) {
		SQLiteDatabase database = videoOpenHelper.getReadableDatabase();
		Cursor cursor = database.query("video_table",
				new String[]{"df_num"},
				"vid = ?", new String[]{vid}, null, null, null);
		// A missing row returns 0, which callers cannot tell apart from a stored df_num of 0.
		if (cursor.getCount() == 0) {
			cursor.close();
			return 0;
		}
		cursor.moveToFirst();
		int fNum = cursor.getInt(cursor.getColumnIndex("df_num"));
		cursor.close();
		return fNum;
	}

	/**
	 * 插入或替换vid对应的视频信息
	 * 
	 * @param video 视频信息
	 */
	public long insertVideo(PolyvVideoVO video) {
		SQLiteDatabase database = videoOpenHelper.getWritableDatabase();

		// Builds one full row; the composite values are encoded so that getVideo's parsers can
		// split them again.
		ContentValues values = new ContentValues();
		values.put("vid", video.getVid());
		values.put("out_br", video.getOutBr());
		values.put("teaser_url", video.getTeaserUrl());
		values.put("swf_link", video.getSwfLink());
		values.put("hlsLevel", video.getHlsLevel());
		values.put("my_br", video.getMyBr());
		values.put("status", video.getStatus());
		values.put("seed", video.getSeed());
		values.put("videolink", video.getVideoLink());
		values.put("videoSRT", videoSRT2String(video.getVideoSRT()));
		values.put("mp4", list2String(video.getMp4()));
		values.put("resolution", resolutionList2String(video.getResolution()));
		values.put("teaser_show", video.getTeaserShow());
		values.put("hlsIndex", video.getHlsIndex());
		values.put("hls", list2String(video.getHls()));
		values.put("df_num", video.getDfNum());
		// ContentValues stores these booleans in numeric form, which getVideo turns back into
		// booleans with a nonzero test.
		values.put("interactive_video", video.isInteractiveVideo());
		values.put("filesize", list2String(video.getFileSize()));
		values.put("duration", video.getDuration());
		values.put("title", video.getTitle());
		values.put("first_image", video.getFirstImage());
		values.put("ratio", video.getRatio());
		values.put("disable_host", video.getDisableHost());
		values.put("player", player2String(video.getPlayer()));
		values.put("openDanmu", video.getOpenDanmu());
		values.put("outflow", video.isOutflow());
		values.put("adMatter", adMatterMap2String(video.getAdMatterMap()));
		values.put("validUrl", video.getValidUrl());
		values.put("setting_type", video.getSettingType());
		values.put("teaser_time", video.getTeaserTime());
		values.put("enable_host", video.getEnableHost());
		values.put("timeoutflow", video.isTimeoutFlow());
		values.put("isFromDownload", video.isFromDownload());
		// The save time is formatted with DatabaseConstants.DATE_FORMAT, the same format
		// deleteOverdueVideo uses for its cutoff, so the two strings compare consistently.
		values.put("save_date", DatabaseConstants.DATE_FORMAT.format(new Date()));
		values.put("fullmp4", video.getFullmp4());
		values.put("tsFileSize", list2String(video.getTsFileSize()));
		values.put("cataTree", video.getCataTree());
		values.put("cataId", video.getCataId());
		values.put("hls15XIndex", video.getHls15XIndex());
		values.put("hls15X", list2String(video.getHls15X()));
		values.put("seed_const", video.getSeedConst());
		values.put("hlsIndex2", video.getHlsIndex2());
		values.put("hls2", list2String(video.getHls2()));
		values.put("packageUrl", list2String(video.getPackageUrl()));
		values.put("keepsource", video.getKeepsource());
		values.put("play_source_url", video.getPlaySourceUrl());
		values.put("source_filesize", video.getSourceFileSize());
		values.put("timestamp", video.getTimestamp());

		// replace inserts the row or overwrites a conflicting one and returns the new row id, or
		// -1 on failure.
		return database.replace("video_table", null, values);
	}

	/**
	 * 删除vid对应的视频信息
	 * 
	 * @param vid 视频id
	 */
	public int deleteVideo(String vid) {
		SQLiteDatabase database = videoOpenHelper.getWritableDatabase();

		// Returns how many rows matched the vid and were removed.
		return database.delete("video_table",
				"vid = ?", new String[]{vid});
	}

	/**
	 * 删除保存时间在指定小时数之前的数据
	 * 
	 * @param hour 指定小时数
	 * @return 删除条数
	 */
	public int deleteOverdueVideo(int hour) {
		// Delegates with the minutes set to zero, which in turn passes zero seconds.
		return deleteOverdueVideo(hour, 0);
	}

	/**
	 * 删除保存时间在指定分钟数之前的数据
	 * 
	 * @param minute 指定分钟数
	 * @return 删除条数
	 */
	public int deleteOverdueVideo(int hour, int minute) {
		// Delegates with the seconds set to zero.
		return deleteOverdueVideo(hour, minute, 0);
	}

	/**
	 * 删除保存时间在指定秒数之前的数据
	 * 
	 * @param second 指定秒数
	 * @return 删除条数
	 */
	public int deleteOverdueVideo(int hour, int minute, int second) {
		SQLiteDatabase database = videoOpenHelper.getWritableDatabase();
		// Deletes rows whose save_date is earlier than the cutoff and whose isFromDownload flag is
		// 0, so downloaded entries survive regardless of age.
		String whereClause = String.format("%s < datetime(?) and %s == 0", "save_date",
				"isFromDownload");
		// Calendar is lenient by default, so fields set below zero roll over into earlier units;
		// at 01:10 with hour 3, HOUR_OF_DAY becomes -2 and resolves to 23:10 on the previous day.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - hour);
		calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - minute);
		calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) - second);
		// The cutoff is formatted like save_date so the comparison in the where clause lines up.
		String str = DatabaseConstants.DATE_FORMAT.format(calendar.getTime());
		return database.delete("video_table", whereClause, new String[]{str});
	}

	/**
	 * Joins toString values with "," and adds no trailing separator, so [1, 2, 3] becomes "1,2,3"
	 * and an empty list becomes "". Elements must not contain a comma, since the parsers split on
	 * every comma.
	 */
	private String list2String(List<?> list) {
		StringBuilder stringBuilder = new StringBuilder();
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			stringBuilder.append(list.get(i));
			if (i != size - 1) {
				stringBuilder.append(separator1);
			}
		}
		return stringBuilder.toString();
	}

	private List<String> string2StringList(String str) {
		// A null or empty column yields a new mutable empty list.
		if (TextUtils.isEmpty(str)) {
			return new ArrayList<String>();
		}
		final String[] stringArray = str.split(separator1);

		// Arrays.asList gives a fixed-size list backed by the array, so unlike the empty case it
		// rejects add and remove. String.split also drops trailing empty pieces.
		return Arrays.asList(stringArray);
	}

	private List<Long> string2LongList(String str) {

		// Mirrors string2StringList: a null or empty column gives an empty mutable list.
		if (TextUtils.isEmpty(str)) {
			return new ArrayList<Long>();
		}
		final String[] stringArray = str.split(separator1);

		List<Long> longList = new ArrayList<Long>();
		for (String s : stringArray) {
			// Each piece must be a plain number; anything else makes Long.valueOf throw
			// NumberFormatException.
			longList.add(Long.valueOf(s));
		}
		return longList;
	}

	/**
	 * Writes each resolution as "width,height" and joins them with ";", so 640x360 and 1280x720
	 * become "640,360;1280,720".
	 */
	private String resolutionList2String(List<Resolution> list) {
		final int size = list.size();
		StringBuilder stringBuilder = new StringBuilder();
		Resolution resolution = null;
		for (int i = 0; i < size; i++) {
			resolution = list.get(i);
			stringBuilder.append(resolution.getWidth()).append(separator1).append(resolution.getHeight());
			if (i != size - 1) {
				stringBuilder.append(separator2);
			}
		}
		return stringBuilder.toString();
	}

	private List<Resolution> string2ResolutionList(String str) {
		if (TextUtils.isEmpty(str)) {
			return new ArrayList<Resolution>();
		}
		// Splits on ";" into resolutions, then on "," into width and height, the reverse of
		// resolutionList2String.
		final String[] stringArray = str.split(separator2);
		String[] widthAndHeight = null;
		Resolution resolution = null;
		List<Resolution> list = new ArrayList<Resolution>();
		for (String s : stringArray) {
			widthAndHeight = s.split(separator1);
			// Only the first two comma pieces are used; a piece without a comma raises
			// ArrayIndexOutOfBoundsException.
			resolution = new Resolution(Integer.parseInt(widthAndHeight[0]), Integer.parseInt(widthAndHeight[1]));
			list.add(resolution);
		}
		return list;
	}

	/**
	 * Writes the three colors as z, skin and p joined with ",", the order string2Player expects.
	 */
	private String player2String(PlayerColor player) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(player.getzColor()).append(separator1).append(player.getSkinColor()).append(separator1)
				.append(player.getpColor());
		return stringBuilder.toString();
	}

	private PlayerColor string2Player(String str) {
		// The limit of 3 lets the last color keep any further commas; fewer than three pieces
		// makes the indexing throw.
		final String[] stringArray = str.split(separator1, 3);
		return new PlayerColor(stringArray[0], stringArray[1], stringArray[2]);
	}

	/**
	 * Each ad becomes nine comma-separated fields, and ";" separates both ads within a group and
	 * the groups themselves. The map key is not written; string2ADMatterMap rebuilds it from the
	 * location field.
	 */
	private String adMatterMap2String(Map<String, List<PolyvADMatterVO>> adMatterMap) {
		final int size = adMatterMap.size();
		StringBuilder stringBuilder = new StringBuilder();
		List<PolyvADMatterVO> adMatterList = null;
		PolyvADMatterVO adMatter = null;
		int index = 0;
		// Groups appear in the map's iteration order, and the decoder does not depend on that
		// order.
		for (Map.Entry<String, List<PolyvADMatterVO>> entry : adMatterMap.entrySet()) {
			adMatterList = entry.getValue();
			int listSize = adMatterList.size();
			int listIndex = 0;
			for (PolyvADMatterVO polyvADMatterVO : adMatterList) {
				adMatter = polyvADMatterVO;
				// Field order is addrUrl, adHeight, adId, adType, adWidth, cataId, location,
				// matterUrl, timeSize, matching the indexes string2ADMatterMap reads.
				stringBuilder.append(adMatter.getAddrUrl()).append(separator1).append(adMatter.getAdHeight())
						.append(separator1).append(adMatter.getAdId()).append(separator1).append(adMatter.getAdType())
						.append(separator1).append(adMatter.getAdWidth()).append(separator1).append(adMatter.getCataId())
						.append(separator1).append(adMatter.getLocation()).append(separator1)
						.append(adMatter.getMatterUrl()).append(separator1).append(adMatter.getTimeSize());
				if (listIndex != listSize - 1) {
					stringBuilder.append(separator2);
				}
				++listIndex;
			}
			// Appends ";" after every group except the last, so groups join exactly like ads
			// within a group.
			if (index != size - 1) {
				stringBuilder.append(separator2);
			}
			++index;
		}
		return stringBuilder.toString();
	}

	private Map<String, List<PolyvADMatterVO>> string2ADMatterMap(String str) {
		if (TextUtils.isEmpty(str)) {
			return new HashMap<String, List<PolyvADMatterVO>>(0);
		}
		final String[] stringArray = str.split(separator2);
		List<PolyvADMatterVO> adMatterList = null;
		Map<String, List<PolyvADMatterVO>> adMatterMap = new HashMap<String, List<PolyvADMatterVO>>(stringArray.length);

		String[] adMatterString = null;
		PolyvADMatterVO adMatter = null;
		for (String s : stringArray) {
			// The limit of 9 keeps any extra commas inside the last field, timeSize; the numeric
			// fields at indexes 1, 3, 4, 5 and 8 must parse, or a NumberFormatException ends the
			// read.
			adMatterString = s.split(separator1, 9);
			adMatter = new PolyvADMatterVO(adMatterString[0], Integer.parseInt(adMatterString[1]), adMatterString[2],
					Integer.parseInt(adMatterString[3]), Integer.parseInt(adMatterString[4]),
					Long.parseLong(adMatterString[5]), adMatterString[6], adMatterString[7],
					Integer.parseInt(adMatterString[8]));
			// Ads are grouped under their location (index 6), so the rebuilt map is keyed by
			// location whatever keys the saved map used.
			if (adMatterMap.containsKey(adMatterString[6])) {
				adMatterList = adMatterMap.get(adMatterString[6]);
			} else {
				adMatterList = new ArrayList<PolyvADMatterVO>();
				adMatterMap.put(adMatterString[6], adMatterList);
			}
			adMatterList.add(adMatter);
		}
		return adMatterMap;
	}

	/**
	 * Writes each entry as "key,value" and joins entries with ";", so {zh=a.srt} becomes
	 * "zh,a.srt".
	 */
	private String videoSRT2String(Map<String, String> videoSRT) {
		StringBuilder stringBuilder = new StringBuilder();
		final int size = videoSRT.size();
		int index = 0;
		for (Map.Entry<String, String> entry : videoSRT.entrySet()) {
			stringBuilder.append(entry.getKey()).append(separator1).append(entry.getValue());
			if (index != size - 1) {
				stringBuilder.append(separator2);
			}
			++index;
		}
		return stringBuilder.toString();
	}

	private Map<String, String> string2VideoSRT(String str) {
		if (TextUtils.isEmpty(str)) {
			return new HashMap<String, String>();
		}
		final String[] stringArray = str.split(separator2);

		Map<String, String> map = new HashMap<String, String>();
		String[] vidAndSrt = null;
		for (String s : stringArray) {
			// The limit of 2 splits only at the first comma, so values may contain commas but keys
			// may not; a piece with no comma makes vidAndSrt[1] throw.
			vidAndSrt = s.split(separator1, 2);
			map.put(vidAndSrt[0], vidAndSrt[1]);
		}
		return map;
	}
}
