/*
 * Measures download throughput. addBytes accumulates a running byte count, and a java.util.Timer
 * fires every intervalMs. Each tick posts to the main thread, where the bytes added since the
 * previous reading are handed to the speed listener. syncLock guards the two counters. start and
 * stop synchronize on the instance, and start calls stop first, so a restart cancels the old timer
 * and zeroes both counters.
 */
package com.easefun.polyvsdk.download;

import android.os.Handler;
import android.os.Looper;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能： 简便速率定时器
 */
public class PolyvDownloadSpeedTimer {
    private final Object syncLock = new Object();
    private int totalBytes = 0;
    private int lastTotalBytes = 0;
    private Timer timer = null;
    private SpeedTask timerTask = null;
    private IPolyvDownloaderSpeedListener speedListener = null;
    /**
     * Read only when start schedules the timer, so a new interval takes effect on the next start.
     */
    private int intervalMs = 1000;

    private Handler handler = new Handler(Looper.getMainLooper());

    public void setSpeedListener(IPolyvDownloaderSpeedListener speedListener) {
        this.speedListener = speedListener;
    }

    public void setSpeedInterval(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public int getSpeedInterval() {
        return intervalMs;
    }

    public synchronized void start() {
        stop();
        timerTask = new SpeedTask();
        timer = new Timer();
        // Delay 0 makes the first tick fire immediately, which usually reports bytes added since
        // start, often zero.
        timer.schedule(timerTask, 0, intervalMs);
    }

    public synchronized void stop() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        synchronized (syncLock) {
            totalBytes = 0;
            lastTotalBytes = 0;
        }
    }

    public void addBytes(int num) {
        synchronized (syncLock) {
            totalBytes += num;
        }
    }

    /**
     * 计算最新时间的已下载字节数
     *
     * @return
     */
    private int calculateSpeed() {
        // 计算速度(byte)
        synchronized (syncLock) {
            // The value is the byte delta between two readings, not bytes per second. It is per
            // second only when intervalMs stays at 1000. The delta is computed on the main thread
            // when the posted Runnable runs, so each window spans between main-thread runs rather
            // than exact timer ticks.
            int speedCumulative = totalBytes - lastTotalBytes;
            // A negative delta, which only negative counts passed to addBytes could produce, is
            // reported as 0.
            speedCumulative = speedCumulative < 0 ? 0 : speedCumulative;
            lastTotalBytes = totalBytes;
            return speedCumulative;
        }
    }

    private class SpeedTask extends TimerTask {

        @Override
        public void run() {
            // Checked on the timer thread to avoid an empty post, and again on the main thread in
            // case the listener was removed meanwhile.
            if (speedListener == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (speedListener != null) {
                        speedListener.onSpeed(calculateSpeed());
                    }
                }
            });
        }
    }
}
