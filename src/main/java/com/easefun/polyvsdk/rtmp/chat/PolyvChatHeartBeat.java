/*
 * Sends a GET request to a given URL at once and then every minute on a daemon Timer thread,
 * ignoring the response, until stop cancels the timer.
 */
package com.easefun.polyvsdk.rtmp.chat;

import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;

import java.util.Timer;
import java.util.TimerTask;

class PolyvChatHeartBeat {

    //维持心跳时间间隔1分钟
    private static final long KEEP_TIME = 60 * 1000;

    static final String HEARTBEAT_URL = "https://apichat.service.example/front/heartbeat?";

    private Timer timer;

    private TimerTask timerTask;


    public PolyvChatHeartBeat() {
        timer = new Timer(true);

    }

    void start(final String url) {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                NetUtil.with(url, "GET", 1).getData();
            }
        };

        if (timer == null) {
            timer = new Timer(true);
        }
        timer.scheduleAtFixedRate(timerTask, 0, KEEP_TIME);
    }

    /**
     * A cancelled Timer cannot be reused, so stop nulls it and a later start creates a new one.
     */
    void stop() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
