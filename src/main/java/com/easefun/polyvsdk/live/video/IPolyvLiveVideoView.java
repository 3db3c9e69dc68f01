package com.easefun.polyvsdk.live.video;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

import com.easefun.polyvsdk.live.PolyvLivePlayerScreenSize;
import com.easefun.polyvsdk.live.chat.IPolyvLivePPTView;
import com.easefun.polyvsdk.live.video.auxiliary.PolyvLiveAuxiliaryVideoView;
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;

/**
 * 直播播放器控件
 *
 * <br>视频控制画面区域显示器控件，与<code>MediaController</code>一同使用
 */
public interface IPolyvLiveVideoView extends MediaController.MediaPlayerControl {

    // ----------------------------------------------------- 视频播放

    /**
     * 设置频道号，和频道页的视频id
     *
     * @param channelId
     * @param vid
     */
    void setLivePlay(String channelId, String vid);

    /**
     * 同{@link #setLivePlay(String, String)}
     *
     * @param channelId
     * @param vid
     * @param isMainRoom true主画面，false副画面
     */
    void setLivePlay(String channelId, String vid, boolean isMainRoom);

    /**
     * 同{@link #setLivePlay(String, String)}
     *
     * @param channelId
     * @param vid
     * @param isMainRoom  true主画面，false副画面
     * @param viewerIdUse 是否使用观众id
     */
    void setLivePlay(String channelId, String vid, boolean isMainRoom, boolean viewerIdUse);

    /**
     * 设置频道号，和频道页的视频id, 加载图文直播
     *
     * @param channelId
     * @param vid
     */
    void setPPTLivePlay(String channelId, String vid);

    /**
     * {@link #setPPTLivePlay(String, String)}
     *
     * @param channelId
     * @param vid
     * @param needPPTView true需要图文直播，false不需要图文直播
     */
    void setPPTLivePlay(String channelId, String vid, boolean needPPTView);

    /**
     * Takes no arguments and is paired with PPTLiveLayoutResume below, so a layout change made
     * here should be undone through that call.
     */
    void PPTLiveLayoutChange();

    void PPTLiveLayoutResume();

    /**
     * 处理ppt转动的触摸事件
     *
     * @param ev     触摸事件
     * @param offset 需要左右移动的偏移量
     * @return true成功处理, false不处理
     */
    boolean onPPTLiveTranTouchEvent(MotionEvent ev, int offset);

    /**
     * 设置图文直播view
     *
     * @param drawView
     */
    void setPPTLiveDrawView(IPolyvLivePPTView drawView, boolean isFullScreen);

    /**
     * Overload without the full-screen flag. Its two flags report whether media was playing when
     * the Activity was destroyed and whether the floating view was destroyed.
     */
    void setPPTLiveDrawView(IPolyvLivePPTView drawView, boolean isMediaPlayingOnActivityDestroy, boolean isFloatingViewDestroy);

    /**
     * 设置跑马灯view以及跑马灯item
     *
     * @param marqueeView
     * @param marqueeItem
     */
    void setMarqueeView(PolyvMarqueeView marqueeView, PolyvMarqueeItem marqueeItem);

    /**
     * 是否打开回放
     *
     * @param openNotLivePlayback
     */
    void setOpenNotLivePlayback(boolean openNotLivePlayback);

    /**
     * 是否打开跑马灯
     */
    void setOpenMarquee(boolean openMarquee);

    /**
     * 清除所有的手势动作
     */
    void clearGestureInfo();

    // ----------------------------------------------------- 功能

    /**
     * 是否开启预加载功能
     *
     * @return true=开启，false=关闭
     */
    boolean isOpenPreload();

    /**
     * @param isOpenPreload true=开启，false=关闭
     */
    void setOpenPreload(boolean isOpenPreload);

    /**
     * @param isOpenPreload true=开启，false=关闭
     * @param preloadTimes  预加载次数
     */
    void setOpenPreload(boolean isOpenPreload, int preloadTimes);

    /**
     * 返回观看总时长
     *
     * @return 观看总时长
     */
    int getWatchTimeDuration();

    /**
     * 返回逗留的时长
     *
     * @return 逗留的时长
     */
    int getStayTimeDuration();

    // ----------------------------------------------------- 播放状态信息

    boolean isPlayStageMain();

    /**
     * 是否处于播放状态
     *
     * @return true=播放状态, false=非播放状态
     */
    boolean isPlayState();

    /**
     * 是否处于播放状态
     *
     * @param includeExtreme
     * @return true=播放状态, false=非播放状态
     */
    boolean isPlayState(boolean includeExtreme);

    /**
     * 该方法拼写错误,不推荐再使用,使用{@link #isPauseState()}代替
     *
     * @return
     */
    @Deprecated
    boolean isPausState();

    /**
     * Use this instead of the misspelled isPausState above, which is kept only for older callers.
     */
    boolean isPauseState();

