package com.easefun.polyvsdk.net;

import java.util.ArrayList;

/**
 * 网络功能助手类
 */
public class PolyvNetHelper {
    /**
     * 创建获取视频的JOSN的请求URL集合
     * @param vid 视频id
     * @return 视频的JOSN的请求URL集合
     */
    public static ArrayList<PolyvNetUrlVO> createVideoJosnRequestUrls(String vid) {
        // List methods return every candidate URL in priority order for fallback; the single-URL
        // methods below keep only the first entry.
        return PolyvNetUrlManager.getRequestUrls(PolyvNetUrlManager.VIDEOJSON, vid);
    }

    /**
     * 创建获取视频的zip的请求URL集合
     * @param httpUrl 服务器的url
     * @return 获取视频的zip的请求URL集合
     */
    public static ArrayList<PolyvNetUrlVO> createZipRequestUrls(String httpUrl) {
        // httpUrl is a complete URL used as-is, not a path; the entries differ only in whether
        // HTTPDNS may swap its host.
        return PolyvNetUrlManager.getRequestUrls(PolyvNetUrlManager.ZIP_DOWNLOAD, httpUrl);
    }

    /**
     * 创建获取hls2 token的请求URL集合，主域名是 hls.videocc.net
     * @return 获取hls2 token的请求URL集合
     */
    public static ArrayList<PolyvNetUrlVO> createTokenRequestUrls() {
        // The token URL takes no parameter, so an empty string is passed.
        return PolyvNetUrlManager.getRequestUrls(PolyvNetUrlManager.TOKEN, "");
    }

    /**
     * 创建m3u8下载的请求URL集合
     * @param url m3u8的url
     * @return m3u8下载的请求URL集合
     */
    public static ArrayList<PolyvNetUrlVO> createM3u8DownloadRequestUrls(String url) {
        return PolyvNetUrlManager.getRequestUrls(PolyvNetUrlManager.M3U8_DOWNLOAD, url);
    }

    /**
     * 创建获取加密视频json的请求URL集合
     * @param vid 视频id
     * @return 加密视频json的请求URL集合
     */
    public static ArrayList<PolyvNetUrlVO> createSecureVideoJosnRequestUrls(String vid) {
        return PolyvNetUrlManager.getRequestUrls(PolyvNetUrlManager.VIDEO_SECURE, vid);
    }

    /**
     * 问答的请求URL
     * @param vid 视频id
     * @return 问答的请求URL
     */
    public static PolyvNetUrlVO createQuestionRequestUrl(String vid) {
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.QUESTION, vid);
    }

    /**
     * 问答统计提交的请求URL
     * @return 问答统计的请求URL
     */
    public static PolyvNetUrlVO createQuestionPostStatistics() {
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.QUESTION_POST_STATISTICS, "");
    }

    /**
     * QoS提交的请求URL
     * @param param 参数
     * @return QoS提交的请求URL
     */
    public static PolyvNetUrlVO createQoSRequestUrl(String param){
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.QOS, param);
    }

    /**
     * 观看记录的请求URL
     * @param params 参数
     * @return 观看记录的请求URL
     */
    public static PolyvNetUrlVO createViewLogRequestUrl(String params) {
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.VIEW_LOG, params);
    }

    /**
     * 直播观看记录的请求URL
     * @param params 参数
     * @return 直播观看记录的请求URL
     */
    public static PolyvNetUrlVO createLiveViewLogRequestUrl(String params) {
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.LIVE_VIEW_LOG, params);
    }

    /**
     * 点播的日志上传的请求URL
     * @param params 参数
     * @return （点播）日志收集
     */
    public static PolyvNetUrlVO createVodElogRequestUrl(String params){
        // params does not appear in the resulting URL under either strategy; the log URL is fixed.
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.VOD_ELOG, params);
    }

    /**
     * 直播的日志上传的请求URL
     * @param params 参数
     * @return （直播）日志收集
     */
    public static PolyvNetUrlVO createLiveElogRequestUrl(String params){
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.LIVE_ELOG, params);
    }


    /**
     * 生成子账号Token的请求URL
     * @return 生成子账号Token的请求URL
     */
    public static ArrayList<PolyvNetUrlVO> createChildTokenRequestUrl() {
        // Despite the singular name, this returns a list; it holds one entry under both
        // strategies.
        return PolyvNetUrlManager.getRequestUrls(PolyvNetUrlManager.CHILD_TOKEN, "");
    }

    /**
     * PPT的URL
     * @param params 参数
     * @return PPT zip的请求URL
     */
    public static PolyvNetUrlVO createPptZipRequestUrl(String params) {
        // params is appended right after "/exist" with no separator.
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.PPT_ZIP, params);
    }

    /**
     * 下载PPT的url
     * @param httpUrl PPT zip的url
     * @return 下载PPT zip的请求URL集合
     */
    public static ArrayList<PolyvNetUrlVO> createPptZipDownloadRequestUrl(String httpUrl) {
        // The list repeats the same URL, so a caller walking it retries the download several
        // times.
        return PolyvNetUrlManager.getRequestUrls(PolyvNetUrlManager.PPT_ZIP_DOWNLOAD, httpUrl);
    }

    /**
     * 获取PPT JS URL
     * @param vid 视频id
     * @return PPT JS的请求URL集合
     */
    public static ArrayList<PolyvNetUrlVO> createPptJsRequestUrl(String vid) {
        return PolyvNetUrlManager.getRequestUrls(PolyvNetUrlManager.PPT_JS, vid);
    }

    /**
     * 获取SRT
     * @param url SRT的url
     * @return SRT的请求URL集合
     */
    public static ArrayList<PolyvNetUrlVO> createSRTRequestUrl(String url) {
        return PolyvNetUrlManager.getRequestUrls(PolyvNetUrlManager.SRT, url);
    }

}
