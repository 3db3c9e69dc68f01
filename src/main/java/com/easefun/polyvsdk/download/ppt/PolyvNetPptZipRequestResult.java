/*
 * Holds the outcome of one request for a PPT zip address: a network result type, the zip URL, and
 * optional exception and log lists. The downloader reads the lists when it reports a failure.
 */
package com.easefun.polyvsdk.download.ppt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.net.PolyvNetRequestResult;

import java.util.ArrayList;

/**
 * 用于封装ppt zip请求的结果
 */
class PolyvNetPptZipRequestResult {

    @PolyvNetRequestResult.ResultType
    private final int resultType;//返回结果类型
    /**
     * The downloader passes an empty string whenever the request does not succeed, so this is only
     * a usable URL when resultType is SUCCESS.
     */
    private final String zipUrl;//zip文件的路由
    /**
     * Both lists stay null when the two-argument constructor is used, so callers of the getters
     * must handle null.
     */
    private ArrayList<String> exceptionList = null;
    private ArrayList<String> logList = null;

    /**
     * 创建无日志信息的结果对象
     */
    PolyvNetPptZipRequestResult(@PolyvNetRequestResult.ResultType int resultType, @NonNull String zipUrl) {
        this.resultType = resultType;
        this.zipUrl = zipUrl;
    }

    /**
     * 创建带日志信息的结果对象
     */
    PolyvNetPptZipRequestResult(
            @PolyvNetRequestResult.ResultType int resultType,
            @NonNull String zipUrl,
            @NonNull ArrayList<String> exceptionList,
            @NonNull ArrayList<String> logList
    ) {
        this.resultType = resultType;
        this.zipUrl = zipUrl;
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
