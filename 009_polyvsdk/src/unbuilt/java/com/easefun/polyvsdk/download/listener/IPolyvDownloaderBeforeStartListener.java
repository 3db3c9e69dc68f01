/*
 * Callback asked before a download begins; returning false refuses it.
 */
package com.easefun.polyvsdk.download.listener;

public interface IPolyvDownloaderBeforeStartListener {
    /**
     * 下载开始前主动回调
     *
     * @return 是否同意下载。true，同意下载，false，拒绝下载
     */
    boolean onBeforeStart();
}