    /**
     * A separate query from isPlayState and isPauseState, so callers check buffering on its own.
     */
    boolean isBufferState();

    // ----------------------------------------------------- Activity生命周期

    /**
     * 界面生命周期调用的方法
     */
    void onActivityResume();

    /**
     * Unlike onActivityResume, this returns a boolean. The explicit public changes nothing,
     * because interface methods are always public.
     */
    public boolean onActivityStop();
    // ----------------------------------------------------- 其他设置

    /**
     * 设置观众唯一标识符
     *
     * @param viewerId
     */
    void setViewerId(String viewerId);

    /**
     * 获取观众唯一标识符
     */
    String getViewerId();

    /**
     * 获取当前播放器是否是开启声音状态
     *
     * @return true=开启声音状态，false=关闭声音状态
     */
    boolean isOpenSound();

    /**
     * 开启声音
     */
    void openSound();

    /**
     * 关闭声音
     */
    void closeSound();

    /**
     * 设置音量(即视频的音量，非系统的)
     *
     * @param volume
     */
    void setVolume(int volume);

    /**
     * Counterpart of setVolume: it reads the player's own volume, not the system volume.
     */
    int getVolume();

    /**
     * 设置当前播放器屏幕亮度
     *
     * @param brightness
     * @return 是否成功设置
     */
    boolean setBrightness(int brightness);

    /**
     * 设置当前界面的屏幕亮度
     *
     * @param activity   当前播放界面的Activity
     * @param brightness
     */
    void setBrightness(Activity activity, int brightness);

    /**
     * 获取当前播放器屏幕亮度
     *
     * @return 亮度大小
     */
    int getBrightness();

    /**
     * 获取当前界面的屏幕亮度
     *
     * @param activity 当前界面的Activity
     * @return 亮度大小
     */
    int getBrightness(Activity activity);


    /**
     * 判断当前是否可以开始播放
     *
     * @return true表示可以开始播放，false反之
     */
    boolean canStart();

    /**
     * @param menuType
     * @return 画面比例是否能正常设置
     */
    boolean setAspectRatio(PolyvLivePlayerScreenSize menuType);

    /**
     * 获取画面比例
     *
     * @return 画面比例值
     */
    int getAspectRatio();

    /**
     * 播放缓冲指示view
     *
     * @param playerBufferingIndicator
     */
    void setPlayerBufferingIndicator(@NonNull final View playerBufferingIndicator);


    /**
     * 缓存指示view
     *
     * @param mediaBufferingIndicator
     * @see #setPlayerBufferingIndicator(View)
     * @deprecated 替换为{@link #setPlayerBufferingIndicator(View)}
     */
    @Deprecated
    void setMediaBufferingIndicator(@NonNull final View mediaBufferingIndicator);

    /**
     * 直播无流指示view
     *
     * @param liveNoStreamIndicator
     */
    void setNoStreamIndicator(@NonNull final View liveNoStreamIndicator);

    /**
     * 直播无流指示view
     *
     * @param liveNoStreamIndicator
     * @see #setNoStreamIndicator(View)
     * @deprecated 替换为{@link #setNoStreamIndicator(View)}
     */
    @Deprecated
    void setLiveNoStreamIndicator(@NonNull final View liveNoStreamIndicator);

    /**
     * 设置辅线的播放器
     */
    void setAuxiliaryVideoView(PolyvLiveAuxiliaryVideoView auxiliaryVideoView);

    /**
     * Counterpart of setAuxiliaryVideoView, returning the view set there.
     */
    PolyvLiveAuxiliaryVideoView getAuxiliaryVideoView();

    /**
     * Takes the concrete PolyvLiveMediaController. The overload at the end that accepts the ijk
     * IMediaController is deprecated in favour of this one.
     */
    void setMediaController(PolyvLiveMediaController mediaController);

    /**
     * Returns the controller set through setMediaController(PolyvLiveMediaController).
     */
    PolyvLiveMediaController getMediaController();

    /**
     * Switches the ad stage on or off. Listener callbacks for ads are registered separately
     * through IPolyvLiveListenerRegistry.
     */
    void setOpenAd(boolean isOpenAd);

    void setOpenWait(boolean isOpenWait);

    /**
     * 释放被占用的资源
     */
    void release();

    /**
     * 销毁
     */
    void destroy();

    /**
     * 处理触摸手势使用的
     */
    GestureDetector getGestureDetector();

    /**
     * 处理触摸手势使用的
     */
    boolean getNeedGestureDetector();

    /**
     * 处理触摸手势使用的
     */
    void setNeedGestureDetector(boolean needGestureDetector);

    // ----------------------------------------------------- 废弃的方法

    /**
     * @deprecated 废弃, 使用{@link #setMediaController(PolyvLiveMediaController)}替代
     */
    @Deprecated
    void setMediaController(com.easefun.polyvsdk.ijk.widget.media.IMediaController controller);
}
