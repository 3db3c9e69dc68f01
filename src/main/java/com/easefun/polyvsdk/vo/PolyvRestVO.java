/*
 * Turns one video entry of the list reply into a RestVO. formatJSONObject creates a RestVO and
 * fills the private fields it inherits from this class. Missing keys become empty strings, and
 * duration stays text.
 */
package com.easefun.polyvsdk.vo;

import com.easefun.polyvsdk.RestVO;

import org.json.JSONObject;

/**
 * One video of the account's video list (an item of the list reply's "data" array).
 */
public class PolyvRestVO {
    private String vid;
    private String title;
    private String duration;
    private String firstImage;

    public static RestVO formatJSONObject(JSONObject jsonObject) {
        RestVO restVO = new RestVO();
        // The RestVO is referenced as PolyvRestVO because Java allows these private fields to be
        // assigned only through a reference of the declaring class's type.
        PolyvRestVO vo = restVO;
        vo.vid = jsonObject.optString("vid", "");
        vo.title = jsonObject.optString("title", "");
        vo.duration = jsonObject.optString("duration", "");
        vo.firstImage = jsonObject.optString("first_image", "");
        return restVO;
    }

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getFirstImage() {
        return firstImage;
    }
}
