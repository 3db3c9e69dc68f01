/*
 * Plays a live channel: channel data, viewing restrictions and live status are fetched on a
 * background thread, a stream address is built from them, and that address is handed to the inner
 * player on the UI thread through a Handler. Two listener sets drive the player. The "live" set
 * handles plain URI and waiting-image playback. The "restrict" set handles the channel stream and
 * adds retries, buffering timeouts, load and buffer reporting, and a one-second watch timer.
 * Around this it can cooperate with a PPT drawing view whose parent layout it moves and resizes,
 * an auxiliary view for ads and reminders, a marquee, gesture dispatch, and volume and brightness
 * helpers. Indicators, the auxiliary view and the open flags should be set before setLivePlay, and
 * destroy ends everything.
 */
package com.easefun.polyvsdk.live.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.easefun.polyvsdk.ijk.widget.media.IMediaController;
import com.easefun.polyvsdk.ijk.widget.media.IRenderView;
import com.easefun.polyvsdk.live.PolyvLivePlayerScreenSize;
import com.easefun.polyvsdk.live.PolyvLiveSDKClient;
import com.easefun.polyvsdk.live.PolyvLiveSDKUtil;
import com.easefun.polyvsdk.live.PolyvLiveReporter;
import com.easefun.polyvsdk.live.chat.IPolyvLiveInnerPPTView;
import com.easefun.polyvsdk.live.chat.IPolyvLivePPTView;
import com.easefun.polyvsdk.live.chat.PolyvLiveSurfaceView;
import com.easefun.polyvsdk.live.chat.PolyvLiveTextureView;
import com.easefun.polyvsdk.live.util.UserAgent;
import com.easefun.polyvsdk.live.video.auxiliary.PolyvLiveAuxiliaryVideoView;
import com.easefun.polyvsdk.live.vo.PolyvLiveChannelVO;
import com.easefun.polyvsdk.live.vo.PolyvLiveMarqueeVo;
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyv.mediasdk.player.IjkMediaPlayer;

/**
 * 功能：直播view
 */
public class PolyvLiveVideoView extends LiveListenerVideoView implements IPolyvLiveVideoView {
	/**
	 * Log tag used for every Log.e call in this view.
	 */
	private static final String TAG = PolyvLiveVideoView.class.getSimpleName();
	private Context context = null;
	/**
	 * A single-thread executor, so a new LivePlayThread and any RestartLivePlayThread run one
	 * after another and never fetch channel data at the same time; destroy shuts it down and nulls
	 * it, which makes later play requests no-ops.
	 */
	private ExecutorService executor = null;
	private PolyvLiveAuxiliaryVideoView auxiliaryView = null;
	private PolyvLiveMediaController mediaController = null;
	private View playerBufferingView = null; //播放器缓冲
	private View noStreamView = null; //无直播流

	private boolean openAd = false;
	private boolean openPreload = false;
	private int preloadRemindTime = 0;

	/**
	 * LIVE_PLAY is set by LivePlayThread and URI_PLAY by playUriInternal; doStart reads it to
	 * decide whether start() reopens the stream or just resumes the player.
	 */
	private PlayMode playState = PlayMode.IDLE;
	/**
	 * Read by both prepared listeners to decide whether playback starts as soon as the player is
	 * prepared; startLivePlay sets it to true and the auxiliary reminder path sets it to false.
	 */
	private boolean autoPlayOnPrepare = true;
	private boolean buffering = false;
	/**
	 * Taken in applyLivePlay; the restrict prepared listener subtracts it from the prepare time to
	 * get the load duration it reports.
	 */
	private long prepareStartTime = 0;
	/**
	 * Milliseconds spent fetching channel information in fetchLiveInfo; it is added to the prepare
	 * time in the start report and passed to the auxiliary view.
	 */
	private int loadDuration = 0;
	/**
	 * Makes the load-time report fire at most once per LivePlayThread run, even when retries
	 * prepare the player again.
	 */
	private boolean reportedStart = false;
	private boolean seeking = false; //seek时，会触发卡顿缓冲
	private boolean errorReported = false;
	private long bufferStartTime = 0;
	/**
	 * Seconds counted by the report timer; stayTime grows every tick, watchTime only while playing
	 * and not buffering.
	 */
	private int watchTime = 0;
	private int stayTime = 0;
	private int bufferPercent = 0;
	private Timer reportTimer = null;
	/**
	 * Every reportFreq seconds of watchTime a view report is sent; fetchLiveInfo replaces the
	 * default of 6 with the channel's own value.
	 */
	private int reportFreq = 6;
	//直播信息
	private boolean notLive = false;
	//缓冲超时
	private Timer bufferTimer = null;
	private TimerTask bufferTask = null;
	//重试
	private int errorRetryCount = 0;
	/**
	 * With 4, an error after the player has prepared is retried up to four times, each after 3 s;
	 * the fifth error reports and gives up.
	 */
	private int maxErrorRetry = 4;
	private Timer retryTimer = null;
	private TimerTask retryTask = null;
	//上报参数
	private String viewerId = "";
	private String pid = "";
	private String userId = "";
	private String channelId = "";
	//播放hls
	private boolean playHls = false;

	//是否ppt模式
	private boolean pptMode = false;
	private IPolyvLivePPTView pptView;
	private IPolyvLiveInnerPPTView pptInnerView;
	private boolean pptPauseEnabled;
	/**
	 * Set by resumePPT; until it is true, render measurements are only recorded as a baseline (see
	 * prepareRenderMeasure).
	 */
	private boolean measured;
	private int firstMeasureWidth;
	private int firstMeasureHeight;
	private int measureCount;
	private IRenderView.IRenderCallback renderCallback;
	private boolean touchOnPPT = false;
	private int portraitLeft = 0;
	private int portraitTop = 0;
	/**
	 * -1 means no layout position has been saved; PPTLiveLayoutChange stores the parent's margins
	 * here and PPTLiveLayoutResume clears them back to -1.
	 */
	private int layoutLeft = -1;
	private int layoutTop = -1;
	private int parentWidth = 0;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	/**
	 * Kept apart from the scroll gestures 0 to 6; while set, a programmatic resize is in progress
	 * and finger dragging of the parent is ignored.
	 */
	private static final int GESTURE_MOVE = 7;
	private boolean pptDestroyKeep;

	//等候
	private boolean waitingImage = false; //等候图
	private boolean coverShown = false; //封面图
	private boolean playbackShown = false; //回放
	private boolean openNotLivePlayback = false; //开启非直播时回放
	private boolean openWait = false; //开启等候效果
	//跑马灯
	private PolyvMarqueeView marqueeView;
	private PolyvMarqueeItem marqueeItem;
	private boolean openMarquee;
	/**
	 * Marquee items taken off the marquee view when PPT mode is reset, then added back once a
	 * stream is started.
	 */
	private Set<PolyvMarqueeItem> pendingMarqueeItems;
	//播放数据
	private String playUrl = "";
	private PolyvLiveChannelVO channelInfo = null;
	
	/**
	 * False until the restrict prepared listener runs; the restrict error listener reads it to
	 * choose between retrying a running stream and switching to the backup line.
	 */
	private boolean playerPrepared = false;
	private HlsMode pendingState = null;
	/**
	 * Created on the constructing thread, so posted runnables run on that thread's looper; every
	 * layout and player-URI change from the background threads goes through it.
	 */
	private Handler handler2 = new Handler();

	public PolyvLiveVideoView(Context context) {
		this(context, null);
	}

