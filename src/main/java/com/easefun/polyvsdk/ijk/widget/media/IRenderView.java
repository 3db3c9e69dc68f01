package com.easefun.polyvsdk.ijk.widget.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

/**
 * 渲染视图：显示播放器画面的 View，按视频尺寸与画面比例测量自己。
 * <p>
 * The aspect-ratio values match {@code PolyvPlayerScreenRatio}.
 */
public interface IRenderView {
    /** 适应：保持比例，不超出父布局 */
    int AR_ASPECT_FIT_PARENT = 0;
    /** 填充：保持比例，铺满父布局（可超出） */
    int AR_ASPECT_FILL_PARENT = 1;
    /** 视频原尺寸（大于父布局时按比例缩小） */
    int AR_ASPECT_WRAP_CONTENT = 2;
    /** 拉伸铺满父布局，不保持比例 */
    int AR_MATCH_PARENT = 3;
    /** 16:9，不超出父布局 */
    int AR_16_9_FIT_PARENT = 4;
    /** 4:3，不超出父布局 */
    int AR_4_3_FIT_PARENT = 5;

    View getView();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setAspectRatio(int aspectRatio);

    /**
     * Adds a callback; when the surface already exists the callback hears of it at once.
     */
    void addRenderCallback(@NonNull IRenderCallback callback);

    void removeRenderCallback(@NonNull IRenderCallback callback);

    /**
     * @param callback told the measured size at each onMeasure; null removes it
     */
    void setMeasureCallback(@Nullable IMeasureCallback callback);

    /**
     * The surface of a render view, as handed to the render callbacks.
     */
    interface ISurfaceHolder {
        /** Gives this surface to the player as its display. */
        void bindToMediaPlayer(IMediaPlayer mp);

        @NonNull
        IRenderView getRenderView();

        @Nullable
        SurfaceHolder getSurfaceHolder();

        @Nullable
        Surface openSurface();
    }

    interface IRenderCallback {
        /**
         * @param width  could be 0
         * @param height could be 0
         */
        void onSurfaceCreated(@NonNull ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(@NonNull ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull ISurfaceHolder holder);
    }

    interface IMeasureCallback {
        void onMeasure(int width, int height);
    }
}
