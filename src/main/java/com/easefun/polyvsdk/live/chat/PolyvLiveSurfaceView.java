/*
 * Shows presentation slides for a live broadcast or a recorded playback on a SurfaceView, painting
 * each slide image fetched through Glide and then the whiteboard strokes for that page. In live
 * mode the chat manager's slide-data listener delivers events, and each event can switch the page,
 * add or delete strokes, or toggle screen sharing. In playback mode a one-thread scheduler checks
 * the player position every second and draws the latest slide event in a fetched list. While a
 * page load is pending, drawPageLock routes new requests into a waiting queue that each finished
 * load drains. The view can also trade places with the video between the main area and a draggable
 * picture-in-picture window by moving child views between the two parent layouts.
 */
package com.easefun.polyvsdk.live.chat;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.easefun.polyvsdk.ijk.widget.media.IRenderView;
import com.easefun.polyvsdk.ijk.widget.media.SurfaceRenderView;
import com.easefun.polyvsdk.live.PolyvLivePlayerScreenSize;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceControl;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceDraw;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceID;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceOpen;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceParent;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceStart;
import com.easefun.polyvsdk.live.chat.ppt.api.PolyvLiveOneJson;
import com.easefun.polyvsdk.live.chat.ppt.api.PolyvLivePPTContent;
import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLiveOneJsonEntity;
import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLivePPTContentEntity;
import com.easefun.polyvsdk.live.chat.ppt.api.listener.PolyvLiveOneJsonListener;
import com.easefun.polyvsdk.live.chat.ppt.api.listener.PolyvLivePPTContentListener;
import com.easefun.polyvsdk.live.video.PolyvLiveVideoView;
import com.easefun.polyvsdk.video.PolyvVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.ui.widget.DanmakuSurfaceView;
import master.flame.danmaku.ui.widget.DanmakuTextureView;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 直播ppt视图
 */
public class PolyvLiveSurfaceView extends SurfaceView implements SurfaceHolder.Callback, IPolyvLiveInnerPPTView, IPolyvLivePPTView {
    /**
     * Cleared in destroy; every callback posted to the handler checks it again, so a listener
     * removed before the post runs is never called.
     */
    private PolyvLivePPTLoadErrorListener mListener; // 错误回调
    private PolyvLivePPTCanSwapListener mCanSwapListener; // 是否可以切换视频和画中画的回调
    private PolyvLiveCloseCamListener mCloseCamListener;
    /**
     * Holder of this view's surface; all painting goes through lockCanvas and unlockCanvasAndPost
     * on it, never through onDraw.
     */
    private SurfaceHolder mHolder;

    /**
     * Set by setFirstLive and setNextLive; surfaceCreated logs in to the chat room only when this
     * is already true, so a start requested before the surface exists is carried out once the
     * surface arrives.
     */
    private boolean isDoStart; // 正常直播开始
    /**
     * Set once by the first surfaceCreated and never cleared; it gates the playback polling task
     * and chooses between a full login and pptLogin in setNextLive.
     */
    private boolean isFirstCreated; // surfaceView是否被首次创建过
    /**
     * FIFO of slide events that arrived while a page load held drawPageLock; onDrawWaitPageFrame
     * takes the oldest and clearWaitPageFrame empties it.
     */
    private List<PolyvLiveOnSliceParent> onWaitSliceControls = new ArrayList<>(); // 保存绘图锁被占用时等待被绘制的对象
    /**
     * Cache of image-address lists, one per slide deck autoId, so later pages of a known deck skip
     * the network fetch; searched linearly by isExistOneJsonEntity.
     */
    private List<PolyvLiveOneJsonEntity> oneJsonEntities = new ArrayList<>(); // 保存获取过的ppt页和ppt图片地址列表的键值对
    /**
     * Set to true when a page load or repaint starts and back to false on load success, final
     * failure, list fetch failure or clearWaitPageFrame; while true, new page requests are queued
     * instead of loaded.
     */
    private boolean drawPageLock; // surfaceView绘制资源被锁住，在回调函数返回之前被锁住
    /**
     * Starts as true in init, so nothing is painted on the surface until resume is called.
     */
    private boolean isDoPause; // 是否暂停画板
    private boolean isDoDestroy; // pptView是否已被释放
    /**
     * isPPTViewCanMove is true when the slides sit in the small draggable window and the video
     * fills the main area; waitViewCanMove holds the most recently requested layout;
     * hasChangeLocationMessage records a request that arrived before the video finished measuring.
     */
    private boolean isPPTViewCanMove, isVideoViewMeasureFinish, hasChangeLocationMessage, waitViewCanMove; // 视频和画中画的切换状态
    /**
     * Updated in onResourceReady for every loaded page, even while paused, and repainted by
     * drawLastPage.
     */
    private PolyvLivePPTDrawEntity lastDrawPage = new PolyvLivePPTDrawEntity(); // 最近一次加载的ppt页
    /**
     * Snapshot taken by pause; it shares the bitmap reference with lastDrawPage and is what a
     * paused live view repaints.
     */
    private PolyvLivePPTDrawEntity pauseDrawPage = new PolyvLivePPTDrawEntity(); // 暂停时保存的当前页
    private Paint pptPagePaint; // 绘制ppt页的画笔
    /**
     * Glide retry counter compared against getPicCount; it is shared by all pages and reset to 0
     * on success, on giving up, or when a queued page takes over.
     */
    private int reloadBitmapCount; // 重新加载图片的次数
    /**
     * Target child indices used when moving the video parent's children into the slide parent; its
     * length must match the video parent's child count or the swap fails with code 2002.
     */
    private int[] videoViewSwapIndex; // 交换视频和画中画时videoView父布局中各子view的索引
    /**
     * Index of the danmaku container after a swap; -1 means no danmaku, and setDanmakuVisibility
     * and the re-invalidate helpers then skip it.
     */
    private int videoViewDanmakuIndex; // 交换后pptView树中弹幕视频的索引
    /**
     * Position of this view inside its own parent; swaps use it to offset indices and to put the
     * slide view back in the same slot.
     */
    private int pptViewIndex; // pptView在pptView父布局交换时的index
    private int pptViewDanmakuIndex; // 交换后弹幕视频的索引
    private float lastX, lastY; // 记录上次点击的坐标
    /**
     * layoutChange values hold the small window's margins saved before a video resize, with -1
     * meaning nothing saved; portrait values hold the margins from before a switch to landscape.
     */
    private int layoutChange_left = -1, layoutChange_top = -1, portrait_left = 0, portrait_top = 0;


    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * view; all listener callbacks and view moves go through it.
     */
    private Handler handler = new Handler();
    private PolyvVideoView mPlaybackVideoView;// 视频播放器
    private boolean isPlayback;
    /**
     * Single-thread scheduler for the playback polling task; shut down and set to null on reset
     * and destroy, so at most one polling task runs.
     */
    private ScheduledExecutorService playbackSchedule;
    /**
     * Polling period of the playback task; with rounding to whole seconds, a new event is noticed
     * at most about one period late.
     */
    private int playbackPPTRate = 1000; // 回放模式核对pptData的间隔(毫秒)
    /**
     * Last playback event that was drawn; a tick that finds the same event again only re-checks
     * the layout swap and does not reload the page.
     */
    private PolyvLiveOnSliceParent playbackLastParent;
    /**
     * pptData is the list currently in use and prePptData the one it replaced;
     * getPrePPTPlaybackData falls back to pptData when there was no earlier list.
     */
    private List<PolyvLivePPTContentEntity> pptData, prePptData;
    private PolyvLivePPTContent livePPTContent;
    /**
     * Size of the small window measured in reInvalidate; prepareForNext writes it back to
     * whichever parent is the small window before the next session.
     */
    private int moveParentViewWidth, moveParentViewHeight;
    /**
     * Retry counts for the image-list fetch, the image load and the playback data fetch;
     * setReconnectCount replaces negative values with these defaults.
     */
    private int getPicUrlDataCount = 10, getPicCount = 12, getPPTPlaybackDataCount = 3;

    /**
     * Glide request manager bound to the view's context; clearWaitPageFrame and destroy call
     * onDestroy on it, which clears the requests it tracks.
     */
    private RequestManager requestManager;

    private PolyvLiveAloneListener aloneListener;
    private boolean isAlone;

    /**
     * Only stores the flag; drawPaint reads it on the next repaint, so strokes show or hide when
     * the page is painted again.
     */
    @Override
    public void openBrush(boolean isOpenBrush) {
        this.isOpenBrush = isOpenBrush;
    }

