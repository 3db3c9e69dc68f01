/*
 * Holds the metadata of one video as parsed from a JSON object, and answers questions derived from
 * it: the video type, whether it plays as HLS, which file size applies, and whether teasers, ads,
 * audio or a marquee URL exist. fromJSONObject reads every key with an opt default, builds the
 * nested lists and maps, passes the core values to the long constructor and then applies the
 * remaining fields through setters. copyToVideo rebuilds the same data as a Video, which is what
 * the deprecated asynchronous loadVideo hands to its listener. Tokens are cached in the instance
 * and refreshed through a listener whenever none is held or the held one is stale.
 */
package com.easefun.polyvsdk.vo;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.vo.listener.IPLVSDKVideoTokenRequestListener;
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

public class PolyvVideoVO {
    /**
     * Shared log tag, used both by instance methods and by the static nested loader task.
     */
    private static final String TAG = PolyvVideoVO.class.getSimpleName();

    /**
     * Filled from the "hls_backup" array after construction, not through the constructor, so an
     * instance made with the no-argument constructor keeps it null until setHls_backup is called.
     */
    private List<String> hls_backup;

    public List<String> getHls_backup() {
        return hls_backup;
    }

    public void setHls_backup(List<String> hls_backup) {
        this.hls_backup = hls_backup;
    }

    /**
     * Read from the "httpdns-ttl" key, which falls back to 600 when absent; like hls_backup it is
     * set only through its setter.
     */
    private long httpTTL;

    public long getHttpTTL() {
        return httpTTL;
    }

    public void setHttpTTL(long httpTTL) {
        this.httpTTL = httpTTL;
    }

    /**
     * fromJSONObject always stores a value here, "0" when the JSON has no usable playerError
     * object or no code inside it.
     */
    public String getPlayerErrorCode() {
        return playerErrorCode;
    }

    public void setPlayerErrorCode(String playErrorCode) {
        this.playerErrorCode = playErrorCode;
    }

    public String getPlayerErrorTipsZhCn() {
        return playerErrorTipsZhCn;
    }

    public void setPlayerErrorTipsZhCn(String playErrorTipsZhCn) {
        this.playerErrorTipsZhCn = playErrorTipsZhCn;
    }

    public String getPlayerErrorTipsEn() {
        return playerErrorTipsEn;
    }

    public void setPlayerErrorTipsEn(String playErrorTipsEn) {
        this.playerErrorTipsEn = playErrorTipsEn;
    }

    /**
     * Loads a video's JSON on a background thread and delivers the converted Video to the listener
     * on the main thread; being static, it keeps no reference to any outer instance.
     */
    private static class LoadVideoJson extends AsyncTask<String, Void, PolyvVideoVO> {
        private final PolyvVideoVOLoadedListener listener;

        public LoadVideoJson(PolyvVideoVOLoadedListener l) {
            this.listener = l;
        }

        @Override
        protected PolyvVideoVO doInBackground(String... params) {
            PolyvVideoVO v = null;
            try {
                // params[0] is the vid given to execute; any failure is logged and v stays null
                // rather than the exception reaching the main thread.
                v = PolyvSDKUtil.loadVideoJSON2Video(params[0]);
            } catch (Exception e) {
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            }
            return v;
        }

        @Override
        protected void onPostExecute(PolyvVideoVO v) {
            super.onPostExecute(v);
            // copyToVideo turns a null result into null, so the listener receives null whenever
            // loading failed; the listener itself must not be null.
            this.listener.onloaded(copyToVideo(v));
        }
    }

    /**
     * 异步获取视频信息, 并以转换后的{@link Video}回调<BR>
     *
     * @param vid
     * @param listener
     */
    @Deprecated
    public static void loadVideo(String vid, PolyvVideoVOLoadedListener listener) {
        // AsyncTask requires execute to be called from the main thread; the callback arrives there
        // as well.
        new LoadVideoJson(listener).execute(vid);
    }

    /**
     * 获取视频清晰度的Byte大小
     *
     * @param clarity 视频清晰度
     */
    @Deprecated
    public long getFileSize(int clarity) {
        // clarity is 1-based and maps to index clarity - 1, e.g. sizes [100, 200, 300] give 200
        // for clarity 2 and -1 for clarity 4; callers must pass a clarity of at least 1.
        if (this.fileSize.size() >= clarity) {
            return this.fileSize.get(clarity - 1);
        }
        return -1;
    }

    @NonNull
    public static PolyvVideoVO fromJSONObject(@NonNull String vid, @NonNull JSONObject jsonObject) {
        // Same parsing with isFromDownload set to false.
        return fromJSONObject(vid, jsonObject, false);
    }

    @NonNull
    public static PolyvVideoVO fromJSONObject(@NonNull String vid, @NonNull JSONObject jsonObject, boolean isFromDownload) {
        // Each scalar uses an opt getter, so a missing or mistyped key yields the given default
        // instead of throwing; defaults that differ from zero include reportFreq 10, httpDns -1,
        // httpdns-ttl 600 and aac_filesize -1.
        int outBr = jsonObject.optInt("out_br", 0);
        String teaserUrl = jsonObject.optString("teaser_url", "");
        String swfLink = jsonObject.optString("swf_link", "");
        String hlsLevel = jsonObject.optString("hlsLevel", "");
        int myBr = jsonObject.optInt("my_br", 0);
        int status = jsonObject.optInt("status", 0);
        int seed = jsonObject.optInt("seed", 0);
        int fullmp4 = jsonObject.optInt("fullmp4", 0);
        String videoLink = jsonObject.optString("videolink", "");
        int reportFreq = jsonObject.optInt("reportFreq", 10);
        // Without an explicit fallback, optString gives an empty string for a missing key.
        String httpDnsKey = jsonObject.optString("httpDnsKey");
        int httpDns = jsonObject.optInt("httpDns", -1);
        // A LinkedHashMap keeps the language entries in the order the JSON object's key iterator
        // returns them.
        Map<String, String> videoSRT = new LinkedHashMap<>();
        JSONObject childJSONObject = jsonObject.optJSONObject("video_srt");
        if (childJSONObject != null) {
            Iterator<String> iterator = childJSONObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                videoSRT.put(key, childJSONObject.optString(key, ""));
            }
        }

        // Each "srt" element becomes a title and URL pair; the list stays empty when the array is
        // absent.
        JSONArray jsonArray_srt = jsonObject.optJSONArray("srt");
        List<PolyvSRTItemVO> videoSRTList = new ArrayList<>();
        if (jsonArray_srt != null) {
            for (int i = 0; i < jsonArray_srt.length(); i++) {
                JSONObject jsonObject_srt = jsonArray_srt.optJSONObject(i);
                String title = jsonObject_srt.optString("title");
                String url = jsonObject_srt.optString("url");
                videoSRTList.add(new PolyvSRTItemVO(title, url));
            }
        }

        // Same pattern as "srt", with an extra position string per element.
        JSONArray jsonArray_matchSrts = jsonObject.optJSONArray("match_srt");
        List<PolyvMatchSRTVO> matchSrts = new ArrayList<>();
        if (jsonArray_matchSrts != null) {
            for (int i = 0; i < jsonArray_matchSrts.length(); i++) {
                JSONObject jsonObject_matchSrt = jsonArray_matchSrts.optJSONObject(i);
                String position = jsonObject_matchSrt.optString("position");
                String title = jsonObject_matchSrt.optString("title");
                String url = jsonObject_matchSrt.optString("url");
                matchSrts.add(new PolyvMatchSRTVO(position, title, url));
            }
        }

