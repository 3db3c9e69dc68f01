/*
 * Holds one advertisement parsed from JSON and hands it on to Video.ADMatter. fromJSONObject reads
 * each field from the lowercase JSON key and fills in a default when a key is missing.
 * copyToADMatter then copies every field into a Video.ADMatter, in the same order as this class's
 * constructor. The getters only read fields, and this class has no setters.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.Video;

import org.json.JSONObject;

/**
 * One advertisement of a video, an entry of the video JSON's "adMatter" array. The location says
 * where it plays: "1" before the video, "2" on pause, "3" after it.
 */
public class PolyvADMatterVO {
    private String addrUrl;
    private int adHeight;
    private String adId;
    private int adType;
    private int adWidth;
    private long cataId;
    private String location;
    private String matterUrl;
    private int timeSize;
    /**
     * The type is the boxed Boolean. fromJSONObject always fills it with a non-null value, but
     * direct constructor callers may pass null, and isSkipenabled returns whatever was stored.
     */
    private Boolean skipEnable;
    private String skipButtonText;
    private String displaytext;

    public PolyvADMatterVO(String addrUrl, int adHeight, String adId, int adType, int adWidth, long cataId,
                           String location, String matterUrl, int timeSize, Boolean skipEnable,
                           String skipButtonText, String displaytext) {
        this.addrUrl = addrUrl;
        this.adHeight = adHeight;
        this.adId = adId;
        this.adType = adType;
        this.adWidth = adWidth;
        this.cataId = cataId;
        this.location = location;
        this.matterUrl = matterUrl;
        this.timeSize = timeSize;
        this.skipEnable = skipEnable;
        this.skipButtonText = skipButtonText;
        this.displaytext = displaytext;
    }

    /**
     * A missing key becomes "", 0, 0L or false. The JSON key names differ from the field names,
     * for example "skipenabled" fills skipEnable and "cataid" fills cataId. org.json coerces
     * numeric strings, so a timesize of "15" becomes 15.
     */
    public static PolyvADMatterVO fromJSONObject(@NonNull JSONObject jsonObject) {
        return new PolyvADMatterVO(
                jsonObject.optString("addrurl", ""),
                jsonObject.optInt("adheight", 0),
                jsonObject.optString("adid", ""),
                jsonObject.optInt("adtype", 0),
                jsonObject.optInt("adwidth", 0),
                jsonObject.optLong("cataid", 0L),
                jsonObject.optString("location", ""),
                jsonObject.optString("matterurl", ""),
                jsonObject.optInt("timesize", 0),
                jsonObject.optBoolean("skipenabled", false),
                jsonObject.optString("skipbuttontext", ""),
                jsonObject.optString("displaytext", ""));
    }

    /**
     * All fields are read directly from vo, so a null argument throws NullPointerException. The
     * arguments are passed in the same sequence as this class's constructor parameters, from
     * addrUrl through displaytext.
     */
    public static Video.ADMatter copyToADMatter(PolyvADMatterVO vo) {
        return new Video.ADMatter(vo.addrUrl, vo.adHeight, vo.adId, vo.adType, vo.adWidth, vo.cataId,
                vo.location, vo.matterUrl, vo.timeSize, vo.skipEnable, vo.skipButtonText, vo.displaytext);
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

    public String getLocation() {
        return location;
    }

    public String getMatterUrl() {
        return matterUrl;
    }

    public int getTimeSize() {
        return timeSize;
    }

    public Boolean isSkipenabled() {
        return skipEnable;
    }

    public String getSkipButtonText() {
        return skipButtonText;
    }

    public String getDisplaytext() {
        return displaytext;
    }
}
