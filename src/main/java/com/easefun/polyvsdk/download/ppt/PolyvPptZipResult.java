/*
 * Result of one zip-link request: a PolyvNetRequestResult type, the link (empty unless the type is
 * 1), and the exception and log lists gathered on the way, which reportZipError passes on to the
 * log file.
 */
package com.easefun.polyvsdk.download.ppt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.net.PolyvNetRequestResult;

import java.util.ArrayList;

/**
 * ppt zip请求的结果
 */
class PolyvPptZipResult {

    /**
     * 实际的结果类型
     */
    @PolyvNetRequestResult.ResultType
    private final int resultType;

    /**
     * 返回的zip链接，请求成功时为实际链接，其余情况下为""
     */
    private final String zipUrl;

    /**
     * 异常列表，可能为null
     */
    private ArrayList<String> exceptionList = null;

    /**
     * 日志列表，可能为null
     */
    private ArrayList<String> logList = null;

    /**
     * 构造方法
     *
     * @param resultType 具体的结果类型
     * @param zipUrl     ppt的zip下载地址
     */
    PolyvPptZipResult(int resultType, String zipUrl) {
        // This form leaves both lists null; the downloader uses it for its cancelled (5) and
        // default (4) results.
        this.resultType = resultType;
        this.zipUrl = zipUrl;
    }

    PolyvPptZipResult(@PolyvNetRequestResult.ResultType int resultType, @NonNull String zipUrl, @NonNull ArrayList<String> exceptionList, @NonNull ArrayList<String> logList) {
        this.resultType = resultType;
        this.zipUrl = zipUrl;
        // The lists are stored as given and not copied, so the getters return the caller's own
        // lists.
        this.exceptionList = exceptionList;
        this.logList = logList;
    }

    @PolyvNetRequestResult.ResultType
    int getResultType() {
        return resultType;
    }

    String getZipUrl() {
        return zipUrl;
    }

    @Nullable
    ArrayList<String> getExceptionList() {
        return exceptionList;
    }

    @Nullable
    ArrayList<String> getLogList() {
        return logList;
    }

    @Override
    public String toString() {
        return "PolyvNetPptZipRequestResult{" +
                "resultType=" + resultType +
                ", zipUrl='" + zipUrl + '\'' +
                ", exceptionList=" + exceptionList +
                ", logList=" + logList +
                '}';
    }
}
