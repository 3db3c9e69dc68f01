/*
 * A self-contained control bar. The constructor adds one ImageButton at the bottom-start corner
 * and starts the bar hidden. Tapping the button flips play and pause on whichever player is held,
 * refreshes the icon and restarts the auto-hide timer. Two setters supply the player, and the
 * live-view one takes precedence over the deprecated MediaPlayerControl one until it is given null
 * or destroy runs. Hiding uses one shared Runnable posted on the view, so each show cancels the
 * previous pending hide.
 */
package com.easefun.polyvsdk.live.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

/**
 * 直播的控制栏：一个播放/暂停按钮，显示后 {@link #DEFAULT_TIMEOUT} 毫秒自动隐藏。
 * 由 {@link PolyvLiveVideoView#setMediaController(PolyvLiveMediaController)} 设置，点击视频时显示或隐藏。
 */
public class PolyvLiveMediaController extends FrameLayout implements IPolyvLiveMediaController {
    /**
     * The auto-hide delay in ms used by show() and therefore by every button tap.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    private final ImageButton playPauseButton;
    private MediaController.MediaPlayerControl player;
    /**
     * True while a non-null live view is held; it stops the deprecated setter from replacing that
     * view.
     */
    private boolean livePlayerSet;
    /**
     * Kept as a single instance so that removeCallbacks can find and cancel the pending hide.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public PolyvLiveMediaController(Context context) {
        this(context, null);
    }

    public PolyvLiveMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        playPauseButton = new ImageButton(context);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        setVisibility(GONE);
    }

    /**
     * With no player the tap is ignored. Otherwise the icon is read again after start or pause,
     * and show() resets the 3000 ms timer.
     */
    private void togglePlayPause() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePlayPause();
        show();
    }

    /**
     * A null player shows the play icon.
     */
    private void updatePlayPause() {
        playPauseButton.setImageResource(player != null && player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void setMediaPlayer(IPolyvLiveVideoView controller) {
        // Passing null clears the flag, so the deprecated setter can supply a player again.
        livePlayerSet = controller != null;
        player = controller;
    }

    /**
     * The widget under the live view hands itself in here; the live view given to
     * {@link #setMediaPlayer(IPolyvLiveVideoView)} keeps precedence.
     */
    @Deprecated
    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        if (!livePlayerSet) {
            this.player = player;
        }
    }

    @Override
    public void setAnchorView(View view) {
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * @param timeout ms until it hides again; 0 keeps it shown until {@link #hide()}
     */
    @Override
    public void show(int timeout) {
        updatePlayPause();
        setVisibility(VISIBLE);
        // Cancelling first keeps only one hide pending. For example, show() at 0 ms and again at
        // 2000 ms hides the bar at 5000 ms, not at 3000 ms.
        removeCallbacks(hideRunnable);
        // A negative timeout also posts nothing, just like 0.
        if (timeout > 0) {
            postDelayed(hideRunnable, timeout);
        }
    }

    @Deprecated
    @Override
    public void showOnce(View view) {
        show();
    }

    @Override
    public void hide() {
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void release() {
        // Only the pending hide is cancelled; the visibility and the player stay as they are.
        removeCallbacks(hideRunnable);
    }

    @Override
    public void destroy() {
        release();
        // Clearing both fields lets a later setMediaPlayer of either kind take effect.
        player = null;
        livePlayerSet = false;
    }
}
