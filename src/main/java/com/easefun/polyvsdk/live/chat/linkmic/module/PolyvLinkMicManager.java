/*
 * Wraps one process-wide RTC worker thread and exposes link-mic controls on top of it. The static
 * init starts the worker once and caches its engine config and event handler, and every instance
 * method reads those static fields, so init must run before any other call; waitForReady lets a
 * caller block on the worker. setupParentView attaches a hidden renderer view, joinChannel and
 * leaveChannel go through the worker with the configured uid, and destroy leaves the channel,
 * removes the view, shuts the event handler down and stops the worker.
 */
package com.easefun.polyvsdk.live.chat.linkmic.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.easefun.polyvsdk.live.chat.PolyvChatManager;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * The worker, config, handler and context are static, so all instances drive the same engine; only
 * the renderer view belongs to an instance.
 */
public class PolyvLinkMicManager implements IPolyvLinkMicManager {
    private static MyEngineEventHandler mEngineEventHandler;
    private static EngineConfig mEngineConfig;
    private static PolyvChatManager.WorkerThread mWorkerThread;
    private static Context appContext;
    private SurfaceView surfaceView;

    public PolyvLinkMicManager() {
    }

    /**
     * Synchronized and guarded by the null check, so repeated calls reuse the running worker. The
     * application context is stored rather than the passed one, so the static field does not keep
     * an activity alive. Config and handler are read from the worker only after start().
     */
    public synchronized static void init(Context context) {
        if (mWorkerThread == null) {
            appContext = context.getApplicationContext();
            mWorkerThread = new PolyvChatManager.WorkerThread(appContext);
            mWorkerThread.start();

            mEngineConfig = mWorkerThread.getEngineConfig();
            mEngineEventHandler = mWorkerThread.eventHandler();
        }
    }

    public void waitForReady() {
        mWorkerThread.waitForReady();
    }

    /**
     * Asks the worker to exit, then joins it so the thread has finished before the field is
     * cleared. An interrupt during join is ignored and the field is still nulled, which lets a
     * later init start a fresh worker.
     */
    private static synchronized void deInitWorkThread() {
        if (mWorkerThread != null) {
            mWorkerThread.exit();
            try {
                mWorkerThread.join();
            } catch (InterruptedException e) {
            }
            mWorkerThread = null;
        }
    }

    /**
     * This and the other private wrappers forward straight to the worker's RtcEngine and return
     * its int result unchanged; they throw NullPointerException if init has not run or the worker
     * was torn down.
     */
    private int setDefaultAudioRouteToSpeakerPhone(boolean b) {
        return mWorkerThread.getRtcEngine().setDefaultAudioRoutetoSpeakerphone(b);
    }

    private int setEnableSpeakerphone(boolean b) {
        return mWorkerThread.getRtcEngine().setEnableSpeakerphone(b);
    }

    private int setSpeakerphoneVolume(int v) {
        return mWorkerThread.getRtcEngine().setSpeakerphoneVolume(v);
    }

    private int enableAudioVolumeIndication(int interval, int smooth) {
        return mWorkerThread.getRtcEngine().enableAudioVolumeIndication(interval, smooth);
    }

    private int muteLocalAudioStream(boolean b) {
        return mWorkerThread.getRtcEngine().muteLocalAudioStream(b);
    }

    private int muteAllRemoteAudioStreams(boolean b) {
        return mWorkerThread.getRtcEngine().muteAllRemoteAudioStreams(b);
    }

    private int muteRemoteAudioStream(int i, boolean b) {
        return mWorkerThread.getRtcEngine().muteRemoteAudioStream(i, b);
    }

    @Override
    public int enableLocalVideo(boolean b) {
        return mWorkerThread.getRtcEngine().enableLocalVideo(b);
    }

    private int muteLocalVideoStream(boolean b) {
        return mWorkerThread.getRtcEngine().muteLocalVideoStream(b);
    }

    private int muteAllRemoteVideoStreams(boolean b) {
        return mWorkerThread.getRtcEngine().muteAllRemoteVideoStreams(b);
    }

    private int muteRemoteVideoStream(int i, boolean b) {
        return mWorkerThread.getRtcEngine().muteRemoteVideoStream(i, b);
    }