    /**
     * In alone mode the listener is told on the handler thread; isAlone also makes the live data
     * listener ignore events and stops drawLastPage and the paused repaint from painting.
     */
    @Override
    public void setLiveType(boolean isAlone) {
        this.isAlone = isAlone;
        if (isAlone && aloneListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (aloneListener != null) {
                        aloneListener.callLiveAlone();
                    }
                }
            });
        }
    }

    @Override
    public void setLiveAloneListener(PolyvLiveAloneListener aloneListener) {
        this.aloneListener = aloneListener;
    }

    /**
     * Negative counts fall back to 10, 12 and 3; zero is accepted, and a zero image count makes
     * the first Glide failure final, since ++reloadBitmapCount gives 1, which is not below 0.
     */
    @Override
    public void setReconnectCount(int getPicUrlDataCount, int getPicCount, int getPPTPlaybackDataCount) {
        this.getPicUrlDataCount = getPicUrlDataCount < 0 ? 10 : getPicUrlDataCount;
        this.getPicCount = getPicCount < 0 ? 12 : getPicCount;
        this.getPPTPlaybackDataCount = getPPTPlaybackDataCount < 0 ? 3 : getPPTPlaybackDataCount;
    }

    /**
     * All constructors chain to the three-argument one, so init runs exactly once per instance.
     */
    public PolyvLiveSurfaceView(Context context) {
        this(context, null);
    }

    public PolyvLiveSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyvLiveSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Registers this object as the surface callback and marks the view as not drawing through
     * onDraw, since slides are pushed with lockCanvas; the slide surface starts below any media
     * overlay.
     */
    private void init() {
        isDoPause = true;
        mHolder = getHolder();
        mHolder.addCallback(this);
        setZOrderMediaOverlay(false); // 设置surfaceView是否被放置在其它视图的前面
        setWillNotCacheDrawing(true);
        setDrawingCacheEnabled(false);
        setWillNotDraw(true);

        // The Glide manager, the image-list fetcher and the two content fetchers are created here
        // because later methods call them without null checks, destroy included.
        requestManager = Glide.with(getContext());

        mOneJson = new PolyvLiveOneJson();

        livePPTContent = new PolyvLivePPTContent();
        pptContent = new PolyvLivePPTContent();

        drawEntities = new ArrayList<>();

        pptPagePaint = new Paint();
    }

    /**
     * 画板暂停
     */
    @Override
    public void pause() {
        // Only the page identity and bitmap are copied; loads still in flight keep updating
        // lastDrawPage, but a paused live view repaints from this snapshot.
        isDoPause = true;
        pauseDrawPage.bitmap = lastDrawPage.bitmap; // 保存当前页
        pauseDrawPage.autoId = lastDrawPage.autoId;
        pauseDrawPage.pageId = lastDrawPage.pageId;
    }

    /**
     * 画板继续
     */
    @Override
    public synchronized void resume() {
        // Acts only on a paused view, so a repeated resume does nothing; after repainting the last
        // page it re-applies the last requested layout swap, which swapLocation skips while
        // paused.
        if (isDoPause) {
            isDoPause = false;
            drawLastPage();
            doSwapLocation(waitViewCanMove);
        }
    }

    /**
     * 绘制上一页
     */
    private void drawLastPage() {
        // Skipped while another load holds the lock, before any page has loaded, while paused or
        // in alone mode; lockCanvas returns null when no surface exists, and then nothing is
        // painted.
        if (!drawPageLock && lastDrawPage.bitmap != null && !isDoPause && !isAlone) {
            // The lock is held only for the duration of the paint, so queued events can start
            // their loads as soon as it is released below.
            drawPageLock = true;
            Canvas canvas = mHolder.lockCanvas();
            if (canvas != null) {
                canvas.drawBitmap(lastDrawPage.bitmap, null, new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), pptPagePaint); // 绘制ppt背景图
                drawPaint(canvas, lastDrawPage.autoId, lastDrawPage.pageId); // 绘制ppt涂写内容
                mHolder.unlockCanvasAndPost(canvas);
                surfaceChangedNoDraw = false;
            }
            drawPageLock = false;
            // Starts the oldest queued event, if any, now that the lock is free.
            onDrawWaitPageFrame();
        }
    }

    /**
     * 选择绘制上一页还是当前页
     */
    private void selectDrawPage() {
        // Called from stroke edits and surfaceChanged; unlike drawLastPage it ignores drawPageLock
        // when paused, so a paused view can repaint while a load is pending.
        if (!isDoPause) {
            drawLastPage();
        } else {
            // While paused, the stored page is repainted whenever the window has focus. Without
            // focus surfaceChangedNoDraw is set, and the next frame posted clears it. Playback
            // uses lastDrawPage, since playback keeps loading pages while paused.
            if ((isPlayback ? lastDrawPage.bitmap != null : pauseDrawPage.bitmap != null) && lastFocus && !isAlone) { // 当surfaceChanged回调没有绘制ppt图片时，再绘制一次
                Canvas canvas = mHolder.lockCanvas();
                if (canvas != null) {
                    canvas.drawBitmap(isPlayback ? lastDrawPage.bitmap : pauseDrawPage.bitmap, null, new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), pptPagePaint); // 绘制ppt背景图
                    drawPaint(canvas, isPlayback ? lastDrawPage.autoId : pauseDrawPage.autoId, isPlayback ? lastDrawPage.pageId : pauseDrawPage.pageId); // 绘制ppt涂写内容
                    mHolder.unlockCanvasAndPost(canvas);
                    surfaceChangedNoDraw = false;
                }
            } else if (!lastFocus) {
                surfaceChangedNoDraw = true;
            }
        }
    }

    /**
     * 释放画板
     */
    public void destroy() {
        // Shorthand that also disconnects the chat manager when in live mode.
        destroy(true);
    }

    /**
     * 释放画板
     *
     * @param isDisconnect 是否断开连接
     */
    @Override
    public void destroy(boolean isDisconnect) {
        // Fetchers and the playback schedule are stopped first so that no more events or pages
        // arrive, then isDoDestroy makes pending Glide callbacks return at once without drawing.
        pptContent.shutdown();
        livePPTContent.shutdown();
        if (playbackSchedule != null) {
            playbackSchedule.shutdownNow();
            playbackSchedule = null;
        }
        isGetContentSuccess = false;
        isDoPause = true;
        isDoDestroy = true;
        mListener = null;
        mCanSwapListener = null;
        mCloseCamListener = null;
        aloneListener = null;
        lastDrawPage.bitmap = null;
        pauseDrawPage.bitmap = null;
        drawEntities.clear();
        mOneJson.shutdown();
        requestManager.onDestroy();
        // In playback mode the chat manager is never set, so it is only touched in live mode: it
        // disconnects, or only drops the slide listener when the connection must be kept for chat.
        if (!isPlayback) {
            if (isDisconnect) {
                mChatManager.disconnect();
            } else {
                mChatManager.setPptDataListener(null);
            }
        }
        Glide.get(getContext().getApplicationContext()).clearMemory();
    }

    /**
     * 调用错误回调
     *
     * @param failTips 错误信息描述
     */
    private void callonError(final String failTips, final int code) {
        // Posts to the handler so the listener always runs on the handler's thread, even when the
        // failure comes from a network or scheduler thread.
        if (mListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onError(failTips, code);
                    }
                }
            });
        }
    }

    /**
     * 调用是否关闭摄像头回调
     */
    private void callonCloseCam(final int isCloseCam) {
        // The incoming value 1 means the camera is closed; any other value is reported as open.
        if (mCloseCamListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCloseCamListener != null) {
                        mCloseCamListener.isCamClosed(isCloseCam == 1);
                    }
                }
            });
        }
    }


    /////////////////////////////////////////////////////////////////////////
    ///////////////////////////// 获取ppt页和ppt图片地址列表 ///////////////////
    /////////////////////////////////////////////////////////////////////////
    private PolyvLiveOneJson mOneJson;
    /**
     * Returns the first index whose autoId matches, or -1 when the cache is empty or holds no
     * match.
     */
    private int isExistOneJsonEntity(long autoId) {
        if (oneJsonEntities.size() > 0) {
            for (int i = 0; i < oneJsonEntities.size(); i++) {
                if (oneJsonEntities.get(i).autoId == autoId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Posted so that the reset and the load run on the handler thread. clearWaitPageFrame drops
     * every queued event and releases the lock, so a session start or full slide state replaces
     * any backlog.
     */
    private void onDrawFirstFrame(final PolyvLiveOnSliceParent onSliceParent, final long autoId, final int pageId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                clearWaitPageFrame();
                synchronized (PolyvLiveSurfaceView.this) {
                    // The lock was just released, so this branch is only taken when another thread
                    // takes it between the two synchronized steps.
                    if (drawPageLock) { // 等待绘图锁空闲
                        onWaitSliceControls.add(onSliceParent);
                    } else {
                        getPPTPicturesAndDraw(autoId, pageId);
                    }
                }
            }
        });
    }

    /**
     * Takes the lock before either path; it is released only by the Glide listener, a failed list
     * fetch or clearWaitPageFrame, so every path must end in one of these.
     */
    private void getPPTPicturesAndDraw(final long autoId, final int pageId) {
        drawPageLock = true;
        int i;
        if ((i = isExistOneJsonEntity(autoId)) > -1) { // 已获取过该ppt的图片地址列表
            // pageId is used directly as the index into the deck's image list.
            String url = oneJsonEntities.get(i).images.imageUrls.get(pageId);
            // Loads the image as a bitmap scaled to this view's measured size; the result reaches
            // GlideRequestListener, which paints it and releases the lock.
            requestManager.load(url).asBitmap().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new GlideRequestListener(autoId, pageId)).into(getMeasuredWidth(), getMeasuredHeight()); // 刷新当前ppt页
        } else { // 先获取该ppt的图片地址列表
            // The deck is not cached yet, so its address list is fetched first with
            // getPicUrlDataCount retries and cached before the image load starts.
            mOneJson.getPPTPictures(autoId, getPicUrlDataCount, new PolyvLiveOneJsonListener() {
                @Override
                public void success(PolyvLiveOneJsonEntity successEntity) {
                    oneJsonEntities.add(successEntity);
                    String url = successEntity.images.imageUrls.get(pageId);
                    requestManager.load(url).asBitmap().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new GlideRequestListener(autoId, pageId)).into(getMeasuredWidth(), getMeasuredHeight());
                }

                @Override
                public void fail(String failTips, int code) {
                    // The lock is released here, but no queued event is started until the next
                    // load or repaint finishes.
                    drawPageLock = false;
                    callonError(String.format("获取ppt图片数据失败(%s)", failTips), code);
                }
            });
        }
    }

    @Override
    public boolean isPPTViewCanMove() {
        return isPPTViewCanMove;
    }

    @Override
    public boolean isResumeStatus() {
        return !isDoPause;
    }

    /**
     * Called before the video area resizes. The current margins of the small window are saved,
     * then it is pinned to the top-right corner: with a grandparent 1080 wide and a window 300
     * wide, leftMargin becomes 780. Grandparents other than Relative, Linear or Frame layouts
     * leave it untouched.
     */
    @Override
    public void videoViewPPTLiveLayoutChange() { // pptView在videoView大小变化前记录Layout.LayoutParams
        if (isPPTViewCanMove) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams parent = null;
                    if (getParent().getParent() instanceof RelativeLayout) {
                        parent = (RelativeLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else if (getParent().getParent() instanceof LinearLayout) {
                        parent = (LinearLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else if (getParent().getParent() instanceof FrameLayout) {
                        parent = (FrameLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else {
                        return;
                    }
                    layoutChange_left = ((ViewGroup.MarginLayoutParams) parent).leftMargin;
                    layoutChange_top = ((ViewGroup.MarginLayoutParams) parent).topMargin;
                    ((ViewGroup.MarginLayoutParams) parent).topMargin = 0;
                    ((ViewGroup.MarginLayoutParams) parent).leftMargin = ((View) getParent().getParent()).getMeasuredWidth() - ((ViewGroup.MarginLayoutParams) parent).width;
                    ((View) getParent()).setLayoutParams(parent);
                }
            });
        }
    }

    /**
     * Called after the resize; it runs only when margins were saved, and they are clamped so the
     * window stays inside the grandparent: a saved top of 900 with a grandparent 1000 high and a
     * window 200 high gives 800. Resetting to -1 makes a second call do nothing.
     */
    @Override
    public void videoViewPPTLiveLayoutResume() { // pptView在videoView大小变化后还原Layout.LayoutParams
        if (isPPTViewCanMove && layoutChange_top > -1 && layoutChange_left > -1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams parent = null;
                    if (getParent().getParent() instanceof RelativeLayout) {
                        parent = (RelativeLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else if (getParent().getParent() instanceof LinearLayout) {
                        parent = (LinearLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else if (getParent().getParent() instanceof FrameLayout) {
                        parent = (FrameLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else {
                        return;
                    }
                    ((ViewGroup.MarginLayoutParams) parent).topMargin = Math.min(layoutChange_top, ((View) getParent().getParent()).getMeasuredHeight() - ((ViewGroup.MarginLayoutParams) parent).height);
                    ((ViewGroup.MarginLayoutParams) parent).leftMargin = Math.min(layoutChange_left, ((View) getParent().getParent()).getMeasuredWidth() - ((ViewGroup.MarginLayoutParams) parent).width);
                    ((View) getParent()).setLayoutParams(parent);
                    layoutChange_left = layoutChange_top = -1;
                }
            });
        }
    }

    /**
     * Only the movable small window is repositioned. Using the larger and smaller of the
     * grandparent's measured sides yields the portrait height and width whether or not the
     * grandparent has been remeasured for the new orientation yet.
     */
    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPPTViewCanMove) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams child = null;
                    if (getParent().getParent() instanceof RelativeLayout) {
                        child = (RelativeLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else if (getParent().getParent() instanceof LinearLayout) {
                        child = (LinearLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else if (getParent().getParent() instanceof FrameLayout) {
                        child = (FrameLayout.LayoutParams) ((View) getParent()).getLayoutParams();
                    } else {
                        return;
                    }
                    int maxHeight = ((View) getParent().getParent()).getMeasuredHeight();
                    int maxWidth = ((View) getParent().getParent()).getMeasuredWidth();
                    // Portrait restores the margins saved before a resize if present, otherwise
                    // those saved on entering landscape, each clamped to stay inside the screen.
                    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ((ViewGroup.MarginLayoutParams) child).topMargin = Math.min(layoutChange_top > -1 ? layoutChange_top : portrait_top, Math.max(maxHeight, maxWidth) - ((ViewGroup.MarginLayoutParams) child).height);
                        ((ViewGroup.MarginLayoutParams) child).leftMargin = Math.min(layoutChange_left > -1 ? layoutChange_left : portrait_left, Math.min(maxHeight, maxWidth) - ((ViewGroup.MarginLayoutParams) child).width);
                        ((View) getParent()).setLayoutParams(child);
                    } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Entering landscape saves the portrait margins first, then pins the
                        // window to the top-right corner using the longer side as the width.
                        portrait_left = ((ViewGroup.MarginLayoutParams) child).leftMargin;
                        portrait_top = ((ViewGroup.MarginLayoutParams) child).topMargin;

                        ((ViewGroup.MarginLayoutParams) child).topMargin = 0;
                        ((ViewGroup.MarginLayoutParams) child).leftMargin = Math.max(maxHeight, maxWidth) - ((ViewGroup.MarginLayoutParams) child).width;
                        ((View) getParent()).setLayoutParams(child);

                    }
                }
            });
        }
    }

    public int getLayoutChange_left() {
        return layoutChange_left;
    }

    /**
     * Setting -1 marks that no margin was saved, which makes videoViewPPTLiveLayoutResume do
     * nothing and makes portrait restore fall back to the portrait values.
     */
    @Override
    public void setLayoutChange_left(int layoutChange_left) {
        this.layoutChange_left = layoutChange_left;
    }

    public int getLayoutChange_top() {
        return layoutChange_top;
    }

    @Override
    public void setLayoutChange_top(int layoutChange_top) {
        this.layoutChange_top = layoutChange_top;
    }

    public int getPortrait_left() {
        return portrait_left;
    }

    @Override
    public void setPortrait_left(int portrait_left) {
        this.portrait_left = portrait_left;
    }

    public int getPortrait_top() {
        return portrait_top;
    }

    @Override
    public void setPortrait_top(int portrait_top) {
        this.portrait_top = portrait_top;
    }

    /**
     * videoView大小测量完毕
     */
    @Override
    public void videoViewMeasureFinish() {
        // Swaps are refused until this call. A swap requested earlier and recorded in
        // hasChangeLocationMessage is replayed once, and the listener is then told that swapping
        // is allowed.
        isVideoViewMeasureFinish = true;
        if (hasChangeLocationMessage) {
            hasChangeLocationMessage = !hasChangeLocationMessage;
            doSwapLocation(waitViewCanMove);
        }
        callOnCanSwap(true);
    }

    /**
     * 设置弹幕可见度
     */
    private void setDanmakuVisibility(final int visibility) {
        // The danmaku container moves with the video during a swap, so it is looked up in the
        // video's parent when the slides are small and in the slide parent otherwise; its first
        // child is the danmaku view, whose on-screen items are cleared before the visibility
        // changes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isPPTViewCanMove && videoViewDanmakuIndex != -1) {
                    View danmakuView = ((ViewGroup) getVideoViewParent().getChildAt(videoViewDanmakuIndex)).getChildAt(0);
                    if (danmakuView != null) {
                        if (danmakuView instanceof DanmakuSurfaceView) {
                            ((DanmakuSurfaceView) danmakuView).clearDanmakusOnScreen();
                        } else if (danmakuView instanceof DanmakuTextureView) {
                            ((DanmakuTextureView) danmakuView).clearDanmakusOnScreen();
                        } else if (danmakuView instanceof DanmakuView) {
                            ((DanmakuView) danmakuView).clearDanmakusOnScreen();
                        }
                        danmakuView.setVisibility(visibility);
                    }
                } else if (!isPPTViewCanMove && pptViewDanmakuIndex != -1) {
                    View danmakuView = ((ViewGroup) ((ViewGroup) getParent()).getChildAt(pptViewDanmakuIndex)).getChildAt(0);
                    if (danmakuView != null) {
                        if (danmakuView instanceof DanmakuSurfaceView) {
                            ((DanmakuSurfaceView) danmakuView).clearDanmakusOnScreen();
                        } else if (danmakuView instanceof DanmakuTextureView) {
                            ((DanmakuTextureView) danmakuView).clearDanmakusOnScreen();
                        } else if (danmakuView instanceof DanmakuView) {
                            ((DanmakuView) danmakuView).clearDanmakusOnScreen();
                        }
                        danmakuView.setVisibility(visibility);
                    }
                }
            }
        });
    }

    /**
     * 设置view可见度
     */
    private void setViewVisibility(final int visibility, final View... views) {
        // Visibility is applied to whatever stands for each view on screen: whichever of the
        // slides or the video sits in the small window is shown or hidden through its parent
        // container, and the other through the view itself.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (View view : views) {
                    if (view != null) {
                        if (isPPTViewCanMove) {
                            if (view.equals(PolyvLiveSurfaceView.this)) {
                                ((View) getParent()).setVisibility(visibility); // 设置画中画可见度
                            } else {
                                view.setVisibility(visibility); // 设置视频可见度
                            }
                        } else {
                            if (view.equals(isPlayback ? mPlaybackVideoView : mVideoView)) {
                                getVideoViewParent().setVisibility(visibility); // 设置视频可见度
                            } else {
                                view.setVisibility(visibility); // 设置画中画可见度
                            }
                        }
                    }
                }
            }
        });
        // swapLocation acts only when both views and their parents are visible, so showing views
        // re-applies the last requested layout.
        if (visibility == View.VISIBLE) {
            doSwapLocation(waitViewCanMove);
        }
    }

    /**
     * 替换视图可见度
     *
     * @param viewType 1:ppt 2:视频 3:视频和ppt 4:弹幕 5:视频、ppt和弹幕
     */
    private void setViewVisibility(int visibility, int viewType, View... views) {
        // Types 4 and 5 include the danmaku; every other type, including unknown ones, only
        // affects the views passed in.
        switch (viewType) {
            case 4:
                setDanmakuVisibility(visibility);
                break;
            case 5:
                setDanmakuVisibility(visibility);
                setViewVisibility(visibility, views);
                break;
            default:
                setViewVisibility(visibility, views);
                break;
        }
    }

    /**
     * Unknown types fall through the switch and change nothing; type 4 passes an empty array
     * because only the danmaku is hidden.
     */
    @Override
    public void hideView(int viewType) {
        switch (viewType) {
            case 1:
                setViewVisibility(View.INVISIBLE, viewType, new View[]{this});
                break;
            case 2:
                setViewVisibility(View.INVISIBLE, viewType, new View[]{isPlayback ? mPlaybackVideoView : mVideoView});
                break;
            case 3:
                setViewVisibility(View.INVISIBLE, viewType, new View[]{this, isPlayback ? mPlaybackVideoView : mVideoView});
                break;
            case 4:
                setViewVisibility(View.INVISIBLE, viewType, new View[0]);
                break;
            case 5:
                setViewVisibility(View.INVISIBLE, viewType, new View[]{this, isPlayback ? mPlaybackVideoView : mVideoView});
                break;
        }
    }

    /**
     * Mirrors hideView with VISIBLE, so each call also re-applies the last requested swap.
     */
    @Override
    public void showView(int viewType) {
        switch (viewType) {
            case 1:
                setViewVisibility(View.VISIBLE, viewType, new View[]{this});
                break;
            case 2:
                setViewVisibility(View.VISIBLE, viewType, new View[]{isPlayback ? mPlaybackVideoView : mVideoView});
                break;
            case 3:
                setViewVisibility(View.VISIBLE, viewType, new View[]{this, isPlayback ? mPlaybackVideoView : mVideoView});
                break;
            case 4:
                setViewVisibility(View.VISIBLE, viewType, new View[0]);
                break;
            case 5:
                setViewVisibility(View.VISIBLE, viewType, new View[]{this, isPlayback ? mPlaybackVideoView : mVideoView});
                break;
        }
    }

    ////////////////////////////// 切换视频和画中画 ///////////////////////////////
    @Override
    public void setVideoViewSwapToLayoutIndex(int[] swapIndex, int danmakuIndex) {
        videoViewSwapIndex = swapIndex;
        videoViewDanmakuIndex = danmakuIndex;
    }

    @Override
    public void setPPTViewDefaultIndex(int index, int danmakuIndex) {
        pptViewIndex = index;
        pptViewDanmakuIndex = danmakuIndex;
    }

    /**
     * Dragging is active only while the slides sit in the small window and the player wants
     * gestures; otherwise events go to the normal SurfaceView handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPPTViewCanMove && isNeedGestureDetector()) {
            // lastX and lastY are kept from touch-down and not updated while moving: getX is
            // relative to this view, which moves with the window, so the offset from the
            // touch-down point is the step of each event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastX = event.getX();
                lastY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float moveX = event.getX();
                float moveY = event.getY();
                int gapX = (int) (moveX - lastX);
                int gapY = (int) (moveY - lastY);

                View moveView = (View) getParent();
                int destX = moveView.getLeft() + gapX;
                int destY = moveView.getTop() + gapY;

                int parentWidth = ((View) moveView.getParent()).getMeasuredWidth();
                int parentHeight = ((View) moveView.getParent()).getMeasuredHeight();

                // The left and top edges stop at 0 when moving toward them.
                if (gapX < 0 && destX < 0) {
                    destX = 0;
                }
                if (gapY < 0 && destY < 0) {
                    destY = 0;
                }

                // Right and bottom edges stop at the parent's size: with a parent 1000 wide, a
                // window from 650 to 950 and a step of 80, the right edge would reach 1030, so
                // destX becomes 650 + 50 = 700.
                if (gapX > 0) {
                    if (moveView.getRight() + gapX > parentWidth) {
                        destX = moveView.getLeft() + (parentWidth - moveView.getRight());
                    }
                }

                if (gapY > 0) {
                    if (moveView.getBottom() + gapY > parentHeight) {
                        destY = moveView.getTop() + (parentHeight - moveView.getBottom());
                    }
                }

                ViewGroup.LayoutParams moveParams = null;
                if (getParent().getParent() instanceof RelativeLayout) {
                    moveParams = (RelativeLayout.LayoutParams) moveView.getLayoutParams();
                } else if (getParent().getParent() instanceof LinearLayout) {
                    moveParams = (LinearLayout.LayoutParams) moveView.getLayoutParams();
                } else if (getParent().getParent() instanceof FrameLayout) {
                    moveParams = (FrameLayout.LayoutParams) moveView.getLayoutParams();
                } else {
                    // Parents other than the three supported layouts still consume the event but
                    // do not move the window.
                    return true;
                }
                ((ViewGroup.MarginLayoutParams) moveParams).leftMargin = destX;
                ((ViewGroup.MarginLayoutParams) moveParams).topMargin = destY;
                moveView.setLayoutParams(moveParams);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                lastX = 0;
                lastY = 0;
            }
            // Every event is consumed in drag mode, so the slides never receive clicks while they
            // can be dragged.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * 设置所有view可见度
     */
    private void setAllViewVisibility(int visibility, int[] saveVisibility) {
        // Slot 0 receives the old visibility of the slide side and slot 1 that of the video side,
        // where a side sitting in the small window is its parent container; setAllViewVisibility
        // with only the array restores them the same way.
        for (View view : new View[]{this, isPlayback ? mPlaybackVideoView : mVideoView}) {
            if (view != null) {
                if (isPPTViewCanMove) {
                    if (view.equals(this)) {
                        saveVisibility[0] = ((View) getParent()).getVisibility();
                        ((View) getParent()).setVisibility(visibility); // 设置画中画可见度
                    } else {
                        saveVisibility[1] = view.getVisibility();
                        view.setVisibility(visibility); // 设置视频可见度
                    }
                } else {
                    if (view.equals(isPlayback ? mPlaybackVideoView : mVideoView)) {
                        saveVisibility[1] = getVideoViewParent().getVisibility();
                        getVideoViewParent().setVisibility(visibility); // 设置视频可见度
                    } else {
                        saveVisibility[0] = view.getVisibility();
                        view.setVisibility(visibility); // 设置画中画可见度
                    }
                }
            }
        }
    }

    /**
     * 恢复所有view可见度
     */
    private void setAllViewVisibility(int[] saveVisibility) {
        // Must be called while isPPTViewCanMove still has the value used when saving, or the saved
        // states are written back to the other containers.
        for (View view : new View[]{this, isPlayback ? mPlaybackVideoView : mVideoView}) {
            if (view != null) {
                if (isPPTViewCanMove) {
                    if (view.equals(this)) {
                        ((View) getParent()).setVisibility(saveVisibility[0]); // 设置画中画可见度
                    } else {
                        view.setVisibility(saveVisibility[1]); // 设置视频可见度
                    }
                } else {
                    if (view.equals(isPlayback ? mPlaybackVideoView : mVideoView)) {
                        getVideoViewParent().setVisibility(saveVisibility[1]); // 设置视频可见度
                    } else {
                        view.setVisibility(saveVisibility[0]); // 设置画中画可见度
                    }
                }
            }
        }
    }

    @Override
    public void setCanSwapListener(PolyvLivePPTCanSwapListener canSwapListener) {
        mCanSwapListener = canSwapListener;
    }

    /**
     * 调用是否可以切换画中画和视频回调
     */
    private void callOnCanSwap(final boolean isCanSwap) {
        // Posted to the handler; swapping is reported as allowed after the video is measured and
        // as not allowed in prepareForNext.
        if (mCanSwapListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCanSwapListener != null) {
                        mCanSwapListener.canSwap(isCanSwap);
                    }
                }
            });
        }
    }

    @Override
    public boolean swapLocation(boolean isPPTCanMove) {
        return waittingSwapLocation(isPPTCanMove, false);
    }

    /**
     * waitViewCanMove is stored before posting, so resume and showView re-apply this request even
     * if the posted swap is skipped.
     */
    private boolean waittingSwapLocation(final boolean isPPTCanMove, final boolean waittingSetting) {
        if (!isVideoViewMeasureFinish) {
            return false;
        }
        waitViewCanMove = isPPTCanMove; // 保存此次切换视频和画中画的请求
        handler.post(new Runnable() {
            @Override
            public void run() {
                swapLocation(isPPTCanMove, true, true, waittingSetting);
            }
        });
        return true;
    }

    /**
     * Both calls post to the same handler and run in order: first back to video-in-main, then
     * slides-in-small with the z-order of the slide surface left to surfaceCreated.
     */
    @Override
    public boolean waittingSwapLocationSur() {
        swapLocation(false); // 先切换回视频
        return waittingSwapLocation(true, true);
    }

    /**
     * 切换画中画和视频
     *
     * @param syncVisibility 是否同步还原view可见度
     * @param waittingSetting 是否是等待surfaceCreated方法中setZOrderMediaOverlay()属性配置
     */
    private void swapLocation(boolean isPPTViewCanMove, boolean isIgnorePause, boolean syncVisibility, boolean waittingSetting) {
        // Asking for the current layout does nothing, which also keeps the repeated swap calls
        // from resume and showView harmless.
        if (this.isPPTViewCanMove == isPPTViewCanMove) {
            return;
        }
        // Slot 0 holds the picture-in-picture side and slot 1 the video side. They are restored
        // below whether or not the swap succeeds.
        int[] saveVisibility = new int[2]; // {画中画visibility, 视频visibility}
        // Views are made visible for the duration of the swap because the visibility check below
        // would otherwise skip it.
        if (syncVisibility) {
            setAllViewVisibility(View.VISIBLE, saveVisibility);
        }
        if (getVisibility() == VISIBLE && ((View) getParent()).getVisibility() == VISIBLE && getVideoViewVisibility() == VISIBLE && getVideoViewParent().getVisibility() == VISIBLE) {
            boolean isSwapSuccess = true;
            // Without indices the request is dropped and waitViewCanMove is put back, so later
            // resumes do not retry it; error 2001 is reported.
            if (videoViewSwapIndex == null) { // 交换视图初始化信息为空
                waitViewCanMove = this.isPPTViewCanMove;
                isSwapSuccess = false;
                callonError(String.format("videoView交换索引不能为空(%s)","videoViewSwapIndex is "+ videoViewSwapIndex), 2001);
            } else {
                ViewGroup videoViewParent = getVideoViewParent(); // videoView父布局
                ViewGroup pptViewParent = (ViewGroup) getParent(); // pptView父布局
                if (isPPTViewCanMove) { // 切换后ppt在小窗口
                    // Moving the slides into the small window: each child of the video parent goes
                    // into the slide parent, and this view goes into the video's old parent.
                    int videoViewChildCount = videoViewParent.getChildCount(); // 准备被交换的视图数
                    if (videoViewChildCount == videoViewSwapIndex.length) {
                        // A paused view only swaps when the caller ignores pause.
                        if (isDoPause && !isIgnorePause) {
                            return;
                        }
                        for (int i = 0; i < videoViewChildCount; i++) {
                            // 总是删除videoViewParent的第0个child
                            View child = videoViewParent.getChildAt(0); // 移除后后面的child前移
                            videoViewParent.removeView(child);
                            if (child == (isPlayback ? mPlaybackVideoView : mVideoView)) {
                                // The video becomes the main surface, so its render surface is
                                // taken off the media overlay layer.
                                IRenderView renderView = getVideoViewRenderView();
                                if (renderView instanceof SurfaceRenderView) {
                                    ((SurfaceRenderView) renderView).setZOrderMediaOverlay(false);
                                }
                            }
                            // The slide view is still in this parent here, so targets past its
                            // slot are shifted by one: with pptViewIndex 1 and indices {0, 2}, the
                            // children go to 0 and 3, and removing this view afterwards leaves
                            // them at 0 and 2.
                            pptViewParent.addView(child, videoViewSwapIndex[i] > pptViewIndex ? videoViewSwapIndex[i] + 1 : videoViewSwapIndex[i]); // 交换到pptView父布局上，位于pptView之后的index偏后1个
                        }
                        // videoView切换为大画面，立即更改ar
                        setVideoViewAspectRatio(false);

                        pptViewParent.removeView(this); // 移除draw视图
                        // 等待surfaceCreated方法中属性配置时不在此处setZOrder
                        if (!waittingSetting) {
                            // The slide surface is now in the small window and must draw over the
                            // video surface; when waiting for surfaceCreated that setting is left
                            // to the caller.
                            setZOrderMediaOverlay(true);
                        }
                        videoViewParent.addView(this, 0); // 将draw视图添加到videoViewParent
                        // 2个videoParent切换，通知弹幕view重新绘制
                        reInvalidatePptDanmaku(pptViewParent, true);
                    } else {
                        isSwapSuccess = false;
                        waitViewCanMove = this.isPPTViewCanMove;
                        callonError(String.format("videoView交换索引设置错误(%s)","videoView parent getChildCount is "+ videoViewChildCount + ", but swapIndexCount is "+ videoViewSwapIndex.length), 2002);
                    }
                } else { // 切换后视频在小窗口
                    // Moving the video back into the main area; the video's current parent is the
                    // small window here.
                    if (isDoPause && !isIgnorePause) {
                        return;
                    }
                    // Children are collected by index before anything moves, so the indices still
                    // refer to the original order.
                    List<View> pptDraw = new ArrayList<>();
                    for (int i = 0; i < videoViewSwapIndex.length; i++) {
                        pptDraw.add(videoViewParent.getChildAt(videoViewSwapIndex[i]));
                    }
                    pptViewParent.removeView(this); // 移除draw视图
                    // The slide view returns to the main area below media overlays, and the
                    // video's render surface is raised to the overlay layer for the small window.
                    setZOrderMediaOverlay(false);
                    videoViewParent.addView(this, pptViewIndex); // 将draw视图添加到videoViewParent
                    for (int i = 0; i < pptDraw.size(); i++) {
                        View child = pptDraw.get(i);
                        videoViewParent.removeView(child);
                        if (child == (isPlayback ? mPlaybackVideoView : mVideoView)) {
                            IRenderView renderView = getVideoViewRenderView();
                            if (renderView instanceof SurfaceRenderView) {
                                ((SurfaceRenderView) renderView).setZOrderMediaOverlay(true);
                            }
                        }
                        // Moved children are placed at indices 0 to n-1 in the main parent, in the
                        // order of the index array.
                        pptViewParent.addView(child, i); // 交换到pptView父布局上
                    }
                    // videoView切换为画中画，立即更改ar
                    setVideoViewAspectRatio(true);
                    // 2个videoParent切换，通知弹幕view重新绘制
                    reInvalidateVideoViewDanmaku(videoViewParent, true);
                }

                // isPPTViewCanMove changes only when the views were actually moved; a skipped swap
                // leaves the old layout recorded.
                if (isSwapSuccess) {
                    this.isPPTViewCanMove = isPPTViewCanMove;
                }
            }
        }
        // Restores the states saved above; isPPTViewCanMove may have flipped, so the saved values
        // land on the containers of the new layout.
        if (syncVisibility) {
            setAllViewVisibility(saveVisibility);
        }
    }

    private void swapLocation(boolean isPPTViewCanMove, boolean isIgnorePause, boolean syncVisibility) {
        swapLocation(isPPTViewCanMove, isIgnorePause, syncVisibility, false);
    }

    /**
     * Posts the swap without forcing visibility, so it is skipped unless all four views are
     * already visible.
     */
    private void swapLocation(final boolean isPPTViewCanMove, final boolean isIngorePause) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                swapLocation(isPPTViewCanMove, isIngorePause, false);
            }
        });
    }

    /**
     * 切换视频和画中画
     *
     * @param isPPTCanMove 画中画是否可以移动
     */
    private void doSwapLocation(boolean isPPTCanMove) {
        // Does not ignore pause, so a paused view only records the request.
        doSwapLocation(isPPTCanMove, false);
    }

    /**
     * 切换视频和画中画
     *
     * @param isPPTCanMove 画中画是否可以移动
     * @param isIngorePause 是否忽略暂停状态进行切换
     */
    private void doSwapLocation(boolean isPPTCanMove, boolean isIngorePause) {
        // The request is stored first so that videoViewMeasureFinish, resume or showView can
        // replay it later.
        waitViewCanMove = isPPTCanMove; // 保存画中画是否可以移动的状态
        if (isVideoViewMeasureFinish) {
            swapLocation(isPPTCanMove, isIngorePause);
        } else {
            hasChangeLocationMessage = true; // videoView没有测量完毕，切换视频和画中画请求由hasChangeLocationMessage保存
        }
    }

    /**
     * Uses the player chosen by the last initParams call; the helpers below throw if that player
     * was never set.
     */
    private ViewGroup getVideoViewParent() {
        return (ViewGroup) (isPlayback ? mPlaybackVideoView.getParent() : mVideoView.getParent());
    }

    private int getVideoViewVisibility() {
        return isPlayback ? mPlaybackVideoView.getVisibility() : mVideoView.getVisibility();
    }

    private boolean isNeedGestureDetector() {
        return isPlayback ? mPlaybackVideoView.getNeedGestureDetector() : mVideoView.getNeedGestureDetector();
    }

    private IRenderView getVideoViewRenderView() {
        return isPlayback ? mPlaybackVideoView.getRenderView() : mVideoView.getRenderView();
    }

    /**
     * true selects fill-parent for the small window and false fit-parent for the main area;
     * playback passes the raw codes 1 and 0, while live uses the named constants.
     */
    private boolean setVideoViewAspectRatio(boolean isFillParent) {
        return isPlayback ? mPlaybackVideoView.setAspectRatio(isFillParent ? 1 : 0) :
                mVideoView.setAspectRatio(isFillParent ? PolyvLivePlayerScreenSize.AR_ASPECT_FILL_PARENT : PolyvLivePlayerScreenSize.AR_ASPECT_FIT_PARENT);
    }

    /**
     * 设置回放需要的参数
     * @param playerView 回放播放器
     */
    @Override
    public void initParams(@NonNull PolyvVideoView playerView) {
        // Switches the view to playback mode: the chat listener is not installed, so slides come
        // only from setPPTPlaybackData.
        isPlayback = true;
        mPlaybackVideoView = playerView;
    }

    /**
     * Collects the events just before index whose timestamps lie within 1000 ms of
     * currentTimestamp, walking backwards and prepending so the list ends oldest first, then draws
     * them. With current 12500 and earlier events at 11800 and 11000, only the 11800 event is
     * collected.
     */
    private void onDrawTweenFrame(int index, long currentTimestamp, List<PolyvLivePPTContentEntity> pptDataEntities, LinkedList<PolyvLiveOnSliceParent> drawPageEntities) { // 处理补间帧
        int preIndex = index - 1;
        if (preIndex < 0) {
            onDrawTweenFrameData(drawPageEntities);
            return;
        } else { // 处理基本帧
            // The data passed here is already filtered, so it holds only open, start and
            // page-switch control events.
            PolyvLiveOnSliceParent onSliceParent = pptDataEntities.get(preIndex).onSliceParent;

            if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
                PolyvLiveOnSliceOpen open = (PolyvLiveOnSliceOpen) onSliceParent;
                long openTime = open.data.timeStamp;
                if (currentTimestamp - openTime < 1000) {
                    if (openTime > 0) {
                        drawPageEntities.addFirst(onSliceParent);
                        onDrawTweenFrame(preIndex, currentTimestamp, pptDataEntities, drawPageEntities);
                    }
                } else {
                    onDrawTweenFrameData(drawPageEntities);
                    return;
                }
            } else if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                PolyvLiveOnSliceControl onSliceControlEntity = (PolyvLiveOnSliceControl) onSliceParent;
                long time = onSliceControlEntity.data.timeStamp;
                if (currentTimestamp - time < 1000) {
                    drawPageEntities.addFirst(onSliceParent);
                    onDrawTweenFrame(preIndex, currentTimestamp, pptDataEntities, drawPageEntities);
                } else {
                    onDrawTweenFrameData(drawPageEntities);
                    return;
                }
            } else if (onSliceParent instanceof PolyvLiveOnSliceStart) {
                PolyvLiveOnSliceStart onSliceStart = (PolyvLiveOnSliceStart) onSliceParent;
                long time = onSliceStart.timeStamp;
                if (currentTimestamp - time < 1000) {
                    if (time > 0) {
                        drawPageEntities.addFirst(onSliceParent);
                        onDrawTweenFrame(preIndex, currentTimestamp, pptDataEntities, drawPageEntities);
                    }
                } else {
                    onDrawTweenFrameData(drawPageEntities);
                    return;
                }
            }
        }
    }

    /**
     * Each page is requested through onDrawSwitchPageFrame; while one load holds the lock the rest
     * queue, so the pages load in order and the caller's own page is queued after them.
     */
    private void onDrawTweenFrameData(List<PolyvLiveOnSliceParent> drawPageEntities) { // 绘制补间帧
        for (int i = 0; i < drawPageEntities.size(); i++) {
            PolyvLiveOnSliceParent onSliceParent = drawPageEntities.get(i);
            if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
                PolyvLiveOnSliceOpen open = (PolyvLiveOnSliceOpen) onSliceParent;
                onDrawSwitchPageFrame(open, open.data.autoId, open.data.pageId);
            } else if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                PolyvLiveOnSliceControl onSliceControl = (PolyvLiveOnSliceControl) onSliceParent;
                // Only page-switch controls change the slide; other control types are skipped.
                if ("switchpage".equals(onSliceControl.data.type)) {
                    onDrawSwitchPageFrame(onSliceControl, onSliceControl.data.autoId, onSliceControl.data.pageId);
                }
            } else if (onSliceParent instanceof PolyvLiveOnSliceStart) {
                PolyvLiveOnSliceStart onSliceStart = (PolyvLiveOnSliceStart) onSliceParent;
                if (onSliceStart.data.autoId != -1) {
                    onDrawSwitchPageFrame(onSliceStart, onSliceStart.data.autoId, onSliceStart.data.pageId);
                }
            }
        }
    }

    /**
     * The tree is sorted newest first, so the first key at or before the position is the latest
     * screen-share event: with keys 60000 true and 20000 false and position 45500, 60000 is passed
     * over and false applies. With none reached, the video stays in the main area.
     */
    private void doPlaybackSwapLocation(TreeMap<Long, Boolean> isSwapIdTrees, long currentPosition) { // 视频和画中画切换
        if (isDoPause) {
            return;
        }
        for (long swapPosition : isSwapIdTrees.keySet()) {
            if (currentPosition >= swapPosition) {
                doSwapLocation(isSwapIdTrees.get(swapPosition), false);
                return;
            }
        }
        doSwapLocation(false, false);
    }

    @Override
    public List<PolyvLivePPTContentEntity> getPrePPTPlaybackData() {
        // Falls back to the current list when no earlier one was kept.
        return prePptData != null ? prePptData : getPPTPlaybackData();
    }

    @Override
    public List<PolyvLivePPTContentEntity> getPPTPlaybackData() {
        return pptData;
    }

    @Override
    public void setPPTPlaybackData(List<PolyvLivePPTContentEntity> pptData) {
        setPPTPlaybackData(pptData, true);
    }

    @Override
    public void setPPTPlaybackData(String sessionId, String channelId, boolean mediaType) {
        setPPTPlaybackData(sessionId, channelId, mediaType, true);
    }

    /**
     * Any earlier fetch is cancelled and the old state reset before the request starts, so the
     * previous slides stop updating at once; on success the reset is skipped because it already
     * ran.
     */
    @Override
    public void setPPTPlaybackData(String sessionId, String channelId, boolean mediaType, final boolean isPPTResumeDraw) {
        livePPTContent.shutdown();
        resetPPTData(isPPTResumeDraw);
        livePPTContent.getPPTContent(channelId, sessionId, mediaType, getPPTPlaybackDataCount, new PolyvLivePPTContentListener() {
            @Override
            public void success(List<PolyvLivePPTContentEntity> pptDatas) {
                setPPTPlaybackData(pptDatas, isPPTResumeDraw, true);
            }

            @Override
            public void fail(String failTips, int code) {
                // A failed fetch leaves the view reset with no polling task.
                callonError(String.format("获取ppt数据失败(%s)", failTips), code);
            }
        });
    }

    @Override
    public void setPPTPlaybackData(List<PolyvLivePPTContentEntity> pptData, boolean isPPTResumeDraw) {
        setPPTPlaybackData(pptData, isPPTResumeDraw, false);
    }

    /**
     * Stops the old polling task, clears pages, strokes and the canvas, and puts the video back
     * into the main area right away; clearing playbackLastParent makes the first tick of the next
     * task draw its event.
     */
    private synchronized void resetPPTData(boolean isPPTResumeDraw) {
        if (isPPTResumeDraw) {
            mPlaybackVideoView.setPPTStatus(false); // 重置videoView的ppt状态
        }
        if (playbackSchedule != null) {
            playbackSchedule.shutdownNow();
            playbackSchedule = null;
        }
        prepareForNext();
        if (isPPTViewCanMove) {
            swapLocation(false, true, true); // 清空视频和画中画切换设置
        }

        playbackLastParent = null;
    }

    /**
     * 设置pptData用于回放
     */
    private synchronized void setPPTPlaybackData(final List<PolyvLivePPTContentEntity> pptData, final boolean isPPTResumeDraw, boolean isSkipReset) {
        // The replaced list is kept so getPrePPTPlaybackData can return it.
        prePptData = this.pptData;// 保留之前的数据
        this.pptData = pptData;
        if (!isSkipReset) {
            resetPPTData(isPPTResumeDraw);
        }
        if (pptData != null && pptData.size() != 0) {
            // Filtering works on a copy, so the caller's list and pptData keep every entry.
            final List<PolyvLivePPTContentEntity> data = new ArrayList<>(pptData);
            // Newest-first order lets doPlaybackSwapLocation stop at the first timestamp not after
            // the current position.
            TreeMap<Long, Boolean> isSwapIdTrees = new TreeMap<>(Collections.<Long>reverseOrder()); // 视频和画中画切换的时间点，按时间倒序
            for (int i = 0; i < data.size(); i++) { // 过滤数据
                PolyvLiveOnSliceParent onSliceParent = data.get(i).onSliceParent;
                // Removes session IDs, strokes and every control that is not a page switch;
                // screen-share controls are recorded in the tree first, and a later one with the
                // same timestamp replaces the earlier value.
                if (onSliceParent instanceof PolyvLiveOnSliceID || onSliceParent instanceof PolyvLiveOnSliceDraw || (onSliceParent instanceof PolyvLiveOnSliceControl && !"switchpage".equals(((PolyvLiveOnSliceControl) onSliceParent).data.type))) {
                    if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                        PolyvLiveOnSliceControl onSliceControl = (PolyvLiveOnSliceControl) onSliceParent;
                        if ("ScreenShare".equals(onSliceControl.data.type)) {
                            isSwapIdTrees.put(onSliceControl.data.timeStamp, onSliceControl.data.isShareOpen == 1);
                        }
                    }
                    data.remove(i);
                    // Steps back after a removal so the entry that moved into this slot is checked
                    // too.
                    i--;
                }
            }
            if (data.size() != 0) {
                // A fresh single-thread scheduler per list; the old one was shut down in
                // resetPPTData.
                playbackSchedule = Executors.newScheduledThreadPool(1);
                final TimerTask playbackTask = new TimerTask() { // 每playbackPPTRate毫秒核对一次当前数据
                    @Override
                    public void run() {
                        // Ticks do nothing until the surface has been created and, when
                        // isPPTResumeDraw is set, while the player reports that slide drawing is
                        // paused.
                        if (isFirstCreated && (!isPPTResumeDraw || mPlaybackVideoView.isPPTResume())) {
                            // The position is rounded down to whole seconds and 500 ms added:
                            // 12345 becomes 12500. With a duration of 60999, rounded to 60000, a
                            // position of 60500 is clamped to 60000, as is any position once
                            // playback has completed.
                            int currentPosition = (mPlaybackVideoView.getCurrentPosition() / 1000 * 1000) + 500; // 取当前位置的整秒，再加上500毫秒
                            int duration = mPlaybackVideoView.getDuration() / 1000 * 1000;
                            if (currentPosition > duration || mPlaybackVideoView.isCompletedState()) { // 纠正整秒到总时长
                                currentPosition = duration;
                            }
                            // Searching from the end finds the latest event at or before the
                            // position; each branch breaks after its first match, so at most one
                            // event is handled per tick.
                            for (int j = data.size() - 1; j >= 0; j--) { // 逆序查找
                                final PolyvLiveOnSliceParent onSliceParent = data.get(j).onSliceParent;
                                if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
                                    PolyvLiveOnSliceOpen open = (PolyvLiveOnSliceOpen) onSliceParent;
                                    if (open.data.timeStamp <= currentPosition) {
                                        doPlaybackSwapLocation(isSwapIdTrees, currentPosition);
                                        // The page is loaded only when the matched event changed;
                                        // otherwise the tick only re-checks the layout swap.
                                        if (onSliceParent != playbackLastParent) {
                                            playbackLastParent = onSliceParent;
                                            final List<PolyvLiveOnSliceParent> drawFrameData = new LinkedList<>();
                                            onDrawTweenFrame(j, currentPosition, data, (LinkedList<PolyvLiveOnSliceParent>) drawFrameData);
                                            onDrawSwitchPageFrame(open, open.data.autoId, open.data.pageId);
                                        }
                                        break;
                                    }
                                } else if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                                    PolyvLiveOnSliceControl onSliceControlEntity = (PolyvLiveOnSliceControl) onSliceParent;
                                    if (onSliceControlEntity.data.timeStamp <= currentPosition) {
                                        doPlaybackSwapLocation(isSwapIdTrees, currentPosition);
                                        if (onSliceParent != playbackLastParent) {
                                            playbackLastParent = onSliceParent;
                                            final List<PolyvLiveOnSliceParent> drawFrameData = new LinkedList<>();
                                            onDrawTweenFrame(j, currentPosition, data, (LinkedList<PolyvLiveOnSliceParent>) drawFrameData);
                                            if ("switchpage".equals(onSliceControlEntity.data.type)) {
                                                onDrawSwitchPageFrame(onSliceControlEntity, onSliceControlEntity.data.autoId, onSliceControlEntity.data.pageId);
                                            }
                                        }
                                        break;
                                    }
                                } else if (onSliceParent instanceof PolyvLiveOnSliceStart) {
                                    PolyvLiveOnSliceStart onSliceStart = (PolyvLiveOnSliceStart) onSliceParent;
                                    // A start event with autoId -1 carries no slide and is passed
                                    // over, so the search continues to earlier events.
                                    if (onSliceStart.data.autoId != -1 && onSliceStart.timeStamp <= currentPosition) {
                                        doPlaybackSwapLocation(isSwapIdTrees, currentPosition);
                                        if (onSliceParent != playbackLastParent) {
                                            playbackLastParent = onSliceParent;
                                            final List<PolyvLiveOnSliceParent> drawFrameData = new LinkedList<>();
                                            onDrawTweenFrame(j, currentPosition, data, (LinkedList<PolyvLiveOnSliceParent>) drawFrameData);
                                            onDrawSwitchPageFrame(onSliceStart, onSliceStart.data.autoId, onSliceStart.data.pageId);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                };
                // Runs at once and then every playbackPPTRate ms on the scheduler thread; page
                // requests from there go through the synchronized queue and layout swaps are
                // posted to the handler.
                playbackSchedule.scheduleAtFixedRate(playbackTask, 0, playbackPPTRate, TimeUnit.MILLISECONDS);
            } else {
                // The list was not empty but held no drawable events, reported as 2006; a null or
                // empty list is reported as 2005.
                callonError(String.format("ppt数据不合法(%s)","pptData valid size is 0"), 2006);
            }
        } else {
            callonError(String.format("ppt数据不合法(%s)",pptData == null ? "pptData is null" : "pptData size is 0"), 2005);
        }
    }


    /////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// ppt涂写 ///////////////////////////////
    /////////////////////////////////////////////////////////////////////////
    private List<PolyvLivePPTDrawEntity> drawEntities;

    /**
     * 清除全部ppt涂写
     */
    private synchronized void clearAllOnSliceDraw() {
        // Clears the strokes of every page but keeps the page entries; the repaint runs only if
        // something was cleared, the history merge is done and the view is not paused.
        boolean isDrawClear = false;
        for (int i = 0; i < drawEntities.size(); i++) {
            PolyvLivePPTDrawEntity drawEntity = drawEntities.get(i);
            if (drawEntity.onSliceDraws.size() > 0) {
                drawEntity.onSliceDraws.clear();
                isDrawClear = true;
            }
        }
        if (!isDoPause && isGetContentSuccess && isDrawClear) {
            selectDrawPage();
        }
    }

    /**
     * 清除ppt页的涂写
     */
    private synchronized void clearOnSliceDraw(long autoId, int pageId) {
        // Stops at the first entry for the page and repaints only if that page had strokes.
        for (int i = 0; i < drawEntities.size(); i++) {
            PolyvLivePPTDrawEntity drawEntity = drawEntities.get(i);
            if (autoId == drawEntity.autoId && pageId == drawEntity.pageId) {
                if (drawEntity.onSliceDraws.size() > 0) {
                    drawEntity.onSliceDraws.clear();
                    if (!isDoPause && isGetContentSuccess) {
                        selectDrawPage();
                    }
                }
                break;
            }
        }
    }

    /**
     * 删除id指定的画笔
     */
    private synchronized void deleteOnSliceDraw(int id, long autoId, int pageId) {
        // id is treated as a position in the page's stroke list; an id outside 0 to size-1 matches
        // nothing and removes nothing.
        for (int i = 0; i < drawEntities.size(); i++) {
            PolyvLivePPTDrawEntity drawEntity = drawEntities.get(i);
            if (autoId == drawEntity.autoId && pageId == drawEntity.pageId) {
                for (int j = 0; j < drawEntity.onSliceDraws.size(); j++) {
                    if (id == j) {
                        drawEntity.onSliceDraws.remove(drawEntity.onSliceDraws.get(j));
                        if (!isDoPause && isGetContentSuccess) {
                            selectDrawPage();
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * 添加ppt涂写
     */
    private synchronized void addOnSliceDraw(PolyvLiveOnSliceDraw onSliceDraw) {
        // 添加到已有的ppt页涂写中
        for (int i = 0; i < drawEntities.size(); i++) {
            // Text strokes with a known ID replace the stored data, so an edited text overwrites
            // its earlier version; any other stroke is appended to the page.
            PolyvLivePPTDrawEntity drawEntity = drawEntities.get(i);
            long autoId = onSliceDraw.data.autoId;
            int pageId = onSliceDraw.data.pageId;
            if (autoId == drawEntity.autoId && pageId == drawEntity.pageId) {
                if ("text".equals(onSliceDraw.data.type)) {
                    for (int j = 0; j < drawEntity.onSliceDraws.size(); j++) { // 覆写文字涂写
                        PolyvLiveOnSliceDraw normalDraw = drawEntity.onSliceDraws.get(j);
                        if (onSliceDraw.data.ID == normalDraw.data.ID) {
                            normalDraw.data = onSliceDraw.data;
                            if (!isDoPause && isGetContentSuccess) {
                                selectDrawPage();
                            }
                            return;
                        }
                    }
                }
                drawEntity.add(onSliceDraw);
                if (!isDoPause && isGetContentSuccess) {
                    selectDrawPage();
                }
                return;
            }
        }

        // 添加ppt页涂写键值对
        PolyvLivePPTDrawEntity drawEntity = new PolyvLivePPTDrawEntity();
        // No entry exists for this page yet, so one is created with the stroke as its first item.
        drawEntity.autoId = onSliceDraw.data.autoId;
        drawEntity.pageId = onSliceDraw.data.pageId;
        drawEntity.add(onSliceDraw);
        drawEntities.add(drawEntity);

        if (!isDoPause && isGetContentSuccess) {
            selectDrawPage();
        }
    }

    /**
     * Used for the live history merge; playback data is fetched through livePPTContent, so each
     * can be shut down without stopping the other.
     */
    private PolyvLivePPTContent pptContent; // ppt内容
    /**
     * While false, stroke changes are stored without repainting; drawPaint also paints strokes
     * while this is false even when the brush is closed.
     */
    private boolean isGetContentSuccess; // 是否已获取并合并ppt内容

    /**
     * 获取ppt内容，合并其中的涂写数据
     *
     * @param sesionId 场次id
     * @param channelId 频道号
     */
    private void getPPTContent(String sesionId, String channelId) {
        // 异步获取ppt全部内容，并分解后储存
        pptContent.shutdown();
        // Strokes that arrive live while the history is being fetched are kept in drawEntities and
        // merged after the replay.
        isGetContentSuccess = false;
        pptContent.getPPTContent(sesionId, channelId, getPicUrlDataCount, new PolyvLivePPTContentListener() {
            @Override
            public void success(List<PolyvLivePPTContentEntity> pptDatas) {
                // Holding the view's lock keeps live stroke events out during the replay; the
                // synchronized stroke methods re-enter the same lock.
                synchronized (PolyvLiveSurfaceView.this) {
                    List<PolyvLivePPTDrawEntity> leaveDrawEntities = new ArrayList<>(drawEntities);
                    // The history is replayed onto an empty list in its original order: deletes,
                    // page clears, strokes, and an open that clears every page.
                    drawEntities.clear();
                    for (int i = 0; i < pptDatas.size(); i++) {
                        PolyvLiveOnSliceParent onSliceParent = pptDatas.get(i).onSliceParent;
                        if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                            PolyvLiveOnSliceControl onSliceControl = (PolyvLiveOnSliceControl) onSliceParent;
                            if ("delete".equals(onSliceControl.data.type)) {
                                deleteOnSliceDraw(onSliceControl.data.ID, onSliceControl.data.autoId, onSliceControl.data.pageId);
                            } else if ("alldelete".equals(onSliceControl.data.type)) {
                                clearOnSliceDraw(onSliceControl.data.autoId, onSliceControl.data.pageId);
                            }
                        } else if (onSliceParent instanceof PolyvLiveOnSliceDraw) {
                            PolyvLiveOnSliceDraw onSliceDraw = (PolyvLiveOnSliceDraw) onSliceParent;
                            addOnSliceDraw(onSliceDraw);
                        } else if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
                            clearAllOnSliceDraw();
                        }
                    }
                    // 合并获取内容期间收到的涂写
                    for (int i = 0; i < leaveDrawEntities.size(); i++) {
                        PolyvLivePPTDrawEntity entity = leaveDrawEntities.get(i);
                        for (int j = 0; j < entity.onSliceDraws.size(); j++) {
                            addOnSliceDraw(entity.onSliceDraws.get(j));
                        }
                    }
                    // One repaint for the whole merge, rather than one per replayed stroke.
                    isGetContentSuccess = true;
                    if (!isDoPause && isGetContentSuccess) {
                        selectDrawPage();
                    }
                }
            }

            @Override
            public void fail(String failTips, int code) {
                callonError(String.format("获取ppt内容失败(%s)", failTips), code);
            }
        });
    }


    /////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// 直播状态 //////////////////////////////
    /////////////////////////////////////////////////////////////////////////
    private PolyvChatManager mChatManager;
    /**
     * Live player whose position in the layout is swapped with the slides; isPlayback chooses
     * between it and the playback player.
     */
    private PolyvLiveVideoView mVideoView;

    @Override
    public void initParams(@NonNull PolyvChatManager chatManager, @NonNull PolyvLiveVideoView videoView) {
        isPlayback = false;
        mChatManager = chatManager;
        mVideoView = videoView;
        // 设置回调，载入直播数据
        chatManager.setPptDataListener(new PolyvChatManager.PPTDataListener() {
            @Override
            public void onData(final String channelId, String event, final String jsonData) {
                // Events are ignored in playback or alone mode, though the listener stays
                // installed.
                if (isPlayback || isAlone) {
                    return;
                }
                try {
                    // A session ID event resets the state: it refetches the stroke history,
                    // applies the screen-share layout, draws the current page (dropping the queued
                    // backlog) and reports the camera state.
                    if ("onSliceID".equals(event)) {
                        PolyvLiveOnSliceID onSliceID = PolyvLiveOnSliceID.jsonToObject(jsonData);
                        // Only this event is checked for a null parse result; for the others a
                        // null result fails on field access and lands in the catch as 2003.
                        if (onSliceID == null) {
                            return;
                        }
                        getPPTContent(onSliceID.data.sessionId, channelId);
                        doSwapLocation(onSliceID.data.isShareOpen == 1);
                        onDrawFirstFrame(onSliceID, onSliceID.data.autoId, onSliceID.data.pageId);
                        callonCloseCam(onSliceID.data.isCamClosed);
                    } else if ("onSliceStart".equals(event)) {
                        PolyvLiveOnSliceStart onSliceStart = PolyvLiveOnSliceStart.jsonToObject(jsonData);
                        // -1 in autoId or isCamClosed means the start event carries no page or no
                        // camera state.
                        if (onSliceStart.data.autoId != -1) {
                            onDrawFirstFrame(onSliceStart, onSliceStart.data.autoId, onSliceStart.data.pageId);
                        }
                        if (onSliceStart.data.isCamClosed != -1) {
                            callonCloseCam(onSliceStart.data.isCamClosed);
                        }
                    } else if ("onSliceDraw".equals(event)) {
                        PolyvLiveOnSliceDraw onSliceDraw = PolyvLiveOnSliceDraw.jsonToObject(jsonData);
                        addOnSliceDraw(onSliceDraw);
                    } else if ("onSliceControl".equals(event)) {
                        PolyvLiveOnSliceControl onSliceControl = PolyvLiveOnSliceControl.jsonToObject(jsonData);
                        // Page switches queue behind a pending load, unlike session ID and start
                        // events, which drop the queue.
                        if ("switchpage".equals(onSliceControl.data.type)) {
                            onDrawSwitchPageFrame(onSliceControl, onSliceControl.data.autoId, onSliceControl.data.pageId);
                        } else if ("ScreenShare".equals(onSliceControl.data.type)) {
                            doSwapLocation(onSliceControl.data.isShareOpen == 1);
                        } else if ("closeCamera".equals(onSliceControl.data.type)) {
                            callonCloseCam(onSliceControl.data.isCamClosed);
                        } else if ("delete".equals(onSliceControl.data.type)) {
                            deleteOnSliceDraw(onSliceControl.data.ID, onSliceControl.data.autoId, onSliceControl.data.pageId);
                        } else if ("alldelete".equals(onSliceControl.data.type)) { // 清除该页涂写
                            clearOnSliceDraw(onSliceControl.data.autoId, onSliceControl.data.pageId);
                        }
                    } else if ("onSliceOpen".equals(event)) {
                        clearAllOnSliceDraw();
                    }
                } catch (Exception e) {
                    callonError(String.format("数据异常(%s)", e.getMessage()), 2003);
                }
            }
        });
    }

    /**
     * If the surface already exists, the chat connection is reset and login is delayed now;
     * otherwise isDoStart makes surfaceCreated do it.
     */
    @Override
    public void setFirstLive() { // 用于设置在首次进入同一个直播间
        if (isFirstCreated) {
            mChatManager.reset();
            mChatManager.delayLogin();
        }
        isDoStart = true;
    }

    /**
     * Equivalent to initParams for live mode followed by setFirstLive.
     */
    @Override
    public void setFirstLive(@NonNull PolyvChatManager chatManager, @NonNull PolyvLiveVideoView videoView) {
        initParams(chatManager, videoView);
        setFirstLive();
    }

    @Override
    public void setLoadErrorListener(PolyvLivePPTLoadErrorListener loadErrorListener) {
        mListener = loadErrorListener;
    }

    @Override
    public void setCloseCamListener(PolyvLiveCloseCamListener closeCamListener) {
        mCloseCamListener = closeCamListener;
    }

    @Override
    public void setNextLive(String channelId, String sessionId, String roomUser) {
        // Uses a fixed default avatar image address.
        setNextLive(channelId, sessionId, roomUser, "http://cdn.example/images/effect/effect-device.png");
    }

    /**
     * Stops the image-list fetch, clears Glide's tracked requests so no stale page arrives,
     * empties the queue and releases the lock, leaving the view ready for a new first frame.
     */
    private synchronized void clearWaitPageFrame() {
        mOneJson.shutdown();
        requestManager.onDestroy();
        onWaitSliceControls.removeAll(onWaitSliceControls);
        drawPageLock = false;
    }

    /**
     * 清除画板内容
     * @param isClearAll 是否同时清除保存的ppt页和等待绘制的数据
     */
    @Override
    public void clearCanvas(boolean isClearAll) {
        // A full clear also pauses the view and drops both stored pages, so nothing is repainted
        // until a new page loads and resume is called.
        if (isClearAll) {
            isDoPause = true;
            lastDrawPage.bitmap = null;
            pauseDrawPage.bitmap = null;
            clearWaitPageFrame();
        }
        // The surface is cleared to transparent even without a full clear; with no surface,
        // lockCanvas returns null and nothing happens.
        Canvas drawCanvas = mHolder.lockCanvas();
        if (drawCanvas != null) {
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mHolder.unlockCanvasAndPost(drawCanvas);
        }
    }


    /**
     * Resets the state tied to a session: swaps are refused until the next videoViewMeasureFinish,
     * the listener is told so, the history fetch stops and strokes, pages and canvas are cleared.
     */
    private void prepareForNext() {// 准备下一次操作
        isAlone = false;
        isVideoViewMeasureFinish = false;
        callOnCanSwap(false);
        hasChangeLocationMessage = false;
        pptContent.shutdown();
        isGetContentSuccess = false;
        drawEntities.clear();
        clearCanvas(true);

        // The small window's size recorded in reInvalidate is written back to whichever parent
        // currently forms the small window.
        if (moveParentViewWidth > 0 && moveParentViewHeight > 0) { // 还原小窗口的尺寸
            if (isPPTViewCanMove) {
                ViewGroup.LayoutParams moveParams = ((ViewGroup) getParent()).getLayoutParams();
                moveParams.width = moveParentViewWidth;
                moveParams.height = moveParentViewHeight;
                ((ViewGroup) getParent()).setLayoutParams(moveParams);
            } else {
                ViewGroup.LayoutParams moveParams = getVideoViewParent().getLayoutParams();
                moveParams.width = moveParentViewWidth;
                moveParams.height = moveParentViewHeight;
                getVideoViewParent().setLayoutParams(moveParams);
            }
        }
    }

    /**
     * 加入下一个直播
     * @param channelId 直播频道号
     * @param sessionId session_id
     * @param roomUser 直播间用户昵称
     * @param avatar 头像
     */
    @Override
    public void setNextLive(String channelId, String sessionId, String roomUser, String avatar) {
        // Once the surface exists, the state is reset, the layout put back to video-in-main and a
        // full login made; before that only pptLogin is called, and surfaceCreated completes the
        // start.
        if (isFirstCreated) {
            prepareForNext();
            mChatManager.reset();
            if (isPPTViewCanMove) {
                swapLocation(false, true, true); // 清空视频和画中画切换设置
            }
            mChatManager.login(channelId, sessionId, roomUser, avatar);
        } else {
            mChatManager.pptLogin(channelId, sessionId, roomUser, avatar);
        }
        isDoStart = true;
    }

    @Override
    public void notiActivityPause() {
    }

    @Override
    public void notiActivityStop() {
    }

    ////////////////////////////////// SurfaceHolder.Callback ///////////////////////////////////
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation logs in, and only if a start was already requested; later
        // re-creations just repaint through surfaceChanged.
        if (!isFirstCreated) {
            isFirstCreated = !isFirstCreated;
            if (isDoStart) { // 已开始直播时登录聊天室
                mChatManager.reset();
                mChatManager.delayLogin();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        selectDrawPage();

        if (!isReInvalided) {
            isReInvalided = true;
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    lastFocus = true;
                    reInvalidate();
                    // 防止重复执行多次
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Guards against installing the layout listener again on later surfaceChanged calls.
     */
    private boolean isReInvalided;
    /**
     * A paused view repaints only while this is true.
     */
    private boolean lastFocus; // 窗口是否获得焦点
    private boolean surfaceChangedNoDraw; // surfaceChanged没有绘制图片

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        lastFocus = hasWindowFocus;
    }

    /**
     * Removes and re-adds the danmaku view, the first child of the container at the chosen index,
     * so it is attached again in its new parent; a DanmakuSurfaceView is first placed on top so it
     * draws over both video and slide surfaces.
     */
    private void reInvalidatePptDanmaku(ViewGroup videoViewParent, boolean isSwapPpt) {
        int danmakuIndex;
        if ((danmakuIndex = isSwapPpt ? videoViewDanmakuIndex : pptViewDanmakuIndex) != -1) {
            ViewGroup danmakuParentParent = ((ViewGroup) videoViewParent.getChildAt(danmakuIndex));
            View danmakuView = danmakuParentParent.getChildAt(0);
            if (danmakuView != null) {
                danmakuParentParent.removeView(danmakuView);
                if (danmakuView instanceof DanmakuSurfaceView) {
                    ((DanmakuSurfaceView) danmakuView).setZOrderOnTop(true);
                }
                danmakuParentParent.addView(danmakuView, 0);
            }
        }
    }

    /**
     * Same re-attachment as reInvalidatePptDanmaku, with the index choice reversed:
     * pptViewDanmakuIndex when the flag is true, videoViewDanmakuIndex otherwise.
     */
    private void reInvalidateVideoViewDanmaku(ViewGroup pptParent, boolean isSwapPptDanmaku) {
        int danmakuIndex;
        if ((danmakuIndex = isSwapPptDanmaku ? pptViewDanmakuIndex : videoViewDanmakuIndex) != -1) {
            ViewGroup videoDanmakuParentParent = ((ViewGroup) pptParent.getChildAt(danmakuIndex));
            View danmakuView = videoDanmakuParentParent.getChildAt(0);
            if (danmakuView != null) {
                videoDanmakuParentParent.removeView(danmakuView);
                if (danmakuView instanceof DanmakuSurfaceView) {
                    ((DanmakuSurfaceView) danmakuView).setZOrderOnTop(true);
                }
                videoDanmakuParentParent.addView(danmakuView, 0);
            }
        }
    }

    /**
     * surfaceView重绘制
     */
    private void reInvalidate() {
        // setZOrderMediaOverlay applies when a surface is attached, so each surface is removed,
        // configured and re-added at its old index: the one in the small window goes on the
        // overlay layer, the one in the main area below it.
        if (!isPPTViewCanMove) {
            ViewGroup pptParent = ((ViewGroup) getParent()); // pptParent
            int pptViewIndex = pptParent.indexOfChild(this);
            pptParent.removeView(this);
            setZOrderMediaOverlay(false);
            pptParent.addView(this, pptViewIndex);

            ViewGroup videoViewParent = getVideoViewParent();
            // 记录小窗口的尺寸
            moveParentViewWidth = videoViewParent.getMeasuredWidth();
            moveParentViewHeight = videoViewParent.getMeasuredHeight();
            int videoViewIndex = videoViewParent.indexOfChild(isPlayback ? mPlaybackVideoView : mVideoView);
            videoViewParent.removeView(isPlayback ? mPlaybackVideoView : mVideoView);
            IRenderView renderView = getVideoViewRenderView();
            if (renderView instanceof SurfaceRenderView) {
                ((SurfaceRenderView) renderView).setZOrderMediaOverlay(true);
            }
            videoViewParent.addView(isPlayback ? mPlaybackVideoView : mVideoView, videoViewIndex);
            // 2个videoParent切换，通知弹幕view重新绘制
            reInvalidatePptDanmaku(pptParent, false);
        } else {
            ViewGroup videoViewParent = getVideoViewParent();
            int videoViewIndex = videoViewParent.indexOfChild(isPlayback ? mPlaybackVideoView : mVideoView);
            videoViewParent.removeView(isPlayback ? mPlaybackVideoView : mVideoView);
            IRenderView renderView = getVideoViewRenderView();
            if (renderView instanceof SurfaceRenderView) {
                ((SurfaceRenderView) renderView).setZOrderMediaOverlay(false);
            }
            videoViewParent.addView(isPlayback ? mPlaybackVideoView : mVideoView, videoViewIndex);

            ViewGroup pptParent = (ViewGroup) getParent();
            // 记录小窗口的尺寸
            moveParentViewWidth = pptParent.getMeasuredWidth();
            moveParentViewHeight = pptParent.getMeasuredHeight();
            int pptViewIndex = pptParent.indexOfChild(this);
            pptParent.removeView(this);
            setZOrderMediaOverlay(true);
            pptParent.addView(this, pptViewIndex);
            // 2个videoParent切换，通知弹幕view重新绘制
            reInvalidateVideoViewDanmaku(videoViewParent, false);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    ////////////////////////////////// 等待绘制  ///////////////////////////////////
    private boolean isOpenBrush; // 画笔是否开启
    /**
     * May be called from the playback scheduler thread as well as the handler; the view's lock
     * makes the check of drawPageLock and the start of the load one step.
     */
    private void onDrawSwitchPageFrame(PolyvLiveOnSliceParent onSliceParent, final long autoId, final int pageId) {
        // 绘图锁被占用时加入等待队列
        synchronized (this) {
            if (drawPageLock) {
                onWaitSliceControls.add(onSliceParent);
            } else {
                getPPTPicturesAndDraw(autoId, pageId);
            }
        }
    }

    /**
     * Drains one queued entry per call, oldest first; the next is pulled when that load finishes.
     * Controls and opens take the lock path again, while ID and start entries go back through
     * onDrawFirstFrame, which clears the rest of the queue.
     */
    private synchronized void onDrawWaitPageFrame() {
        if (drawPageLock) { // 当前正在绘图时
            return;
        } else { // 等待绘图
            if (onWaitSliceControls.size() > 0) {
                PolyvLiveOnSliceParent sliceControl = onWaitSliceControls.remove(0);
                if (sliceControl instanceof PolyvLiveOnSliceControl) {
                    PolyvLiveOnSliceControl onSliceControl = (PolyvLiveOnSliceControl) sliceControl;
                    onDrawSwitchPageFrame(onSliceControl, onSliceControl.data.autoId, onSliceControl.data.pageId);
                } else if (sliceControl instanceof PolyvLiveOnSliceOpen) {
                    PolyvLiveOnSliceOpen open = (PolyvLiveOnSliceOpen) sliceControl;
                    onDrawSwitchPageFrame(open, open.data.autoId, open.data.pageId);
                } else if (sliceControl instanceof PolyvLiveOnSliceID) {
                    PolyvLiveOnSliceID onSliceID = (PolyvLiveOnSliceID) sliceControl;
                    onDrawFirstFrame(onSliceID, onSliceID.data.autoId, onSliceID.data.pageId);
                } else if (sliceControl instanceof PolyvLiveOnSliceStart) {
                    PolyvLiveOnSliceStart onSliceStart = (PolyvLiveOnSliceStart) sliceControl;
                    onDrawFirstFrame(onSliceStart, onSliceStart.data.autoId, onSliceStart.data.pageId);
                }
            }
        }
    }

    ////////////////////////////////// 绘制 ///////////////////////////////////
    public View getView() {
        // Returns this view itself, so callers can add it to a layout.
        return this;
    }

    /**
     * Carries the deck and page of one load so that the result is stored and painted under the
     * right identity; both callbacks return true, which tells Glide the result is handled here.
     */
    private class GlideRequestListener implements RequestListener<String, Bitmap> {
        public long autoId;
        public int pageId;

        public GlideRequestListener(long autoId, int pageId) {
            this.autoId = autoId;
            this.pageId = pageId;
        }

        @Override
        public boolean onException(final Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            // After destroy nothing happens. With no queued events, the same request is restarted
            // until the shared counter reaches getPicCount: with 12, failures 1 to 11 retry and
            // the 12th reports 2004 and releases the lock.
            if (!isDoDestroy) {
                if (onWaitSliceControls.size() <= 0) {
                    if (++reloadBitmapCount < getPicCount) { // 未达到重试次数时重新加载
                        target.getRequest().begin();
                    } else {
                        reloadBitmapCount = 0;
                        drawPageLock = false;
                        callonError(String.format("ppt图片加载失败(%s)", e == null ? "null" : e.getMessage()), 2004);
                    }
                } else {
                    reloadBitmapCount = 0;
                    drawPageLock = false;
                    onDrawWaitPageFrame();
                }
            }
            return true;
        }

        @Override
        public boolean onResourceReady(final Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // The page is always stored as the last page, even while paused, so resume can paint
            // it later.
            if (!isDoDestroy) {
                reloadBitmapCount = 0;
                lastDrawPage.bitmap = bitmap; // 保存最近加载的ppt页
                lastDrawPage.autoId = autoId;
                lastDrawPage.pageId = pageId;

                // Paints at once unless paused; playback paints while paused too, so seeking in a
                // paused recording still updates the slide, except in alone mode.
                if (!isDoPause || (isPlayback && !isAlone)) {
                    Canvas drawCanvas = mHolder.lockCanvas();
                    if (drawCanvas != null) {
                        // The bitmap is stretched to the full measured size of the view, then the
                        // page's strokes are drawn on top.
                        drawCanvas.drawBitmap(bitmap, null, new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), pptPagePaint); // 绘制ppt背景图
                        drawPaint(drawCanvas, autoId, pageId); // 绘制ppt页内容
                        mHolder.unlockCanvasAndPost(drawCanvas);
                        if (isPlayback) {
                            surfaceChangedNoDraw = false;
                        }
                    }
                }
                // 释放绘图锁，绘制等待中的页
                drawPageLock = false;
                onDrawWaitPageFrame();
            }
            return true;
        }
    }

    /**
     * Strokes are skipped when the brush is closed and the history has been merged. Coordinates
     * are scaled from the sender's client size to the parent's size: x 400 with clientWidth 800 in
     * a parent 1200 wide becomes 600.
     */
    private void drawPaint(Canvas canvas, long autoId, int pageId) {
        if (!isOpenBrush && isGetContentSuccess) {
            return;
        }
        for (int i = 0; i < drawEntities.size(); i++) {
            PolyvLivePPTDrawEntity drawEntity = drawEntities.get(i);
            long id = drawEntity.autoId;
            int page = drawEntity.pageId;
            if (autoId == id && pageId == page) {
                List<PolyvLiveOnSliceDraw> onSliceDraws = drawEntity.onSliceDraws;
                for (int j = 0; j < onSliceDraws.size(); j++) {
                    PolyvLiveOnSliceDraw onSliceDraw = onSliceDraws.get(j);

                    pptPagePaint.setAntiAlias(true); // 初始化画笔
                    pptPagePaint.setStyle(Paint.Style.STROKE);
                    // The shared paint is reconfigured for every stroke, so settings from the last
                    // stroke stay on it for the next bitmap draw; an invalid color string makes
                    // parseColor throw.
                    pptPagePaint.setColor(Color.parseColor(onSliceDraw.data.color));
                    if ("line".equals(onSliceDraw.data.type)) { // 区分曲线和非曲线
                        pptPagePaint.setDither(true);
                        pptPagePaint.setStrokeJoin(Paint.Join.ROUND);
                        pptPagePaint.setStrokeCap(Paint.Cap.ROUND);
                        pptPagePaint.setStrokeWidth(onSliceDraw.data.size);
                        // -1 marks that no previous point exists yet, so a stroke with n points
                        // draws n-1 segments and a single point draws nothing.
                        float startX = -1;
                        float startY = -1;
                        for (int k = 0; k < onSliceDraw.data.points.size(); k++) {
                            PolyvLiveOnSliceDraw.Point point = onSliceDraw.data.points.get(k);
                            float x = point.x * ((ViewGroup) getParent()).getWidth() / (onSliceDraw.data.clientWidth + 0f);
                            float y = point.y * ((ViewGroup) getParent()).getHeight() / (onSliceDraw.data.clientHeight + 0f);
                            if (startX != -1 && startY != -1) {
                                canvas.drawLine(startX, startY, x, y, pptPagePaint);
                            }
                            startX = x;
                            startY = y;
                        }
                    } else if ("rect".equals(onSliceDraw.data.type) || "circ".equals(onSliceDraw.data.type)) {
                        pptPagePaint.setStrokeWidth(onSliceDraw.data.size);
                        // The first two points are opposite corners; further points are ignored,
                        // and with fewer than two points the missing edges stay at -1.
                        float rectLeft = -1;
                        float rectRight = -1;
                        float rectTop = -1;
                        float rectBottom = -1;
                        for (int k = 0; k < onSliceDraw.data.points.size(); k++) {
                            PolyvLiveOnSliceDraw.Point point = onSliceDraw.data.points.get(k);
                            if (k == 0) {
                                rectLeft = (point.x * ((ViewGroup) getParent()).getWidth()) / (onSliceDraw.data.clientWidth + 0f);
                                rectTop = (point.y * ((ViewGroup) getParent()).getHeight()) / (onSliceDraw.data.clientHeight + 0f);
                            } else if (k == 1) {
                                rectRight = (point.x * ((ViewGroup) getParent()).getWidth()) / (onSliceDraw.data.clientWidth + 0f);
                                rectBottom = (point.y * ((ViewGroup) getParent()).getHeight()) / (onSliceDraw.data.clientHeight + 0f);
                            }
                        }
                        if ("rect".equals(onSliceDraw.data.type)) {
                            canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, pptPagePaint);
                        } else if ("circ".equals(onSliceDraw.data.type)) {
                            // Oval bounds are truncated to whole pixels before drawing, unlike
                            // rectangles.
                            Rect rect = new Rect((int) rectLeft, (int) rectTop, (int) rectRight, (int) rectBottom);
                            canvas.drawOval(new RectF(rect), pptPagePaint);
                        }
                    } else if ("text".equals(onSliceDraw.data.type)) { // 文字涂写
                        pptPagePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        pptPagePaint.setFakeBoldText(true);
                        pptPagePaint.setStrokeWidth(0);
                        // Text size grows when the parent is larger than the sender's client area
                        // and shrinks down to a floor: a ratio of 0.5 gives 1 + 0.9 = 1.9 times
                        // the size, while a ratio of 2 gives 1.4 - 2 = -0.6, limited to -0.4, so
                        // 0.6 times.
                        float wScale = (onSliceDraw.data.clientWidth + 0f) / ((ViewGroup) getParent()).getWidth();
                        float hScale = (onSliceDraw.data.clientWidth + 0f) / ((ViewGroup) getParent()).getWidth();
                        float max = Math.max(Math.max(-0.4f, 1.4f - wScale), Math.max(-0.4f, 1.4f - hScale));
                        int size = (int) ((1 + max) * onSliceDraw.data.size);
                        pptPagePaint.setTextSize(size);
                        PolyvLiveOnSliceDraw.Point point = onSliceDraw.data.points.get(0);
                        float x = (point.x * ((ViewGroup) getParent()).getWidth()) / (onSliceDraw.data.clientWidth + 0f);
                        float y = (point.y * ((ViewGroup) getParent()).getHeight()) / (onSliceDraw.data.clientHeight + 0f);
                        // Adding the size to y puts the top of the text, not its baseline, near
                        // the sent point.
                        canvas.drawText(onSliceDraw.data.content, x, y + size, pptPagePaint);
                    }
                }
            }
        }
    }
}
