/*
 * Runs the pre-roll ads, teaser and post-roll ads around a main video through a fixed sequence of
 * stages: init, pre-ad, teaser, post-ad, end. playNext routes by stage to playPreAd or playPostAd,
 * which pick the next item for the video's deepest matching category. Image items are handed to
 * listeners with a timed countdown, and video items are played through the underlying player.
 * Countdown end, completion, error and load timeout all call advanceStage, which re-enters the
 * play methods. setData must be called before playNext, and the open flags and remind settings
 * decide what is shown.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.util.PolyvUtils;
import com.easefun.polyvsdk.video.PolyvVideoUtil;
import com.easefun.polyvsdk.video.PolyvPlayerOptionParamVO;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyv.mediasdk.player.IjkMediaPlayer;

/**
 * 辅助视频控件
 */
public class PolyvAuxiliaryVideoView extends PolyvAuxiliaryVideoViewListenerEvent implements IPolyvAuxiliaryVideoView {
	// <editor-fold defaultstate="collapsed" desc="变量">
	private static final String TAG = "PolyvAuxiliaryVideoView";
	
	/**
	 * Assigned in attachIjkView and nulled in destroy; no other code in this class reads it.
	 */
	private Context context = null;
	
	/** 视频信息实体 */
	private PolyvVideoVO videoVO = null;
	
	/** 缓冲布局 */
	private View bufferingView = null;
	
	/** 是否开启提醒 */
	private boolean openRemind = false;
	/** 提醒的秒数 */
	private int remindSecond = 0;
	/** 当前广告倒计时是否可触发提醒 */
	private boolean isShowingAd = false;
	/** 是否触发了提醒 */
	private boolean remindTriggered = false;
	
	/** 是否开启了片头 */
	private boolean openTeaser = false;
	/** 是否开启了广告 */
	private boolean openAd = false;
	
	/** 是否暂停 */
	private volatile boolean isPaused = false;
	/** 视频地址异步加载任务 */
	private FutureTask<Boolean> loadTask = null;
	/**
	 * 当前播放片前广告的index
	 */
	private int preAdIndex = -1;
	/**
	 * 当前播放片后广告的index
	 */
	private int postAdIndex = -1;
	/**
	 * 当前播放的片前视频广告index
	 */
	private int preAdPlayingIndex = 0;
	/**
	 * 当前播放的片后视频广告index
	 */
	private int postAdPlayingIndex = 0;
	
	/** 广告剩余秒数 */
	private int adCountDown = 0;
	/** 片头剩余秒数 */
	private int teaserCountDown = 0;
	
	/** 阶段 */
	private int stage = STAGE_INIT;
	/** 初始阶段 */
	private static final int STAGE_INIT = 1;
	/** 片前广告阶段 */
	private static final int STAGE_PRE_AD = 2;
	/** 片头阶段 */
	private static final int STAGE_TEASER = 3;
	/** 片尾广告阶段 */
	private static final int STAGE_POST_AD = 4;
	/** 结束阶段 */
	private static final int STAGE_END = 5;
	
	/** 自定义片头url */
	private String customTeaserUrl;
	/** 自定义片头秒数 */
	private int customTeaserDuration;
	
	/**
	 * Delay before MSG_HIDE_BUFFERING skips an item that has not prepared; setLoadTimeoutSecond
	 * keeps it at least 1, and the default 25 becomes a 25000 ms message delay.
	 */
	private int loadTimeoutSecond = 25;
	/** 加载超时消息 */
	private static final int MSG_HIDE_BUFFERING = 12;
	/** 广告剩余秒数计时消息 */
	private static final int MSG_AD_COUNT_DOWN = 1;
	/** 片头剩余秒数计时消息 */
	private static final int MSG_TEASER_COUNT_DOWN = 2;
	// </editor-fold>

	public PolyvAuxiliaryVideoView(Context context) {
		this(context, null);
	}