    private int setLocalRenderMode(int v) {
        return mWorkerThread.getRtcEngine().setLocalRenderMode(v);
    }

    private int setRemoteRenderMode(int i, int v) {
        return mWorkerThread.getRtcEngine().setRemoteRenderMode(i, v);
    }

    private int switchCamera() {
        return mWorkerThread.getRtcEngine().switchCamera();
    }

    private int enableAudio() {
        return mWorkerThread.getRtcEngine().enableAudio();
    }

    private int disableAudio() {
        return mWorkerThread.getRtcEngine().disableAudio();
    }

    private int enableVideo() {
        return mWorkerThread.getRtcEngine().enableVideo();
    }

    private int disableVideo() {
        return mWorkerThread.getRtcEngine().disableVideo();
    }

    private void configEngine(int cRate, String resolution, String fRate) {
        mWorkerThread.configEngine(cRate, resolution, fRate);
    }

    @Override
    public void addEventHandler(AGEventHandler handler) {
        mEngineEventHandler.addEventHandler(handler);
    }

    @Override
    public void removeEventHandler(AGEventHandler handler) {
        mEngineEventHandler.removeEventHandler(handler);
    }

    public SurfaceView createRendererView() {
        return RtcEngine.CreateRendererView(appContext);
    }

    private void setupLocalVideo(SurfaceView view, int renderMode) {
        // The local canvas is bound to the uid held in the shared engine config, while
        // setupRemoteVideo takes the remote uid from its caller.
        mWorkerThread.getRtcEngine().setupLocalVideo(new VideoCanvas(view, renderMode, mEngineConfig.mUid));
    }

    private void setupRemoteVideo(SurfaceView view, int renderMode, int uid) {
        mWorkerThread.getRtcEngine().setupRemoteVideo(new VideoCanvas(view, renderMode, uid));
    }

    private void preview(boolean start, SurfaceView view) {
        mWorkerThread.preview(start, view, mEngineConfig.mUid);
    }

    @Override
    public void joinChannel(String channel) {
        mWorkerThread.joinChannel(channel, mEngineConfig.mUid);
    }

    @Override
    public void leaveChannel() {
        leaveChannel(false);
    }

    /**
     * Does nothing when no channel is stored, so a second call is harmless. The stored channel is
     * cleared first, which makes isJoinStatus report false from here on; with release true the
     * local preview is also stopped with no view.
     */
    private void leaveChannel(boolean release) {
        if (!TextUtils.isEmpty(mEngineConfig.mChannel)) {
            mEngineConfig.mChannel = null;
            mWorkerThread.leaveChannel(mEngineConfig.mChannel);
            if (release) {
                preview(false, null);
            }
        }
    }

    @Override
    public void destroy(ViewGroup parent) {
        // Leaves with release so the preview stops before the view is detached. The event handler
        // is shut down, then the worker thread is exited.
        leaveChannel(true);
        parent.removeView(surfaceView);
        // Clearing the field lets a later setupParentView create and attach a new renderer view.
        surfaceView = null;

        mEngineEventHandler.shutdown();
        deInitWorkThread();
    }

    @Override
    public String getLinkMicUid() {
        // Turns the numeric uid from the engine config into its decimal text by string
        // concatenation.
        return mEngineConfig.mUid + "";
    }

    @Override
    public boolean isJoinStatus() {
        return !TextUtils.isEmpty(mEngineConfig.mChannel);
    }

    private void configEngine(int cRate, String resolution, String fRate, SurfaceView surfaceView) {
        mWorkerThread.configEngine(cRate, resolution, fRate, surfaceView);
    }

    @Override
    public void setupParentView(ViewGroup parent) {
        // Runs only while this instance has no renderer view, so a second call adds nothing to the
        // parent. The view is created from the application context, handed to the worker's
        // configuration together with fixed settings, hidden with GONE and then added to the
        // parent.
        if (surfaceView == null) {
            surfaceView = createRendererView();
            configEngine(10, "", "AES-128-XTS", surfaceView);
            surfaceView.setVisibility(View.GONE);
            parent.addView(surfaceView);
        }
    }

    public RtcEngine getRtcEngine() {
        return mWorkerThread.getRtcEngine();
    }
}
