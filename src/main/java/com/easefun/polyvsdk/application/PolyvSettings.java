/*
 * Stores player options in the app's default SharedPreferences. Each getter reads a key with a
 * fixed default, and each setter writes it back with apply(). The render view type is kept under
 * two keys: the current type, and the last non-zero video type. Switching to audio mode (0) and
 * back therefore restores the earlier video view.
 */
package com.easefun.polyvsdk.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.easefun.polyvsdk.video.constant.PolyvPlayerType;
import com.easefun.polyvsdk.video.constant.PolyvRenderViewType;

public class PolyvSettings {

    private Context mAppContext;
    private SharedPreferences mSharedPreferences;

    private static final String POLYV_PREF_RENDER_VIEW_TYPE = "polyv.pref.render_view_type";
    private static final String POLYV_PREF_VIDEO_RENDER_VIEW_TYPE = "polyv.pref.video_render_view_type";

    public PolyvSettings(Context context) {
        // Holds the application context rather than the one passed in, so the settings object
        // outlives no Activity.
        mAppContext = context.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
    }

    public boolean getUsingMediaCodec() {
        return mSharedPreferences.getBoolean("polyv.pref.using_media_codec", false);
    }

    public void setUsingMediaCodec(boolean usingMediaCodec) {
        // Copies the same flag to the auto-rotate key in a separate edit. Each apply() commits on
        // its own.
        mSharedPreferences.edit().putBoolean("polyv.pref.using_media_codec", usingMediaCodec).apply();
        mSharedPreferences.edit().putBoolean("polyv.pref.using_media_codec_auto_rotate", usingMediaCodec).apply();
    }

    public
    @PolyvPlayerType.PlayerType
    int getPlayer() {
        // Returns 2 when no player type has been saved.
        return mSharedPreferences.getInt("polyv.pref.player", 2);
    }

    public void setPlayer(@PolyvPlayerType.PlayerType int playerType) {
        mSharedPreferences.edit().putInt("polyv.pref.player", playerType).apply();
    }

    public int getRenderViewType() {
        return mSharedPreferences.getInt(POLYV_PREF_RENDER_VIEW_TYPE, 2);
    }

    public void setRenderViewType(@PolyvRenderViewType.RenderViewType int viewType) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // 0 为音频模式，不记作视频渲染类型
        if (viewType != 0) {
            editor.putInt(POLYV_PREF_VIDEO_RENDER_VIEW_TYPE, viewType);
        }
        // Always records the current type, even 0, while the video key above skips 0. Example: set
        // 3, then 0, and current is 0 while video stays 3; changeToVideoRenderViewType then
        // restores 3.
        editor.putInt(POLYV_PREF_RENDER_VIEW_TYPE, viewType);
        editor.apply();
    }

    public void changeToVideoRenderViewType() {
        // Falls back to 2 when no video type has ever been stored.
        setRenderViewType(mSharedPreferences.getInt(POLYV_PREF_VIDEO_RENDER_VIEW_TYPE, 2));
    }

    public void changeToAudioRenderViewType() {
        setRenderViewType(0);
    }

    public int getSkipLoopFilter() {
        return mSharedPreferences.getInt("polyv.pref.skip_loop_filter", 8);
    }

    public void setSkipLoopFilter(int skipLoopFilter) {
        // Clamps the value to the range -16 to 48 before storing it, so 60 is saved as 48 and -20
        // as -16.
        if (skipLoopFilter < -16)
            skipLoopFilter = -16;
        else if (skipLoopFilter > 48)
            skipLoopFilter = 48;
        mSharedPreferences.edit().putInt("polyv.pref.skip_loop_filter", skipLoopFilter).apply();
    }
}
