/*
 * A SurfaceView that passes its surface's lifecycle on to registered render callbacks and sizes
 * itself to the video under a chosen aspect-ratio mode. The constructors register holderCallback,
 * which stores the current holder, format and size in volatile fields and then forwards each event
 * to every callback, wrapped in a fresh InternalSurfaceHolder. addRenderCallback replays the
 * surface state to a callback that arrives late, under the same monitor the holder callback's
 * methods hold, so a replay and a live event never interleave. The video-size, sample-aspect and
 * mode setters store their values and request layout, and onMeasure then takes its size from
 * measureVideo.
 */
package com.easefun.polyvsdk.ijk.widget.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 基于 SurfaceView 的渲染视图。
 * <p>
 * Callbacks may be added from any thread; the surface events arrive on the UI thread.
 */
public class SurfaceRenderView extends SurfaceView implements IRenderView {
    /**
     * A copy-on-write list lets the surface events iterate a snapshot while other threads add or
     * remove callbacks, with no ConcurrentModificationException.
     */
    private final List<IRenderCallback> renderCallbacks = new CopyOnWriteArrayList<>();
    private volatile IMeasureCallback measureCallback;
    /** the holder while the surface exists, else null */
    private volatile SurfaceHolder createdHolder;
    /**
     * The width and height are zero while the surface is only created or has been destroyed, and
     * addRenderCallback uses that to skip replaying onSurfaceChanged.
     */
    private volatile int surfaceFormat;
    private volatile int surfaceWidth;
    private volatile int surfaceHeight;

    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;
    private int aspectRatio = AR_ASPECT_FIT_PARENT;

    public SurfaceRenderView(Context context) {
        super(context);
        // holderCallback is already set here, because field initializers run right after super()
        // returns.
        getHolder().addCallback(holderCallback);
    }

    public SurfaceRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(holderCallback);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Non-positive sizes are ignored, and so is a repeat of the current size, which avoids a
        // needless layout pass. setFixedSize makes the surface buffer the video's pixel size,
        // which the view then scales.
        if (videoWidth > 0 && videoHeight > 0
                && (videoWidth != this.videoWidth || videoHeight != this.videoHeight)) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        // The ratio is stored only when both parts are positive, and it triggers a layout even if
        // it is unchanged.
        if (videoSarNum > 0 && videoSarDen > 0) {
            this.videoSarNum = videoSarNum;
            this.videoSarDen = videoSarDen;
            requestLayout();
        }
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void addRenderCallback(@NonNull IRenderCallback callback) {
        // holderCallback's synchronized methods lock this same object, so the surface state read
        // below can't change during the replay.
        synchronized (holderCallback) {
            // A second add of the same callback does nothing, so it never gets the replay twice.
            if (renderCallbacks.contains(callback)) {
                return;
            }
            renderCallbacks.add(callback);
            SurfaceHolder holder = createdHolder;
            if (holder != null) {
                InternalSurfaceHolder surfaceHolder = new InternalSurfaceHolder(holder);
                // The sizes are 0, 0 when the surface is created but not yet changed, and that
                // case gets no onSurfaceChanged below.
                callback.onSurfaceCreated(surfaceHolder, surfaceWidth, surfaceHeight);
                if (surfaceWidth > 0 && surfaceHeight > 0) {
                    callback.onSurfaceChanged(surfaceHolder, surfaceFormat, surfaceWidth, surfaceHeight);
                }
            }
        }
    }

    @Override
    public void removeRenderCallback(@NonNull IRenderCallback callback) {
        // There is no lock here: an event already iterating its snapshot may still reach the
        // removed callback once.
        renderCallbacks.remove(callback);
    }

