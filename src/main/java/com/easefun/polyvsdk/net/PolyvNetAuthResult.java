/*
 * Immutable holder pairing an authorization outcome, typed by PolyvNetRequestResult.ResultType,
 * with the token it produced.
 */
package com.easefun.polyvsdk.net;

import android.support.annotation.Nullable;

import com.easefun.polyvsdk.vo.PolyvTokenVO;

public class PolyvNetAuthResult {
    //验证结果类型，属于{@link PolyvNetRequestResult#ResultType}
    @PolyvNetRequestResult.ResultType
    private final int resultType;
    //可为null
    private final PolyvTokenVO token;

    /**
     * token may be null and is returned unchanged by getToken, so callers must check it.
     */
    public PolyvNetAuthResult(@PolyvNetRequestResult.ResultType int resultType, @Nullable PolyvTokenVO token) {
        this.resultType = resultType;
        this.token = token;
    }

    @PolyvNetRequestResult.ResultType
    public int getResultType() {
        return resultType;
    }

    public PolyvTokenVO getToken() {
        return token;
    }
}
