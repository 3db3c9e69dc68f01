/*
 * Holds the settings of one video decoded from a server JSON object, and offers a way to load them
 * in the background. fromJSONObject reads each key with an opt call and a default. It turns arrays
 * into lists, the ad array into a map keyed by location, and the player object into Player, then
 * passes everything to the constructor and sets vid last. loadVideo runs LoadVideoJson, which
 * calls SDKUtil.loadVideoJSON2Video off the main thread and hands the result, or null when that
 * call threw, to the OnVideoLoaded listener on the main thread. getFileSizeMatchVideoType reads
 * seed and fullmp4 to choose between the two size lists.
 */
package com.easefun.polyvsdk;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主要作用 : 对应于服务器的JSON
 */

public class Video {

    // 视频ID
    private String vid;

    /**
     * Read from the "out_br" key by fromJSONObject, 0 when the key is absent; the scalar fields
     * below follow the same rule of an opt read with an empty string, zero or false as default.
     */
    private final int outBr;

    private final String teaserUrl;

    private final String swfLink;

    private final String hlsLevel;

    private final int myBr;

    private final int status;

    // seed is 1,video is type is HLS
    private final int seed;

    /**
     * Not final, unlike most fields, because setFullmp4 can change it after construction; the
     * value 1 makes getFileSizeMatchVideoType read tsFileSize instead of fileSize.
     */
    private int fullmp4;

    private final String videoLink;

    // 字幕路径
    private final Map<String, String> videoSRT;

    /**
     * The lists and maps built by fromJSONObject are never null; they are only empty when their
     * JSON key is missing or holds an empty array.
     */
    private final List<String> mp4;

    // 分辨率
    private final List<Resolution> resolution;

    private final int teaserShow;

    private final String hlsIndex;

    private final List<String> hls;

    private final int dfNum;

    // 是否为互动视频
    private final boolean interactiveVideo;

    // 视频文件大小
    private final List<Long> fileSize;

    // 视频时长
    private final String duration;

    // 视频标题
    private final String title;

    private final String firstImage;

    private final double ratio;

    private final String disableHost;

    // 播放器颜色配置
    private final Player player;

    // 弹幕
    private final int openDanmu;

    private final boolean outflow;

    // 广告信息 , key is location
    private final Map<String, List<ADMatter>> adMatterMap;

    private final String validUrl;

    private final int settingType;

    private final String enableHost;

    private final boolean timeoutFlow;

    /**
     * Passed in by fromJSONObject, which defaults it to false in its two-argument overload, and
     * can be changed later through setFromDownload.
     */
    private boolean isFromDownload = false;

    // ts文件大小
    private final List<Long> tsFileSize;

    private final String cataTree;

    private final long cataId;

    private final String hls15XIndex;

    /**
     * Holds one entry per element of the "hls_15x" array, with the literal string "null" stored as
     * an empty string.
     */
    private final List<String> hls15X;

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

