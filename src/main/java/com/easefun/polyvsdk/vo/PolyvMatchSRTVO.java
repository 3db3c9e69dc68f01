package com.easefun.polyvsdk.vo;

/**
 * One entry of the video JSON's "match_srt" array: a subtitle track and where it is shown.
 */
public class PolyvMatchSRTVO {
    private String position;
    private String title;
    private String url;

    public PolyvMatchSRTVO(String position, String title, String url) {
        this.position = position;
        this.title = title;
        this.url = url;
    }

    public String getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
