/*
 * Maps each request kind (the int constants 1 to 17) plus a caller parameter to an ordered list of
 * PolyvNetUrlVO candidates, highest priority first. The SDK strategy, read from PolyvSDKClient on
 * every call, picks the table: 2 and 3 use getHttpIpAndHttpsRequestUrl, and any other value uses
 * getDefaultRequestUrl. getRequestUrls returns the whole list for callers that retry in order,
 * while getRequestUrl keeps only the first entry. Each candidate's strategy flag later decides, in
 * PolyvNetUrlVO.getUrl, whether its host may be swapped for an HTTPDNS-resolved address.
 */
package com.easefun.polyvsdk.net;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.constant.PolyvHttpUrlConstant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * 网络URL动态管理
 * 根据SDK策略生成请求url的优先级集合
 */
class PolyvNetUrlManager {
    private final static String TAG = "PolyvNetUrlManager";
    //<editor-fold desc="常量">
    /* 基本的网络请求URL类型 */
    /** 视频的JOSN */
    static final int VIDEOJSON = 1;
    /** 视频的zip */
    static final int ZIP_DOWNLOAD = 2;
    /** 视频的hls2 token */
    static final int TOKEN = 3;
    /** m3u8下载 */
    static final int M3U8_DOWNLOAD = 4;

    /* 版权视频URL */
    /** 版权视频的JOSN */
    static final int VIDEO_SECURE = 5;

    /* 扩展的URL类型 */
    /** 问答 */
    static final int QUESTION = 6;
    /** 问答统计提交 */
    static final int QUESTION_POST_STATISTICS = 7;
    /** QoS提交 */
    static final int QOS = 8;

    /** 点播观看记录 */
    static final int VIEW_LOG = 9;

    /** 直播观看记录 */
    static final int LIVE_VIEW_LOG = 10;

    /** （点播）日志收集 */
    static final int VOD_ELOG = 11;

    /** （直播）日志收集 */
    static final int LIVE_ELOG = 12;

    /** 子账号ID用 */
    static final int CHILD_TOKEN = 13;

    /** 获取PPT的zip URL */
    static final int PPT_ZIP = 14;

    /** 下载PPT的zip URL */
    static final int PPT_ZIP_DOWNLOAD = 15;

    /** 获取PPT JS URL */
    static final int PPT_JS = 16;

    /** 获取SRT */
    static final int SRT = 17;

    /** httpDNS请求类型 */
    @IntDef({VIDEOJSON, ZIP_DOWNLOAD, TOKEN, M3U8_DOWNLOAD, VIDEO_SECURE, QUESTION, QUESTION_POST_STATISTICS,
            QOS, VIEW_LOG, LIVE_VIEW_LOG, VOD_ELOG, LIVE_ELOG, CHILD_TOKEN, PPT_ZIP, PPT_ZIP_DOWNLOAD, PPT_JS, SRT})
    @Retention(value = RetentionPolicy.SOURCE)
    @interface HTTPDNS_REQUES_TYPE{

    }
    //</editor-fold>

    /**
     * 通过请求的类型、本地SDK策略 获取最适合的url
     * @return 最适合的url
     */
    @NonNull
    static PolyvNetUrlVO getRequestUrl(@HTTPDNS_REQUES_TYPE int type, String param) {
        PolyvNetUrlVO result;
        // The strategy is read on each call, so a change on the client affects the next URL built.
        // Unknown values use the default table.
        switch (PolyvSDKClient.getInstance().getSDKStrategy()) {
            case 2:
            case 3:
                // get(0) throws IndexOutOfBoundsException on an empty list. Only a type outside
                // the 17 constants yields one, because every listed constant adds at least one
                // entry in both tables.
                result = getHttpIpAndHttpsRequestUrl(type, param).get(0);//取第一个最高优先
                break;
            default:
                result = getDefaultRequestUrl(type, param).get(0);//取第一个最高优先
                break;
        }
        return result;
    }

