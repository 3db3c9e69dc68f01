/*
 * Builds the list of request URLs for each interface type constant, choosing one of two tables by
 * PolyvSDKClient's SDK strategy. getUrls returns the whole list and getFirstUrl returns only its
 * first entry. Both read the strategy from the PolyvSDKClient singleton on every call, so a
 * strategy change takes effect on the next call. Each entry is a PolyvNetUrlVO holding a flag (0
 * or 1) and a URL, made either by formatting inputStr into a fixed template or by using inputStr
 * itself as the URL. Strategies 2 and 3 use the alternate table; any other value uses the default
 * table.
 */
package com.easefun.polyvsdk.net;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

class PolyvNetUrlManager {
    private static final String TAG = "PolyvNetUrlManager";

    /**
     * Source-retention marker for the itfType parameters; it lists no allowed values, so it does
     * not limit or check which ints are passed, and it is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Marker {
    }

    /**
     * Interface type keys that both builders switch on; each value from 1 to 17 is handled in both
     * tables, and any other int gives an empty list.
     */
    static final int TYPE_VIDEO_JSON = 1;
    static final int TYPE_PLAIN_URL = 2;
    static final int TYPE_HLS_TOKEN = 3;
    static final int TYPE_PLAIN_URL_ALT = 4;
    static final int TYPE_SECURE_VIDEO_JSON = 5;
    static final int TYPE_EXAM_GET = 6;
    static final int TYPE_EXAM_LOG_SAVE = 7;
    static final int TYPE_QOS = 8;
    static final int TYPE_VIEW_PRTAS = 9;
    static final int TYPE_VIEW_RTAS = 10;
    static final int TYPE_ELOG_STORE = 11;
    static final int TYPE_LIVE_ELOG = 12;
    //获取创建子账号的token
    static final int TYPE_CREATE_CHILD_TOKEN = 13;
    static final int TYPE_PPT_ZIP_EXIST = 14;

    static final int TYPE_MULTI_URL = 15;
    static final int TYPE_PPT_JSON = 16;
    static final int TYPE_PLAIN_URL_PAIR = 17;

    /**
     * 根据接口类型与SDK策略获取第一个地址
     */
    @NonNull
    static PolyvNetUrlVO getFirstUrl(@Marker int itfType, String inputStr) {
        ArrayList<PolyvNetUrlVO> urlList;
        // Precondition: itfType must be one of the constants above, because for any other value
        // the chosen builder returns an empty list and get(0) throws IndexOutOfBoundsException.
        // Example: TYPE_HLS_TOKEN yields two token endpoints in either table, and only the first
        // of them is returned.
        switch (PolyvSDKClient.getInstance().getSDKStrategy()) {
            case 2:
            case 3:
                urlList = buildAlternateUrls(itfType, inputStr);
                return urlList.get(0);
            default:
                urlList = buildDefaultUrls(itfType, inputStr);
                return urlList.get(0);
        }
    }

    /**
     * 根据接口类型与SDK策略获取所有地址
     */
    @NonNull
    static ArrayList<PolyvNetUrlVO> getUrls(@Marker int itfType, String inputStr) {
        // The strategy is read on each call rather than cached, so two calls can return different
        // tables if the strategy changes between them; each call builds a fresh list.
        switch (PolyvSDKClient.getInstance().getSDKStrategy()) {
            case 2:
            case 3:
                return buildAlternateUrls(itfType, inputStr);
            default:
                return buildDefaultUrls(itfType, inputStr);
        }
    }

    /**
     * 默认策略下的地址列表
     */
    @NonNull
    private static ArrayList<PolyvNetUrlVO> buildDefaultUrls(@Marker int itfType, String inputStr) {
        ArrayList<PolyvNetUrlVO> urlList = new ArrayList<>();

        // Default table. Templates are filled with String.format, so a null inputStr becomes the
        // text null inside the URL.
        switch (itfType) {
            // Example: inputStr abc gives two entries: the videojson path ending in abc.json on
            // the player host first, then the secure path on the v3 host.
            case TYPE_VIDEO_JSON:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://player.polyv.net/videojson/%s.json", inputStr)));
                urlList.add(new PolyvNetUrlVO(0, String.format("https://v3.polyv.net/secure/%s.json", inputStr)));
                break;
            case TYPE_SECURE_VIDEO_JSON:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://player.polyv.net/secure/%s.json", inputStr)));
                urlList.add(new PolyvNetUrlVO(0, String.format("https://v3.polyv.net/secure/%s.json", inputStr)));
                break;
            case TYPE_HLS_TOKEN:
                urlList.add(new PolyvNetUrlVO(0, "https://hls.videocc.net/service/v1/token"));
                urlList.add(new PolyvNetUrlVO(0, "https://hls2.videocc.net/service/v1/token"));
                break;
            case TYPE_CREATE_CHILD_TOKEN:
                urlList.add(new PolyvNetUrlVO(0, "https://hls.videocc.net/service/v2/token/create-child"));
                break;
            case TYPE_EXAM_GET:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://v.polyv.net/uc/exam/get?vid=%s", inputStr)));
                break;
            case TYPE_EXAM_LOG_SAVE:
                urlList.add(new PolyvNetUrlVO(0, "https://v.polyv.net/uc/examlog/save"));
                break;
            // For QOS and both view types, inputStr is appended right after the path with no
            // separator, so any slash or query part must already be in it.
            case TYPE_QOS:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://prtas.videocc.net/qos%s", inputStr)));
                break;
            case TYPE_VIEW_PRTAS:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://prtas.videocc.net/v2/view%s", inputStr)));
                break;
            case TYPE_VIEW_RTAS:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://rtas.videocc.net/v2/view%s", inputStr)));
                break;
            case TYPE_ELOG_STORE:
                // Both elog types use flag 1 in this table and in the alternate one; every other
                // templated type uses 0.
                urlList.add(new PolyvNetUrlVO(1, String.format("https://api.polyv.net/v2/elog/%s/store", inputStr)));
                break;
            case TYPE_LIVE_ELOG:
                urlList.add(new PolyvNetUrlVO(1, String.format("https://api.polyv.net/live/v2/channels/%s/elog", inputStr)));
                break;
            case TYPE_PPT_JSON:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://player.polyv.net/pptjson/%s.js", inputStr)));
                break;
            // Plain types use inputStr unformatted as the whole URL; here the same address is
            // listed twice, flagged 0 and then 1, so the list holds it once per flag value.
            case TYPE_PLAIN_URL:
                urlList.add(new PolyvNetUrlVO(0, inputStr));
                urlList.add(new PolyvNetUrlVO(1, inputStr));
                break;
            case TYPE_PPT_ZIP_EXIST:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://api.polyv.net/v2/video/ppt/zip/exist%s", inputStr)));
                break;
            case TYPE_PLAIN_URL_ALT:
                urlList.add(new PolyvNetUrlVO(0, inputStr));
                urlList.add(new PolyvNetUrlVO(1, inputStr));
                break;
            // Three entries for the same address: two with flag 0, then a last one with flag 1.
            case TYPE_MULTI_URL:
                urlList.add(new PolyvNetUrlVO(0, inputStr));
                urlList.add(new PolyvNetUrlVO(0, inputStr));
                urlList.add(new PolyvNetUrlVO(1, inputStr));
                break;
            case TYPE_PLAIN_URL_PAIR:
                urlList.add(new PolyvNetUrlVO(0, inputStr));
                urlList.add(new PolyvNetUrlVO(1, inputStr));
                break;
        }

        return urlList;
    }

