/*
 * Turns a video's slide-deck JSON into an immutable holder of the video id, a local flag and a
 * list of PolyvPptPageInfo pages. The string overload parses the text and falls back to an empty
 * page list when parsing throws. The JSONObject overloads read the array under ppt.page and
 * convert each element through PolyvSDKUtil.fromJson. toString prints the id and flag followed by
 * every page's own toString.
 */
package com.easefun.polyvsdk.po.ppt;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.PolyvSDKUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolyvPptInfo {

    private final String videoId;
    private final boolean isLocal;
    private final ArrayList<PolyvPptPageInfo> page;

    public PolyvPptInfo(@NonNull String videoId, boolean isLocal, @NonNull ArrayList<PolyvPptPageInfo> page) {
        this.videoId = videoId;
        this.isLocal = isLocal;
        this.page = page;
    }

    @NonNull
    public String getVideoId() {
        return videoId;
    }

    /**
     * 是否是本地文件
     *
     * @return
     */
    public boolean isLocal() {
        return isLocal;
    }

    @NonNull
    public ArrayList<PolyvPptPageInfo> getPages() {
        return page;
    }

    @NonNull
    public static PolyvPptInfo format2PptInfo(String vid, String json) {
        try {
            return PolyvPptInfo.format2PptInfo(vid, new JSONObject(json));
        } catch (Exception e) {
        }
        return new PolyvPptInfo(vid, false, new ArrayList<PolyvPptPageInfo>());
    }

    /**
     * 非本地文件
     *
     * @param vid
     * @param jsonObject
     * @return
     */
    @NonNull
    public static PolyvPptInfo format2PptInfo(String vid, JSONObject jsonObject) {
        return PolyvPptInfo.format2PptInfo(vid, jsonObject, false);
    }

    @NonNull
    public static PolyvPptInfo format2PptInfo(String vid, JSONObject jsonObject, boolean isLocal) {
        ArrayList<PolyvPptPageInfo> pptPageInfos = new ArrayList<>();

        JSONObject pptObj = jsonObject.optJSONObject("ppt");
        if (pptObj != null) {
            JSONArray pageArr = pptObj.optJSONArray("page");
            if (pageArr != null) {
                int length = pageArr.length();
                for (int i = 0; i < length; i++) {
                    JSONObject pageObj = pageArr.optJSONObject(i);
                    PolyvPptPageInfo pageInfo = (PolyvPptPageInfo) PolyvSDKUtil.fromJson(PolyvPptPageInfo.class, pageObj.toString());
                    pptPageInfos.add(pageInfo);
                }
            }
        }
        return new PolyvPptInfo(vid, isLocal, pptPageInfos);
    }

    @Override
    public String toString() {
        StringBuilder pageStr = new StringBuilder();
        pageStr.append(", page=");
        for (PolyvPptPageInfo pageInfo : getPages()) {
            pageStr.append(pageInfo.toString());
        }
        return "PolyvPptInfo{" +
                "videoId='" + videoId + '\'' +
                ", isLocal=" + isLocal +
                pageStr.toString() +
                '}';
    }
}
