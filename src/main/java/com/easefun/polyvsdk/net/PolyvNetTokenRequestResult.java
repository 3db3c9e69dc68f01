/*
 * Immutable holder returned by a token request: a PolyvNetRequestResult type code plus the
 * PolyvTokenVO. The constructor allows the token to be null.
 */
package com.easefun.polyvsdk.net;

import android.support.annotation.Nullable;

import com.easefun.polyvsdk.vo.PolyvTokenVO;

/**
 * 获取hls2 token网络请求的结果
 */
public class PolyvNetTokenRequestResult {
    /** 结果类型 */
    private final
    @PolyvNetRequestResult.ResultType
    int resultType;
    /** token */
    private final PolyvTokenVO tokenVO;

    public PolyvNetTokenRequestResult(@PolyvNetRequestResult.ResultType int resultType, @Nullable PolyvTokenVO tokenVO) {
        this.resultType = resultType;
        this.tokenVO = tokenVO;
    }

    /**
     * 结果类型 {@link PolyvNetRequestResult}
     * @return 结果类型 {@link PolyvNetRequestResult}
     */
    public
    @PolyvNetRequestResult.ResultType
    int getResultType() {
        return this.resultType;
    }

    /**
     * 获取到的token
     * @return token
     */
    public PolyvTokenVO getTokenVO() {
        // Can be null, because the constructor accepts null, so check getResultType before using
        // it.
        return this.tokenVO;
    }

}