    /**
     * SDK策略为2或3时的地址列表
     */
    @NonNull
    private static ArrayList<PolyvNetUrlVO> buildAlternateUrls(@Marker int itfType, String inputStr) {
        ArrayList<PolyvNetUrlVO> urlList = new ArrayList<>();

        // Alternate table for strategies 2 and 3. It matches the default table except in two ways:
        // TYPE_VIDEO_JSON starts with the player host's secure path instead of the videojson path,
        // and the plain-URL types (2, 4, 15 and 17) flag every entry 0.
        switch (itfType) {
            case TYPE_VIDEO_JSON:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://player.polyv.net/secure/%s.json", inputStr)));
                urlList.add(new PolyvNetUrlVO(0, String.format("https://v3.polyv.net/secure/%s.json", inputStr)));
                break;
            case TYPE_SECURE_VIDEO_JSON:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://player.polyv.net/secure/%s.json", inputStr)));
                urlList.add(new PolyvNetUrlVO(0, String.format("https://v3.polyv.net/secure/%s.json", inputStr)));
                break;
            case TYPE_HLS_TOKEN:
                urlList.add(new PolyvNetUrlVO(0, "https://hls.videocc.net/service/v1/token"));
                urlList.add(new PolyvNetUrlVO(0, "https://hls2.videocc.net/service/v1/token"));
                break;
            case TYPE_CREATE_CHILD_TOKEN:
                urlList.add(new PolyvNetUrlVO(0, "https://hls.videocc.net/service/v2/token/create-child"));
                break;
            case TYPE_EXAM_GET:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://v.polyv.net/uc/exam/get?vid=%s", inputStr)));
                break;
            case TYPE_EXAM_LOG_SAVE:
                urlList.add(new PolyvNetUrlVO(0, "https://v.polyv.net/uc/examlog/save"));
                break;
            case TYPE_QOS:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://prtas.videocc.net/qos%s", inputStr)));
                break;
            case TYPE_VIEW_PRTAS:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://prtas.videocc.net/v2/view%s", inputStr)));
                break;
            case TYPE_VIEW_RTAS:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://rtas.videocc.net/v2/view%s", inputStr)));
                break;
            case TYPE_ELOG_STORE:
                urlList.add(new PolyvNetUrlVO(1, String.format("https://api.polyv.net/v2/elog/%s/store", inputStr)));
                break;
            case TYPE_LIVE_ELOG:
                urlList.add(new PolyvNetUrlVO(1, String.format("https://api.polyv.net/live/v2/channels/%s/elog", inputStr)));
                break;
            // With every flag 0, these two entries are identical copies of inputStr.
            case TYPE_PLAIN_URL:
                urlList.add(new PolyvNetUrlVO(0, inputStr));
                urlList.add(new PolyvNetUrlVO(0, inputStr));
                break;
            case TYPE_PPT_JSON:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://player.polyv.net/pptjson/%s.js", inputStr)));
                break;
            case TYPE_PPT_ZIP_EXIST:
                urlList.add(new PolyvNetUrlVO(0, String.format("https://api.polyv.net/v2/video/ppt/zip/exist%s", inputStr)));
                break;
            case TYPE_PLAIN_URL_ALT:
                urlList.add(new PolyvNetUrlVO(0, inputStr));
                urlList.add(new PolyvNetUrlVO(0, inputStr));
                break;
            case TYPE_MULTI_URL:
                urlList.add(new PolyvNetUrlVO(0, inputStr));
                urlList.add(new PolyvNetUrlVO(0, inputStr));
                urlList.add(new PolyvNetUrlVO(0, inputStr));
                break;
            case TYPE_PLAIN_URL_PAIR:
                urlList.add(new PolyvNetUrlVO(0, inputStr));
                urlList.add(new PolyvNetUrlVO(0, inputStr));
                break;
        }

        return urlList;
    }

}
