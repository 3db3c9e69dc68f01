/*
 * Caches video metadata in a local SQLite table, video_table, and rebuilds PolyvVideoVO objects
 * from it; lookups select rows by vid and, in getVideo, also by the native_is_secure flag.
 * insertVideo flattens a video into one row of columns. It turns lists, maps and nested objects
 * into text with the private *2String and *ToString writers, and stamps save_date with the current
 * time. getVideo reads the row back and rebuilds each value with the matching string2* or
 * *StringToObj parser, so each writer and parser pair must agree on field order and separators.
 * deleteOverdueVideo removes rows older than a given span unless they came from a download.
 * Failures come back as null, 0 or -1 rather than as exceptions.
 */
package com.easefun.polyvsdk.database.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.database.FeedReaderContrac;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvMatchSRTVO;
import com.easefun.polyvsdk.vo.PolyvPlayerVO;
import com.easefun.polyvsdk.vo.PolyvResolutionVO;
import com.easefun.polyvsdk.vo.PolyvSRTItemVO;
import com.easefun.polyvsdk.vo.PolyvSubtitleVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频数据库操作
 */
public class VideoDatabaseService {
    /**
     * Log tag used only when a stored save_date cannot be parsed back into milliseconds.
     */
    private final static String TAG = "VideoDatabaseService";
    /**
     * File name of the SQLite database that holds video_table; every method in this class works on
     * that one table.
     */
    private final static String DATEBASENAME = "polyv_sdk_video.db";
    /**
     * Each method asks this helper for a readable or writable database on every call instead of
     * keeping a database reference in a field.
     */
    private VideoOpenHelper videoOpenHelper = null;
    /**
     * Separates fields inside one serialized item and the elements of plain lists, e.g. "1280,720"
     * or "a,b,c".
     */
    private final static String separator1 = ",";
    /**
     * Separates whole items in serialized lists and maps, e.g. two resolutions as
     * "1280,720;640,360".
     */
    private final static String separator2 = ";";
    public VideoDatabaseService(Context context) {
        // Builds the helper from the caller's context and the database file name above; no table
        // access happens here.
        videoOpenHelper = new VideoOpenHelper(context, DATEBASENAME, null, 28);
    }

