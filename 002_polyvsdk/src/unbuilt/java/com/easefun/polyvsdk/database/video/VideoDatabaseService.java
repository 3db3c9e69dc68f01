/*
 * Caches video metadata in the SQLite table video_table, storing one row per video and looking it
 * up by vid together with a secure flag. insertVideo flattens a PolyvVideoVO into columns, turning
 * its lists, maps and nested objects into text joined with "," and ";". It stamps each row with
 * the current save_date, and getVideo rebuilds the object by running the matching string2* parsers
 * on each column. deleteOverdueVideo prunes rows older than a given age whose isFromDownload flag
 * is 0. Each method opens the database through the shared helper, so any method can be called
 * first.
 */
package com.easefun.polyvsdk.database.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.database.DatabaseSchema;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvPlayerVO;
import com.easefun.polyvsdk.vo.PolyvResolutionVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频信息数据库服务
 */
public class VideoDatabaseService {
	// 日志标签
	private static final String TAG = "VideoDatabaseService";
	// 数据库名称
	private static final String DATEBASENAME = "polyv_sdk_video.db";
	// 数据库帮助类
	private VideoTableHelper videoOpenHelper = null;
	// list分隔符
	private static final String separator1 = ",", separator2 = ";";
	
	/**
	 * Builds the helper with the database file name and schema version 23; every query and write
	 * below gets its database from this one helper.
	 */
	public VideoDatabaseService(Context context) {
		videoOpenHelper = new VideoTableHelper(context, DATEBASENAME, null, 23);
	}

	/**
	 * 根据视频id获取保存的非加密视频信息
	 */
	public PolyvVideoVO getVideo(String vid) {
		// Passes secure = false, so a row saved with native_is_secure set is never returned by
		// this overload.
		return getVideo(vid, false);
	}