    public String getTeaserUrl() {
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

    public List<Resolution> getResolution() {
        return resolution;
    }

    public int getTeaserShow() {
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

    public boolean isInteractiveVideo() {
        return interactiveVideo;
    }

    public List<Long> getFileSize() {
        return fileSize;
    }

    public String getDuration() {
        return duration;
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

    public Player getPlayer() {
        return player;
    }

    public int getOpenDanmu() {
        return openDanmu;
    }

    public boolean isOutflow() {
        return outflow;
    }

    public Map<String, List<ADMatter>> getAdMatterMap() {
        return adMatterMap;
    }

    public String getValidUrl() {
        return validUrl;
    }

    public int getSettingType() {
        return settingType;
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

    public void setFromDownload(boolean fromDownload) {
        isFromDownload = fromDownload;
    }

    public List<Long> getTsFileSize() {
        return tsFileSize;
    }

    /**
     * Counts bitRate from 1: with three sizes stored, bitRate 2 returns the entry at index 1,
     * while 0, a negative value or 4 returns -1.
     */
    public long getTsFileSize(int bitRate) {
        if (bitRate > 0 && tsFileSize.size() >= bitRate) {
            return tsFileSize.get(bitRate - 1);
        }

        return -1;
    }

    public String getCataTree() {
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

    /**
     * Picks the size list matching how the video is stored: when seed or fullmp4 equals 1 the ts
     * sizes are used, otherwise the plain file sizes. Both lookups treat q as a 1-based index and
     * give -1 when it is out of range.
     */
    public long getFileSizeMatchVideoType(int q) {
        if (getSeed() == 1 || getFullmp4() == 1) {
            return getTsFileSize(q);
        }

        return getFileSize(q);
    }

    // bitRate 从1开始计数，没有对应的大小时返回-1
    public long getFileSize(int bitRate) {
        // Checking the size against bitRate keeps get from throwing for an index past the end of
        // the list.
        if (bitRate > 0 && fileSize.size() >= bitRate) {
            return fileSize.get(bitRate - 1);
        }

        return -1;
    }

    /**
     * Stores every argument as given: lists and maps are kept by reference and not copied, so
     * later changes by a caller show through the getters. vid is not a parameter and stays null
     * until setVid is called.
     */
    public Video(int outBr, String teaserUrl, String swfLink, String hlsLevel, int myBr, int status, int seed,
            String videoLink,
            Map<String, String> videoSRT, List<String> mp4, List<Resolution> resolution,
            int teaserShow, String hlsIndex, List<String> hls, int dfNum, boolean interactiveVideo,
            List<Long> fileSize,
            String duration, String title, String firstImage, double ratio, String disableHost, Player player,
            int openDanmu, boolean outflow, Map<String, List<ADMatter>> adMatterMap, String validUrl, int settingType,
            String enableHost, boolean timeoutFlow, boolean isFromDownload, int fullmp4, List<Long> tsFileSize,
            String cataTree, long cataId, String hls15XIndex, List<String> hls15X) {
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
        this.enableHost = enableHost;
        this.timeoutFlow = timeoutFlow;
        this.isFromDownload = isFromDownload;

        this.tsFileSize = tsFileSize;
        this.cataTree = cataTree;
        this.cataId = cataId;
        this.hls15XIndex = hls15XIndex;
        this.hls15X = hls15X;
    }

    /**
     * One ad entry decoded from an element of the "adMatter" array; Video groups these entries by
     * their location value.
     */
    public static class ADMatter {
        /**
         * 片头
         */
        public static final String LOCATION_FIRST = "1";
        /**
         * 暂停
         */
        public static final String LOCATION_PAUSE = "2";
        /**
         * 片尾
         */
        public static final String LOCATION_LAST = "3";

        private final String addrUrl;

        private final int adHeight;

        private final String adId;

        private final int adType;

        private final int adWidth;

        private final long cataId;

        private final String location;

        private final String matterUrl;

        private final int timeSize;

        //片头时间中的广告链接
        private String headAdvertShowUrl;

        private String headAdvertClickUrl;

        //暂停时间中的广告链接
        private String stopAdvertShowUrl;

        private String stopAdvertClickUrl;

        /**
         * Takes only the nine JSON-backed fields; the four advert URL fields stay null until their
         * setters are called.
         */
        public ADMatter(String addrUrl, int adHeight, String adId, int adType, int adWidth, long cataId,
                String location, String matterUrl, int timeSize) {
            this.addrUrl = addrUrl;
            this.adHeight = adHeight;
            this.adId = adId;
            this.adType = adType;
            this.adWidth = adWidth;
            this.cataId = cataId;
            this.location = location;
            this.matterUrl = matterUrl;
            this.timeSize = timeSize;
        }

        public String getAddrUrl() {
            return addrUrl;
        }

        public int getAdHeight() {
            return adHeight;
        }

        public String getAdId() {
            return adId;
        }

        public int getAdType() {
            return adType;
        }

        public int getAdWidth() {
            return adWidth;
        }

        public long getCataId() {
            return cataId;
        }

        /**
         * @return {@link #LOCATION_FIRST}、{@link #LOCATION_PAUSE}、{@link #LOCATION_LAST}
         */
        public String getLocation() {
            return location;
        }

        public String getMatterUrl() {
            return matterUrl;
        }

        public int getTimeSize() {
            return timeSize;
        }

        public String getHeadAdvertShowUrl() {
            return headAdvertShowUrl;
        }

        public void setHeadAdvertShowUrl(String headAdvertShowUrl) {
            this.headAdvertShowUrl = headAdvertShowUrl;
        }

        public String getHeadAdvertClickUrl() {
            return headAdvertClickUrl;
        }

        public void setHeadAdvertClickUrl(String headAdvertClickUrl) {
            this.headAdvertClickUrl = headAdvertClickUrl;
        }

        public String getStopAdvertShowUrl() {
            return stopAdvertShowUrl;
        }

        public void setStopAdvertShowUrl(String stopAdvertShowUrl) {
            this.stopAdvertShowUrl = stopAdvertShowUrl;
        }

        public String getStopAdvertClickUrl() {
            return stopAdvertClickUrl;
        }

        public void setStopAdvertClickUrl(String stopAdvertClickUrl) {
            this.stopAdvertClickUrl = stopAdvertClickUrl;
        }

        @NonNull
        public static ADMatter fromJSONObject(@NonNull JSONObject jsonObject) {
            // Each missing key falls back to an empty string or zero, so a non-null object always
            // yields an ADMatter. location keeps the raw string, which matches LOCATION_FIRST,
            // LOCATION_PAUSE or LOCATION_LAST only when the server sends "1", "2" or "3".
            String addrUrl = jsonObject.optString("addrurl", "");

            int adHeight = jsonObject.optInt("adheight", 0);

            String adId = jsonObject.optString("adid", "");

            int adType = jsonObject.optInt("adtype", 0);

            int adWidth = jsonObject.optInt("adwidth", 0);

            long cataId = jsonObject.optLong("cataid", 0L);

            String location = jsonObject.optString("location", "");

            String matterUrl = jsonObject.optString("matterurl", "");

            int timeSize = jsonObject.optInt("timesize", 0);

            return new ADMatter(addrUrl, adHeight, adId, adType, adWidth, cataId, location, matterUrl, timeSize);
        }
    }

    /**
     * Holds the three colour strings read from the "player" object; each one is empty when its
     * key, or the whole object, is missing.
     */
    public static class Player {

        private final String zColor;

        private final String skinColor;

        private final String pColor;

        public Player(String zColor, String skinColor, String pColor) {
            this.zColor = zColor;
            this.skinColor = skinColor;
            this.pColor = pColor;
        }

        public String getzColor() {
            return zColor;
        }

        public String getSkinColor() {
            return skinColor;
        }

        public String getpColor() {
            return pColor;
        }
    }

    /**
     * Holds the width and height parsed from a resolution string such as "1280x720".
     */
    public static class Resolution {
        private final int width;

        private final int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public enum HlsSpeedType {
        SPEED_1X("1x"),
        SPEED_1_5X("15x");

        private final String name;

        HlsSpeedType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Nullable
        public static HlsSpeedType getHlsSpeedType(@NonNull String name) {
            // Matching uses exact, case-sensitive equals: "1x" gives SPEED_1X, "15x" gives
            // SPEED_1_5X, and anything else, including "1.5x" or "1X", gives null.
            if (SPEED_1X.getName().equals(name)) {
                return SPEED_1X;
            } else if (SPEED_1_5X.getName().equals(name)) {
                return SPEED_1_5X;
            }

            return null;
        }
    }

    /**
     * Background task whose single String parameter is the vid. An AsyncTask instance can run only
     * once, and loadVideo creates a new one for each call.
     */
    static class LoadVideoJson extends AsyncTask<String, Void, Video> {

        private final OnVideoLoaded listener;

        public LoadVideoJson(OnVideoLoaded listener) {
            this.listener = listener;
        }

        @Override
        protected Video doInBackground(String... params) {
            try {
                // Only params[0] is read. Any exception is printed and swallowed, so the listener
                // is still called, with null.
                return SDKUtil.loadVideoJSON2Video(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Video v) {
            super.onPostExecute(v);
            // Runs on the main thread after doInBackground; the listener must be non-null and must
            // handle a null Video.
            listener.onloaded(v);
        }
    }

    public interface OnVideoLoaded {
        void onloaded(Video v);
    }

    /**
     * Must be started from the main thread, as AsyncTask requires; the listener is called later,
     * not before this method returns.
     */
    public static void loadVideo(String vid, OnVideoLoaded listener) {
        new LoadVideoJson(listener).execute(new String[] {vid});
    }

    @Nullable
    public static Video fromJSONObject(@NonNull String vid, @NonNull JSONObject o) {
        // Delegates with isFromDownload set to false.
        return fromJSONObject(vid, o, false);
    }

    @Nullable
    public static Video fromJSONObject(@NonNull String vid, @NonNull JSONObject o, boolean isFromDownload) {

        // An empty or null vid, or a null object, yields null instead of a Video, before any key
        // is read.
        if (TextUtils.isEmpty(vid)) {
            return null;
        }

        if (o == null) {
            return null;
        }

        // These scratch variables are reused by every array section below. length is assigned
        // inside each if condition, so it always holds the length of the array just fetched.
        JSONArray childJSONArray = null;
        int length = 0;
        JSONObject childJSONObject = null;
        String resolutionStr = null;
        String[] pair = null;
        String value = "";

        // The local name differs from the field, but the value lands in outBr as the first
        // constructor argument.
        int outHr = o.optInt("out_br", 0);

        String teaserUrl = o.optString("teaser_url", "");

        String swfLink = o.optString("swf_link", "");

        String hlsLevel = o.optString("hlsLevel", "");

        int myBr = o.optInt("my_br", 0);

        int status = o.optInt("status", 0);

        int seed = o.optInt("seed", 0);

        int fullmp4 = o.optInt("fullmp4", 0);

        String videoLink = o.optString("videolink", "");

        Map<String, String> videoSRT = new HashMap<>();
        // Copies every key of "video_srt" with its string value; an absent or non-object value
        // leaves the map empty.
        childJSONObject = o.optJSONObject("video_srt");
        if (childJSONObject != null) {
            Iterator<String> iterator = childJSONObject.keys();
            while (iterator.hasNext()) {
                String srtKey = iterator.next();
                videoSRT.put(srtKey, childJSONObject.optString(srtKey, ""));
            }
        }

        List<String> mp4 = new ArrayList<>();
        childJSONArray = o.optJSONArray("mp4");
        // Each element becomes a string, with an empty string for an index that cannot be read, so
        // mp4 keeps one entry per array element and their order.
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                mp4.add(childJSONArray.optString(i, ""));
            }
        }

        // 分辨率格式为 "宽x高"
        List<Resolution> resolution = new ArrayList<>();
        childJSONArray = o.optJSONArray("resolution");
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                resolutionStr = childJSONArray.optString(i, "");
                if (!TextUtils.isEmpty(resolutionStr)) {
                    // For "1280x720", split gives ["1280", "720"], stored as width 1280 and height
                    // 720. A string without an x, or with non-numeric parts, throws here; nothing
                    // in this method catches it, so the whole parse ends.
                    pair = resolutionStr.split("x");
                    resolution.add(new Resolution(Integer.parseInt(pair[0]), Integer.parseInt(pair[1])));
                }
            }
        }

        int teaserShow = o.optInt("teaser_show", 0);

        String hlsIndex = o.optString("hlsIndex", "");

        List<String> hls = new ArrayList<>();
        childJSONArray = o.optJSONArray("hls");
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                hls.add(childJSONArray.optString(i, ""));
            }
        }

        int dfNum = o.optInt("df_num", 0);

        boolean interactiveVideo = o.optBoolean("interactive_video", false);

        List<Long> fileSize = new ArrayList<>();
        childJSONArray = o.optJSONArray("filesize");
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                // Non-numeric elements are stored as 0 rather than skipped, so positions stay
                // aligned with the 1-based index used by getFileSize.
                fileSize.add(childJSONArray.optLong(i, 0L));
            }
        }

        String duration = o.optString("duration", "");

        String title = o.optString("title", "");

        String firstImage = o.optString("first_image", "");

        // The long default 0L is widened to 0.0.
        double ratio = o.optDouble("ratio", 0L);

        String disableHost = o.optString("disable_host", "");

        JSONObject jsonObjectPlayer = o.optJSONObject("player");
        // A missing "player" object is replaced by an empty one, so the three colour reads below
        // fall back to empty strings instead of failing on null.
        if (jsonObjectPlayer == null) {
            jsonObjectPlayer = new JSONObject();
        }

        String zColor = jsonObjectPlayer.optString("zColor", "");

        String skinColor = jsonObjectPlayer.optString("skincolor", "");

        String pColor = jsonObjectPlayer.optString("pColor", "");

        Player player = new Player(zColor, skinColor, pColor);

        int openDanmu = o.optInt("openDanmu", 0);

        boolean outflow = o.optBoolean("outflow", false);

        Map<String, List<ADMatter>> adMatterMap = new HashMap<>();
        childJSONArray = o.optJSONArray("adMatter");
        List<ADMatter> adMatterList = null;
        // Ads are grouped by their location string, and array order is kept inside each group. For
        // example, elements with locations "1", "2", "1" give {"1": [first, third], "2":
        // [second]}. An element without a location goes under the empty-string key, and non-object
        // elements are skipped.
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                childJSONObject = childJSONArray.optJSONObject(i);

                if (childJSONObject != null) {
                    String location = childJSONObject.optString("location", "");
                    if (adMatterMap.containsKey(location)) {
                        adMatterList = adMatterMap.get(location);
                    } else {
                        adMatterList = new ArrayList<>();
                        adMatterMap.put(location, adMatterList);
                    }
                    adMatterList.add(ADMatter.fromJSONObject(childJSONObject));
                }
            }
        }

        String validUrl = o.optString("validUrl", "");

        int settingType = o.optInt("setting_type", 0);

        String enableHost = o.optString("enable_host", "");

        boolean timeoutFlow = o.optBoolean("timeoutflow", false);

        List<Long> tsFileSize = new ArrayList<>();
        childJSONArray = o.optJSONArray("tsfilesize");
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                // Like filesize, each element becomes one entry, with 0 for a non-numeric value,
                // so getTsFileSize can index it from 1.
                tsFileSize.add(childJSONArray.optLong(i, 0L));
            }
        }

        String cataTree = o.optString("catatree", "");

        long cataId = o.optLong("cataid", 0L);

        String hls15XIndex = o.optString("hls_15x_Index", "");

        // "null" 字符串按空地址处理
        List<String> hls15X = new ArrayList<>();
        childJSONArray = o.optJSONArray("hls_15x");
        if (childJSONArray != null && (length = childJSONArray.length()) != 0) {
            for (int i = 0; i < length; i++) {
                value = childJSONArray.optString(i, "");

                // The literal "null" is stored as an empty string instead of being dropped, so the
                // list keeps one entry per array element.
                if ("null".equals(value)) {
                    hls15X.add("");
                } else {
                    hls15X.add(value);
                }
            }
        }

        Video video =
                new Video(outHr, teaserUrl, swfLink, hlsLevel, myBr, status, seed, videoLink, videoSRT, mp4,
                        resolution, teaserShow, hlsIndex, hls, dfNum, interactiveVideo, fileSize, duration, title,
                        firstImage, ratio, disableHost, player, openDanmu, outflow, adMatterMap, validUrl, settingType,
                        enableHost, timeoutFlow, isFromDownload, fullmp4, tsFileSize, cataTree, cataId, hls15XIndex,
                        hls15X);

        // vid is not a constructor parameter, so it is set here after construction; it is the
        // value already checked as non-empty above.
        video.setVid(vid);

        return video;
    }

}
