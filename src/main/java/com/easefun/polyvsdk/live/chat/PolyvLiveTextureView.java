/*
 * Shows live or replayed slide pages as bitmaps on a TextureView, draws the lecturer's brush
 * strokes over them, and swaps places with the video view. In live mode, events from the chat
 * manager's PPT listener select pages, add or delete strokes and toggle screen sharing. In
 * playback, a scheduled task maps the video position onto a timestamped event list every
 * playbackPPTRate milliseconds. Page URLs come from PolyvLiveOneJson per autoId and bitmaps come
 * from Glide; drawPageLock lets only one page load run, and later page events wait in
 * onWaitSliceControls until it ends. Drawing happens only while resumed, swaps wait until
 * videoViewMeasureFinish has been called, and initParams must run before any method that touches
 * the video view or chat manager.
 */
package com.easefun.polyvsdk.live.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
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
 * Registers itself as its own SurfaceTextureListener in init, so all page drawing goes through
 * lockCanvas on the texture surface rather than through onDraw.
 */
@TargetApi(14)
public class PolyvLiveTextureView extends TextureView implements TextureView.SurfaceTextureListener, IPolyvLiveInnerPPTView, IPolyvLivePPTView {

    // <editor-fold defaultstate="collapsed" desc="变量">

    // <editor-fold defaultstate="collapsed" desc="生命周期变量">

    /**
     * 生命周期变量
     */
    private boolean openBrush;
    /**
     * Becomes true on the first onSurfaceTextureAvailable and stays true; until then the playback
     * task does nothing and setNextLive calls pptLogin instead of a full reset and login.
     */
    private boolean isFirstCreated;
    /**
     * Copy of lastDrawPage taken by pause(); while paused in live mode, selectDrawPage redraws
     * this page, so newly loaded pages do not replace the frozen one.
     */
    private PolyvLivePPTDrawEntity pauseDrawPage;
    /**
     * Starts true, so nothing draws before the first resume(); pause(), clearCanvas(true) and
     * destroy set it again.
     */
    private boolean isDoPause;
    /**
     * Set by setFirstLive and setNextLive, so a surface that becomes available later still
     * triggers the delayed chat login.
     */
    private boolean isDoStart;
    /**
     * Once destroy has run, both Glide callbacks ignore their results and leave the lock and the
     * queue alone.
     */
    private boolean isDoDestroy;
    /**
     * Guards the one-shot global layout listener, so a recreated surface does not register it
     * again.
     */
    private boolean isReInvalided;
    /**
     * Bound to the thread that builds the view; listener callbacks and layout edits are posted
     * here so they run on that thread.
     */
    private Handler handler;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="位移变量">

    /**
     * 位移变量
     */
    private int layoutChange_left = -1;
    /**
     * This field and layoutChange_left hold the movable container's margins saved by
     * videoViewPPTLiveLayoutChange; -1 means nothing is saved, and videoViewPPTLiveLayoutResume
     * acts only when both are set.
     */
    private int layoutChange_top = -1;
    /**
     * Margins the movable container had before the last switch to landscape, restored on the next
     * switch to portrait when no layoutChange values are saved.
     */
    private int portrait_left = 0;
    private int portrait_top = 0;
    /**
     * Touch-down position in this view's coordinates, used as the drag origin for every following
     * move event.
     */
    private float lastX;
    private float lastY;
    /**
     * True when this view sits in the container that first held the video view; only then can that
     * container be dragged, and the visibility helpers hide or show this view through that
     * container.
     */
    private boolean isPPTViewCanMove;
    /**
     * Most recently requested swap state; resume() and showView replay it through doSwapLocation,
     * and a failed swap resets it to the current state.
     */
    private boolean waitViewCanMove;
    /**
     * Shared by bitmap and stroke drawing; drawPaint changes its style, colour and widths for each
     * stroke.
     */
    private Paint pptPagePaint;
    /**
     * False until videoViewMeasureFinish; while false, swap requests are parked in
     * hasChangeLocationMessage and swapLocation returns false.
     */
    private boolean isVideoViewMeasureFinish;
    private boolean hasChangeLocationMessage;
    /**
     * Target index in this view's parent for each child of the video view's parent, in child
     * order; its length must equal that parent's child count, or the swap fails with code 2002.
     */
    private int[] videoViewSwapIndex;
    /**
     * Index of this view in its own parent; used to shift target indices during a swap and as the
     * insertion index when swapping back.
     */
    private int pptViewIndex;
    /**
     * Index of the danmaku container in the fixed, non-movable parent, this one for the swapped
     * layout and the next for the unswapped one; -1 means there is none.
     */
    private int videoViewDanmakuIndex;
    private int pptViewDanmakuIndex;
    /**
     * Measured size of the movable container captured by reInvalidate; prepareForNext writes it
     * back when both values are positive.
     */
    private int moveParentViewWidth;
    private int moveParentViewHeight;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ppt图片相关变量">

    /**
     * ppt图片相关变量
     */
    private RequestManager requestManager;
    /**
     * Fetches the page image URL list for one autoId, retrying getPicUrlDataCount times.
     */
    private PolyvLiveOneJson mOneJson;
    /**
     * Page events that arrived while drawPageLock was held; onDrawWaitPageFrame takes them oldest
     * first, one per finished load.
     */
    private List<PolyvLiveOnSliceParent> onWaitSliceControls;
    /**
     * Last bitmap Glide delivered, with the autoId and pageId it belongs to; it is stored even
     * when it could not be drawn, so resume, surface creation and size changes can redraw it.
     */
    private PolyvLivePPTDrawEntity lastDrawPage;
    /**
     * Held from the start of getPPTPicturesAndDraw until Glide succeeds, gives up, or the URL
     * fetch fails; while held, new page events queue instead of starting another load.
     */
    private boolean drawPageLock;
    /**
     * Retry count for the URL list fetch and also for the live session content fetch in
     * getPPTContent; setReconnectCount replaces negatives with 10.
     */
    private int getPicUrlDataCount = 10;
    /**
     * Number of Glide attempts per page before error 2004 is reported.
     */
    private int getPicCount = 12;
    /**
     * Consecutive Glide failures for the current page; reset on success, on giving up, and when a
     * queued page takes over.
     */
    private int reloadBitmapCount;
    /**
     * Cache of URL lists searched linearly by autoId; the shown code only adds to it, so a deck
     * seen once is not fetched again.
     */
    private List<PolyvLiveOneJsonEntity> oneJsonEntities;
    /**
     * Strokes grouped by autoId and pageId; drawPaint draws only the group matching the page being
     * drawn.
     */
    private List<PolyvLivePPTDrawEntity> drawEntities;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="监听器变量">

    /**
     * 接口变量
     */
    private PolyvChatManager mChatManager;
    /**
     * Listeners are called through the handler, and destroy sets the PPT ones to null.
     */
    private PolyvLiveVideoView mVideoView;
    private PolyvVideoView mPlaybackVideoView;
    private PolyvLivePPTLoadErrorListener mListener;
    private PolyvLivePPTCanSwapListener mCanSwapListener;
    private PolyvLiveCloseCamListener mCloseCamListener;
    private PolyvLiveAloneListener aloneListener;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="回放变量">

    /**
     * 是否回放
     */
    private boolean isPlayback;

    /**
     * 回放变量
     */
    private List<PolyvLivePPTContentEntity> pptData;
    /**
     * Playback list replaced by the latest setPPTPlaybackData call; getPrePPTPlaybackData returns
     * it.
     */
    private List<PolyvLivePPTContentEntity> prePptData;
    /**
     * Single-thread scheduler for the playback task; it is shut down and replaced each time new
     * playback data is applied.
     */
    private ScheduledExecutorService playbackSchedule;
    /**
     * Event the playback task last acted on, so a tick draws only when the latest due event
     * changes; cleared by resetPPTData.
     */
    private PolyvLiveOnSliceParent playbackLastParent;
    /**
     * Period of the playback task in milliseconds.
     */
    private int playbackPPTRate = 1000;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ppt内容变量">

    /**
     * 获取回放ppt数据的重试次数
     */
    private int getPPTPlaybackDataCount = 3;

    /**
     * ppt内容变量
     */
    private PolyvLivePPTContent livePPTContent;
    private PolyvLivePPTContent pptContent;
    /**
     * False while the live session history is being fetched and replayed; the stroke helpers
     * redraw only once it is true.
     */
    private boolean isGetContentSuccess;
    /**
     * When true, page images are not drawn and live PPT events are ignored; prepareForNext clears
     * it.
     */
    private boolean isAlone;

    // </editor-fold>

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="构造器">

    public PolyvLiveTextureView(Context context) {
        this(context, null);
    }

