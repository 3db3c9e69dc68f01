/*
 * Holds the PPT page list of one video and builds it from JSON of the form {"ppt":{"page":[...]}},
 * decoding each page element into a PolyvPptPageInfo. The three format2PptInfo overloads chain
 * from string to JSONObject to the full form with an isLocal flag, and each returns a non-null
 * object.
 */
package com.easefun.polyvsdk.po.ppt;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.PolyvSDKUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolyvPptInfo {
    private final String videoId;// 视频id
    private final boolean isLocal;// 是否本地视频
    /**
     * The list is stored by reference, and getPages hands out this same list, so a change made by
     * either side is visible to the other.
     */
    private final ArrayList<PolyvPptPageInfo> page;// Ppt页数据集合

    public PolyvPptInfo(@NonNull String videoId, boolean isLocal, @NonNull ArrayList<PolyvPptPageInfo> pptPageInfos) {
        this.videoId = videoId;
        this.isLocal = isLocal;
        this.page = pptPageInfos;
    }

    @NonNull
    public String getVideoId() {
        return videoId;
    }

    public boolean isLocal() {
        return isLocal;
    }

    @NonNull
    public ArrayList<PolyvPptPageInfo> getPages() {
        return page;
    }

    @NonNull
    public static PolyvPptInfo format2PptInfo(String vid, String pptJsonArray) {
        // Malformed text yields an object with an empty page list and isLocal false instead of an
        // exception.
        try {
            return format2PptInfo(vid, new JSONObject(pptJsonArray));
        } catch (Exception e) {
            return new PolyvPptInfo(vid, false, new ArrayList<PolyvPptPageInfo>());
        }
    }

    @NonNull
    public static PolyvPptInfo format2PptInfo(final String vid, final JSONObject jsobj) {
        // Data parsed through this overload is always marked as not local.
        return format2PptInfo(vid, jsobj, false);
    }

    @NonNull
    public static PolyvPptInfo format2PptInfo(final String vid, final JSONObject jsobj, boolean isLocal) {
        ArrayList<PolyvPptPageInfo> pageList = new ArrayList<>();
        // A missing ppt object or page array leaves the list empty. For example, {"ppt":{}} gives
        // zero pages and {} gives zero pages.
        JSONObject pptObj = jsobj.optJSONObject("ppt");
        if (pptObj != null) {
            JSONArray pageArray = pptObj.optJSONArray("page");
            if (pageArray != null) {
                for (int i = 0, length = pageArray.length(); i < length; i++) {
                    JSONObject obj = pageArray.optJSONObject(i);
                    PolyvPptPageInfo pptPageInfo = PolyvSDKUtil.fromJson(PolyvPptPageInfo.class, obj.toString());
                    pageList.add(pptPageInfo);
                }
            }
        }
        return new PolyvPptInfo(vid, isLocal, pageList);
    }

    @Override
    public String toString() {
        StringBuilder pageInfoSb = new StringBuilder();
        ArrayList<PolyvPptPageInfo> pages = getPages();
        for (PolyvPptPageInfo pageInfo : pages) {
            pageInfoSb.append(pageInfo.toString());
        }
        return "PolyvPptInfo{" +
                "videoId='" + videoId + '\'' +
                ", page=" + pageInfoSb.toString() +
                '}';
    }
}
