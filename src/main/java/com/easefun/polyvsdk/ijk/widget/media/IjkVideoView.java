/*
 * Keeps one media player at a time inside a FrameLayout. setVideoURI stores a URI and openVideo
 * releases any old player, builds a new one from the stored options, binds it to the render view's
 * surface if one exists and prepares it asynchronously. Player events all return through the
 * single PlayerEvents object, which drops events from any player other than the current one,
 * updates currentState, targetState and the video size, then calls the listener the caller set.
 * The render view's surface callbacks bind or unbind the current player's display, so the surface
 * and the player can appear in either order. Shared fields are volatile because several methods
 * may run off the UI thread, and runOnUi runs view work directly on the main thread or posts it
 * there.
 */
package com.easefun.polyvsdk.ijk.widget.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyv.mediasdk.player.IjkMediaPlayer;
import com.easefun.polyv.mediasdk.player.misc.ITrackInfo;
import com.easefun.polyvsdk.application.PolyvSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The video widget that drives the player: it opens a URI in an {@link IMediaPlayer}, shows the
 * picture in an {@link IRenderView} child and hands the player's events to the listeners set on
 * it.
 * <p>
 * {@link #start()} and {@link #seekTo(int)} before the player is prepared are remembered and done
 * once it is. {@link #release(boolean)}, {@link #clearOptionParameters()}, {@link #setLooping(boolean)},
 * {@link #getSurfaceHolder()} and {@link #getRenderView()} may be called off the UI thread; what
 * touches the view tree is posted to the UI thread.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";

    /**
     * Values of currentState and targetState; isInPlaybackState treats PREPARED, PLAYING, PAUSED
     * and PLAYBACK_COMPLETED as the states in which the player is driven directly.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /** 不渲染画面（音频） */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    /** 纹理渲染，同样由 {@link SurfaceRenderView} 显示 */
    public static final int RENDER_TEXTURE_VIEW = 2;

    /**
     * The order toggleAspectRatio cycles through; after AR_4_3_FIT_PARENT it wraps back to
     * AR_ASPECT_FIT_PARENT.
     */
    private static final int[] ASPECT_RATIOS = {IRenderView.AR_ASPECT_FIT_PARENT, IRenderView.AR_ASPECT_FILL_PARENT,
            IRenderView.AR_ASPECT_WRAP_CONTENT, IRenderView.AR_MATCH_PARENT, IRenderView.AR_16_9_FIT_PARENT,
            IRenderView.AR_4_3_FIT_PARENT};

    /**
     * Cap for nativeInvokeMessages; addNativeInvokeMessage drops the oldest entries beyond it.
     */
    private static final int MAX_NATIVE_INVOKE_MESSAGES = 100;

    /**
     * The messages of the player's native invoke events (the IO opens: one "open &lt;uri&gt;" per
     * data source opened), the last 100, for the log files.
     */
    private static final List<String> nativeInvokeMessages = new CopyOnWriteArrayList<>();

    /**
     * Bound to the main looper; runOnUi posts view work through it when called from another
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Passed to setDataSource; it falls back to the view's own context when getApplicationContext
     * returns null.
     */
    private Context appContext;
    private PolyvSettings settings;

    private volatile Uri uri;
    private volatile Map<String, String> headers;
    private volatile IMediaPlayer mediaPlayer;
    private volatile int currentState = STATE_IDLE;
    /** the state asked for (start() before prepared) */
    private volatile int targetState = STATE_IDLE;
    /**
     * Position in ms to seek once prepared; 0 means none, so a pending seek to 0 is never
     * replayed.
     */
    private volatile long seekWhenPrepared;
    /**
     * Last percent from onBufferingUpdate; openVideo resets it to 0 for each new player.
     */
    private volatile int currentBufferPercentage;

    private volatile IRenderView renderView;
    /** the render view's surface while it exists */
    private volatile IRenderView.ISurfaceHolder surfaceHolder;
    private volatile int currentRender = RENDER_SURFACE_VIEW;
    private volatile int currentAspectRatio = IRenderView.AR_ASPECT_FIT_PARENT;
    /**
     * Last size and sample ratio the player reported, kept across render view swaps so
     * setRenderView can hand them to a new view.
     */
    private volatile int videoWidth, videoHeight, videoSarNum, videoSarDen;

    /**
     * logLevel and minFrames are read by createPlayer for each new player; a minFrames of 0 or
     * less sets no option.
     */
    private volatile int playerType, logLevel, minFrames;
    private volatile Object[][] optionParameters;
    private volatile float speed = 1.0f;
    /**
     * looping is applied when a player is opened and on setLooping; clearCanvasInStart makes
     * openVideo blank the existing surface before binding the new player.
     */
    private volatile boolean looping, clearCanvasInStart;

    private volatile IMediaController mediaController;
    /**
     * Listeners set by the caller; PlayerEvents reads each into a local before its null check and
     * calls it only after updating the widget's own state.
     */
    private volatile IMediaPlayer.OnPreparedListener onPreparedListener;
    private volatile IMediaPlayer.OnCompletionListener onCompletionListener;
    private volatile IMediaPlayer.OnErrorListener onErrorListener;
    private volatile IMediaPlayer.OnInfoListener onInfoListener;
    private volatile IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private volatile IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private volatile IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private volatile OnSurfaceUpdateListener onSurfaceUpdateListener;

    /**
     * Told when a surface is ready for the picture (a new render surface was created).
     */
    public interface OnSurfaceUpdateListener {
        void onSurfaceUpdate();
    }

    /**
     * Every constructor ends in initVideoView, so a render view exists right after construction.
     */
    public IjkVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }

    /**
     * Reads the player type and the render kind from PolyvSettings, creates the child render view
     * and makes the widget focusable, also in touch mode.
     */
    private void initVideoView(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        settings = new PolyvSettings(context);
        playerType = settings.getPlayer();
        // 构造后即有渲染视图（直播会在其他线程取用）；音频模式由调用方 setRender(0) 切换
        int render = settings.getRenderViewType();
        applyRender(render == RENDER_NONE ? RENDER_SURFACE_VIEW : render);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Returns a copy, so the caller may iterate or keep it while new messages are added.
     */
    public static List<String> getNativeInvokeMessages() {
        return new ArrayList<>(nativeInvokeMessages);
    }

    /**
     * Adding and trimming happen under one lock on the list so two callers cannot interleave them;
     * e.g. with 100 entries an add makes 101 and one remove(0) drops the oldest, leaving 100.
     */
    private static void addNativeInvokeMessage(String message) {
        synchronized (nativeInvokeMessages) {
            nativeInvokeMessages.add(message);
            while (nativeInvokeMessages.size() > MAX_NATIVE_INVOKE_MESSAGES) {
                nativeInvokeMessages.remove(0);
            }
        }
    }

    public PolyvSettings getSettings() {
        return settings;
    }

    /**
     * @param render 0 no render view (audio), 1 or 2 a {@link SurfaceRenderView}
     */
    public void setRender(int render) {
        applyRender(render);
    }

    /**
     * Maps a render kind to the child view: 0 removes it, 1 and 2 keep an existing
     * SurfaceRenderView or make one, so switching between 1 and 2 does not rebuild the surface;
     * any other value is only logged.
     */
    private void applyRender(int render) {
        switch (render) {
            case RENDER_NONE:
                setRenderView(null);
                break;
            case RENDER_SURFACE_VIEW:
            case RENDER_TEXTURE_VIEW:
                // 两种视频渲染都用 SurfaceRenderView（树中没有 TextureView 渲染视图）
                if (!(renderView instanceof SurfaceRenderView)) {
                    setRenderView(new SurfaceRenderView(getContext()));
                }
                break;
            default:
                Log.e(TAG, "invalid render " + render);
                return;
        }
        // Reached only for valid kinds, so an invalid value leaves currentRender unchanged, and
        // toggleRender sees the kind asked for even when the view object stays the same.
        currentRender = render;
    }

    @Deprecated
    public void setRenderView(IRenderView renderView) {
        // The old view is taken down first: the player's display is cleared while its surface
        // still exists, the callback is removed so the old view's later surface events do not
        // reach the widget, and surfaceHolder stays null until the new view reports
        // onSurfaceCreated.
        IRenderView old = this.renderView;
        if (old != null) {
            IMediaPlayer player = mediaPlayer;
            if (player != null) {
                player.setDisplay(null);
            }
            old.removeRenderCallback(renderCallback);
            surfaceHolder = null;
            removeView(old.getView());
        }
        this.renderView = renderView;
        if (renderView == null) {
            return;
        }
        // The new view gets the stored aspect ratio plus any known size and sample ratio, so a
        // swapped view lays out like the one before it.
        renderView.setAspectRatio(currentAspectRatio);
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }
        if (videoSarNum > 0 && videoSarDen > 0) {
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }
        View view = renderView.getView();
        // Wrap-content and centred, so the render view's own measuring sets its size; index 0
        // keeps it below any other children of this layout.
        view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(view, 0);
        // Registered last; per IRenderView a surface that already exists is reported at once, so
        // onSurfaceCreated may run inside this call.
        renderView.addRenderCallback(renderCallback);
    }

    /**
     * Takes the render view out of the layout (the player keeps playing without a picture).
     */
    public void removeRenderView() {
        // Leaves currentRender as it was, unlike setRender(0).
        setRenderView(null);
    }

    public IRenderView getRenderView() {
        return renderView;
    }

    public int toggleRender() {
        // Alternates between 1 and 2, and RENDER_NONE goes to 1; both kinds map to
        // SurfaceRenderView, so from 1 or 2 only currentRender changes, while from 0 a new view is
        // made.
        setRender(currentRender == RENDER_SURFACE_VIEW ? RENDER_TEXTURE_VIEW : RENDER_SURFACE_VIEW);
        return currentRender;
    }

    public int toggleAspectRatio() {
        // An unknown current value counts as index 0 and moves on to AR_ASPECT_FILL_PARENT; e.g.
        // current 5 sits at index 5 and (5 + 1) % 6 = 0 gives AR_ASPECT_FIT_PARENT.
        int index = 0;
        for (int i = 0; i < ASPECT_RATIOS.length; i++) {
            if (ASPECT_RATIOS[i] == currentAspectRatio) {
                index = i;
                break;
            }
        }
        int next = ASPECT_RATIOS[(index + 1) % ASPECT_RATIOS.length];
        setCurrentAspectRatio(next);
        return next;
    }

    public int getCurrentAspectRatio() {
        return currentAspectRatio;
    }

    /**
     * @param aspectRatio one of the IRenderView AR_* values; applied to the render view too
     */
    public void setCurrentAspectRatio(final int aspectRatio) {
        // Stored at once so a render view set later picks it up in setRenderView; the view itself
        // is only touched on the UI thread.
        currentAspectRatio = aspectRatio;
        runOnUi(() -> {
            IRenderView view = renderView;
            if (view != null) {
                view.setAspectRatio(aspectRatio);
            }
        });
    }

    public SurfaceHolder getSurfaceHolder() {
        // The volatile field is read once, so a surface destroyed on another thread cannot turn it
        // null between the check and the call; the result is null while no surface exists.
        IRenderView.ISurfaceHolder holder = surfaceHolder;
        return holder == null ? null : holder.getSurfaceHolder();
    }

    public void setOnSurfaceUpdateListener(OnSurfaceUpdateListener listener) {
        onSurfaceUpdateListener = listener;
    }

    public void clearCanvasInStart(boolean clear) {
        clearCanvasInStart = clear;
    }

    /**
     * Paints the whole surface transparent so the picture left from the previous video is not
     * shown before the new one; lockCanvas returns null while the surface is not ready, and any
     * exception from locking or posting is only logged.
     */
    private void clearCanvas(IRenderView.ISurfaceHolder holder) {
        SurfaceHolder sh = holder.getSurfaceHolder();
        if (sh == null) {
            return;
        }
        try {
            Canvas canvas = sh.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                sh.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            Log.w(TAG, "clear canvas: " + e);
        }
    }

    /**
     * Ties the surface's lifetime to the player's display: creation binds the current player if
     * there is one and tells the caller, destruction unbinds the display without releasing the
     * player. Events from a render view that is no longer current are ignored, which covers an old
     * view whose surface goes away after a swap.
     */
    private final IRenderView.IRenderCallback renderCallback = new IRenderView.IRenderCallback() {
        @Override
        public void onSurfaceCreated(@NonNull IRenderView.ISurfaceHolder holder, int width, int height) {
            if (holder.getRenderView() != renderView) {
                return;
            }
            surfaceHolder = holder;
            IMediaPlayer player = mediaPlayer;
            if (player != null) {
                // With no player yet, openVideo binds this holder later by reading surfaceHolder.
                holder.bindToMediaPlayer(player);
            }
            OnSurfaceUpdateListener listener = onSurfaceUpdateListener;
            if (listener != null) {
                listener.onSurfaceUpdate();
            }
        }

        @Override
        public void onSurfaceChanged(@NonNull IRenderView.ISurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void onSurfaceDestroyed(@NonNull IRenderView.ISurfaceHolder holder) {
            if (holder.getRenderView() != renderView) {
                return;
            }
            surfaceHolder = null;
            // Only the display is detached; playback and the player's state go on, and a new
            // surface binds again in onSurfaceCreated.
            releaseWithoutStop();
        }
    };

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    /**
     * Opens the URI in a new player (the old one is released) and prepares it. A start() or
     * seekTo() asked for before (and not cleared by release(true)/stopPlayback()) is done once
     * the player is prepared.
     */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
        openVideo();
        // Posted through runOnUi so the view tree is only touched on the UI thread.
        runOnUi(() -> {
            requestLayout();
            invalidate();
        });
    }

    /**
     * Plays a playlist held in memory: its relative entries are put behind {@code prefixUrl}, the
     * text is written to a file in the cache folder and that file is opened.
     */
    public void setVideoContentPrefixURLString(String prefixUrl, byte[] content, Map<String, String> headers) {
        Charset utf8 = Charset.forName("UTF-8");
        StringBuilder text = new StringBuilder();
        // Null content is read as empty, which yields one blank line. Each line is trimmed;
        // non-empty lines that are neither tags nor contain "://" get the prefix, e.g. prefix "p"
        // and line "/a.ts" give "p/a.ts": a slash is added to the prefix and the line's leading
        // slash dropped.
        for (String line : new String(content == null ? new byte[0] : content, utf8).split("\r?\n")) {
            String trimmed = line.trim();
            if (prefixUrl != null && !trimmed.isEmpty() && !trimmed.startsWith("#") && !trimmed.contains("://")) {
                String base = prefixUrl.endsWith("/") ? prefixUrl : prefixUrl + "/";
                trimmed = base + (trimmed.startsWith("/") ? trimmed.substring(1) : trimmed);
            } else if (prefixUrl != null && trimmed.startsWith("#") && trimmed.contains("URI=\"")) {
                trimmed = prefixTagUri(trimmed, prefixUrl);
            }
            text.append(trimmed).append('\n');
        }
        // The name comes from this widget's identity hash, so a later call on the same widget
        // overwrites the earlier playlist file.
        File file = new File(getContext().getCacheDir(), "ijk_content_" + Integer.toHexString(System.identityHashCode(this)) + ".m3u8");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes(utf8));
        } catch (IOException e) {
            Log.e(TAG, "write content: " + e);
            // A write failure reaches onError as an IO error with a null player, which onError
            // accepts, and nothing is opened.
            reportOpenError(null, e);
            return;
        }
        setVideoURI(Uri.fromFile(file), headers);
    }

    /**
     * Only forgets the source; the current player keeps going, but a later resume() or openVideo
     * then opens nothing.
     */
    public void clearUri() {
        uri = null;
        headers = null;
    }

    /** Puts a relative URI="..." attribute of a tag line behind {@code prefixUrl}. */
    private static String prefixTagUri(String line, String prefixUrl) {
        int start = line.indexOf("URI=\"") + 5;
        int end = line.indexOf('"', start);
        if (end < 0) {
            return line;
        }
        String value = line.substring(start, end);
        if (value.isEmpty() || value.contains("://")) {
            return line;
        }
        String base = prefixUrl.endsWith("/") ? prefixUrl : prefixUrl + "/";
        return line.substring(0, start) + base + (value.startsWith("/") ? value.substring(1) : value) + line.substring(end);
    }

    /**
     * Does nothing without a URI. Otherwise the old player is released with the target state kept,
     * so a start() or seekTo() asked for earlier still runs after this prepare. Listeners are set
     * before setDataSource and prepareAsync, and an existing surface is bound before preparing;
     * without one, onSurfaceCreated binds it later.
     */
    private void openVideo() {
        Uri uri = this.uri;
        if (uri == null) {
            return;
        }
        release(false);
        IMediaPlayer player = null;
        try {
            player = createPlayer(playerType);
            // Stored before any setup step, so if a later step throws, mediaPlayer still points at
            // this player and the error reported with it is not dropped as stale.
            mediaPlayer = player;
            player.setOnPreparedListener(playerEvents);
            player.setOnVideoSizeChangedListener(playerEvents);
            player.setOnCompletionListener(playerEvents);
            player.setOnErrorListener(playerEvents);
            player.setOnInfoListener(playerEvents);
            player.setOnBufferingUpdateListener(playerEvents);
            player.setOnSeekCompleteListener(playerEvents);
            currentBufferPercentage = 0;
            // Recorded before setDataSource, so the open is logged even when it fails.
            addNativeInvokeMessage("open " + uri);
            player.setDataSource(appContext, uri, headers);
            IRenderView.ISurfaceHolder holder = surfaceHolder;
            if (holder != null) {
                if (clearCanvasInStart) {
                    clearCanvas(holder);
                }
                holder.bindToMediaPlayer(player);
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            player.setLooping(looping);
            player.prepareAsync();
            // isInPlaybackState is false while PREPARING, so start() and seekTo() are only
            // remembered until onPrepared.
            currentState = STATE_PREPARING;
            attachMediaController();
        } catch (Exception e) {
            Log.w(TAG, "Unable to open content: " + uri, e);
            reportOpenError(player, e);
        }
    }

    /**
     * Maps an exception to MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO for an IOException and
     * MEDIA_ERROR_UNSUPPORTED otherwise, delivered through the same onError path as the player's
     * own errors.
     */
    private void reportOpenError(IMediaPlayer player, Exception e) {
        int extra = e instanceof IOException ? IMediaPlayer.MEDIA_ERROR_IO : IMediaPlayer.MEDIA_ERROR_UNSUPPORTED;
        playerEvents.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, extra);
    }

    /**
     * Every player type is served by the library's {@link IjkMediaPlayer}; the option rows, log
     * level, min frames and speed are applied to it.
     */
    public IMediaPlayer createPlayer(int playerType) {
        IjkMediaPlayer player = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(logLevel);
        if (minFrames > 0) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", minFrames);
        }
        // Read once into a local so a concurrent clearOptionParameters cannot null it during the
        // loop.
        Object[][] rows = optionParameters;
        if (rows != null) {
            for (Object[] row : rows) {
                // 每行 {Integer 类型, String 名称, String 值}；不完整的行略过
                if (row == null || row.length < 3 || !(row[0] instanceof Number) || row[1] == null || row[2] == null) {
                    continue;
                }
                int category = ((Number) row[0]).intValue();
                // Numeric values use the long overload, everything else its string form; e.g. row
                // {4, "x", 1} sets long 1 on category 4, while {4, "x", "1"} sets the string "1".
                if (row[2] instanceof Number) {
                    player.setOption(category, row[1].toString(), ((Number) row[2]).longValue());
                } else {
                    player.setOption(category, row[1].toString(), row[2].toString());
                }
            }
        }
        // Reapplies the speed kept by setSpeed, so it carries over to every new player.
        player.setSpeed(speed);
        return player;
    }

    public int togglePlayer() {
        // Any value other than 1 becomes 1; the URI is reopened only when a player exists, and
        // createPlayer does not branch on the type, so the new player is an IjkMediaPlayer either
        // way.
        playerType = playerType == 1 ? 2 : 1;
        if (mediaPlayer != null) {
            openVideo();
        }
        return playerType;
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public IjkMediaPlayer getIjkMediaPlayer() {
        // Null when there is no player or it is not an IjkMediaPlayer; the track, speed and
        // traffic methods then do nothing or return their defaults.
        IMediaPlayer player = mediaPlayer;
        return player instanceof IjkMediaPlayer ? (IjkMediaPlayer) player : null;
    }

    /**
     * @param optionParameters rows of {Integer category (1 format, 2 codec, 4 player), String
     *                         name, String value}, applied to the next player made
     */
    public void setOptionParameters(Object[][] optionParameters) {
        this.optionParameters = optionParameters;
    }

    public void clearOptionParameters() {
        optionParameters = null;
    }

    public void setIjkLogLevel(int logLevel) {
        // Stored for players made later and applied at once through the static native call.
        this.logLevel = logLevel;
        IjkMediaPlayer.native_setLogLevel(logLevel);
    }

    public void setMinFrames(int minFrames) {
        this.minFrames = minFrames;
    }

    public void setLooping(boolean looping) {
        // Kept so openVideo applies it to the next player, and applied to the current one now;
        // setSpeed below follows the same pattern.
        this.looping = looping;
        IMediaPlayer player = mediaPlayer;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        IjkMediaPlayer player = getIjkMediaPlayer();
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    public float getSpeed() {
        // Reports the live player's speed when there is one, else the stored value.
        IjkMediaPlayer player = getIjkMediaPlayer();
        return player != null ? player.getSpeed() : speed;
    }

    public long getTrafficStatisticByteCount() {
        IjkMediaPlayer player = getIjkMediaPlayer();
        return player != null ? player.getTrafficStatisticByteCount() : 0;
    }

    public ITrackInfo[] getTrackInfo() {
        IMediaPlayer player = mediaPlayer;
        return player == null ? null : player.getTrackInfo();
    }

    public void selectTrack(int stream) {
        IjkMediaPlayer player = getIjkMediaPlayer();
        if (player != null) {
            player.selectTrack(stream);
        }
    }

    public void deselectTrack(int stream) {
        IjkMediaPlayer player = getIjkMediaPlayer();
        if (player != null) {
            player.deselectTrack(stream);
        }
    }

    public int getSelectedTrack(int trackType) {
        IjkMediaPlayer player = getIjkMediaPlayer();
        // -1 when there is no Ijk player.
        return player == null ? -1 : player.getSelectedTrack(trackType);
    }

    public int getVideoWidth() {
        // Only positive sizes are stored and nothing resets them, so after a release this can
        // still describe the previous video.
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Releases the player (no view changes, any thread).
     *
     * @param clearTargetState also forget a start() or seekTo() asked for
     */
    public void release(boolean clearTargetState) {
        // The field is cleared before reset and release so PlayerEvents treats any later event
        // from this player as stale. currentState becomes IDLE only when there was a player; the
        // render view and surface stay, so the next openVideo can bind at once.
        IMediaPlayer player = mediaPlayer;
        if (player != null) {
            mediaPlayer = null;
            player.reset();
            player.release();
            currentState = STATE_IDLE;
        }
        if (clearTargetState) {
            targetState = STATE_IDLE;
            seekWhenPrepared = 0;
        }
    }

    /** Takes the surface off the player, keeping the player. */
    public void releaseWithoutStop() {
        IMediaPlayer player = mediaPlayer;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    public void stopPlayback() {
        // Unlike release, this calls stop instead of reset, logs an IllegalStateException from it,
        // and always clears the state, the target and a pending seek, so a remembered start() or
        // seekTo() is dropped.
        IMediaPlayer player = mediaPlayer;
        if (player != null) {
            mediaPlayer = null;
            try {
                player.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop: " + e);
            }
            player.release();
        }
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
        seekWhenPrepared = 0;
    }

    public void suspend() {
        // suspend keeps the URI and the target state, so resume opens the same URI in a new player
        // and replays a pending start(); no position is saved, so playback begins from the start
        // unless a seek is pending.
        release(false);
    }

    public void resume() {
        openVideo();
    }

    public int getStateIdleCode() {
        return STATE_IDLE;
    }
    public int getStatePreparingCode() {
        return STATE_PREPARING;
    }
    public int getStatePreparedCode() {
        return STATE_PREPARED;
    }
    public int getStatePauseCode() {
        return STATE_PAUSED;
    }
    public int getStatePlaybackCompletedCode() {
        return STATE_PLAYBACK_COMPLETED;
    }

    public int getCurrentState() {
        return currentState;
    }

    public boolean isInPlaybackStateForwarding() {
        return isInPlaybackState();
    }

    private boolean isInPlaybackState() {
        // Reads currentState once so the three comparisons test one value.
        int state = currentState;
        return mediaPlayer != null && state != STATE_ERROR && state != STATE_IDLE && state != STATE_PREPARING;
    }

    @Override
    public void start() {
        // targetState is set even when the player is not ready, which is how onPrepared knows to
        // start later; after an error currentState is ERROR, so the call is only remembered.
        IMediaPlayer player = mediaPlayer;
        if (player != null && isInPlaybackState()) {
            player.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Only a player that reports isPlaying is paused; targetState PAUSED also cancels a
        // start() asked for before prepare, since onPrepared then finds it is not PLAYING.
        IMediaPlayer player = mediaPlayer;
        if (player != null && isInPlaybackState() && player.isPlaying()) {
            player.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // -1 before prepare; the narrowing cast keeps only the low 32 bits of durations above
        // Integer.MAX_VALUE ms.
        IMediaPlayer player = mediaPlayer;
        return player != null && isInPlaybackState() ? (int) player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        IMediaPlayer player = mediaPlayer;
        return player != null && isInPlaybackState() ? (int) player.getCurrentPosition() : 0;
    }

    /**
     * Before the player is prepared the position is kept and sought once it is.
     */
    @Override
    public void seekTo(int msec) {
        IMediaPlayer player = mediaPlayer;
        // A direct seek clears any pending one; before prepare the latest call wins, and seekTo(0)
        // stores 0, which onPrepared treats as no seek.
        if (player != null && isInPlaybackState()) {
            player.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        IMediaPlayer player = mediaPlayer;
        return player != null && isInPlaybackState() && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Stays at the last reported percent until a new player resets it; 0 when there is no
        // player.
        return mediaPlayer != null ? currentBufferPercentage : 0;
    }

    /**
     * These three return true in every case; the widget does not ask the stream whether it can
     * pause or seek.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        IMediaPlayer player = mediaPlayer;
        return player != null ? player.getAudioSessionId() : 0;
    }

    public void setMediaController(IMediaController controller) {
        // The old controller is hidden only when another one replaces it; passing null hides the
        // old one and attaches nothing.
        IMediaController old = mediaController;
        if (old != null && old != controller) {
            old.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        // Needs both a player and a controller; the controller is read again on the UI thread
        // since it may have been replaced after posting. The anchor is the parent view when there
        // is one, and it is enabled only in a playback state, so when called from openVideo it
        // starts disabled and onPrepared enables it.
        if (mediaPlayer == null || mediaController == null) {
            return;
        }
        runOnUi(() -> {
            IMediaController controller = mediaController;
            if (controller == null) {
                return;
            }
            controller.setMediaPlayer(IjkVideoView.this);
            View anchor = getParent() instanceof View ? (View) getParent() : IjkVideoView.this;
            controller.setAnchorView(anchor);
            controller.setEnabled(isInPlaybackState());
        });
    }

    private void hideMediaController() {
        if (mediaController == null) {
            return;
        }
        runOnUi(() -> {
            IMediaController controller = mediaController;
            if (controller != null) {
                controller.hide();
            }
        });
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    /**
     * One instance is every listener of every player, which is why each handler compares the
     * event's player with mediaPlayer.
     */
    private final PlayerEvents playerEvents = new PlayerEvents();

    /**
     * The widget's own listeners on the player: they keep the state, then hand the event to the
     * listener set on the widget. Events of a player already released or replaced are dropped.
     */
    private final class PlayerEvents implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener,
            IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
            IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener {

        private boolean isStale(IMediaPlayer mp) {
            // A null player counts as stale here, unlike in onError, which accepts null for open
            // failures.
            return mp == null || mp != mediaPlayer;
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (isStale(mp)) {
                return;
            }
            // Set before the pending seek and the caller's listener, so seekTo sees a playback
            // state and seeks directly, and the listener may call start() itself.
            currentState = STATE_PREPARED;
            updateVideoSize(mp.getVideoWidth(), mp.getVideoHeight(), mp.getVideoSarNum(), mp.getVideoSarDen());
            attachMediaController();
            long seekTo = seekWhenPrepared;
            if (seekTo != 0) {
                seekTo((int) seekTo);
            }
            IMediaPlayer.OnPreparedListener listener = onPreparedListener;
            if (listener != null) {
                listener.onPrepared(mp);
            }
            // start() asked for before prepared
            if (targetState == STATE_PLAYING && currentState != STATE_PLAYING && mp == mediaPlayer) {
                start();
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            if (isStale(mp)) {
                return;
            }
            updateVideoSize(width, height, sarNum, sarDen);
            IMediaPlayer.OnVideoSizeChangedListener listener = onVideoSizeChangedListener;
            if (listener != null) {
                listener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
            }
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (isStale(mp)) {
                return;
            }
            // The target also becomes COMPLETED, so a start() asked for earlier is not replayed on
            // a later prepare unless it is asked for again.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            hideMediaController();
            IMediaPlayer.OnCompletionListener listener = onCompletionListener;
            if (listener != null) {
                listener.onCompletion(mp);
            }
        }

        /** mp is null when the player could not even be made. */
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Errors of another, non-null player are swallowed; true is returned in every case,
            // marking the error as handled.
            if (mp != null && mp != mediaPlayer) {
                return true;
            }
            Log.d(TAG, "Error: " + what + "," + extra);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            hideMediaController();
            IMediaPlayer.OnErrorListener listener = onErrorListener;
            if (listener != null) {
                listener.onError(mp, what, extra);
            }
            return true;
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Info events are forwarded without any change to the widget's state.
            IMediaPlayer.OnInfoListener listener = onInfoListener;
            if (!isStale(mp) && listener != null) {
                listener.onInfo(mp, what, extra);
            }
            return true;
        }

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (isStale(mp)) {
                return;
            }
            currentBufferPercentage = percent;
            IMediaPlayer.OnBufferingUpdateListener listener = onBufferingUpdateListener;
            if (listener != null) {
                listener.onBufferingUpdate(mp, percent);
            }
        }

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            // Only forwarded; seekWhenPrepared was already cleared when the seek was issued.
            IMediaPlayer.OnSeekCompleteListener listener = onSeekCompleteListener;
            if (!isStale(mp) && listener != null) {
                listener.onSeekComplete(mp);
            }
        }
    }

    private void updateVideoSize(final int width, final int height, final int sarNum, final int sarDen) {
        // The sample ratio is always stored, but a size of 0 or less keeps the old size and skips
        // the view update, so the new ratio reaches the view only with a valid size or on the next
        // setRenderView.
        videoSarNum = sarNum;
        videoSarDen = sarDen;
        if (width <= 0 || height <= 0) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        // The posted work applies the captured parameters, not the fields, so it uses this event's
        // values even if another event arrives first.
        runOnUi(() -> {
            IRenderView view = renderView;
            if (view != null) {
                view.setVideoSize(width, height);
                view.setVideoSampleAspectRatio(sarNum, sarDen);
            }
            requestLayout();
        });
    }

    /**
     * @return the current frame at the video size (or the render view's size), null when no
     * video is open and nothing has a size
     */
    public Bitmap screenshot() {
        // Size order: the video size, then the render view's laid-out size; if neither is positive
        // and a player exists, a 1x1 bitmap is still tried, else null. E.g. before any size event,
        // a render view laid out at 1080x608 gives a 1080x608 bitmap.
        int width = videoWidth;
        int height = videoHeight;
        IRenderView view = renderView;
        if ((width <= 0 || height <= 0) && view != null) {
            width = view.getView().getWidth();
            height = view.getView().getHeight();
        }
        if (width <= 0 || height <= 0) {
            if (mediaPlayer == null) {
                return null;
            }
            width = 1;
            height = 1;
        }
        return screenshot(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public Bitmap screenshot(int width, int height) {
        // Returns null for a non-positive size, since createBitmap would throw for it.
        if (width <= 0 || height <= 0) {
            return null;
        }
        return screenshot(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /**
     * Draws the current frame into the bitmap (a mutable copy when it is immutable), scaled to
     * its size; blank when there is no picture.
     */
    public Bitmap screenshot(Bitmap bitmap) {
        // PixelCopy is tried first; if it is unavailable or fails, the view is drawn into the
        // bitmap, scaled from view size to bitmap size, e.g. a 1920x1080 view into a 960x540
        // bitmap scales by 0.5 each way.
        if (bitmap == null) {
            return null;
        }
        if (!bitmap.isMutable()) {
            // Canvas and PixelCopy write into the bitmap, so an immutable one is swapped for a
            // mutable ARGB_8888 copy and the copy is returned.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        IRenderView view = renderView;
        // With no render view the blank bitmap comes back as is.
        if (view == null || copyFromSurface(view.getView(), bitmap)) {
            return bitmap;
        }
        View v = view.getView();
        if (v.getWidth() > 0 && v.getHeight() > 0) {
            Canvas canvas = new Canvas(bitmap);
            canvas.scale((float) bitmap.getWidth() / v.getWidth(), (float) bitmap.getHeight() / v.getHeight());
            v.draw(canvas);
        }
        return bitmap;
    }

    /** Copies the surface's pixels (API 24+), waiting at most a second. */
    private boolean copyFromSurface(View view, Bitmap bitmap) {
        // PixelCopy exists from API 24, and only a SurfaceView source is used here. The callback
        // runs on a fresh HandlerThread rather than the caller's looper, so the caller can block
        // on the latch even on the UI thread; after the one-second timeout result keeps its -1 and
        // false is returned, and the thread is quit in every case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !(view instanceof SurfaceView)) {
            return false;
        }
        SurfaceHolder holder = getSurfaceHolder();
        Surface surface = holder == null ? null : holder.getSurface();
        if (surface == null || !surface.isValid()) {
            return false;
        }
        final int[] result = {-1};
        final CountDownLatch latch = new CountDownLatch(1);
        HandlerThread thread = new HandlerThread("ijk-screenshot");
        thread.start();
        try {
            PixelCopy.request((SurfaceView) view, bitmap, copyResult -> {
                result[0] = copyResult;
                latch.countDown();
            }, new Handler(thread.getLooper()));
            latch.await(1, TimeUnit.SECONDS);
        } catch (Throwable e) {
            Log.w(TAG, "screenshot: " + e);
        } finally {
            thread.quitSafely();
        }
        return result[0] == PixelCopy.SUCCESS;
    }

    private void runOnUi(Runnable runnable) {
        // Runs at once on the main thread, keeping order with the caller; from other threads it
        // posts, so the work runs later and reads fields as they are by then.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