    @Override
    public void setMeasureCallback(@Nullable IMeasureCallback callback) {
        measureCallback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = measureVideo(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
        IMeasureCallback callback = measureCallback;
        if (callback != null) {
            callback.onMeasure(size[0], size[1]);
        }
    }

    /**
     * The size for the video under the aspect ratio: the fit modes keep the picture inside the
     * offered room, fill covers it, wrap takes the video's own size (shrunk to fit), match takes
     * the room as it is.
     */
    private int[] measureVideo(int widthSpec, int heightSpec) {
        // With no video size yet, getDefaultSize with 0 yields the offered size for AT_MOST or
        // EXACTLY and 0 for UNSPECIFIED.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return new int[]{getDefaultSize(videoWidth, widthSpec), getDefaultSize(videoHeight, heightSpec)};
        }
        // The sample aspect ratio widens or narrows the picture: 720x576 at 16:15 gives a natural
        // width of 768.
        float sar = videoSarNum > 0 && videoSarDen > 0 ? (float) videoSarNum / videoSarDen : 1f;
        float naturalWidth = videoWidth * sar;
        // An unconstrained side falls back to the natural size of the video.
        int maxWidth = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
                ? Math.round(naturalWidth) : MeasureSpec.getSize(widthSpec);
        int maxHeight = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED
                ? videoHeight : MeasureSpec.getSize(heightSpec);
        if (aspectRatio == AR_MATCH_PARENT || maxWidth <= 0 || maxHeight <= 0) {
            return new int[]{maxWidth, maxHeight};
        }
        float ratio;
        if (aspectRatio == AR_16_9_FIT_PARENT) {
            ratio = 16f / 9f;
        } else if (aspectRatio == AR_4_3_FIT_PARENT) {
            ratio = 4f / 3f;
        } else {
            // Fit, fill, wrap and any other mode value use the video's own display ratio.
            ratio = naturalWidth / videoHeight;
        }
        // For example, a 1080x1920 room holding 1280x720 video (ratio about 1.778) is not wider.
        // Fit then gives 1080x608 (1080/1.778 rounded), and fill gives 3413x1920.
        boolean roomIsWider = (float) maxWidth / maxHeight > ratio;
        if (aspectRatio == AR_ASPECT_FILL_PARENT) {
            return roomIsWider ? new int[]{maxWidth, Math.round(maxWidth / ratio)}
                    : new int[]{Math.round(maxHeight * ratio), maxHeight};
        }
        // Wrap keeps the natural size only when it fits both sides; otherwise it falls through to
        // fit.
        if (aspectRatio == AR_ASPECT_WRAP_CONTENT && naturalWidth <= maxWidth && videoHeight <= maxHeight) {
            return new int[]{Math.round(naturalWidth), videoHeight};
        }
        return roomIsWider ? new int[]{Math.round(maxHeight * ratio), maxHeight}
                : new int[]{maxWidth, Math.round(maxWidth / ratio)};
    }

    private final SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {
        @Override
        public synchronized void surfaceCreated(SurfaceHolder holder) {
            createdHolder = holder;
            // The size is reset so that a callback added before surfaceChanged is not replayed a
            // size from an earlier surface.
            surfaceWidth = 0;
            surfaceHeight = 0;
            InternalSurfaceHolder surfaceHolder = new InternalSurfaceHolder(holder);
            for (IRenderCallback callback : renderCallbacks) {
                callback.onSurfaceCreated(surfaceHolder, 0, 0);
            }
        }

        @Override
        public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            createdHolder = holder;
            // The format is kept only for replays to callbacks added later.
            surfaceFormat = format;
            surfaceWidth = width;
            surfaceHeight = height;
            InternalSurfaceHolder surfaceHolder = new InternalSurfaceHolder(holder);
            for (IRenderCallback callback : renderCallbacks) {
                callback.onSurfaceChanged(surfaceHolder, format, width, height);
            }
        }

        @Override
        public synchronized void surfaceDestroyed(SurfaceHolder holder) {
            // The holder is cleared before notifying, so a callback added from now on gets no
            // replay of a dead surface.
            createdHolder = null;
            surfaceWidth = 0;
            surfaceHeight = 0;
            InternalSurfaceHolder surfaceHolder = new InternalSurfaceHolder(holder);
            for (IRenderCallback callback : renderCallbacks) {
                callback.onSurfaceDestroyed(surfaceHolder);
            }
        }
    };

    /**
     * Each event builds a new wrapper, so callbacks can't match wrappers from different events by
     * identity.
     */
    private final class InternalSurfaceHolder implements ISurfaceHolder {
        private final SurfaceHolder surfaceHolder;

        InternalSurfaceHolder(SurfaceHolder surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp != null) {
                // A null player is ignored. Otherwise the player draws into this holder's surface.
                mp.setDisplay(surfaceHolder);
            }
        }

        @NonNull
        @Override
        public IRenderView getRenderView() {
            return SurfaceRenderView.this;
        }

        @Nullable
        @Override
        public SurfaceHolder getSurfaceHolder() {
            return surfaceHolder;
        }

        @Nullable
        @Override
        public Surface openSurface() {
            return surfaceHolder == null ? null : surfaceHolder.getSurface();
        }
    }
}
