/*
 * Maps each kind of request to its server address or addresses by passing a fixed type number and
 * one argument to PolyvNetUrlManager. Methods that return a list give the caller several addresses
 * to try in order. Methods that return a single PolyvNetUrlVO take only the first address from the
 * manager, so their callers have no fallback. Helpers that need no argument pass an empty string
 * in its place.
 */
package com.easefun.polyvsdk.net;

import java.util.ArrayList;

/**
 * 网络请求相关地址帮助类
 */
public class PolyvNetHelper {
    /**
     * 创建请求视频对象json的地址数组
     */
    public static ArrayList<PolyvNetUrlVO> createVideoJosnRequestUrls(String videoId) {
        // PolyvNetVideoJSONRequest.requestVideoJSON walks this list in order and stops at the
        // first address that returns SUCCESS.
        return PolyvNetUrlManager.getUrls(1, videoId);
    }

    /**
     * 创建请求ZIP的地址数组
     */
    public static ArrayList<PolyvNetUrlVO> createZipRequestUrls(String url) {
        return PolyvNetUrlManager.getUrls(2, url);
    }

    /**
     * 创建点播用户token请求的地址数组
     */
    public static ArrayList<PolyvNetUrlVO> createTokenRequestUrls() {
        // No caller argument is needed, so an empty string fills the parameter slot.
        return PolyvNetUrlManager.getUrls(3, "");
    }

    /**
     * 创建请求M3U8的地址数组
     */
    public static ArrayList<PolyvNetUrlVO> createM3u8DownloadRequestUrls(String url) {
        return PolyvNetUrlManager.getUrls(4, url);
    }

    /**
     * 创建请求安全视频对象json的地址数组
     */
    public static ArrayList<PolyvNetUrlVO> createSecureVideoJosnRequestUrls(String videoId) {
        // Used by requestVideoJSONFromSecure. It differs from createVideoJosnRequestUrls only in
        // the type number passed to the manager.
        return PolyvNetUrlManager.getUrls(5, videoId);
    }

    /**
     * 创建请求题目的地址
     */
    public static PolyvNetUrlVO createQuestionRequestUrl(String videoId) {
        // Only one address is returned, so PolyvNetQuestionRequest.getQuestion makes a single
        // attempt with no fallback.
        return PolyvNetUrlManager.getFirstUrl(6, videoId);
    }

    /**
     * 创建题目统计的地址
     */
    public static PolyvNetUrlVO createQuestionPostStatistics() {
        return PolyvNetUrlManager.getFirstUrl(7, "");
    }

    /**
     * 创建体验质量相关的请求的地址
     */
    public static PolyvNetUrlVO createQoSRequestUrl(String param) {
        return PolyvNetUrlManager.getFirstUrl(8, param);
    }

    /**
     * 创建观看日志请求的地址
     */
    public static PolyvNetUrlVO createViewLogRequestUrl(String param) {
        return PolyvNetUrlManager.getFirstUrl(9, param);
    }

    /**
     * 创建直播观看日志请求的地址
     */
    public static PolyvNetUrlVO createLiveViewLogRequestUrl(String param) {
        return PolyvNetUrlManager.getFirstUrl(10, param);
    }

    /**
     * 创建点播观看提交日志请求的地址
     */
    public static PolyvNetUrlVO createVodElogRequestUrl(String userId) {
        return PolyvNetUrlManager.getFirstUrl(11, userId);
    }

    /**
     * 创建直播观看提交日志请求的地址
     */
    public static PolyvNetUrlVO createLiveElogRequestUrl(String channelId) {
        return PolyvNetUrlManager.getFirstUrl(12, channelId);
    }

    /**
     * 创建点播子用户token请求的地址数组
     */
    public static ArrayList<PolyvNetUrlVO> createChildTokenRequestUrl() {
        return PolyvNetUrlManager.getUrls(13, "");
    }

    /**
     * Single-address variant, unlike the list-returning PPT helpers below it.
     */
    public static PolyvNetUrlVO createPptZipRequestUrl(String param) {
        return PolyvNetUrlManager.getFirstUrl(14, param);
    }

    public static ArrayList<PolyvNetUrlVO> createPptZipDownloadRequestUrl(String url) {
        return PolyvNetUrlManager.getUrls(15, url);
    }

    /**
     * PolyvNetPptJsRequest.requestPptJs tries these addresses one after another until one
     * succeeds.
     */
    public static ArrayList<PolyvNetUrlVO> createPptJsRequestUrl(String videoId) {
        return PolyvNetUrlManager.getUrls(16, videoId);
    }

    /**
     * Returns every address the manager gives for this type, so the caller can retry on the next
     * one.
     */
    public static ArrayList<PolyvNetUrlVO> createSRTRequestUrl(String url) {
        return PolyvNetUrlManager.getUrls(17, url);
    }
}