        JSONArray childJSONArray;
        int length;
        List<String> mp4 = new ArrayList<>();
        childJSONArray = jsonObject.optJSONArray("mp4");
        // length is captured once in the condition and reused as the loop bound; an absent or
        // empty array leaves the list empty.
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                mp4.add(childJSONArray.optString(i, ""));
            }
        }
        List<PolyvResolutionVO> resolution = new ArrayList<>();
        childJSONArray = jsonObject.optJSONArray("resolution");
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                String resolutionStr = childJSONArray.optString(i, "");
                // Empty entries and the literal text null are skipped with a warning, so this list
                // can be shorter than the source array and its indices need not match other
                // per-clarity lists.
                if (TextUtils.isEmpty(resolutionStr) || "null".equals(resolutionStr)) {
                    Log.w(TAG, "Parse resolution fail for input string: " + resolutionStr);
                    continue;
                }
                // "1280x720" splits into ["1280", "720"] and becomes width 1280, height 720; "720"
                // gives one part and is skipped; extra parts such as in "1x2x3" are ignored,
                // giving 1 and 2.
                String[] pair = resolutionStr.split("x");
                if (pair.length < 2) {
                    Log.w(TAG, "Parse resolution fail for input string: " + resolutionStr);
                    continue;
                }
                try {
                    // Non-numeric parts, e.g. "axb", throw NumberFormatException, which is logged
                    // and the entry dropped.
                    resolution.add(new PolyvResolutionVO(Integer.parseInt(pair[0]), Integer.parseInt(pair[1])));
                } catch (NumberFormatException e) {
                    Log.w(TAG, e);
                }
            }
        }
        int teaserShow = jsonObject.optInt("teaser_show", 0);
        String hlsIndex = jsonObject.optString("hlsIndex", "");
        List<String> hls = new ArrayList<>();
        childJSONArray = jsonObject.optJSONArray("hls");
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                hls.add(childJSONArray.optString(i, ""));
            }
        }

        List<String> hls_backup = new ArrayList<>();
        childJSONArray = jsonObject.optJSONArray("hls_backup");
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                hls_backup.add(childJSONArray.optString(i, ""));
            }
        }

        int dfNum = jsonObject.optInt("df_num", 0);
        boolean interactiveVideo = jsonObject.optBoolean("interactive_video", false);
        List<Long> fileSize = new ArrayList<>();
        childJSONArray = jsonObject.optJSONArray("filesize");
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                // Non-numeric elements read as 0, so the list length always equals the array
                // length.
                fileSize.add(childJSONArray.optLong(i, 0));
            }
        }
        String duration = jsonObject.optString("duration", "");
        String title = jsonObject.optString("title", "");
        String firstImage = jsonObject.optString("first_image", "");
        double ratio = jsonObject.optDouble("ratio", 0d);
        String disableHost = jsonObject.optString("disable_host", "");
        PolyvPlayerVO player;
        JSONObject jsonObjectPlayer = jsonObject.optJSONObject("player");
        String playerTeaserUrl = "";
        int playerTeaserShow = 0;
        int playerTeaserTime = 0;
        String subtitlesEnabled = "";
        String subtitlesDoubleDefault = "";
        String subtitlesDoubleEnabled = "";
        // A "player" object carrying a teaser_show key marks the new teaser as present and
        // supplies its URL, show flag and time; without that key the Player records no new teaser
        // and keeps the empty URL and zeros.
        if (jsonObjectPlayer != null) {
            if (jsonObjectPlayer.has("teaser_show")) {    //有新片头广告，与旧的片头广告兼容
                playerTeaserUrl = jsonObjectPlayer.optString("teaser_url", "");
                playerTeaserShow = jsonObjectPlayer.optInt("teaser_show", 0);
                playerTeaserTime = jsonObjectPlayer.optInt("teaser_time", 0);
                player = new Video.Player(true, playerTeaserUrl, playerTeaserShow, playerTeaserTime);
            } else {    //旧的片头广告
                player = new Video.Player(false, playerTeaserUrl, playerTeaserShow, playerTeaserTime);
            }
            // Missing subtitle flags default to "N"; only the exact, case-sensitive "Y" turns a
            // flag on.
            subtitlesEnabled = jsonObjectPlayer.optString("subtitlesEnabled", "N");
            subtitlesDoubleDefault = jsonObjectPlayer.optString("subtitlesDoubleDefault", "N");
            subtitlesDoubleEnabled = jsonObjectPlayer.optString("subtitlesDoubleEnabled", "N");
            player.setSubtitlesEnabled(subtitlesEnabled.equals("Y"));
            player.setSubtileDefaultDouble(subtitlesDoubleDefault.equals("Y"));
            player.setSubtitleDoubleEnable(subtitlesDoubleEnabled.equals("Y"));
            List<PolyvSubtitleVO> subtitles = new ArrayList<>();
            JSONArray jsonArray_subtitles = jsonObjectPlayer.optJSONArray("subtitles");
            if (jsonArray_subtitles != null) {
                for (int i = 0; i < jsonArray_subtitles.length(); i++) {
                    JSONObject jsonObject_subtitle = jsonArray_subtitles.optJSONObject(i);
                    // Non-object elements are skipped, so the subtitle list may be shorter than
                    // the JSON array.
                    if (jsonObject_subtitle != null) {
                        int fontSize = jsonObject_subtitle.optInt("fontSize", 0);
                        String fontColor = jsonObject_subtitle.optString("fontColor", "");
                        String fontBold = jsonObject_subtitle.optString("fontBold", "");
                        String fontItalics = jsonObject_subtitle.optString("fontItalics", "");
                        String backgroundColor = jsonObject_subtitle.optString("backgroundColor", "");
                        String style = jsonObject_subtitle.optString("style", "");
                        String position = jsonObject_subtitle.optString("position", "");
                        PolyvSubtitleVO subtitleVO = new PolyvSubtitleVO();
                        subtitleVO.setFontSize(fontSize);
                        subtitleVO.setFontColor(fontColor);
                        // Bold and italics are true only for exactly "Y"; style and position are
                        // stored as raw strings.
                        subtitleVO.setFontBold(fontBold.equals("Y"));
                        subtitleVO.setFontItalics(fontItalics.equals("Y"));
                        subtitleVO.setBackgroundColor(backgroundColor);
                        subtitleVO.setDouble(style);
                        subtitleVO.setPosition(position);
                        subtitles.add(subtitleVO);
                    }
                }
            }
            player.setSubtitles(subtitles);
        } else {
            // With no "player" object at all, the Player has no new teaser and none of the
            // subtitle setters are called.
            player = new Video.Player(false, playerTeaserUrl, playerTeaserShow, playerTeaserTime);
        }
        int openDanmu = jsonObject.optInt("openDanmu", 0);
        boolean outflow = jsonObject.optBoolean("outflow", false);
        // Ads are grouped by their "location" string, with a missing location grouped under the
        // empty string; order within each group follows the array, and isHaveAdvertFirst and
        // isHaveAdvertLast look up groups "1" and "3".
        Map<String, List<PolyvADMatterVO>> adMatterMap = new HashMap<>();
        childJSONArray = jsonObject.optJSONArray("adMatter");
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                childJSONObject = childJSONArray.optJSONObject(i);
                if (childJSONObject != null) {
                    String location = childJSONObject.optString("location", "");
                    List<PolyvADMatterVO> adMatterList;
                    // Ensures each location gets exactly one list, created on first sight and
                    // appended to afterwards.
                    if (adMatterMap.containsKey(location)) {
                        adMatterList = adMatterMap.get(location);
                    } else {
                        adMatterList = new ArrayList<>();
                        adMatterMap.put(location, adMatterList);
                    }
                    adMatterList.add(PolyvADMatterVO.fromJSONObject(childJSONObject));
                }
            }
        }
        String validUrl = jsonObject.optString("validUrl", "");
        String validUrl2 = jsonObject.optString("validUrl2", "");
        String playauth = jsonObject.optString("playauth", "");
        int settingType = jsonObject.optInt("setting_type", 0);
        int teaserTime = jsonObject.optInt("teaser_time", 0);
        String enableHost = jsonObject.optString("enable_host", "");
        boolean timeoutFlow = jsonObject.optBoolean("timeoutflow", false);
        List<Long> tsFileSize = new ArrayList<>();
        childJSONArray = jsonObject.optJSONArray("tsfilesize");
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                tsFileSize.add(childJSONArray.optLong(i, 0));
            }
        }
        String cataTree = jsonObject.optString("catatree", "");
        long cataId = jsonObject.optLong("cataid", 0);
        String hls15XIndex = jsonObject.optString("hls_15x_Index", "");
        List<String> hls15X = new ArrayList<>();
        // Unlike resolution, elements reading as the text null are replaced by empty strings
        // rather than dropped, so this list's length and positions match the source array.
        childJSONArray = jsonObject.optJSONArray("hls_15x");
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                String value = childJSONArray.optString(i, "");
                if ("null".equals(value)) {
                    hls15X.add("");
                    continue;
                }
                hls15X.add(value);
            }
        }
        int seedConst = jsonObject.optInt("seed_const", 0);
        String hls302 = jsonObject.optString("hls302", "");
        String hlsIndex2 = jsonObject.optString("hlsIndex2", "");
        List<String> hls2 = new ArrayList<>();
        childJSONArray = jsonObject.optJSONArray("hls2");
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                hls2.add(childJSONArray.optString(i, ""));
            }
        }
        List<String> packageUrl = new ArrayList<>();
        childJSONArray = jsonObject.optJSONArray("packageUrl");
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                packageUrl.add(childJSONArray.optString(i, ""));
            }
        }
        String keepsource = jsonObject.optString("keepsource", "");
        String playSourceUrl = jsonObject.optString("play_source_url", "");
        long sourceFileSize = jsonObject.optLong("source_filesize", 0);
        long timestamp = jsonObject.optLong("timestamp", 0);
        String aac_link = jsonObject.optString("aac_link", "");
        String cdn_types = jsonObject.optString("cdn_types", "");
        String tsCdns = jsonObject.optString("tsCdns", "");
        // Default of 600 applies when the key is absent.
        long httpTTL = jsonObject.optLong("httpdns-ttl", 600);
        long aac_filesize = jsonObject.optLong("aac_filesize", -1);
        String ppt = jsonObject.optString("ppt", "");

        List<Videokeyframe> videokeyframes = new ArrayList<>();
        JSONArray jsonArray_videokeyframes = jsonObject.optJSONArray("videokeyframes");
        if (jsonArray_videokeyframes != null) {
            for (int i = 0; i < jsonArray_videokeyframes.length(); i++) {
                JSONObject jsonObject_videokeyframe = jsonArray_videokeyframes.optJSONObject(i);
                if (jsonObject_videokeyframe != null) {
                    int houts = jsonObject_videokeyframe.optInt("houts");
                    int id = jsonObject_videokeyframe.optInt("id");
                    int minutes = jsonObject_videokeyframe.optInt("minutes");
                    int keytime = jsonObject_videokeyframe.optInt("keytime");
                    int seconds = jsonObject_videokeyframe.optInt("seconds");
                    String keycontext = jsonObject_videokeyframe.optString("keycontext");
                    videokeyframes.add(new Videokeyframe(houts, id, minutes, keytime, seconds, keycontext));
                }
            }
        }

        // These four use optInt without a fallback, so a missing key gives 0.
        int hlsDrmVersion = jsonObject.optInt("hlsDrmVersion");
        int hlsPrivate = jsonObject.optInt("hlsPrivate");
        int nkv = jsonObject.optInt("nkv");
        int keepPlay = jsonObject.optInt("keep_play");

        String playerErrorCode = "0";
        String playerErrorTipsZhCn = "";
        String playerErrorTipsEn = "";
        // isNull is true for both a missing key and JSON null; getJSONObject throws when the value
        // is not an object, which is caught and leaves the defaults.
        if (!jsonObject.isNull("playerError")) {
            try {
                JSONObject playerError = jsonObject.getJSONObject("playerError");
                playerErrorCode = playerError.optString("code", "0");
                if (!playerError.isNull("tips")) {
                    // If "tips" is present but not an object, the throw happens after the code was
                    // read, so the code is kept while both tips stay empty.
                    JSONObject tips = playerError.getJSONObject("tips");
                    playerErrorTipsZhCn = tips.optString("zh_CN", "");
                    playerErrorTipsEn = tips.optString("en", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The constructor receives catatree as a string and parses it into a list of longs; a
        // non-numeric piece makes Long.parseLong throw out of this method.
        PolyvVideoVO video = new PolyvVideoVO(outBr, teaserUrl, swfLink, hlsLevel, myBr, status, seed, videoLink, videoSRT,
                mp4, resolution, teaserShow, hlsIndex, hls, dfNum, interactiveVideo, fileSize, duration, title, firstImage,
                ratio, disableHost, player, openDanmu, outflow, adMatterMap, validUrl, settingType, teaserTime, enableHost,
                timeoutFlow, isFromDownload, fullmp4, tsFileSize, cataTree, cataId, hls15XIndex, hls15X, seedConst, hlsIndex2,
                hls2, packageUrl, keepsource, playSourceUrl, sourceFileSize, timestamp, aac_link);
        // Fields the constructor does not take are applied afterwards; each setter simply stores
        // its value.
        video.setVid(vid);
        video.setHls_backup(hls_backup);
        video.setHttpTTL(httpTTL);

        video.setHlsDrmVersion(hlsDrmVersion);
        video.setHlsPrivate(hlsPrivate);
        video.setNkv(nkv);
        video.setValidUrl2(validUrl2);
        video.setPlayAuth(playauth);
        video.setAac_filesize(aac_filesize);
        video.setPlayerErrorCode(playerErrorCode);
        video.setPlayerErrorTipsZhCn(playerErrorTipsZhCn);
        video.setPlayerErrorTipsEn(playerErrorTipsEn);
        // "a,b" becomes ["a", "b"] as a fixed-size list from Arrays.asList; when the string is
        // empty the field is left null instead of an empty list.
        if (!TextUtils.isEmpty(cdn_types)) {
            List<String> cdnTypes = Arrays.asList(cdn_types.split(","));
            video.setCdnTypes(cdnTypes);
        }
        // Same splitting as cdn_types, again leaving the field null for an empty string.
        if (!TextUtils.isEmpty(tsCdns)) {
            video.setTsCdns(Arrays.asList(tsCdns.split(",")));
        }
        video.setVideokeyframes(videokeyframes);
        video.setPpt(ppt);
        video.setReportFreq(reportFreq);
        video.setHttpDnsKey(httpDnsKey);
        video.setHttpDns(httpDns);
        // setHls302 and setKeepPlay return this; the result is not needed here.
        video.setHls302(hls302);
        video.setKeepPlay(keepPlay);
        video.setMatchSRTs(matchSrts);
        video.setVideoSRTList(videoSRTList);

        return video;
    }

    @Nullable
    public static Video copyToVideo(PolyvVideoVO polyvVideoVO) {
        // A null input gives a null result, which LoadVideoJson relies on when loading fails.
        if (polyvVideoVO == null) return null;
        // Builds a new Player from the stored player's raw teaser values and copies the three
        // subtitle flags and the subtitle list across.
        Video.Player player = new Video.Player(polyvVideoVO.getPlayer().isHaveNewTeaser(), polyvVideoVO.getPlayer().getTeaserUrl(), polyvVideoVO.getPlayer().getTeaserShow(), polyvVideoVO.getPlayer().getTeaserTime());
        player.setSubtitlesEnabled(polyvVideoVO.getPlayer().isSubtitlesEnabled());
        player.setSubtileDefaultDouble(polyvVideoVO.getPlayer().isSubtileDefaultDouble());
        player.setSubtitleDoubleEnable(polyvVideoVO.getPlayer().isSubtitleDoubleEnable());
        player.setSubtitles(polyvVideoVO.getPlayer().getSubtitles());
        // getTeaserUrl, getTeaserShow and getTeaserTime already resolve to the new teaser's values
        // when one exists, and getCataTree passes the comma-joined text, not the list.
        Video vo = new Video(polyvVideoVO.getOutBr(), polyvVideoVO.getTeaserUrl(), polyvVideoVO.getSwfLink(), polyvVideoVO.getHlsLevel(), polyvVideoVO.getMyBr(), polyvVideoVO.getStatus(), polyvVideoVO.getSeed(),
                polyvVideoVO.getVideoLink(), polyvVideoVO.getVideoSRT(), polyvVideoVO.getMp4(), polyvVideoVO.getResolution(),
                polyvVideoVO.getTeaserShow(), polyvVideoVO.getHlsIndex(), polyvVideoVO.getHls(), polyvVideoVO.getDfNum(),
                polyvVideoVO.isInteractiveVideo(), polyvVideoVO.getFileSize(), polyvVideoVO.getDuration(), polyvVideoVO.getTitle(),
                polyvVideoVO.getFirstImage(), polyvVideoVO.getRatio(), polyvVideoVO.getDisableHost(), player,
                polyvVideoVO.getOpenDanmu(), polyvVideoVO.isOutflow(), polyvVideoVO.getAdMatterMap(), polyvVideoVO.getValidUrl(),
                polyvVideoVO.getSettingType(), polyvVideoVO.getTeaserTime(), polyvVideoVO.getEnableHost(),
                polyvVideoVO.isTimeoutFlow(), polyvVideoVO.isFromDownload(), polyvVideoVO.getFullmp4(), polyvVideoVO.getTsFileSize(),
                polyvVideoVO.getCataTree(), polyvVideoVO.getCataId(), polyvVideoVO.getHls15XIndex(), polyvVideoVO.getHls15X(),
                polyvVideoVO.getSeedConst(), polyvVideoVO.getHlsIndex2(), polyvVideoVO.getHls2(), polyvVideoVO.getPackageUrl(),
                polyvVideoVO.getKeepsource(), polyvVideoVO.getPlaySourceUrl(), polyvVideoVO.getSourceFileSize(),
                polyvVideoVO.getTimestamp(), polyvVideoVO.getAacLink());
        // The extras are copied after construction; fields not listed here, such as hlsDrmVersion,
        // hlsPrivate, nkv, httpDnsKey, httpDns and hls302, are not carried over to the Video.
        vo.setVid(polyvVideoVO.getVid());
        // cdnTypes, tsCdns, httpTTL and aac_filesize are read straight from the fields, so a null
        // cdnTypes or tsCdns passes through as null.
        vo.setCdnTypes(polyvVideoVO.cdnTypes);
        vo.setTsCdns(polyvVideoVO.tsCdns);
        vo.setHls_backup(polyvVideoVO.getHls_backup());
        vo.setVideokeyframes(polyvVideoVO.getVideokeyframes());
        vo.setHttpTTL(polyvVideoVO.httpTTL);
        vo.setAac_filesize(polyvVideoVO.aac_filesize);
        vo.setPpt(polyvVideoVO.getPpt());
        vo.setReportFreq(polyvVideoVO.getReportFreq());
        vo.setPlayerErrorCode(polyvVideoVO.getPlayerErrorCode());
        vo.setPlayerErrorTipsEn(polyvVideoVO.getPlayerErrorTipsEn());
        vo.setPlayerErrorTipsZhCn(polyvVideoVO.getPlayerErrorTipsZhCn());
        vo.setValidUrl2(polyvVideoVO.getValidUrl2());
        vo.setPlayAuth(polyvVideoVO.getPlayAuth());
        vo.setKeepPlay(polyvVideoVO.getKeepPlay());
        vo.setMatchSRTs(polyvVideoVO.getMatchSRTS());
        vo.setVideoSRTList(polyvVideoVO.getVideoSRTList());

        return vo;
    }

    /**
     * Leaves every field at its Java default; getters that dereference player, cataTree,
     * tsFileSize, playAuth or adMatterMap need those fields set before they are called.
     */
    public PolyvVideoVO() {
    }

    /**
     * Stores the arguments directly, except cataTree, which arrives as comma-separated text and is
     * kept as a list of longs.
     */
    public PolyvVideoVO(int outBr, String teaserUrl, String swfLink, String hlsLevel, int myBr, int status,
                        int seed, String videoLink, Map<String, String> videoSRT, List<String> mp4,
                        List<PolyvResolutionVO> resolution, int teaserShow, String hlsIndex, List<String> hls,
                        int dfNum, boolean interactiveVideo, List<Long> fileSize, String duration, String title,
                        String firstImage, double ratio, String disableHost, PolyvPlayerVO player, int openDanmu,
                        boolean outflow, Map<String, List<PolyvADMatterVO>> adMatterMap, String validUrl,
                        int settingType, int teaserTime, String enableHost, boolean timeoutFlow, boolean isFromDownload,
                        int fullmp4, List<Long> tsFileSize, String cataTree, long cataId, String hls15XIndex, List<String> hls15X,
                        int seedConst, String hlsIndex2, List<String> hls2, List<String> packageUrl, String keepsource, String playSourceUrl,
                        long sourceFileSize, long timestamp, String aac_link) {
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
        // "3,5,7" becomes [3, 5, 7] and an empty or null string gives an empty list; a non-numeric
        // piece such as "3,x" makes Long.parseLong throw from the constructor.
        List<Long> cataTreeIdList = new ArrayList<>();
        if (!TextUtils.isEmpty(cataTree)) {
            String[] cataTreeIds = cataTree.split(",");
            for (String cataTreeId : cataTreeIds) {
                cataTreeIdList.add(Long.parseLong(cataTreeId));
            }
        }
        this.cataTree = cataTreeIdList;
        this.cataId = cataId;
        this.hls15XIndex = hls15XIndex;
        this.hls15X = hls15X;
        this.seedConst = seedConst;
        this.hlsIndex2 = hlsIndex2;
        this.hls2 = hls2;
        this.packageUrl = packageUrl;
        this.keepsource = keepsource;
        this.playSourceUrl = playSourceUrl;
        this.sourceFileSize = sourceFileSize;
        this.timestamp = timestamp;
        this.aac_link = aac_link;
    }

    //视频音频链接
    private String aac_link;

    /**
     * Also consulted by hasAudioPath, which treats an empty link as no separate audio.
     */
    public String getAacLink() {
        return aac_link;
    }

    public void setAacLink(String aac_link) {
        this.aac_link = aac_link;
    }

    /**
     * Combined with seed in getVideoType: seed 0 with fullmp4 1 is type 2.
     */
    private int fullmp4;

    public int getFullmp4() {
        return fullmp4;
    }

    public void setFullmp4(int fullmp4) {
        this.fullmp4 = fullmp4;
    }

    //视频ID
    private String vid;

    /**
     * 视频ID
     */
    public String getVid() {
        return vid;
    }

    /**
     * 视频ID
     */
    public void setVid(String vid) {
        this.vid = vid;
    }

    //视频输出带宽
    private int outBr;

    /**
     * 视频输出带宽
     */
    public int getOutBr() {
        return outBr;
    }

    //视频旧的片头URL
    private String teaserUrl;

    /**
     * 视频片头URL
     */
    public String getTeaserUrl() {
        // When the player carries a new teaser, its URL replaces the old top-level teaser_url.
        if (getPlayer().isHaveNewTeaser()) {
            return getPlayer().getTeaserUrl();
        }
        return teaserUrl;
    }

    //视频URL
    private String swfLink;

    /**
     * 视频URL
     */
    public String getSwfLink() {
        return swfLink;
    }

    //hls的加密级别
    private String hlsLevel;

    /**
     * hls的加密级别
     */
    public String getHlsLevel() {
        return hlsLevel;
    }

    //当前用户的能看到的最大码率
    private int myBr;

    /**
     * 当前用户的能看到的最大码率
     */
    public int getMyBr() {
        return myBr;
    }

    //视频状态
    private int status;

    /**
     * 视频状态
     */
    public int getStatus() {
        return status;
    }

    //seed加密标记
    private int seed;

    /**
     * seed加密标记
     */
    public int getSeed() {
        return seed;
    }

    //视频播放地址
    private String videoLink;

    /**
     * 视频播放地址
     */
    public String getVideoLink() {
        return videoLink;
    }

    //视频字幕，按语言分
    private Map<String, String> videoSRT;

    /**
     * 视频字幕，按语言分
     */
    public Map<String, String> getVideoSRT() {
        return videoSRT;
    }

    //视频下载地址
    private List<String> mp4;

    /**
     * 视频下载地址
     */
    public List<String> getMp4() {
        return mp4;
    }

    //视频清晰度对应的分辨率
    private List<PolyvResolutionVO> resolution;

    /**
     * 视频清晰度对应的分辨率
     */
    public List<PolyvResolutionVO> getResolution() {
        return resolution;
    }

    //视频旧的片头是否显示，0(不显示)
    private int teaserShow;

    /**
     * 视频片头是否显示，0(不显示)
     */
    public int getTeaserShow() {
        // The new teaser's show flag overrides the old one in the same way as the URL.
        if (getPlayer().isHaveNewTeaser()) {
            return getPlayer().getTeaserShow();
        }
        return teaserShow;
    }

    //m3u8位置
    private String hlsIndex;

    /**
     * m3u8位置
     */
    public String getHlsIndex() {
        return hlsIndex;
    }

    //hls文件地址列表
    private List<String> hls;

    /**
     * hls文件地址列表
     */
    public List<String> getHls() {
        return hls;
    }

    //默认的清晰度
    private int dfNum;

    /**
     * 默认的清晰度
     */
    public int getDfNum() {
        return dfNum;
    }

    /**
     * Only stored and returned here; it takes no part in getVideoType.
     */
    private int seedConst = 0;

    public int getSeedConst() {
        return seedConst;
    }

    //是否为交互性视频
    private boolean interactiveVideo;

    /**
     * 是否为交互性视频
     */
    public boolean isInteractiveVideo() {
        return interactiveVideo;
    }

    //各个清晰度的文件大小(字节为单位)
    private List<Long> fileSize;

    /**
     * 各个清晰度的文件大小<BR>
     * 索引位置为视频清晰度-1, <BR>
     * 单个清晰度的文件大小请使用 {@link #getFileSize(int)} 获取<BR>
     */
    public List<Long> getFileSize() {
        // The same list that getFileSize(int) indexes with clarity - 1.
        return fileSize;
    }

    //视频时长
    private String duration;

    /**
     * 视频时长
     */
    public String getDuration() {
        return duration;
    }

    /**
     * 以毫秒为单位返回视频时长
     *
     * @return 视频时长
     */
    public long getDuration2Millisecond() {
        // The duration text is parsed as a float and scaled by 1000, e.g. "12.5" gives 12500;
        // empty or non-numeric text is logged and yields 0.
        long duration = 0;
        try {
            duration = (long) (Float.parseFloat(getDuration()) * 1000);
        } catch (Exception e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
        }
        return duration;
    }

    //aac文件大小
    private long aac_filesize;

    /**
     * Returned by getFileSizeMatchFileType for audio; fromJSONObject stores -1 when the JSON has
     * no aac_filesize.
     */
    public void setAac_filesize(long aac_filesize) {
        this.aac_filesize = aac_filesize;
    }

    public long getAac_filesize() {
        return aac_filesize;
    }

    //视频标题
    private String title;

    /**
     * 视频标题
     */
    public String getTitle() {
        return title;
    }

    //视频首帧地址
    private String firstImage;

    /**
     * 视频首帧地址
     */
    public String getFirstImage() {
        return firstImage;
    }

    //宽高比
    private double ratio;

    /**
     * 宽高比
     */
    public double getRatio() {
        return ratio;
    }

    //视频禁用的域名
    private String disableHost;

    /**
     * 视频禁用的域名
     */
    public String getDisableHost() {
        return disableHost;
    }

    //用于播放器显示的视频信息
    private PolyvPlayerVO player;

    /**
     * 用于播放器显示的视频信息
     */
    public PolyvPlayerVO getPlayer() {
        // Never null after fromJSONObject, which builds a Player in every branch; the teaser
        // getters and isHaveTeaser dereference it directly.
        return player;
    }

    //是否开启弹幕
    private int openDanmu;

    /**
     * 是否开启弹幕
     */
    public int getOpenDanmu() {
        return openDanmu;
    }

    //是否导流视频，true(导流视频)
    private boolean outflow;

    /**
     * 是否导流视频，true(导流视频)
     */
    public boolean isOutflow() {
        return outflow;
    }

    //广告，按location分组
    private Map<String, List<PolyvADMatterVO>> adMatterMap;

    /**
     * 广告，按location分组
     */
    public Map<String, List<PolyvADMatterVO>> getAdMatterMap() {
        // Keys are the ads' location strings; ads without a location are grouped under the empty
        // string.
        return adMatterMap;
    }

    //跑马灯相关的url
    private String validUrl;

    /**
     * 跑马灯相关的url
     */
    public String getValidUrl() {
        return validUrl;
    }

    //广告设置规则
    private int settingType;

    /**
     * 广告设置规则
     */
    public int getSettingType() {
        return settingType;
    }

    //视频旧的片头时长
    private int teaserTime;

    /**
     * 视频片头时长
     */
    public int getTeaserTime() {
        // The new teaser's time overrides the old teaser_time in the same way.
        if (getPlayer().isHaveNewTeaser()) {
            return getPlayer().getTeaserTime();
        }
        return teaserTime;
    }

    //专属cname地址
    private String enableHost;

    /**
     * 专属cname地址
     */
    public String getEnableHost() {
        return enableHost;
    }

    //超流量
    private boolean timeoutFlow;

    /**
     * 超流量
     */
    public boolean isTimeoutFlow() {
        return timeoutFlow;
    }

    //视频信息是否来自下载
    private boolean isFromDownload = false;

    /**
     * 视频信息是否来自下载
     */
    public boolean isFromDownload() {
        // Set from the isFromDownload argument of fromJSONObject, false through the two-argument
        // overload.
        return this.isFromDownload;
    }

    public void setFromDownload(boolean fromDownload) {
        this.isFromDownload = fromDownload;
    }

    //各个清晰度ts的文件大小（字节为单位）
    private List<Long> tsFileSize;

    /**
     * 各个清晰度ts的文件大小（字节为单位）
     */
    public List<Long> getTsFileSize() {
        return tsFileSize;
    }

    /**
     * 获取具体视频清晰度对应ts的文件大小<BR>
     * 该大小单位为BYTE<BR>
     *
     * @param videoBitrate 视频清晰度
     * @return ts文件大小
     */
    @Deprecated
    public long getTsFileSize(int videoBitrate) {
        // An empty ts list falls back to getFileSize; otherwise the same 1-based indexing applies,
        // e.g. ts sizes [10, 20] give 20 for bitrate 2 and -1 for bitrate 3.
        if (tsFileSize.isEmpty()) {
            return getFileSize(videoBitrate);
        }
        if (tsFileSize.size() >= videoBitrate) {
            return tsFileSize.get(videoBitrate - 1);
        }
        return -1;
    }

    //视频标签目录，使用','分割
    private List<Long> cataTree;

    /**
     * 视频标签目录，使用','分割
     */
    public String getCataTree() {
        // Joins the parsed ids with commas, adding a separator only between items: [3, 5, 7] gives
        // "3,5,7" and an empty list gives "".
        StringBuilder cataTreeSB = new StringBuilder();
        int index = 0;
        int size = cataTree.size();
        for (long cataId : cataTree) {
            cataTreeSB.append(cataId);
            if (index + 1 < size) {
                cataTreeSB.append(",");
            }
            index++;
        }
        return cataTreeSB.toString();
    }

    /**
     * 获取视频标签的list
     */
    public List<Long> getCataTreeList() {
        // Returns the stored list itself, which the ad checks search with contains.
        return cataTree;
    }

    //视频分层
    private long cataId;

    /**
     * 视频分层
     */
    public long getCataId() {
        return cataId;
    }

    //hls_15x 的m3u8索引
    private String hls15XIndex;

    /**
     * hls_15x 的m3u8索引
     */
    public String getHls15XIndex() {
        return hls15XIndex;
    }

    //hls_15x 文件地址列表
    private List<String> hls15X;

    /**
     * hls_15x 文件地址列表
     */
    public List<String> getHls15X() {
        return hls15X;
    }

    //hls2 的m3u8索引
    private String hlsIndex2;

    /**
     * hls2 的m3u8索引
     */
    public String getHlsIndex2() {
        return hlsIndex2;
    }

    //hls2 文件地址列表
    private List<String> hls2;

    /**
     * hls2 文件地址列表
     */
    public List<String> getHls2() {
        return hls2;
    }

    //打包下载文件地址列表
    private List<String> packageUrl;

    /**
     * 打包下载文件地址列表
     */
    public List<String> getPackageUrl() {
        return packageUrl;
    }

    //是否保留源文件，'1'：是
    private String keepsource;

    /**
     * 是否保留源文件，'1'：是
     */
    public String getKeepsource() {
        return keepsource;
    }

    //源文件播放地址
    private String playSourceUrl;

    /**
     * 源文件播放地址
     */
    public String getPlaySourceUrl() {
        return playSourceUrl;
    }

    //源视频文件大小 , 单位字节
    private long sourceFileSize;

    /**
     * 获取源视频文件的字节大小<BR>
     */
    @Deprecated
    public long getSourceFileSize() {
        // fromJSONObject defaults this to 0 when source_filesize is absent; type-4 videos report
        // it whatever the bitrate.
        return sourceFileSize;
    }

    //视频时间戳
    private long timestamp;

    /**
     * 获取视频时间戳
     */
    public long getTimestamp() {
        // Read from the JSON "timestamp" key, defaulting to 0.
        return timestamp;
    }

    /**
     * 判断该视频是不是一个mp3源视频.<BR>
     *
     * @return true : mp3源视频
     */
    public boolean isMp3Source() {
        // True only for a type-4 video, that is keepsource "1", whose source URL ends in ".mp3"
        // ignoring case; playSourceUrl must not be null.
        return getVideoType() == 4 && getPlaySourceUrl().toLowerCase().endsWith(".mp3");
    }

    public static final String MODE_VIDEO = "video";
    public static final String MODE_AUDIO = "audio";

    /**
     * 根据播放模式获取文件大小<BR>
     *
     * @param bitrate  码率
     * @param fileType 0 : 视频 ; 1 : 音频
     */
    public long getFileSizeMatchFileType(int bitrate, int fileType) {
        // fileType 0 picks the size by video type, 1 returns aac_filesize, which is -1 when the
        // JSON had none, and any other value returns -1.
        if (0 == fileType) {
            return getFileSizeMatchVideoType(bitrate);
        } else if (1 == fileType) {
            return getAac_filesize();
        }
        return -1;
    }

    /**
     * 根据播放模式获取文件大小<BR>
     *
     * @param bitrate 码率
     * @param type    0 : 视频 ; 1 : 音频
     */
    public long getFileSizeMatchVideoType(int bitrate, int type) {
        // Forwards both arguments unchanged to getFileSizeMatchFileType.
        return getFileSizeMatchFileType(bitrate, type);
    }

    /**
     * 根据视频类型获取文件大小<BR>
     *
     * @param bitrate 码率
     */
    public long getFileSizeMatchVideoType(int bitrate) {
        // Types 1 and any other value read fileSize by bitrate, types 2 and 3 read tsFileSize,
        // which itself falls back to fileSize when empty, and type 4 ignores bitrate and returns
        // the source file size.
        int type = getVideoType();
        switch (type) {
            case 1:
                return getFileSize(bitrate);
            case 2:
            case 3:
                return getTsFileSize(bitrate);
            case 4:
                return getSourceFileSize();
            default:
                return getFileSize(bitrate);
        }
    }

    /**
     * 根据视频类型获取文件大小List<BR>
     */
    public List<Long> getFileSizeList() {
        // The list counterpart of getFileSizeMatchVideoType; type 4 wraps the single source size
        // in a new one-element list, while the other cases return the stored lists themselves.
        int type = getVideoType();
        switch (type) {
            case 1:
                return getFileSize();
            case 2:
            case 3:
                return getTsFileSize();
            case 4:
                List<Long> sourceList = new ArrayList<>();
                sourceList.add(getSourceFileSize());
                return sourceList;
            default:
                return getFileSize();
        }
    }

    /**
     * 获取视频类型<BR>
     * 视频类型的相关值定义如下:<BR>
     * 1 : 普通视频<BR>
     * 2 : full加密视频<BR>
     * 3 : seed加密视频<BR>
     * 4 : 源视频<BR>
     *
     * @return 视频类型
     */
    public int getVideoType() {
        // keepsource "1" wins before seed and fullmp4 are looked at.
        if ("1".equals(getKeepsource())) {
            return 4;
        } else if (getSeed() == 0 && getFullmp4() == 0) {
            return 1;
        } else if (getSeed() == 0 && getFullmp4() == 1) {
            return 2;
        } else if (getSeed() == 1 || getFullmp4() == 1) {
            return 3;
        }
        return 1;
    }

    /**
     * 视频是否为hls播放
     */
    public boolean isHls() {
        // Types 2 and 3 play as HLS and type 1 does not; since getVideoType only returns 1 to 4,
        // the initial false is kept only if that changes.
        boolean isHls = false;
        int videoType = getVideoType();
        switch (videoType) {
            case 2:
            case 3:
                isHls = true;
                break;
            case 1:
                isHls = false;
                break;
            case 4:
                String url = playSourceUrl;
                // For a source video the decision rests on the URL ending in "m3u8", a
                // case-sensitive check unlike the one in isMp3Source.
                isHls = url.endsWith("m3u8");
                break;
        }
        return isHls;
    }

    /**
     * 视频是否有播放前的图片或视频广告
     */
    public boolean isHaveAdvertFirst() {
        // Ads at location "1" count only when their cataId appears in this video's cataTree list
        // and their URL is recognised as an image or a video; the first such ad returns true.
        if (!getAdMatterMap().isEmpty() && getAdMatterMap().containsKey("1")) {
            List<PolyvADMatterVO> adMatterList = getAdMatterMap().get("1");
            if (!adMatterList.isEmpty()) {
                List<Long> cataTreeList = this.getCataTreeList();
                for (PolyvADMatterVO adMatterVO : adMatterList) {
                    if (cataTreeList.contains(adMatterVO.getCataId())) {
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

    /**
     * 视频是否有结束后的图片或视频广告
     */
    public boolean isHaveAdvertLast() {
        // Same test as isHaveAdvertFirst, applied to the ads at location "3".
        if (!getAdMatterMap().isEmpty() && getAdMatterMap().containsKey("3")) {
            List<PolyvADMatterVO> adMatterList = getAdMatterMap().get("3");
            if (!adMatterList.isEmpty()) {
                List<Long> cataTreeList = this.getCataTreeList();
                for (PolyvADMatterVO adMatterVO : adMatterList) {
                    if (cataTreeList.contains(adMatterVO.getCataId())) {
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

    /**
     * 是否有前贴广告（片头），现有新的前贴广告和旧的前贴广告
     *
     * @return true (有前贴广告)
     */
    public boolean isHaveTeaser() {
        // With a new teaser the player decides alone; otherwise the old teaser needs a non-zero
        // show flag and a URL recognised as a video or an image.
        if (getPlayer().isHaveNewTeaser()) {  //结合新旧共存时的片头
            return getPlayer().isHaveTeaser();
        }
        return getTeaserShow() != 0 && (PolyvSDKUtil.isVideoUrl(getTeaserUrl()) || PolyvSDKUtil.isImageUrl(getTeaserUrl()));
    }

    /**
     * 视频是否具备单独播放音频的地址.<BR>
     *
     * @return true : 可以播放该视频的音频 ; false : 无法单独播放该视频的音频
     */
    public boolean hasAudioPath() {
        // Any non-empty aac_link counts; the link's content is not checked.
        return !TextUtils.isEmpty(aac_link);
    }

    /**
     * cdn信息
     */
    private List<String> cdnTypes;

    /**
     * Null when the JSON's cdn_types string was empty, otherwise the comma-split pieces.
     */
    public List<String> getCdnTypes() {
        return cdnTypes;
    }

    public void setCdnTypes(List<String> cdnTypes) {
        this.cdnTypes = cdnTypes;
    }

    /**
     * Comma-split from the JSON's tsCdns string, left null when that string was empty.
     */
    private List<String> tsCdns;

    public List<String> getTsCdns() {
        return tsCdns;
    }

    public void setTsCdns(List<String> tsCdns) {
        this.tsCdns = tsCdns;
    }

    /**
     * One marker point parsed from the "videokeyframes" array, with missing number keys reading as
     * 0 and a missing keycontext as an empty string; it is a mutable holder with no validation.
     */
    public static class Videokeyframe {
        //第几小时
        private int houts;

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
            return "Videokeyframe{" +
                    "houts=" + houts +
                    ", id=" + id +
                    ", minutes=" + minutes +
                    ", keytime=" + keytime +
                    ", seconds=" + seconds +
                    ", keycontext='" + keycontext + '\'' +
                    '}';
        }

        //第几分
        private int minutes;
        //标记点时间
        private int keytime;
        //标记点id
        private int id;
        //第几秒
        private int seconds;
        private String keycontext;


    }

    /**
     * Set by fromJSONObject to a list, possibly empty, from the "videokeyframes" array; non-object
     * elements are skipped.
     */
    private List<Videokeyframe> videokeyframes;

    public List<Videokeyframe> getVideokeyframes() {
        return videokeyframes;
    }

    public void setVideokeyframes(List<Videokeyframe> videokeyframes) {
        this.videokeyframes = videokeyframes;
    }

    /**
     * The match_srt entries, each holding a position, a title and a URL.
     */
    private List<PolyvMatchSRTVO> matchSRTs;

    public void setMatchSRTs(List<PolyvMatchSRTVO> matchSRTs) {
        this.matchSRTs = matchSRTs;
    }

    public List<PolyvMatchSRTVO> getMatchSRTS() {
        return matchSRTs;
    }

    /**
     * 视频是否使用https协议接口获取
     */
    private boolean isSecure;

    /**
     * Not set by fromJSONObject, so it stays false unless a caller uses setSecure.
     */
    public boolean isSecure() {
        return isSecure;
    }

    public void setSecure(boolean secure) {
        isSecure = secure;
    }

    /**
     * Separate from the token's own save time that getTokenVO checks; fromJSONObject leaves it 0.
     */
    private long saveTimeMillis;

    public long getSaveTimeMillis() {
        return saveTimeMillis;
    }

    public void setSaveTimeMillis(long saveTimeMillis) {
        this.saveTimeMillis = saveTimeMillis;
    }

    //保存视频ppt信息
    private String ppt;

    public String getPpt() {
        return ppt;
    }

    public void setPpt(String ppt) {
        this.ppt = ppt;
    }

    /**
     * True only for the exact text "true"; "TRUE" or "1" give false.
     */
    public boolean hasPPT() {
        return "true".equals(ppt);
    }

    /**
     * Same result as hasPPT.
     */
    public boolean isPpt() {
        return hasPPT();
    }

    /**
     * 10 when the JSON omits reportFreq, but 0 on an instance built with the no-argument
     * constructor.
     */
    private int reportFreq;

    public int getReportFreq() {
        return reportFreq;
    }

    public void setReportFreq(int reportFreq) {
        this.reportFreq = reportFreq;
    }

    private int hlsDrmVersion;

    public void setHlsDrmVersion(int hlsDrmVersion) {
        this.hlsDrmVersion = hlsDrmVersion;
    }

    public int getHlsDrmVersion() {
        return hlsDrmVersion;
    }

    private int hlsPrivate;

    public void setHlsPrivate(int hlsPrivate) {
        this.hlsPrivate = hlsPrivate;
    }

    public int getHlsPrivate() {
        return hlsPrivate;
    }

    private int nkv;

    public void setNkv(int nkv) {
        this.nkv = nkv;
    }

    public int getNkv() {
        return nkv;
    }

    private String validUrl2;

    public void setValidUrl2(String validUrl2) {
        this.validUrl2 = validUrl2;
    }

    public String getValidUrl2() {
        return validUrl2;
    }

    /**
     * 获取跑马灯相关的url
     */
    public String getMarqueeUrl() {
        // playAuth and validUrl must be non-null; fromJSONObject guarantees this by defaulting
        // both to empty strings.
        Log.i(TAG, "getMarqueeUrl: playauth:" + playAuth);
        Log.i(TAG, "getMarqueeUrl: validurl:" + validUrl + "  " + validUrl2);
        // A playAuth ending in "N" disables the marquee; otherwise validUrl is preferred and
        // validUrl2 is the fallback, even when it is empty too.
        if (playAuth.endsWith("N")) {
            return "";
        }
        if (!validUrl.isEmpty()) {
            return validUrl;
        } else {
            return validUrl2;
        }
    }

    private String playAuth;

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }

    public String getPlayAuth() {
        return playAuth;
    }

    private String httpDnsKey;

    public void setHttpDnsKey(String httpDnsKey) {
        this.httpDnsKey = httpDnsKey;
    }

    public String getHttpDnsKey() {
        return httpDnsKey;
    }

    /**
     * -1 both here and as the fromJSONObject default for a missing "httpDns" key.
     */
    private int httpDns = -1;

    public void setHttpDns(int httpDns) {
        this.httpDns = httpDns;
    }

    public int getHttpDns() {
        return httpDns;
    }

    /**
     * These two timing fields are not set anywhere in this class; callers record the load
     * durations through the setters.
     */
    private float loadPlayerVideoJsonTime;

    public void setLoadPlayerVideoJsonTime(float loadPlayerVideoJsonTime) {
        this.loadPlayerVideoJsonTime = loadPlayerVideoJsonTime;
    }

    public float getLoadPlayerVideoJsonTime() {
        return loadPlayerVideoJsonTime;
    }

    private float loadV3VideoJsonTime;

    public void setLoadV3VideoJsonTime(float loadV3VideoJsonTime) {
        this.loadV3VideoJsonTime = loadV3VideoJsonTime;
    }

    public float getLoadV3VideoJsonTime() {
        return loadV3VideoJsonTime;
    }

    /**
     * Filled from the playerError object in fromJSONObject and copied into the Video by
     * copyToVideo.
     */
    private String playerErrorCode;
    private String playerErrorTipsZhCn;
    private String playerErrorTipsEn;

    //hls302
    private String hls302;

    /**
     * 设置TS文件是否302跳转CDN地址
     *
     * @return 当前video视频对象
     */
    public PolyvVideoVO setHls302(String hls302) {
        // Returns this so calls can be chained.
        this.hls302 = hls302;
        return this;
    }

    /**
     * ts文件的获取方式,hls302为0代表服务器获取，hls302为1代表服务端302重定向获取
     */
    public String getHls302() {
        return hls302;
    }

    /**
     * ts文件是否通过服务端302重定向获取
     */
    public boolean isHls302() {
        // Only the exact text "1" means TS files are fetched through a server redirect.
        return "1".equals(hls302);
    }


    private int keepPlay = 0;

    public int getKeepPlay() {
        return keepPlay;
    }

    public PolyvVideoVO setKeepPlay(int keepPlay) {
        this.keepPlay = keepPlay;
        return this;
    }

    /**
     * Only keep_play equal to 1 counts; a missing key gives 0 and therefore false.
     */
    public boolean isKeepPlay() {
        return keepPlay == 1;
    }

    /**
     * Parsed from the "srt" array; fromJSONObject always stores a list, possibly empty.
     */
    private List<PolyvSRTItemVO> videoSRTList;

    public List<PolyvSRTItemVO> getVideoSRTList() {
        return this.videoSRTList;
    }

    public void setVideoSRTList(List<PolyvSRTItemVO> srtList) {
        this.videoSRTList = srtList;
    }

    /**
     * Cached token; the listener is the only way getTokenVO obtains or renews it, so a listener
     * that returns true must have stored a token, for example through setTokenVO, before this
     * class reads it again.
     */
    private PolyvTokenVO tokenVO = null;
    private IPLVSDKVideoTokenRequestListener tokenRequestListener = null;

    public void setTokenVO(PolyvTokenVO tokenVO) {
        this.tokenVO = tokenVO;
    }

    @Nullable
    private PolyvTokenVO getTokenVO(boolean throwError) {
        // region 获取token
        if (tokenVO == null) {
            // With no cached token, a missing listener or a false reply ends with null, so callers
            // must handle the null.
            boolean result = false;
            if (tokenRequestListener != null) {
                result = tokenRequestListener.requestToken(this, throwError);
            }
            if (!result) {
                return null;
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        Log.d(TAG, "currentTimeMillis - this.tokenVO.getSaveTimeMillis() = " + currentTimeMillis + " - " + tokenVO.getSaveTimeMillis() + " = " + (currentTimeMillis - tokenVO.getSaveTimeMillis()) + " > " + 5 * 60 * 1000);
        Log.d(TAG, "currentTimeMillis > this.tokenVO.getTokenDataVO().getExpiredTime()" + currentTimeMillis + " > " + tokenVO.getTokenDataVO().getExpiredTime() + " = " + (tokenVO.getTokenDataVO().getExpiredTime() - currentTimeMillis));
        // A token is renewed when it was saved more than 300000 ms (five minutes) ago or its
        // expiry has passed; e.g. saved at 1000000 and checked at 1300001 gives 300001, which
        // triggers a request; expiry is compared directly against currentTimeMillis.
        if (currentTimeMillis - tokenVO.getSaveTimeMillis() > 5 * 60 * 1000 || currentTimeMillis > tokenVO.getTokenDataVO().getExpiredTime()) {
            boolean result = false;
            if (tokenRequestListener != null) {
                result = tokenRequestListener.requestToken(this, throwError);
            }
            if (!result) {
                return null;
            }
        }
        // endregion
        return tokenVO;
    }

    @Nullable
    public String getTokenHost(boolean throwError) {
        // Null whenever getTokenVO could not obtain or renew a token.
        PolyvTokenVO tokenVO = getTokenVO(throwError);
        if (tokenVO == null) {
            return null;
        }
        return tokenVO.getTokenHost();
    }

    @Nullable
    public String getToken(boolean throwError) {
        // Goes through the same refresh check as getTokenHost, so each call may trigger a listener
        // request.
        PolyvTokenVO tokenVO = getTokenVO(throwError);
        if (tokenVO == null) {
            return null;
        }
        return tokenVO.getTokenDataVO().getToken();
    }

    /**
     * 设置token请求监听器
     *
     * @param tokenRequestListener token请求是否成功
     */
    public void setTokenRequestListener(IPLVSDKVideoTokenRequestListener tokenRequestListener) {
        // Passing null makes getTokenVO return null whenever a token is missing or stale.
        this.tokenRequestListener = tokenRequestListener;
    }

}
