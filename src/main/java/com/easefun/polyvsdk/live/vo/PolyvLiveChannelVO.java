/*
 * Turns one channel JSON object into a set of fixed values. The only way in is fromJSONObject,
 * whose private constructor reads every key once: it requires userId and channelId and gives every
 * other key a default. Yes/no keys go through isY, and the playback and session ids go through
 * isEmpty, so an absent value becomes null rather than an empty string. The JSON object itself is
 * kept so generateMarqueeVo can build the marquee on demand. ADMatter is a separate holder for one
 * advert's material, filled through its constructor and four setters.
 */
package com.easefun.polyvsdk.live.vo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播频道信息（频道json）。键名与服务器的一致；是否类的值为 "Y"/"N" 或 true/false。
 */
public class PolyvLiveChannelVO {

    /**
     * Parsed from advertType after upper-casing it, so "flv" and "Flv" both give FLV. A missing
     * key, or a value with no matching constant, gives NONE.
     */
    public enum AdvertType {
        NONE, IMAGE, FLV
    }

    private final String userId;
    private final int channelId;
    private final String name;
    private final String url;
    private final String bakUrl;
    private final String ngbUrl;
    private final boolean ngbEnabled;
    private final String stream;
    private final String m3u8Url;
    private final boolean urlProtected;
    private final String streamSign;
    private final long currentTimeSecs;
    /**
     * Always positive after construction.
     */
    private final int reportFreq;
    private final String playbackUrl;
    private final String recordFileSessionId;
    private final boolean list;
    private final String coverImage;
    private final String coverHref;
    private final String waitImage;
    private final AdvertType advertType;
    private final String advertImage;
    private final String advertFlvUrl;
    private final int advertDuration;
    private final String advertHref;
    private final int advertWidth;
    private final int advertHeight;
    private final String headAdvertShowUrl;
    private final String headAdvertClickUrl;
    private final String stopAdvertShowUrl;
    private final String stopAdvertClickUrl;
    /**
     * This is the caller's object itself, not a copy. Later edits to it reach generateMarqueeVo,
     * while every other getter returns what was read at construction.
     */
    private final JSONObject json;

    private PolyvLiveChannelVO(JSONObject json) throws JSONException {
        this.json = json;
        // Only userId and channelId use throwing getters, so only they can make parsing fail;
        // getInt also accepts a numeric string such as "12". Every optString below yields "" for a
        // missing key, never null.
        userId = json.getString("userId");
        channelId = json.getInt("channelId");
        name = json.optString("name");
        url = json.optString("url");
        bakUrl = json.optString("bakUrl");
        ngbUrl = json.optString("ngbUrl");
        // isY gives true for "Y", "y", "true" or a JSON boolean true. It gives false for "N", a
        // missing key, or anything else such as "1".
        ngbEnabled = isY(json, "ngbEnabled");
        stream = json.optString("stream");
        m3u8Url = json.optString("m3u8Url");
        urlProtected = isY(json, "isUrlProtected");
        streamSign = json.optString("streamSign");
        // 0 when the key is missing or not a number.
        currentTimeSecs = json.optLong("currentTimeSecs");
        // A missing or bad frequency would make the view report every second (or divide by 0).
        int freq = json.optInt("reportFreq", 6);
        // For example, 10 stays 10, while a missing key, 0 or -3 all end as 6.
        reportFreq = freq > 0 ? freq : 6;
        // As PolyvLiveChannelJsonEntity: the m3u8 recording first; "" and "null" mean none.
        String recordUrl = json.optString("recordFileM3u8Url");
        // For example, recordFileM3u8Url "null" with recordFileUrl "r.mp4" gives "r.mp4". When
        // both are "", the result is null, so callers test getPlaybackUrl against null.
        recordUrl = isEmpty(recordUrl) ? json.optString("recordFileUrl") : recordUrl;
        playbackUrl = isEmpty(recordUrl) ? null : recordUrl;
        String sessionId = json.optString("recordFileSessionId");
        // Same rule: "" or "null" becomes null.
        recordFileSessionId = isEmpty(sessionId) ? null : sessionId;
        list = isY(json, "isList");
        coverImage = json.optString("coverImage");
        coverHref = json.optString("coverHref");
        waitImage = json.optString("waitImage");
        AdvertType type;
        try {
            // The "NONE" default only applies when the key is absent. An empty value makes valueOf
            // throw, so it is caught and becomes NONE as well.
            type = AdvertType.valueOf(json.optString("advertType", "NONE").toUpperCase());
        } catch (IllegalArgumentException e) {
            type = AdvertType.NONE;
        }
        advertType = type;
        advertImage = json.optString("advertImage");
        advertFlvUrl = json.optString("advertFlvUrl");
        // Missing numeric advert keys read as 0, not as an error.
        advertDuration = json.optInt("advertDuration");
        advertHref = json.optString("advertHref");
        advertWidth = json.optInt("advertWidth");
        advertHeight = json.optInt("advertHeight");
        headAdvertShowUrl = json.optString("headAdvertShowUrl");
        headAdvertClickUrl = json.optString("headAdvertClickUrl");
        stopAdvertShowUrl = json.optString("stopAdvertShowUrl");
        stopAdvertClickUrl = json.optString("stopAdvertClickUrl");
    }

    /**
     * @throws JSONException when userId or a numeric channelId is missing
     */
    public static PolyvLiveChannelVO fromJSONObject(JSONObject json) throws JSONException {
        return new PolyvLiveChannelVO(json);
    }

