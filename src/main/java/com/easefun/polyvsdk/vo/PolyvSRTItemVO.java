package com.easefun.polyvsdk.vo;

/**
 * One subtitle track of a video: its title and the URL of its .srt file.
 */
public class PolyvSRTItemVO {
    private String title;
    private String url;

    public PolyvSRTItemVO(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