    /**
     * 通过请求的类型、本地SDK策略 获取url的优先级集合
     * @return url的优先级集合
     */
    @NonNull
    static ArrayList<PolyvNetUrlVO> getRequestUrls(@HTTPDNS_REQUES_TYPE int type, String param) {
        ArrayList<PolyvNetUrlVO> result;
        // Same table choice as getRequestUrl, but the full list is returned. Each call builds a
        // new ArrayList, so callers can modify it without affecting later calls.
        switch (PolyvSDKClient.getInstance().getSDKStrategy()) {
            case 2:
            case 3:
                result = getHttpIpAndHttpsRequestUrl(type, param);
                break;
            default:
                result = getDefaultRequestUrl(type, param);
                break;
        }
        return result;
    }

    /**
     * 默认策略
     * @param type 请求类型
     * @param param 参数
     * @return url的优先级集合
     */
    @NonNull
    private static ArrayList<PolyvNetUrlVO> getDefaultRequestUrl(@HTTPDNS_REQUES_TYPE int type, String param) {
        // The order of the add calls is the retry priority: index 0 is tried first.
        ArrayList<PolyvNetUrlVO> result = new ArrayList<>();
        switch (type) {
            // Example: param abc gives two candidates, the videojson path for abc as NORMAL first,
            // then the secure path for abc on the second host as NOT_USE_HTTPDNS.
            case VIDEOJSON:
                //https://player.polyv.net/videojson/{vid}.json
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, String.format("https://player.polyv.net/videojson/%s.json", param)));
                //https://v3.polyv.net/secure/{vid}.json
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NOT_USE_HTTPDNS, String.format("https://v3.polyv.net/secure/%s.json", param)));
                break;
            case ZIP_DOWNLOAD:
                // Here param is already a full URL. It is listed twice: first allowing HTTPDNS
                // substitution, then forcing the original host as the fallback.
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, param));
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NOT_USE_HTTPDNS, param));
                break;
            case M3U8_DOWNLOAD:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, param));
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NOT_USE_HTTPDNS, param));
                break;
            case VIDEO_SECURE:
                //https://player.polyv.net/secure/<vid>.json
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, String.format("https://player.polyv.net/secure/%s.json", param)));
                //https://v3.polyv.net/secure/<vid>.json
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NOT_USE_HTTPDNS, String.format("https://v3.polyv.net/secure/%s.json", param)));
                break;
            // Same pattern as above: an HTTPDNS-eligible literal first, then a fallback taken from
            // PolyvHttpUrlConstant.
            case TOKEN:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, "https://hls.videocc.net/service/v1/token"));
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NOT_USE_HTTPDNS, PolyvHttpUrlConstant.HTTPS_URL_HLS2_TOKEN));
                break;
            // QUESTION through CHILD_TOKEN, PPT_ZIP and PPT_JS each yield a single candidate, so
            // list callers get no second try for them.
            case QUESTION:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, String.format("https://v.polyv.net/uc/exam/get?vid=%s", param)));
                break;
            case QUESTION_POST_STATISTICS:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, "https://v.polyv.net/uc/examlog/save"));
                break;
            // param is appended right after the path with no separator, so it needs its own
            // leading delimiter. For example, param "?a=1" gives the qos path followed by ?a=1.
            // The same holds for the view-log types and PPT_ZIP.
            case QOS:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL,String.format("https://prtas.videocc.net/qos%s", param)));
                break;
            case VIEW_LOG:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL,String.format("https://prtas.videocc.net/v2/view%s", param)));
                break;
            case LIVE_VIEW_LOG:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL,String.format("https://rtas.videocc.net/v2/view%s", param)));
                break;
            case VOD_ELOG:
                // Log upload types ignore param entirely and are always NOT_USE_HTTPDNS, so getUrl
                // keeps the original host.
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NOT_USE_HTTPDNS,"https://elog.polyv.net/v4/vod/save-elog"));
                break;
            case LIVE_ELOG:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NOT_USE_HTTPDNS,"https://elog.polyv.net/v4/live/save-elog"));
                break;
            case CHILD_TOKEN:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL,"https://hls.videocc.net/service/v2/token/create-child"));
                break;
            case PPT_ZIP:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, String.format("https://api.polyv.net/v2/video/ppt/zip/exist%s", param)));
                break;
            case PPT_ZIP_DOWNLOAD:
                // Three candidates for one URL: two HTTPDNS-eligible entries, then one that forces
                // the original host. A caller walking the list therefore tries substitution twice
                // before the plain URL.
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, param));
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, param));
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NOT_USE_HTTPDNS, param));
                break;
            case PPT_JS:
                //https://player.polyv.net/pptjson/{vid}.js
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, String.format("https://player.polyv.net/pptjson/%s.js", param)));
                break;
            case SRT:
                // Same two-step fallback as the zip and m3u8 downloads: substitution first, then
                // the original host.
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, param));
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NOT_USE_HTTPDNS, param));
                break;
            // Unlisted types leave the list empty.
            default:
                break;
        }
        return result;
    }

    /**
     * 优先使用https
     * @param type 请求类型
     * @param param 参数
     * @return https优先
     */
    @NonNull
    private static ArrayList<PolyvNetUrlVO> getHttpIpAndHttpsRequestUrl(@HTTPDNS_REQUES_TYPE int type, String param) {
        // Used for strategies 2 and 3. Most types match the default table, but the download-style
        // types drop the NOT_USE_HTTPDNS fallback.
        ArrayList<PolyvNetUrlVO> result = new ArrayList<>();
        switch (type) {
            // VIDEOJSON is served from the secure path here, so both types get the same two
            // candidates.
            case VIDEOJSON:
            case VIDEO_SECURE:
                //https://player.polyv.net/secure/<vid>.json
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, String.format("https://player.polyv.net/secure/%s.json", param)));
                //https://v3.polyv.net/secure/<vid>.json
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NOT_USE_HTTPDNS, String.format("https://v3.polyv.net/secure/%s.json", param)));
                break;
            case ZIP_DOWNLOAD:
            case M3U8_DOWNLOAD:
                // Both entries are NORMAL, so unlike the default table neither one forces the
                // original host: a list caller gets two identical HTTPDNS-eligible tries.
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, param));
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, param));
                break;
            // Token keeps the default table's pair, including its NOT_USE_HTTPDNS fallback.
            case TOKEN:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, "https://hls.videocc.net/service/v1/token"));
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NOT_USE_HTTPDNS, PolyvHttpUrlConstant.HTTPS_URL_HLS2_TOKEN));
                break;
            case QUESTION:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, String.format("https://v.polyv.net/uc/exam/get?vid=%s", param)));
                break;
            case QUESTION_POST_STATISTICS:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, "https://v.polyv.net/uc/examlog/save"));
                break;
            case QOS:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL,String.format("https://prtas.videocc.net/qos%s", param)));
                break;
            case VIEW_LOG:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL,String.format("https://prtas.videocc.net/v2/view%s", param)));
                break;
            case LIVE_VIEW_LOG:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL,String.format("https://rtas.videocc.net/v2/view%s", param)));
                break;
            case VOD_ELOG:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NOT_USE_HTTPDNS,String.format("https://elog.polyv.net/v4/vod/save-elog",param)));
                break;
            case LIVE_ELOG:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NOT_USE_HTTPDNS,String.format("https://elog.polyv.net/v4/live/save-elog",param)));
                break;
            case CHILD_TOKEN:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL,"https://hls.videocc.net/service/v2/token/create-child"));
                break;
            case PPT_ZIP:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, String.format("https://api.polyv.net/v2/video/ppt/zip/exist%s", param)));
                break;
            case PPT_ZIP_DOWNLOAD:
                // All three PPT zip candidates are NORMAL here.
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, param));
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, param));
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, param));
                break;
            case PPT_JS:
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, String.format("https://player.polyv.net/pptjson/%s.js", param)));
                break;
            case SRT:
                // Like the downloads above: two NORMAL copies of the caller's full URL.
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, param));
                result.add(new PolyvNetUrlVO(PolyvNetUrlVO.NORMAL, param));
                break;
            // Unlisted types leave the list empty.
            default:
                break;
        }
        return result;
    }


}