    /**
     * 获取视频信息
     *
     * @param vid 视频id
     * @return {@link PolyvVideoVO} 对象
     */
    public PolyvVideoVO getVideo(String vid) {
        // Shortcut for the non-secure row, the one stored with native_is_secure equal to 0.
        return getVideo(vid, false);
    }
    /**
     * Loads one cached video: it queries the row matching vid and the secure flag, decodes every
     * column (serialized ones through the string2* parsers), then fills a PolyvVideoVO through its
     * constructor and setters. It returns null when no row matches or when any read or parse
     * throws.
     */
    public PolyvVideoVO getVideo(String vid, boolean secure) {
        String table = "video_table";
        SQLiteDatabase db = videoOpenHelper.getReadableDatabase();

        // Every column read by name further down must appear in this projection, because the
        // cursor only exposes the columns listed here.
        String[] columns = {
            "vid",
            "out_br",
            "teaser_url",
            "swf_link",
            "hlsLevel",
            "my_br",
            "status",
            "seed",
            "videolink",
            "videoSRT",
            "mp4",
            "resolution",
            "teaser_show",
            "hlsIndex",
            "hls",
            "df_num",
            "interactive_video",
            "filesize",
            "duration",
            "title",
            "first_image",
            "ratio",
            "disable_host",
            "player",
            "openDanmu",
            "outflow",
            "adMatter",
            "validUrl",
            "setting_type",
            "teaser_time",
            "enable_host",
            "timeoutflow",
            "isFromDownload",
            "fullmp4",
            "tsFileSize",
            "cataTree",
            "cataId",
            "hls15XIndex",
            "hls15X",
            "seed_const",
            "hlsIndex2",
            "hls2",
            "packageUrl",
            "keepsource",
            "play_source_url",
            "source_filesize",
            "timestamp",
            "aac_link",
            "videokeyframes",
            "cdnTypes",
            "tsCdns",
            "hls_backup",
            "httpdns_ttl",
            "aac_filesize",
            "native_is_secure",
            "ppt",
            "reportFreq",
            "hlsDrmVersion",
            "hlsPrivate",
            "nkv",
            "save_date",
            "playerErrorTipsZhCN",
            "playerErrorTipsEn",
            "playerErrorcode",
            "validUrl2",
            "playauth",
            "save_date",
            "load_player_video_json_time",
            "load_v3_video_json_time",
            "hls302",
            "keepPlay",
            "matchSRT",
            "srt",
        };
        // Both conditions must hold. Booleans written through ContentValues are stored as 1 or 0,
        // which is why the flag is bound as the text "1" or "0".
        String selection = "vid = ? and native_is_secure = ?";
        String[] selectionArgs = {vid, secure ? "1" : "0"};

        Cursor c = null;
        try {
            c = db.query(
                table,  // The table to query
                columns,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
            );

            // A missing row returns null, the same value as a failed read, so callers cannot tell
            // a cache miss from an error.
            if (c.getCount() == 0) return null;

            // When several rows match, only the first one the cursor returns is used.
            c.moveToFirst();

            int fullmp4 = c.getInt(c.getColumnIndex("fullmp4"));
            int outBr = c.getInt(c.getColumnIndex("out_br"));
            String teaserUrl = c.getString(c.getColumnIndex("teaser_url"));
            String swfLink = c.getString(c.getColumnIndex("swf_link"));
            String hlsLevel = c.getString(c.getColumnIndex("hlsLevel"));
            int myBr = c.getInt(c.getColumnIndex("my_br"));
            int status = c.getInt(c.getColumnIndex("status"));
            int seed = c.getInt(c.getColumnIndex("seed"));
            String videoLink = c.getString(c.getColumnIndex("videolink"));
            // Rebuilds the ordered subtitle map written by videoSRT2String from
            // "key,value;key,value" text.
            Map<String, String> videoSRT = string2VideoSRT(c.getString(c.getColumnIndex("videoSRT")));
            List<String> mp4 = string2StringList(c.getString(c.getColumnIndex("mp4")));
            List<PolyvResolutionVO> resolution = string2ResolutionList(c.getString(c.getColumnIndex("resolution")));
            int teaserShow = c.getInt(c.getColumnIndex("teaser_show"));
            String hlsIndex = c.getString(c.getColumnIndex("hlsIndex"));
            List<String> hls = string2StringList(c.getString(c.getColumnIndex("hls")));
            int dfNum = c.getInt(c.getColumnIndex("df_num"));
            // Boolean columns come back as integers; any nonzero value counts as true.
            boolean interactiveVideo = c.getShort(c.getColumnIndex("interactive_video")) != 0;
            // Long.valueOf throws on a non-numeric piece, and that sends control to the catch
            // below, so the whole lookup returns null.
            List<Long> fileSize = string2LongList(c.getString(c.getColumnIndex("filesize")));
            String duration = c.getString(c.getColumnIndex("duration"));
            String title = c.getString(c.getColumnIndex("title"));
            String firstImage = c.getString(c.getColumnIndex("first_image"));
            double ratio = c.getDouble(c.getColumnIndex("ratio"));
            String disableHost = c.getString(c.getColumnIndex("disable_host"));
            // Parses the player text written by player2String: seven fixed fields, then a
            // bracketed subtitle block.
            PolyvPlayerVO player = string2Player(c.getString(c.getColumnIndex("player")));
            int openDanmu = c.getInt(c.getColumnIndex("openDanmu"));
            boolean outflow = c.getShort(c.getColumnIndex("outflow")) != 0;
            // The parser regroups the ads by each ad's location field, so the keys of the rebuilt
            // map are location values.
            Map<String, List<PolyvADMatterVO>> adMatterMap = string2ADMatterMap(c.getString(c.getColumnIndex("adMatter")));
            String validUrl = c.getString(c.getColumnIndex("validUrl"));
            int settingType = c.getInt(c.getColumnIndex("setting_type"));
            int teaserTime = c.getInt(c.getColumnIndex("teaser_time"));
            String enableHost = c.getString(c.getColumnIndex("enable_host"));
            boolean timeoutFlow = c.getShort(c.getColumnIndex("timeoutflow")) != 0;
            boolean isFromDownload = c.getShort(c.getColumnIndex("isFromDownload")) != 0;
            List<Long> tsFileSize = string2LongList(c.getString(c.getColumnIndex("tsFileSize")));
            String cataTree = c.getString(c.getColumnIndex("cataTree"));
            long catalogId = c.getLong(c.getColumnIndex("cataId"));
            String hls15XIndex = c.getString(c.getColumnIndex("hls15XIndex"));
            List<String> hls15X = string2StringList(c.getString(c.getColumnIndex("hls15X")));
            int seed_const = c.getInt(c.getColumnIndex("seed_const"));
            String hls2index = c.getString(c.getColumnIndex("hlsIndex2"));
            List<String> hls2 = string2StringList(c.getString(c.getColumnIndex("hls2")));
            List<String> packageUrl  = string2StringList(c.getString(c.getColumnIndex("packageUrl")));
            String keepSource = c.getString(c.getColumnIndex("keepsource"));
            String play_source_url = c.getString(c.getColumnIndex("play_source_url"));
            long sourcefilesize = c.getLong(c.getColumnIndex("source_filesize"));
            long timestamp = c.getLong(c.getColumnIndex("timestamp"));
            long httpTTL = c.getLong(c.getColumnIndex("httpdns_ttl"));
            String aac_link = c.getString(c.getColumnIndex("aac_link"));
            // Rebuilds keyframes from the custom ",-,-," and "-,-,-" separated text written by
            // videokeyframesObjToString.
            List<PolyvVideoVO.Videokeyframe> videokeyframes = videokeyframesStringToObj(c.getString(c.getColumnIndex("videokeyframes")));
            List<String> cdnTypes  = string2StringList(c.getString(c.getColumnIndex("cdnTypes")));
            List<String> tsCdns  = string2StringList(c.getString(c.getColumnIndex("tsCdns")));
            List<String> hls_backup  = string2StringList(c.getString(c.getColumnIndex("hls_backup")));
            long aac_filesize = c.getLong(c.getColumnIndex("aac_filesize"));
            // Converts the stored timestamp text to epoch milliseconds; an empty or unparsable
            // value becomes 0 instead of failing the lookup.
            long save_date = parse2TimeMillis(c.getString(c.getColumnIndex("save_date")));
            String ppt = c.getString(c.getColumnIndex("ppt"));
            int reportFreq = c.getInt(c.getColumnIndex("reportFreq"));
            int hlsDrmVersion = c.getInt(c.getColumnIndex("hlsDrmVersion"));
            int hlsPrivate = c.getInt(c.getColumnIndex("hlsPrivate"));
            int nkv = c.getInt(c.getColumnIndex("nkv"));
            String playerErrorTipsZhCN = c.getString(c.getColumnIndex("playerErrorTipsZhCN"));
            String playerErrorTipsEn = c.getString(c.getColumnIndex("playerErrorTipsEn"));
            String playerErrorCode = c.getString(c.getColumnIndex("playerErrorcode"));
            String validUrl2 = c.getString(c.getColumnIndex("validUrl2"));
            String playAuth = c.getString(c.getColumnIndex("playauth"));
            float loadPlayerVideoJsonTime = c.getFloat(c.getColumnIndex("load_player_video_json_time"));
            float loadV3VideoJsonTime = c.getFloat(c.getColumnIndex("load_v3_video_json_time"));
            String hls302 = c.getString(c.getColumnIndex("hls302"));
            int keepPlay = c.getInt(c.getColumnIndex("keepPlay"));
            // Parses "position,title,url" items separated by ";".
            List<PolyvMatchSRTVO> matchSRTVOList = string2MatchSRTList(c.getString(c.getColumnIndex("matchSRT")));
            // Parses "title,url" items separated by ";".
            List<PolyvSRTItemVO> videoSRTList = string2SRTVOList(c.getString(c.getColumnIndex("srt")));

            // The constructor takes its values by position, so a new column passed here must sit
            // in exactly the matching argument slot. The remaining values are applied through
            // setters below.
            PolyvVideoVO videoVO = new PolyvVideoVO(outBr, teaserUrl, swfLink, hlsLevel, myBr, status, seed,
                videoLink, videoSRT, mp4, resolution, teaserShow, hlsIndex, hls, dfNum, interactiveVideo,
                fileSize, duration, title, firstImage, ratio, disableHost, player, openDanmu,
                outflow, adMatterMap, validUrl, settingType, teaserTime, enableHost, timeoutFlow,
                isFromDownload, fullmp4, tsFileSize, cataTree, catalogId, hls15XIndex, hls15X,
                seed_const, hls2index, hls2, packageUrl, keepSource, play_source_url, sourcefilesize, timestamp, aac_link);

            // The vid is not among the constructor arguments; it is taken from the method
            // argument, which equals the stored one because of the WHERE clause.
            videoVO.setVid(vid);
            videoVO.setCdnTypes(cdnTypes);
            videoVO.setTsCdns(tsCdns);
            videoVO.setHls_backup(hls_backup);
            videoVO.setVideokeyframes(videokeyframes);
            videoVO.setHttpTTL(httpTTL);
            videoVO.setHlsDrmVersion(hlsDrmVersion);
            videoVO.setHlsPrivate(hlsPrivate);
            videoVO.setNkv(nkv);
            videoVO.setValidUrl2(validUrl2);
            videoVO.setPlayAuth(playAuth);
            videoVO.setAac_filesize(aac_filesize);
            // The secure flag likewise comes from the argument, which matched native_is_secure in
            // the query.
            videoVO.setSecure(secure);
            videoVO.setSaveTimeMillis(save_date);
            videoVO.setPpt(ppt);
            videoVO.setReportFreq(reportFreq);
            videoVO.setPlayerErrorCode(playerErrorCode);
            videoVO.setPlayerErrorTipsZhCn(playerErrorTipsZhCN);
            videoVO.setPlayerErrorTipsEn(playerErrorTipsEn);
            videoVO.setLoadPlayerVideoJsonTime(loadPlayerVideoJsonTime);
            videoVO.setLoadV3VideoJsonTime(loadV3VideoJsonTime);
            videoVO.setHls302(hls302);
            videoVO.setKeepPlay(keepPlay);
            videoVO.setMatchSRTs(matchSRTVOList);
            videoVO.setVideoSRTList(videoSRTList);

            return videoVO;
        } catch (Exception e) {
            // Every exception, including number-format and index errors thrown by the parsers, is
            // only printed; control falls through to return null.
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early return null and a successful return, so
            // the cursor is always released.
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Reads only the df_num column of the first row with this vid. Unlike getVideo it ignores the
     * secure flag, so either a secure or a non-secure row can answer.
     */
    public int getDFNum(String vid) {
        String table = "video_table";
        SQLiteDatabase db = videoOpenHelper.getReadableDatabase();

        String[] columns = {
            "df_num"
        };
        String selection = "vid = ?";
        String[] selectionArgs = {vid};

        Cursor c = null;
        try {
            c = db.query(
                table,  // The table to query
                columns,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
            );

            // Returns 0 both when no row exists and, via the catch, when the query fails.
            if (c.getCount() == 0) return 0;

            c.moveToFirst();

            int dfNum = c.getInt(c.getColumnIndex("df_num"));

            return dfNum;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    /**
     * 插入视频
     * @param polyvVideoVO
     * @return
     */
    public long insertVideo(PolyvVideoVO polyvVideoVO) {
        // Writes every field of the video into one row and returns the new row id, or -1 when the
        // write fails. Serialized columns use the same writers whose parsers getVideo calls, so
        // the two methods must change together.
        String table = "video_table";
        SQLiteDatabase db = videoOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // vid, together with native_is_secure below, is what getVideo later selects on.
        contentValues.put("vid", polyvVideoVO.getVid());
        contentValues.put("out_br", polyvVideoVO.getOutBr());
        contentValues.put("teaser_url", polyvVideoVO.getTeaserUrl());
        contentValues.put("swf_link", polyvVideoVO.getSwfLink());
        contentValues.put("hlsLevel", polyvVideoVO.getHlsLevel());
        contentValues.put("my_br", polyvVideoVO.getMyBr());
        contentValues.put("status", polyvVideoVO.getStatus());
        contentValues.put("seed", polyvVideoVO.getSeed());
        contentValues.put("videolink", polyvVideoVO.getVideoLink());
        contentValues.put("videoSRT", videoSRT2String(polyvVideoVO.getVideoSRT()));
        contentValues.put("mp4", list2String(polyvVideoVO.getMp4()));
        contentValues.put("resolution", resolutionList2String(polyvVideoVO.getResolution()));
        contentValues.put("teaser_show", polyvVideoVO.getTeaserShow());
        contentValues.put("hlsIndex", polyvVideoVO.getHlsIndex());
        contentValues.put("hls", list2String(polyvVideoVO.getHls()));
        contentValues.put("df_num", polyvVideoVO.getDfNum());
        // A boolean put into ContentValues is stored as 1 or 0, which the != 0 checks in getVideo
        // rely on.
        contentValues.put("interactive_video", polyvVideoVO.isInteractiveVideo());
        contentValues.put("filesize", list2String(polyvVideoVO.getFileSize()));
        contentValues.put("duration", polyvVideoVO.getDuration());
        contentValues.put("title", polyvVideoVO.getTitle());
        contentValues.put("first_image", polyvVideoVO.getFirstImage());
        contentValues.put("ratio", polyvVideoVO.getRatio());
        contentValues.put("disable_host", polyvVideoVO.getDisableHost());
        contentValues.put("player", player2String(polyvVideoVO.getPlayer()));
        contentValues.put("openDanmu", polyvVideoVO.getOpenDanmu());
        contentValues.put("outflow", polyvVideoVO.isOutflow());
        contentValues.put("adMatter", adMatterMap2String(polyvVideoVO.getAdMatterMap()));
        contentValues.put("validUrl", polyvVideoVO.getValidUrl());
        contentValues.put("setting_type", polyvVideoVO.getSettingType());
        contentValues.put("teaser_time", polyvVideoVO.getTeaserTime());
        contentValues.put("enable_host", polyvVideoVO.getEnableHost());
        contentValues.put("timeoutflow", polyvVideoVO.isTimeoutFlow());
        contentValues.put("isFromDownload", polyvVideoVO.isFromDownload());
        // Stamps the current local time in the FeedReaderContrac format. deleteOverdueVideo
        // compares against a date in the same format, and parse2TimeMillis reads it back with the
        // same formatter.
        contentValues.put("save_date", FeedReaderContrac.getDataFormat().format(new Date()));
        contentValues.put("fullmp4", polyvVideoVO.getFullmp4());
        contentValues.put("tsFileSize", list2String(polyvVideoVO.getTsFileSize()));
        contentValues.put("cataTree", polyvVideoVO.getCataTree());
        contentValues.put("cataId", polyvVideoVO.getCataId());
        contentValues.put("hls15XIndex", polyvVideoVO.getHls15XIndex());
        contentValues.put("hls15X", list2String(polyvVideoVO.getHls15X()));
        contentValues.put("seed_const", polyvVideoVO.getSeedConst());
        contentValues.put("hlsIndex2", polyvVideoVO.getHlsIndex2());
        contentValues.put("hls2", list2String(polyvVideoVO.getHls2()));
        contentValues.put("packageUrl", list2String(polyvVideoVO.getPackageUrl()));
        contentValues.put("keepsource", polyvVideoVO.getKeepsource());
        contentValues.put("play_source_url", polyvVideoVO.getPlaySourceUrl());
        contentValues.put("source_filesize", polyvVideoVO.getSourceFileSize());
        contentValues.put("timestamp", polyvVideoVO.getTimestamp());
        contentValues.put("aac_link", polyvVideoVO.getAacLink());
        contentValues.put("videokeyframes", videokeyframesObjToString(polyvVideoVO.getVideokeyframes()));
        contentValues.put("cdnTypes", list2String(polyvVideoVO.getCdnTypes()));
        contentValues.put("tsCdns", list2String(polyvVideoVO.getTsCdns()));
        contentValues.put("hls_backup", list2String(polyvVideoVO.getHls_backup()));
        contentValues.put("httpdns_ttl", polyvVideoVO.getHttpTTL());
        contentValues.put("aac_filesize", polyvVideoVO.getAac_filesize());
        // Stored as 1 or 0. getVideo binds "1" or "0" against this column, so secure and
        // non-secure copies of one vid are looked up separately.
        contentValues.put("native_is_secure", polyvVideoVO.isSecure());
        contentValues.put("ppt", polyvVideoVO.getPpt());
        contentValues.put("reportFreq", polyvVideoVO.getReportFreq());
        contentValues.put("hlsDrmVersion", polyvVideoVO.getHlsDrmVersion());
        contentValues.put("hlsPrivate", polyvVideoVO.getHlsPrivate());
        contentValues.put("nkv", polyvVideoVO.getNkv());
        contentValues.put("playerErrorcode", polyvVideoVO.getPlayerErrorCode());
        contentValues.put("playerErrorTipsZhCN", polyvVideoVO.getPlayerErrorTipsZhCn());
        contentValues.put("playerErrorTipsEn", polyvVideoVO.getPlayerErrorTipsEn());
        contentValues.put("validUrl2", polyvVideoVO.getValidUrl2());
        contentValues.put("playauth", polyvVideoVO.getPlayAuth());
        contentValues.put("load_player_video_json_time", polyvVideoVO.getLoadPlayerVideoJsonTime());
        contentValues.put("load_v3_video_json_time", polyvVideoVO.getLoadV3VideoJsonTime());
        contentValues.put("hls302", polyvVideoVO.getHls302());
        contentValues.put("keepPlay", polyvVideoVO.getKeepPlay());
        contentValues.put("matchSRT", matchSRTList2String(polyvVideoVO.getMatchSRTS()));
        contentValues.put("srt", srtVOList2String(polyvVideoVO.getVideoSRTList()));

        long rowId = -1L;
        try {
            // SQLite REPLACE deletes any existing row that conflicts with a unique constraint
            // before inserting. It returns the new row id or -1, and an exception also leaves -1.
            rowId = db.replace(table, null, contentValues);
        } catch (Exception e) {
        }

        return rowId;
    }

    /**
     * Deletes every row whose vid matches, secure or not, and returns how many were removed; an
     * exception yields 0.
     */
    public int deleteVideo(String vid) {
        String table = "video_table";
        SQLiteDatabase db = videoOpenHelper.getWritableDatabase();

        String selection = "vid = ?";
        String[] selectionArgs = { vid };
        int delNum = 0;
        try {
            delNum = db.delete(table, selection, selectionArgs);
        } catch (Exception e) {
        }
        return delNum;
    }


    /**
     * 删除过时的视频
     * @param hour 小时
     * @return
     */
    public int deleteOverdueVideo(int hour) {
        // Same as the three-argument form with minutes and seconds set to 0.
        return deleteOverdueVideo(hour, 0);
    }

    /**
     * 删除过时的视频
     * @param hour 小时
     * @param minu 分钟
     * @return
     */
    public int deleteOverdueVideo(int hour, int minu) {
        // Same as the three-argument form with seconds set to 0.
        return deleteOverdueVideo(hour, minu, 0);
    }


    /**
     * 删除过时的视频，限定下载的视频不删除
     * @param hour 小时
     * @param minu 分钟
     * @param sec 秒
     * @return
     */
    public int deleteOverdueVideo(int hour, int minu, int sec) {
        // Deletes non-downloaded rows saved before now minus the given hours, minutes and seconds,
        // and returns the number of rows removed, or 0 on an exception.
        String table = "video_table";
        SQLiteDatabase db = videoOpenHelper.getWritableDatabase();

        // save_date < datetime(?) 且不是下载的视频
        String selection = String.format("%s < datetime(?) and %s == 0",
            "save_date",
            "isFromDownload");

        // Each field is set to its current value minus the offset, even when that goes negative.
        // Calendar is lenient by default and carries the borrow into larger fields: at 01:30, hour
        // = 3 sets HOUR_OF_DAY to -2, which resolves to 22:30 the previous day.
        Calendar calendar = Calendar.getInstance();
        int calendarHour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.HOUR_OF_DAY, calendarHour - hour);
        int calendarMinu = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.MINUTE, calendarMinu - minu);
        int calendarSec = calendar.get(Calendar.SECOND);
        calendar.set(Calendar.SECOND, calendarSec - sec);

        // Formatted with the same formatter insertVideo uses for save_date, so both sides of the
        // comparison share one format.
        String backDate = FeedReaderContrac.getDataFormat().format(calendar.getTime());

        String[] selectionArgs = { backDate };

        int delNum = 0;
        try {
            delNum = db.delete(table, selection, selectionArgs);
        } catch (Exception e) {
        }
        return delNum;
    }

    /**
     * Joins each element's toString() with commas, with no trailing separator: [1, 2, 3] becomes
     * "1,2,3". A null or empty list gives "". Elements must not contain a comma, because the
     * parsers split on every comma.
     */
    private String list2String(List<?> list) {
        StringBuilder stringBuilder = new StringBuilder();
        int size = list == null ? 0 : list.size();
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
            return new ArrayList<>();
        } else {
            // split drops trailing empty strings, so "a,b," reads back as [a, b]. Arrays.asList
            // returns a fixed-size list, so callers cannot add to or remove from it.
            String[] match = str.split(separator1);
            return Arrays.asList(match);
        }
    }

    /**
     * Splits on commas and parses each piece with Long.valueOf: "100,200" becomes [100, 200]. A
     * non-numeric piece throws NumberFormatException up to getVideo's catch.
     */
    private List<Long> string2LongList(String str) {
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<>();
        }else {
            String[] targetArrays = str.split(separator1);
            List<Long> targetList = new ArrayList<>();
            for (String target: targetArrays){
                targetList.add(Long.valueOf(target));
            }
            return targetList;
        }
    }

