/*
 * Plays a channel's advert in a video view, then reports the end through the auxiliary-play-end
 * callback. setData stores the channel and resets the advert state, and playNext then runs
 * playAdvertOrVideo. That method either shows an image advert with a one-second countdown or loads
 * an FLV advert whose countdown starts once the player is prepared. Countdown end, playback
 * completion and player errors all lead back into playAdvertOrVideo, which on its second pass
 * finishes and hides the view. Visibility, render and source changes are posted to a Handler, and
 * pause freezes the countdown through the shared paused flag.
 */
package com.easefun.polyvsdk.live.video.auxiliary;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.easefun.polyvsdk.live.PolyvLiveReporter;
import com.easefun.polyvsdk.live.PolyvLiveSDKUtil;
import com.easefun.polyvsdk.live.vo.PolyvLiveChannelVO;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyv.mediasdk.player.IjkMediaPlayer;

public class PolyvLiveAuxiliaryVideoView extends PolyvBaseVideoView implements IPolyvLiveAuxiliaryVideoView {

    private static final String TAG = PolyvLiveAuxiliaryVideoView.class.toString();
    //context
    private Context playerContext = null;
    //播放id
    private String playId = "";
    //数据
    private PolyvLiveChannelVO channelVO = null;
    //加载指示器
    private View bufferingIndicator = null;
    //是否开启提醒
    private boolean openRemind = false;
    //提醒之时
    private int remindTime = 0;
    //提醒回调是否被触发
    private boolean remindNotified = false;
    //是否开启广告
    private boolean openAd = false;
    //暂停标志
    private volatile boolean paused = false;
    //是否在运行的标志
    private boolean running = false;
    //缓冲标志
    private boolean buffering = false;
    //广告倒计时
    private int adCountDown = 0;
    //广告起始时间
    private int adStartPosition = 0;
    //广告起始系统时间
    private long adStartTime = 0L;
    //状态
    private int adState = STATE_MAIN;

    //消息标识 广告倒数
    private static final int MSG_COUNT_DOWN = 1;
    //状态为广告
    private static final int STATE_AD = 2;
    //初始状态
    private static final int STATE_MAIN = 1;

