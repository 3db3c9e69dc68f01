package com.easefun.polyvsdk.rtmp.core.login;

/**
 * Result of {@link PolyvRTMPLoginVerify#verify}/{@link PolyvRTMPLoginVerify#reverify}, on the main thread.
 */
public interface IPolyvRTMPLoginListener {
    void onError(PolyvRTMPLoginErrorReason errorReason);

    /**
     * @param preview_nickname_avatar the channel's preview, the host's nickname and avatar
     */
    void onSuccess(String[] preview_nickname_avatar);
}
