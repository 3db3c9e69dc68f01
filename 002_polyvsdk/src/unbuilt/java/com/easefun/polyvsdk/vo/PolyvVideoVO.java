/*
 * Turns the per-video JSON metadata into a value object that playback and download code query.
 * fromJSONObject reads every key with a default, cleans up lists, resolutions, ad entries, teaser
 * settings and error tips, passes most values to the long constructor and sets the rest through
 * setters. copyToVideo rebuilds the same data as a Video, and the deprecated loadVideo runs the
 * fetch and that conversion off the main thread. Helper methods derive a numeric video type from
 * keepsource, seed and fullmp4 and use it to choose which size list applies. Token lookups use a
 * cached token and ask a registered listener for a new one when it is missing or stale.
 */
package com.easefun.polyvsdk.vo;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.vo.listener.IPolyvVideoTokenRequestListener;
import com.easefun.polyvsdk.vo.listener.PolyvVideoVOLoadedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable holder: the constructors set most fields once, and setters fill the rest afterwards. The
 * list and map getters return the stored objects themselves, so a caller that changes them changes
 * this instance.
 */
public class PolyvVideoVO {
    private static final String TAG = PolyvVideoVO.class.getSimpleName();

    /**
     * One-shot background task: doInBackground resolves a vid to a PolyvVideoVO on a worker
     * thread, and onPostExecute converts it to a Video on the main thread before calling the
     * listener.
     */
    private static class LoadVideoJson extends AsyncTask<String, Void, PolyvVideoVO> {
        private final PolyvVideoVOLoadedListener listener;

        public LoadVideoJson(PolyvVideoVOLoadedListener listener) {
            this.listener = listener;
        }

        @Override
        protected PolyvVideoVO doInBackground(String... params) {
            PolyvVideoVO vo = null;
            try {
                // params[0] is the single vid passed by loadVideo. Any exception thrown here is
                // caught, logged with its full message and turned into a null result instead of
                // crashing the worker thread.
                vo = PolyvSDKUtil.loadVideoJSON2Video(params[0]);
            } catch (Exception e) {
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            }
            return vo;
        }

        @Override
        protected void onPostExecute(PolyvVideoVO polyvVideoVO) {
            super.onPostExecute(polyvVideoVO);
            // copyToVideo returns null for a null input, so after a failed load the listener's
            // onloaded receives null. The listener must be non-null, or this line throws on the
            // main thread.
            listener.onloaded(PolyvVideoVO.copyToVideo(polyvVideoVO));
        }
    }

    @Deprecated
    public static void loadVideo(String vid, PolyvVideoVOLoadedListener listener) {
        // Returns at once; the result arrives later through the listener. AsyncTask requires
        // execute to be called on the main thread.
        new LoadVideoJson(listener).execute(vid);
    }

    @Deprecated
    public long getFileSize(int bitrate) {
        // bitrate is a 1-based position in the per-bitrate size list. With sizes [100, 200],
        // bitrate 2 returns 200 and bitrate 3 returns -1. Callers must pass at least 1, because
        // bitrate 0 passes the size check and then reads index -1.
        if
                (fileSize.size() >= bitrate) {
            return fileSize.get(bitrate - 1);
        }
        return -1;
    }

    @NonNull
    public
    static PolyvVideoVO fromJSONObject(@NonNull String vid, @NonNull JSONObject videosJSON) {
        // Same parse as the three-argument form, with the result marked as not coming from a
        // download.
        return fromJSONObject(vid, videosJSON, false);
    }