    /**
     * Drives the advert countdown with one MSG_COUNT_DOWN every second. Made with the no-argument
     * constructor, it runs on the looper of the thread that constructs the view, and every
     * runnable posted below runs there in post order.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_COUNT_DOWN:
                Log.d(TAG, "adCountDownNum = " + adCountDown);
                // While paused, the tick is sent again without decrementing, so the count freezes
                // but keeps polling every second until start or a new countdown clears paused.
                if (paused) {
                    handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                } else {
                    boolean continueCountdown = false;
                    // The reminder fires at most once per setData, on the first running tick where
                    // the remaining count is at or below remindTime; for example, remindTime 2
                    // with duration 3 fires on the second tick. A remindTime of 0 turns it off.
                    if (remindTime > 0 && adCountDown <= remindTime
                            && openRemind && !remindNotified) {
                        remindNotified = true;
                        callOnRemindCallbackListener();
                    }
                    continueCountdown = adCountDown > 0;
                    // With duration 3 the listener sees 3 when the countdown starts, then 3, 2 and
                    // 1 on the next three ticks, and the fourth tick takes the end branch.
                    if (continueCountdown) {
                        callOnAdvertisementCountDownListenerCountDown(adCountDown);
                        adCountDown--;
                        handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                    } else {
                        PolyvLiveChannelVO.ADMatter adMatter = buildAdMatter();
                        callOnAdvertisementCountDownListenerEnd(adMatter);

                        // In advert state this second pass through playAdvertOrVideo falls to its
                        // final else and finishes the auxiliary play.
                        switch (adState) {
                            case STATE_AD:
                                playAdvertOrVideo();
                                break;
                        }
                    }
                }
                break;
            }
        }
    };

    public PolyvLiveAuxiliaryVideoView(Context context) {
        this(context, null);
    }

    public PolyvLiveAuxiliaryVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each constructor builds its own surface container, links it back to this view and hands it
     * to the base class as the PolyvVideoViewControl that does the actual playback.
     */
    public PolyvLiveAuxiliaryVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //自己控制内部的surfaceview添加
        PolyvVideoSurfaceContainer container = new PolyvVideoSurfaceContainer(context, attrs, defStyleAttr);
        container.setAuxiliaryVideoView(this);
        addView(container);
        initPlayer(context, container);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PolyvLiveAuxiliaryVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        PolyvVideoSurfaceContainer container = new PolyvVideoSurfaceContainer(context, attrs, defStyleAttr, defStyleRes);
        container.setAuxiliaryVideoView(this);
        addView(container);
        initPlayer(context, container);
    }

    /**
     * Hands the container to the base class and loads the ijkplayer native libraries once per
     * process; native_profileBegin here pairs with native_profileEnd in destroy.
     */
    private void initPlayer(Context context, PolyvVideoViewControl videoViewControl){
        playerContext = context;
        initIPolyvAdvertIjkVideoView(videoViewControl);
        setRender(2);
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    @Override
    public void setData(PolyvLiveChannelVO vo) {
        setData(vo, 0);
    }

    @Override
    public void setData(PolyvLiveChannelVO channelVO, int adStartPosition) {
        this.channelVO = channelVO;
        // Resetting to STATE_MAIN re-arms the advert, so the next playNext may show it again.
        adState = STATE_MAIN;
        this.adStartPosition = adStartPosition;
        // remindTime was already clamped by setOpenRemind; clearing remindNotified lets the
        // reminder fire again for the new channel.
        remindTime = remindTime < 0 ? 0 : remindTime;
        remindNotified = false;
    }

    @Override
    public void playNext() {
        // Made visible through a post. If playAdvertOrVideo finishes at once, its posted GONE runs
        // after this VISIBLE, so the view ends up hidden.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        });
        buffering = false;
        // running stays true until finishAuxiliaryPlay clears it.
        running = true;
        playAdvertOrVideo();
    }

    private void playAdvertOrVideo() {
        // A call before setData, or after destroy, ends the auxiliary play at once.
        if (channelVO == null) {
            Log.e(TAG, "before action polyvVideoVO is null");
            finishAuxiliaryPlay();
            return;
        }
        // Stops any current player, wipes the surface and cancels pending countdown ticks before
        // the next step starts.
        release();
        clearUri();
        handler.post(new Runnable() {
            @Override
            public void run() {
                setRender(2);
            }
        });

        //广告状态小于STATE_AD时尚未播放广告，应显示广告
        if(adState < STATE_AD &&
                channelVO.getAdvertType() != PolyvLiveChannelVO.AdvertType.NONE &&
                openAd){
            // This branch is reached only when no advert has been shown since the last setData
            // (STATE_MAIN is 1, below STATE_AD), the type is not NONE and adverts are enabled.
            // Switching to STATE_AD here sends every later call to the final else, so an advert
            // plays at most once per setData.
            adState = STATE_AD;
            if(channelVO.getAdvertType() == PolyvLiveChannelVO.AdvertType.IMAGE){
                // An image URL that fails the check ends the play without a report; a valid one is
                // reported with adStartPosition as its position.
                if (PolyvLiveSDKUtil.isImageUrl(channelVO.getAdvertImage())) {
                    PolyvLiveReporter.reportAdvertPlay(
                            playId, channelVO.getUserId(), String.valueOf(channelVO.getChannelId()),
                            channelVO.getAdvertImage(), adStartPosition, channelVO.getAdvertDuration(),
                            "", PolyvLiveReporter.createReportId());

                }else{
                    finishAuxiliaryPlay();
                    return;
                }
                //显示图片广告的方式是绘制在surfaceview里面
                if(videoViewControl == null){
                    finishAuxiliaryPlay();
                    return;
                }
                // Any playing video is stopped and the surface wiped, so no earlier frame stays on
                // screen.
                if(isPlaying()){
                    stopPlayback();
                }
                clearSurface();
                // The image advert goes to the out listener as an ADMatter; the countdown then
                // sets how long it lasts and ends it through the handler's end branch.
                callOnAdvertisementOutListenerOut(buildAdMatter());
                startAdCountDown(channelVO.getAdvertDuration());
            }else if(channelVO.getAdvertType() == PolyvLiveChannelVO.AdvertType.FLV){
                if (PolyvLiveSDKUtil.isVideoUrl(channelVO.getAdvertFlvUrl())) {
                    // adStartTime marks when loading began; onPrepared uses it to work out the
                    // reported advert position.
                    adStartTime = System.currentTimeMillis();
                    clearSurface();
                    setPlayerBufferingViewVisibility(VISIBLE);

                    // The FLV source goes through setVideoURIFromSelf so the internal listeners
                    // are attached; the report and the countdown wait for onPrepared.
                    setVideoURIFromSelf(channelVO.getAdvertFlvUrl());
                } else {
                    finishAuxiliaryPlay();
                    return;
                }
            }else {
                finishAuxiliaryPlay();
                return;
            }
        }else{
            // Later calls, from the countdown end, completion or an error, land here and end the
            // auxiliary play.
            finishAuxiliaryPlay();
            return;
        }
    }

    @Override
    public void runPauseAdvert() {
        if (channelVO == null) {
            return;
        }
    }

    @Override
    public void hide() {
        // Unlike finishAuxiliaryPlay, hiding leaves running set and raises no end callback.
        setPlayerBufferingViewVisibility(GONE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }

    private void startAdCountDown(int countDown) {
        // Clearing paused keeps an earlier pause from freezing the new countdown. Removing pending
        // ticks keeps a single countdown chain, which would otherwise decrement twice per second.
        paused = false;
        adCountDown = countDown;
        callOnAdvertisementCountDownListenerCountDown(adCountDown);
        handler.removeMessages(MSG_COUNT_DOWN);
        handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
    }

    private void finishAuxiliaryPlay() {
        running = false;
        setPlayerBufferingViewVisibility(GONE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
        // The end listener learns whether the reminder fired during this play.
        callOnAuxiliaryPlayEndListener(remindNotified);
    }

    private void clearSurface(){
        // lockCanvas may throw or return null when the surface is not ready, and then nothing is
        // drawn. CLEAR mode erases the surface to transparent pixels, and unlockCanvasAndPost must
        // follow every successful lock.
        if (getSurfaceHolder() != null) {
            Canvas canvas = null;
            try {
                canvas = getSurfaceHolder().lockCanvas();
            } catch (Exception e) {
                Log.e(TAG, PolyvLiveSDKUtil.getExceptionFullMessage(e, -1));
            }

            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                getSurfaceHolder().unlockCanvasAndPost(canvas);
            }
        }
    }
    private void setPlayerBufferingViewVisibility(final int visibility){
        if(bufferingIndicator != null){
            // Visibility changes are posted to the handler's thread. The null check is repeated
            // inside because destroy may clear the field before the runnable runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(bufferingIndicator != null){
                        bufferingIndicator.setVisibility(visibility);
                    }
                }
            });
        }
    }
    @Override
    public void setPlayId(String playId){
        this.playId = playId;
    }
    @Override
    public void setOpenRemind(boolean openRemind, int remindTime) {
        this.openRemind = openRemind;
        // Negative reminder times are clamped to 0, which turns the reminder off.
        this.remindTime = remindTime < 0 ? 0 : remindTime;
    }
    @Override
    public void setOpenAd(boolean openAd) {
        this.openAd = openAd;
    }

    /**
     * 设置播放器自带加载指示器
     * @param bufferingIndicator
     */
    @Override
    public void setPlayerBufferingIndicator(@NonNull View bufferingIndicator) {
        this.bufferingIndicator = bufferingIndicator;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setVideoPath(@NonNull String path) {
        // The public source setters route through setVideoURIFromSelf, so outside sources also get
        // the internal listeners.
        setVideoURI(Uri.parse(path));
    }

    @Override
    public void setVideoURI(@NonNull Uri uri) {
        setVideoURIFromSelf(uri);
    }

    private void setVideoURIFromSelf(@NonNull String path) {
        setVideoURIFromSelf(Uri.parse(path));
    }

    private void setVideoURIFromSelf(final Uri uri) {
        // The internal listeners are installed through super because this class's own listener
        // setters do nothing; the source itself is set on the handler's thread.
        super.setOnCompletionListener(completionListener);
        super.setOnPreparedListener(preparedListener);
        super.setOnErrorListener(errorListener);
        super.setOnInfoListener(infoListener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                PolyvLiveAuxiliaryVideoView.super.setVideoURI(uri);
            }
        });
    }

    @Override
    public void start() {
        tryStart();
    }

    private boolean tryStart() {
        // Start is tried only in a playback state the base view reports as ready. If start throws,
        // the view moves on through playNext and reports failure; true means the play listener has
        // been called.
        paused = false;
        if(isInPlaybackStateForwarding()){
            try {
                super.start();
            }catch (Exception e){
                playNext();
                return false;
            }
            callOnVideoPlayListener();
            return true;
        }
        return false;
    }

    @Override
    public void pause() {
        super.pause();
        // Setting paused freezes the advert countdown while the video is paused.
        paused = true;
        callOnVideoPauseListener();
    }

    private PolyvLiveChannelVO.ADMatter buildAdMatter(){
        // Built fresh from the current channel on every call, so channelVO must be non-null; the
        // head and stop advert URLs are copied onto it as well.
        PolyvLiveChannelVO.ADMatter adMatter =
                new PolyvLiveChannelVO.ADMatter(channelVO.getAdvertHref(), channelVO.getAdvertHeight(), "",
                        0, channelVO.getAdvertWidth(), 0L, "1",
                        channelVO.getAdvertImage(), channelVO.getAdvertDuration());
        //设置片头及暂停广告url
        adMatter.setHeadAdvertShowUrl(channelVO.getHeadAdvertShowUrl());
        adMatter.setHeadAdvertClickUrl(channelVO.getHeadAdvertClickUrl());
        adMatter.setStopAdvertClickUrl(channelVO.getStopAdvertClickUrl());
        adMatter.setStopAdvertShowUrl(channelVO.getStopAdvertShowUrl());

        return adMatter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch during playback in advert state is reported as a click. Returning false
        // leaves the event unconsumed, so under Android touch dispatch the later events of that
        // gesture don't reach this view.
        if(isInPlaybackStateForwarding()) {
            switch (adState) {
                case STATE_AD:
                    callOnAdvertisementOutListenerClick(buildAdMatter());
                    break;
            }
        }
        return false;
    }

    /**
     * The IMediaPlayer listener setters do nothing, so outside code cannot replace the internal
     * listeners.
     */
    @Override
    @Deprecated
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener completionListener){

    }

    @Override
    @Deprecated
    public void setOnErrorListener(IMediaPlayer.OnErrorListener errorListener){

    }

    @Override
    @Deprecated
    public void setOnInfoListener(IMediaPlayer.OnInfoListener infoListener){

    }

    @Override
    @Deprecated
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener preparedListener){

    }

    @Override
    @Deprecated
    public IMediaPlayer getMediaPlayer(){
        // Outside callers get null; the internal code reaches the player through
        // super.getMediaPlayer().
        return null;
    }

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Seek and size listeners are attached to the prepared player here, since
            // setVideoURIFromSelf installs only the prepared, completion, error and info
            // listeners.
            PolyvLiveAuxiliaryVideoView.super.getMediaPlayer().setOnSeekCompleteListener(seekCompleteListener);
            PolyvLiveAuxiliaryVideoView.super.getMediaPlayer().setOnVideoSizeChangedListener(videoSizeChangedListener);

            setPlayerBufferingViewVisibility(GONE);
            // If start fails, no report, countdown or prepared callback follows; when start threw,
            // tryStart has already moved on through playNext.
            if (tryStart() == false) {
                return;
            }

            //connect to report
            if(adState == STATE_AD){
                //根据起始时间和系统时间推算广告播放位置
                int endPosition = (int) (System.currentTimeMillis() - adStartTime) + adStartPosition;
                // endPosition is the milliseconds since the FLV source was set plus
                // adStartPosition; for example, preparing 1500 ms after the set with
                // adStartPosition 0 gives 1500.
                PolyvLiveReporter.reportAdvertPlay(
                        playId, channelVO.getUserId(), String.valueOf(channelVO.getChannelId()),
                        channelVO.getAdvertFlvUrl(), endPosition, channelVO.getAdvertDuration(),
                        "", PolyvLiveReporter.createReportId());
                //开始广告倒计时
                startAdCountDown(channelVO.getAdvertDuration());
            }

            callOnPreparedListener();
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Completion cancels the countdown and ends the advert. playNext then reaches
            // playAdvertOrVideo in advert state, which finishes the auxiliary play.
            handler.removeMessages(MSG_COUNT_DOWN);
            PolyvLiveChannelVO.ADMatter adMatter = buildAdMatter();
            callOnAdvertisementCountDownListenerEnd(adMatter);
            callOnCompletionListener();
            playNext();
        }
    };

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            //回调给调用者
            callOnErrorListener(what, extra);

            // In advert state the failed advert is reported and treated as finished. In every case
            // playNext moves on, and returning true tells the player the error was handled.
            if(adState == STATE_AD){
                PolyvLiveReporter.reportError(
                        playId, channelVO.getUserId(), String.valueOf(channelVO.getChannelId()),
                        "video_type_play_ad_error", String.format("video is null impl_err:%d framework_err:%d", extra, what),
                        "", mp.getDataSource(), "", PolyvLiveReporter.createReportId());

                //播放失败视为广告处理完结
                handler.removeMessages(MSG_COUNT_DOWN);
                PolyvLiveChannelVO.ADMatter adMatter = buildAdMatter();
                callOnAdvertisementCountDownListenerEnd(adMatter);
            }
            playNext();
            return true;
        }
    };

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
            //回调给调用者
            callOnInfoListener(arg1, arg2);

            // Buffering start and end toggle the flag and the indicator only while the base view
            // still holds a player.
            if (PolyvLiveAuxiliaryVideoView.super.getMediaPlayer() != null) {
                if (arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    buffering = true;
                    setPlayerBufferingViewVisibility(VISIBLE);
                } else if (arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    buffering = false;
                    setPlayerBufferingViewVisibility(GONE);
                }
            }

            return true;
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            callOnSeekCompleteListener();
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            callOnVideoSizeChangedListener(width, height, sarNum, sarDen);
        }
    };

    @Override
    public void release() {
        release(true);
    }

    @Override
    public void release(boolean cleartargetstate) {
        // Besides the base release, the surface is wiped and pending countdown ticks are dropped,
        // so no tick fires after release.
        super.release(cleartargetstate);
        clearSurface();
        if(handler != null) {
            handler.removeMessages(MSG_COUNT_DOWN);
        }
    }

    @Override
    public void destroy() {
        // After destroy channelVO is null, so playNext ends at once until setData is called again;
        // native_profileEnd closes the profile begun in initPlayer.
        release();
        clearListener();

        playerContext = null;
        channelVO = null;
        bufferingIndicator = null;
        adState = STATE_MAIN;
        IjkMediaPlayer.native_profileEnd();
    }


}