    /**
     * Writes each resolution as "width,height" and joins them with ";", e.g. "1280,720;640,360".
     * The list must not be null, since size() is called on it directly.
     */
    private String resolutionList2String(List<PolyvResolutionVO> resolutionList) {
        int size = resolutionList.size();
        StringBuilder resolutionStringBuilder = new StringBuilder();
        PolyvResolutionVO resolutionVO = null;
        for (int i = 0; i < size; i++) {
            resolutionVO = resolutionList.get(i);
            resolutionStringBuilder.append(resolutionVO.getWidth()).append(separator1).append(resolutionVO.getHeight());
            if (i != size - 1) {
                resolutionStringBuilder.append(separator2);
            }
        }
        return resolutionStringBuilder.toString();
    }

    // 1.position,title,url;
    private String matchSRTList2String(List<PolyvMatchSRTVO> matchSRTVOList) {
        // Writes "position,title,url" per item, joined with ";"; i counts items so no separator
        // follows the last one.
        StringBuilder matchSRTBuilder = new StringBuilder("");
        int i = 0;

        for (PolyvMatchSRTVO matchSRTVO : matchSRTVOList) {
            matchSRTBuilder.append(matchSRTVO.getPosition()).append(separator1)
                .append(matchSRTVO.getTitle()).append(separator1)
                .append(matchSRTVO.getUrl());
            if (i != matchSRTVOList.size() - 1) {
                matchSRTBuilder.append(separator2);
            }
            i++;
        }
        return matchSRTBuilder.toString();
    }

