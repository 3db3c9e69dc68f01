/*
 * Builds a channel metadata record from a JSON string and picks one playback URL and one waiting
 * image from pairs of alternatives. jsonToObject does the parsing and cleanup and passes the
 * results to the all-fields constructor. The fields title, vid and bitrate are not set here and
 * stay null or 0 until other code assigns them.
 */
package com.easefun.polyvsdk.live.chat.playback.api.entity;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 键值就直接和服务器上的大小写保持一致
 **/
public class PolyvLiveChannelJsonEntity {
    /**
     * Read with optLong and turned into a string, so a missing key yields "0".
     */
    public final String channelId;                   //直播频道号
    public final String stream;
    public final String name;                        //直播频道名称
    private final String recordFileUrl;
    private final String recordFileM3u8Url;
    public String recordFileSessionId;
    public final String liveType;
    public final String playbackUrl;                 //回访地址
    public final String waittingUrl;                 //等待图片地址
    public String title;//回放标题，初始为null，需要额外请求接口获取
    public String vid;//需要额外请求接口获取
    public int bitrate;//需要额外请求接口获取

    /**
     * Throws a JSONException if the text is not a JSON object; missing keys do not throw.
     */
    public static PolyvLiveChannelJsonEntity jsonToObject(String jsonString) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonString);
        String channelId = jsonObject.optLong("channelId")+"";
        String stream = jsonObject.optString("stream");
        String name = jsonObject.optString("name");
        String recordFileUrl = jsonObject.optString("recordFileUrl");
        String recordFileM3u8Url = jsonObject.optString("recordFileM3u8Url");
        String recordFileSessionId = jsonObject.optString("recordFileSessionId");
        // On Android, optString returns "null" for a JSON null and "" for a missing key; both
        // become a real null here.
        recordFileSessionId = "null".equals(recordFileSessionId) || recordFileSessionId.equals("") ? null : recordFileSessionId;
        String liveType = jsonObject.optString("liveType");
        // A non-empty m3u8 URL wins; otherwise recordFileUrl is used. For example, m3u8 "" and
        // file "a.mp4" gives "a.mp4".
        String playbackUrl = TextUtils.isEmpty(recordFileM3u8Url) ? recordFileUrl : recordFileM3u8Url;
        // The same null cleanup is applied, so callers can test the result with TextUtils.isEmpty.
        playbackUrl = "null".equals(playbackUrl) || playbackUrl.equals("") ? null : playbackUrl;
        String coverImage = jsonObject.optString("coverImage");
        String waitImage = jsonObject.optString("waitImage");
        // coverImage is preferred over waitImage; unlike the playback URL, this value is not
        // turned into null, so it can be "" or "null".
        String waittingUrl = TextUtils.isEmpty(coverImage) ? waitImage : coverImage;

        return new PolyvLiveChannelJsonEntity(channelId, stream, name, recordFileUrl, recordFileM3u8Url, recordFileSessionId, liveType, playbackUrl, waittingUrl);
    }

    /**
     * Stores the arguments exactly as given; callers other than jsonToObject must pass values that
     * are already cleaned up.
     */
    public PolyvLiveChannelJsonEntity(String channelId, String stream, String name, String recordFileUrl, String recordFileM3u8Url, String recordFileSessionId, String liveType, String playbackUrl, String waittingUrl) {
        this.channelId = channelId;
        this.stream = stream;
        this.name = name;
        this.recordFileUrl = recordFileUrl;
        this.recordFileM3u8Url = recordFileM3u8Url;
        this.recordFileSessionId = recordFileSessionId;
        this.liveType = liveType;
        this.playbackUrl = playbackUrl;
        this.waittingUrl = waittingUrl;
    }

    @Override
    public String toString() {
        return "PolyvLiveChannelJsonEntity{" +
                "channelId='" + channelId + '\'' +
                ", stream='" + stream + '\'' +
                ", name='" + name + '\'' +
                ", recordFileUrl='" + recordFileUrl + '\'' +
                ", recordFileM3u8Url='" + recordFileM3u8Url + '\'' +
                ", recordFileSessionId='" + recordFileSessionId + '\'' +
                ", liveType='" + liveType + '\'' +
                ", playbackUrl='" + playbackUrl + '\'' +
                ", title='" + title + '\'' +
                ", vid='" + vid + '\'' +
                ", bitrate=" + bitrate +
                ", waittingUrl='" + waittingUrl + '\'' +
                '}';
    }
}
