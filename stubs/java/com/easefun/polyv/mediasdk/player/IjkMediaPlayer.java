// Stand-in of the vendor's player library (no registry serves it).
package com.easefun.polyv.mediasdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.easefun.polyv.mediasdk.player.misc.ITrackInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The player. This stand-in does the work with {@link android.media.MediaPlayer} (so under
 * Robolectric its shadow drives the prepared, completion, seek-complete, info and error events)
 * and hands each event on to the IMediaPlayer listener of the same kind. No native library is
 * loaded.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer mediaPlayer;
    /** options by "category:name"; values are String or Long */
    private final Map<String, Object> options = new ConcurrentHashMap<>();
    private volatile String dataSource;
    private volatile float speed = 1.0f;
    private volatile boolean released;

    private volatile OnPreparedListener onPreparedListener;
    private volatile OnCompletionListener onCompletionListener;
    private volatile OnBufferingUpdateListener onBufferingUpdateListener;
    private volatile OnSeekCompleteListener onSeekCompleteListener;
    private volatile OnVideoSizeChangedListener onVideoSizeChangedListener;
    private volatile OnErrorListener onErrorListener;
    private volatile OnInfoListener onInfoListener;

    public IjkMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        Events events = new Events();
        mediaPlayer.setOnPreparedListener(events);
        mediaPlayer.setOnCompletionListener(events);
        mediaPlayer.setOnBufferingUpdateListener(events);
        mediaPlayer.setOnSeekCompleteListener(events);
        mediaPlayer.setOnVideoSizeChangedListener(events);
        mediaPlayer.setOnErrorListener(events);
        mediaPlayer.setOnInfoListener(events);
    }

    /** Hands each platform event on to the IMediaPlayer listener of the same kind. */
    private final class Events implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            OnPreparedListener l = onPreparedListener;
            if (l != null) l.onPrepared(IjkMediaPlayer.this);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            OnCompletionListener l = onCompletionListener;
            if (l != null) l.onCompletion(IjkMediaPlayer.this);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            OnBufferingUpdateListener l = onBufferingUpdateListener;
            if (l != null) l.onBufferingUpdate(IjkMediaPlayer.this, percent);
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            OnSeekCompleteListener l = onSeekCompleteListener;
            if (l != null) l.onSeekComplete(IjkMediaPlayer.this);
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            OnVideoSizeChangedListener l = onVideoSizeChangedListener;
            // The sample aspect ratio is always passed as 1:1, because the platform callback
            // carries none, whereas the native player reports the stream's own ratio.
            if (l != null) l.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            OnErrorListener l = onErrorListener;
            return l != null && l.onError(IjkMediaPlayer.this, what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            OnInfoListener l = onInfoListener;
            return l != null && l.onInfo(IjkMediaPlayer.this, what, extra);
        }
    }

    /** The native-library calls are no-ops: nothing is loaded and the loader is never called. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    /**
     * Options are only stored in this stub. Apart from the format-category user_agent, which
     * setDataSource reads, none of them reaches the platform player, whereas the native player
     * hands them on to its demuxer, codec and player.
     */
    public void setOption(int category, String name, String value) {
        if (name != null && value != null) options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        if (name != null) options.put(category + ":" + name, value);
    }

    /**
     * Kept even where the platform player cannot apply it. Applied at once while playing, else
     * at the next start() (setting it on a paused player would start it).
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) applySpeed();
    }

    public float getSpeed() {
        return speed;
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (Throwable ignored) {
        }
    }

    /** Track calls the platform player refuses (not prepared, bad index) are ignored. */
    public void selectTrack(int track) {
        try {
            mediaPlayer.selectTrack(track);
        } catch (RuntimeException ignored) {
        }
    }

    public void deselectTrack(int track) {
        try {
            mediaPlayer.deselectTrack(track);
        } catch (RuntimeException ignored) {
        }
    }

    public int getSelectedTrack(int trackType) {
        try {
            return mediaPlayer.getSelectedTrack(trackType);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** No byte count is kept by the platform player. */
    public long getTrafficStatisticByteCount() {
        return 0;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mediaPlayer.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        dataSource = uri == null ? null : uri.toString();
        Object userAgent = options.get(OPT_CATEGORY_FORMAT + ":user_agent");
        if (userAgent != null) {
            headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
            if (!headers.containsKey("User-Agent")) headers.put("User-Agent", userAgent.toString());
        }
        mediaPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        dataSource = path;
        mediaPlayer.setDataSource(path);
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        if (speed != 1.0f) applySpeed();
        mediaPlayer.start();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(long msec) {
        mediaPlayer.seekTo((int) msec);
    }

    @Override
    public void release() {
        released = true;
        mediaPlayer.release();
    }

    @Override
    public void reset() {
        dataSource = null;
        mediaPlayer.reset();
    }

    /** Position, duration and playing read 0 / false where the platform player would throw. */
    @Override
    public long getCurrentPosition() {
        try {
            return released ? 0 : mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return released ? 0 : mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return !released && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public int getVideoWidth() {
        return released ? 0 : mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return released ? 0 : mediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoSarNum() {
        // This is fixed at 1, as is getVideoSarDen, so the ratio is always 1:1 here, unlike the
        // native player, which returns the decoded stream's ratio.
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    /** The platform player's tracks; none when it cannot tell (not prepared). */
    @Override
    public ITrackInfo[] getTrackInfo() {
        MediaPlayer.TrackInfo[] infos;
        try {
            infos = mediaPlayer.getTrackInfo();
        } catch (RuntimeException e) {
            infos = null;
        }
        ITrackInfo[] result = new ITrackInfo[infos == null ? 0 : infos.length];
        for (int i = 0; i < result.length; i++) {
            final MediaPlayer.TrackInfo info = infos[i];
            result[i] = new ITrackInfo() {
                @Override
                public int getTrackType() {
                    return info.getTrackType();
                }

                @Override
                public String getLanguage() {
                    return info.getLanguage();
                }

                @Override
                public String getInfoInline() {
                    return info.getTrackType() + ", " + info.getLanguage();
                }
            };
        }
        return result;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
