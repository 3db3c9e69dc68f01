package com.easefun.polyvsdk.video.listener;

/**
 * @deprecated 被{@link IPolyvOnVideoPlayErrorListener2}替代
 */
@Deprecated
public interface IPolyvOnVideoPlayErrorLisener extends IPolyvOnVideoPlayErrorListener {
}
