/*
 * Builds statistics records for download failures under the "download" module. These cover TS
 * segments, zip audio, video files, deletion, and courseware zip and js files. The single
 * constructor sets every field, bitrate included, and the DownloadEvent annotation limits the
 * event to the eight constants below.
 */
package com.easefun.polyvsdk.vo.log;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvStatisticsDownload extends PolyvStatisticsBase {
    @StringDef(value = {DOWNLOAD_ERROR,
            DOWNLOAD_TS_ERROR,
            DOWNLOAD_ZIP_ERROR,
            DOWNLOAD_VIDEO_ERROR,
            DOWNLOAD_DELETE_ERROR,
            DOWNLOAD_PPT_ZIP_ERROR,
            DOWNLOAD_PPT_JS_ERROR,
            DOWNLOAD_PPT_JS_SAVE_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadEvent {
    }

    public static final String DOWNLOAD_ERROR = "downloadError";    //下载错误
    public static final String DOWNLOAD_TS_ERROR = "downloadTSError";   //下载ts片段格式错误
    public static final String DOWNLOAD_ZIP_ERROR = "downloadZIPError";   //下载zip音频文件
    public static final String DOWNLOAD_VIDEO_ERROR = "downloadVideoError"; //下载视频文件错误
    public static final String DOWNLOAD_DELETE_ERROR = "downloadDeleteError";  //下载视频删除出错
    public static final String DOWNLOAD_PPT_ZIP_ERROR = "downloadPptZipError";  //下载课件压缩包出错
    public static final String DOWNLOAD_PPT_JS_ERROR = "downloadPptJsError";  //下载课件js文件出错
    public static final String DOWNLOAD_PPT_JS_SAVE_ERROR = "downloadPptJsSaveError";   //保存课件js文件出错

    /**
     * Defaults to 0, but the constructor always overwrites it.
     */
    private int bitrate = 0;   //清晰度

    /**
     * There is no shorter constructor here, so callers must always supply both a playId and an
     * errorCode.
     */
    public PolyvStatisticsDownload(@NonNull String playId,
                                   @NonNull String videoId,
                                   int bitrate,
                                   @NonNull @DownloadEvent String event,
                                   @NonNull String errorCode) {
        super("download");
        setPlayId(playId);
        setVideoId(videoId);
        setEvent(event);
        setErrorCode(errorCode);
        this.bitrate = bitrate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
