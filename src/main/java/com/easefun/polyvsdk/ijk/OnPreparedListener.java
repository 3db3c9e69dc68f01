package com.easefun.polyvsdk.ijk;

import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener;

/**
 *  IjkPlayer准备就绪的监听器
 */
@Deprecated
public interface OnPreparedListener extends IPolyvOnPreparedListener {

}
