package com.easefun.polyvsdk.download.listener.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

import java.util.ArrayList;

/**
 * Listener of the SDK's own file downloaders (segments, single file, zip). It is called on the
 * download thread, inline.
 */
public interface IPolyvDownloaderSDKListener2 {

    void onDownloadSuccess();

    void onDownloadProgress(long downloaded, long total);

    /**
     * Bytes read by the last read, for the speed meter.
     */
    void onByte(int bytes);

    /**
     * @param event the log event, one of the PolyvStatisticsDownload constants
     */
    void onDownloadError(@NonNull String event, @NonNull PolyvDownloaderErrorReason reason,
                         @Nullable ArrayList<String> exceptionList, @Nullable ArrayList<String> logList);
}
