/*
 * Holds the outcome of one PPT JSON request: the result type, the parsed PolyvPptInfo when it
 * succeeded, the raw body, and optionally the exception and log lists from that attempt.
 */
package com.easefun.polyvsdk.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.po.ppt.PolyvPptInfo;

import java.util.ArrayList;

public class PolyvNetPptJsRequestResult {

    @PolyvNetRequestResult.ResultType
    private final int resultType;

    /**
     * Set only when the parse succeeded; null for every failure type produced by
     * PolyvNetPptJsRequest.
     */
    private final PolyvPptInfo pptInfo;

    /**
     * The raw response text, kept even on parse failure so callers can inspect what came back.
     */
    private final String body;

    /**
     * Stays null when the three-argument constructor is used. Callers must check for null before
     * reading either list.
     */
    private ArrayList<String> exceptionList = null;

    private ArrayList<String> logList = null;

    /**
     * Used for the placeholder result before any address is tried, so it carries no message lists.
     */
    public PolyvNetPptJsRequestResult(@PolyvNetRequestResult.ResultType int resultType, @Nullable PolyvPptInfo pptInfo,
                                      @Nullable String body) {
        this.resultType = resultType;
        this.pptInfo = pptInfo;
        this.body = body;
    }

    /**
     * The lists are stored by reference, not copied, so later changes to them show through the
     * getters.
     */
    public PolyvNetPptJsRequestResult(@PolyvNetRequestResult.ResultType int resultType, @Nullable PolyvPptInfo pptInfo,
                                      @NonNull String body, @NonNull ArrayList<String> exceptionList, @NonNull ArrayList<String> logList) {
        this.resultType = resultType;
        this.pptInfo = pptInfo;
        this.body = body;
        this.exceptionList = exceptionList;
        this.logList = logList;
    }

    @PolyvNetRequestResult.ResultType
    public int getResultType() {
        return resultType;
    }

    @Nullable
    public PolyvPptInfo getPptInfo() {
        return pptInfo;
    }

    @NonNull
    public String getBody() {
        return body;
    }

    @Nullable
    public ArrayList<String> getExceptionList() {
        return exceptionList;
    }

    @Nullable
    public ArrayList<String> getLogList() {
        return logList;
    }

    /**
     * Leaves out the body and both lists, so a large response does not flood the log output.
     */
    @Override
    public String toString() {
        return "PolyvNetPptJsRequestResult{" +
                "resultType=" + resultType +
                ", pptInfo=" + pptInfo +
                '}';
    }
}
