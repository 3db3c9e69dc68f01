/*
 * Queues the one-time m3u8 path rewrite on a background thread when a download directory exists
 * and the preference flag says it has not run. PolyvM3u8PathReformTask runs the job and holds LOCK
 * while it works.
 */
package com.easefun.polyvsdk.util;

import android.content.Context;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PolyvDownloadReformExecutor {
    /**
     * One worker thread, so queued tasks run one at a time in the order they were submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Shared with PolyvM3u8PathReformTask.run, which holds it for the whole rewrite.
     */
    static final Object LOCK = new Object();

    public static void startDownloadDirReform(Context context) {
        if (context == null) {
            return;
        }
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return;
        }
        // Cheap pre-check that avoids queueing work; the task checks again under the lock.
        if (PolyvPreferenceUtil.isReformDone(context)) {
            return;
        }
        EXECUTOR.execute(new PolyvM3u8PathReformTask(context));
    }
}
