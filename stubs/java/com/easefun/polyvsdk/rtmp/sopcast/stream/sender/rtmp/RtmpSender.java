package com.easefun.polyvsdk.rtmp.sopcast.stream.sender.rtmp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.easefun.polyvsdk.rtmp.sopcast.stream.sender.Sender;

/**
 * Stand-in of the streaming library's RTMP socket client. It opens no socket: connect() takes
 * an rtmp:// address as reached (onConnecting, then onConnected, posted to the main thread the
 * way the real client reports from its own thread) and anything else as failed
 * (onDisConnected). It keeps the address it last connected to and whether it is sending.
 */
public class RtmpSender implements Sender {
    private static final String TAG = RtmpSender.class.getSimpleName();
    private static volatile String lastAddress;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SenderListener listener;
    private String address;
    private volatile boolean connected;
    private volatile boolean sending;

    public interface SenderListener {
        void onConnecting();

        void onConnected();

        void onDisConnected();

        void onPublishFail();

        void onNetGood();

        void onNetBad();
    }

    public void setAudioParams(int bps, int sampleRate, int sampleSize, boolean stereo) {
    }

    public void setVideoParams(int width, int height, int bps, int fps) {
    }

    public void setSenderListener(SenderListener listener) {
        this.listener = listener;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void connect() {
        final String target = address;
        final boolean reached = target != null && target.startsWith("rtmp://");
        Log.i(TAG, (reached ? "connected to " : "cannot connect to ") + target);
        if (reached) {
            connected = true;
            lastAddress = target;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (reached) {
                    listener.onConnecting();
                    listener.onConnected();
                } else {
                    listener.onDisConnected();
                }
            }
        });
    }

    @Override
    public void start() {
        sending = connected;
    }

    @Override
    public void stop() {
        sending = false;
        connected = false;
    }

    public boolean isSending() {
        return sending;
    }

    /** The address of the last connection made in this process, or null. */
    public static String getLastAddress() {
        return lastAddress;
    }
}
