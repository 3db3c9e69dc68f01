package com.easefun.polyvsdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.download.listener.IPLVDownloaderTokenRequestListener;

/**
 * Contract for one download, which covers either a video at one bitrate or the PPT of a video.
 * start(Context) replaces the deprecated start(), and the Context passed there is what
 * getContext() returns. stop(boolean) decides whether the stop listener fires. The speed interval
 * is given in milliseconds. With adaptive bitrate allowed, a failing bitrate may be swapped for
 * another one that is available. The token listener setter returns this downloader so calls can be
 * chained. delete() removes every file of the download, while deleteVideo leaves the PPT and
 * subtitle files in place.
 */
public interface IPolyvDownloader {

    /**
     * 是否正在下载
     */
    boolean isDownloading();

    /**
     * 开始下载
     */
    @Deprecated
    void start();

    /**
     * 开始下载
     *
     * @param context 下载使用的context
     */
    void start(Context context);

    /**
     * 停止下载
     */
    void stop();

    /**
     * 停止下载
     *
     * @param triggerStopListener 是否触发下载队列的回调：
     *                            true：触发，详情查看{@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener}
     *                            <p>
     *                            false：不触发
     */
    void stop(boolean triggerStopListener);

    /**
     * 设置对于已经存在的进度文件是否每次回调进度{@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener#onDownload(long, long)}
     *
     * @param callbackProgressWhereExists true：每次回调进度
     *                                    <p>
     *                                    false：只回调一次进度
     * @see com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener#onDownload(long, long)
     */
    void isCallbackProgressWhereExists(boolean callbackProgressWhereExists);

    /**
     * 是否对于已经存在的进度文件每次回调进度{@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener#onDownload(long, long)}
     *
     * @return 每次回调进度：true；只回调一次进度：false
     */
    boolean isCallbackProgressWhereExists();

    /**
     * 设置监听下载监听器监听下载速度的时间间隔
     * 监听下载速度：{@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener}
     * {@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener}
     * {@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener}
     * {@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener}
     *
     * @param speedCallbackInterval 时间间隔，以毫秒为单位
     */
    void setSpeedCallbackInterval(int speedCallbackInterval);

    /**
     * 获取监听下载监听器监听下载速度的时间间隔
     * 监听下载速度：{@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener}
     * {@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener}
     * {@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener}
     * {@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener}
     *
     * @return 时间间隔，以毫秒为单位
     */
    int getSpeedCallbackInterval();

    /**
     * 自适应码率
     * <p>
     * 当某个码率失败并有可替换码率时，可替换相应的下载码率进行下载。
     *
     * @param allowAdaptiveBitrate 允许自适应码率为true；反之为false
     */
    void setAllowAdaptiveBitrate(boolean allowAdaptiveBitrate);

    /**
     * 是否允许自适应码率
     * <p>
     * 当某个码率失败并有可替换码率时，可替换相应的下载码率进行下载。
     *
     * @return 允许自适应码率为true；反之为false
     */
    boolean isAllowAdaptiveBitrate();

    /**
     * 设置下载token的请求监听器
     * 下载需要token请看 {@link IPLVDownloaderTokenRequestListener}
     *
     * @param listener token请求监听器
     * @return 当前下载器对象，可链式调用
     */
    IPolyvDownloader setDownloaderTokenRequestListener(final IPLVDownloaderTokenRequestListener listener);

    /**
     * 获得初始化设置的context
     */
    Context getContext();

    /**
     * 删除正在下载或已下载的所有文件
     */
    boolean delete();

    /**
     * 删除正在下载或已下载的视频文件，不包括其他下载类型的文件(PPT,字幕)
     */
    @Deprecated
    boolean deleteVideo();

    /**
     * 删除正在下载或已下载的视频文件，不包括其他下载类型的文件(PPT,字幕)
     *
     * @deprecated 不建议使用
     */
    @Deprecated
    boolean deleteVideo(@NonNull String vid, int bitrate);

}
