/*
 * Integer codes naming why a danmaku fetch or send failed, from network errors to missing message
 * fields.
 */
package com.easefun.polyvsdk.danmaku;

public interface DanmakuException {
    // 网络异常
    int NETWORK_EXCEPTION = 1;
    // 响应错误
    int RESPONSE_FAIL = 2;
    // 直播视频或不存在(播放点播视频，传入直播的vid)
    int VIDEO_NOT_DANMAKU = 3;
    // 默认弹幕信息为空，不能发送弹幕
    int DANMAKUINFO_IS_NULL = 4;
    // vid,msg,时间，有为空的不能发送弹幕
    int VID_OR_MSG_OR_TIME_ERROR = 5;
    //播放点播视频，不能获取最新弹幕
    int VIDEO_NOT_NEW_DANMAKU = 6;
}