    @NonNull
    public static PolyvVideoVO fromJSONObject(@NonNull String vid, @NonNull JSONObject videosJSON, boolean fromDownload) {
        int outbr = videosJSON.optInt("out_br", 0);
        String teaser_url = videosJSON.optString("teaser_url", "");
        String swf_link = videosJSON.optString("swf_link", "");
        String hlsLevel = videosJSON.optString("hlsLevel", "");
        int br = videosJSON.optInt("my_br", 0);
        int status = videosJSON.optInt("status", 0);
        int seed = videosJSON.optInt("seed", 0);
        int fullmp4 = videosJSON.optInt("fullmp4", 0);
        String videolink = videosJSON.optString("videolink", "");
        // reportFreq defaults to 10 rather than 0. It is not a constructor argument and is stored
        // near the end through setReportFreq.
        int reportFreq = videosJSON.optInt("reportFreq", 10);
        // The LinkedHashMap keeps subtitle entries in the order the JSON object's key iterator
        // returns them.
        Map<String, String> video_srt_map = new LinkedHashMap<String, String>();
        JSONObject video_srt = videosJSON.optJSONObject("video_srt");
        if (video_srt != null) {
            Iterator<String> keys = video_srt.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String video_srt_value = video_srt.optString(key, "");
                video_srt_map.put(key, video_srt_value);
            }
        }
        List<String> mp4_list = new ArrayList<String>();
        JSONArray mp4_array = videosJSON.optJSONArray("mp4");
        if (mp4_array != null) {
            int array_length = mp4_array.length();
            if (array_length != 0) {
                for (int i = 0; i < array_length; i++) {
                    // Missing or non-string elements become "" rather than being dropped, so an
                    // index in this list still matches the same position in the source array and
                    // in the bitrate-indexed lists.
                    mp4_list.add(mp4_array.optString(i, ""));
                }
            }
        }
        List<PolyvResolutionVO> resolution_list = new ArrayList<PolyvResolutionVO>();
        JSONArray resolution_array = videosJSON.optJSONArray("resolution");
        if (resolution_array != null) {
            int array_length = resolution_array.length();
            if (array_length != 0) {
                for (int i = 0; i < array_length; i++) {
                    String val = resolution_array.optString(i, "");
                    // The literal text "null" is rejected as well as empty text, because optString
                    // can return it for a JSON null element.
                    if (TextUtils.isEmpty(val) || "null".equals(val)) {
                        Log.w(TAG, "Parse resolution fail for input string: " + val);
                        continue;
                    }
                    // "1280x720" splits into ["1280", "720"] and becomes width 1280 and height
                    // 720. "720" yields a single piece and is skipped, while "abcx720" reaches
                    // parseInt, throws and is skipped by the catch below. Skipped entries shorten
                    // the list, so resolution positions can fall out of line with the bitrate
                    // lists.
                    String dims[] = val.split("x");
                    if (dims.length < 2) {
                        Log.w(TAG, "Parse resolution fail for input string: " + val);
                        continue;
                    }
                    try {
                        PolyvResolutionVO polyvResolutionVO = new PolyvResolutionVO(Integer.parseInt(dims[0]), Integer.parseInt(dims[1]));
                        resolution_list.add(polyvResolutionVO);
                    } catch (NumberFormatException nfe) {
                        Log.w(TAG, nfe);
                    }
                }
            }
        }
        int teaser_show = videosJSON.optInt("teaser_show", 0);
        String hlsIndex = videosJSON.optString("hlsIndex", "");
        List<String> hls_list = new ArrayList<String>();
        JSONArray hls_array = videosJSON.optJSONArray("hls");
        if (hls_array != null) {
            int array_length = hls_array.length();
            if (array_length != 0) {
                for (int i = 0; i < array_length; i++) {
                    hls_list.add(hls_array.optString(i, ""));
                }
            }
        }
        List<String> hls_backup = new ArrayList<String>();
        JSONArray hls_array_backup = videosJSON.optJSONArray("hls_backup");
        if (hls_array_backup != null) {
            int array_length = hls_array_backup.length();
            if (array_length != 0) {
                for (int i = 0; i < array_length; i++) {
                    hls_backup.add(hls_array_backup.optString(i, ""));
                }
            }
        }
        int df_num = videosJSON.optInt("df_num", 0);
        boolean interactive_video = videosJSON.optBoolean("interactive_video", false);
        List<Long> fileSize_list = new ArrayList<Long>();
        JSONArray fileSize_array = videosJSON.optJSONArray("filesize");
        if (fileSize_array != null) {
            int array_length = fileSize_array.length();
            if (array_length != 0) {
                for (int i = 0; i < array_length; i++) {
                    // Missing or non-numeric sizes become 0, keeping one slot per bitrate so
                    // getFileSize(bitrate) still reads position bitrate - 1.
                    fileSize_list.add(fileSize_array.optLong(i, 0l));
                }
            }
        }
        String duration = videosJSON.optString("duration", "");
        String title = videosJSON.optString("title", "");
        String first_image = videosJSON.optString("first_image", "");
        double ratio = videosJSON.optDouble("ratio", 0d);
        String disable_host = videosJSON.optString("disable_host", "");
        // Always non-null on return: each branch below builds a Player, so the teaser getters can
        // dereference it without a check.
        Video.Player player = null;
        /**
         * 播放器插片相关信息
         */
        JSONObject playerObj = videosJSON.optJSONObject("player");
        if (null != playerObj) {// 新播放器插片
            // The presence of teaser_show inside "player" marks the newer teaser settings, even
            // when its value is 0. A "player" object without that key is treated the same as no
            // "player" object: the new-teaser flag is false and the values are empty.
            if (playerObj.has("teaser_show")) {// 新的可以检测出为0值,如没有此字段,则为老的播放器插片字段
                String playerTeaserUrl = playerObj.optString("teaser_url", "");
                int playerTeaserShow = playerObj.optInt("teaser_show", 0);
                int playerTeaserTime = playerObj.optInt("teaser_time", 0);
                player = new Video.Player(true, playerTeaserUrl, playerTeaserShow, playerTeaserTime);
            } else {
                player = new Video.Player(false, "", 0, 0);
            }
        } else {
            player = new Video.Player(false, "", 0, 0);
        }
        int openDanmu = videosJSON.optInt("openDanmu", 0);
        boolean outflow = videosJSON.optBoolean("outflow", false);
        // Ad entries are grouped by their "location" string, keeping JSON order within each group.
        // An entry without location goes under "". isHaveAdvertFirst and isHaveAdvertLast read the
        // groups "1" and "3".
        Map<String, List<PolyvADMatterVO>> adMatterMap = new HashMap<String, List<PolyvADMatterVO>>();
        JSONArray adMatter = videosJSON.optJSONArray("adMatter");
        if (adMatter != null) {
            int length = adMatter.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject adMatterVO = adMatter.optJSONObject(i);
                    if (adMatterVO != null) {
                        String location = adMatterVO.optString("location", "");
                        List<PolyvADMatterVO> polyvADMatterVOs = null;
                        if (adMatterMap.containsKey(location)) {
                            polyvADMatterVOs = adMatterMap.get(location);
                        } else {
                            polyvADMatterVOs = new ArrayList<PolyvADMatterVO>();
                            adMatterMap.put(location, polyvADMatterVOs);
                        }
                        // Entries that are not JSON objects are skipped above, so each list holds
                        // only parsed PolyvADMatterVO values.
                        polyvADMatterVOs.add(PolyvADMatterVO.fromJSONObject(adMatterVO));
                    }
                }
            }
        }
        String validUrl = videosJSON.optString("validUrl", "");
        int settingType = videosJSON.optInt("setting_type", 0);
        int teaserTime = videosJSON.optInt("teaser_time", 0);
        String enableHost = videosJSON.optString("enable_host", "");
        boolean timeoutFlow = videosJSON.optBoolean("timeoutflow", false);
        List<Long> tsFileSize_list = new ArrayList<Long>();
        JSONArray tsfileSize_array = videosJSON.optJSONArray("tsfilesize");
        if (tsfileSize_array != null) {
            int array_length = tsfileSize_array.length();
            if (array_length != 0) {
                for (int i = 0; i < array_length; i++) {
                    tsFileSize_list.add(tsfileSize_array.optLong(i, 0l));
                }
            }
        }
        String cataTree = videosJSON.optString("catatree", "");
        long cataId = videosJSON.optLong("cataid", 0);
        // The key is read with a capital I ("hls_15x_Index"), unlike the lowercase array key
        // "hls_15x" read just below.
        String hls_15x_index = videosJSON.optString("hls_15x_Index", "");
        List<String> hls_15x_list = new ArrayList<String>();
        JSONArray hls_15x_array = videosJSON.optJSONArray("hls_15x");
        if (hls_15x_array != null) {
            int array_length = hls_15x_array.length();
            if (array_length != 0) {
                for (int i = 0; i < array_length; i++) {
                    String v = hls_15x_array.optString(i, "");
                    // A JSON null element can arrive as the text "null". It is turned into "" so
                    // that the slot stays in place but reads as empty.
                    if ("null".equals(v)) {
                        v = "";
                    }
                    hls_15x_list.add(v);
                }
            }
        }
        int seedConst = videosJSON.optInt("seed_const", 0);
        String hlsIndex2 = videosJSON.optString("hlsIndex2", "");
        List<String> hls_2_list = new ArrayList<String>();
        JSONArray hls_2_array = videosJSON.optJSONArray("hls2");
        if (hls_2_array != null) {
            int array_length = hls_2_array.length();
            if (array_length != 0) {
                for (int i = 0; i < array_length; i++) {
                    hls_2_list.add(hls_2_array.optString(i, ""));
                }
            }
        }
        List<String> packageUrl_list = new ArrayList<String>();
        JSONArray packageUrlArray = videosJSON.optJSONArray("packageUrl");
        if (packageUrlArray != null) {
            int array_length = packageUrlArray.length();
            if (array_length != 0) {
                for (int i = 0; i < array_length; i++) {
                    packageUrl_list.add(packageUrlArray.optString(i, ""));
                }
            }
        }
        String keepsource = videosJSON.optString("keepsource", "");
        String playSourceUrl = videosJSON.optString("play_source_url", "");
        long originalFileSize = videosJSON.optLong("source_filesize", 0);
        long timestamp = videosJSON.optLong("timestamp", 0);
        String aac_link = videosJSON.optString("aac_link", "");

        String cdnTypes = videosJSON.optString("cdn_types", "");
        String tsCdns = videosJSON.optString("tsCdns", "");
        // Unlike most numbers, the DNS TTL defaults to 600 and the audio file size to -1. Neither
        // is a constructor argument, and both are stored through setters below.
        long httpdns_ttl = videosJSON.optLong("httpdns-ttl", 600);
        long aac_filesize = videosJSON.optLong("aac_filesize", -1);

        String ppt = videosJSON.optString("ppt", "");

        List<Videokeyframe> videokeyframes = new ArrayList<>();
        JSONArray videokeyframesJSONArray = videosJSON.optJSONArray("videokeyframes");
        if (videokeyframesJSONArray != null) {
            // Keyframe entries that are not objects are skipped. Missing numeric keys read as 0,
            // and a missing keycontext reads as "".
            for (int i = 0; i < videokeyframesJSONArray.length(); i++) {
                JSONObject keyframeObj = videokeyframesJSONArray.optJSONObject(i);
                if (keyframeObj != null) {
                    int houts = keyframeObj.optInt("houts");
                    int id = keyframeObj.optInt("id");
                    int minutes = keyframeObj.optInt("minutes");
                    int keytime = keyframeObj.optInt("keytime");
                    int seconds = keyframeObj.optInt("seconds");
                    String keycontext = keyframeObj.optString("keycontext");
                    Videokeyframe videokeyframe = new Videokeyframe(houts, id, minutes, keytime, seconds, keycontext);
                    videokeyframes.add(videokeyframe);
                }
            }
        }

        // Without a default argument, optInt returns 0 when hlsDrmVersion is absent or not
        // numeric.
        int hlsDrmVersion = videosJSON.optInt("hlsDrmVersion");

        // If playerError is absent, the code stays "0" and both tips stay "", so callers always
        // see non-null strings after this parse.
        String playErrorCode = "0";
        String playErrorTipsZhCn = "";
        String playErrorTipsEn = "";
        // isNull is true both for a missing key and for an explicit JSON null, so neither case
        // enters the try block.
        if (!videosJSON.isNull("playerError")) {
            JSONObject playerError;
            try {
                // getJSONObject throws when the value is not an object, and the catch keeps the
                // defaults. If only "tips" is malformed, the code read on the next line is kept
                // and the tips stay "".
                playerError = videosJSON.getJSONObject("playerError");
                playErrorCode = playerError.optString("code", "0");
                if (!playerError.isNull("tips")) {
                    JSONObject tips = playerError.getJSONObject("tips");
                    playErrorTipsZhCn = tips.optString("zh_CN", "");
                    playErrorTipsEn = tips.optString("en", "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The argument order must match the constructor that ends with timestamp and aac_link.
        // That constructor also turns the comma-separated cataTree text into a list of longs.
        PolyvVideoVO polyvVideoVO = new PolyvVideoVO(
                outbr,
                teaser_url,
                swf_link,
                hlsLevel,
                br,
                status,
                seed,
                videolink,
                video_srt_map,
                mp4_list,
                resolution_list,
                teaser_show,
                hlsIndex,
                hls_list,
                df_num,
                interactive_video,
                fileSize_list,
                duration,
                title,
                first_image,
                ratio,
                disable_host,
                player,
                openDanmu,
                outflow,
                adMatterMap,
                validUrl,
                settingType,
                teaserTime,
                enableHost,
                timeoutFlow,
                fromDownload,
                fullmp4,
                tsFileSize_list,
                cataTree,
                cataId,
                hls_15x_index,
                hls_15x_list,
                seedConst,
                hlsIndex2,
                hls_2_list,
                packageUrl_list,
                keepsource,
                playSourceUrl,
                originalFileSize, timestamp, aac_link
        );
        // These fields have no slot in the constructor, so they are set here. Until then they hold
        // the Java defaults (null, 0 or false).
        polyvVideoVO.setVid(vid);
        polyvVideoVO.setHls_backup(hls_backup);
        polyvVideoVO.setHttpTTL(httpdns_ttl);
        polyvVideoVO.setHlsDrmVersion(hlsDrmVersion);
        polyvVideoVO.setAac_filesize(aac_filesize);
        polyvVideoVO.setPlayerErrorCode(playErrorCode);
        polyvVideoVO.setPlayerErrorTipsZhCn(playErrorTipsZhCn);
        polyvVideoVO.setPlayerErrorTipsEn(playErrorTipsEn);

        // "a,b" becomes the list ["a", "b"]. Arrays.asList returns a fixed-size list, so callers
        // cannot add or remove entries. When the key is absent or empty, cdnTypes is left unset
        // and stays null.
        if (!TextUtils.isEmpty(cdnTypes)) {
            List<String> types = Arrays.asList(cdnTypes.split(","));
            polyvVideoVO.setCdnTypes(types);
        }
        if (!TextUtils.isEmpty(tsCdns)) {
            List<String> types = Arrays.asList(tsCdns.split(","));
            polyvVideoVO.setTsCdns(types);
        }

        polyvVideoVO.setVideokeyframes(videokeyframes);
        polyvVideoVO.setPpt(ppt);
        polyvVideoVO.setReportFreq(reportFreq);
        return polyvVideoVO;
    }

    @Nullable
    public
    static Video copyToVideo(PolyvVideoVO polyvVideoVO) {
        // Lets the loader task pass along a failed load as a null result.
        if (null == polyvVideoVO) {
            return null;
        }
        // A new Player is built from the stored one, so the Video does not share that object with
        // this instance.
        Video.Player player = new Video.Player(
                polyvVideoVO.getPlayer().isHaveNewTeaser(),
                polyvVideoVO.getPlayer().getTeaserUrl(),
                polyvVideoVO.getPlayer().getTeaserShow(),
                polyvVideoVO.getPlayer().getTeaserTime()
        );
        // The teaser arguments go through getters that prefer the new player settings when they
        // are enabled, so the Video receives the resolved teaser URL, show mode and time.
        // getCataTree passes the category path as comma-separated text, not as a list.
        Video polyvVideo = new Video(
                polyvVideoVO.getOutBr(),
                polyvVideoVO.getTeaserUrl(),
                polyvVideoVO.getSwfLink(),
                polyvVideoVO.getHlsLevel(),
                polyvVideoVO.getMyBr(),
                polyvVideoVO.getStatus(),
                polyvVideoVO.getSeed(),
                polyvVideoVO.getVideoLink(),
                polyvVideoVO.getVideoSRT(),
                polyvVideoVO.getMp4(),
                polyvVideoVO.getResolution(),
                polyvVideoVO.getTeaserShow(),
                polyvVideoVO.getHlsIndex(),
                polyvVideoVO.getHls(),
                polyvVideoVO.getDfNum(),
                polyvVideoVO.isInteractiveVideo(),
                polyvVideoVO.getFileSize(),
                polyvVideoVO.getDuration(),
                polyvVideoVO.getTitle(),
                polyvVideoVO.getFirstImage(),
                polyvVideoVO.getRatio(),
                polyvVideoVO.getDisableHost(),
                player,
                polyvVideoVO.getOpenDanmu(),
                polyvVideoVO.isOutflow(),
                polyvVideoVO.getAdMatterMap(),
                polyvVideoVO.getValidUrl(),
                polyvVideoVO.getSettingType(),
                polyvVideoVO.getTeaserTime(),
                polyvVideoVO.getEnableHost(),
                polyvVideoVO.isTimeoutFlow(),
                polyvVideoVO.isFromDownload(),
                polyvVideoVO.getFullmp4(),
                polyvVideoVO.getTsFileSize(),
                polyvVideoVO.getCataTree(),
                polyvVideoVO.getCataId(),
                polyvVideoVO.getHls15XIndex(),
                polyvVideoVO.getHls15X(),
                polyvVideoVO.getSeedConst(),
                polyvVideoVO.getHlsIndex2(),
                polyvVideoVO.getHls2(),
                polyvVideoVO.getPackageUrl(),
                polyvVideoVO.getKeepsource(),
                polyvVideoVO.getPlaySourceUrl(),
                polyvVideoVO.getSourceFileSize(), polyvVideoVO.getTimestamp(), polyvVideoVO.getAacLink()
        );
        // These values travel through setters because they are set the same way on this class and
        // are not part of the constructor. Lists such as cdnTypes and the keyframes are passed as
        // the same objects, so both instances share them.
        polyvVideo.setVid(polyvVideoVO.getVid());


        polyvVideo.setCdnTypes(polyvVideoVO.cdnTypes);
        polyvVideo.setTsCdns(polyvVideoVO.tsCdns);
        polyvVideo.setHls_backup(polyvVideoVO.getHls_backup());
        polyvVideo.setVideokeyframes(polyvVideoVO.getVideokeyframes());

        polyvVideo.setHttpTTL(polyvVideoVO.httpTTL);
        polyvVideo.setAac_filesize(polyvVideoVO.aac_filesize);
        polyvVideo.setPpt(polyvVideoVO.getPpt());
        polyvVideo.setReportFreq(polyvVideoVO.getReportFreq());
        polyvVideo.setPlayerErrorCode(polyvVideoVO.getPlayerErrorCode());
        polyvVideo.setPlayerErrorTipsEn(polyvVideoVO.getPlayerErrorTipsEn());
        polyvVideo.setPlayerErrorTipsZhCn(polyvVideoVO.getPlayerErrorTipsZhCn());

        return polyvVideo;
    }

    private int outBr;

    private String teaserUrl;

    private String swfLink;

    private String hlsLevel;

    private int myBr;

    private int status;

    /**
     * seed and fullmp4 feed getVideoType, together with keepsource.
     */
    private int seed;
    /**
     * Set from "seed_const"; getVideoType does not use it.
     */
    private int seedConst = 0;

    private String videoLink;

    private Map<String, String> videoSRT;

    private List<String> mp4;

    private List<PolyvResolutionVO> resolution;

    private int teaserShow;

    private String hlsIndex;

    private List<String> hls;

    private int dfNum;

    /**
     * 视频是否是全景互动视频
     */
    private boolean interactiveVideo;

    /**
     * Sizes in bitrate order, read with 1-based positions by getFileSize(int).
     */
    private List<Long> fileSize;

    private String duration;

    private String title;

    private String firstImage;

    private double ratio;

    private String disableHost;

    /**
     * Supplies the new teaser settings. The teaser getters and isHaveTeaser dereference it, so it
     * must be non-null before any of them is called; the no-argument constructor leaves it null.
     */
    private PolyvPlayerVO player;

    private int openDanmu;

    private boolean outflow;

    /**
     * Keys are the JSON "location" strings, values are the ads in arrival order; filled by
     * fromJSONObject.
     */
    private Map<String, List<PolyvADMatterVO>> adMatterMap;

    private String validUrl;

    private int settingType;

    private int teaserTime;

    private String enableHost;

    private boolean timeoutFlow;

    //视频是否是下载的.
    private boolean isFromDownload = false;

    // 根据码率 获取 TS文件大小
    private List<Long> tsFileSize;

    // 目录树
    private List<Long> cataTree;

    // 目录id
    private long cataId;

    private String hls15XIndex;

    private List<String> hls15X;

    private String hlsIndex2;
    private List<String> hls2;

    private List<String> packageUrl;

    // 是否支持原文件播放
    private String keepsource;

    // 原文件播放链接
    private String playSourceUrl;

    // 原文件大小
    private long sourceFileSize;

    private int fullmp4;

    // 时间戳
    private long timestamp;

    // 视频模式
    public static final String MODE_VIDEO = "video";
    // 音频模式
    public static final String MODE_AUDIO = "audio";

    private String aac_link;

    private List<Videokeyframe> videokeyframes;

    private List<String> cdnTypes;

    private List<String> tsCdns;

    /**
     * Backup HLS addresses read from "hls_backup", set only through setHls_backup.
     */
    private List<String> hls_backup;

    /**
     * Read from "httpdns-ttl", defaulting to 600 in fromJSONObject.
     */
    private long httpTTL;

    public List<String> getHls_backup() {
        return hls_backup;
    }

    public void setHls_backup(List<String> hls_backup) {
        this.hls_backup = hls_backup;
    }

    public long getHttpTTL() {
        return httpTTL;
    }

    public void setHttpTTL(long httpTTL) {
        this.httpTTL = httpTTL;
    }

    public String getPlayerErrorCode() {
        return playerErrorCode;
    }

    public void setPlayerErrorCode(String playerErrorCode) {
        this.playerErrorCode = playerErrorCode;
    }

    public String getPlayerErrorTipsZhCn() {
        return playerErrorTipsZhCn;
    }

    public void setPlayerErrorTipsZhCn(String playerErrorTipsZhCn) {
        this.playerErrorTipsZhCn = playerErrorTipsZhCn;
    }

    public String getPlayerErrorTipsEn() {
        return playerErrorTipsEn;
    }

    public void setPlayerErrorTipsEn(String playerErrorTipsEn) {
        this.playerErrorTipsEn = playerErrorTipsEn;
    }

    /**
     * -1 when "aac_filesize" is absent, and returned by getFileSizeMatchFileType for file type 1.
     */
    private long aac_filesize;

    private boolean isSecure;
    private long saveTimeMillis;

    private String vid;
    private String ppt;
    private int reportFreq;


    /**
     * Leaves every field at its Java default, including null lists and a null player. The getters
     * that dereference player, cataTree, adMatterMap or tsFileSize need those set first.
     */
    public PolyvVideoVO() {

    }

    /**
     * Unlike the other full constructors, this one takes vid and cdnTypes directly, receives
     * cataTree already as a list of longs and puts fullmp4 first. It stores each argument as
     * given.
     */
    public PolyvVideoVO(int fullmp4, String vid, int outBr, String teaserUrl,
                        String swfLink, String hlsLevel, int myBr, int status, int seed,
                        String videoLink, Map<String, String> videoSRT, List<String> mp4,
                        List<PolyvResolutionVO> resolution, int teaserShow,
                        String hlsIndex, List<String> hls, int dfNum, int seedConst, boolean interactiveVideo,
                        List<Long> fileSize, String duration, String title, String firstImage,
                        double ratio, String disableHost, PolyvPlayerVO player, int openDanmu,
                        boolean outflow, Map<String, List<PolyvADMatterVO>> adMatterMap,
                        String validUrl, int settingType, int teaserTime, String enableHost,
                        boolean timeoutFlow, boolean isFromDownload, List<Long> tsFileSize, List<Long> cataTree, long cataId,
                        String hls15XIndex, List<String> hls15X, String hlsIndex2, List<String> hls2,
                        List<String> packageUrl, String keepsource, String playSrc, long originalFileSize, long timestamp, String aac_link,
                        List<String> cdnTypes) {
        this.fullmp4 = fullmp4;
        this.vid = vid;
        this.outBr = outBr;
        this.teaserUrl = teaserUrl;
        this.swfLink = swfLink;
        this.hlsLevel = hlsLevel;
        this.myBr = myBr;
        this.status = status;
        this.seed = seed;
        this.videoLink = videoLink;
        this.videoSRT = videoSRT;
        this.mp4 = mp4;
        this.resolution = resolution;
        this.teaserShow = teaserShow;
        this.hlsIndex = hlsIndex;
        this.hls = hls;
        this.dfNum = dfNum;
        this.seedConst = seedConst;
        this.interactiveVideo = interactiveVideo;
        this.fileSize = fileSize;
        this.duration = duration;
        this.title = title;
        this.firstImage = firstImage;
        this.ratio = ratio;
        this.disableHost = disableHost;
        this.player = player;
        this.openDanmu = openDanmu;
        this.outflow = outflow;
        this.adMatterMap = adMatterMap;
        this.validUrl = validUrl;
        this.settingType = settingType;
        this.teaserTime = teaserTime;
        this.enableHost = enableHost;
        this.timeoutFlow = timeoutFlow;
        this.isFromDownload = isFromDownload;
        this.tsFileSize = tsFileSize;
        this.cataTree = cataTree;
        this.cataId = cataId;
        this.hls15XIndex = hls15XIndex;
        this.hls15X = hls15X;
        this.hlsIndex2 = hlsIndex2;
        this.hls2 = hls2;
        this.packageUrl = packageUrl;
        this.keepsource = keepsource;
        this.playSourceUrl = playSrc;
        this.sourceFileSize = originalFileSize;
        this.timestamp = timestamp;
        this.aac_link = aac_link;
        this.cdnTypes = cdnTypes;
    }

    public PolyvVideoVO(int outBr, String teaserUrl,
                        String swfLink, String hlsLevel, int myBr, int status, int seed,
                        String videoLink, Map<String, String> videoSRT, List<String> mp4,
                        List<PolyvResolutionVO> resolution, int teaserShow,
                        String hlsIndex, List<String> hls, int dfNum, boolean interactiveVideo,
                        List<Long> fileSize, String duration, String title, String firstImage,
                        double ratio, String disableHost, PolyvPlayerVO player, int openDanmu,
                        boolean outflow, Map<String, List<PolyvADMatterVO>> adMatterMap,
                        String validUrl, int settingType, int teaserTime, String enableHost,
                        boolean timeoutFlow, boolean isFromDownload, int fullmp4, List<Long> tsFileSize, String cataTree, long cataId,
                        String hls15XIndex, List<String> hls15X, int seedConst, String hlsIndex2, List<String> hls2,
                        List<String> packageUrl, String keepsource, String playSc, long originalFileSize) {
        // Delegates to the full form below with timestamp 0 and an empty aac_link, so hasAudioPath
        // returns false for objects built this way.
        this(outBr, teaserUrl, swfLink, hlsLevel, myBr, status,
                seed, videoLink, videoSRT, mp4, resolution, teaserShow, hlsIndex, hls,
                dfNum, interactiveVideo, fileSize, duration, title, firstImage, ratio,
                disableHost, player, openDanmu, outflow, adMatterMap, validUrl, settingType,
                teaserTime, enableHost, timeoutFlow, isFromDownload, fullmp4, tsFileSize, cataTree, cataId, hls15XIndex, hls15X, seedConst, hlsIndex2, hls2, packageUrl, keepsource, playSc, originalFileSize, 0, "");
    }

    public PolyvVideoVO(int outBr, String teaserUrl,
                        String swfLink, String hlsLevel, int myBr, int status, int seed,
                        String videoLink, Map<String, String> videoSRT, List<String> mp4,
                        List<PolyvResolutionVO> resolution, int teaserShow,
                        String hlsIndex, List<String> hls, int dfNum, boolean interactiveVideo,
                        List<Long> fileSize, String duration, String title, String firstImage,
                        double ratio, String disableHost, PolyvPlayerVO player, int openDanmu,
                        boolean outflow, Map<String, List<PolyvADMatterVO>> adMatterMap,
                        String validUrl, int settingType, int teaserTime, String enableHost,
                        boolean timeoutFlow, boolean isFromDownload, int fullmp4, List<Long> tsFileSize, String cataTree, long cataId,
                        String hls15XIndex, List<String> hls15X, int seedConst, String hlsIndex2, List<String> hls2,
                        List<String> packageUrl, String keepsource, String playSc, long originalFileSize, long timestamp, String aac_link) {
        this.fullmp4 = fullmp4;
        this.outBr = outBr;
        this.teaserUrl = teaserUrl;
        this.swfLink = swfLink;
        this.hlsLevel = hlsLevel;
        this.myBr = myBr;
        this.status = status;
        this.seed = seed;
        this.videoLink = videoLink;
        this.videoSRT = videoSRT;
        this.mp4 = mp4;
        this.resolution = resolution;
        this.teaserShow = teaserShow;
        this.hlsIndex = hlsIndex;
        this.hls = hls;
        this.dfNum = dfNum;
        this.interactiveVideo = interactiveVideo;
        this.fileSize = fileSize;
        this.duration = duration;
        this.title = title;
        this.firstImage = firstImage;
        this.ratio = ratio;
        this.disableHost = disableHost;
        this.player = player;
        this.openDanmu = openDanmu;
        this.outflow = outflow;
        this.adMatterMap = adMatterMap;
        this.validUrl = validUrl;
        this.settingType = settingType;
        this.teaserTime = teaserTime;
        this.enableHost = enableHost;
        this.timeoutFlow = timeoutFlow;
        this.isFromDownload = isFromDownload;
        this.tsFileSize = tsFileSize;
        // "12,34" becomes [12, 34], and empty text gives an empty list. A piece that is not a
        // number, or that has surrounding spaces, makes Long.parseLong throw
        // NumberFormatException, which leaves the constructor.
        List<Long> tempCataTree = new ArrayList<Long>();
        if (!TextUtils.isEmpty(cataTree)) {
            String[] strings = cataTree.split(",");
            for (String str : strings) {
                tempCataTree.add(Long.parseLong(str));
            }
        }
        this.cataTree = tempCataTree;
        this.cataId = cataId;
        this.hls15XIndex = hls15XIndex;
        this.hls15X = hls15X;
        this.seedConst = seedConst;
        this.hlsIndex2 = hlsIndex2;
        this.hls2 = hls2;
        this.packageUrl = packageUrl;
        this.keepsource = keepsource;
        this.playSourceUrl = playSc;
        this.sourceFileSize = originalFileSize;
        this.timestamp = timestamp;
        this.aac_link = aac_link;

    }


    public String getAacLink() {
        return aac_link;
    }

    public void setAacLink(String aac_link) {
        this.aac_link = aac_link;
    }

    public int getFullmp4() {
        return fullmp4;
    }

    public void setFullmp4(int fullmp4) {
        this.fullmp4 = fullmp4;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getOutBr() {
        return outBr;
    }

    /**
     * 获取插片播放地址,如果新片头开关打开就是取新的,如果没有则走老接口
     */
    public String getTeaserUrl() {
        if (getPlayer().isHaveNewTeaser()) {
            return getPlayer().getTeaserUrl();
        }
        return teaserUrl;
    }

    public String getSwfLink() {
        return swfLink;
    }

    public String getHlsLevel() {
        return hlsLevel;
    }

    public int getMyBr() {
        return myBr;
    }

    public int getStatus() {
        return status;
    }

    public int getSeed() {
        return seed;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public Map<String, String> getVideoSRT() {
        return videoSRT;
    }

    public List<String> getMp4() {
        return mp4;
    }

    public List<PolyvResolutionVO> getResolution() {
        return resolution;
    }

    /**
     * 获取插片形式,如果新片头开关打开就是取新的,如果没有则走老接口
     */
    public int getTeaserShow() {
        // Returns the player's show mode when the new settings are on, otherwise the value from
        // the top-level "teaser_show" key.
        if (getPlayer().isHaveNewTeaser()) {
            return getPlayer().getTeaserShow();
        }
        return teaserShow;
    }

    public String getHlsIndex() {
        return hlsIndex;
    }

    public List<String> getHls() {
        return hls;
    }

    public int getDfNum() {
        return dfNum;
    }

    public int getSeedConst() {
        return seedConst;
    }

    public boolean isInteractiveVideo() {
        return interactiveVideo;
    }

    public List<Long> getFileSize() {
        return fileSize;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Parses the duration text as seconds: "12.5" becomes 12500 ms. Empty or non-numeric text is
     * logged and yields 0. Going through float means very long durations lose some precision
     * before the multiplication.
     */
    public long getDuration2Millisecond() {
        long d = 0l;
        try {
            d = (long) (Float.parseFloat(getDuration()) * 1000);
        } catch (Exception e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
        }
        return d;
    }

    public void setAac_filesize(long aac_filesize) {
        this.aac_filesize = aac_filesize;
    }

    public long getAac_filesize() {
        return aac_filesize;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstImage() {
        return firstImage;
    }

    public double getRatio() {
        return ratio;
    }

    public String getDisableHost() {
        return disableHost;
    }

    public PolyvPlayerVO getPlayer() {
        return player;
    }

    public int getOpenDanmu() {
        return openDanmu;
    }

    public boolean isOutflow() {
        return outflow;
    }


    public Map<String, List<PolyvADMatterVO>> getAdMatterMap() {
        return adMatterMap;
    }

    public String getValidUrl() {
        return validUrl;
    }

    public int getSettingType() {
        return settingType;
    }

    /**
     * 获取插片时间,如果新片头开关打开就是取新的,如果没有则走老接口
     */
    public int getTeaserTime() {
        // Returns the player's teaser time when the new settings are on, otherwise the top-level
        // "teaser_time" value.
        if (getPlayer().isHaveNewTeaser()) {
            return getPlayer().getTeaserTime();
        }
        return teaserTime;
    }

    public String getEnableHost() {
        return enableHost;
    }

    public boolean isTimeoutFlow() {
        return timeoutFlow;
    }

    public boolean isFromDownload() {
        return isFromDownload;
    }

    public void setFromDownload(boolean isFromDownload) {
        this.isFromDownload = isFromDownload;
    }

    public List<Long> getTsFileSize() {
        return tsFileSize;
    }

    @Deprecated
    public long getTsFileSize(int bitrate) {

        if (tsFileSize.isEmpty()) {
            return getFileSize(bitrate);
        }
        if (tsFileSize.size() >= bitrate) {
            return tsFileSize.get(bitrate - 1);
        }
        return -1;
    }

    public String getCataTree() {
        // Joins the ids with commas and no trailing separator: [12, 34] gives "12,34" and an empty
        // list gives "". This is the form the String constructor splits again.
        StringBuilder sb = new StringBuilder();
        int size = cataTree.size();
        int i = 0;
        for (Long tmp : cataTree) {
            sb.append(tmp);
            if (i + 1 < size) {
                sb.append(",");
            }
            i++;
        }
        return sb.toString();
    }

    public List<Long> getCataTreeList() {
        return cataTree;
    }

    public long getCataId() {
        return cataId;
    }

    public String getHls15XIndex() {
        return hls15XIndex;
    }

    public List<String> getHls15X() {
        return hls15X;
    }

    public String getHlsIndex2() {
        return hlsIndex2;
    }

    public List<String> getHls2() {
        return hls2;
    }

    public List<String> getPackageUrl() {
        return packageUrl;
    }

    public String getKeepsource() {
        return keepsource;
    }

    public String getPlaySourceUrl() {
        return playSourceUrl;
    }

    @Deprecated
    public long getSourceFileSize() {
        return sourceFileSize;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isMp3Source() {
        // True only for type 4 (keepsource "1") when the source URL ends in ".mp3", compared
        // case-insensitively. getPlaySourceUrl must be non-null whenever keepsource is "1".
        return getVideoType() == 4 && getPlaySourceUrl().toLowerCase().endsWith(".mp3");
    }

    public
    long getFileSizeMatchFileType(int bitrate, int fileType) {
        // fileType 0 looks up the video file size for the current type and bitrate, 1 returns the
        // separate audio size, and any other value returns -1. The bitrate is ignored for audio.
        if (0 == fileType) {
            return getFileSizeMatchVideoType(bitrate);
        } else if (1 == fileType) {
            return getAac_filesize();
        }
        return -1;
    }

    public
    long getFileSizeMatchVideoType(int bitrate, int fileType) {
        // Same result as getFileSizeMatchFileType with the same arguments.
        return getFileSizeMatchFileType(bitrate, fileType);
    }

    public
    long getFileSizeMatchVideoType(int bitrate) {
        // Picks the size list that matches how getVideoType classifies the video: type 1 and
        // unknown types use the plain file sizes, types 2 and 3 the TS sizes (which fall back to
        // the plain sizes when empty), and type 4 the single source-file size, ignoring bitrate.
        long fileSize = -1;
        int videoType = getVideoType();
        switch (videoType) {
            case 1:
                fileSize = getFileSize(bitrate);
                break;
            case 2:
                fileSize = getTsFileSize(bitrate);
                break;
            case 3:
                fileSize = getTsFileSize(bitrate);
                break;
            case 4:
                fileSize = getSourceFileSize();
                break;
            default:
                fileSize = getFileSize(bitrate);
                break;
        }
        return fileSize;
    }

    public List<Long> getFileSizeList() {
        // For type 4 the method returns a new one-element list holding the source size. For the
        // other types it returns the stored list itself, so changes made by the caller affect this
        // object.
        List<Long> fileSizeList = new ArrayList<Long>();
        int videoType = getVideoType();
        switch (videoType) {
            case 1:
                fileSizeList = getFileSize();
                break;
            case 2:
                fileSizeList = getTsFileSize();
                break;
            case 3:
                fileSizeList = getTsFileSize();
                break;
            case 4:
                fileSizeList.add(getSourceFileSize());
                break;
            default:
                fileSizeList = getFileSize();
                break;
        }
        return fileSizeList;
    }


    /**
     * 根据keepsource、seed和fullmp4判断返回的视频类型
     */
    public int getVideoType() {
        // Conditions are checked in order. keepsource "1" wins over everything and gives 4. seed 0
        // with fullmp4 0 gives 1, seed 0 with fullmp4 1 gives 2, and seed 1 with fullmp4 0 gives
        // 3. Any other pair, such as seed 2 with fullmp4 0, falls through to 1.
        if ("1".equals(getKeepsource())) { //keepsource为1时表示原文件
            return 4;
        } else if (getSeed() == 0 && getFullmp4() == 0) {
            return 1;
        } else if (getSeed() == 0 && getFullmp4() == 1) {
            return 2;
        } else if (getSeed() == 1 || getFullmp4() == 1) {
            return 3;
        } else {
            return 1;
        }
    }

    public boolean isHaveAdvertFirst() {
        // Looks only at ads stored under location "1". An ad counts only if its category id
        // appears in this video's category path and its URL is recognised as an image or a video.
        // The first such match returns true.
        if (!getAdMatterMap().isEmpty() && getAdMatterMap().containsKey("1")) {
            List<PolyvADMatterVO> adMatterVOs = getAdMatterMap().get("1");
            if (!adMatterVOs.isEmpty()) {
                List<Long> currentCataTree = getCataTreeList();
                for (PolyvADMatterVO adMatterVO : adMatterVOs) {
                    if (currentCataTree.contains(adMatterVO.getCataId())) {
                        String matterUrl = adMatterVO.getMatterUrl();
                        if (PolyvSDKUtil.isImageUrl(matterUrl)) {
                            return true;
                        } else if (PolyvSDKUtil.isVideoUrl(matterUrl)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isHaveAdvertLast() {
        // Same rule as isHaveAdvertFirst but for location "3": a matching category id plus an
        // image or video URL.
        if (!getAdMatterMap().isEmpty() && getAdMatterMap().containsKey("3")) {
            List<PolyvADMatterVO> adMatterVOs = getAdMatterMap().get("3");
            if (!adMatterVOs.isEmpty()) {
                List<Long> currentCataTree = getCataTreeList();
                for (PolyvADMatterVO adMatterVO : adMatterVOs) {
                    if (currentCataTree.contains(adMatterVO.getCataId())) {
                        String matterUrl = adMatterVO.getMatterUrl();
                        if (PolyvSDKUtil.isImageUrl(matterUrl)) {
                            return true;
                        } else if (PolyvSDKUtil.isVideoUrl(matterUrl)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isHaveTeaser() {
        // With the new settings enabled, the player alone decides. Otherwise a teaser needs a
        // non-zero show mode and a URL recognised as a video or an image.
        if (getPlayer().isHaveNewTeaser()) {
            return getPlayer().isHaveTeaser();
        }
        return getTeaserShow() != 0
                && (
                PolyvSDKUtil.isVideoUrl(getTeaserUrl()) || PolyvSDKUtil.isImageUrl(getTeaserUrl())
        );
    }

    /**
     * 音频是否存在
     */
    public boolean hasAudioPath() {
        // Audio exists when "aac_link" held non-empty text; constructors that receive no link
        // leave this false.
        return !TextUtils.isEmpty(aac_link);
    }


    public List<String> getCdnTypes() {
        return cdnTypes;
    }

    public void setCdnTypes(List<String> cdnTypes) {
        this.cdnTypes = cdnTypes;
    }


    public List<String> getTsCdns() {
        return tsCdns;
    }

    public void setTsCdns(List<String> tsCdns) {
        this.tsCdns = tsCdns;
    }

    public List<Videokeyframe> getVideokeyframes() {
        return videokeyframes;
    }

    public void setVideokeyframes(List<Videokeyframe> videokeyframes) {
        this.videokeyframes = videokeyframes;
    }

    public boolean isSecure() {
        return isSecure;
    }

    public void setSecure(boolean secure) {
        isSecure = secure;
    }

    public long getSaveTimeMillis() {
        return saveTimeMillis;
    }

    public void setSaveTimeMillis(long saveTimeMillis) {
        this.saveTimeMillis = saveTimeMillis;
    }

    /**
     * One keyframe marker from the "videokeyframes" array. The fields are stored as received;
     * nothing here checks that hours, minutes and seconds agree with keytime.
     */
    public static class Videokeyframe {
        private int houts;//时钟数
        private int id;//关键帧id
        private int minutes;//分钟数
        private int keytime;//总时间(秒)
        private int seconds;//秒数
        private String keycontext;

        public Videokeyframe(int houts, int id, int minutes, int keytime, int seconds, String keycontext) {
            this.houts = houts;
            this.id = id;
            this.minutes = minutes;
            this.keytime = keytime;
            this.seconds = seconds;
            this.keycontext = keycontext;
        }

        public int getHouts() {
            return houts;
        }

        public void setHouts(int houts) {
            this.houts = houts;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMinutes() {
            return minutes;
        }

        public void setMinutes(int minutes) {
            this.minutes = minutes;
        }

        public int getKeytime() {
            return keytime;
        }

        public void setKeytime(int keytime) {
            this.keytime = keytime;
        }

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public String getKeycontext() {
            return keycontext;
        }

        public void setKeycontext(String keycontext) {
            this.keycontext = keycontext;
        }

        @Override
        public String toString() {
            // Debug text with every field, with keycontext wrapped in single quotes.
            return "Videokeyframe{" +
                    "houts=" + houts +
                    ", id=" + id +
                    ", minutes=" + minutes +
                    ", keytime=" + keytime +
                    ", seconds=" + seconds +
                    ", keycontext='" + keycontext + '\'' +
                    '}';
        }
    }

    public String getPpt() {
        return ppt;
    }

    public void setPpt(String ppt) {
        this.ppt = ppt;
    }

    public boolean hasPPT() {
        // Only the exact lowercase text "true" counts; a null, empty or differently cased value
        // gives false.
        return "true".equals(ppt);
    }

    public boolean isPpt() {
        // Same answer as hasPPT.
        return hasPPT();
    }

    public int getReportFreq() {
        return reportFreq;
    }

    public void setReportFreq(int reportFreq) {
        this.reportFreq = reportFreq;
    }

    /**
     * Read from "hlsDrmVersion", 0 when absent; not copied through copyToVideo.
     */
    private int hlsDrmVersion;

    public void setHlsDrmVersion(int hlsDrmVersion) {
        this.hlsDrmVersion = hlsDrmVersion;
    }

    public int getHlsDrmVersion() {
        return hlsDrmVersion;
    }

    /**
     * Cached token and the callback used to refresh it; both stay null until set from outside.
     */
    private PolyvTokenVO tokenVO = null;
    private IPolyvVideoTokenRequestListener tokenRequestListener = null;

    public void setTokenVO(PolyvTokenVO tokenVO) {
        this.tokenVO = tokenVO;
    }

    /**
     * 获取token，没有token、保存超过5分钟或已过期时通过监听器重新请求
     */
    @Nullable
    private PolyvTokenVO getTokenVO(boolean throwError) {
        if (tokenVO == null) {
            boolean requested = false;
            if (tokenRequestListener != null) {
                requested = tokenRequestListener.requestToken(this, throwError);
            }
            if (!requested) {
                return null;
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        Log.d(TAG, "currentTimeMillis - this.tokenVO.getSaveTimeMillis() = " + currentTimeMillis + " - "
                + tokenVO.getSaveTimeMillis() + " = " + (currentTimeMillis - tokenVO.getSaveTimeMillis())
                + " > " + 300000);
        Log.d(TAG, "currentTimeMillis > this.tokenVO.getTokenDataVO().getExpiredTime()" + currentTimeMillis + " > "
                + tokenVO.getTokenDataVO().getExpiredTime() + " = "
                + (tokenVO.getTokenDataVO().getExpiredTime() - currentTimeMillis));
        // Refreshes when the token was saved more than 300000 ms (five minutes) ago or its expiry
        // time has passed. Saved at 1,000,000 and checked at 1,400,000 gives 400,000 > 300,000, so
        // a new request is made. The refreshed token is returned without being checked again.
        if (currentTimeMillis - tokenVO.getSaveTimeMillis() > 300000L
                || currentTimeMillis > tokenVO.getTokenDataVO().getExpiredTime()) {
            boolean requested = false;
            if (tokenRequestListener != null) {
                requested = tokenRequestListener.requestToken(this, throwError);
            }
            if (!requested) {
                return null;
            }
        }
        return tokenVO;
    }

    @Nullable
    public String getTokenHost(boolean throwError) {
        // Returns null whenever getTokenVO cannot supply a token; throwError is passed on to the
        // listener.
        PolyvTokenVO tokenVO = getTokenVO(throwError);
        if (tokenVO == null) {
            return null;
        }
        return tokenVO.getTokenHost();
    }

    @Nullable
    public String getToken(boolean throwError) {
        // Same lookup as getTokenHost, returning the token text from the token data instead of the
        // host.
        PolyvTokenVO tokenVO = getTokenVO(throwError);
        if (tokenVO == null) {
            return null;
        }
        return tokenVO.getTokenDataVO().getToken();
    }

    /**
     * Must be set before the first token lookup; without it, a missing or stale token makes the
     * lookups return null.
     */
    public void setTokenRequestListener(IPolyvVideoTokenRequestListener tokenRequestListener) {
        this.tokenRequestListener = tokenRequestListener;
    }


    /**
     * Null until fromJSONObject sets them; after a parse the code defaults to "0" and the tips to
     * "".
     */
    private String playerErrorCode;

    private String playerErrorTipsZhCn;

    private String playerErrorTipsEn;
}
