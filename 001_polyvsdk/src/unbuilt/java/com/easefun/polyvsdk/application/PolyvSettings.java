/*
 * Wraps a Settings instance for the media-codec, player, render-view and skip-loop-filter options,
 * passing each getter and setter straight through. The render view type is the one exception:
 * setRenderViewType also writes any nonzero value to the app's default SharedPreferences.
 * Switching to audio (type 0) and back therefore restores the last video type instead of losing
 * it.
 */
package com.easefun.polyvsdk.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.easefun.polyv.mediasdk.example.application.Settings;
import com.easefun.polyvsdk.video.constant.PolyvPlayerType;
import com.easefun.polyvsdk.video.constant.PolyvRenderViewType;

public class PolyvSettings {

    private final Settings settings;
    private Context mAppContext;
    private SharedPreferences mSharedPreferences;

    /**
     * 保存最近一次非音频的渲染类型
     */
    private static final String POLYV_PREF_VIDEO_RENDER_VIEW_TYPE = "polyv.pref.video_render_view_type";

    public PolyvSettings(Context context) {
        settings = new Settings(context);
        mAppContext = context.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
    }

    public boolean getUsingMediaCodec() {
        return settings.getUsingMediaCodec();
    }

    public void setUsingMediaCodec(boolean mediaCodec) {
        settings.setUsingMediaCodec(mediaCodec);
    }

    @PolyvPlayerType.PlayerType
    public int getPlayer() {
        return settings.getPlayer();
    }

    public void setPlayer(@PolyvPlayerType.PlayerType int playerType) {
        settings.setPlayer(playerType);
    }

    public int getRenderViewType() {
        return settings.getRenderViewType();
    }

    public void setRenderViewType(@PolyvRenderViewType.RenderViewType int renderViewType) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Zero, the audio type set by changeToAudioRenderViewType, is never stored, so the saved
        // key keeps the last video type; apply still runs even when nothing was put.
        if (renderViewType != 0) {
            editor.putInt(POLYV_PREF_VIDEO_RENDER_VIEW_TYPE, renderViewType);
        }
        editor.apply();
        settings.setRenderViewType(renderViewType);
    }

    /**
     * 更换为视频类型
     */
    public void changeToVideoRenderViewType() {
        // Falls back to type 2 when no video type has been saved yet, for example when only audio
        // has ever been selected.
        int savedRenderViewType = mSharedPreferences.getInt(POLYV_PREF_VIDEO_RENDER_VIEW_TYPE, 2);
        setRenderViewType(savedRenderViewType);
    }

    /**
     * 更换为音频类型
     */
    public void changeToAudioRenderViewType() {
        setRenderViewType(0);
    }

    public int getSkipLoopFilter() {
        return settings.getSkipLoopFilter();
    }

    public void setSkipLoopFilter(int value) {
        settings.setSkipLoopFilter(value);
    }
}