    /**
     * Reverses matchSRTList2String. An empty or null column gives an empty list.
     */
    private List<PolyvMatchSRTVO> string2MatchSRTList(String matchSRTStr) {
        List<PolyvMatchSRTVO> matchSRTVOList = new ArrayList<>();
        if (TextUtils.isEmpty(matchSRTStr)) {
            return matchSRTVOList;
        }
        String[] match = matchSRTStr.split(separator2);
        String[] matchItemStr = null;
        PolyvMatchSRTVO matchSRTVO = null;
        for (String item : match) {
            // The limit of 3 keeps any commas after the second one inside the url. An item with
            // fewer than three parts throws ArrayIndexOutOfBoundsException, which getVideo
            // catches.
            matchItemStr = item.split(separator1, 3);
            matchSRTVO = new PolyvMatchSRTVO(matchItemStr[0], matchItemStr[1], matchItemStr[2]);
            matchSRTVOList.add(matchSRTVO);
        }
        return matchSRTVOList;
    }

    // 2.title,url;
    private String srtVOList2String(List<PolyvSRTItemVO> videoSRTList) {
        // Writes each subtitle as "title,url", with ";" as the item separator that
        // string2SRTVOList splits on.
        StringBuilder videoSRTBuilder = new StringBuilder("");
        int i = 0;
        for (PolyvSRTItemVO polyvSRTItemVO : videoSRTList) {
            videoSRTBuilder.append(polyvSRTItemVO.getTitle()).append(separator1)
                .append(polyvSRTItemVO.getUrl());
            if (i != videoSRTList.size() - 1) {
                videoSRTBuilder.append(separator2);
            }
        }
        i++;
        return videoSRTBuilder.toString();
    }

