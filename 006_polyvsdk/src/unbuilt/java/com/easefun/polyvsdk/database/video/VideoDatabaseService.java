/*
 * Caches a Video's metadata as one row per vid in a local SQLite table and rebuilds a Video from
 * that row. insertVideo flattens lists, maps and nested objects into delimited strings using the
 * private to-string helpers. getVideo reverses each one with the matching string-to-value helper,
 * so each pair must agree on separators and field order. Each written row is stamped with
 * save_date, and the deleteOverdueVideo overloads remove rows older than a cutoff unless they are
 * marked isFromDownload. The table schema lives in VideoOpenHelper, and its column names must
 * match the strings used here.
 */
package com.easefun.polyvsdk.database.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.database.FeedReaderContrac;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDatabaseService {

    // 数据库视频描述操作
    private static final String DATEBASENAME = "polyv_sdk_video.db";
    private VideoOpenHelper videoOpenHelper = null;

    public VideoDatabaseService(Context context) {
        // The helper is given version 8; changing this number makes VideoOpenHelper.onUpgrade drop
        // and recreate the table, which discards every cached row.
        videoOpenHelper = new VideoOpenHelper(context, DATEBASENAME, null, 8);
    }

    // 从数据库查询一个视频的描述表
    public Video getVideo(String vid) {

        // Returns null when no row exists for vid. Because vid is the table's primary key, there
        // is at most one row, so only the first is read.
        SQLiteDatabase db = videoOpenHelper.getReadableDatabase();

        // Every column except save_date is fetched. Values are later looked up by name with
        // getColumnIndex, so the order here does not matter.
        String[] projection = { "vid", "out_br",
                "teaser_url", "swf_link", "hlsLevel",
                "my_br", "status", "seed",
                "videolink", "videoSRT", "mp4",
                "resolution", "teaser_show",
                "hlsIndex", "hls", "df_num",
                "interactive_video", "filesize",
                "duration", "title", "first_image",
                "ratio", "disable_host", "player",
                "openDanmu", "outflow",
                "adMatter", "validUrl",
                "setting_type", "enable_host",
                "timeoutflow", "isFromDownload",
                "fullmp4", "tsFileSize", "cataTree",
                "cataId", "hls15XIndex", "hls15X"
        };

        String selection = "vid = ?";
        String[] selectionArgs = { vid };

        Cursor cursor = db.query("video_table", projection, selection, selectionArgs, null, null,
                null);

        // 返回为空
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        String teaserUrl, swfLink, hlsLevel, videoLink, hlsIndex, disableHost, validUrl, enableHost,
                cataTreeStr, hls15XIndex;
        int outBr, myBr, status, seed, teaserShow, dfNum, openDanmu, settingType;
        List<String> mp4List, hlsList, hlsListFor15X;
        List<Video.Resolution> resolutionList;
        double ratio;

        Video.Player player;
        boolean isInteractiveVideo, outflow, timeoutFlow, isFromDownload;
        List<Long> filesizeList, tsFileSizeList;
        Map<String, List<Video.ADMatter>> adMatterMapVid2List;
        String duration, title, firstImage;
        int fullmp4;
        long cataId;

        // query video
        fullmp4 = cursor.getInt(cursor.getColumnIndex("fullmp4"));
        // Plain columns are copied straight into locals. Delimited-string columns are passed
        // through the string-to-value helpers below, each of which turns null or empty text into
        // an empty collection.
        outBr = cursor.getInt(cursor.getColumnIndex("out_br"));
        teaserUrl = cursor.getString(cursor.getColumnIndex("teaser_url"));
        swfLink = cursor.getString(cursor.getColumnIndex("swf_link"));
        hlsLevel = cursor.getString(cursor.getColumnIndex("hlsLevel"));
        myBr = cursor.getInt(cursor.getColumnIndex("my_br"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        seed = cursor.getInt(cursor.getColumnIndex("seed"));
        videoLink = cursor.getString(cursor.getColumnIndex("videolink"));

        // query video item which is map from db
        Map<String, String> videoSRT = string2VideoSRT(cursor.getString(cursor.getColumnIndex("videoSRT")));

        // query video item which is list from db
        mp4List = string2StringList(cursor.getString(cursor.getColumnIndex("mp4")));
        resolutionList = string2ResolutionList(
                cursor.getString(cursor.getColumnIndex("resolution")));
        teaserShow = cursor.getInt(cursor.getColumnIndex("teaser_show"));
        hlsIndex = cursor.getString(cursor.getColumnIndex("hlsIndex"));

        hlsList = string2StringList(cursor.getString(cursor.getColumnIndex("hls")));
        dfNum = cursor.getInt(cursor.getColumnIndex("df_num"));
        // Boolean columns were written from Java booleans, which ContentValues stores as 1 or 0;
        // any non-zero value reads back as true.
        short v = cursor.getShort(cursor.getColumnIndex("interactive_video"));
        isInteractiveVideo = v != 0;
        filesizeList = string2LongList(cursor.getString(cursor.getColumnIndex("filesize")));

        duration = cursor.getString(cursor.getColumnIndex("duration"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        firstImage = cursor.getString(cursor.getColumnIndex("first_image"));
        ratio = cursor.getDouble(cursor.getColumnIndex("ratio"));
        disableHost = cursor.getString(cursor.getColumnIndex("disable_host"));

        // query video item which is Player
        player = string2Player(cursor.getString(cursor.getColumnIndex("player")));

        openDanmu = cursor.getInt(cursor.getColumnIndex("openDanmu"));

        v = cursor.getShort(cursor.getColumnIndex("outflow"));
        outflow = v != 0;
        // query video item which is map<list<adMatter>> from db
        adMatterMapVid2List = string2ADMatterMap(cursor.getString(cursor.getColumnIndex("adMatter")));

        validUrl = cursor.getString(cursor.getColumnIndex("validUrl"));
        settingType = cursor.getInt(cursor.getColumnIndex("setting_type"));
        enableHost = cursor.getString(cursor.getColumnIndex("enable_host"));
        v = cursor.getShort(cursor.getColumnIndex("timeoutflow"));
        timeoutFlow = v != 0;

        v = cursor.getShort(cursor.getColumnIndex("isFromDownload"));
        isFromDownload = v != 0;

        // query video item which is list from db
        tsFileSizeList = string2LongList(cursor.getString(cursor.getColumnIndex("tsFileSize")));

        cataTreeStr = cursor.getString(cursor.getColumnIndex("cataTree"));
        // cataId is read as a long to match its bigint column.
        cataId = cursor.getLong(cursor.getColumnIndex("cataId"));

        hls15XIndex = cursor.getString(cursor.getColumnIndex("hls15XIndex"));

        // query video item which is list from db
        hlsListFor15X = string2StringList(cursor.getString(cursor.getColumnIndex("hls15X")));
        // The cursor is closed once every column has been read, before the Video is built.
        cursor.close();
        Video video = new Video(outBr, teaserUrl, swfLink, hlsLevel, myBr, status, seed, videoLink, videoSRT, mp4List,
                resolutionList, teaserShow, hlsIndex, hlsList, dfNum, isInteractiveVideo, filesizeList, duration, title,
                firstImage, ratio, disableHost, player, openDanmu, outflow, adMatterMapVid2List, validUrl, settingType,
                enableHost, timeoutFlow, isFromDownload, fullmp4, tsFileSizeList, cataTreeStr, cataId, hls15XIndex,
                hlsListFor15X);
        // vid is not a constructor argument, so it is set afterwards from the query parameter.
        video.setVid(vid);
        return video;
    }

    /**
     * Reads only df_num for vid and returns 0 both when no row exists and when the stored value is
     * 0.
     */
    public int getDFNum(String vid) {

        SQLiteDatabase db = videoOpenHelper.getReadableDatabase();

        String[] projection = { "df_num" };

        String selection = "vid = ?";
        String[] selectionArgs = { vid };

        Cursor cursor = db.query("video_table", projection, selection, selectionArgs, null, null,
                null);

        // 返回为空
        if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        }

        int dfNum = 0;

        cursor.moveToFirst();
        dfNum = cursor.getInt(cursor.getColumnIndex("df_num"));

        cursor.close();

        return dfNum;
    }

    /**
     * Writes every column of video_table for one Video. The table declares each column NOT NULL,
     * so each getter and each serialized string must be non-null for the write to succeed. replace
     * runs INSERT OR REPLACE keyed on the vid primary key, so inserting the same vid again
     * overwrites its earlier row and refreshes save_date. The result is the new row ID, or -1 on
     * error.
     */
    public long insertVideo(Video video) {

        SQLiteDatabase db = videoOpenHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // insert video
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
        // Booleans are stored as 1 or 0, which getVideo reads back with getShort.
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
        values.put("enable_host", video.getEnableHost());
        values.put("timeoutflow", video.isTimeoutFlow());
        values.put("isFromDownload", video.isFromDownload());
        // save_date marks when the cache entry was written and is what deleteOverdueVideo filters
        // on.
        values.put("save_date", FeedReaderContrac.format.format(new Date()));
        values.put("fullmp4", video.getFullmp4());
        values.put("tsFileSize", list2String(video.getTsFileSize()));
        values.put("cataTree", video.getCataTree());
        values.put("cataId", video.getCataId());
        values.put("hls15XIndex", video.getHls15XIndex());
        values.put("hls15X", list2String(video.getHls15X()));

        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.replace("video_table", null, values);
        return newRowId;
    }

    /**
     * Removes the row for vid and returns the count removed, which is 0 or 1 because vid is the
     * primary key.
     */
    public int deleteVideo(String vid) {

        SQLiteDatabase db = videoOpenHelper.getWritableDatabase();

        // Define 'where' part of query.
        String selection = "vid = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { vid };
        // Issue SQL statement.
        int deleteRows = db.delete("video_table", selection, selectionArgs);
        return deleteRows;
    }

    /**
     * Shorthand with minutes and seconds set to 0; for example, deleteOverdueVideo(24) removes
     * rows saved more than a day ago.
     */
    public int deleteOverdueVideo(int hour) {
        return deleteOverdueVideo(hour, 0);
    }

    /**
     * Shorthand with seconds set to 0.
     */
    public int deleteOverdueVideo(int hour, int minute) {
        return deleteOverdueVideo(hour, minute, 0);
    }

    /**
     * Deletes rows saved before now minus the given hours, minutes and seconds, keeping any row
     * whose isFromDownload is non-zero, and returns how many were removed.
     */
    public int deleteOverdueVideo(int hour, int minute, int second) {
        SQLiteDatabase db = videoOpenHelper.getWritableDatabase();

        String selection = String.format("%s < datetime(?) and %s == 0",
                "save_date",
                "isFromDownload");
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so going below zero borrows from the larger unit: at
        // 00:10 with minute = 30, the minute becomes -20, which resolves to 23:50 on the previous
        // day.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - hour);
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - minute);
        calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) - second);
        String date_temp = FeedReaderContrac.format.format(calendar.getTime());
        String[] selectionArgs = { date_temp };
        int deleteRows = db.delete("video_table", selection, selectionArgs);
        return deleteRows;
    }

    /*
     * the following are util method
     */

    /**
     * 将列表转换为 String int,int,int...
     */
    private String list2String(List<?> list) {
        // Each element is written with its toString, so an empty list gives "" and [10, 20, 30]
        // gives "10,20,30"; string2StringList and string2LongList reverse this.
        StringBuilder buf = new StringBuilder();
        int listLength = list.size();
        for (int i = 0; i < listLength; i++) {
            buf.append(list.get(i));
            // 最后一个元素后不要加分隔符
            if (i != listLength - 1) {
                buf.append(separator1);
            }
        }

        return buf.toString();
    }

    private List<String> string2StringList(String str) {
        // Null or empty text gives an empty list, matching what list2String writes for an empty
        // list.
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<>();
        }
        String[] itemArr = str.split(separator1);
        // Arrays.asList returns a fixed-size list backed by the split array, unlike the modifiable
        // empty ArrayList above. String.split drops trailing empty pieces, so "a,b," reads back as
        // two items.
        List<String> ret = Arrays.asList(itemArr);
        return ret;
    }

    private List<Long> string2LongList(String str) {
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<>();
        }
        String[] itemArr = str.split(separator1);
        List<Long> filesizeList = new ArrayList<>();
        for (String item : itemArr) {
            // Long.valueOf throws NumberFormatException on any non-numeric item, so this column
            // must hold only what list2String wrote from a list of longs.
            filesizeList.add(Long.valueOf(item));
        }
        return filesizeList;
    }

    /**
     * 将Resolution转换为 String width1,height1;width2,height2;...
     */
    private String resolutionList2String(List<Video.Resolution> resolutionList) {
        // Width and height share the comma and resolutions are separated by semicolons; for
        // example, 1280x720 followed by 640x360 gives "1280,720;640,360".
        int listLength = resolutionList.size();
        StringBuilder buf = new StringBuilder();
        Video.Resolution temp = null;
        for (int i = 0; i < listLength; i++) {
            temp = resolutionList.get(i);
            buf.append(temp.getWidth()).append(separator1);
            buf.append(temp.getHeight());
            // 最后一个元素后不要加分隔符
            if (i != listLength - 1) {
                buf.append(separator2);
            }
        }
        return buf.toString();
    }

    /**
     * 将 String width1,height1;width2,height2;...转换为Resolution
     */
    private List<Video.Resolution> string2ResolutionList(String str) {
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<Video.Resolution>();
        }
        // Each semicolon piece is expected to be exactly width,height as resolutionList2String
        // wrote it, and both parts are parsed as ints.
        String[] arr01 = str.split(separator2);
        String[] arr02 = null;
        Video.Resolution resolution = null;
        List<Video.Resolution> resolutionList = new ArrayList<Video.Resolution>();
        for (String str02 : arr01) {
            arr02 = str02.split(separator1);
            resolution = new Video.Resolution(Integer.parseInt(arr02[0]), Integer.parseInt(arr02[1]));
            resolutionList.add(resolution);
        }
        return resolutionList;
    }

    /**
     * 将Player转换为String: zColor,skinColor,pColor
     */
    private String player2String(Video.Player player) {
        StringBuilder buf = new StringBuilder();
        // The three colours are written in the fixed order zColor, skinColor, pColor, and
        // string2Player relies on that order.
        buf.append(player.getzColor());
        buf.append(separator1).append(player.getSkinColor());
        buf.append(separator1).append(player.getpColor());
        return buf.toString();
    }

    /**
     * 将String转换为Player: zColor,skinColor,pColor
     */
    private Video.Player string2Player(String str) {
        // Limit 3 keeps any further commas inside pColor instead of producing a fourth piece;
        // stored text with fewer than three parts throws ArrayIndexOutOfBoundsException.
        String[] arr = str.split(separator1, 3);
        Video.Player player = new Video.Player(arr[0], arr[1], arr[2]);
        return player;
    }

    /**
     * <p>
     * 	将AdMatter转换为String: 
     * 		addrUrl,ad_height,ad_id,ad_type,ad_width,cata_id,location,matter_url,timesize;
     * 		addrUrl,ad_height,ad_id,ad_type,ad_width,cata_id,location,matter_url,timesize;
     * 		...
     * </p>
     * 
     * 		map<1,list<adMatter>> and map<2,list<adMatter>> is BIG ITEM，Use “;” 分隔
     * 		the ITEMS of each ADMatter Class, use “,” 分隔,
     * 
     * @param adMatterMap  map<String, list<ADMatter>>
     */
    private String adMatterMap2String(Map<String, List<Video.ADMatter>> adMatterMap) {
        // Map keys are not written. Every ADMatter from every entry goes into one flat
        // semicolon-separated list of nine comma-separated fields, and string2ADMatterMap rebuilds
        // the keys from each ad's location field. For example, one entry holding ads A and B and
        // another holding C give "A;B;C", where each letter is nine fields.
        int mapSize = adMatterMap.size();
        StringBuilder buf = new StringBuilder();
        List<Video.ADMatter> temp = null;
        int index = 0;
        for (Map.Entry<String, List<Video.ADMatter>> entry : adMatterMap.entrySet()) {
            temp = entry.getValue();
            int tempSize = temp.size();
            int index2 = 0;
            for (Video.ADMatter adMatter : temp) {
                // insert the item to string, split by ','.
                buf.append(adMatter.getAddrUrl()).append(separator1);
                buf.append(adMatter.getAdHeight()).append(separator1);
                buf.append(adMatter.getAdId()).append(separator1);
                buf.append(adMatter.getAdType()).append(separator1);
                buf.append(adMatter.getAdWidth()).append(separator1);
                buf.append(adMatter.getCataId()).append(separator1);
                buf.append(adMatter.getLocation()).append(separator1);
                buf.append(adMatter.getMatterUrl()).append(separator1);
                buf.append(adMatter.getTimeSize());

                // 不是最后一个的话加分隔符
                if (index2 != tempSize - 1) {
                    buf.append(separator2);
                }
                index2++;
            }

            // 不是最后一个的话加分隔符
            if (tempSize > 0 && index != mapSize - 1) {
                buf.append(separator2);
            }
            index++;
        }
        return buf.toString();
    }

    /**
     * <p>
     * 将String转换为map<String, List<AdMatter>: 
     * addrUrl,ad_height,ad_id,ad_type,ad_width,cata_id,location,matter_url,timesize;
     * addrUrl,ad_height,ad_id,ad_type,ad_width,cata_id,location,matter_url,timesize;
     * ...
     * </p>
     * <p>
     * 将String组装后的Item参数，用，分隔; map 的 key 为 location
     *
     * @return Map<String, List<AdMatter>
     */
    private Map<String, List<Video.ADMatter>> string2ADMatterMap(String str) {

        if (TextUtils.isEmpty(str)) {
            return new HashMap<>(0);
        }

        // Each semicolon piece is one ad. Ads are grouped into lists keyed by their location, the
        // seventh of nine fields, which is how the map keys that were not written are restored.
        String[] arr01 = str.split(separator2);
        String[] arr02 = null;
        Video.ADMatter adMatter = null;
        Map<String, List<Video.ADMatter>> adMatterListMap = new HashMap<>(arr01.length);
        List<Video.ADMatter> adMatterList = null;

        for (String temp01 : arr01) {

            // Limit 9 makes timesize, the last field, take the rest of the piece; the numeric
            // fields are parsed in the same order adMatterMap2String wrote them.
            arr02 = temp01.split(separator1, 9);

            adMatter = new Video.ADMatter(arr02[0], Integer.parseInt(arr02[1]), arr02[2], Integer.parseInt(arr02[3]),
                    Integer.parseInt(arr02[4]), Long.parseLong(arr02[5]), arr02[6], arr02[7], Integer.parseInt(arr02[8]));

            // The first ad seen for a location creates its list, and later ads with the same
            // location are appended in stored order.
            if (adMatterListMap.containsKey(arr02[6])) {
                adMatterList = adMatterListMap.get(arr02[6]);
            } else {
                adMatterList = new ArrayList<Video.ADMatter>();
                adMatterListMap.put(arr02[6], adMatterList);
            }

            adMatterList.add(adMatter);
        }
        return adMatterListMap;
    }

    private String videoSRT2String(Map<String, String> videoSRT) {

        // Each entry becomes key,value and entries are joined with ';', in the map's iteration
        // order; for example, {k1=v1, k2=v2} can give "k1,v1;k2,v2", and an empty map gives "".
        StringBuilder buf = new StringBuilder();
        int map_size = videoSRT.size();
        int index = 0;

        for (Map.Entry<String, String> entry : videoSRT.entrySet()) {

            buf.append(entry.getKey()).append(separator1).append(entry.getValue());

            // 不是最后一个的话加分隔符
            if (index != map_size - 1) {
                buf.append(separator2);
            }
            index++;
        }
        return buf.toString();
    }

    private Map<String, String> string2VideoSRT(String str) {

        if (TextUtils.isEmpty(str)) {
            return new HashMap<String, String>();
        }

        String[] arr01 = str.split(separator2);
        String[] arr02 = null;
        Map<String, String> videoSTR = new HashMap<String, String>();

        for (String temp01 : arr01) {
            // Limit 2 splits only at the first comma, so a value may contain commas while a key
            // may not.
            arr02 = temp01.split(separator1, 2);
            videoSTR.put(arr02[0], arr02[1]);
        }
        return videoSTR;
    }

    // 分隔符1，分隔短的item
    private static final String separator1 = ",";
    // 分隔符2，分隔长的item
    private static final String separator2 = ";";

}