    public PolyvLiveTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyvLiveTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Makes the view transparent and turns off onDraw and the drawing cache, since pages are drawn
     * straight onto the texture surface; a hardware layer is set only when hardware acceleration
     * is on. isDoPause starts true, so nothing is drawn until resume().
     */
    private void init() {
        handler = new Handler();
        isDoPause = true;
        if (isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Non-opaque, so the CLEAR in clearCanvas shows whatever lies behind this view.
        setOpaque(false);
        setWillNotCacheDrawing(true);
        setDrawingCacheEnabled(false);
        setWillNotDraw(true);
        setSurfaceTextureListener(this);
        // Glide manager tied to this context; destroy and clearWaitPageFrame call its onDestroy to
        // stop pending loads.
        requestManager = Glide.with(getContext());
        mOneJson = new PolyvLiveOneJson();
        livePPTContent = new PolyvLivePPTContent();
        pptContent = new PolyvLivePPTContent();
        oneJsonEntities = new ArrayList<>();
        onWaitSliceControls = new ArrayList<>();
        pptPagePaint = new Paint();
        drawEntities = new ArrayList<>();
        lastDrawPage = new PolyvLivePPTDrawEntity();
        pauseDrawPage = new PolyvLivePPTDrawEntity();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="播放器生命周期函数">

    // 开启画笔
    @Override
    public void openBrush(boolean openBrush) {
        // Read by drawPaint: strokes are drawn when this is true or when session content has not
        // been loaded yet.
        this.openBrush = openBrush;
    }

    /**
     * Stores the mode and, when switching to alone mode, tells the listener on the handler thread;
     * the listener is checked again inside the runnable because destroy can clear it before the
     * runnable runs.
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
     * Negative counts fall back to 10, 12 and 3, and zero is kept. With getPicCount 0, the first
     * Glide failure already reaches the limit, since the incremented count 1 is not below 0.
     */
    @Override
    public void setReconnectCount(int getPicUrlDataCount, int getPicCount, int getPPTPlaybackDataCount) {
        this.getPicUrlDataCount = getPicUrlDataCount < 0 ? 10 : getPicUrlDataCount;
        this.getPicCount = getPicCount < 0 ? 12 : getPicCount;
        this.getPPTPlaybackDataCount = getPPTPlaybackDataCount < 0 ? 3 : getPPTPlaybackDataCount;
    }

    /**
     * Freezes the current page by marking the view paused and copying the last page's bitmap and
     * ids into pauseDrawPage.
     */
    @Override
    public void pause() {
        isDoPause = true;
        pauseDrawPage.bitmap = lastDrawPage.bitmap;
        pauseDrawPage.autoId = lastDrawPage.autoId;
        pauseDrawPage.pageId = lastDrawPage.pageId;
    }

    /**
     * Acts only on the first call after a pause: it redraws the last loaded page and replays the
     * last requested swap. It is synchronized with the page queue methods.
     */
    @Override
    public synchronized void resume() {
        if (isDoPause) {
            isDoPause = false;
            drawLastPage();
            doSwapLocation(waitViewCanMove);
        }
    }

    /**
     * Redraws lastDrawPage scaled to the whole view, then its strokes, and afterwards starts the
     * next queued page event. It is skipped when a load holds the lock, when no bitmap exists, or
     * when the view is paused or in alone mode. The lock is held while drawing, so page events
     * that come in meanwhile queue.
     */
    private void drawLastPage() {
        if (!drawPageLock && lastDrawPage.bitmap != null && !isDoPause && !isAlone) {
            drawPageLock = true;
            Canvas canvas = lockCanvas();
            if (canvas != null) {
                canvas.drawBitmap(lastDrawPage.bitmap, null, new Rect(0, 0, getMeasuredWidth(),
                        getMeasuredHeight()), pptPagePaint);
                drawPaint(canvas, lastDrawPage.autoId, lastDrawPage.pageId);
                unlockCanvasAndPost(canvas);
            }
            drawPageLock = false;
            onDrawWaitPageFrame();
        }
    }

    /**
     * Redraw entry for stroke and size changes. While resumed it uses drawLastPage. While paused,
     * playback still redraws the newest page but live mode redraws the page frozen by pause(), and
     * neither paused path drains the queue.
     */
    private void selectDrawPage() {
        if (!isDoPause) {
            drawLastPage();
        } else {
            if ((isPlayback ? lastDrawPage.bitmap != null : pauseDrawPage.bitmap != null) && !isAlone) {
                Canvas canvas = lockCanvas();
                if (canvas != null) {
                    canvas.drawBitmap(isPlayback ? lastDrawPage.bitmap : pauseDrawPage.bitmap, null, new Rect(0, 0, getMeasuredWidth(),
                            getMeasuredHeight()), pptPagePaint);
                    drawPaint(canvas, isPlayback ? lastDrawPage.autoId : pauseDrawPage.autoId, isPlayback ? lastDrawPage.pageId : pauseDrawPage.pageId);
                    unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Full teardown that also disconnects the chat manager in live mode.
     */
    public void destroy() {
        destroy(true);
    }

    /**
     * Stops both content fetches, the playback scheduler, the URL fetcher and Glide loads, drops
     * listeners and bitmaps, and sets isDoDestroy so late Glide callbacks are ignored. In live
     * mode, shutdown true disconnects the chat manager and false only unregisters the PPT
     * listener, so initParams must have been called. Finally, Glide's memory cache for the
     * application is cleared.
     */
    @Override
    public void destroy(boolean shutdown) {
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
        if (!isPlayback) {
            if (shutdown) {
                mChatManager.disconnect();
            } else {
                mChatManager.setPptDataListener(null);
            }
        }
        Glide.get(getContext().getApplicationContext()).clearMemory();
    }

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="回调函数种类">

    // <editor-fold defaultstate="collapsed" desc="内部回调函数">

    private void callonError(final String failTips, final int code) {
        // Reports a failure to the load-error listener on the handler thread; the null check is
        // repeated inside the runnable because destroy may clear the listener first.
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
     * Forwards the camera state; only the value 1 is reported as closed, and every other value as
     * open.
     */
    private void callonCloseCam(final int isCloseCam) {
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

    /**
     * Index of the first cached URL list with this autoId, or -1 when none matches or the cache is
     * empty.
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
     * Starts a page from scratch: on the handler thread it drops queued events and in-flight
     * loads, then loads this page. The lock is checked again inside the monitor because another
     * thread may take it between the clear and the check.
     */
    private void onDrawFirstFrame(final PolyvLiveOnSliceParent onSliceParent, final long autoId, final int pageId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                clearWaitPageFrame();
                synchronized (PolyvLiveTextureView.this) {
                    if (drawPageLock) {
                        onWaitSliceControls.add(onSliceParent);
                    } else {
                        getPPTPicturesAndDraw(autoId, pageId);
                    }
                }
            }
        });
    }

    /**
     * Takes the lock, then loads the page bitmap at the view's current measured size. A cached URL
     * list is used directly; otherwise the list is fetched, cached and then used. pageId serves as
     * an index into imageUrls. The lock is released by GlideRequestListener or by the fetch
     * failure path.
     */
    private void getPPTPicturesAndDraw(final long autoId, final int pageId) {
        drawPageLock = true;
        final int result;
        if ((result = isExistOneJsonEntity(autoId)) > -1) {
            String pageUrl = oneJsonEntities.get(result).images.imageUrls.get(pageId);
            requestManager
                    .load(pageUrl)
                    .asBitmap()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new GlideRequestListener(autoId, pageId))
                    .into(getMeasuredWidth(), getMeasuredHeight());
        } else {
            // A fetch failure releases the lock and reports the message, with the failure count as
            // the code.
            mOneJson.getPPTPictures(autoId, getPicUrlDataCount, new PolyvLiveOneJsonListener() {
                @Override
                public void success(PolyvLiveOneJsonEntity t) {
                    oneJsonEntities.add(t);
                    String pageUrl = t.images.imageUrls.get(pageId);
                    requestManager
                            .load(pageUrl)
                            .asBitmap()
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new GlideRequestListener(autoId, pageId))
                            .into(getMeasuredWidth(), getMeasuredHeight());
                }

                @Override
                public void fail(String failMsg, int failTimes) {
                    drawPageLock = false;
                    callonError(String.format("获取ppt图片数据失败(%s)", failMsg), failTimes);
                }
            });
        }
    }

    /**
     * Queues the event if a load is running and otherwise starts loading its page; it is
     * synchronized so the check and the start cannot interleave with the other page methods.
     */
    private synchronized void onDrawSwitchPageFrame(final PolyvLiveOnSliceParent onSliceParent, final long autoId, final int pageId) {
        if (drawPageLock) {
            onWaitSliceControls.add(onSliceParent);
        } else {
            getPPTPicturesAndDraw(autoId, pageId);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="IPolyvLiveInnerPPTView">

    @Override
    public boolean isPPTViewCanMove() {
        return isPPTViewCanMove;
    }

    @Override
    public boolean isResumeStatus() {
        return !isDoPause;
    }

    /**
     * Pins the movable container to the top-right corner of its own parent, saving its old margins
     * first. For example, a parent 1080 wide and a container 360 wide give leftMargin 720 and
     * topMargin 0. Only RelativeLayout, LinearLayout and FrameLayout parents are handled, because
     * the margin params type depends on the parent; others are left unchanged.
     */
    @Override
    public void videoViewPPTLiveLayoutChange() {
        if (isPPTViewCanMove) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams mLayoutParams;
                    if (((View) PolyvLiveTextureView.this.getParent()).getParent() instanceof RelativeLayout) {
                        mLayoutParams = (RelativeLayout.LayoutParams) ((View) PolyvLiveTextureView.this.getParent()).getLayoutParams();
                    } else if (((View) PolyvLiveTextureView.this.getParent()).getParent() instanceof LinearLayout) {
                        mLayoutParams = (LinearLayout.LayoutParams) ((View) PolyvLiveTextureView.this.getParent()).getLayoutParams();
                    } else if (((View) PolyvLiveTextureView.this.getParent()).getParent() instanceof FrameLayout) {
                        mLayoutParams = (FrameLayout.LayoutParams) ((View) PolyvLiveTextureView.this.getParent()).getLayoutParams();
                    } else {
                        return;
                    }
                    layoutChange_left = mLayoutParams.leftMargin;
                    layoutChange_top = mLayoutParams.topMargin;
                    mLayoutParams.topMargin = 0;
                    mLayoutParams.leftMargin = ((View) PolyvLiveTextureView.this.getParent().getParent()).getMeasuredWidth() - mLayoutParams.width;
                    ((View) PolyvLiveTextureView.this.getParent()).setLayoutParams(mLayoutParams);
                }
            });
        }
    }

    /**
     * Restores the margins saved by videoViewPPTLiveLayoutChange, clamped so the container stays
     * inside its parent, then forgets them so this applies only once. For example, a saved left of
     * 900 with a parent 1080 wide and a container 360 wide gives min(900, 720) = 720.
     */
    @Override
    public void videoViewPPTLiveLayoutResume() {
        if (isPPTViewCanMove && layoutChange_top > -1 && layoutChange_left > -1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams mLayoutParams;
                    if (((View) PolyvLiveTextureView.this.getParent()).getParent() instanceof RelativeLayout) {
                        mLayoutParams = (RelativeLayout.LayoutParams) ((View) PolyvLiveTextureView.this.getParent()).getLayoutParams();
                    } else if (((View) PolyvLiveTextureView.this.getParent()).getParent() instanceof LinearLayout) {
                        mLayoutParams = (LinearLayout.LayoutParams) ((View) PolyvLiveTextureView.this.getParent()).getLayoutParams();
                    } else if (((View) PolyvLiveTextureView.this.getParent()).getParent() instanceof FrameLayout) {
                        mLayoutParams = (FrameLayout.LayoutParams) ((View) PolyvLiveTextureView.this.getParent()).getLayoutParams();
                    } else {
                        return;
                    }
                    mLayoutParams.topMargin = Math.min(layoutChange_top, ((View) PolyvLiveTextureView.this.getParent().getParent()).getMeasuredHeight() - mLayoutParams.height);
                    mLayoutParams.leftMargin = Math.min(layoutChange_left, ((View) PolyvLiveTextureView.this.getParent().getParent()).getMeasuredWidth() - mLayoutParams.width);
                    ((View) PolyvLiveTextureView.this.getParent()).setLayoutParams(mLayoutParams);
                    layoutChange_left = -1;
                    layoutChange_top = -1;
                }
            });
        }
    }

    /**
     * Keeps the movable container in bounds across rotation. Landscape saves the current margins
     * as portrait values and pins the container to the top-right corner; portrait restores the
     * saved layoutChange margins if any, and the portrait ones otherwise.
     */
    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPPTViewCanMove) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams mLayoutParams;
                    if (((View) PolyvLiveTextureView.this.getParent()).getParent() instanceof RelativeLayout) {
                        mLayoutParams = (RelativeLayout.LayoutParams) ((View) PolyvLiveTextureView.this.getParent()).getLayoutParams();
                    } else if (((View) PolyvLiveTextureView.this.getParent()).getParent() instanceof LinearLayout) {
                        mLayoutParams = (LinearLayout.LayoutParams) ((View) PolyvLiveTextureView.this.getParent()).getLayoutParams();
                    } else if (((View) PolyvLiveTextureView.this.getParent()).getParent() instanceof FrameLayout) {
                        mLayoutParams = (FrameLayout.LayoutParams) ((View) PolyvLiveTextureView.this.getParent()).getLayoutParams();
                    } else {
                        return;
                    }
                    int measuredHeight = ((View) PolyvLiveTextureView.this.getParent().getParent()).getMeasuredHeight();
                    int measuredWidth = ((View) PolyvLiveTextureView.this.getParent().getParent()).getMeasuredWidth();
                    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
                        // The bounds use the larger measured side for height and the smaller for
                        // width, matching portrait orientation however the parent was last
                        // measured. For example, a parent measured at 1920x1080 and a container of
                        // 360x200 allow at most top 1720 and left 720.
                        mLayoutParams.topMargin = Math.min(layoutChange_top > -1 ? layoutChange_top : portrait_top, Math.max(measuredHeight, measuredWidth) - mLayoutParams.height);
                        mLayoutParams.leftMargin = Math.min(layoutChange_left > -1 ? layoutChange_left : portrait_left, Math.min(measuredHeight, measuredWidth) - mLayoutParams.width);
                        ((View) PolyvLiveTextureView.this.getParent()).setLayoutParams(mLayoutParams);
                    } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
                        portrait_left = mLayoutParams.leftMargin;
                        portrait_top = mLayoutParams.topMargin;
                        mLayoutParams.topMargin = 0;
                        // In landscape the larger side is the width, so the container ends at the
                        // right edge.
                        mLayoutParams.leftMargin = Math.max(measuredHeight, measuredWidth) - mLayoutParams.width;
                        ((View) PolyvLiveTextureView.this.getParent()).setLayoutParams(mLayoutParams);
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutChange_left() {
        return layoutChange_left;
    }

    @Override
    public void setLayoutChange_left(int layoutChange_left) {
        this.layoutChange_left = layoutChange_left;
    }

    @Override
    public int getLayoutChange_top() {
        return layoutChange_top;
    }

    @Override
    public void setLayoutChange_top(int layoutChange_top) {
        this.layoutChange_top = layoutChange_top;
    }

    @Override
    public int getPortrait_left() {
        return portrait_left;
    }

    @Override
    public void setPortrait_left(int portrait_left) {
        this.portrait_left = portrait_left;
    }

    @Override
    public int getPortrait_top() {
        return portrait_top;
    }

    @Override
    public void setPortrait_top(int portrait_top) {
        this.portrait_top = portrait_top;
    }

    /**
     * Called once the video view has been measured; it runs a swap parked before that point and
     * tells the can-swap listener that swapping is now possible.
     */
    @Override
    public void videoViewMeasureFinish() {
        isVideoViewMeasureFinish = true;
        if (hasChangeLocationMessage) {
            hasChangeLocationMessage = !hasChangeLocationMessage;
            doSwapLocation(waitViewCanMove);
        }
        callOnCanSwap(true);
    }

    /**
     * Clears and then shows or hides the danmaku view, which is child 0 of a danmaku container in
     * the fixed, non-movable parent. That parent is the video view's parent after a swap and this
     * view's parent before one, each with its own index. Nothing happens when that index is -1.
     */
    private void setDanmakuVisibility(final int visibility) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isPPTViewCanMove && videoViewDanmakuIndex != -1) { // 弹幕控件换到ppt位置
                    View view = ((ViewGroup) PolyvLiveTextureView.this.getVideoViewParent().getChildAt(videoViewDanmakuIndex)).getChildAt(0);
                    if (view != null) {
                        if (view instanceof DanmakuSurfaceView) {
                            ((DanmakuSurfaceView) view).clearDanmakusOnScreen();
                        } else if (view instanceof DanmakuTextureView) {
                            ((DanmakuTextureView) view).clearDanmakusOnScreen();
                        } else if (view instanceof DanmakuView) {
                            ((DanmakuView) view).clearDanmakusOnScreen();
                        }
                        view.setVisibility(visibility);
                    }
                } else if (!isPPTViewCanMove && pptViewDanmakuIndex != -1) {
                    View view = ((ViewGroup) ((ViewGroup) PolyvLiveTextureView.this.getParent()).getChildAt(pptViewDanmakuIndex)).getChildAt(0);
                    if (view != null) {
                        if (view instanceof DanmakuSurfaceView) {
                            ((DanmakuSurfaceView) view).clearDanmakusOnScreen();
                        } else if (view instanceof DanmakuTextureView) {
                            ((DanmakuTextureView) view).clearDanmakusOnScreen();
                        } else if (view instanceof DanmakuView) {
                            ((DanmakuView) view).clearDanmakusOnScreen();
                        }
                        view.setVisibility(visibility);
                    }
                }
            }
        });
    }

    /**
     * Whichever of the two views sits in the movable container is hidden or shown through that
     * container, and the other one directly. Showing also replays the pending swap; doSwapLocation
     * posts to the same handler, so the swap runs after the visibility change.
     */
    private void setViewVisibility(final int visibility, final View... views) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (View view : views) {
                    if (view != null) {
                        if (isPPTViewCanMove) {
                            if (view.equals(PolyvLiveTextureView.this)) { // ppt view连同它的父布局一起设置
                                ((View) PolyvLiveTextureView.this.getParent()).setVisibility(visibility);
                            } else {
                                view.setVisibility(visibility);
                            }
                        } else {
                            if (view.equals(isPlayback ? mPlaybackVideoView : mVideoView)) { // video view连同它的父布局一起设置
                                PolyvLiveTextureView.this.getVideoViewParent().setVisibility(visibility);
                            } else {
                                view.setVisibility(visibility);
                            }
                        }
                    }
                }
            }
        });
        if (visibility == View.VISIBLE) {
            doSwapLocation(waitViewCanMove);
        }
    }

    /**
     * Code 4 changes only the danmaku, code 5 changes the danmaku and the views, and any other
     * code changes only the views.
     */
    private void setViewVisibility(final int visibility, int whichDanmaku, View... views) {
        switch (whichDanmaku) {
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
     * Codes: 1 is this view, 2 the active video view, 3 both, 4 the danmaku only, and 5 both plus
     * the danmaku; other values do nothing.
     */
    @Override
    public void hideView(int whichHide) {
        switch (whichHide) {
            case 1:
                setViewVisibility(View.INVISIBLE, 1, PolyvLiveTextureView.this);
                break;
            case 2:
                setViewVisibility(View.INVISIBLE, 2,
                        isPlayback ? mPlaybackVideoView : mVideoView);
                break;
            case 3:
                setViewVisibility(View.INVISIBLE, 3, PolyvLiveTextureView.this,
                        isPlayback ? mPlaybackVideoView : mVideoView);
                break;
            case 4:
                setViewVisibility(View.INVISIBLE, 4);
                break;
            case 5:
                setViewVisibility(View.INVISIBLE, 5, PolyvLiveTextureView.this,
                        isPlayback ? mPlaybackVideoView : mVideoView);
                break;
        }
    }

    /**
     * Same codes as hideView, with View.VISIBLE; every show path except code 4 also replays the
     * pending swap.
     */
    @Override
    public void showView(int whichShow) {
        switch (whichShow) {
            case 1:
                setViewVisibility(View.VISIBLE, 1, PolyvLiveTextureView.this);
                break;
            case 2:
                setViewVisibility(View.VISIBLE, 2,
                        isPlayback ? mPlaybackVideoView : mVideoView);
                break;
            case 3:
                setViewVisibility(View.VISIBLE, 3, PolyvLiveTextureView.this,
                        isPlayback ? mPlaybackVideoView : mVideoView);
                break;
            case 4:
                setViewVisibility(View.VISIBLE, 4);
                break;
            case 5:
                setViewVisibility(View.VISIBLE, 5, PolyvLiveTextureView.this,
                        isPlayback ? mPlaybackVideoView : mVideoView);
                break;
        }
    }

    /**
     * Must be set before the first swap. A null array makes every swap fail with code 2001, and a
     * wrong length makes moving into the movable container fail with 2002.
     */
    @Override
    public void setVideoViewSwapToLayoutIndex(int[] videoViewSwapIndex, int danmakuIndex) {
        this.videoViewSwapIndex = videoViewSwapIndex;
        videoViewDanmakuIndex = danmakuIndex;
    }

    /**
     * Positions of this view and of the danmaku container inside this view's parent while not
     * swapped.
     */
    @Override
    public void setPPTViewDefaultIndex(int pptIndex, int danmakuIndex) {
        pptViewIndex = pptIndex;
        pptViewDanmakuIndex = danmakuIndex;
    }

    // touch分发
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drags the movable container while this view is in it and the video view wants gestures,
        // consuming every event in that state. The new position is the container's current edge
        // plus the finger offset from the touch-down point, clamped to the parent. For example,
        // with a parent 1080 wide, a right edge at 1000 and dx 120, left becomes the old left plus
        // 80, so the right edge stops at 1080.
        if (isPPTViewCanMove && isNeedGestureDetector()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastX = event.getX();
                lastY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float moveX = event.getX();
                float moveY = event.getY();

                int dx = (int) (moveX - lastX);
                int dy = (int) (moveY - lastY);

                View view = (View) getParent();
                int left = view.getLeft() + dx;
                int top = view.getTop() + dy;

                View parentView = (View) view.getParent();
                int measuredWidth = parentView.getMeasuredWidth();
                int measuredHeight = parentView.getMeasuredHeight();

                if (dx < 0 && left < 0) {
                    left = 0;
                }
                if (dy < 0 && top < 0) {
                    top = 0;
                }
                if (dx > 0 && view.getRight() + dx > measuredWidth) {
                    left = view.getLeft() + (measuredWidth - view.getRight());
                }
                if (dy > 0 && view.getBottom() + dy > measuredHeight) {
                    top = view.getTop() + (measuredHeight - view.getBottom());
                }

                ViewGroup.MarginLayoutParams mLayoutParams;
                if (getParent().getParent() instanceof RelativeLayout) {
                    mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                } else if (getParent().getParent() instanceof LinearLayout) {
                    mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                } else if (getParent().getParent() instanceof FrameLayout) {
                    mLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                } else {
                    // With an unsupported parent type the move is dropped, but the event is still
                    // consumed.
                    return true;
                }
                mLayoutParams.leftMargin = left;
                mLayoutParams.topMargin = top;
                view.setLayoutParams(mLayoutParams);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                lastX = 0f;
                lastY = 0f;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sets both views to one visibility and records the previous values, the slide side in index 0
     * and the video side in index 1; a view in the movable container is handled through that
     * container.
     */
    private void setAllViewVisibility(int visibility, int[] visibilitys) {
        View[] swapViews = {this, isPlayback ? mPlaybackVideoView : mVideoView};
        for (View view : swapViews) {
            if (view != null) {
                if (isPPTViewCanMove) {
                    if (view.equals(PolyvLiveTextureView.this)) {
                        visibilitys[0] = ((View) getParent()).getVisibility();
                        ((View) getParent()).setVisibility(visibility);
                    } else {
                        visibilitys[1] = view.getVisibility();
                        view.setVisibility(visibility);
                    }
                } else {
                    if (view.equals(isPlayback ? mPlaybackVideoView : mVideoView)) {
                        visibilitys[1] = getVideoViewParent().getVisibility();
                        getVideoViewParent().setVisibility(visibility);
                    } else {
                        visibilitys[0] = view.getVisibility();
                        view.setVisibility(visibility);
                    }
                }
            }
        }
    }

    /**
     * Restores the values saved by the other overload, using the same slots: index 0 for the slide
     * side and index 1 for the video side.
     */
    private void setAllViewVisibility(int[] visibility) {
        View[] swapViews = {this, isPlayback ? mPlaybackVideoView : mVideoView};
        for (View view : swapViews) {
            if (view != null) {
                if (isPPTViewCanMove) {
                    if (view.equals(PolyvLiveTextureView.this)) {
                        ((View) getParent()).setVisibility(visibility[0]);
                    } else {
                        view.setVisibility(visibility[1]);
                    }
                } else {
                    if (view.equals(isPlayback ? mPlaybackVideoView : mVideoView)) {
                        getVideoViewParent().setVisibility(visibility[1]);
                    } else {
                        view.setVisibility(visibility[0]);
                    }
                }
            }
        }
    }

    @Override
    public void setCanSwapListener(PolyvLivePPTCanSwapListener canSwapListener) {
        this.mCanSwapListener = canSwapListener;
    }

    /**
     * Posts the can-swap state to its listener, re-checking for null inside the runnable.
     */
    private void callOnCanSwap(final boolean canSwap) {
        if (mCanSwapListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCanSwapListener != null) {
                        mCanSwapListener.canSwap(canSwap);
                    }
                }
            });
        }
    }

    /**
     * Returns false and does nothing until the video view is measured; otherwise it records the
     * target and posts a swap that ignores the paused state and forces both views visible while
     * moving.
     */
    @Override
    public boolean swapLocation(boolean isPPTCanMove) {
        return waittingSwapLocation(isPPTCanMove, false);
    }

    private boolean waittingSwapLocation(final boolean isPPTCanMove, final boolean wittingSetting) {
        if (!isVideoViewMeasureFinish) {
            return false;
        } else {
            waitViewCanMove = isPPTCanMove;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    swapLocation(isPPTCanMove, true, true, wittingSetting);
                }
            });
            return true;
        }
    }

    /**
     * Requests the swap that moves this view into the movable container.
     */
    @Override
    public boolean waittingSwapLocationSur() {
        return waittingSwapLocation(true, true);
    }

    private void swapLocation(boolean isPPTCanMove, boolean ignorePause, boolean changeVisibility) {
        swapLocation(isPPTCanMove, ignorePause, changeVisibility, false);
    }

    /**
     * Moves the children of the two parents so that this view and the video view trade containers,
     * returning at once when already in the requested state. With changeVisibility, all views are
     * made visible for the move and restored afterwards. The move is skipped when any of the four
     * views is not visible, and it fails with code 2001 or 2002 for missing or wrongly sized swap
     * indices, resetting waitViewCanMove to the current state.
     */
    private void swapLocation(boolean isPPTCanMove, boolean ignorePause, boolean changeVisibility, boolean wittingSetting) {
        /* 两边位置一样，不需要交换 */
        if (isPPTViewCanMove == isPPTCanMove) {
            return;
        }
        /* 开始交换位置 */
        int[] swapVisibility = new int[2];
        if (changeVisibility) {
            /* 交换位置前先把控件全部设为可见，并记录原来的可见度 */
            setAllViewVisibility(View.VISIBLE, swapVisibility);
        }

        /* 位置交换时，判断控件是否全都显示，否则跳过该次交换 */
        if (getVisibility() != View.VISIBLE
                || ((View) getParent()).getVisibility() != View.VISIBLE
                || getVideoViewVisibility() != View.VISIBLE
                || getVideoViewParent().getVisibility() != View.VISIBLE) {
            if (changeVisibility) {
                setAllViewVisibility(swapVisibility);
            }
            return;
        }

        if (videoViewSwapIndex == null) {
            waitViewCanMove = isPPTViewCanMove;
            callonError(String.format("videoView交换索引不能为空(%s)", "videoViewSwapIndex is " + videoViewSwapIndex), 2001);
            if (changeVisibility) {
                setAllViewVisibility(swapVisibility);
            }
            return;
        }
        ViewGroup videoViewParent = getVideoViewParent();
        ViewGroup pptViewParent = (ViewGroup) getParent();
        if (isPPTCanMove) {
            int swapViewCount = videoViewParent.getChildCount();
            if (swapViewCount != videoViewSwapIndex.length) {
                waitViewCanMove = isPPTViewCanMove;
                callonError(String.format("videoView交换索引设置错误(%s)", "videoView parent getChildCount is " + swapViewCount + ", but swapIndexCount is " + videoViewSwapIndex.length), 2002);
                if (changeVisibility) {
                    setAllViewVisibility(swapVisibility);
                }
                return;
            }
            /* 如果是onPause状态且不忽略暂停，不交换 */
            if (isDoPause && !ignorePause) {
                return;
            }
            // Always takes child 0 because each removal shifts the rest down. Target indices above
            // pptViewIndex get one added because this view still occupies that slot. For example,
            // if this parent holds only this view, with pptViewIndex 0 and indices {0, 1}, the
            // first child goes to 0 and the second to 2, and once this view is removed they sit at
            // 0 and 1.
            for (int i = 0; i < swapViewCount; i++) {
                View removeView = videoViewParent.getChildAt(0);
                videoViewParent.removeView(removeView);
                if (removeView == (isPlayback ? mPlaybackVideoView : mVideoView)) {
                    IRenderView renderView = getVideoViewRenderView();
                    // The video surface drops its media-overlay layering when it moves into this
                    // view's former parent.
                    if (renderView instanceof SurfaceRenderView) {
                        ((SurfaceRenderView) renderView).setZOrderMediaOverlay(false);
                    }
                }
                pptViewParent.addView(removeView, videoViewSwapIndex[i] > pptViewIndex ? videoViewSwapIndex[i] + 1 : videoViewSwapIndex[i]);
            }

            // In the fixed container the video fits its parent; on the way back it fills the
            // movable one.
            setVideoViewAspectRatio(false);
            pptViewParent.removeView(this);
            // This view goes to index 0 of the movable container, below the remaining children.
            videoViewParent.addView(this, 0);
            // The danmaku view in the fixed parent is re-added so that it draws on top of the
            // video surface there.
            reInvalidatePptDanmaku(pptViewParent, true);
        } else {
            if (isDoPause && !ignorePause) {
                return;
            }
            // All swapped views are collected by index before any is moved, since moving changes
            // the indices; they are then added to this view's parent in the order of
            // videoViewSwapIndex.
            List<View> swapViews = new ArrayList<>();
            for (int i = 0; i < videoViewSwapIndex.length; i++) {
                swapViews.add(videoViewParent.getChildAt(videoViewSwapIndex[i]));
            }
            pptViewParent.removeView(this);
            videoViewParent.addView(this, pptViewIndex);
            for (int i = 0; i < swapViews.size(); i++) {
                View swapView = swapViews.get(i);
                videoViewParent.removeView(swapView);
                if (swapView == (isPlayback ? mPlaybackVideoView : mVideoView)) {
                    IRenderView renderView = getVideoViewRenderView();
                    if (renderView instanceof SurfaceRenderView) {
                        ((SurfaceRenderView) renderView).setZOrderMediaOverlay(true);
                    }
                }
                pptViewParent.addView(swapView, i);
            }

            setVideoViewAspectRatio(true);
            reInvalidateVideoViewDanmaku(videoViewParent, true);
        }
        // Updated only after a completed move; every early return leaves the old state in place.
        isPPTViewCanMove = isPPTCanMove;
        if (changeVisibility) {
            /* 交换位置完毕后，恢复每个布局之前的可见度 */
            setAllViewVisibility(swapVisibility);
        }
    }

    /**
     * Posted swap used by doSwapLocation; it does not force visibility.
     */
    private void swapLocation(final boolean isPPTCanMove, final boolean ignorePause) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                swapLocation(isPPTCanMove, ignorePause, false);
            }
        });
    }

    private void doSwapLocation(boolean isPPTCanMove) {
        doSwapLocation(isPPTCanMove, false);
    }

    /**
     * Records the target swap state, then either posts the swap or, before the video view is
     * measured, parks it for videoViewMeasureFinish.
     */
    private void doSwapLocation(final boolean isPPTCanMove, final boolean ignorePause) {
        waitViewCanMove = isPPTCanMove;
        if (isVideoViewMeasureFinish) {
            swapLocation(isPPTCanMove, ignorePause);
        } else {
            hasChangeLocationMessage = true;
        }
    }

    /**
     * The active video view must have been set by initParams, because these helpers dereference it
     * directly.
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
     * Playback passes 1 or 0 and live passes the named fill or fit constants; true is used when
     * the video moves back into the movable container.
     */
    private boolean setVideoViewAspectRatio(boolean ppt_isFullScreen) {
        return isPlayback ? mPlaybackVideoView.setAspectRatio(ppt_isFullScreen ? 1 : 0) :
                mVideoView.setAspectRatio(ppt_isFullScreen ? PolyvLivePlayerScreenSize.AR_ASPECT_FILL_PARENT : PolyvLivePlayerScreenSize.AR_ASPECT_FIT_PARENT);
    }

    /**
     * Switches to playback mode: live PPT events are ignored from then on, and destroy does not
     * touch the chat manager.
     */
    @Override
    public void initParams(@NonNull PolyvVideoView playbackVideoView) {
        isPlayback = true;
        mPlaybackVideoView = playbackVideoView;
    }

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="回放回调函数">

    private void onDrawTweenFrame(int slicePos, long desTimeStamp, List<PolyvLivePPTContentEntity> pptData, LinkedList<PolyvLiveOnSliceParent> waitDraws) {
        // Collects the events just before slicePos that fall less than 1000 ms before
        // desTimeStamp. It walks backwards and adds each to the front, so waitDraws stays oldest
        // first; the walk ends at the first older event or at the start of the list, and the
        // collection is then drawn. For example, a desTimeStamp of 10500 with earlier events at
        // 10000, 9800 and 9000 collects the 9800 and 10000 events and stops at 9000.
        int nextSlicePos = slicePos - 1;
        if (nextSlicePos < 0) {
            onDrawTweenFrameData(waitDraws);
            return;
        }
        PolyvLiveOnSliceParent onSliceParent = pptData.get(nextSlicePos).onSliceParent;
        if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
            PolyvLiveOnSliceOpen mOnSliceOpen = (PolyvLiveOnSliceOpen) onSliceParent;
            long onSliceOpenTimeStamp = mOnSliceOpen.data.timeStamp;
            if (desTimeStamp - onSliceOpenTimeStamp >= 1000) {
                onDrawTweenFrameData(waitDraws);
            } else {
                // An open event with a timestamp of 0 or less inside the window ends the walk
                // without drawing the collection.
                if (onSliceOpenTimeStamp > 0) {
                    waitDraws.addFirst(onSliceParent);
                    onDrawTweenFrame(nextSlicePos, desTimeStamp, pptData, waitDraws);
                }
            }
        } else if (onSliceParent instanceof PolyvLiveOnSliceControl) {
            PolyvLiveOnSliceControl mOnSliceControl = (PolyvLiveOnSliceControl) onSliceParent;
            if (desTimeStamp - mOnSliceControl.data.timeStamp >= 1000) {
                onDrawTweenFrameData(waitDraws);
            } else {
                waitDraws.addFirst(onSliceParent);
                onDrawTweenFrame(nextSlicePos, desTimeStamp, pptData, waitDraws);
            }
        } else if (onSliceParent instanceof PolyvLiveOnSliceStart) {
            PolyvLiveOnSliceStart mOnSliceStart = (PolyvLiveOnSliceStart) onSliceParent;
            long onSliceOpenTimeStamp = mOnSliceStart.timeStamp;
            if (desTimeStamp - onSliceOpenTimeStamp >= 1000) {
                onDrawTweenFrameData(waitDraws);
            } else {
                if (onSliceOpenTimeStamp > 0) {
                    waitDraws.addFirst(onSliceParent);
                    onDrawTweenFrame(nextSlicePos, desTimeStamp, pptData, waitDraws);
                }
            }
        }
    }

    /**
     * Sends each collected event through onDrawSwitchPageFrame; the first starts a load and takes
     * the lock, so the rest queue and load one after another. Control events count only for
     * switchpage, and start events only when autoId is not -1.
     */
    private void onDrawTweenFrameData(List<PolyvLiveOnSliceParent> waitDraws) {
        for (int i = 0; i < waitDraws.size(); i++) {
            PolyvLiveOnSliceParent mOnSliceParent = waitDraws.get(i);
            if (mOnSliceParent instanceof PolyvLiveOnSliceOpen) {
                PolyvLiveOnSliceOpen mOnSliceOpen = (PolyvLiveOnSliceOpen) mOnSliceParent;
                onDrawSwitchPageFrame(mOnSliceOpen, mOnSliceOpen.data.autoId, mOnSliceOpen.data.pageId);
            } else if (mOnSliceParent instanceof PolyvLiveOnSliceControl) {
                PolyvLiveOnSliceControl mOnSliceControl = (PolyvLiveOnSliceControl) mOnSliceParent;
                if ("switchpage".equals(mOnSliceControl.data.type)) {
                    onDrawSwitchPageFrame(mOnSliceControl, mOnSliceControl.data.autoId, mOnSliceControl.data.pageId);
                }
            } else if (mOnSliceParent instanceof PolyvLiveOnSliceStart) {
                PolyvLiveOnSliceStart mOnSliceStart = (PolyvLiveOnSliceStart) mOnSliceParent;
                if (mOnSliceStart.data.autoId != -1) {
                    onDrawSwitchPageFrame(mOnSliceStart, mOnSliceStart.data.autoId, mOnSliceStart.data.pageId);
                }
            }
        }
    }

    /**
     * Applies the screen-share state in force at timeStamp. The map is sorted by descending time,
     * so the first key not after timeStamp is the latest change; for example, keys 60000 true and
     * 20000 false with a timeStamp of 45000 give false. With no earlier change the slide returns
     * to the fixed position, and nothing happens while paused.
     */
    private void doPlaybackSwapLocation(TreeMap<Long, Boolean> map, long timeStamp) {
        /* 如果是onPause状态，不交换 */
        if (isDoPause) {
            return;
        }
        for (long screenStartTimeStamp : map.keySet()) {
            if (timeStamp >= screenStartTimeStamp) {
                doSwapLocation(map.get(screenStartTimeStamp), false);
                return;
            }
        }
        doSwapLocation(false, false);
    }

    // </editor-fold>

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="公共函数">

    // <editor-fold defaultstate="collapsed" desc="公开接口">

    @Override
    public List<PolyvLivePPTContentEntity> getPrePPTPlaybackData() {
        // Previous playback list, or the current one when nothing has been replaced yet.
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
    public void setPPTPlaybackData(final String channelId, final String vid, final boolean immediate) {
        setPPTPlaybackData(channelId, vid, immediate, true);
    }

    /**
     * Cancels any running fetch and resets at once, then fetches the event list for vid and
     * channelId; success applies the list without a second reset, and failures report the message
     * with the failure count.
     */
    @Override
    public void setPPTPlaybackData(final String channelId, final String vid, final boolean immediate, final boolean isResumeDraw) {
        livePPTContent.shutdown();
        resetPPTData(isResumeDraw);
        livePPTContent.getPPTContent(vid, channelId, immediate, getPPTPlaybackDataCount, new PolyvLivePPTContentListener() {
            @Override
            public void success(List<PolyvLivePPTContentEntity> t) {
                setPPTPlaybackData(t, isResumeDraw, true);
            }

            @Override
            public void fail(String failMsg, int failTimes) {
                callonError(String.format("获取ppt数据失败(%s)", failMsg), failTimes);
            }
        });
    }

    /**
     * 设置ppt回放数据
     *
     * @param pptData      ppt回放数据
     * @param isResumeDraw 该参数无效
     */
    @Override
    public void setPPTPlaybackData(List<PolyvLivePPTContentEntity> pptData, boolean isResumeDraw) {
        setPPTPlaybackData(pptData, true, false);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="回放接口实现">

    private synchronized void resetPPTData(boolean isResumeDraw) {
        if (isResumeDraw) {
            mPlaybackVideoView.setPPTStatus(false);
        }
        if (playbackSchedule != null) {
            playbackSchedule.shutdownNow();
            playbackSchedule = null;
        }
        prepareForNext();
        /* 如果位置交换，则需要换回去 */
        if (isPPTViewCanMove) {
            swapLocation(false, true, true);
        }

        playbackLastParent = null;
    }

    /**
     * Applies a playback list: the previous list goes into prePptData, the view is reset unless
     * the caller already did it, and a scheduled task then follows the video position. A null or
     * empty list reports 2005 and a list with no drawable events reports 2006; both happen after
     * the list has been stored.
     */
    private synchronized void setPPTPlaybackData(List<PolyvLivePPTContentEntity> pptData, final boolean isResumeDraw, boolean isShouldReset) {
        prePptData = this.pptData;
        this.pptData = pptData;

        if (!isShouldReset) {
            resetPPTData(isResumeDraw);
        }
        if (pptData == null || pptData.size() == 0) {
            callonError(String.format("ppt数据不合法(%s)", pptData == null ? "pptData is null" : "pptData size is 0"), 2005);
            return;
        }
        // Filtering works on a copy, so the caller's list keeps every event.
        final List<PolyvLivePPTContentEntity> clonePPTData = new ArrayList<>(pptData);
        // Screen-share changes keyed by timestamp, newest first, for doPlaybackSwapLocation.
        final TreeMap<Long, Boolean> screenShareMap = new TreeMap<>(Collections.reverseOrder());
        for (int pos = 0; pos < clonePPTData.size(); pos++) {
            PolyvLiveOnSliceParent onSliceParent = clonePPTData.get(pos).onSliceParent;
            // Removes ID events, draw events and control events other than switchpage, so open,
            // start and switchpage events stay. ScreenShare controls are recorded in the map just
            // before they are removed.
            if (!(onSliceParent instanceof PolyvLiveOnSliceID) &&
                    !(onSliceParent instanceof PolyvLiveOnSliceDraw) &&
                    !(onSliceParent instanceof PolyvLiveOnSliceControl &&
                            !"switchpage".equals(((PolyvLiveOnSliceControl) onSliceParent).data.type))) {
                continue;
            }
            if (onSliceParent instanceof PolyvLiveOnSliceControl && "ScreenShare".equals(((PolyvLiveOnSliceControl) onSliceParent).data.type)) {
                PolyvLiveOnSliceControl mOnSliceControl = (PolyvLiveOnSliceControl) onSliceParent;
                screenShareMap.put(mOnSliceControl.data.timeStamp, mOnSliceControl.data.isShareOpen == 1);
            }
            // Stepping back keeps the next element, which has shifted into this slot, from being
            // skipped.
            clonePPTData.remove(pos);
            pos--;
        }

        if (clonePPTData.size() == 0) {
            callonError(String.format("ppt数据不合法(%s)", "pptData valid size is 0"), 2006);
            return;
        }

        // A fresh scheduler for each applied list; the previous one was shut down in resetPPTData.
        playbackSchedule = Executors.newScheduledThreadPool(1);
        TimerTask playbackTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks do nothing until the surface has been available once.
                if (!isFirstCreated) {
                    return;
                }
                // With isResumeDraw, pages are followed only while the video view reports PPT
                // resumed.
                if (!isResumeDraw || mPlaybackVideoView.isPPTResume()) {
                    // The position is rounded down to a whole thousand plus 500 and capped at the
                    // duration rounded down the same way, or set to that cap once playback is
                    // complete. For example, a position of 12345 and a duration of 60789 give
                    // 12500 against a cap of 60000.
                    int timeStamp = mPlaybackVideoView.getCurrentPosition() / 1000 * 1000 + 500;
                    int desTimeStamp = mPlaybackVideoView.getDuration() / 1000 * 1000;
                    if (timeStamp > desTimeStamp || mPlaybackVideoView.isCompletedState()) {
                        timeStamp = desTimeStamp;
                    }
                    /* 幻灯片逆序遍历，从后向前 */
                    for (int pos = clonePPTData.size() - 1; pos >= 0; pos--) {
                        // The first event found at or before the position is the current one. Each
                        // branch ends the scan after it, so a tick handles at most one event, and
                        // nothing is drawn when that event equals playbackLastParent.
                        PolyvLiveOnSliceParent onSliceParent = clonePPTData.get(pos).onSliceParent;
                        if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
                            PolyvLiveOnSliceOpen mOnSliceOpen = (PolyvLiveOnSliceOpen) onSliceParent;
                            if (mOnSliceOpen.data.timeStamp <= timeStamp) {
                                doPlaybackSwapLocation(screenShareMap, timeStamp);
                                if (onSliceParent != playbackLastParent) {
                                    playbackLastParent = onSliceParent;
                                    // Events from shortly before the current one are drawn first,
                                    // then the current page, all through the page queue.
                                    onDrawTweenFrame(pos, timeStamp, clonePPTData, new LinkedList<PolyvLiveOnSliceParent>());
                                    onDrawSwitchPageFrame(mOnSliceOpen, mOnSliceOpen.data.autoId, mOnSliceOpen.data.pageId);
                                    break;
                                }
                                break;
                            }
                        } else if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                            PolyvLiveOnSliceControl mOnSliceControl = (PolyvLiveOnSliceControl) onSliceParent;
                            if (mOnSliceControl.data.timeStamp <= timeStamp) {
                                doPlaybackSwapLocation(screenShareMap, timeStamp);
                                if (onSliceParent != playbackLastParent) {
                                    playbackLastParent = onSliceParent;
                                    onDrawTweenFrame(pos, timeStamp, clonePPTData, new LinkedList<PolyvLiveOnSliceParent>());
                                    if ("switchpage".equals(mOnSliceControl.data.type)) {
                                        onDrawSwitchPageFrame(mOnSliceControl, mOnSliceControl.data.autoId, mOnSliceControl.data.pageId);
                                        break;
                                    }
                                    break;
                                }
                                break;
                            }
                        } else if (onSliceParent instanceof PolyvLiveOnSliceStart) {
                            PolyvLiveOnSliceStart mOnSliceStart = (PolyvLiveOnSliceStart) onSliceParent;
                            // Start events without a page (autoId -1) are passed over, and the
                            // scan goes on to earlier events.
                            if (mOnSliceStart.data.autoId != -1) {
                                if (mOnSliceStart.timeStamp <= timeStamp) {
                                    doPlaybackSwapLocation(screenShareMap, timeStamp);
                                    if (onSliceParent != playbackLastParent) {
                                        playbackLastParent = onSliceParent;
                                        onDrawTweenFrame(pos, timeStamp, clonePPTData, new LinkedList<PolyvLiveOnSliceParent>());
                                        onDrawSwitchPageFrame(mOnSliceStart, mOnSliceStart.data.autoId, mOnSliceStart.data.pageId);
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        };

        // Runs immediately and then every playbackPPTRate ms at a fixed rate on the scheduler
        // thread, not on the UI thread.
        playbackSchedule.scheduleAtFixedRate(playbackTask, 0, playbackPPTRate, TimeUnit.MILLISECONDS);

    }

    /**
     * Empties the stroke list of every page but keeps the page groups; it redraws only when
     * something was removed, the view is resumed and session content is loaded.
     */
    private synchronized void clearAllOnSliceDraw() {
        boolean needToTransmit = false;
        for (int arrayPos = 0; arrayPos < drawEntities.size(); arrayPos++) {
            PolyvLivePPTDrawEntity entity = drawEntities.get(arrayPos);
            if (entity.onSliceDraws.size() > 0) {
                entity.onSliceDraws.clear();
                needToTransmit = true;
            }
        }
        if (!isDoPause && isGetContentSuccess && needToTransmit) {
            selectDrawPage();
        }
    }

    /**
     * Empties the strokes of the first group matching autoId and pageId, redrawing under the same
     * conditions; an unknown page does nothing.
     */
    private synchronized void clearOnSliceDraw(long autoId, int pageId) {
        for (int arrayPos = 0; arrayPos < drawEntities.size(); arrayPos++) {
            PolyvLivePPTDrawEntity entity = drawEntities.get(arrayPos);
            if (autoId != entity.autoId || pageId != entity.pageId) {
                continue;
            }
            if (entity.onSliceDraws.size() > 0) {
                entity.onSliceDraws.clear();
                if (!isDoPause && isGetContentSuccess) {
                    selectDrawPage();
                }
            }
            return;
        }
    }

    /**
     * Removes the stroke at list position id in the matching page group, and later strokes shift
     * down one position. An id outside the list or an unknown page does nothing.
     */
    private synchronized void deleteOnSliceDraw(int id, long autoId, int pageId) {
        for (int arrayPos = 0; arrayPos < drawEntities.size(); arrayPos++) {
            PolyvLivePPTDrawEntity entity = drawEntities.get(arrayPos);
            if (autoId != entity.autoId || pageId != entity.pageId) {
                continue;
            }
            for (int hopePos = 0; hopePos < entity.onSliceDraws.size(); hopePos++) {
                if (id == hopePos) {
                    entity.onSliceDraws.remove(entity.onSliceDraws.get(hopePos));
                    if (!isDoPause && isGetContentSuccess) {
                        selectDrawPage();
                    }
                    return;
                }
            }
            return;
        }
    }

    /**
     * 对涉及画笔笔画进行添加操作
     *
     * @param mOnSliceDraw
     */
    private synchronized void addOnSliceDraw(PolyvLiveOnSliceDraw mOnSliceDraw) {
        // For a text stroke whose ID is already on the page, the stored stroke takes the new data
        // in place, so edited text replaces the old text; anything else is appended. A page with
        // no group gets a new one, and each change redraws when resumed and content is loaded.
        for (int arrayPos = 0; arrayPos < drawEntities.size(); arrayPos++) {
            PolyvLivePPTDrawEntity entity = drawEntities.get(arrayPos);
            long autoId = mOnSliceDraw.data.autoId;
            int pageId = mOnSliceDraw.data.pageId;
            if (autoId != entity.autoId || pageId != entity.pageId) {
                continue;
            }
            if ("text".equals(mOnSliceDraw.data.type)) {
                for (int itemPos = 0; itemPos < entity.onSliceDraws.size(); itemPos++) {
                    PolyvLiveOnSliceDraw itemOnSliceDraw = entity.onSliceDraws.get(itemPos);
                    int ID = mOnSliceDraw.data.ID;
                    int itemID = itemOnSliceDraw.data.ID;
                    if (ID == itemID) {
                        itemOnSliceDraw.data = mOnSliceDraw.data;
                        if (!isDoPause && isGetContentSuccess) {
                            selectDrawPage();
                        }
                        return;
                    }
                }
            }
            entity.add(mOnSliceDraw);
            if (!isDoPause && isGetContentSuccess) {
                selectDrawPage();
            }
            return;
        }
        PolyvLivePPTDrawEntity mDrawEntity = new PolyvLivePPTDrawEntity();
        mDrawEntity.autoId = mOnSliceDraw.data.autoId;
        mDrawEntity.pageId = mOnSliceDraw.data.pageId;
        mDrawEntity.add(mOnSliceDraw);
        drawEntities.add(mDrawEntity);
        if (!isDoPause && isGetContentSuccess) {
            selectDrawPage();
        }
    }

    /**
     * Fetches the whole stroke history of a live session and rebuilds drawEntities from it.
     * isGetContentSuccess stays false during the rebuild, so the helpers skip their redraws and
     * one redraw follows at the end.
     */
    private void getPPTContent(final String sessionId, final String channelId) {
        pptContent.shutdown();
        isGetContentSuccess = false;
        pptContent.getPPTContent(sessionId, channelId, getPicUrlDataCount, new PolyvLivePPTContentListener() {
            @Override
            public void success(List<PolyvLivePPTContentEntity> t) {
                synchronized (PolyvLiveTextureView.this) {
                    // Strokes received live before the history arrived are saved and then added
                    // back after the replay: text with an ID already in the history replaces it,
                    // and the rest is appended.
                    List<PolyvLivePPTDrawEntity> oDrawEntity = new ArrayList<>(drawEntities);
                    drawEntities.clear();
                    for (int pos = 0; pos < t.size(); pos++) {
                        PolyvLiveOnSliceParent onSliceParent = t.get(pos).onSliceParent;
                        if (onSliceParent instanceof PolyvLiveOnSliceControl) {
                            PolyvLiveOnSliceControl mOnSliceControl = (PolyvLiveOnSliceControl) onSliceParent;
                            if ("delete".equals(mOnSliceControl.data.type)) {
                                deleteOnSliceDraw(mOnSliceControl.data.ID, mOnSliceControl.data.autoId, mOnSliceControl.data.pageId);
                            } else if ("alldelete".equals(mOnSliceControl.data.type)) {
                                clearOnSliceDraw(mOnSliceControl.data.autoId, mOnSliceControl.data.pageId);
                            }
                        } else if (onSliceParent instanceof PolyvLiveOnSliceDraw) {
                            PolyvLiveOnSliceDraw mOnSliceDraw = (PolyvLiveOnSliceDraw) onSliceParent;
                            addOnSliceDraw(mOnSliceDraw);
                        } else if (onSliceParent instanceof PolyvLiveOnSliceOpen) {
                            // An open event in the history clears all strokes collected so far,
                            // just as it does live.
                            clearAllOnSliceDraw();
                        }
                    }

                    for (int arrayPos = 0; arrayPos < oDrawEntity.size(); arrayPos++) {
                        PolyvLivePPTDrawEntity entity = oDrawEntity.get(arrayPos);
                        for (int hopePos = 0; hopePos < entity.onSliceDraws.size(); hopePos++) {
                            addOnSliceDraw(entity.onSliceDraws.get(hopePos));
                        }
                    }

                    isGetContentSuccess = true;
                    if (!isDoPause && isGetContentSuccess) {
                        selectDrawPage();
                    }
                }
            }

            @Override
            public void fail(String failMsg, int failTimes) {
                callonError(String.format("获取ppt内容失败(%s)", failMsg), failTimes);
            }
        });
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="非回放接口实现">

    @Override
    public void initParams(@NonNull PolyvChatManager chatManager, @NonNull PolyvLiveVideoView videoView) {
        // Enters live mode and registers the PPT event listener on the chat manager. Events are
        // dropped in playback or alone mode, and any exception while parsing or handling an event
        // is reported as code 2003.
        isPlayback = false;
        mChatManager = chatManager;
        mVideoView = videoView;

        chatManager.setPptDataListener(new PolyvChatManager.PPTDataListener() {
            @Override
            public void onData(String channelId, String event, String message) {
                if (isPlayback || isAlone) {
                    return;
                }
                try {
                    // onSliceID starts a session: it fetches the session's stroke history, applies
                    // the screen-share state, draws its first page and reports the camera state.
                    if ("onSliceID".equals(event)) {
                        PolyvLiveOnSliceID mOnSliceID = PolyvLiveOnSliceID.jsonToObject(message);
                        if (mOnSliceID == null) {
                            return;
                        }
                        getPPTContent(mOnSliceID.data.sessionId, channelId);
                        doSwapLocation(mOnSliceID.data.isShareOpen == 1);
                        onDrawFirstFrame(mOnSliceID, mOnSliceID.data.autoId, mOnSliceID.data.pageId);
                        callonCloseCam(mOnSliceID.data.isCamClosed);
                    } else if ("onSliceStart".equals(event)) {
                        PolyvLiveOnSliceStart mOnSliceStart = PolyvLiveOnSliceStart.jsonToObject(message);
                        // An autoId of -1 carries no page and an isCamClosed of -1 carries no
                        // camera state; those parts are skipped.
                        if (mOnSliceStart.data.autoId != -1) {
                            onDrawFirstFrame(mOnSliceStart, mOnSliceStart.data.autoId, mOnSliceStart.data.pageId);
                        }
                        if (mOnSliceStart.data.isCamClosed != -1) {
                            callonCloseCam(mOnSliceStart.data.isCamClosed);
                        }
                    } else if ("onSliceDraw".equals(event)) {
                        PolyvLiveOnSliceDraw mOnSliceDraw = PolyvLiveOnSliceDraw.jsonToObject(message);
                        addOnSliceDraw(mOnSliceDraw);
                    } else if ("onSliceControl".equals(event)) {
                        PolyvLiveOnSliceControl mOnSliceControl = PolyvLiveOnSliceControl.jsonToObject(message);
                        // Control types: switchpage loads a page, ScreenShare swaps, closeCamera
                        // reports, and delete and alldelete remove strokes; other types are
                        // ignored.
                        if ("switchpage".equals(mOnSliceControl.data.type)) {
                            onDrawSwitchPageFrame(mOnSliceControl, mOnSliceControl.data.autoId, mOnSliceControl.data.pageId);
                        } else if ("ScreenShare".equals(mOnSliceControl.data.type)) {
                            doSwapLocation(mOnSliceControl.data.isShareOpen == 1);
                        } else if ("closeCamera".equals(mOnSliceControl.data.type)) {
                            callonCloseCam(mOnSliceControl.data.isCamClosed);
                        } else if ("delete".equals(mOnSliceControl.data.type)) {
                            deleteOnSliceDraw(mOnSliceControl.data.ID, mOnSliceControl.data.autoId, mOnSliceControl.data.pageId);
                        } else if ("alldelete".equals(mOnSliceControl.data.type)) {
                            clearOnSliceDraw(mOnSliceControl.data.autoId, mOnSliceControl.data.pageId);
                        }
                    } else if ("onSliceOpen".equals(event)) {
                        // onSliceOpen clears every stroke.
                        clearAllOnSliceDraw();
                    }
                } catch (Exception e) {
                    callonError(String.format("数据异常(%s)", e.getMessage()), 2003);
                }
            }
        });
    }

    /**
     * Reconnects the chat manager at once if the surface already exists; otherwise isDoStart makes
     * onSurfaceTextureAvailable do it.
     */
    @Override
    public void setFirstLive() {
        if (isFirstCreated) {
            mChatManager.reset();
            mChatManager.delayLogin();
        }
        isDoStart = true;
    }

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
        this.mCloseCamListener = closeCamListener;
    }

    /**
     * Passes a fixed default avatar address.
     */
    @Override
    public void setNextLive(final String channelId, final String loginId, final String loginPass) {
        setNextLive(channelId, loginId, loginPass, "http://static.media.example/images/effect/effect-device.png");
    }

    /**
     * Cancels the URL fetch and all Glide loads, empties the page queue and releases the lock, so
     * a new page can load at once.
     */
    private synchronized void clearWaitPageFrame() {
        mOneJson.shutdown();
        requestManager.onDestroy();
        onWaitSliceControls.removeAll(onWaitSliceControls);
        drawPageLock = false;
    }

    /**
     * Wipes the surface to transparent. With delaySwap it also pauses the view, drops the last and
     * paused bitmaps and cancels page loads, so nothing reappears until resume() and a new page
     * arrives.
     */
    @Override
    public void clearCanvas(boolean delaySwap) {
        if (delaySwap) {
            isDoPause = true;
            lastDrawPage.bitmap = null;
            pauseDrawPage.bitmap = null;
            clearWaitPageFrame();
        }
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            unlockCanvasAndPost(canvas);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="非回放接口实现子函数">

    /**
     * 准备接下来需要执行的操作
     */
    private void prepareForNext() {
        // Resets per-session state: swaps wait for a new measure, the can-swap listener is told
        // false, live content and strokes are dropped, and the canvas is cleared and paused. The
        // movable container then gets back the size reInvalidate recorded.
        isAlone = false;
        isVideoViewMeasureFinish = false;
        callOnCanSwap(false);
        hasChangeLocationMessage = false;
        pptContent.shutdown();
        isGetContentSuccess = false;
        drawEntities.clear();
        clearCanvas(true);
        if (moveParentViewWidth > 0 && moveParentViewHeight > 0) {
            // The movable container is this view's parent when swapped and the video view's parent
            // otherwise.
            if (isPPTViewCanMove) {
                ViewGroup.LayoutParams layoutParams = ((ViewGroup) getParent()).getLayoutParams();
                layoutParams.width = moveParentViewWidth;
                layoutParams.height = moveParentViewHeight;
                ((ViewGroup) getParent()).setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = getVideoViewParent().getLayoutParams();
                layoutParams.width = moveParentViewWidth;
                layoutParams.height = moveParentViewHeight;
                getVideoViewParent().setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Before the first surface, only pptLogin is called. Afterwards the session is reset, this
     * view is moved out of the movable container at once, and the chat manager logs in again; both
     * paths mark the view as started.
     */
    @Override
    public void setNextLive(final String channelId, final String loginId, final String loginPass, final String avatar) {
        if (isFirstCreated) {
            prepareForNext();
            mChatManager.reset();
            if (isPPTViewCanMove) {
                swapLocation(false, true, true);
            }
            mChatManager.login(channelId, loginId, loginPass, avatar);
        } else {
            mChatManager.pptLogin(channelId, loginId, loginPass, avatar);
        }
        isDoStart = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Re-adds the danmaku view, child 0 of the container at the chosen index, so that a
     * SurfaceView danmaku picks up setZOrderOnTop, which Android applies when the surface is
     * attached; it then draws above the video surface. The parameter is the container to search,
     * and isSwapped picks the video-side index.
     */
    private void reInvalidatePptDanmaku(ViewGroup videoViewParent, boolean isSwapped) {
        int danmakuIndex = isSwapped ? videoViewDanmakuIndex : pptViewDanmakuIndex;
        if (danmakuIndex != -1) {
            ViewGroup danmakuRLayout = (ViewGroup) videoViewParent.getChildAt(danmakuIndex);
            View danmakuView = danmakuRLayout.getChildAt(0);
            if (danmakuView != null) {
                danmakuRLayout.removeView(danmakuView);
                if (danmakuView instanceof DanmakuSurfaceView) {
                    ((DanmakuSurfaceView) danmakuView).setZOrderOnTop(true);
                }
                danmakuRLayout.addView(danmakuView, 0);
            }
        }
    }

    /**
     * Same re-attach as reInvalidatePptDanmaku; isPPTDanmaku picks the slide-side index.
     */
    private void reInvalidateVideoViewDanmaku(ViewGroup pptViewParent, boolean isPPTDanmaku) {
        int danmakuIndex = isPPTDanmaku ? pptViewDanmakuIndex : videoViewDanmakuIndex;
        if (danmakuIndex != -1) {
            ViewGroup danmakuRLayout = (ViewGroup) pptViewParent.getChildAt(danmakuIndex);
            View danmakuView = danmakuRLayout.getChildAt(0);
            if (danmakuView != null) {
                danmakuRLayout.removeView(danmakuView);
                if (danmakuView instanceof DanmakuSurfaceView) {
                    ((DanmakuSurfaceView) danmakuView).setZOrderOnTop(true);
                }
                danmakuRLayout.addView(danmakuView, 0);
            }
        }
    }

    /**
     * Runs once after the first layout. Each view is detached and re-added at its own index so
     * that the video's SurfaceRenderView picks up its media-overlay setting: on while the video is
     * in the movable container, off otherwise. The movable container's measured size is saved for
     * prepareForNext, and the danmaku in the fixed parent is re-added on top.
     */
    private void reInvalidate() {
        if (!isPPTViewCanMove) {
            ViewGroup pptViewParent = (ViewGroup) getParent();
            int indexOfPPT = pptViewParent.indexOfChild(this);
            pptViewParent.removeView(this);
            pptViewParent.addView(this, indexOfPPT);

            ViewGroup videoViewParent = getVideoViewParent();
            moveParentViewWidth = videoViewParent.getMeasuredWidth();
            moveParentViewHeight = videoViewParent.getMeasuredHeight();
            int indexOfVideo = videoViewParent.indexOfChild(isPlayback ? mPlaybackVideoView : mVideoView);
            videoViewParent.removeView(isPlayback ? mPlaybackVideoView : mVideoView);
            IRenderView renderView = getVideoViewRenderView();
            if (renderView instanceof SurfaceRenderView) {
                ((SurfaceRenderView) renderView).setZOrderMediaOverlay(true);
            }
            videoViewParent.addView(isPlayback ? mPlaybackVideoView : mVideoView, indexOfVideo);
            reInvalidatePptDanmaku(pptViewParent, false);
        } else {
            ViewGroup videoViewParent = getVideoViewParent();
            int indexOfVideo = videoViewParent.indexOfChild(isPlayback ? mPlaybackVideoView : mVideoView);
            videoViewParent.removeView(isPlayback ? mPlaybackVideoView : mVideoView);
            IRenderView renderView = getVideoViewRenderView();
            if (renderView instanceof SurfaceRenderView) {
                ((SurfaceRenderView) renderView).setZOrderMediaOverlay(false);
            }
            videoViewParent.addView(isPlayback ? mPlaybackVideoView : mVideoView, indexOfVideo);

            ViewGroup pptViewParent = (ViewGroup) getParent();
            moveParentViewWidth = pptViewParent.getMeasuredWidth();
            moveParentViewHeight = pptViewParent.getMeasuredHeight();
            int indexOfPPT = pptViewParent.indexOfChild(this);
            pptViewParent.removeView(this);
            pptViewParent.addView(this, indexOfPPT);
            reInvalidateVideoViewDanmaku(videoViewParent, false);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="空实现接口">

    @Override
    public void notiActivityPause() {

    }

    @Override
    public void notiActivityStop() {

    }

    // </editor-fold>

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="TextureView回调">

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // On the first surface, marks the view created and runs the delayed chat login if
        // setFirstLive or setNextLive came earlier. Every new surface starts blank, so the last
        // page is redrawn; the layout listener for reInvalidate is added only once and removes
        // itself after its first call.
        if (!isFirstCreated) {
            isFirstCreated = !isFirstCreated;
            if (isDoStart) {
                mChatManager.reset();
                mChatManager.delayLogin();
            }
        }
        drawLastPage();
        if (!isReInvalided) {
            isReInvalided = true;
            getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    reInvalidate();
                                    // removeGlobalOnLayoutListener is the older name needed below
                                    // API 16.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);
                                    } else {
                                        getViewTreeObserver()
                                                .removeGlobalOnLayoutListener(this);
                                    }
                                }
                            }
                    );
        }
    }

    /**
     * Redraws the current page so the bitmap is stretched to the new size.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        selectDrawPage();
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="公共子函数">

    private class GlideRequestListener implements RequestListener<String, Bitmap> {

        public long autoId;
        public int pageId;

        /**
         * Each load gets its own listener carrying the autoId and pageId the result belongs to.
         */
        public GlideRequestListener(long autoId, int pageId) {
            this.autoId = autoId;
            this.pageId = pageId;
        }

        /**
         * On failure, a waiting page event takes priority: the current page is given up and the
         * next one is started. Otherwise the same request is begun again until getPicCount
         * attempts have failed; with 12, failures one to eleven retry and the twelfth reports
         * 2004. Returning true keeps Glide from passing the error on to the target.
         */
        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            if (!isDoDestroy) {
                if (onWaitSliceControls.size() > 0) {
                    reloadBitmapCount = 0;
                    drawPageLock = false;
                    onDrawWaitPageFrame();
                } else {
                    if (++reloadBitmapCount < getPicCount) {
                        target.getRequest().begin();
                    } else {
                        reloadBitmapCount = 0;
                        drawPageLock = false;
                        callonError(String.format("ppt图片加载失败(%s)", e == null ? "null" : e.getMessage()), 2004);
                    }
                }
            }
            return true;
        }

        /**
         * Stores the bitmap as the last page even when it is not drawn. It is drawn when resumed,
         * or in playback unless in alone mode; then the lock is released and the next queued event
         * starts.
         */
        @Override
        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            if (!isDoDestroy) {
                reloadBitmapCount = 0;
                lastDrawPage.bitmap = resource;
                lastDrawPage.autoId = autoId;
                lastDrawPage.pageId = pageId;
                if (!isDoPause || (isPlayback && !isAlone)) {
                    Canvas canvas = lockCanvas();
                    if (canvas != null) {
                        canvas.drawBitmap(resource, null, new Rect(0, 0, PolyvLiveTextureView.this.getMeasuredWidth(),
                                PolyvLiveTextureView.this.getMeasuredHeight()), pptPagePaint);
                        drawPaint(canvas, autoId, pageId);
                        unlockCanvasAndPost(canvas);
                    }
                }
                drawPageLock = false;
                onDrawWaitPageFrame();
            }
            return true;
        }
    }

    /**
     * Starts the oldest queued page event when no load is running. Control and open events go
     * through the switch path, while ID and start events go through onDrawFirstFrame, which also
     * drops the rest of the queue.
     */
    private synchronized void onDrawWaitPageFrame() {
        if (!drawPageLock && onWaitSliceControls.size() > 0) {
            PolyvLiveOnSliceParent mOnSliceParent = onWaitSliceControls.remove(0);
            if (mOnSliceParent instanceof PolyvLiveOnSliceControl) {
                PolyvLiveOnSliceControl mOnSliceControl = (PolyvLiveOnSliceControl) mOnSliceParent;
                onDrawSwitchPageFrame(mOnSliceControl, mOnSliceControl.data.autoId, mOnSliceControl.data.pageId);
            } else if (mOnSliceParent instanceof PolyvLiveOnSliceOpen) {
                PolyvLiveOnSliceOpen mOnSliceOpen = (PolyvLiveOnSliceOpen) mOnSliceParent;
                onDrawSwitchPageFrame(mOnSliceOpen, mOnSliceOpen.data.autoId, mOnSliceOpen.data.pageId);
            } else if (mOnSliceParent instanceof PolyvLiveOnSliceID) {
                PolyvLiveOnSliceID mOnSliceID = (PolyvLiveOnSliceID) mOnSliceParent;
                onDrawFirstFrame(mOnSliceID, mOnSliceID.data.autoId, mOnSliceID.data.pageId);
            } else if (mOnSliceParent instanceof PolyvLiveOnSliceStart) {
                PolyvLiveOnSliceStart mOnSliceStart = (PolyvLiveOnSliceStart) mOnSliceParent;
                onDrawFirstFrame(mOnSliceStart, mOnSliceStart.data.autoId, mOnSliceStart.data.pageId);
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="其他函数">

    public View getView() {
        return this;
    }

    // </editor-fold>

    // <editor-fold desc="画笔函数">

    private void drawPaint(Canvas canvas, long autoId, int pageId) {
        // Draws the strokes stored for this page over the bitmap, but only when openBrush is true
        // or session content is not yet loaded. Point coordinates are scaled from the sender's
        // clientWidth and clientHeight to this view's parent size; for example, x 400 with a
        // clientWidth of 800 on a parent 1080 wide becomes 540.
        if (openBrush || !isGetContentSuccess) {
            int arrayPos;
            int hopePos;
            for (arrayPos = 0; arrayPos < drawEntities.size(); arrayPos++) {
                PolyvLivePPTDrawEntity entity = drawEntities.get(arrayPos);
                long thisAutoId = entity.autoId;
                int thisPageId = entity.pageId;
                if (autoId != thisAutoId || pageId != thisPageId) {
                    continue;
                }
                List<PolyvLiveOnSliceDraw> onSliceDraws = entity.onSliceDraws;
                for (hopePos = 0; hopePos < onSliceDraws.size(); hopePos++) {
                    PolyvLiveOnSliceDraw data = onSliceDraws.get(hopePos);
                    pptPagePaint.setAntiAlias(true);
                    pptPagePaint.setStyle(Paint.Style.STROKE);
                    // Color.parseColor throws IllegalArgumentException for a colour string it
                    // cannot parse.
                    pptPagePaint.setColor(Color.parseColor(data.data.color));
                    if ("line".equals(data.data.type)) {
                        pptPagePaint.setDither(true);
                        pptPagePaint.setStrokeJoin(Paint.Join.ROUND);
                        pptPagePaint.setStrokeCap(Paint.Cap.ROUND);
                        pptPagePaint.setStrokeWidth(data.data.size);
                        float lastX = -1;
                        float lastY = -1;
                        // A line joins each point to the next, and the first point only sets the
                        // start.
                        for (int pointPos = 0; pointPos < data.data.points.size(); pointPos++) {
                            PolyvLiveOnSliceDraw.Point point = data.data.points.get(pointPos);
                            float pointX = point.x * ((ViewGroup) getParent()).getWidth() / (data.data.clientWidth + 0.0f);
                            float pointY = point.y * ((ViewGroup) getParent()).getHeight() / (data.data.clientHeight + 0.0f);
                            if (lastX != -1 && lastY != -1) {
                                canvas.drawLine(lastX, lastY, pointX, pointY, pptPagePaint);
                            }
                            lastX = pointX;
                            lastY = pointY;
                        }
                    } else if ("rect".equals(data.data.type) || "circ".equals(data.data.type)) {
                        pptPagePaint.setStrokeWidth(data.data.size);
                        float cx, cy;
                        float rx, ry;
                        cx = -1;
                        cy = -1;
                        rx = -1;
                        ry = -1;
                        // Rectangles and ovals use the first two points as opposite corners;
                        // further points are ignored, and a missing point stays at -1.
                        for (int pointPos = 0; pointPos < data.data.points.size(); pointPos++) {
                            PolyvLiveOnSliceDraw.Point point = data.data.points.get(pointPos);
                            if (pointPos == 0) {
                                cx = point.x * ((ViewGroup) getParent()).getWidth() / (data.data.clientWidth + 0.0f);
                                cy = point.y * ((ViewGroup) getParent()).getHeight() / (data.data.clientHeight + 0.0f);
                            } else if (pointPos == 1) {
                                rx = point.x * ((ViewGroup) getParent()).getWidth() / (data.data.clientWidth + 0.0f);
                                ry = point.y * ((ViewGroup) getParent()).getHeight() / (data.data.clientHeight + 0.0f);
                            }
                        }

                        if ("rect".equals(data.data.type)) {
                            canvas.drawRect(cx, cy, rx, ry, pptPagePaint);
                        } else if ("circ".equals(data.data.type)) {
                            // The oval's bounds are truncated to whole pixels first.
                            Rect rectRactangle = new Rect((int) cx, (int) cy, (int) rx, (int) ry);
                            RectF rectF = new RectF(rectRactangle);
                            canvas.drawOval(rectF, pptPagePaint);
                        }
                    } else if ("text".equals(data.data.type)) {
                        pptPagePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        pptPagePaint.setFakeBoldText(true);
                        pptPagePaint.setStrokeWidth(0);
                        // Text size is size times (1 plus max(-0.4, 1.4 minus zoom)), where zoom
                        // is clientWidth over the parent width. For example, size 20 with a
                        // clientWidth of 800 on a parent 1000 wide gives a zoom of 0.8 and a size
                        // of 32; a zoom of 2.0 hits the floor and gives 12.
                        final float maxZoom = 1.4f;
                        final float minZoomOffset = -0.4f;
                        float zoomX = (data.data.clientWidth + 0.0f) / ((ViewGroup) getParent()).getWidth();
                        float zoomY = (data.data.clientWidth + 0.0f) / ((ViewGroup) getParent()).getWidth();
                        int textSize = (int) ((1 + Math.max(Math.max(minZoomOffset, maxZoom - zoomX), Math.max(minZoomOffset, maxZoom - zoomY))) * data.data.size);
                        pptPagePaint.setTextSize(textSize);
                        PolyvLiveOnSliceDraw.Point point = data.data.points.get(0);
                        float pointX = point.x * ((ViewGroup) getParent()).getWidth() / (data.data.clientWidth + 0.0f);
                        float pointY = point.y * ((ViewGroup) getParent()).getHeight() / (data.data.clientHeight + 0.0f);
                        // The baseline sits one text size below the scaled point, so the point
                        // marks roughly the top of the text.
                        canvas.drawText(data.data.content, pointX, pointY + textSize, pptPagePaint);
                    }
                }
            }
        }
    }

    // </editor-fold>

    // </editor-fold>

}
