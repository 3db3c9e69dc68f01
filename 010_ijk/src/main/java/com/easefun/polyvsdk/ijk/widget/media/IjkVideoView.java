package com.easefun.polyvsdk.ijk.widget.media;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video widget that drives the player.
 */
public class IjkVideoView extends FrameLayout {
    /**
     * The messages of the player's native invoke events, for the log files.
     */
    private static final List<String> nativeInvokeMessages = new CopyOnWriteArrayList<>();

    public IjkVideoView(Context context) {
        super(context);
    }

    public static List<String> getNativeInvokeMessages() {
        return new ArrayList<>(nativeInvokeMessages);
    }
}
