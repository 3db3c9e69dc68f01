/*
 * Immutable pair holding a PolyvVideoVO together with a body string, both fixed by the constructor
 * and returned as-is by the getters.
 */
package com.easefun.polyvsdk.vo;

/**
 * 获取视频JSON返回的对象
 */
public class PolyvVideoJSONVO {
    private final PolyvVideoVO videoVO;
    private final String body;

    public PolyvVideoJSONVO(PolyvVideoVO videoVO, String body) {
        this.videoVO = videoVO;
        this.body = body;
    }

    public PolyvVideoVO getVideoVO() {
        return videoVO;
    }

    public String getBody() {
        return body;
    }
}
