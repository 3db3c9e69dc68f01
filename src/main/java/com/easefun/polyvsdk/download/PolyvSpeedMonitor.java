/*
 * Reports download speed on the main thread at a fixed interval. Download code adds byte counts
 * through addDownloadedBytes. A Timer task fires every intervalMillis and posts a runnable that
 * passes the bytes added since the previous tick to the speed listener. The counters are shared
 * between threads under lock.
 */
package com.easefun.polyvsdk.download;

import android.os.Handler;
import android.os.Looper;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;

import java.util.Timer;
import java.util.TimerTask;

public class PolyvSpeedMonitor {
    private final Object lock = new Object();
    private int downloadedBytes = 0;
    private int lastBytes = 0;

    private Timer timer = null;
    private SpeedTask speedTask = null;
    private IPolyvDownloaderSpeedListener speedListener = null;
    private int intervalMillis = 2000;

    private Handler handler = new Handler(Looper.getMainLooper());

    public void setSpeedListener(IPolyvDownloaderSpeedListener speedListener) {
        this.speedListener = speedListener;
    }

    public void setInterval(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public int getInterval() {
        return this.intervalMillis;
    }

    /**
     * Cancels any previous timer and zeroes the counters; the first tick fires at once, and a
     * changed interval applies only from here.
     */
    public synchronized void start() {
        stop();

        speedTask = new SpeedTask();
        timer = new Timer();
        timer.schedule(speedTask, 0 , intervalMillis);
    }

    public synchronized void stop() {
        if (speedTask != null) {
            speedTask.cancel();
            speedTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        synchronized (lock) {
            downloadedBytes = 0;
            lastBytes = 0;
        }
    }

    public void addDownloadedBytes(int newDownloadedBytes) {
        synchronized (lock) {
            downloadedBytes += newDownloadedBytes;
        }
    }

    private int calculateSpeed() {
        int speed;
        synchronized (lock) {
            // Bytes per interval, not per second: with the default 2000 ms, 300000 counted against
            // 100000 at the last tick gives 200000. A negative difference, such as after int
            // overflow, is reported as 0.
            speed = downloadedBytes - lastBytes;
            // 速度不能为负
            if (speed < 0) {
                speed = 0;
            }

            lastBytes = downloadedBytes;
        }
        return speed;
    }


    private class SpeedTask extends TimerTask {
        @Override
        public void run() {
            if (speedListener != null) {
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

}