	public PolyvLiveVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds the inner ijk video view, links it back to this view, adds it as the only child and
	 * then wires listeners and gestures in setupView.
	 */
	public PolyvLiveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		PolyvLiveIjkVideoView liveIjkVideoView = new PolyvLiveIjkVideoView(context, attrs, defStyleAttr);
		liveIjkVideoView.setLiveVideoView(this);
		this.addView(liveIjkVideoView);
		setupView(context, liveIjkVideoView);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PolyvLiveVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		PolyvLiveIjkVideoView liveIjkVideoView = new PolyvLiveIjkVideoView(context, attrs, defStyleAttr, defStyleRes);
		liveIjkVideoView.setLiveVideoView(this);
		this.addView(liveIjkVideoView);
		setupView(context, liveIjkVideoView);
	}

	/**
	 * Shared by both constructors; the gesture detector built here is only consulted from
	 * handleTouch when gestures are enabled.
	 */
	private void setupView(Context context, IPolyvVideoView liveIjkVideoView) {
		this.context = context;

		//线程池
		executor = Executors.newSingleThreadExecutor();

		//监听器
		initIPolyvIjkVideoView(liveIjkVideoView);

		//native_profileBegin
		IjkMediaPlayer.loadLibrariesOnce(null);
		// Native profiling begins here and is ended by native_profileEnd in destroy.
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

		//手势
		gestureDetector = new GestureDetector(PolyvLiveVideoView.this.context, new GestureDetector.OnGestureListener() {

			// A tap toggles the media controller only when playback is in a valid state, no
			// waiting image is shown and, in PPT mode, the touch came through the PPT view or the
			// PPT view can move.
			public boolean onSingleTapUp(MotionEvent e1) {
				if (isInPlaybackStateForwarding() && mediaController != null && (!pptMode || touchOnPPT || isPPTMoveEnabled()) && !waitingImage) {
					toggleController();
				}

				callOnGestureClickListener(true,true);

				// A tap ends any scroll gesture, so the next scroll can choose a new direction.
				gestureState = GESTURE_NONE;
				return false;
			}

			public void onShowPress(MotionEvent e1) {

			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (e1 == null || e2 == null) {
					return false;
				}

				if (pptMode && !touchOnPPT && !isPPTMoveEnabled()) {
					return false;
				}

				// handleTouch resets touchDownX and touchDownY to 0 on ACTION_UP, so zero means
				// this is the first scroll event of a new gesture and the down point is taken from
				// e1.
				if (touchDownX == 0 || touchDownY == 0) {
					touchDownX = e1.getX();
					touchDownY = e1.getY();
				}

				//滑动的距离太小以不响应
				int width = pptMode ? (isPPTMoveEnabled() ? ((View) getParent()).getMeasuredWidth() : parentWidth) : getMeasuredWidth();
				// Moves shorter than 0.5% of the width are ignored; for a width of 1080 that is
				// (int) 5.4 = 5 pixels. In PPT mode the width is the parent's width when the PPT
				// view can move, otherwise the width passed with the PPT touch.
				int needHaveWidth = (int) ((double) width * 0.5 / 100);
				// Length of this scroll step, built from the per-event deltas.
				double range = Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));
				if (range < needHaveWidth) {
					return false;
				}

				//滚动角度angle以确认发生的手势
				double angle = Math.asin(distanceY / range);
				// Above a quarter pi the move is mostly vertical; for distanceX 3 and distanceY 4,
				// range is 5 and asin(0.8) ≈ 0.93 > 0.785, so it counts as a vertical gesture.
				if (Math.abs(angle) > QUARTER_PI) {
					// Vertical gestures are split into the right half (right up/down) and the left
					// half (left up/down) of the view by where the finger went down.
					if (touchDownX > width / 2) {
						// Once a gesture family is chosen, only its own up/down states can replace
						// it, so a right-side drag can't turn into a left-side or swipe gesture
						// mid-move.
						if (gestureState == GESTURE_NONE || gestureState == GESTURE_RIGHT_UP || gestureState == GESTURE_RIGHT_DOWN) {
							// Screen y grows downward, so a down point below the current point
							// means the finger moved up.
							if (touchDownY > e2.getY()) {
								gestureState = GESTURE_RIGHT_UP;
								callOnGestureRightUpListener(true, false);
							} else {
								gestureState = GESTURE_RIGHT_DOWN;
								callOnGestureRightDownListener(true, false);
							}
						}
					} else {
						if (gestureState == GESTURE_NONE || gestureState == GESTURE_LEFT_UP || gestureState == GESTURE_LEFT_DOWN) {
							if (touchDownY > e2.getY()) {
								gestureState = GESTURE_LEFT_UP;
								callOnGestureLeftUpListener(true, false);
							} else {
								gestureState = GESTURE_LEFT_DOWN;
								callOnGestureLeftDownListener(true, false);
							}
						}
					}
				} else {
					// Mostly horizontal moves become left or right swipes, again only from NONE or
					// another swipe state.
					if (gestureState == GESTURE_NONE || gestureState == GESTURE_SWIPE_LEFT || gestureState == GESTURE_SWIPE_RIGHT) {
						if (touchDownX > e2.getX()) {
							gestureState = GESTURE_SWIPE_LEFT;
							callOnGestureSwipeLeftListener(true, false);
						} else {
							gestureState = GESTURE_SWIPE_RIGHT;
							callOnGestureSwipeRightListener(true, false);
						}
					}
				}

				// The reference point follows the finger, so the next step's up/down and
				// left/right choice is judged against the last event rather than the first.
				touchDownX = e2.getX();
				touchDownY = e2.getY();

				return false;
			}

			public void onLongPress(MotionEvent e1) {

			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

			public boolean onDown(MotionEvent e1) {
				return false;
			}
		});
	}

	//与ijkplayer交互的监听器
	private IMediaPlayer.OnCompletionListener liveCompletionListener = new IMediaPlayer.OnCompletionListener() {
		public void onCompletion(IMediaPlayer mp) {
			//播放结束
			callOnCompletionListener();
		}
	};
	/**
	 * Seek, size and buffering-progress listeners can only be attached once a media player exists,
	 * which is why they are set here on prepare.
	 */
	private IMediaPlayer.OnPreparedListener livePreparedListener = new IMediaPlayer.OnPreparedListener() {
		public void onPrepared(IMediaPlayer mp) {
			PolyvLiveVideoView.super.getMediaPlayer().setOnSeekCompleteListener(liveSeekListener);
			PolyvLiveVideoView.super.getMediaPlayer().setOnVideoSizeChangedListener(liveSizeListener);
			PolyvLiveVideoView.super.getMediaPlayer().setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
				public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
					bufferPercent = percent;

					callOnBufferingUpdateListener(percent);
				}
			});

			setPlayerBufferingViewVisibility(View.GONE);

			callOnPreparedListener();

			// Waiting-image playback waits for an explicit start only when autoPlayOnPrepare is
			// false; every other case starts at once.
			if (!waitingImage || autoPlayOnPrepare) {
				start();
			}
		}
	};
	/**
	 * Returning true marks the error as handled by this view, and the PPT drawing is paused along
	 * with the video.
	 */
	private IMediaPlayer.OnErrorListener liveErrorListener = new IMediaPlayer.OnErrorListener() {
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			setPlayerBufferingViewVisibility(View.GONE);

			callOnErrorListener(what, extra);

			//ppt暂停
			pausePPT();

			return true;
		}
	};
	/**
	 * Buffering start and end toggle the buffering flag, the indicator and the PPT view together,
	 * so the drawing pauses whenever the video stalls.
	 */
	private IMediaPlayer.OnInfoListener liveInfoListener = new IMediaPlayer.OnInfoListener() {
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			callOnInfoListener(what, extra);

			if (PolyvLiveVideoView.super.getMediaPlayer() != null) {
				if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
					buffering = true;

					setPlayerBufferingViewVisibility(View.VISIBLE);

					//ppt暂停
					pausePPT();
					
				} else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
					buffering = false;

					setPlayerBufferingViewVisibility(View.GONE);

					//ppt恢复
					resumePPT();
				}
			}

			return true;
		}
	};
	private IMediaPlayer.OnSeekCompleteListener liveSeekListener = new IMediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(IMediaPlayer mp) {
			callOnSeekCompleteListener();
		}
	};
	private IMediaPlayer.OnVideoSizeChangedListener liveSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
			callOnVideoSizeChangedListener(width, height, sar_num, sar_den);
		}
	};

	//请求正常流的监听器
	private IMediaPlayer.OnCompletionListener restrictCompletionListener = new IMediaPlayer.OnCompletionListener() {
		// When the live stream ends, resume() asks the player to reopen it rather than finishing
		// playback.
		public void onCompletion(IMediaPlayer mp) {
			Log.e(TAG, userId + "/" + channelId);
			resume();
		}
	};
	/**
	 * Runs only for the channel stream: it reports load time once, starts the watch timer, clears
	 * retry state and marks the player as prepared.
	 */
	private IMediaPlayer.OnPreparedListener restrictPreparedListener = new IMediaPlayer.OnPreparedListener() {
		public void onPrepared(IMediaPlayer mp) {
			PolyvLiveVideoView.super.getMediaPlayer().setOnSeekCompleteListener(restrictSeekListener);
			PolyvLiveVideoView.super.getMediaPlayer().setOnVideoSizeChangedListener(restrictSizeListener);

			//上报start事件
			if (!reportedStart) {
				reportedStart = true;

				// Time from applyLivePlay to prepare plus the fetch time; e.g. 800 ms to prepare
				// after 1200 ms of fetching reports 2000.
				int duration = (int) (System.currentTimeMillis() - prepareStartTime) + loadDuration;
				PolyvLiveReporter.reportLoadTime(pid, userId, channelId, duration, "", PolyvLiveReporter.getSession());
			}

			//启动计时
			startReportTimer();

			//重置重试次数
			errorRetryCount = 0;
			// Cancels any retry still waiting, so a retry scheduled before this successful prepare
			// doesn't restart the stream again.
			if (retryTask != null) {
				retryTask.cancel();
			}

			// From now on, errors are treated as mid-playback failures and go to
			// scheduleRestartPlay.
			playerPrepared = true;

			setPlayerBufferingViewVisibility(View.GONE);
			setLiveNoStreamViewVisibility(View.GONE);

			callOnPreparedListener();

			//准备好时由于uri已经设置是否播放
			if (autoPlayOnPrepare) {
				// Passing false plays the prepared player directly; true would make doStart run
				// startLivePlay again and reopen the stream.
				doStart(false);
			}
		}
	};
	private IMediaPlayer.OnErrorListener restrictErrorListener = new IMediaPlayer.OnErrorListener() {
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			// After a successful prepare, an error triggers a full restart that fetches channel
			// data again.
			if (playerPrepared) {
				//播放过程错误，重试
				scheduleRestartPlay(what, extra, mp.getDataSource());
			} else {
				//在线时，先尝试切线，再尝试重试
				if (!notLive) {
					// Before the first prepare while the channel is live: with ngb enabled the
					// stream is switched to the backup line at once; without it, resume is
					// scheduled; with no channel data, a full restart is scheduled.
					if (channelInfo != null) {
						if (channelInfo.isNgbEnabled()) {
							StringBuilder playUrlSb = new StringBuilder();
							// Backup address is bakUrl + stream + ".flv", the same shape
							// fetchLiveInfo builds for the main line.
							playUrlSb.append(channelInfo.getBakUrl()).append(channelInfo.getStream()).append(".flv");

							boolean protect = channelInfo.isUrlProtected();
							if (protect) {
								// Protected streams need the stream sign and the channel's current
								// time in seconds as query parameters.
								playUrlSb.append("?wsSecret=").append(channelInfo.getStreamSign()).append("&wsTime=").append(channelInfo.getCurrentTimeSecs());
							}

							setVideoURIFromSelf(playUrlSb.toString());

							setPlayerBufferingViewVisibility(View.VISIBLE);
						} else {
							scheduleResumePlay(what, extra, mp.getDataSource());
						}
					} else {
						scheduleRestartPlay(what, extra, mp.getDataSource());
					}
				}
			}

			return true;
		}
	};

	/**
	 * Counts failures in errorRetryCount, which is reset only by a successful restrict prepare or
	 * a new LivePlayThread; at the limit it reports once, tells listeners LIVE_PLAY_ERROR and
	 * hides the indicator, otherwise it replaces any pending retry with one that runs in 3 s.
	 */
	private void scheduleRestartPlay(final int what, final int extra, final String dataSource) {
		if (retryTimer == null) {
			retryTimer = new Timer();
		}

		if (retryTask != null) {
			retryTask.cancel();
		}

		if (errorRetryCount >= maxErrorRetry) {
			// errorReported keeps the error report to one per play session, however many times the
			// limit is hit.
			if (!errorReported) {
				errorReported = true;

				PolyvLiveReporter.reportError(pid, userId, channelId, "video_type_on_error_listener",
						String.format(Locale.getDefault(), "framework_err:%d impl_err:%d", what, extra), "", dataSource, "", PolyvLiveReporter.getSession());
			}

			callOnVideoPlayErrorListener(new PolyvLivePlayErrorReason(PolyvLivePlayErrorReason.ErrorType.LIVE_PLAY_ERROR));

			setPlayerBufferingViewVisibility(View.GONE);

			return;
		}
		
		errorRetryCount++;

		retryTask = new TimerTask() {
			public void run() {
				restartLivePlay();
			}
		};
		// The task runs on the Timer thread; restartLivePlay only queues the work on the executor,
		// so no view is touched from here.
		retryTimer.schedule(retryTask, 3000);
	}
	
	/**
	 * Uses the same counter and limit as scheduleRestartPlay, but the retry only reopens the
	 * current URI and does not fetch channel data again.
	 */
	private void scheduleResumePlay(final int what, final int extra, final String dataSource){
		if(retryTimer==null){
			retryTimer = new Timer();
		}
		if(retryTask!=null){
			retryTask.cancel();
		}
		if(errorRetryCount>=maxErrorRetry){
			if (!errorReported) {
				errorReported = true;
				
				PolyvLiveReporter.reportError(pid, userId, channelId, "video_type_on_error_listener",
						String.format(Locale.getDefault(), "framework_err:%d impl_err:%d", what, extra), "", dataSource, "", PolyvLiveReporter.getSession());
			}
			
			callOnVideoPlayErrorListener(new PolyvLivePlayErrorReason(PolyvLivePlayErrorReason.ErrorType.LIVE_PLAY_ERROR));
			
			setPlayerBufferingViewVisibility(View.GONE);
			
			return;
		}
		
		errorRetryCount++;
		
		retryTask = new TimerTask() {
			public void run() {
				// resume() is posted to the Handler because the Timer thread must not drive the
				// player directly.
				handler2.post(new Runnable() {
					
					@Override
					public void run() {
						resume();
					}
				});
				
			}
		};
		retryTimer.schedule(retryTask, 3000);
	}

	/**
	 * On top of what the live info listener does, this one times how long buffering lasts and sets
	 * a timeout that reopens the stream if buffering runs too long.
	 */
	private IMediaPlayer.OnInfoListener restrictInfoListener = new IMediaPlayer.OnInfoListener() {
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			callOnInfoListener(what, extra);

			if (PolyvLiveVideoView.super.getMediaPlayer() != null) {
				if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
					//ppt暂停
					pausePPT();

					setPlayerBufferingViewVisibility(View.VISIBLE);

					//正在缓冲
					buffering = true;

					//记录缓冲开始时间
					bufferStartTime = System.currentTimeMillis();

					// One timer is reused for all timeouts; only the task is replaced, and the old
					// task is cancelled so two timeouts can't both fire.
					if (bufferTimer == null) {
						bufferTimer = new Timer();
					}
					if (bufferTask != null) {
						bufferTask.cancel();
					}
					//缓冲5秒后网络异常时，重试
					bufferTask = new TimerTask() {
						// If buffering hasn't ended 5 s after it started, the stream is reopened
						// on the Handler thread.
						public void run() {
							handler2.post(new Runnable() {
								
								@Override
								public void run() {
									resume();
								}
							});
						}
					};
					// The 5000 ms timeout is cancelled when buffering ends.
					bufferTimer.schedule(bufferTask, 5000);
				} else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
					//ppt恢复
					resumePPT();

					//缓冲结束
					buffering = false;

					//上报缓冲时间
					if (seeking) {
						// Buffering caused by a seek is not reported as a stall;
						// restrictSeekListener sets seeking and it is cleared here.
						seeking = false;
					} else {
						// Stall length is measured from the bufferStartTime taken at
						// BUFFERING_START.
						int duration = (int) (System.currentTimeMillis() - bufferStartTime);
						PolyvLiveReporter.reportBufferTime(pid, userId, channelId, duration, "", PolyvLiveReporter.getSession());
					}

					//取消缓冲超时
					if (bufferTask != null) bufferTask.cancel();

					setPlayerBufferingViewVisibility(View.GONE);
				}
			}

			return true;
		}
	};
	/**
	 * Marks that the next buffering end follows a seek, so its duration is not reported.
	 */
	private IMediaPlayer.OnSeekCompleteListener restrictSeekListener = new IMediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(IMediaPlayer mp) {
			seeking = true;
		}
	};
	private IMediaPlayer.OnVideoSizeChangedListener restrictSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
			callOnVideoSizeChangedListener(width, height, sar_num, sar_den);
		}
	};

	@Override
	public void setLivePlay(String userId, String channelId) {
		setLivePlay(userId, channelId, true);
	}

	@Override
	public void setLivePlay(String userId, String channelId, boolean autoPlay) {
		setLivePlay(userId, channelId, autoPlay, false);
	}

	/**
	 * The play request is queued on the executor; after destroy the executor is null and the call
	 * does nothing.
	 */
	@Override
	public void setLivePlay(String userId, String channelId, boolean autoPlay, boolean playHls) {
		if (executor != null) {
			executor.execute(new LivePlayThread(userId, channelId, autoPlay, playHls, false));
		}
	}

	@Override
	public void setPPTLivePlay(String userId, String channelId) {
		setPPTLivePlay(userId, channelId, false);
	}

	@Override
	public void setPPTLivePlay(String userId, String channelId, boolean playHls) {
		if (executor != null) {
			executor.execute(new LivePlayThread(userId, channelId, false, playHls, true));
		}
	}

	/**
	 * Only a PPT view can allow moving; outside PPT mode, or with no PPT view, this is false.
	 */
	private boolean isPPTMoveEnabled() {
		return pptMode && pptView != null ? pptView.isPPTViewCanMove() : false;
	}

	@Override
	public void setPPTLiveDrawView(IPolyvLivePPTView extraView, boolean pptPauseEnabled) {
		setPPTLiveDrawView(extraView, pptPauseEnabled, true);
	}

	@Override
	public void setPPTLiveDrawView(IPolyvLivePPTView extraView, boolean pptPauseEnabled, boolean destroyKeep) {
		pptMode = true;
		this.pptView = extraView;
		this.pptDestroyKeep = destroyKeep;
		if (pptView instanceof PolyvLiveSurfaceView) {
			pptInnerView = (PolyvLiveSurfaceView) pptView;
		} else if (pptView instanceof PolyvLiveTextureView) {
			pptInnerView = (PolyvLiveTextureView) pptView;
		}

		this.pptPauseEnabled = pptPauseEnabled;
	}

	/**
	 * Pausing, resuming and destroying the PPT view all require PPT mode, a PPT view and
	 * pptPauseEnabled.
	 */
	private void pausePPT() {
		if (pptMode && pptView != null && pptPauseEnabled) {
			pptView.pause();
		}
	}

	/**
	 * measured is set here even when the PPT view isn't resumed, so render measuring moves past
	 * its baseline whenever playback is prepared or buffering ends.
	 */
	private void resumePPT() {
		measured = true;
		if (pptMode && pptView != null && pptPauseEnabled && !waitingImage) {
			pptView.resume();
		}
	}

	private void destroyPPT() {
		if (pptMode && pptView != null && pptPauseEnabled) {
			pptView.destroy(pptDestroyKeep);
		}
	}

	/**
	 * Any visibility other than VISIBLE hides the PPT view.
	 */
	private void setPPTLiveViewVisibility(int visibility) {
		if (pptMode && pptView != null) {
			if (visibility == View.VISIBLE) {
				pptView.showView(5);
			} else {
				pptView.hideView(5);
			}
		}
	}

	@Override
	public void PPTLiveLayoutChange() {
		if (pptMode) {
			if (isPPTMoveEnabled()) {
				if (pptInnerView != null) {
					pptInnerView.videoViewPPTLiveLayoutChange();
				}
			} else {
				handler2.post(new Runnable() {
					@Override
					public void run() {
						ViewGroup.MarginLayoutParams params = null;
						// Margins are read only when the grandparent is one of the three known
						// layouts; with any other container the post does nothing.
						if (getParent().getParent() instanceof RelativeLayout) {
							params = (RelativeLayout.LayoutParams) ((View) getParent()).getLayoutParams();
						} else if (getParent().getParent() instanceof LinearLayout) {
							params = (LinearLayout.LayoutParams) ((View) getParent()).getLayoutParams();
						} else if (getParent().getParent() instanceof FrameLayout) {
							params = (FrameLayout.LayoutParams) ((View) getParent()).getLayoutParams();
						} else {
							return;
						}

						layoutLeft = params.leftMargin;
						layoutTop = params.topMargin;
						if (pptInnerView != null) {
							pptInnerView.setLayoutChange_left(layoutLeft);
							pptInnerView.setLayoutChange_top(layoutTop);
						}

						params.topMargin = 0;
						params.leftMargin = ((View) getParent().getParent()).getMeasuredWidth() - params.width;

						((View) getParent()).setLayoutParams(params);
					}
				});
			}
		}
	}

	@Override
	public void PPTLiveLayoutResume() {
		if (pptMode) {
			if (isPPTMoveEnabled()) {
				if (pptInnerView != null) {
					pptInnerView.videoViewPPTLiveLayoutResume();
				}
			} else {
				if (pptInnerView != null) {
					layoutLeft = pptInnerView.getLayoutChange_left();
					layoutTop = pptInnerView.getLayoutChange_top();
				}
				// -1 in either value means nothing was saved, so nothing is restored.
				if (layoutTop > -1 && layoutLeft > -1) {
					handler2.post(new Runnable() {
						@Override
						public void run() {
							ViewGroup.MarginLayoutParams params = null;
							if (getParent().getParent() instanceof RelativeLayout) {
								params = (RelativeLayout.LayoutParams) ((View) getParent()).getLayoutParams();
							} else if (getParent().getParent() instanceof LinearLayout) {
								params = (LinearLayout.LayoutParams) ((View) getParent()).getLayoutParams();
							} else if (getParent().getParent() instanceof FrameLayout) {
								params = (FrameLayout.LayoutParams) ((View) getParent()).getLayoutParams();
							} else {
								return;
							}

							// Saved margins are clamped so the parent stays inside the container;
							// a saved top of 900 in a 1000-high container with a 200-high parent
							// becomes 800.
							params.topMargin = Math.min(layoutTop, ((View) getParent().getParent()).getMeasuredHeight() - params.height);
							params.leftMargin = Math.min(layoutLeft, ((View) getParent().getParent()).getMeasuredWidth() - params.width);
							((View) getParent()).setLayoutParams(params);

							// Clearing the saved values back to -1 means a second resume without a
							// new change leaves the layout alone.
							layoutLeft = -1;
							layoutTop = -1;
							if (pptInnerView != null) {
								pptInnerView.setLayoutChange_left(layoutLeft);
								pptInnerView.setLayoutChange_top(layoutTop);
							}
						}
					});
				}
			}
		}
	}

	//横竖屏变化
	@Override
	protected void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a PPT view that cannot move needs its parent repositioned here; the work is posted
		// so it runs after the current event.
		if (pptMode && !isPPTMoveEnabled()) {
			handler2.post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.MarginLayoutParams params = null;
					if (getParent().getParent() instanceof RelativeLayout) {
						params = (RelativeLayout.LayoutParams) ((View) getParent()).getLayoutParams();
					} else if (getParent().getParent() instanceof LinearLayout) {
						params = (LinearLayout.LayoutParams) ((View) getParent()).getLayoutParams();
					} else if (getParent().getParent() instanceof FrameLayout) {
						params = (FrameLayout.LayoutParams) ((View) getParent()).getLayoutParams();
					} else {
						return;
					}
					int parentHeight = ((View) getParent().getParent()).getMeasuredHeight();
					int parentWidth = ((View) getParent().getParent()).getMeasuredWidth();
					// Portrait restores the saved layout position if there is one, else the saved
					// portrait position. The larger container side bounds the height and the
					// smaller bounds the width, so the clamp doesn't depend on whether the
					// measured size already reflects the rotation.
					if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
						if (pptInnerView != null) {
							layoutLeft = pptInnerView.getLayoutChange_left();
							layoutTop = pptInnerView.getLayoutChange_top();
							portraitLeft = pptInnerView.getPortrait_left();
							portraitTop = pptInnerView.getPortrait_top();
						}
						params.topMargin = Math.min((layoutTop > -1) ? layoutTop : portraitTop, Math.max(parentHeight, parentWidth) - params.height);
						params.leftMargin = Math.min((layoutLeft > -1) ? layoutLeft : portraitLeft, Math.min(parentHeight, parentWidth) - params.width);
						((View) getParent()).setLayoutParams(params);
					} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						// Landscape first saves the portrait position, then docks the parent to
						// the top right, using the larger container side as the width.
						portraitLeft = params.leftMargin;
						portraitTop = params.topMargin;
						if (pptInnerView != null) {
							pptInnerView.setPortrait_left(portraitLeft);
							pptInnerView.setPortrait_top(portraitTop);
						}
						params.topMargin = 0;
						params.leftMargin = Math.max(parentHeight, parentWidth) - params.width;
						((View) getParent()).setLayoutParams(params);
					}
				}
			});
		}
	}

	/**
	 * Called on every new play and every non-waiting URI play; marquee items are moved aside
	 * before the surface changes and put back in applyLivePlay.
	 */
	private void setPPTLiveMode(boolean platFormLiveMode) {
		this.pptMode = platFormLiveMode;
		super.clearCanvasInStart(false);
		// Only a non-empty marquee is stashed, so an empty one doesn't overwrite items already
		// pending.
		if (marqueeView != null && marqueeView.getAllItem() != null && marqueeView.getAllItem().size() > 0) {
			pendingMarqueeItems = marqueeView.copyAllItem();
			marqueeView.runOnUiRemoveAllItem();
		}

		// The render callback is added once and then reused; it only records the surface size that
		// clearVideoSurface and prepareRenderMeasure use to lock the right area.
		if (renderCallback == null) {
			renderCallback = new IRenderView.IRenderCallback() {

				@Override
				public void onSurfaceCreated(@NonNull IRenderView.ISurfaceHolder holder, int width, int height) {

				}

				@Override
				public void onSurfaceChanged(@NonNull IRenderView.ISurfaceHolder holder, int format, int width, int height) {
					surfaceWidth = width;
					surfaceHeight = height;
				}

				@Override
				public void onSurfaceDestroyed(@NonNull IRenderView.ISurfaceHolder holder) {

				}
			};
			getRenderView().addRenderCallback(renderCallback);
		}

		// Render measuring is armed only when PPT mode is on.
		if (pptMode) {
			prepareRenderMeasure();
		}
	}

	/**
	 * Until measured becomes true, each render measurement overwrites a baseline. After that, the
	 * second measurement is applied if it fits within the baseline and the third is applied
	 * regardless. E.g. with a baseline of 1080x608, a second measure of 640x360 is applied, while
	 * 1280x720 waits for the third.
	 */
	private void prepareRenderMeasure() {
		measureCount = 0;
		measured = false;
		clearCanvasInStart(true);

		getRenderView().setMeasureCallback(new IRenderView.IMeasureCallback() {
			@Override
			public void onMeasure(int width, int height) {
				if (!measured) {
					firstMeasureWidth = width;
					firstMeasureHeight = height;
				} else {
					// measureCount starts at 0 here, so the pre-increment makes the first
					// measurement after the baseline count as 1.
					if (++measureCount == 2) {
						if (width <= firstMeasureWidth && height <= firstMeasureHeight) {
							getRenderView().setMeasureCallback(null);
							applyMeasuredSize(width, height);
						}
					} else if (measureCount == 3) {
						// The callback removes itself before resizing, so the parent's own
						// relayout doesn't start another resize.
						getRenderView().setMeasureCallback(null);
						applyMeasuredSize(width, height);
					}
				}
			}
		});

		// Clears any old frame to transparent; when the surface size is known only that rectangle
		// is locked.
		if (getSurfaceHolder() != null) {
			Canvas canvas = (surfaceHeight > 0 && surfaceWidth > 0) ?
					getSurfaceHolder().lockCanvas(new Rect(0, 0, surfaceWidth, surfaceHeight)) : getSurfaceHolder().lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				getSurfaceHolder().unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Sizes the parent to the measured video size and keeps its margins, but shifts it back inside
	 * the container: left 900 with width 360 in a container 1080 wide becomes 720.
	 */
	private void applyMeasuredSize(final int width, final int height) {
		handler2.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.MarginLayoutParams params = null;
				if (getParent().getParent() instanceof RelativeLayout) {
					params = new RelativeLayout.LayoutParams(width, height);
					ViewGroup.MarginLayoutParams oldParams = (RelativeLayout.LayoutParams) ((View) getParent()).getLayoutParams();
					int parentWidth = ((View) getParent().getParent()).getMeasuredWidth();
					int parentHeight = ((View) getParent().getParent()).getMeasuredHeight();
					int left = oldParams.leftMargin;
					int top = oldParams.topMargin;
					if (left + width > parentWidth) {
						left = parentWidth - width;
					}
					if (top + height > parentHeight) {
						top = parentHeight - height;
					}
					params.leftMargin = left;
					params.topMargin = top;
				} else if (getParent().getParent() instanceof LinearLayout) {
					params = new LinearLayout.LayoutParams(width, height);
					ViewGroup.MarginLayoutParams oldParams = (LinearLayout.LayoutParams) ((View) getParent()).getLayoutParams();
					int parentWidth = ((View) getParent().getParent()).getMeasuredWidth();
					int parentHeight = ((View) getParent().getParent()).getMeasuredHeight();
					int left = oldParams.leftMargin;
					int top = oldParams.topMargin;
					if (left + width > parentWidth) {
						left = parentWidth - width;
					}
					if (top + height > parentHeight) {
						top = parentHeight - height;
					}
					params.leftMargin = left;
					params.topMargin = top;
				} else if (getParent().getParent() instanceof FrameLayout) {
					params = new FrameLayout.LayoutParams(width, height);
					ViewGroup.MarginLayoutParams oldParams = (FrameLayout.LayoutParams) ((View) getParent()).getLayoutParams();
					int parentWidth = ((View) getParent().getParent()).getMeasuredWidth();
					int parentHeight = ((View) getParent().getParent()).getMeasuredHeight();
					int left = oldParams.leftMargin;
					int top = oldParams.topMargin;
					if (left + width > parentWidth) {
						left = parentWidth - width;
					}
					if (top + height > parentHeight) {
						top = parentHeight - height;
					}
					params.leftMargin = left;
					params.topMargin = top;
				} else {
					return;
				}
				// GESTURE_MOVE blocks finger dragging until the parent's next layout pass; the
				// one-shot listener then resets the state and removes itself.
				gestureState = GESTURE_MOVE;
				((View) getParent()).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						gestureState = GESTURE_NONE;
						((View) getParent()).removeOnLayoutChangeListener(this);
					}
				});
				((View) getParent()).setLayoutParams(params);
				// pptInnerView is told the resize is done, and when a waiting image is showing it
				// also swaps places with the surface.
				if (pptInnerView != null) {
					pptInnerView.videoViewMeasureFinish();
					if (waitingImage) {
						pptInnerView.waittingSwapLocationSur();
					}
				}
			}
		});
	}

	/**
	 * Only queues the restart; the executor keeps it from overlapping a LivePlayThread still
	 * fetching.
	 */
	private void restartLivePlay() {
		if (executor != null) {
			executor.execute(new RestartLivePlayThread());
		}
	}

	/**
	 * One play request, carrying the ids and flags passed by setLivePlay or setPPTLivePlay.
	 */
	private class LivePlayThread implements Runnable {
		private final String lUserId;
		private final String lChannelId;
		private final boolean lIsTVMode;
		private final boolean lIsPlayHls;
		private final boolean lIsPPTLive;

		LivePlayThread(String userId, String channelId, boolean isTVMode, boolean isPlayHls, boolean isPPTLive) {
			this.lUserId = userId;
			this.lChannelId = channelId;
			this.lIsTVMode = isTVMode;
			this.lIsPlayHls = isPlayHls;
			this.lIsPPTLive = isPPTLive;
		}

		/**
		 * Clears old player state, resets every session counter and flag, then fetches. Only after
		 * a successful fetch does it store the ids and start either the ad or the stream.
		 */
		public void run() {
			//清除参数
			clearOptionParameters();
			// Looping is off for streams; only waiting-image playback loops.
			setLooping(false);

			//重置
			release();

			//刷新直播中的参数
			setPlayerBufferingViewVisibility(View.VISIBLE);
			// A fresh play id is taken for each play session and is used in every report.
			pid = PolyvLiveSDKUtil.getPid();
			UserAgent.resolveUserAgent(pid);
			// The ids stay empty until the fetch succeeds, so a failed fetch leaves no ids for a
			// later retry to use.
			userId = "";
			channelId = "";
			playHls = false;
			waitingImage = false;
			coverShown = false;
			playbackShown = false;
			notLive = false;
			watchTime = 0;
			stayTime = 0;
			reportedStart = false;
			seeking = false;
			errorReported = false;
			buffering = false;
			errorRetryCount = 0;
			// Set before fetching so that start() during this session reopens the stream.
			playState = PlayMode.LIVE_PLAY;
			// Also clears the canvas and moves any marquee items aside before the new stream.
			setPPTLiveMode(lIsPPTLive);

			//获取channelInfo及设置视频地址
			boolean fetchSuccess = fetchLiveInfo(lUserId, lChannelId, lIsTVMode, lIsPlayHls);
			// Fetch failures have already notified listeners and hidden the indicator; only the
			// auxiliary view is left to hide.
			if (!fetchSuccess) {
				if (auxiliaryView != null) {
					auxiliaryView.hide();
				}
				return;
			}
			
			// Stored for RestartLivePlayThread and the reports.
			userId = lUserId;
			channelId = lChannelId;
			playHls = lIsPlayHls;

			// With no auxiliary view there is no ad step, so the stream starts at once.
			if (auxiliaryView == null) {
				//播放流
				setPPTLiveViewVisibility(View.VISIBLE);
				startLivePlay(true);
			} else {
				// With ads open and an ad queued first, the PPT view is hidden while the ad plays;
				// the auxiliary end listener later starts the stream.
				if (openAd && channelInfo.isHaveAdvertFirst()) {
					//先播广告，再播流
					setPPTLiveViewVisibility(View.INVISIBLE);
					//广告图/视
					auxiliaryView.setData(channelInfo, loadDuration);
					auxiliaryView.setPlayId(pid);
					auxiliaryView.playNext();
				} else {
					auxiliaryView.hide();

					//播放流
					setPPTLiveViewVisibility(View.VISIBLE);
					startLivePlay(true);
				}
			}
		}
	}

	/**
	 * Runs again the fetch and start for the stored ids and HLS choice, skipping the ad and the
	 * session reset.
	 */
	private class RestartLivePlayThread implements Runnable {
		public void run() {
			//重试，获取channelInfo及设置视频地址
			boolean fetchSuccess = fetchLiveInfo(userId, channelId, false, playHls);
			if (!fetchSuccess) {
				if (auxiliaryView != null) {
					auxiliaryView.hide();
				}
				return;
			}

			// Any ad or reminder on the auxiliary view is hidden before the stream is reopened.
			if (auxiliaryView != null) {
				auxiliaryView.hide();
			}

			//播放流
			startLivePlay(true);
		}
	}

	/**
	 * Returns false after notifying listeners on any failure. On true, playUrl holds a stream or
	 * waiting-image address, or coverShown or playbackShown says what applyLivePlay should show
	 * instead.
	 */
	private boolean fetchLiveInfo(String userId, String channelId, boolean isTVMode, boolean isPlayHls) {
		// Cleared first so errors before the next prepare take the line-switch path in
		// restrictErrorListener.
		playerPrepared = false;
		// With no network, NETWORK_DENIED is raised, which registers the connectivity receiver
		// that schedules a restart once the network returns.
		if (!PolyvLiveSDKUtil.isOpenNetwork(context)) {
			Log.e(TAG, "无法连接网络");

			callOnVideoPlayErrorListener(new PolyvLivePlayErrorReason(PolyvLivePlayErrorReason.ErrorType.NETWORK_DENIED));

			setPlayerBufferingViewVisibility(View.GONE);

			return false;
		}

		// Each failed attempt adds its message; only the first one is sent with the error report.
		List<String> errorList = new ArrayList<String>();

		long startTime = System.currentTimeMillis();

		//加密过的频道信息
		String encryptedUrl = String.format("https://player.polyv.net/liveservice/v1/encrypted_%s_%s.json", userId, channelId);
		// Up to three attempts at the encrypted channel data, then up to three at the plain data;
		// only a non-null result stops the attempts.
		for (int retry = 3; retry > 0; retry--) {
			channelInfo = fetchEncryptedChannelInfo(encryptedUrl, false, errorList);
			if (channelInfo != null) {
				break;
			}
		}
		if (channelInfo == null) {
			//没加密的频道信息
			String channelUrl = String.format("https://player.polyv.net/service/v1/channel_%s_%s.json", userId, channelId);
			for (int retry = 3; retry > 0; retry--) {
				channelInfo = fetchChannelInfo(channelUrl, errorList);
				if (channelInfo != null) {
					break;
				}
			}
		}

		// The marquee description is built once here only to check it exists; applyLivePlay builds
		// it again for the listener.
		PolyvLiveMarqueeVo marqueeVo = null;
		if(channelInfo!=null){
			marqueeVo = channelInfo.generateMarqueeVo();
		}

		// Measures only the channel-data fetch, not the restriction or status requests.
		loadDuration = (int) (System.currentTimeMillis() - startTime);

		// When the marquee is open, channel data without marquee data also fails, with
		// CHANNEL_NULL.
		if (channelInfo == null || (openMarquee && marqueeVo == null)) {
			Log.e(TAG, "直播信息加载错误");

			String errorMsg = errorList.size() > 0 ? errorList.get(0) : "";
			PolyvLiveReporter.reportError(pid, userId, channelId, "video_type_live_json_error", errorMsg, "", "", "", PolyvLiveReporter.getSession());

			callOnVideoPlayErrorListener(new PolyvLivePlayErrorReason(PolyvLivePlayErrorReason.ErrorType.CHANNEL_NULL));

			setPlayerBufferingViewVisibility(View.GONE);

			return false;
		}

		// The channel data must belong to the requested user; otherwise a distinct error type is
		// raised.
		if (!userId.equals(channelInfo.getUserId())) {
			Log.e(TAG, "uid与请求地址的uid不一致，请设置正确的uid");

			callOnVideoPlayErrorListener(new PolyvLivePlayErrorReason(PolyvLivePlayErrorReason.ErrorType.LIVE_UID_NOT_EQUAL));

			setPlayerBufferingViewVisibility(View.GONE);

			return false;
		}

		// The channel id is numeric in the channel data, so it is compared as a string with the
		// requested id.
		if (!channelId.equals(String.valueOf(channelInfo.getChannelId()))) {
			Log.e(TAG, "cid与请求地址的cid不一致，请设置正确的cid");

			callOnVideoPlayErrorListener(new PolyvLivePlayErrorReason(PolyvLivePlayErrorReason.ErrorType.LIVE_CID_NOT_EQUAL));

			setPlayerBufferingViewVisibility(View.GONE);

			return false;
		}

		//限制信息
		StringBuilder playUrlSb = new StringBuilder();
		PolyvRestrictInfo restrictInfo = null;
		// Restriction data also gets up to three attempts; a null result after all three is
		// reported as RESTRICT_NULL.
		for (int retry = 3; retry > 0; retry--) {
			restrictInfo = fetchRestrictInfo(channelInfo.getUserId(), channelInfo.getChannelId(), errorList);
			if (restrictInfo != null) {
				break;
			}
		}

		if (restrictInfo == null) {
			Log.e(TAG, "限制信息加载错误");

			String errorMsg = errorList.size() > 0 ? errorList.get(0) : "";
			PolyvLiveReporter.reportError(pid, userId, channelId, "video_type_restrict_json_error", errorMsg, "", "", "", PolyvLiveReporter.getSession());

			callOnVideoPlayErrorListener(new PolyvLivePlayErrorReason(PolyvLivePlayErrorReason.ErrorType.RESTRICT_NULL));

			setPlayerBufferingViewVisibility(View.GONE);

			return false;
		}

		// A refusal carries the server's message to listeners in the error reason.
		if (!restrictInfo.isAllowed()) {
			Log.e(TAG, "限制观看");

			PolyvLivePlayErrorReason playErrorReason = new PolyvLivePlayErrorReason(PolyvLivePlayErrorReason.ErrorType.RESTRICT_ERROR);
			playErrorReason.setErrorMsg(restrictInfo.getErrorMessage());
			callOnVideoPlayErrorListener(playErrorReason);

			setPlayerBufferingViewVisibility(View.GONE);

			return false;
		}

		//是否直播
		String liveStatus = "";
		// Up to three live-status requests with 6 s timeouts; an empty result after all of them
		// counts as not live.
		String liveStatusUrl = String.format("https://api.polyv.net/live/v2/channels/%s/live-status", channelInfo.getChannelId());
		for (int retry = 3; retry > 0; retry--) {
			liveStatus = PolyvLiveSDKUtil.getUrl2String(liveStatusUrl,true, "UTF-8", 6000, 6000);
			if (!TextUtils.isEmpty(liveStatus)) {
				break;
			}
		}

		// Reset before reading the status, so flags from an earlier fetch can't leak into this
		// one.
		coverShown = false;
		waitingImage = false;
		playbackShown = false;
		if (!TextUtils.isEmpty(liveStatus)) {
			boolean alone = false;
			try {
				// The data value is split on commas, e.g. "true,alone" gives notLive false and
				// alone true. A value with no comma throws on the second index, and the catch then
				// resets notLive to false.
				JSONObject liveObj = new JSONObject(liveStatus);
				String callbackVal = liveObj.optString("data");
				String[] callbackValArray = callbackVal.split(",");
				notLive = !"true".equals(callbackValArray[0]);
				alone = "alone".equals(callbackValArray[1]);
			} catch (Exception e) {
				notLive = false;
			}

			if (pptMode && pptInnerView != null) {
				pptInnerView.setLiveType(alone);
			}

			String playbackUrl = channelInfo.getPlaybackUrl();
			// The no-live playback branch sets playbackShown and hands the recording to the
			// listener; the stream address is still built below, but applyLivePlay returns early.
			if (openNotLivePlayback && notLive && !TextUtils.isEmpty(playbackUrl)) {
				//回放
				playbackShown = true;
				callOnNoLivePlaybackListener(playbackUrl, channelInfo.getRecordFileSessionId(), channelInfo.getName(), channelInfo.isList());
			} else if (openWait && notLive && channelInfo.isHaveWaiting()) {
				//等候
				if (mediaController != null) {
					handler2.post(new Runnable() {
						@Override
						public void run() {
							if(mediaController != null && mediaController.isShowing()) {
								mediaController.hide();
							}
						}
					});
				}

				if (pptMode && pptInnerView != null) {
					pptInnerView.waittingSwapLocationSur();
				}

				if (channelInfo.isHaveWaitImage()) {
					waitingImage = true;
					playUrl = channelInfo.getWaitImage();
				} else {
					coverShown = true;
				}

				return true;
			}
		} else {
			// With no status at all the channel is treated as not live, so applyLivePlay shows the
			// no-stream view unless something else is showing.
			notLive = true;
		}

		//播放流
		if (isPlayHls) {
			// HLS uses the m3u8 address as it is, with no signing parameters.
			playUrlSb.append(channelInfo.getM3u8Url());
		} else {
			// Base address: the ngb line if enabled, else the backup line for protected streams,
			// else the normal line; then stream name and ".flv" are appended, plus the signing
			// query when protected.
			if (channelInfo.isNgbEnabled()) {
				playUrlSb.append(channelInfo.getNgbUrl());
			} else if (channelInfo.isUrlProtected()) {
				playUrlSb.append(channelInfo.getBakUrl());
			} else {
				playUrlSb.append(channelInfo.getUrl());
			}

			playUrlSb.append(channelInfo.getStream()).append(".flv");

			boolean protect = channelInfo.isUrlProtected();
			if (protect) {
				playUrlSb.append("?wsSecret=").append(channelInfo.getStreamSign()).append("&wsTime=").append(channelInfo.getCurrentTimeSecs());
			}
		}

		// The channel's own report interval replaces the default used by the watch timer.
		reportFreq = channelInfo.getReportFreq();
		playUrl = playUrlSb.toString();

		return true;
	}

	/**
	 * Always uses the platform live mode path.
	 */
	private void startLivePlay(boolean autoPlay) {
		applyLivePlay(autoPlay, true);
	}

	/**
	 * Picks what to show from the flags fetchLiveInfo left behind: nothing for playback, the
	 * no-stream view, a waiting image, the cover image or the stream. platformLiveMode is passed
	 * on only to the waiting-image path.
	 */
	private void applyLivePlay(boolean autoPlay, boolean platformLiveMode) {
		autoPlayOnPrepare = autoPlay;
		// Start of the load interval that the restrict prepared listener reports.
		prepareStartTime = System.currentTimeMillis();

		//清除画面
		clearVideoSurface();

		// Playback of a recording was handed to a listener, so the live player stays idle.
		if (playbackShown) {
			return;
		}

		//“无直播流”与“播放中”，只显示一个
		if (notLive) {
			//如果不正在直播，先显示“无直播流”，播放中再消除
			if (!playerPrepared && !waitingImage && !coverShown) {
				// Not live with nothing else to show: only the no-stream view is left visible and
				// listeners are told no live is running.
				setLiveNoStreamViewVisibility(View.VISIBLE);
				setPlayerBufferingViewVisibility(View.GONE);

				//通知当前未直播
				callOnNoLiveAtPresentListener();

				return;
			} else {
				setLiveNoStreamViewVisibility(View.GONE);
				setPlayerBufferingViewVisibility(View.VISIBLE);
			}
		} else {
			setLiveNoStreamViewVisibility(View.GONE);
			setPlayerBufferingViewVisibility(View.VISIBLE);
		}

		// The waiting image goes through the live listener set with looping on, so none of the
		// stream retries or timers apply to it.
		if (waitingImage) {
			callOnWillPlayWaittingListener(coverShown);

			playUriInternal(Uri.parse(playUrl), waitingImage, platformLiveMode);
		} else if (coverShown) {
			// The cover is shown by a listener; the PPT view is hidden and nothing is played.
			callOnWillPlayWaittingListener(coverShown);

			setPPTLiveViewVisibility(View.INVISIBLE);
			callOnCoverImageOutListener(channelInfo.getCoverImage(), channelInfo.getCoverHref());
		} else {
			// Real streams use the restrict listener set, which brings in the retries, timeouts
			// and reports.
			setVideoURIFromSelf(playUrl);

			//获取跑马灯信息
			if (openMarquee) {
				// Listeners get fresh marquee data each time the stream is started.
				callOnGetMarqueeVoListener(channelInfo.generateMarqueeVo());
			}

			// Marquee changes go to the UI thread; stashed items are restored if there are any,
			// otherwise the single configured item is added.
			handler2.post(new Runnable() {
				@Override
				public void run() {
					if (openMarquee && marqueeView != null) {
						//展示跑马灯
						if (pendingMarqueeItems != null) {
							for (PolyvMarqueeItem item : pendingMarqueeItems) {
								marqueeView.addItem(item);
							}
							pendingMarqueeItems = null;
						} else {
							marqueeView.addItem(marqueeItem);
						}
					}
				}
			});
		}
	}

	//频道信息
	private PolyvLiveChannelVO fetchChannelInfo(String url, List<String> errorList) {
		// Returns null for an empty response, invalid JSON, a missing url or stream, a missing ngb
		// or backup url when ngb is enabled, or a missing sign or zero time when the stream is
		// protected; each case except an empty response adds its message to errorList.
		String channelJson = PolyvLiveSDKUtil.getUrl2String(url, true, "UTF-8", 10000, 10000, errorList);
		if (TextUtils.isEmpty(channelJson)) {
			return null;
		}

		PolyvLiveChannelVO channelVO;
		try {
			JSONObject channelObj = new JSONObject(channelJson);
			channelVO = PolyvLiveChannelVO.fromJSONObject(channelObj);
		} catch (JSONException e) {
			Log.e(TAG, PolyvLiveSDKUtil.getExceptionFullMessage(e, -1));
			if (errorList != null) {
				errorList.add(PolyvLiveSDKUtil.getExceptionFullMessage(e));
			}
			
			return null;
		}

		if (channelVO == null) {
			String errorMsg = String.format("%s channelVO is empty", url);
			Log.e(TAG, errorMsg);
			if (errorList != null) {
				errorList.add(errorMsg);
			}
			return null;
		}

		if (TextUtils.isEmpty(channelVO.getUrl())) {
			String errorMsg = String.format("%s url is empty", url);
			Log.e(TAG, errorMsg);
			if (errorList != null) {
				errorList.add(errorMsg);
			}
			return null;
		}

		if (TextUtils.isEmpty(channelVO.getStream())) {
			String errorMsg = String.format("%s stream is empty", url);
			Log.e(TAG, errorMsg);
			if (errorList != null) {
				errorList.add(errorMsg);
			}
			return null;
		}

		// With ngb enabled both lines are needed, since the error listener can switch to the
		// backup line.
		if (channelVO.isNgbEnabled()) {
			if (TextUtils.isEmpty(channelVO.getNgbUrl())) {
				String errorMsg = String.format("%s isNgbEnabled true and ngbUrl is empty", url);
				Log.e(TAG, errorMsg);
				if (errorList != null) {
					errorList.add(errorMsg);
				}
				return null;
			}

			if (TextUtils.isEmpty(channelVO.getBakUrl())) {
				String errorMsg = String.format("%s isNgbEnabled true and bakUrl is empty", url);
				Log.e(TAG, errorMsg);
				if (errorList != null) {
					errorList.add(errorMsg);
				}
				return null;
			}
		}

		// Protected streams can't be signed without both the sign and the server time.
		if (channelVO.isUrlProtected()) {
			if (TextUtils.isEmpty(channelVO.getStreamSign())) {
				String errorMsg = String.format("%s isUrlProtected true and streamSign is empty", url);
				Log.e(TAG, errorMsg);
				if (errorList != null) {
					errorList.add(errorMsg);
				}
				return null;
			}

			if (channelVO.getCurrentTimeSecs() == 0) {
				String errorMsg = String.format("%s isUrlProtected true and currentTimeSecs is zero", url);
				Log.e(TAG, errorMsg);
				if (errorList != null) {
					errorList.add(errorMsg);
				}
				return null;
			}
		}

		return channelVO;
	}

	/**
	 * The response JSON carries the channel data encrypted in its "body" field; the SDK client
	 * singleton turns it back into a JSON string.
	 */
	private PolyvLiveChannelVO fetchEncryptedChannelInfo(String url, boolean isList, List<String> errorList) {
		String respJson = PolyvLiveSDKUtil.getUrl2String(url, true, "UTF-8", 10000, 10000, errorList);
		if (TextUtils.isEmpty(respJson)) {
			return null;
		}

		JSONObject respObj;
		try {
			respObj = new JSONObject(respJson);
		} catch (JSONException e) {
			String errorMsg = String.format("aes response content %s to json error", respJson);
			Log.e(TAG, errorMsg);
			if (errorList != null) {
				errorList.add(errorMsg);
			}
			return null;
		}

		// A missing body reads as an empty string and is reported as such.
		String aes = respObj.optString("body", "");
		if (TextUtils.isEmpty(aes)) {
			String errorMsg = "aes body is empty";
			Log.e(TAG, errorMsg);
			if (errorList != null) {
				errorList.add(errorMsg);
			}
			return null;
		}

		// An empty decrypt result is treated as failure, just like a failed request.
		String aesStr = PolyvLiveSDKClient.getInstance().getChannelData2String(aes);
		if (TextUtils.isEmpty(aesStr)) {
			String errorMsg = "aes decrypt string is empty";
			Log.e(TAG, errorMsg);
			if (errorList != null) {
				errorList.add(errorMsg);
			}
			return null;
		}

		PolyvLiveChannelVO channelVO;
		try {
			JSONObject channelObj = new JSONObject(aesStr);
			channelVO = PolyvLiveChannelVO.fromJSONObject(channelObj);
		} catch (JSONException e) {
			Log.e(TAG, PolyvLiveSDKUtil.getExceptionFullMessage(e, -1));
			if (errorList != null) {
				errorList.add(PolyvLiveSDKUtil.getExceptionFullMessage(e));
			}
			return null;
		}

		if (channelVO == null) {
			String errorMsg = "aes channelVO is empty";
			Log.e(TAG, errorMsg);
			if (errorList != null) {
				errorList.add(errorMsg);
			}
			return null;
		}

		// Only the m3u8 address is required here; the plain-data fetch checks the flv fields.
		if (TextUtils.isEmpty(channelVO.getM3u8Url())) {
			String errorMsg = "aes m3u8Url is empty";
			Log.e(TAG, errorMsg);
			if (errorList != null) {
				errorList.add(errorMsg);
			}
			return null;
		}

		return channelVO;
	}

	//限制信息
	private PolyvRestrictInfo fetchRestrictInfo(String userId, int channelId, List<String> errorList) {
		// Restrictions are looked up by user id and numeric channel id.
		String url = String.format("https://live.polyv.net/service/v2/restrict.json?uid=%s&vid=%s", userId, channelId);
		String restrictJson = PolyvLiveSDKUtil.getUrl2String(url, true, "UTF-8", 10000, 10000, errorList);
		if (TextUtils.isEmpty(restrictJson)) {
			return null;
		}

		JSONObject restrictObj = null;
		try {
			restrictObj = new JSONObject(restrictJson);
		} catch (JSONException e) {
			if (errorList != null) {
				errorList.add(PolyvLiveSDKUtil.getExceptionFullMessage(e, -1));
			}
			return null;
		}

		// Parsing and the allowed flag are left to the restriction info class; a null result
		// counts as a failed attempt.
		return PolyvRestrictInfo.fromJSONObject(restrictObj);
	}

	@Override
	public boolean isOpenPreload() {
		return openPreload;
	}

	/**
	 * 是否开启预约
	 */
	@Override
	public void setOpenPreload(boolean openPreload) {
		// Uses a remind time of 1 when none is given.
		setOpenPreload(openPreload, 1);
	}

	/**
	 * 是否开启预约
	 *
	 * @param openPreload true，打开
	 * @param preloadRemindTime 预约提醒时长
	 */
	@Override
	public void setOpenPreload(boolean openPreload, int preloadRemindTime) {
		// Kept here so that an auxiliary view set later also receives these values.
		this.openPreload = openPreload;
		this.preloadRemindTime = preloadRemindTime;

		if (auxiliaryView != null) {
			auxiliaryView.setOpenRemind(openPreload, preloadRemindTime);
		}
	}

	/**
	 * 累计观看时间
	 */
	@Override
	public int getWatchTimeDuration() {
		return watchTime;
	}

	/**
	 * 累计停留时间
	 */
	@Override
	public int getStayTimeDuration() {
		return stayTime;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return 返回值为true才有效
	 */
	@Override
	public boolean isPlayStageMain() {
		// Always true for the main live view.
		return true;
	}

	@Override
	public boolean isPlayState() {
		return isPlayState(false);
	}

	/**
	 * 是否正常播放
	 *
	 * @param stateOnly 仅只播放状态
	 */
	@Override
	public boolean isPlayState(boolean stateOnly) {
		// With stateOnly, buffering is ignored; otherwise a buffering player doesn't count as
		// playing.
		if (stateOnly) {
			return isInPlaybackStateForwarding() && isPlaying();
		} else {
			return isInPlaybackStateForwarding() && isPlaying() && !buffering;
		}
	}

	/**
	 * @deprecated 请用 {@link #isPauseState()} 替代
	 */
	@Override
	@Deprecated
	public boolean isPausState() {
		return isPauseState();
	}

	/**
	 * 是否暂停状态
	 */
	@Override
	public boolean isPauseState() {
		// Compares the inner view's current state with its pause code.
		return isInPlaybackStateForwarding() && getCurrentState() == getStatePauseCode();
	}

	/**
	 * 是否正在缓冲
	 */
	@Override
	public boolean isBufferState() {
		return isInPlaybackStateForwarding() && buffering;
	}

	/**
	 * 恢复播放
	 */
	@Override
	public void onActivityResume() {
		// An auxiliary view that is running takes priority; otherwise only a paused player is
		// restarted, which in live mode reopens the stream.
		if (auxiliaryView != null && auxiliaryView.isRunning()) {
			auxiliaryView.start();
		} else if (isPauseState()) {
			start();
		}
	}

	/**
	 * 返回去暂停
	 *
	 * @return 是否触发暂停
	 */
	@Override
	public boolean onActivityStop() {
		// Returns whether anything was paused, the auxiliary view first, then a player that is
		// playing even if buffering.
		boolean shouldPause = false;

		if (auxiliaryView != null && auxiliaryView.isRunning()) {
			shouldPause = true;
			auxiliaryView.pause();
		} else if (isPlayState(true)) {
			shouldPause = true;
			pause();
		}

		return shouldPause;
	}

	/**
	 * 设置播放地址
	 */
	@Override
	public void setVideoPath(@NonNull String path) {
		// Outside URIs go through the same non-waiting path as setVideoURI.
		setVideoURI(Uri.parse(path));
	}

	/**
	 * 设置播放地址
	 */
	@Override
	public void setVideoURI(@NonNull Uri uri) {
		playUri(uri, false);
	}

	/**
	 * Always uses the platform live mode path.
	 */
	private void playUri(@NonNull Uri uri, boolean waittingImage) {
		playUriInternal(uri, waittingImage, true);
	}

	private void playUriInternal(@NonNull Uri uri, boolean waittingImage, boolean platformLiveMode) {
		//置为等候图
		this.waitingImage = waittingImage;

		//清除参数
		clearOptionParameters();
		// A normal URI leaves PPT mode; a waiting image keeps it, so the PPT layout stays while
		// the image loops.
		if (!waittingImage) {
			setPPTLiveMode(false);
		}
		// Only the waiting image loops.
		setLooping(waittingImage); //等候图循环播放

		// start() no longer reopens the live stream once a URI is playing.
		playState = PlayMode.URI_PLAY;

		// A waiting image may play beside the auxiliary view, so it is hidden only for other URIs.
		if (auxiliaryView != null && !waittingImage) {
			auxiliaryView.hide();
		}

		// The PPT view is shown, and for a waiting image its canvas is cleared and the view hidden
		// on the UI thread.
		if (platformLiveMode) {
			setPPTLiveViewVisibility(View.VISIBLE);

			//等候图效果
			if (waittingImage && pptMode && pptView != null) {
				handler2.post(new Runnable() {
					@Override
					public void run() {
						pptView.clearCanvas(true);
						pptView.hideView(1);
					}
				});
			}
		}

		// Plain URIs use the live listener set without retries.
		setVideoURIFromSelfUrlPlay(uri);
	}

	private void setVideoURIFromSelfUrlPlay(final Uri uri) {
		// The listeners are swapped before the URI is posted, so the prepare and error callbacks
		// for the new URI go to the live set.
		super.setOnCompletionListener(liveCompletionListener);
		super.setOnPreparedListener(livePreparedListener);
		super.setOnErrorListener(liveErrorListener);
		super.setOnInfoListener(liveInfoListener);
		handler2.post(new Runnable() {
			@Override
			public void run() {
				PolyvLiveVideoView.super.setVideoURI(uri);
			}
		});
	}

	private void setVideoURIFromSelf(final String videoPath) {
		setVideoURIFromSelf(Uri.parse(videoPath));
	}

	private void setVideoURIFromSelf(final Uri videoUri) {
		// Same order as the URI path, but with the restrict listeners for the channel stream.
		super.setOnCompletionListener(restrictCompletionListener);
		super.setOnPreparedListener(restrictPreparedListener);
		super.setOnErrorListener(restrictErrorListener);
		super.setOnInfoListener(restrictInfoListener);
		handler2.post(new Runnable() {
			@Override
			public void run() {
				PolyvLiveVideoView.super.setVideoURI(videoUri);
			}
		});
	}

	/**
	 * Ticks every 1000 ms from now. With reportFreq 6, reports go out at watchTime 6, 12, 18 and
	 * so on, each on its own thread so the timer tick never waits on the network.
	 */
	private void startReportTimer() {
		// An old timer is cancelled first so two timers never count the same second.
		cancelReportTimer();

		reportTimer = new Timer();
		reportTimer.schedule(new TimerTask() {
			public void run() {
				stayTime++;
				if (!buffering && isPlaying()) {
					watchTime++;

					if (watchTime % reportFreq == 0) {
						//上报播放时间
						new Thread(new Runnable() {
							public void run() {
								ViewStatsReporter.reportView(pid, userId, channelId, 0L, watchTime, stayTime, getViewerId());
							}
						}).start();
					}
				}
			}
		}, 0, 1000);
	}

	/**
	 * Nulling the timer lets cancel be called again safely.
	 */
	private void cancelReportTimer() {
		if (reportTimer != null) {
			reportTimer.cancel();
			reportTimer = null;
		}
	}

	/**
	 * Called from executor and timer threads, so the change is posted; the view is checked again
	 * inside because destroy can clear it before the post runs.
	 */
	private void setPlayerBufferingViewVisibility(final int visibility) {
		if (playerBufferingView != null && handler2 != null) {
			handler2.post(new Runnable() {
				public void run() {
					if (playerBufferingView != null) {
						playerBufferingView.setVisibility(visibility);
					}
				}
			});
		}
	}

	private void setLiveNoStreamViewVisibility(final int visibility) {
		if (noStreamView != null && handler2 != null) {
			handler2.post(new Runnable() {
				public void run() {
					if (noStreamView != null) {
						noStreamView.setVisibility(visibility);
					}
				}
			});
		}
	}

	/**
	 * Any exception from locking the canvas is logged and the clear is skipped.
	 */
	private void clearVideoSurface() {
		//清除屏幕
		if (getSurfaceHolder() != null) {
			Canvas canvas = null;
			try {
				canvas = (surfaceHeight > 0 && surfaceWidth > 0) ?
						getSurfaceHolder().lockCanvas(new Rect(0, 0, surfaceWidth, surfaceHeight)) : getSurfaceHolder().lockCanvas();
			} catch (Exception e) {
				Log.e(TAG, PolyvLiveSDKUtil.getExceptionFullMessage(e, -1));
			}
			if (canvas != null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				getSurfaceHolder().unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * 视频的缓冲进度
	 *
	 * @return 0~100
	 */
	@Override
	public int getBufferPercentage() {
		// Reports 0 when there is no player, instead of a stale percentage.
		if (super.getMediaPlayer() != null) {
			return bufferPercent;
		} else {
			return 0;
		}
	}

	@Override
	public void setViewerId(String id) {
		this.viewerId = id;
	}

	@Override
	public String getViewerId() {
		return viewerId;
	}

	@Override
	public void release() {
		release(true);
	}

	/**
	 * After the base release, all three timers and both tasks are cancelled and nulled, so the
	 * schedule methods create fresh ones next time.
	 */
	@Override
	public void release(boolean clearTargetState) {
		super.release(clearTargetState);

		//结束计时
		cancelReportTimer();

		//结束超时
		if (bufferTask != null) {
			bufferTask.cancel();
			bufferTask = null;
		}

		if (bufferTimer != null) {
			bufferTimer.cancel();
			bufferTimer = null;
		}

		if (retryTask != null) {
			retryTask.cancel();
			retryTask = null;
		}

		if (retryTimer != null) {
			retryTimer.cancel();
			retryTimer = null;
		}

		//auxiliaryView
		if (auxiliaryView != null) {
			// Release is passed on to the auxiliary view and the media controller too.
			auxiliaryView.release();
		}

		//mediaController
		if (mediaController != null) {
			mediaController.release();
		}
	}

	@Override
	public void start() {
		doStart(true);
	}

	/**
	 * Ignored unless playback is in a valid state. In LIVE_PLAY, start() reopens the stream;
	 * doStart(false) and URI playback only resume the player, and a failed resume raises
	 * START_ERROR and skips the play callback.
	 */
	private void doStart(boolean tryPlayLivePlay) {
		if (isInPlaybackStateForwarding()) {
			if (playState == PlayMode.LIVE_PLAY && tryPlayLivePlay) {
				//播放流
				startLivePlay(true);
			} else {
				try {
					//播放视频
					super.start();
				} catch (Exception e) {
					callOnVideoPlayErrorListener(new PolyvLivePlayErrorReason(PolyvLivePlayErrorReason.ErrorType.START_ERROR));
					return;
				}
			}

			//播放开始
			callOnVideoPlayListener();

			//加载结束
			setPlayerBufferingViewVisibility(View.GONE);
		}
	}

	@Override
	public void pause() {
		// Pausing the video pauses the PPT drawing too.
		super.pause();

		//暂停
		pausePPT();

		//播放暂停
		callOnVideoPauseListener();
	}

	@Override
	public void setMarqueeView(PolyvMarqueeView marqueeView, PolyvMarqueeItem marqueeItem) {
		this.marqueeView = marqueeView;
		this.marqueeItem = marqueeItem;
	}

	@Override
	public void setOpenMarquee(boolean anim) {
		this.openMarquee = anim;
	}

	@Override
	public void setOpenNotLivePlayback(boolean openNotLivePlayback) {
		this.openNotLivePlayback = openNotLivePlayback;
	}

	/**
	 * Handles touches both from this view and from the PPT view; touchOnPPT is stored for the
	 * gesture callbacks, which read it.
	 */
	private boolean handleTouch(MotionEvent event, boolean touchOnPPT) {
		this.touchOnPPT = touchOnPPT;
		// With gestures disabled, a touch only toggles the controller and returns false without
		// consuming the event.
		if (!gestureEnabled) {
			if (isInPlaybackStateForwarding() && mediaController != null && (!pptMode || touchOnPPT) && !waitingImage) {
				toggleController();
			}

			return false;
		}

		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}

		// In PPT mode, when the touch isn't on a movable PPT view, dragging moves the parent
		// window. Its edges are clamped to the container: left 10 with moveX -30 gives 0, and
		// right 1000 with moveX 100 in a 1080 container moves it only 80.
		if (pptMode && !touchOnPPT && !isPPTMoveEnabled()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownX = event.getX();
				touchDownY = event.getY();
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Drags apply only while no scroll gesture or resize is active.
				switch (gestureState) {
					case GESTURE_NONE:
						float x1 = event.getX();
						float y1 = event.getY();
						int moveX = (int) (x1 - touchDownX);
						int moveY = (int) (y1 - touchDownY);
						View parent = (View) getParent();
						int left = parent.getLeft() + moveX;
						int top = parent.getTop() + moveY;
						int containerWidth = ((View) parent.getParent()).getMeasuredWidth();
						int containerHeight = ((View) parent.getParent()).getMeasuredHeight();
						if (moveX < 0 && left < 0) {
							left = 0;
						}
						if (moveY < 0 && top < 0) {
							top = 0;
						}
						if (moveX > 0 && parent.getRight() + moveX > containerWidth) {
							left = parent.getLeft() + (containerWidth - parent.getRight());
						}
						if (moveY > 0 && parent.getBottom() + moveY > containerHeight) {
							top = parent.getTop() + (containerHeight - parent.getBottom());
						}
						ViewGroup.MarginLayoutParams params = null;
						if (getParent().getParent() instanceof RelativeLayout) {
							params = (RelativeLayout.LayoutParams) parent.getLayoutParams();
						} else if (getParent().getParent() instanceof LinearLayout) {
							params = (LinearLayout.LayoutParams) parent.getLayoutParams();
						} else if (getParent().getParent() instanceof FrameLayout) {
							params = (FrameLayout.LayoutParams) parent.getLayoutParams();
						} else {
							// With an unknown container type the move is skipped.
							break;
						}
						params.leftMargin = left;
						params.topMargin = top;
						parent.setLayoutParams(params);
						break;
					case GESTURE_MOVE:
						break;
					default:
						break;
				}
			}
		}

		// Lifting the finger sends the end callback for the gesture in progress and resets the
		// down point and state for the next touch.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (gestureState) {
				case GESTURE_LEFT_DOWN:
					callOnGestureLeftDownListener(false, true);
					break;
				case GESTURE_LEFT_UP:
					callOnGestureLeftUpListener(false, true);
					break;
				case GESTURE_RIGHT_DOWN:
					callOnGestureRightDownListener(false, true);
					break;
				case GESTURE_RIGHT_UP:
					callOnGestureRightUpListener(false, true);
					break;
				case GESTURE_SWIPE_LEFT:
					callOnGestureSwipeLeftListener(false, true);
					break;
				case GESTURE_SWIPE_RIGHT:
					callOnGestureSwipeRightListener(false, true);
					break;
				case GESTURE_NONE:
				case GESTURE_MOVE:
				default:
					break;
			}
			touchDownX = 0;
			touchDownY = 0;
			gestureState = GESTURE_NONE;
		}

		// Consumes the event whenever gestures are enabled.
		return true;
	}

	@Override
	public void clearGestureInfo() {
		// Lets outside code cancel a gesture that will never receive its ACTION_UP.
		if (gestureState != GESTURE_NONE) {
			touchDownX = 0;
			touchDownY = 0;
			gestureState = GESTURE_NONE;
		}
	}

	@Override
	public boolean onPPTLiveTranTouchEvent(MotionEvent event, int parentWidth) {
		// The width passed here is the one the scroll threshold uses for PPT touches.
		this.parentWidth = parentWidth;
		return handleTouch(event, true);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return handleTouch(event, false);
	}

	public boolean onTrackballEvent(MotionEvent event) {
		// A trackball event only toggles the controller and is never consumed.
		if (isInPlaybackStateForwarding() && mediaController != null) {
			toggleController();
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, volume, menu and call keys pass straight to the base view.
		boolean keySupported = !(keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
				|| keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_CALL
				|| keyCode == KeyEvent.KEYCODE_ENDCALL);
		if (isInPlaybackStateForwarding() && keySupported && mediaController != null) {
			// Play/pause keys toggle playback and show the controller when paused; play and
			// stop/pause only act when the state would change, and these keys are consumed.
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
				if (this.isPlaying()) {
					pause();
					mediaController.show();
				} else {
					start();
					mediaController.hide();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
				if (!this.isPlaying()) {
					start();
					mediaController.hide();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
				if (this.isPlaying()) {
					pause();
					mediaController.show();
				}
				return true;
			} else {
				// Any other supported key toggles the controller and still goes to the base view.
				toggleController();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void toggleController() {
		// Callers check mediaController for null before calling this.
		if (mediaController.isShowing()) {
			mediaController.hide();
		} else {
			mediaController.show();
		}
	}

	/**
	 * Last non-zero music volume; openSound restores it.
	 */
	private int savedVolume = 0;

	@Override
	public boolean isOpenSound() {
		// Reading the volume also records it, so a later openSound returns to it.
		AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		if (volume != 0) {
			savedVolume = volume;
		}
		return volume != 0;
	}

	@Override
	public void openSound() {
		AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// With nothing saved it uses half the maximum, e.g. 7 when the maximum is 15.
		if (savedVolume == 0) {
			int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		}
	}

	@Override
	public void closeSound() {
		AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

		// The current volume is saved before muting, so openSound can bring it back.
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}

	/**
	 * 设置音量
	 *
	 * @param volumeValue 0~100对应0~100%
	 */
	@Override
	public void setVolume(int volumeValue) {
		// Input is clamped to 0 to 100 and scaled to the stream maximum; 50 with a maximum of 15
		// gives (int) 7.5 = 7.
		if (volumeValue < 0) {
			volumeValue = 0;
		} else if (volumeValue > 100) {
			volumeValue = 100;
		}

		double volumePercent = ((double) volumeValue) / 100;

		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volumePercent), 0);
	}

	/**
	 * 获取音量
	 *
	 * @return 0~100对应0~100%
	 */
	@Override
	public int getVolume() {
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// Scales back to a percentage; 7 of 15 gives (int) 46.7 = 46.
		return (int) ((((double) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * 100);
	}

	/**
	 * 设置当前Activity亮度
	 */
	@Override
	public void setBrightness(Activity activity, int brightnessValue) {
		// -1 means follow the system brightness. Zero or below becomes 0 on API above 16, else 1;
		// above 100 becomes 100; e.g. 50 sets the window to 0.5.
		if (brightnessValue <= 0 && brightnessValue != -1) {
			brightnessValue = Build.VERSION.SDK_INT > 16 ? 0 : 1;
		} else if (brightnessValue > 100) {
			brightnessValue = 100;
		}

		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		if (brightnessValue == -1) {
			lp.screenBrightness = -1;
		} else {
			lp.screenBrightness = brightnessValue / (float) 100;
		}
		window.setAttributes(lp);
	}

	/**
	 * 获取当前Activity亮度
	 */
	@Override
	public int getBrightness(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		int brightness = 0;
		try {
			// When the window follows the system, the system value from 0 to 255 is scaled to 0 to
			// 100, e.g. 128 gives 50; any exception leaves 0.
			if (lp.screenBrightness == -1) {
				brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
			} else {
				brightness = (int) (lp.screenBrightness * 100);
			}
		} catch (Exception e) {
		}
		return brightness;
	}

	/**
	 * 调整系统亮度
	 *
	 * @return true 调整成功；false 调整失败
	 */
	@Override
	public boolean setBrightness(int brightnessValue) {
		// Clamps to 0 to 100, then switches automatic brightness to manual so the written value
		// takes effect; any settings failure returns false.
		if (brightnessValue < 0) {
			brightnessValue = 0;
		} else if (brightnessValue > 100) {
			brightnessValue = 100;
		}

		// Mode 1 is treated as automatic here; the value read below replaces this default.
		int screenMode = 1; //自动调节模式
		try {
			screenMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
			Log.e(TAG, PolyvLiveSDKUtil.getExceptionFullMessage(e, -1));
			return false;
		}

		if (screenMode == 1) {
			try {
				Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			} catch (Exception e) {
				Log.e(TAG, PolyvLiveSDKUtil.getExceptionFullMessage(e, -1));
				return false;
			}
		}

		// 50 maps to (int) 127.5 = 127 on the system's 0 to 255 scale.
		int screenValue = (int) (((float) brightnessValue) * 255 / 100);

		try {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, screenValue);
		} catch (Exception e) {
			Log.e(TAG, PolyvLiveSDKUtil.getExceptionFullMessage(e, -1));
			return false;
		}

		return true;
	}

	/**
	 * 获取系统亮度
	 */
	@Override
	public int getBrightness() {
		// A missing setting reads as -1, which scales to (int) -0.39 = 0.
		int screenValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);

		return (int) (((float) screenValue) * 100 / 255);
	}

	/**
	 * 检查当前是否能start
	 */
	@Override
	public boolean canStart() {
		return isInPlaybackStateForwarding();
	}

	/**
	 * 设置view的缩放大小
	 *
	 * @param polyvPlayerScreenSize {@link PolyvLivePlayerScreenSize}
	 */
	@Override
	public boolean setAspectRatio(@NonNull PolyvLivePlayerScreenSize polyvPlayerScreenSize) {
		// Returns false with no size, no render view or an unchanged ratio; otherwise both the
		// stored flag and the render view are updated.
		if (polyvPlayerScreenSize == null) {
			return false;
		}

		if (getRenderView() == null) {
			return false;
		}

		int currentAspectRatio = getCurrentAspectRatio();
		int newAspectRatio = polyvPlayerScreenSize.getFlag();
		if (currentAspectRatio == newAspectRatio) {
			return false;
		}

		setCurrentAspectRatio(newAspectRatio);
		getRenderView().setAspectRatio(newAspectRatio);

		return true;
	}

	/**
	 * 获取设置的view的缩放大小(仅仅是获取记录的值，并非视频原本的大小)
	 *
	 * @return {@link PolyvLivePlayerScreenSize} 的flag
	 */
	@Override
	public int getAspectRatio() {
		return getCurrentAspectRatio();
	}

	@Override
	public void setPlayerBufferingIndicator(@NonNull View playerBufferingIndicator) {
		// Also used by setMediaBufferingIndicator, and passed to the auxiliary view when it is
		// set.
		this.playerBufferingView = playerBufferingIndicator;
	}

	@Override
	public void setMediaBufferingIndicator(@NonNull View mediaBufferingIndicator) {
		setPlayerBufferingIndicator(mediaBufferingIndicator);
	}

	@Override
	public void setNoStreamIndicator(@NonNull View noStreamIndicator) {
		this.noStreamView = noStreamIndicator;
	}

	/**
	 * @deprecated 已过期，请改用 {@link #setNoStreamIndicator(View)}
	 */
	@Override
	@Deprecated
	public void setLiveNoStreamIndicator(@NonNull View liveNoStreamIndicator) {
		setNoStreamIndicator(liveNoStreamIndicator);
	}

	@Override
	public void setAuxiliaryVideoView(PolyvLiveAuxiliaryVideoView videoView) {
		// Pushes the current ad, reminder, indicator and listener settings into the new auxiliary
		// view, then installs the callbacks that hand control back here.
		this.auxiliaryView = videoView;

		if (auxiliaryView != null) {
			auxiliaryView.setOpenAd(openAd);
			auxiliaryView.setOpenRemind(openPreload, preloadRemindTime);

			auxiliaryView.setPlayerBufferingIndicator(playerBufferingView);

			auxiliaryView.setOnAdvertisementOutListener(advertisementOutListener);
			auxiliaryView.setOnAdvertisementCountDownListener(advertisementCountDownListener);

			// A reminder prepares the channel without auto-play and outside platform live mode,
			// unless the cover is showing.
			auxiliaryView.setOnRemindCallback(new PolyvLiveVideoViewListener.OnRemindCallbackListener() {
				@Override
				public void callback() {
					//提示需要播放
					if (!coverShown) {
						applyLivePlay(false, false);
					}
				}
			});
			// When the ad ends, the PPT view is shown again. If the ad failed, the stream is
			// started; if it succeeded, a prepared player is started and an unprepared one is set
			// to start when ready. With the cover showing, the cover goes out instead.
			auxiliaryView.setOnAuxiliaryPlayEndListener(new PolyvLiveVideoViewListener.OnAuxiliaryPlayEndListener() {
				@Override
				public void onEnd(boolean success) {
					setPPTLiveViewVisibility(View.VISIBLE);

					if (waitingImage && pptMode && pptView != null) {
						pptView.clearCanvas(true);
						pptView.hideView(1);
					}

					if (!coverShown) {
						//播放流
						if (!success) {
							//操作失败
							startLivePlay(true);
						} else {
							//操作成功
							if (isInPlaybackStateForwarding()) {
								//开始播放
								doStart(false);
							} else {
								//未准备好时会自动播放
								autoPlayOnPrepare = true;
							}
						}
					} else {
						//显示封面
						callOnWillPlayWaittingListener(coverShown);

						setPPTLiveViewVisibility(View.INVISIBLE);
						callOnCoverImageOutListener(channelInfo.getCoverImage(), channelInfo.getCoverHref());
					}
				}
			});
		}
	}

	@Override
	public PolyvLiveAuxiliaryVideoView getAuxiliaryVideoView() {
		return auxiliaryView;
	}

	@Override
	public void setMediaController(PolyvLiveMediaController mediaController) {
		// The controller is given this view as its player, so its controls go through the
		// overrides here.
		this.mediaController = mediaController;
		super.setMediaController(mediaController);
		if (mediaController != null) {
			mediaController.setMediaPlayer(this);
		}
	}

	@Override
	public PolyvLiveMediaController getMediaController() {
		return mediaController;
	}

	/**
	 * 是否开启广告
	 */
	@Override
	public void setOpenAd(boolean openAd) {
		// Kept so that an auxiliary view set later receives the same value.
		this.openAd = openAd;

		if (auxiliaryView != null) {
			auxiliaryView.setOpenAd(openAd);
		}
	}

	/**
	 * 是否开启等候效果
	 */
	@Override
	public void setOpenWait(boolean openWait) {
		this.openWait = openWait;
	}

	@Override
	public void setOnAdvertisementOutListener(PolyvLiveVideoViewListener.OnAdvertisementOutListener listener) {
		// Stored as well as forwarded, since setAuxiliaryVideoView passes the stored listeners on.
		this.advertisementOutListener = listener;

		if (auxiliaryView != null) {
			auxiliaryView.setOnAdvertisementOutListener(listener);
		}
	}

	@Override
	public void setOnAdvertisementCountDownListener(PolyvLiveVideoViewListener.OnAdvertisementCountDownListener listener) {
		this.advertisementCountDownListener = listener;

		if (auxiliaryView != null) {
			auxiliaryView.setOnAdvertisementCountDownListener(listener);
		}
	}

	@Override
	protected void callOnPreparedListener() {
		unregisterNetworkReceiver();

		resumePPT();

		super.callOnPreparedListener();
	}

	//无网络时监听网络恢复
	@Override
	protected void callOnVideoPlayErrorListener(@NonNull PolyvLivePlayErrorReason reason) {
		// Only a network denial keeps the connectivity receiver; any other error removes it. All
		// errors pause the PPT drawing.
		if (reason.getType() == PolyvLivePlayErrorReason.ErrorType.NETWORK_DENIED) {
			registerNetworkReceiver();
		} else {
			unregisterNetworkReceiver();
		}

		pausePPT();
		
		super.callOnVideoPlayErrorListener(reason);
	}

	/**
	 * @deprecated not use
	 */
	@Override
	@Deprecated
	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {

	}

	/**
	 * @deprecated not use
	 */
	@Override
	@Deprecated
	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {

	}

	/**
	 * @deprecated not use
	 */
	@Override
	@Deprecated
	public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {

	}

	/**
	 * @deprecated not use
	 */
	@Override
	@Deprecated
	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {

	}

	/**
	 * @deprecated 已过期，请改用 {@link #setMediaController(PolyvLiveMediaController)}.
	 */
	@Deprecated
	@Override
	public void setMediaController(IMediaController mediaController) {

	}

	/**
	 * @deprecated 已过期，请直接将 {@link PolyvLiveVideoView} 作为播放器进行视频控制.
	 */
	@Deprecated
	@Override
	public IMediaPlayer getMediaPlayer() {
		// Outside code gets no player; this view reaches its own through super.getMediaPlayer().
		return null;
	}

	@Override
	public void destroy() {
		// Player and timers are released before listeners are cleared and the PPT view destroyed.
		release();

		clearListener();

		destroyPPT();

		if (context != null) {
			unregisterNetworkReceiver();
		}
		
		if (executor != null) {
			// shutdown accepts no new play requests, but a task already queued may still run.
			executor.shutdown();
			executor = null;
		}

		if (auxiliaryView != null) {
			auxiliaryView.destroy();
			auxiliaryView = null;
		}

		if (mediaController != null) {
			mediaController.destroy();
			mediaController = null;
		}

		playerBufferingView = null;
		noStreamView = null;
		pendingState = null;


		//监听接口
		restrictCompletionListener = null;
		// The restrict listeners are dropped so no retry or report can start after destroy.
		restrictPreparedListener = null;
		restrictErrorListener = null;
		restrictInfoListener = null;
		restrictSeekListener = null;
		restrictSizeListener = null;

		// Ends the native profiling begun in setupView.
		IjkMediaPlayer.native_profileEnd();
	}

	//手势监听 start
	private boolean gestureEnabled = false;
	/**
	 * Built in setupView and consulted only when gestures are enabled.
	 */
	private GestureDetector gestureDetector = null;
	/**
	 * One of the GESTURE_ codes; set by scroll detection, the resize in applyMeasuredSize and
	 * ACTION_UP.
	 */
	private int gestureState = GESTURE_NONE;
	/**
	 * Codes 1 to 6 name the gesture families that onScroll sets and handleTouch ends.
	 */
	private static final int GESTURE_NONE = 0;
	private static final int GESTURE_RIGHT_DOWN = 1;
	private static final int GESTURE_RIGHT_UP = 2;
	private static final int GESTURE_LEFT_DOWN = 3;
	private static final int GESTURE_LEFT_UP = 4;
	private static final int GESTURE_SWIPE_LEFT = 5;
	private static final int GESTURE_SWIPE_RIGHT = 6;
	private float touchDownX = 0;
	private float touchDownY = 0;
	/**
	 * Boundary angle between vertical and horizontal scrolls.
	 */
	private static final double QUARTER_PI = Math.PI / 4;

	@Override
	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	@Override
	public boolean getNeedGestureDetector() {
		return gestureEnabled;
	}

	@Override
	public void setNeedGestureDetector(boolean need) {
		// Off by default; while off, touches only toggle the controller.
		this.gestureEnabled = need;
	}
	//手势监听 end

	private boolean receiverRegistered = false;
	/**
	 * Registered only after a NETWORK_DENIED error; once the network is open again it schedules a
	 * restart with fixed error codes, which counts against the retry limit.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (PolyvLiveSDKUtil.isOpenNetwork(context)) {
				scheduleRestartPlay(1, 999, playUrl);
			}
		}
	};

	private void registerNetworkReceiver() {
		if (!receiverRegistered) {
			// The flag keeps the receiver from being registered twice.
			context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

			receiverRegistered = true;
		}
	}

	private void unregisterNetworkReceiver() {
		if (receiverRegistered) {
			try {
				// An IllegalArgumentException from unregistering is ignored, and the flag is
				// cleared either way.
				context.unregisterReceiver(networkReceiver);
			} catch (IllegalArgumentException e) {
			}

			receiverRegistered = false;
		}
	}
}