	public PolyvAuxiliaryVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds the player child view, links it back to this view and adds it as a child before
	 * attachIjkView registers it.
	 */
	public PolyvAuxiliaryVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		PolyvAuxiliaryIjkVideoView ijkView = new PolyvAuxiliaryIjkVideoView(context, attrs, defStyleAttr);
		ijkView.setPolyvAdvertVideoView(this);
		addView(ijkView);
		attachIjkView(context, ijkView);
	}

	private void attachIjkView(Context context, IPolyvAuxiliaryIjkVideoView ijkPolyvVideoView) {
		this.context = context;
		initIPolyvAdvertIjkVideoView(ijkPolyvVideoView);
		PolyvVideoUtil.initPlayerSOLib();
	}
	
	// <editor-fold defaultstate="collapsed" desc="IPolyvAdvertVideoView">

	@Override
	public void setData(PolyvVideoVO polyvVideoVO) {
		// 设置数据
		videoVO = polyvVideoVO;
		// 播放：初始状态
		stage = STAGE_INIT;
		// 播放：提醒时间
		remindSecond = remindSecond < 0 ? 0 : remindSecond;
		// 播放：是否触发了提醒
		remindTriggered = false;
		// Both indices start at -1 because playPreAd and playPostAd pre-increment them, so the
		// first item used is index 0.
		preAdIndex = -1;
		postAdIndex = -1;
	}

	/**
	 * With stage 4, the next playNext skips the pre-ad branch (stage is not below 3) and goes
	 * straight to playPostAd.
	 */
	public void changeToAdLastPlayStage() {
		stage = STAGE_POST_AD;
	}

	@Override
	public void playNext() {
		// Visibility is posted to the main-looper handler so the view change runs on the UI thread
		// whichever thread calls playNext.
		handler.post(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.VISIBLE);
			}
		});

		// Stages 1 and 2 continue the pre-roll path, 3 and 4 the post-roll path, and 5 only fires
		// the end callbacks; after a teaser finishes the stage is 3, so the next call starts
		// post-roll.
		if (stage == STAGE_END) {
			endAllStages();
		} else if (stage < STAGE_TEASER) {
			playPreAd();
		} else {
			playPostAd();
		}
	}

	@Override
	public void hide() {
		// Stops the player and clears all pending timers before the view is hidden.
		release();
		handler.post(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void runPauseAdvert() {
		if (videoVO == null) {
			return;
		}
		
		// "2"：暂停广告
		if (!videoVO.getAdMatterMap().isEmpty() && openAd && videoVO.getAdMatterMap().containsKey("2")) {
			ArrayList<PolyvADMatterVO> adVOs = getAdMatterList(videoVO, "2");
			if (!adVOs.isEmpty()) {
				PolyvADMatterVO adVO = adVOs.get(0);
				if (PolyvSDKUtil.isImageUrl(adVO.getMatterUrl()))
					callOnAdvertisementOutListenerOut(adVO);
			}
		}
	}

	@Override
	public void setLoadTimeoutSecond(int timeoutSecond) {
		loadTimeoutSecond = Math.max(1, timeoutSecond);
	}

	@Override
	public boolean setCustomTeaser(String url, int duration) {
		// Rejects anything that is neither an image nor a video URL; on either failure the earlier
		// custom URL and duration stay unchanged.
		if (!PolyvSDKUtil.isImageUrl(url) && !PolyvSDKUtil.isVideoUrl(url)) {
			PolyvCommonLog.e(TAG, "设置自定义片头视频：错误的url格式");
			return false;
		}
		
		// A duration of zero is rejected as well as negative ones.
		if (duration > 0) {
			customTeaserDuration = duration;
		} else {
			PolyvCommonLog.e(TAG, "设置自定义片头视频：时长不能 < 0");
			return false;
		}
		customTeaserUrl = url;
		return true;
	}

	public boolean isUseCustomTeaser() {
		// Once a URL is set, the custom teaser takes precedence over the video's own teaser in
		// playPreAd and onPrepared.
		return !TextUtils.isEmpty(customTeaserUrl);
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="handle & CountDown">

	/**
	 * 开启计时
	 *
	 * @param what
	 *            计时消息
	 * @param delaySecond
	 *            延时几秒
	 */
	private void scheduleCountDown(int what, int delaySecond) {
		// Removing first keeps at most one pending message of this kind; the delay is in
		// milliseconds, so 25 becomes 25000.
		handler.removeMessages(what);
		handler.sendEmptyMessageDelayed(what, delaySecond * 1000);
	}

	/**
	 * 取消计时
	 *
	 * @param what
	 *            计时消息
	 */
	private void cancelCountDown(int what) {
		handler.removeMessages(what);
	}

	/**
	 * Bound to the main looper, so countdown state changes and listener callbacks from messages
	 * all run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AD_COUNT_DOWN:
				// While paused the message re-posts itself every second without decrementing,
				// freezing the countdown.
				if (isPaused) {
					handler.sendEmptyMessageDelayed(MSG_AD_COUNT_DOWN, 1000);
					return;
				}

				// Fires at most once per setData, and only while isShowingAd is set; with
				// remindSecond 5, it fires on the first tick where adCountDown is 5 or less.
				if (remindSecond > 0 && adCountDown <= remindSecond && openRemind && isShowingAd && !remindTriggered) {
					remindTriggered = true;
					callOnRemindCallbackListener();
				}

				// Starting at 3, startAdCountDown reports 3, then ticks report 3, 2 and 1 a second
				// apart; at 0 the end callback fires and the next item starts.
				if (adCountDown > 0) {
					callOnAdvertisementCountDownListenerCountDown(adCountDown);
					adCountDown--;
					handler.sendEmptyMessageDelayed(MSG_AD_COUNT_DOWN, 1000);
				} else {
					callOnAdvertisementCountDownListenerEnd();
					advanceStage();
				}
				break;
			case MSG_TEASER_COUNT_DOWN:
				if (isPaused) {
					handler.sendEmptyMessageDelayed(MSG_TEASER_COUNT_DOWN, 1000);
					return;
				}

				// No isShowingAd check here; entering the teaser stage already sets it to true.
				if (remindSecond > 0 && teaserCountDown <= remindSecond && openRemind && !remindTriggered) {
					remindTriggered = true;
					callOnRemindCallbackListener();
				}

				// Unlike the ad countdown, no per-second callback is made; only the end is
				// reported.
				if (teaserCountDown > 0) {
					teaserCountDown--;
					handler.sendEmptyMessageDelayed(MSG_TEASER_COUNT_DOWN, 1000);
				} else {
					callOnTeaserCountDownListener();
					advanceStage();
				}
				break;
			// Reached only if onPrepared, completion, error or release did not cancel the timeout.
			// It reports the end for the current stage and moves on to the next item.
			case MSG_HIDE_BUFFERING:
				setPlayerBufferingViewVisibility(View.GONE);
				if (stage == STAGE_PRE_AD || stage == STAGE_POST_AD) {
					callOnAdvertisementCountDownListenerEnd();
				} else if (stage == STAGE_TEASER) {
					callOnTeaserCountDownListener();
				}
				advanceStage();
				break;
			default:
				break;
			}
		}

	};

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="确定片前广告（开始播放时）">
	/**
	 * 播放片前广告
	 */
	private void playPreAd() {
		// With no data there is nothing to play, so the pre stage ends at once.
		if (videoVO == null) {
			Log.e(TAG, "before action polyvVideoVO is null");
			endPreStage();
			return;
		}

		// Stops the previous item's player and timers before choosing the next one.
		release();
		clearUri();

		// "1"：片前广告
		if (stage <= STAGE_PRE_AD && !videoVO.getAdMatterMap().isEmpty() && openAd && videoVO.getAdMatterMap().containsKey("1")) {
			List<PolyvADMatterVO> adMatterList = getAdMatterList(videoVO, "1");
			// 有片前广告
			if (!adMatterList.isEmpty()) {
				int adMatterListSize = adMatterList.size();
				// Each call moves one item forward; with two items, calls use index 0 and 1, and a
				// third call gets 2, fails the size check and falls through to the teaser.
				preAdIndex++;
				if (adMatterListSize > preAdIndex) {
					stage = STAGE_PRE_AD;

					// 无片头时，最后一条片前广告可触发提醒
					isShowingAd = (videoVO.getTeaserShow() == 0 || !openTeaser) && preAdIndex == adMatterListSize - 1;
					PolyvADMatterVO preVO = adMatterList.get(preAdIndex);
					String matterUrl = preVO.getMatterUrl();
					// Image items need an output listener; without one, the method recurses to the
					// next item, and each recursion advances the index until the list is used up.
					if (PolyvSDKUtil.isImageUrl(matterUrl)) {
						if (hasOnAdvertisementOutListener()) {
							if (isPlaying()) {
								stopPlayback();
							}

							callOnAdvertisementOutListenerOut(preVO);
							startAdCountDown(preVO.getTimeSize());
							callOnAdvertisementShowListener(preVO.isSkipenabled(), preVO.getDisplaytext(), preVO.getSkipButtonText());
						} else {
							// 无回调播放下一个广告
							playPreAd();
						}
					} else if (PolyvSDKUtil.isVideoUrl(matterUrl)) {
						// Remembers which item the video is so onPrepared and onTouchEvent can
						// look it up.
						preAdPlayingIndex = preAdIndex;
						setPlayerBufferingViewVisibility(View.VISIBLE);

						// The countdown for a video item starts only in onPrepared, once playback
						// has begun.
						playMatterUrl(matterUrl, true);
					} else {
						// 错误的url格式，播放下一个广告
						playPreAd();
					}
					return;
				}
			}
		}

		// 无片前广告
		if (stage < STAGE_PRE_AD) {
			stage = STAGE_PRE_AD;
		}

		// A teaser exists if the video's teaserShow flag is nonzero or a custom teaser is set, and
		// it runs only if openTeaser is also true.
		boolean isOpenTeaser = videoVO.getTeaserShow() != 0 || isUseCustomTeaser();
		// The stage check lets the teaser run once; when its countdown ends, advanceStage calls
		// back here with stage 3 and the else branch ends the pre stage.
		if (stage < STAGE_TEASER && isOpenTeaser && openTeaser) {
			stage = STAGE_TEASER;
			isShowingAd = true;
			
			String teaserUrl;
			int teaserTime;
			if (isUseCustomTeaser()) {
				teaserUrl = customTeaserUrl;
				teaserTime = customTeaserDuration;
			} else {
				teaserUrl = videoVO.getTeaserUrl();
				teaserTime = videoVO.getTeaserTime();
			}
			
			if (PolyvSDKUtil.isImageUrl(teaserUrl)) {
				if (hasOnTeaserOutListener()) {
					if (isPlaying()) {
						stopPlayback();
					}

					callOnTeaserOutListener(teaserUrl);
					startTeaserCountDown(teaserTime);
				} else {
					// 无回调跳过片头
					stage = STAGE_TEASER;
					endPreStage();
				}
			} else if (PolyvSDKUtil.isVideoUrl(teaserUrl)) {
				setPlayerBufferingViewVisibility(View.VISIBLE);

				// Only the video's own teaser gets the user-agent option; a custom teaser is
				// loaded without it.
				playMatterUrl(teaserUrl, !isUseCustomTeaser());
			} else {
				// 错误的url格式，跳过片头
				stage = STAGE_TEASER;
				endPreStage();
			}
		} else {
			// 未开启片头
			stage = STAGE_TEASER;
			endPreStage();
		}
	}

	/** 开始广告倒计时 */
	private void startAdCountDown(int second) {
		// Sending with no delay makes the first tick run immediately rather than a second later.
		adCountDown = second;
		callOnAdvertisementCountDownListenerCountDown(adCountDown);
		handler.removeMessages(MSG_AD_COUNT_DOWN);
		handler.sendEmptyMessage(MSG_AD_COUNT_DOWN);
	}

	/** 开始片头倒计时 */
	private void startTeaserCountDown(int second) {
		teaserCountDown = second;
		handler.removeMessages(MSG_TEASER_COUNT_DOWN);
		handler.sendEmptyMessage(MSG_TEASER_COUNT_DOWN);
	}

	/** next：推进媒体播放 */
	private void advanceStage() {
		// Stages 1 and 5 do nothing, so a late message after everything has finished is ignored.
		switch (stage) {
		case STAGE_PRE_AD:
			// 正在播放片前广告，继续下一条
			playPreAd();
			break;
		case STAGE_TEASER:
			// 播放完片头，结束片前阶段
			playPreAd();
			break;
		case STAGE_POST_AD:
			// 正在播放片后广告，继续下一条
			playPostAd();
			break;
		default:
			break;
		}
	}

	/** 结束片前阶段 */
	private void endPreStage() {
		setPlayerBufferingViewVisibility(View.GONE);
		handler.post(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.GONE);
			}
		});
		// Passes remindTriggered so the listener knows whether a reminder already fired during the
		// pre stage.
		callOnAuxiliaryPlayEndListenerBeforeEnd(remindTriggered);
	}

	/** 结束全部阶段 */
	private void endAllStages() {
		setPlayerBufferingViewVisibility(View.GONE);

		handler.post(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.GONE);
			}
		});
		callOnAuxiliaryPlayEndListenerAfterEnd();
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="确定片后广告（结束播放时）">
	private void playPostAd() {
		// With no data there is nothing to play, so all stages end at once.
		if (videoVO == null) {
			Log.e(TAG, "after action polyvVideoVO is null");
			endAllStages();
			return;
		}

		release();
		clearUri();

		// "3"：片后广告
		if (stage <= STAGE_POST_AD && !videoVO.getAdMatterMap().isEmpty() && openAd && videoVO.getAdMatterMap().containsKey("3")) {
			List<PolyvADMatterVO> adMatterList = getAdMatterList(videoVO, "3");
			// 有片后广告
			if (!adMatterList.isEmpty()) {
				int adMatterListSize = adMatterList.size();
				// Same pre-increment walk as the pre-roll index; once it passes the list size, the
				// stage ends.
				postAdIndex++;
				if (adMatterListSize > postAdIndex) {
					stage = STAGE_POST_AD;

					PolyvADMatterVO nextVO = adMatterList.get(postAdIndex);
					String matterUrl = nextVO.getMatterUrl();
					if (PolyvSDKUtil.isImageUrl(matterUrl)) {
						if (hasOnAdvertisementOutListener()) {
							if (isPlaying()) {
								stopPlayback();
							}

							callOnAdvertisementOutListenerOut(nextVO);
							startAdCountDown(nextVO.getTimeSize());
							callOnAdvertisementShowListener(nextVO.isSkipenabled(), nextVO.getDisplaytext(), nextVO.getSkipButtonText());
						} else {
							playPostAd();
						}
					} else if (PolyvSDKUtil.isVideoUrl(matterUrl)) {
						postAdPlayingIndex = postAdIndex;
						setPlayerBufferingViewVisibility(View.VISIBLE);

						playMatterUrl(matterUrl, true);
					} else {
						playPostAd();
					}
					return;
				}

				// The list is used up, so any video still running is stopped before the stage
				// ends.
				if (isPlaying()) {
					stopPlayback();
				}
			}
		}

		stage = STAGE_END;
		endAllStages();
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="广告数据">
	/**
	 * 获取广告数组
	 *
	 * @param polyvVideoVO
	 *            视频数据
	 * @param adType
	 *            广告匹配类型
	 * @return 广告数组
	 */
	@NonNull
	private ArrayList<PolyvADMatterVO> getAdMatterList(@NonNull PolyvVideoVO polyvVideoVO, String adType) {
		// Returns every ad of the given type for the deepest category that has any. With
		// cataTreeList [1, 5, 9], id 9 is checked first, then 5, then 1. The result is an empty
		// list if no category matches.
		List<PolyvADMatterVO> adMatterVOs = polyvVideoVO.getAdMatterMap().get(adType);

		List<Long> cataTreeList = polyvVideoVO.getCataTreeList();
		// Reversing a copy leaves the video's own list in its original order.
		List<Long> cataIds = new ArrayList<>(cataTreeList.size());
		for (Long cataItem : cataTreeList) {
			cataIds.add(cataItem);
		}
		Collections.reverse(cataIds);

		ArrayList<PolyvADMatterVO> adMatters = new ArrayList<>();
		for (long cataId : cataIds) {
			for (PolyvADMatterVO adMatter : adMatterVOs) {
				if (adMatter.getCataId() == cataId) {
					adMatters.add(adMatter);
				}
			}
			if (!adMatters.isEmpty()) {
				break;
			}
		}
		return adMatters;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="播放器相关函数">
	private void setPlayerBufferingViewVisibility(final int visibility) {
		// Checked again inside the runnable because destroy can null the field before the posted
		// code runs.
		if (bufferingView != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (bufferingView != null) {
						bufferingView.setVisibility(visibility);
					}
				}
			});
		}
	}

	@Override
	public void setOpenRemind(boolean openRemind, int remindSecond) {
		this.openRemind = openRemind;
		// Negative values become 0, and 0 disables reminders because both countdowns require
		// remindSecond > 0.
		this.remindSecond = remindSecond < 0 ? 0 : remindSecond;
	}

	@Override
	public void setOpenTeaser(boolean openTeaser) {
		this.openTeaser = openTeaser;
	}

	@Override
	public void setOpenAd(boolean openAd) {
		this.openAd = openAd;
	}

	/**
	 * 设置视频缓冲中显示view
	 *
	 * @param bufferingView
	 *            视频正在缓冲中显示的view
	 */
	@Override
	public void setPlayerBufferingIndicator(@NonNull View bufferingView) {
		this.bufferingView = bufferingView;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="IjkVideoView">

	@Override
	public void setVideoPath(@NonNull String path) {
		setVideoURI(Uri.parse(path));
	}

	@Override
	public void setVideoURI(@NonNull Uri uri) {
		// Public entry point that plays without the user-agent option; ad and teaser items go
		// through playMatterUrl instead.
		playUri(uri, false);
	}

	private void playMatterUrl(@NonNull String matterUrl, boolean isAdVideo) {
		playUri(Uri.parse(matterUrl), isAdVideo);
	}
	
	private void playUri(@NonNull Uri uri, boolean isAdVideo) {
		// Re-registers the internal listeners with the superclass on every play; the public
		// setOn... overrides are empty, so callers cannot replace them.
		super.setOnCompletionListener(completionListener);
		super.setOnPreparedListener(preparedListener);
		super.setOnErrorListener(errorListener);
		super.setOnInfoListener(infoListener);
		prepareVideo(uri, isAdVideo);
	}
	
	private void prepareVideo(final Uri uri, boolean isAdVideo) {
		// The load timeout is armed before anything else, so an item that never prepares is still
		// skipped.
		scheduleCountDown(MSG_HIDE_BUFFERING, loadTimeoutSecond);
		cancelPendingLoad();
		ArrayList<PolyvPlayerOptionParamVO> planList = new ArrayList<>();
		if (isAdVideo) {
			planList.add(new PolyvPlayerOptionParamVO(1, "user_agent", PolyvUtils.getUserAgent()));
		}
		// With start-on-prepared set to 0 the player does not start by itself; onPrepared starts
		// it through startPlaybackIfReady.
		planList.add(new PolyvPlayerOptionParamVO(4, "start-on-prepared", "0"));
		
		// Flattens the options into rows of type, name and value; an ad video gives 2 rows, any
		// other item gives 1.
		Object[][] planArray = new Object[planList.size()][3];
		int planIdx = 0;
		for (PolyvPlayerOptionParamVO playOptionParam : planList) {
			planArray[planIdx][0] = playOptionParam.getType();
			planArray[planIdx][1] = playOptionParam.getName();
			planArray[planIdx][2] = playOptionParam.getValue();
			planIdx++;
		}
		
		setOptionParameters(planArray);
		
		// The URI is set from a FutureTask posted to the main looper, so cancelPendingLoad can
		// still cancel it if a newer item is requested before it runs.
		loadTask = new FutureTask<>(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				PolyvAuxiliaryVideoView.super.setVideoURI(uri);
				return true;
			}
		});
		handler.post(loadTask);
	}
	
	/**
	 * Finished or cancelled tasks are just dropped. If cancel fails, the method waits up to 5000
	 * ms for the task and logs any exception, including a timeout. The field is cleared on every
	 * path.
	 */
	private void cancelPendingLoad() {
		if (null == loadTask) {
			return;
		}
		
		if (loadTask.isDone()) {
			loadTask = null;
			return;
		}
		
		if (loadTask.isCancelled()) {
			loadTask = null;
			return;
		}
		
		if (loadTask.cancel(true)) {
			loadTask = null;
			return;
		}
		
		try {
			loadTask.get(5000, TimeUnit.MILLISECONDS);
		} catch (Exception ex) {
			Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(ex, -1));
		}
		
		loadTask = null;
	}

	@Override
	public void start() {
		startPlaybackIfReady();
		// Clearing isPaused even when the player is not ready lets image-item countdowns resume.
		isPaused = false;
	}

	/**
	 * If the superclass start throws, the item is skipped and false is returned, so onPrepared
	 * starts no countdown.
	 */
	private boolean startPlaybackIfReady() {
		if (isInPlaybackStateForwarding()) {
			try {
				super.start();
			} catch (Exception e) {
				advanceStage();
				return false;
			}
			callOnPlayPauseListenerPlay();
			return true;
		}
		return false;
	}

	@Override
	public void pause() {
		super.pause();
		// The handler sees this flag and freezes both countdowns until start clears it.
		isPaused = true;
		callOnPlayPauseListenerPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clicks are reported only while a video item is in a playback state; image items stop the
		// player, so they never reach here. Returning false leaves the event unconsumed.
		if (isInPlaybackStateForwarding()) {
			switch (stage) {
			case STAGE_PRE_AD:
				// 片前监听
				ArrayList<PolyvADMatterVO> adMatterList = getAdMatterList(videoVO, "1");
				callOnAdvertisementEventListenerClick(adMatterList.get(preAdPlayingIndex));
				break;
			case STAGE_POST_AD:
				// 片后监听
				adMatterList = getAdMatterList(videoVO, "3");
				callOnAdvertisementEventListenerClick(adMatterList.get(postAdPlayingIndex));
				break;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Empty on purpose; playUri installs its own listeners through the superclass.
	 */
	@Deprecated
	@Override
	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
	}

	@Deprecated
	@Override
	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
	}

	@Deprecated
	@Override
	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
	}

	@Deprecated
	@Override
	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
	}

	/**
	 * Callers get null; this class reaches the player only through super.getMediaPlayer.
	 */
	@Deprecated
	@Override
	public IMediaPlayer getMediaPlayer() {
		return null;
	}

	@Override
	public void release() {
		release(true);
	}

	@Override
	public void release(boolean cleartargetstate) {
		// Clears the load timeout and both countdowns, so no stale message can advance the stage
		// after a release.
		super.release(cleartargetstate);
		cancelCountDown(MSG_HIDE_BUFFERING);
		if (handler != null) {
			handler.removeMessages(MSG_TEASER_COUNT_DOWN);
			handler.removeMessages(MSG_AD_COUNT_DOWN);
		}
	}

	@Override
	public void destroy() {
		release();
		clearListener();
		super.setOnCompletionListener((IMediaPlayer.OnCompletionListener) null);
		super.setOnPreparedListener((IMediaPlayer.OnPreparedListener) null);
		super.setOnErrorListener((IMediaPlayer.OnErrorListener) null);
		super.setOnInfoListener((IMediaPlayer.OnInfoListener) null);
		if (super.getMediaPlayer() != null) {
			super.getMediaPlayer().setOnSeekCompleteListener(null);
			super.getMediaPlayer().setOnVideoSizeChangedListener(null);
		}

		context = null;
		// With videoVO null, any later playPreAd or playPostAd ends its stage immediately.
		videoVO = null;
		bufferingView = null;
		stage = STAGE_INIT;
		IjkMediaPlayer.native_profileEnd();
	}

	// </editor-fold>

	private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			// Seek and size listeners are attached only once a player exists and has prepared.
			PolyvAuxiliaryVideoView.super.getMediaPlayer().setOnSeekCompleteListener(seekCompleteListener);
			PolyvAuxiliaryVideoView.super.getMediaPlayer().setOnVideoSizeChangedListener(videoSizeChangedListener);
			
			
			// Preparation succeeded, so the load timeout must not skip this item.
			cancelCountDown(MSG_HIDE_BUFFERING);
			setPlayerBufferingViewVisibility(View.GONE);
			if (!startPlaybackIfReady()) {
				return;
			}

			if (stage == STAGE_PRE_AD) {
				// The countdown length comes from the item's timeSize; the teaser uses the custom
				// duration when one is set.
				PolyvADMatterVO adVO = getAdMatterList(videoVO, "1").get(preAdPlayingIndex);
				startAdCountDown(adVO.getTimeSize());
				callOnAdvertisementEventListenerShow(adVO);
				callOnAdvertisementShowListener(adVO.isSkipenabled(), adVO.getDisplaytext(), adVO.getSkipButtonText());
			} else if (stage == STAGE_TEASER) {
				if (isUseCustomTeaser()) {
					startTeaserCountDown(customTeaserDuration);
				} else {
					startTeaserCountDown(videoVO.getTeaserTime());
				}
			} else if (stage == STAGE_POST_AD) {
				PolyvADMatterVO adVO = getAdMatterList(videoVO, "3").get(postAdPlayingIndex);
				startAdCountDown(adVO.getTimeSize());
				callOnAdvertisementEventListenerShow(adVO);
				callOnAdvertisementShowListener(adVO.isSkipenabled(), adVO.getDisplaytext(), adVO.getSkipButtonText());
			}

			callOnPreparedListener();
		}
	};

	private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			// Completion ends the item at once, even if the countdown still had time left, by
			// cancelling all timers before advancing.
			cancelCountDown(MSG_HIDE_BUFFERING);
			handler.removeMessages(MSG_AD_COUNT_DOWN);
			handler.removeMessages(MSG_TEASER_COUNT_DOWN);
			callOnAdvertisementCountDownListenerEnd();
			callOnCompletionListener();
			advanceStage();
		}
	};

	private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
			// Timers are stopped so no countdown or timeout advances the stage a second time after
			// this handler does.
			cancelCountDown(MSG_HIDE_BUFFERING); //停止计时
			Log.e(TAG, String.format("frameworkErr=%d, implErr=%d", framework_err, impl_err));
			callOnErrorListener();
			handler.removeMessages(MSG_AD_COUNT_DOWN);
			handler.removeMessages(MSG_TEASER_COUNT_DOWN);
			if (stage == STAGE_PRE_AD || stage == STAGE_POST_AD) {
				callOnAdvertisementCountDownListenerEnd();
			}
			advanceStage();
			// Returning true marks the error as handled by this listener.
			return true;
		}
	};

	private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			callOnInfoListener(what, extra);

			// The buffering indicator follows the player's buffering start and end events only
			// while a player exists.
			if (PolyvAuxiliaryVideoView.super.getMediaPlayer() != null) {
				if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
					setPlayerBufferingViewVisibility(View.VISIBLE);
				} else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) { // 缓冲结束
					setPlayerBufferingViewVisibility(View.GONE);
				}
			}
			return true;
		}
	};

	private final IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(IMediaPlayer mp) {
			callOnSeekCompleteListener();
		}
	};

	private final IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
			callOnVideoSizeChangedListener(width, height, sar_num, sar_den);
		}
	};
}