    /**
     * Reverses srtVOList2String. An empty or null column gives an empty list.
     */
    private List<PolyvSRTItemVO> string2SRTVOList(String videoSRTStr) {
        List<PolyvSRTItemVO> videoSRTItemList = new ArrayList<>();
        if (TextUtils.isEmpty(videoSRTStr)) {
            return videoSRTItemList;
        }
        String[] match = videoSRTStr.split(separator2);
        String[] matchItemStr = null;
        PolyvSRTItemVO polyvSRTItemVO = null;
        for (String item : match) {
            // The limit of 2 splits only at the first comma, so the url may contain commas but the
            // title may not. Neither part may contain ";".
            matchItemStr = item.split(separator1, 2);
            polyvSRTItemVO = new PolyvSRTItemVO(matchItemStr[0], matchItemStr[1]);
            videoSRTItemList.add(polyvSRTItemVO);
        }
        return videoSRTItemList;
    }

    /**
     * Splits items on ";" and each item on ",", then parses width and height as ints:
     * "1280,720;640,360" gives two resolutions. A bad number or a missing height throws, which
     * getVideo catches.
     */
    private List<PolyvResolutionVO> string2ResolutionList(String str) {
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<>();
        } else {
            String[] resolutionstringArray = str.split(separator2);
            String[] resolutionArray = null;
            PolyvResolutionVO resolutionVO = null;
            List<PolyvResolutionVO> resolutionList = new ArrayList<>();
            for (String item : resolutionstringArray) {
                resolutionArray = item.split(separator1);
                resolutionVO = new PolyvResolutionVO(Integer.parseInt(resolutionArray[0]), Integer.parseInt(resolutionArray[1]));
                resolutionList.add(resolutionVO);
            }
            return resolutionList;
        }
    }

    /**
     * hasNewTeaser         是否有新的片头
     * teaserUrl            片头地址
     * teaserShow           片头播放方式
     * teaserTime           片头时间
     * subtitlesEnabled     是否开启字幕
     * subtitleDoubleEnable 是否开启双语字幕
     * subtileDefaultDouble 是否默认双语字幕
     * subtitles            字幕集合
     * @param playerVO
     * @return
     */
    private String player2String(PolyvPlayerVO playerVO) {
        // Writes the seven fixed player fields, each followed by a comma. string2Player relies on
        // this count, splitting with a limit of 8.
        StringBuilder playerStringBuilder = new StringBuilder();
        playerStringBuilder.append(playerVO.isHaveNewTeaser()).append(separator1)
            .append(playerVO.getTeaserUrl()).append(separator1)
            .append(playerVO.getTeaserShow()).append(separator1)
            .append(playerVO.getTeaserTime()).append(separator1)
            .append(playerVO.isSubtitlesEnabled()).append(separator1)
            .append(playerVO.isSubtitleDoubleEnable()).append(separator1)
            .append(playerVO.isSubtileDefaultDouble()).append(separator1);

        // The brackets mark the subtitle block, so the parser can locate it with indexOf instead
        // of counting commas.
        String subtitleStart = "[", subtitleEnd = "]";
        playerStringBuilder.append(subtitleStart);
        int index = 0;
        int subtitlesSize = playerVO.getSubtitles().size();

        for (PolyvSubtitleVO subtitle : playerVO.getSubtitles()) {
            // Each subtitle is seven comma-separated values in this order; string2Player reads
            // them back by position 0 to 6.
            playerStringBuilder.append(subtitle.getFontSize()).append(separator1)
                .append(subtitle.getFontColor()).append(separator1)
                .append(subtitle.isFontBold()).append(separator1)
                .append(subtitle.isFontItalics()).append(separator1)
                .append(subtitle.getBackgroundColor()).append(separator1)
                .append(subtitle.isDouble()).append(separator1)
                .append(subtitle.getPosition());
            if (index != subtitlesSize - 1) {
                playerStringBuilder.append(separator2);
            }
        }
        playerStringBuilder.append(subtitleEnd);
        return playerStringBuilder.toString();
    }

    /**
     * Reverses player2String. The first seven comma fields build the player, and the text between
     * the first "[" and the first "]" holds the subtitles.
     */
    private PolyvPlayerVO string2Player(String str) {
        // The limit of 8 keeps the subtitle block as one eighth piece, so its commas do not shift
        // the fixed fields. Integer.valueOf throws on non-numeric teaser values, and a null str
        // throws on split; getVideo catches both.
        String[] split = str.split(separator1, 8);

        PolyvPlayerVO playerVO = new PolyvPlayerVO(
            Boolean.valueOf(split[0]),
            split[1],
            Integer.valueOf(split[2]),
            Integer.valueOf(split[3])
        );

        playerVO.setSubtitlesEnabled(Boolean.valueOf(split[4]));
        playerVO.setSubtitleDoubleEnable(Boolean.valueOf(split[5]));
        playerVO.setSubtileDefaultDouble(Boolean.valueOf(split[6]));

        List<PolyvSubtitleVO> subtitleVOList = new ArrayList<>();

        String subtitleStart = "[", subtitleEnd = "]";

        // Takes the text between the first "[" and the first "]"; a teaser url containing either
        // bracket would shift this window.
        String substring = str.substring(str.indexOf(subtitleStart) + 1, str.indexOf(subtitleEnd));

        // An empty block "[]" gives "", which splits into one empty string.
        String[] subtitleItembyte = substring.split(separator2);
        String[] subtitleItem = null;

        for (String item : subtitleItembyte) {
            subtitleItem = item.split(separator1, 7);

            PolyvSubtitleVO subtitleVO = new PolyvSubtitleVO();
            // Items with fewer than seven fields are skipped rather than failing, so "[]" produces
            // an empty subtitle list.
            if (subtitleItem.length >= 7) {
                subtitleVO.setFontSize(Integer.valueOf(subtitleItem[0]));
                subtitleVO.setFontColor(subtitleItem[1]);
                subtitleVO.setFontBold(Boolean.parseBoolean(subtitleItem[2]));
                subtitleVO.setFontItalics(Boolean.parseBoolean(subtitleItem[3]));
                subtitleVO.setBackgroundColor(subtitleItem[4]);
                // The stored text, e.g. "true", is passed straight to setDouble without boolean
                // parsing.
                subtitleVO.setDouble(subtitleItem[5]);
                subtitleVO.setPosition(subtitleItem[6]);
                subtitleVOList.add(subtitleVO);
            }
        }

        playerVO.setSubtitles(subtitleVOList);

        return playerVO;
    }

    /**
     * addrUrl, adHeight, adId, adType, adWidth, cataId, location, matterUrl, timeSize, skipenabled, skipButtonText, displaytext;
     * @param adMatterMap
     * @return
     */
    private String adMatterMap2String(Map<String, List<PolyvADMatterVO>> adMatterMap) {
        // Flattens all ad lists into one ";"-separated sequence of 12-field items; the map keys
        // themselves are not written. For {pre:[A, B], end:[C]} the result is "A;B;C".
        int adMatterMapSize = adMatterMap.size();

        StringBuilder adMatterStringBuilder = new StringBuilder();
        // 视频内置广告列表
        List<PolyvADMatterVO> adMatterList = null;
        int index = 0;
        // key -> location
        for (Map.Entry<String, List<PolyvADMatterVO>> entry : adMatterMap.entrySet()) {
            adMatterList = entry.getValue();

            int adMatterListSize = adMatterList.size();
            int itemIndex = 0;
            // map 里面的所有视频广告
            for (PolyvADMatterVO value : adMatterList) {
                // 广告值得拼接
                adMatterStringBuilder.append(value.getAddrUrl()).append(separator1)
                    .append(value.getAdHeight()).append(separator1)
                    .append(value.getAdId()).append(separator1)
                    .append(value.getAdType()).append(separator1)
                    .append(value.getAdWidth()).append(separator1)
                    .append(value.getCataId()).append(separator1)
                    .append(value.getLocation()).append(separator1)
                    .append(value.getMatterUrl()).append(separator1)
                    .append(value.getTimeSize()).append(separator1)
                    .append(value.isSkipenabled()).append(separator1)
                    .append(value.getSkipButtonText()).append(separator1)
                    .append(value.getDisplaytext());
                if (itemIndex != adMatterListSize - 1) {
                    adMatterStringBuilder.append(separator2);
                }
                itemIndex++;
            }
            // A group separator is added only when this group wrote at least one ad and more
            // groups follow, so empty groups add no items.
            if (adMatterListSize > 0 && index != adMatterMapSize - 1) {
                adMatterStringBuilder.append(separator2);
            }
            index++;
        }
        return adMatterStringBuilder.toString();
    }

    /**
     * Reverses adMatterMap2String. Each item is parsed back into an ad, and ads are grouped under
     * their own location field. An empty or null column gives an empty map.
     */
    private Map<String, List<PolyvADMatterVO>> string2ADMatterMap(String str) {
        if (TextUtils.isEmpty(str)) {
            return new HashMap<>(0);
        }

        String[] adMatterstringArray = str.split(separator2);
        String[] adMatterArray = null;
        PolyvADMatterVO adMatterVO = null;
        // The number of items is only an initial-capacity hint; the real number of keys is the
        // number of distinct locations.
        Map<String, List<PolyvADMatterVO>> adMatterListMap = new HashMap<>(adMatterstringArray.length);
        List<PolyvADMatterVO> adMatterVOList = null;
        // 把String数组转换为实体广告的集合封装到Map中
        for (String item : adMatterstringArray) {
            // The limit of 12 keeps commas inside the last field, displaytext. Fields 1, 3, 4 and
            // 8 are parsed as int, 5 as long and 9 as boolean; a bad value throws, which getVideo
            // catches.
            adMatterArray = item.split(separator1, 12);
            adMatterVO = new PolyvADMatterVO(
                adMatterArray[0],
                Integer.parseInt(adMatterArray[1]),
                adMatterArray[2],
                Integer.parseInt(adMatterArray[3]),
                Integer.parseInt(adMatterArray[4]),
                Long.parseLong(adMatterArray[5]),
                adMatterArray[6],
                adMatterArray[7],
                Integer.parseInt(adMatterArray[8]),
                Boolean.parseBoolean(adMatterArray[9]),
                adMatterArray[10],
                adMatterArray[11]
            );

            // Field 6 is the location. Ads sharing it land in one list in stored order: "A;B;C"
            // with locations pre, pre, end gives {pre:[A, B], end:[C]}.
            if (adMatterListMap.containsKey(adMatterArray[6])) {
                adMatterVOList = adMatterListMap.get(adMatterArray[6]);
            } else {
                adMatterVOList = new ArrayList<>();
                adMatterListMap.put(adMatterArray[6], adMatterVOList);
            }

            adMatterVOList.add(adMatterVO);
        }
        return adMatterListMap;
    }

    /**
     * List对象转为String
     * @param videokeyframes
     * @return
     */
    private String videokeyframesObjToString(List<PolyvVideoVO.Videokeyframe> videokeyframes) {

        // A null list is stored as "", which the parser turns back into an empty list.
        if (videokeyframes == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        // sp separates the six fields of a keyframe, and spo separates keyframes.
        String sp = ",-,-,", spo = "-,-,-";
        String finalSP = "!^;$%'#";

        for (int i = 0; i < videokeyframes.size(); i++) {
            PolyvVideoVO.Videokeyframe videokeyframe = videokeyframes.get(i);
            String keycontext = videokeyframe.getKeycontext();
            // A keycontext ending in "-" would run into the following ",-,-," and form "-,-,-,",
            // which contains spo and would break the split. So when it starts or ends with a
            // hyphen, every hyphen in it is replaced with finalSP: "-ab-c" is stored as finalSP +
            // "ab" + finalSP + "c".
            if (keycontext != null && (keycontext.endsWith("-") || keycontext.startsWith("-"))) {
                keycontext = keycontext.replace("-", finalSP); // 全部转化为finalSP
            }
            // Field order is seconds, minutes, houts, id, keycontext, keytime; the parser depends
            // on these positions.
            stringBuilder
                .append(videokeyframe.getSeconds()).append(sp)
                .append(videokeyframe.getMinutes()).append(sp)
                .append(videokeyframe.getHouts()).append(sp)
                .append(videokeyframe.getId()).append(sp)
                .append(keycontext).append(sp)
                .append(videokeyframe.getKeytime());
            // No spo after the last keyframe, so splitting on spo yields exactly one piece per
            // keyframe.
            if (i != (videokeyframes.size() - 1)) {
                stringBuilder.append(spo);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * String转为List对象
     * @param string
     * @return
     */
    private List<PolyvVideoVO.Videokeyframe> videokeyframesStringToObj(String string) {
        // Reverses videokeyframesObjToString; an empty or null column gives an empty list.
        List<PolyvVideoVO.Videokeyframe> videokeyframes = new ArrayList<>();
        if (TextUtils.isEmpty(string)) {
            return videokeyframes;
        }
        String sp = ",-,-,", spo = "-,-,-";
        String finalSP = "!^;$%'#";

        // The separators contain no regex metacharacters, so split treats them literally.
        String[] strings = string.split(spo);

        for (String item : strings) {
            String[] o = item.split(sp);

            // Position 4 is keycontext. If it starts or ends with finalSP, every finalSP is turned
            // back into "-", undoing the write-side substitution.
            String keycontext = o[4];
            if (keycontext != null && (keycontext.endsWith(finalSP) || keycontext.startsWith(finalSP))) {
                keycontext = keycontext.replace(finalSP, "-"); // 全部转化为-
            }

            // The stored positions 0 to 5 are seconds, minutes, houts, id, keycontext and keytime;
            // they are passed to the constructor in the order 2, 3, 1, 5, 0, then keycontext. A
            // non-numeric or missing field throws, which getVideo catches.
            PolyvVideoVO.Videokeyframe videokeyframe = new PolyvVideoVO.Videokeyframe(Integer.parseInt(o[2]), Integer.parseInt(o[3]), Integer.parseInt(o[1]),
                Integer.parseInt(o[5]), Integer.parseInt(o[0]), keycontext);
            videokeyframes.add(videokeyframe);
        }
        return videokeyframes;
    }

    private String videoSRT2String(Map<String, String> videoSRT) {
        // Writes "key,value" pairs joined with ";" in the map's iteration order. The map must not
        // be null, and keys may not contain "," or ";".
        StringBuilder stringBuilder = new StringBuilder();
        int size = videoSRT.size();
        int i = 0;
        for (Map.Entry<String, String> entry : videoSRT.entrySet()) {
            stringBuilder.append(entry.getKey()).append(separator1)
                .append(entry.getValue());
            if (i != size - 1) {
                stringBuilder.append(separator2);
            }
            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * Reverses videoSRT2String into a LinkedHashMap, so entries keep their stored order. An empty
     * or null column gives an empty map.
     */
    private Map<String, String> string2VideoSRT(String videoSRT) {
        if (TextUtils.isEmpty(videoSRT)) {
            return new LinkedHashMap<>();
        }
        String[] video = videoSRT.split(separator2);
        String[] videoSRTItem = null;
        Map<String, String> videoSTR = new LinkedHashMap<>();
        for (String item : video) {
            // The limit of 2 splits at the first comma only, so values may contain commas. An item
            // with no comma throws ArrayIndexOutOfBoundsException, and a repeated key keeps the
            // later value.
            videoSRTItem = item.split(separator1, 2);
            videoSTR.put(videoSRTItem[0], videoSRTItem[1]);
        }
        return videoSTR;
    }

    /**
     * Turns the stored save_date text into epoch milliseconds with the same formatter insertVideo
     * uses. Empty text returns 0.
     */
    private long parse2TimeMillis(@NonNull String source) {
        if (TextUtils.isEmpty(source)) {
            return 0;
        }
        Date parse;
        try {
            parse = FeedReaderContrac.getDataFormat().parse(source);
        } catch (ParseException e) {
            // A parse failure is logged and yields 0, so getVideo still builds the video with a
            // zero save time.
            PolyvCommonLog.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return 0;
        }
        // Date.getTime gives milliseconds since the epoch for the parsed local time.
        return parse.getTime();
    }

}
