/*
 * Callback interface with a single method that receives the position at which a seek starts.
 */
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnSeekStartListener {
    /**
     * seek起点
     * @param curSeekSeconds
     */
    void onSeekStart(long curSeekSeconds);
}
