/*
 * Pairs a result type with the video object from PolyvNetVideoJSONRequest, plus an optional raw
 * body. The object is null on failure. The body is filled only after a successful network fetch,
 * so cached results keep an empty body.
 */
package com.easefun.polyvsdk.net;

import android.support.annotation.Nullable;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

/**
 * 点播视频JSON请求返回类，包括请求结果类型和最后的点播对象，注意：当请求不成功时，点播对象是null。
 */

public class PolyvNetVideoJSONRequestResult {
    // <editor-fold defaultstate="collapsed" desc="变量">

    /**
     * 请求结果类型
     */
    @PolyvNetRequestResult.ResultType
    private final int resultType;

    /**
     * 请求到的点播对象
     */
    private final PolyvVideoVO videoVO;

    /**
     * 返回内容
     */
    private String body = "";

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="构造方法">

    public PolyvNetVideoJSONRequestResult(int resultType, @Nullable PolyvVideoVO videoVO) {
        // The result type is not annotated here, so lint will not check that it is one of the
        // ResultType constants.
        this.resultType = resultType;
        this.videoVO = videoVO;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getter">
    
    @PolyvNetRequestResult.ResultType
    public int getResultType() {
        return resultType;
    }

    public PolyvVideoVO getVideoVO() {
        return videoVO;
    }

    /**
     * Returns an empty string for cached and failed results; only a successful getVideoVO call
     * sets it to the full raw response.
     */
    public String getBody() {
        return body;
    }

    /**
     * This is the only mutable field; the type and the video object are fixed at construction.
     */
    public void setBody(String body) {
        this.body = body;
    }

    // </editor-fold>
}