	/**
	 * 根据视频id 和 是否是加密视频，获取保存的视频信息
	 * @param secure 是否是加密视频
	 */
	public PolyvVideoVO getVideo(String vid, boolean secure) {
		SQLiteDatabase db = videoOpenHelper.getReadableDatabase();
		
		// Every column read below must appear in this projection, because getColumnIndex only
		// finds names the cursor was queried with. "vid" is fetched but the result takes its vid
		// from the parameter instead.
		String[] colmnus = {"vid", "out_br", "teaser_url", "swf_link", "hlsLevel", "my_br", "status", "seed",
				"videolink", "videoSRT", "mp4", "resolution", "teaser_show", "hlsIndex", "hls", "df_num", "interactive_video",
				"filesize", "duration", "title", "first_image", "ratio", "disable_host", "player", "openDanmu",
				"outflow", "adMatter", "validUrl", "setting_type", "teaser_time", "enable_host", "timeoutflow",
				"isFromDownload", "fullmp4","tsFileSize", "cataTree", "cataId", "hls15XIndex", "hls15X", "seed_const", "hlsIndex2", "hls2",
				"packageUrl", "keepsource", "play_source_url","source_filesize", "timestamp", "aac_link", "videokeyframes",
				"cdnTypes", "tsCdns", "hls_backup", "httpdns_ttl", "aac_filesize", "native_is_secure", "ppt",
				"reportFreq", "hlsDrmVersion", "save_date", "playerErrorTipsZhCN", "playerErrorTipsEn", "playerErrorcode"};
		String selection = "vid = ? and native_is_secure = ?";

		// Matches the 1/0 integer that insertVideo stores when it puts the Boolean isSecure() into
		// native_is_secure.
		String[] selectionArgs = { vid, secure ? "1" : "0" };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		// 查询
		Cursor cursor = null;
		try {
			cursor = db.query("video_table", colmnus, selection, selectionArgs, groupBy, having, orderBy);
			// No match returns null, and the finally block still closes the cursor; if several
			// rows match, only the first is used.
			if (cursor.getCount() == 0)
				return null;
			cursor.moveToFirst();
			
			//解析数据
			int fullmp4 = cursor.getInt(cursor.getColumnIndex("fullmp4"));
			int outBr = cursor.getInt(cursor.getColumnIndex("out_br"));
			String teaserUrl = cursor.getString(cursor.getColumnIndex("teaser_url"));
			String swfLink = cursor.getString(cursor.getColumnIndex("swf_link"));
			String hlsLevel = cursor.getString(cursor.getColumnIndex("hlsLevel"));
			int myBr = cursor.getInt(cursor.getColumnIndex("my_br"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int seed = cursor.getInt(cursor.getColumnIndex("seed"));
			String swf = cursor.getString( cursor.getColumnIndex("videolink") );
			Map<String, String> videoSRT = string2VideoSRT(cursor.getString(cursor.getColumnIndex("videoSRT")));
			List<String> mp4 = string2StringList(cursor.getString(cursor.getColumnIndex("mp4")));
			List<PolyvResolutionVO> resolutionList = string2ResolutionList( cursor.getString(cursor.getColumnIndex("resolution")) );
			int teaserShow = cursor.getInt( cursor.getColumnIndex("teaser_show") );
			String hlsIndex = cursor.getString( cursor.getColumnIndex("hlsIndex") );
			List<String> hlsIndexList = string2StringList(cursor.getString(cursor.getColumnIndex("hls")));
			int dfNum = cursor.getInt( cursor.getColumnIndex("df_num") );
			// Booleans written through ContentValues are stored as integers, so any nonzero value
			// reads back as true; outflow, timeoutflow and isFromDownload are read the same way.
			boolean isInteractiveVideo = cursor.getShort( cursor.getColumnIndex("interactive_video") ) != 0;
			List<Long> videoFileSizeList = string2LongList( cursor.getString(cursor.getColumnIndex("filesize")) );
			String duration = cursor.getString( cursor.getColumnIndex("duration") );
			String title = cursor.getString( cursor.getColumnIndex("title") );
			String firstImage = cursor.getString( cursor.getColumnIndex("first_image") );
			double ratio = cursor.getDouble( cursor.getColumnIndex("ratio") );
			String disableHost = cursor.getString( cursor.getColumnIndex("disable_host") );
			// The player column holds the four comma-joined fields written by player2String.
			PolyvPlayerVO playerVO = string2Player( cursor.getString( cursor.getColumnIndex("player") ) );
			int openDanmu = cursor.getInt( cursor.getColumnIndex("openDanmu") );
			boolean outflow = cursor.getShort( cursor.getColumnIndex("outflow") ) != 0;
			Map<String, List<PolyvADMatterVO>> adMatterMap = string2ADMatterMap( cursor.getString(cursor.getColumnIndex("adMatter")) );
			String validUrl = cursor.getString( cursor.getColumnIndex("validUrl") );
			int settingType = cursor.getInt( cursor.getColumnIndex("setting_type") );
			int teaserTime = cursor.getInt( cursor.getColumnIndex("teaser_time") );
			String enableHost = cursor.getString( cursor.getColumnIndex("enable_host") );
			boolean timeoutFlow = cursor.getShort( cursor.getColumnIndex("timeoutflow") ) != 0;
			boolean isFromDownload = cursor.getShort( cursor.getColumnIndex("isFromDownload") ) != 0;
			List<Long> tsFileSizeList = string2LongList( cursor.getString(cursor.getColumnIndex("tsFileSize")) );
			String cataTree = cursor.getString( cursor.getColumnIndex("cataTree") );
			long cataId = cursor.getLong( cursor.getColumnIndex("cataId") );
			String hls15XIndex = cursor.getString( cursor.getColumnIndex("hls15XIndex") );
			List<String> hls15XIndexList = string2StringList(cursor.getString(cursor.getColumnIndex("hls15X")));
			int seedConst = cursor.getInt( cursor.getColumnIndex("seed_const") );
			String hlsIndex2 = cursor.getString( cursor.getColumnIndex("hlsIndex2") );
			List<String> hlsIndexList2 = string2StringList(cursor.getString(cursor.getColumnIndex("hls2")));
			List<String> packageUrlList = string2StringList(cursor.getString(cursor.getColumnIndex("packageUrl")));
			String keepSource = cursor.getString( cursor.getColumnIndex("keepsource") );
			String playSourceUrl = cursor.getString( cursor.getColumnIndex("play_source_url") );
			long sourceFileSize = cursor.getLong( cursor.getColumnIndex("source_filesize") );
			long timestamp = cursor.getLong( cursor.getColumnIndex("timestamp") );
			long httpdns_ttl = cursor.getLong( cursor.getColumnIndex( "httpdns_ttl" ) );
			String aacLink = cursor.getString( cursor.getColumnIndex( "aac_link" ) );
			String videokeyframes = cursor.getString( cursor.getColumnIndex( "videokeyframes" ) );
			// Keyframes are stored with their own multi-character separators, not separator1 and
			// separator2; see videokeyframesStringToObj.
			List<PolyvVideoVO.Videokeyframe> videokeyframeList = videokeyframesStringToObj( videokeyframes );
			List<String> cdnTypes = string2StringList(cursor.getString(cursor.getColumnIndex("cdnTypes")));
			List<String> tsCdns = string2StringList(cursor.getString(cursor.getColumnIndex("tsCdns")));
			List<String> hls_backups = string2StringList(cursor.getString(cursor.getColumnIndex("hls_backup")));
			long aac_filesize = cursor.getLong( cursor.getColumnIndex( "aac_filesize" ) );
			// An empty or unparseable save_date yields 0 rather than an exception.
			long saveTimeMillis = parse2TimeMillis(cursor.getString( cursor.getColumnIndex( "save_date" ) ));
			String ppt = cursor.getString( cursor.getColumnIndex( "ppt" ));
			int reportFreq = cursor.getInt( cursor.getColumnIndex( "reportFreq" ));
			int hlsDrmVersion = cursor.getInt(cursor.getColumnIndex("hlsDrmVersion"));
			String playerErrorTipsZhCN = cursor.getString( cursor.getColumnIndex( "playerErrorTipsZhCN" ) );
			String playerErrorTipsEn = cursor.getString( cursor.getColumnIndex( "playerErrorTipsEn" ) );
			String playerErrorcode = cursor.getString( cursor.getColumnIndex( "playerErrorcode" ) );

			//创建视频信息对象
			PolyvVideoVO video = new PolyvVideoVO(
					outBr, teaserUrl, swfLink, hlsLevel, myBr, status, seed,
					swf, videoSRT, mp4, resolutionList, teaserShow, hlsIndex, hlsIndexList, 
					dfNum, isInteractiveVideo, videoFileSizeList, duration, title, firstImage,
					ratio, disableHost, playerVO, openDanmu, outflow, adMatterMap, validUrl, settingType,
					teaserTime, enableHost, timeoutFlow, isFromDownload, fullmp4, tsFileSizeList, cataTree, cataId, hls15XIndex, hls15XIndexList, seedConst, hlsIndex2, hlsIndexList2,
					packageUrlList, keepSource, playSourceUrl, sourceFileSize, timestamp, aacLink );
			// Fields the constructor does not take are set here; vid and secure come from the
			// caller's arguments, not from the row.
			video.setVid( vid );
			video.setCdnTypes( cdnTypes );
			video.setTsCdns( tsCdns );
			video.setHls_backup( hls_backups );
			video.setVideokeyframes( videokeyframeList );
			video.setHttpTTL( httpdns_ttl );
			video.setHlsDrmVersion(hlsDrmVersion);
			video.setAac_filesize( aac_filesize );
			video.setSecure( secure );
			video.setSaveTimeMillis(saveTimeMillis);
			video.setPpt(ppt);
			video.setReportFreq(reportFreq);
			video.setPlayerErrorCode(playerErrorcode);
			video.setPlayerErrorTipsZhCn(playerErrorTipsZhCN);
			video.setPlayerErrorTipsEn(playerErrorTipsEn);
			
			return video;
		} finally {
			// Runs on every exit path, including the early null return and any parse exception
			// thrown while decoding a column.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Reads df_num for a vid without filtering on native_is_secure, so it returns whichever
	 * matching row comes first; 0 when none exists.
	 */
	public int getDFNum( String vid ) {
		SQLiteDatabase db = videoOpenHelper.getReadableDatabase();

		String[] colmnus = { "df_num" };
		String selection = "vid = ?";

		String[] selectionArgs = { vid };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		// 查询
		Cursor cursor = null;
		try {
			cursor = db.query("video_table", colmnus, selection, selectionArgs, groupBy, having, orderBy);
			if (cursor.getCount() == 0)
				return 0;
			cursor.moveToFirst();

			int dfNum = cursor.getInt( cursor.getColumnIndex("df_num") );

			return dfNum;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 保存视频信息到数据库
	 * @param videoVO
	 */
	public long insertVideo(PolyvVideoVO videoVO) {
		// Writes through db.replace, so a row that clashes with an existing one on the table's
		// unique constraint is deleted and reinserted, not updated in place. The result is the new
		// row id, or -1 if the insert fails or throws. save_date is always set to the current time
		// in DatabaseSchema's format, which deleteOverdueVideo and parse2TimeMillis depend on.
		SQLiteDatabase db = videoOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("vid", videoVO.getVid());
		values.put("out_br", videoVO.getOutBr());
		values.put("teaser_url", videoVO.getTeaserUrl());
		values.put("swf_link", videoVO.getSwfLink());
		values.put("hlsLevel", videoVO.getHlsLevel());
		values.put("my_br", videoVO.getMyBr());
		values.put("status", videoVO.getStatus());
		values.put("seed", videoVO.getSeed());
		values.put("videolink", videoVO.getVideoLink());
		// Subtitle map encoded as "key,value" pairs joined by ";", for example {en=a.srt,
		// zh=b.srt} becomes "en,a.srt;zh,b.srt".
		values.put("videoSRT", videoSRT2String(videoVO.getVideoSRT()));
		values.put("mp4", list2String(videoVO.getMp4()));
		values.put("resolution", resolutionList2String(videoVO.getResolution()));
		values.put("teaser_show", videoVO.getTeaserShow());
		values.put("hlsIndex", videoVO.getHlsIndex());
		values.put("hls", list2String(videoVO.getHls()));
		values.put("df_num", videoVO.getDfNum());
		// A Boolean put into ContentValues is stored as 1 or 0, which getVideo reads back with
		// getShort != 0.
		values.put("interactive_video", videoVO.isInteractiveVideo());
		values.put("filesize", list2String( videoVO.getFileSize() ));
		values.put("duration", videoVO.getDuration());
		values.put("title", videoVO.getTitle());
		values.put("first_image", videoVO.getFirstImage());
		values.put("ratio", videoVO.getRatio());
		values.put("disable_host", videoVO.getDisableHost());
		values.put("player", player2String(videoVO.getPlayer()));
		values.put("openDanmu", videoVO.getOpenDanmu());
		values.put("outflow", videoVO.isOutflow());
		// Map keys are not written; string2ADMatterMap rebuilds the grouping from each ad's
		// location field.
		values.put("adMatter", adMatterMap2String(videoVO.getAdMatterMap()));
		values.put("validUrl", videoVO.getValidUrl());
		values.put("setting_type", videoVO.getSettingType());
		values.put("teaser_time", videoVO.getTeaserTime());
		values.put("enable_host", videoVO.getEnableHost());
		values.put("timeoutflow", videoVO.isTimeoutFlow());
		// isFromDownload = 1 exempts the row from deleteOverdueVideo.
		values.put("isFromDownload", videoVO.isFromDownload());

		// 保存时间
		values.put( "save_date", DatabaseSchema.createDateFormat().format(new Date()) );

		values.put( "fullmp4", videoVO.getFullmp4() );
		values.put( "tsFileSize", list2String( videoVO.getTsFileSize() ) );
		values.put( "cataTree", videoVO.getCataTree() );
		values.put( "cataId", videoVO.getCataId() );

		values.put( "hls15XIndex", videoVO.getHls15XIndex() );
		values.put( "hls15X", list2String( videoVO.getHls15X() ) );
		values.put( "seed_const", videoVO.getSeedConst() );
		values.put( "hlsIndex2", videoVO.getHlsIndex2() );
		values.put( "hls2", list2String( videoVO.getHls2() ) );
		values.put( "packageUrl", list2String( videoVO.getPackageUrl() ) );
		values.put( "keepsource", videoVO.getKeepsource() );
		values.put( "play_source_url", videoVO.getPlaySourceUrl() );
		values.put( "source_filesize", videoVO.getSourceFileSize() );
		values.put( "timestamp", videoVO.getTimestamp() );
		values.put( "aac_link", videoVO.getAacLink() );
		// Keyframes use their own separators so that commas and semicolons inside a keycontext do
		// not break parsing.
		values.put( "videokeyframes", videokeyframesObjToString(videoVO.getVideokeyframes()) );

		values.put( "cdnTypes", list2String( videoVO.getCdnTypes() ) );
		values.put( "tsCdns", list2String( videoVO.getTsCdns() ) );
		values.put( "hls_backup", list2String( videoVO.getHls_backup() ) );
		values.put( "httpdns_ttl", videoVO.getHttpTTL() );
		values.put( "aac_filesize", videoVO.getAac_filesize() );
		// getVideo's lookup filters on this flag, so a video saved here as secure is only found by
		// getVideo(vid, true).
		values.put( "native_is_secure", videoVO.isSecure() );
		values.put("ppt", videoVO.getPpt());
		values.put("reportFreq", videoVO.getReportFreq());
		values.put("hlsDrmVersion", videoVO.getHlsDrmVersion());
		values.put("playerErrorcode", videoVO.getPlayerErrorCode());
		values.put("playerErrorTipsZhCN", videoVO.getPlayerErrorTipsZhCn());
		values.put("playerErrorTipsEn", videoVO.getPlayerErrorTipsEn());
		
		try{
			return db.replace("video_table", null, values);
		}catch (Exception e) {
			return -1;
		}		
	}
	
	/**
	 * 根据视频id删除对应的视频信息
	 * @param vid
	 * @return
	 */
	public int deleteVideo(String vid){
		// Removes every row with this vid, both the secure and the plain row; returns the number
		// deleted, or 0 if the delete throws.
		SQLiteDatabase db = videoOpenHelper.getWritableDatabase();
		String whereClause = "vid = ?";
		String[] whereArgs = { vid };

		try{
			return db.delete("video_table", whereClause, whereArgs);
		}catch (Exception e) {
			return 0;
		}		
	
	}
	
	/**
	 * 删除指定时间前的视频下载信息(不删除下载完的视频)
	 * @return
	 */
	public int deleteOverdueVideo( int hour ) {
		// Same as deleteOverdueVideo(hour, 0, 0).
		return deleteOverdueVideo( hour, 0 );
	}
	
	/**
	 * 删除指定时间前的视频下载信息(不删除下载完的视频)
	 * @return
	 */
	public int deleteOverdueVideo( int hour, int minute ) {
		// Same as deleteOverdueVideo(hour, minute, 0).
		return deleteOverdueVideo( hour, minute, 0 );
	}
	
	/**
	 * 删除指定时间前的视频下载信息(不删除下载完的视频)
	 * @return
	 */
	public int deleteOverdueVideo( int hour, int minute, int second ) {
		// Returns the number of rows deleted, or 0 on an exception.
		SQLiteDatabase db = videoOpenHelper.getWritableDatabase();
		//获取指定的距目前时间
		String whereClause = String.format( "%s < datetime(?) and %s == 0", "save_date", "isFromDownload" );
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so negative fields roll back into earlier units. At
		// 01:30 with hour = 3, HOUR_OF_DAY becomes -2, which resolves to 23:30 on the previous
		// day; minute and second roll over the same way.
		calendar.set( Calendar.HOUR_OF_DAY, calendar.get( Calendar.HOUR_OF_DAY ) - hour );
		calendar.set( Calendar.MINUTE, calendar.get( Calendar.MINUTE ) - minute );
		calendar.set( Calendar.SECOND, calendar.get( Calendar.SECOND ) - second );
		// Formatted with the same DatabaseSchema format that insertVideo uses for save_date, so
		// both sides of the comparison share one layout.
		String nowDate = DatabaseSchema.createDateFormat().format( calendar.getTime() );
		String[] whereArgs = { nowDate };

		try{
			return db.delete( "video_table", whereClause, whereArgs );
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * List转换String以逗号分隔
	 * @param list
	 * @return
	 */
	private String list2String(List<?> list) {
		// A null or empty list gives "". Each element is written with toString, for example [1, 2,
		// 3] becomes "1,2,3". An element that contains a comma would split into two elements on
		// reading.
		StringBuilder sb = new StringBuilder();
		int size = list == null ? 0 : list.size();
		for(int index = 0; index < size; index++) {
			sb.append(list.get(index));
			if(index != (size - 1)) { 
				sb.append(separator1);
			}
		}
		return sb.toString();
	}

	/**
	 * String 转换 List<String> 从逗号分隔
	 * @param string
	 * @return
	 */
	private List<String> string2StringList(String string) {
		// Null or "" gives a new empty ArrayList. Otherwise Arrays.asList returns a fixed-size
		// list backed by the array, so add or remove on it throws UnsupportedOperationException.
		// String.split drops trailing empty pieces, for example "a,b," gives [a, b].
		if(TextUtils.isEmpty(string)) {
			return new ArrayList<String>();
		} else {
			String[] array = string.split(separator1);
			return Arrays.asList(array);
		}
	}

	/**
	 * String 转换 List<Long> 从逗号分隔
	 * @param string
	 * @return
	 */
	private List<Long> string2LongList(String string) {
		// Each piece goes through Long.valueOf, so a non-numeric piece throws
		// NumberFormatException and the whole getVideo call fails.
		if(TextUtils.isEmpty(string)) {
			return new ArrayList<Long>();
		} else {
			String[] array = string.split(separator1);
			List<Long> list = new ArrayList<Long>();
			for(String number : array) {
				list.add(Long.valueOf(number));
			}
			return list;
		}
	}
	
	/**
	 * PolyvResolutionVO列表转换字符串
	 * @param resolutionList
	 * @return
	 */
	private String resolutionList2String(List<PolyvResolutionVO> resolutionList) {
		// Each resolution becomes "width,height", and entries are joined by ";". For example
		// 1280x720 and 640x360 become "1280,720;640,360".
		int size = resolutionList.size();
		StringBuilder sb = new StringBuilder();
		PolyvResolutionVO resolutionVO = null;
		for(int index = 0; index < size; index++) {
			resolutionVO = resolutionList.get(index);
			sb.append(resolutionVO.getWidth())
			  .append(separator1)
			  .append(resolutionVO.getHeight());
			if(index != (size - 1)) {
				sb.append(separator2);
			}
		}
		return sb.toString(); 
	}
	
	/**
	 * 字符串转换PolyvResolutionVO列表
	 * @param string
	 * @return
	 */
	private List<PolyvResolutionVO> string2ResolutionList(String string) {
		// Reverses resolutionList2String: split on ";" into entries, then on "," into width and
		// height; any entry without both numbers throws.
		if(TextUtils.isEmpty(string)) {
			return new ArrayList<PolyvResolutionVO>();
		} else {
			String[] array = string.split(separator2);
			String[] widthHeight = null;
			List<PolyvResolutionVO> resolutionList = new ArrayList<PolyvResolutionVO>();
			PolyvResolutionVO resolutionVO = null;
			for(String wh : array) {
				widthHeight = wh.split(separator1);
				resolutionVO = new PolyvResolutionVO(Integer.parseInt(widthHeight[0]), Integer.parseInt(widthHeight[1]));
				resolutionList.add(resolutionVO);
			}
			return resolutionList;
		}
	}
	
	/**
	 * PolyvPlayerVO转换String
	 * @param playerVO
	 * @return
	 */
	private String player2String(PolyvPlayerVO playerVO) {
		// Four fields in fixed order: the haveNewTeaser flag, the teaser URL, the show value and
		// the time value. For example "true,t.mp4,1,5"; string2Player reads them back by position.
		StringBuilder sb = new StringBuilder();
		sb.append( playerVO.isHaveNewTeaser() )
		  .append( this.separator1 )
		  .append( playerVO.getTeaserUrl() )
		  .append( this.separator1 )
		  .append( playerVO.getTeaserShow() )
		  .append( this.separator1 )
		  .append( playerVO.getTeaserTime() );
		return sb.toString();  
	}
	
	/**
	 * String转换PolyvPlayerVO
	 * @param string
	 * @return
	 */
	private PolyvPlayerVO string2Player(String string) {
		// The limit of 4 caps the result at four pieces. Boolean.valueOf returns true only for
		// "true", ignoring case, and the last two pieces must parse as integers.
		String[] array = string.split( separator1, 4 );
		
		return new PolyvPlayerVO( 
				Boolean.valueOf( array[0] ),
				array[1], 
				Integer.valueOf(array[2]), 
				Integer.valueOf(array[3]));
	}
	
	/**
	 * Map<String, List<PolyvADMatterVO>> 转换 String
	 * @param adMatterMap
	 * @return
	 */
	private String adMatterMap2String(Map<String, List<PolyvADMatterVO>> adMatterMap) {
		// Every ad becomes nine comma-joined fields. Ads are joined by ";" both within a list and
		// between lists, so the output is one flat ";"-separated sequence of ads. For example two
		// keys with one ad each give "ad1;ad2".
		int size = adMatterMap.size();
		StringBuilder sb = new StringBuilder();
		int index = 0;
		List<PolyvADMatterVO> list = null;
		int listSize = 0;
		int listIndex = 0;
		for(Map.Entry<String, List<PolyvADMatterVO>> entry : adMatterMap.entrySet()) {
			list = entry.getValue();
			listSize = list.size();
			listIndex = 0;
			for(PolyvADMatterVO item : list) {
				sb.append(item.getAddrUrl())
				  .append(separator1)
				  .append(item.getAdHeight())
				  .append(separator1)
				  .append(item.getAdId())
				  .append(separator1)
				  .append( item.getAdType() )
				  .append( separator1 )
				  .append( item.getAdWidth() )
				  .append( separator1 )
				  .append(item.getCataId())
				  .append(separator1)
				  .append(item.getLocation())
				  .append(separator1)
				  .append(item.getMatterUrl())
				  .append(separator1)
				  .append(item.getTimeSize());
				// Separator between ads of the same list; the one at 505 separates the last ad of
				// one list from the first ad of the next.
				if(listIndex != (listSize - 1)) {
					sb.append(separator2);
				}
				listIndex++;
			}
			if(index != (size - 1)) {
				sb.append(separator2);
			}
			index++;
		}
		return sb.toString();
	}
	
	/**
	 * String 转换 Map<String, List<PolyvADMatterVO>>
	 * @param string
	 * @return
	 */
	private Map<String, List<PolyvADMatterVO>> string2ADMatterMap(String string) {
		// Splits on ";" into ads, and each ad on "," into at most nine fields. The positions
		// follow the write order in adMatterMap2String: addrUrl, adHeight, adId, adType, adWidth,
		// cataId, location, matterUrl and timeSize.
		if(TextUtils.isEmpty(string)) {
			return new HashMap<String, List<PolyvADMatterVO>>(0);
		} else {
			String[] entryArray = string.split(separator2);
			Map<String, List<PolyvADMatterVO>> map = new HashMap<String, List<PolyvADMatterVO>>(entryArray.length);
			String[] itemArray = null;
			PolyvADMatterVO item = null;
			List<PolyvADMatterVO> list = null;
			for(String entry : entryArray) {
				itemArray = entry.split(separator1, 9);
				item = new PolyvADMatterVO(itemArray[0], Integer.parseInt(itemArray[1]), itemArray[2], 
						Integer.parseInt(itemArray[3]),Integer.parseInt(itemArray[4]), 
						Long.parseLong(itemArray[5]),
						itemArray[6], itemArray[7], Integer.parseInt(itemArray[8]) );

				// Ads are grouped under their location value (field 6), and each list keeps the
				// order the ads appear in the string; putting the list back again for an existing
				// key is harmless.
				list = map.containsKey(itemArray[6]) ? 
						map.get(itemArray[6]) : new ArrayList<PolyvADMatterVO>();
				map.put(itemArray[6], list);
				list.add(item);
			}
			return map;
		}
	}

	/**
	 * 视频打点信息列表转换String
	 * @param videokeyframes
	 * @return
	 */
	private String videokeyframesObjToString(List<PolyvVideoVO.Videokeyframe> videokeyframes) {
		// A null list gives "". Fields are joined by ",-,-," and frames by "-,-,-", in the order
		// seconds, minutes, houts, id, keycontext, keytime.
		if( videokeyframes == null ) {
			return "";
		}

		String separator_1 = ",-,-,", separator_2 = "-,-,-", errorString = "!^;$%'#";
		StringBuilder sb = new StringBuilder();

		String keyContext;
		for( int i = 0; i < videokeyframes.size(); i++ ) {
			PolyvVideoVO.Videokeyframe vkf = videokeyframes.get( i );
			keyContext = vkf.getKeycontext();
			// 避免保存字符串来回替换而出错
			if( keyContext != null && (keyContext.endsWith( "-" ) || keyContext.startsWith( "-" )) ) {
				keyContext = keyContext.replace( "-", errorString );
			}
			sb.append( vkf.getSeconds() ).append( separator_1 )
					.append( vkf.getMinutes() ).append( separator_1 )
					.append( vkf.getHouts() ).append( separator_1 )
					.append( vkf.getId() ).append( separator_1 )
					.append( keyContext ).append( separator_1 )
					.append( vkf.getKeytime() );

			if( i != videokeyframes.size() - 1 ) {
				sb.append( separator_2 );
			}
		}
		return sb.toString();
	}

	/**
	 * String转换视频打点信息列表
	 * @param value
	 * @return
	 */
	private List<PolyvVideoVO.Videokeyframe> videokeyframesStringToObj(String value) {
		// Null or "" gives an empty list; otherwise each frame must yield six fields, and
		// non-numeric ones throw NumberFormatException.
		List<PolyvVideoVO.Videokeyframe> videokeyframeList = new ArrayList<>();
		if(TextUtils.isEmpty(value)) {
			return videokeyframeList;
		}

		String separator_1 = ",-,-,", separator_2 = "-,-,-", errorString = "!^;$%'#";
		// split takes a regex, but these separators contain only commas and dashes, so they match
		// literally.
		String[] array = value.split( separator_2 );
		String[] columns = null;
		String keyContext;
		for( String thi: array ) {
			columns = thi.split( separator_1 );
			keyContext = columns[ 4 ];
			// Undoes the placeholder swap from videokeyframesObjToString. The swap replaced every
			// dash, so this replace restores all of them once the placeholder sits at either end.
			if(keyContext != null && (keyContext.endsWith( errorString ) || keyContext.startsWith( errorString ))){
				keyContext = keyContext.replace( errorString, "-" );
			}

			// Passes the stored columns in the order houts (2), id (3), minutes (1), keytime (5),
			// seconds (0), keyContext, which is the order the Videokeyframe constructor takes them
			// in; changing either the write order or this list means changing both.
			videokeyframeList.add( new PolyvVideoVO.Videokeyframe(Integer.parseInt( columns[2] ),
					Integer.parseInt( columns[3] ), Integer.parseInt( columns[1] ),
					Integer.parseInt( columns[5] ), Integer.parseInt( columns[0] ),
					keyContext ) );
		}
		return videokeyframeList;
	}

	/**
	 * String convert <String, String> HashMap
	 * @param string
	 * @return
	 */
	private Map<String, String> string2VideoSRT( String string ) {
		// Splits entries on ";" and each entry on its first "," only, so a value may contain
		// commas but a key may not. An entry with no comma throws ArrayIndexOutOfBoundsException.
		if(TextUtils.isEmpty(string)) {
			return new HashMap<>();
		}

		String[] entryArray = string.split(separator2);
		String[] itemArray = null;
		Map<String, String> map = new HashMap<>();
		for( String entry : entryArray ) {
			itemArray = entry.split(separator1, 2);
			map.put( itemArray[0], itemArray[1] );
		}
		return map;
	}

	/**
	 * Map<String, String> 转换 String
	 * @param videoSRT
	 * @return
	 */
	private String videoSRT2String( Map<String, String> videoSRT ) {
		// Pairs follow the map's iteration order; a key or value containing ";", or a key
		// containing ",", cannot be read back unchanged by string2VideoSRT.
		StringBuilder sb = new StringBuilder();
		int size = videoSRT.size();

		int index = 0;
		for( Map.Entry<String, String> entry : videoSRT.entrySet() ) {

			sb.append( entry.getKey() )
					.append( separator1 )
					.append( entry.getValue() );
			if( index != (size - 1) ) {
				sb.append( separator2 );
			}
			index++;
		}
		return sb.toString();
	}

	/**
	 * 将日期字符串转为时间毫秒
	 * @param saveDate
	 * @return
	 */
	private long parse2TimeMillis(@NonNull String saveDate) {
		// Uses the same DatabaseSchema format that insertVideo writes. Empty input or a
		// ParseException gives 0, and the parse failure is logged first.
		if(TextUtils.isEmpty( saveDate )) {
			return 0;
		}
		Date date = null;
		try {
			date = DatabaseSchema.createDateFormat().parse(saveDate);
		} catch (ParseException e) {
			PolyvCommonLog.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));	
			return 0;
		}
		return date.getTime();
	}

}