    /**
     * Used for every yes/no key. The comparison ignores case, but "yes" and "1" are still false.
     */
    private static boolean isY(JSONObject json, String key) {
        String value = json.optString(key);
        return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    private static boolean isEmpty(String value) {
        // Also catches the literal text "null", which optString returns when the key holds a JSON
        // null. For example, "null", "" and null all count as empty, while " " does not.
        return TextUtils.isEmpty(value) || "null".equals(value);
    }

    /**
     * @return the channel's marquee ("marquee" text with "marqueeType", "marqueeFontSize",
     * "marqueeFontColor", "marqueeOpacity"), null when the channel sets none
     */
    public PolyvLiveMarqueeVo generateMarqueeVo() {
        // Read from the kept JSON on each call, so each call returns a new object.
        String text = json.optString("marquee");
        if (isEmpty(text)) {
            return null;
        }
        // Defaults fill every other marquee key: with only marquee "hi" set, the result is type
        // "fixed", size 16, color "#000000", opacity 1.0. Opacity is narrowed from double to
        // float.
        return new PolyvLiveMarqueeVo(json.optString("marqueeType", "fixed"), text, json.optInt("marqueeFontSize", 16),
                json.optString("marqueeFontColor", "#000000"), (float) json.optDouble("marqueeOpacity", 1));
    }

    public String getUserId() {
        return userId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the stream's base url; the view appends stream + ".flv"
     */
    public String getUrl() {
        return url;
    }

    public String getBakUrl() {
        return bakUrl;
    }

    public String getNgbUrl() {
        return ngbUrl;
    }

    public boolean isNgbEnabled() {
        return ngbEnabled;
    }

    public String getStream() {
        return stream;
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    /**
     * @return whether the stream url needs ?wsSecret={@link #getStreamSign()}&amp;wsTime={@link #getCurrentTimeSecs()}
     */
    public boolean isUrlProtected() {
        return urlProtected;
    }

    public String getStreamSign() {
        return streamSign;
    }

    public long getCurrentTimeSecs() {
        return currentTimeSecs;
    }

    /**
     * @return seconds between view reports
     */
    public int getReportFreq() {
        return reportFreq;
    }

    /**
     * @return the recording of the last live, null when there is none
     */
    public String getPlaybackUrl() {
        return playbackUrl;
    }

    public String getRecordFileSessionId() {
        return recordFileSessionId;
    }

    public boolean isList() {
        return list;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getCoverHref() {
        return coverHref;
    }

    public String getWaitImage() {
        return waitImage;
    }

    /**
     * @return whether something can be shown while not live: a waiting image or a cover
     */
    public boolean isHaveWaiting() {
        // For example, waitImage "null" with coverImage "c.jpg" gives true through the cover
        // alone, while both "" gives false.
        return isHaveWaitImage() || !isEmpty(coverImage);
    }

    public boolean isHaveWaitImage() {
        return !isEmpty(waitImage);
    }

    public boolean isHaveAdvertFirst() {
        // True for IMAGE and FLV without checking that advertImage or advertFlvUrl is set.
        return advertType != AdvertType.NONE;
    }

    public AdvertType getAdvertType() {
        return advertType;
    }

    public String getAdvertImage() {
        return advertImage;
    }

    public String getAdvertFlvUrl() {
        return advertFlvUrl;
    }

    /**
     * @return seconds
     */
    public int getAdvertDuration() {
        return advertDuration;
    }

    public String getAdvertHref() {
        return advertHref;
    }

    public int getAdvertWidth() {
        return advertWidth;
    }

    public int getAdvertHeight() {
        return advertHeight;
    }

    public String getHeadAdvertShowUrl() {
        return headAdvertShowUrl;
    }

    public String getHeadAdvertClickUrl() {
        return headAdvertClickUrl;
    }

    public String getStopAdvertShowUrl() {
        return stopAdvertShowUrl;
    }

    public String getStopAdvertClickUrl() {
        return stopAdvertClickUrl;
    }

    /**
     * 广告素材
     */
    public static class ADMatter {
        /** 片头 */
        public static final String LOCATION_FIRST = "1";
        /** 暂停 */
        public static final String LOCATION_PAUSE = "2";
        /** 片尾 */
        public static final String LOCATION_LAST = "3";

        private final String addrUrl;
        private final int adHeight;
        private final String adId;
        private final int adType;
        private final int adWidth;
        private final long cataId;
        /**
         * Stored as given; nothing checks it against the three LOCATION_ constants above.
         */
        private final String location;
        private final String matterUrl;
        private final int timeSize;
        /**
         * Unlike the nine fields above, these four can change. They start as null and are filled
         * only through their setters.
         */
        private String headAdvertShowUrl;
        private String headAdvertClickUrl;
        private String stopAdvertShowUrl;
        private String stopAdvertClickUrl;

        /**
         * Copies each argument unchanged, with no null or range checks.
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

        /** @return 点击广告打开的地址 */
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

        public String getLocation() {
            return location;
        }

        /** @return 广告素材（图片）地址 */
        public String getMatterUrl() {
            return matterUrl;
        }

        /** @return 广告时长（秒） */
        public int getTimeSize() {
            return timeSize;
        }

        public String getHeadAdvertShowUrl() {
            return headAdvertShowUrl;
        }

        /**
         * Each setter overwrites the value without checks, and null is accepted.
         */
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
    }
}
