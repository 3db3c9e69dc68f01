package com.easefun.polyvsdk.rtmp.core.login;

import com.easefun.polyvsdk.rtmp.core.vo.PolyvPublishVO;

/**
 * Result of a {@link PolyvRTMPLoginTask}, on the task's thread.
 */
interface PolyvRTMPLoginCallback {
    void onError(PolyvRTMPLoginErrorReason reason);

    void onSuccess(PolyvPublishVO vo);
}
