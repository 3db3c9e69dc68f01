/*
 * Wraps a camera live-streaming view as an RTMP publisher. setConfiguration turns a quality level
 * and an orientation into camera, audio, packer and listener settings, and the first successful
 * camera open builds the video configuration and the RtmpSender. beginLive or capture checks login
 * data, then submits a PushStreamTask to a single-thread executor. That task may fetch a session
 * id, picks the publish address (plain, suffixed, or resolved by an HTTP lookup) and connects the
 * sender. Sender callbacks start or stop the stream and move the video bitrate between its limits,
 * and dispose tears everything down.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.easefun.polyvrtmp.PublishClient;
import com.easefun.polyvrtmp.audioaec.AudioAEC;
import com.easefun.polyvsdk.rtmp.core.login.IPolyvRTMPLoginListener;
import com.easefun.polyvsdk.rtmp.core.login.PolyvRTMPLoginErrorReason;
import com.easefun.polyvsdk.rtmp.core.login.PolyvRTMPLoginVerify;
import com.easefun.polyvsdk.rtmp.core.userinterface.net.HttpRequest;
import com.easefun.polyvsdk.rtmp.core.userinterface.net.SignUtils;
import com.easefun.polyvsdk.rtmp.core.util.PolyvRTMPSDKUtil;
import com.easefun.polyvsdk.rtmp.core.vo.PolyvPublishVO;
import com.easefun.polyvsdk.rtmp.sopcast.audio.OnAudioDenoiseListener;
import com.easefun.polyvsdk.rtmp.sopcast.camera.CameraData;
import com.easefun.polyvsdk.rtmp.sopcast.camera.CameraManager;
import com.easefun.polyvsdk.rtmp.sopcast.camera.CameraOpenListener;
import com.easefun.polyvsdk.rtmp.sopcast.configuration.AudioConfig;
import com.easefun.polyvsdk.rtmp.sopcast.configuration.CameraConfiguration;
import com.easefun.polyvsdk.rtmp.sopcast.configuration.VideoConfiguration;
import com.easefun.polyvsdk.rtmp.sopcast.living.listener.LivingStartListener;
import com.easefun.polyvsdk.rtmp.sopcast.log.SdkLog;
import com.easefun.polyvsdk.rtmp.sopcast.stream.packer.Packer;
import com.easefun.polyvsdk.rtmp.sopcast.stream.packer.rtmp.DefaultPacker;
import com.easefun.polyvsdk.rtmp.sopcast.stream.sender.Sender;
import com.easefun.polyvsdk.rtmp.sopcast.stream.sender.rtmp.RtmpSender;
import com.easefun.polyvsdk.rtmp.sopcast.video.TakePictureListener;
import com.easefun.polyvsdk.rtmp.sopcast.video.effect.BeautyEffect;
import com.easefun.polyvsdk.rtmp.sopcast.video.effect.Effect;
import com.easefun.polyvsdk.rtmp.sopcast.video.effect.NullEffect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PolyvRTMPView extends RTMPBaseView implements IPolyvRTMPView {

    /**
     * Set by init and cleared by dispose; setConfiguration dereferences it, so it must run between
     * the two.
     */
    private Context context = null;
    /**
     * Single worker thread, so a PushStreamTask and a SessionIdFetcher never run at the same time;
     * each runs after any task queued before it.
     */
    private ExecutorService executorService = null;
    /**
     * Handle of the latest PushStreamTask, kept so stop and the next startCapture can cancel it.
     */
    private Future pushStreamFuture = null;
    private Future pushSessionIdFuture = null;
    /**
     * Quality level chosen in setConfiguration; most size, rate and bitrate values below are read
     * from it, and the getters report 0 while it is null.
     */
    private VideoQuality mDefinitionVO = null;
    /**
     * Optional indicator shown while a push is being prepared and hidden through
     * setPlayerBufferingViewVisibility.
     */
    private View playerBufferingView = null;
    private static final String TAG = PolyvRTMPView.class.getSimpleName();
    private AudioAEC audioAEC = null;
    private NullEffect nullEffect;
    private BeautyEffect beautyEffect;
    /**
     * Tracks whether the active effect is the beauty effect, so switchEffect knows which of the
     * two cached effects to apply next.
     */
    private boolean isBeautyEffect;
    /**
     * Camera facing used by the next setConfiguration; setDefaultCamera changes it and it has no
     * effect on an already built configuration.
     */
    private CameraConfiguration.Facing facing = CameraConfiguration.Facing.BACK;
    /**
     * Channel, credentials, stream name and optional session id of the current push; reset by
     * capture, filled by PushStreamTask, read by the session-id paths.
     */
    private SessionVO sessionVO = null;
    /**
     * Created with the constructing thread's Looper, so posted runnables run on that thread, not
     * on the executor thread.
     */
    private Handler handler = new Handler();
    private VideoConfiguration mVideoConfiguration;
    private GestureDetector mGestureDetector;
    private RtmpSender mRtmpSender;
    /**
     * Guards the camera-open callback so only the first successful open builds the video
     * configuration and sender; it is set once and not cleared in this class.
     */
    private boolean isFirstCameraPrepared;
    /**
     * Video bitrate last accepted by setVideoBps; reset in onConnected and adjusted by onNetGood
     * and onNetBad.
     */
    private int mCurrentBps;
    private boolean isRecording;

    public PolyvRTMPView(Context context) {
        this(context, null);
    }

    public PolyvRTMPView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the default camera view, initializes it and adds it as a child before init, so the
     * base class has a camera view to drive from the start.
     */
    public PolyvRTMPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final DefaultCameraLivingView cameraLivingView = new DefaultCameraLivingView(
                context,
                attrs,
                defStyleAttr);
        cameraLivingView.init();
        addView(cameraLivingView);
        init(context, cameraLivingView);
    }

    /**
     * Registers the camera view with the base class, then creates the worker executor, the
     * denoiser and the two effects that switchEffect alternates between.
     */
    public void init(Context context, CameraLivingView cameraLivingView) {
        this.context = context;
        super.initIPolyvCameraLivingView(cameraLivingView);

        executorService = Executors.newSingleThreadExecutor();
        audioAEC = new AudioAEC();
        nullEffect = new NullEffect(this.context);
        beautyEffect = new BeautyEffect(this.context);
    }
    /**
     * Compares the exact manufacturer string; any other spelling counts as not matching.
     */
    private boolean isHuaWei() {
        return "HUAWEI".equals(Build.MANUFACTURER);
    }

    @Override
    public void setPlayerBufferingIndicator(@NonNull View bufferingIndicator) {
        playerBufferingView = bufferingIndicator;
    }

    @Override
    public void setClient(PublishClient client) {
        //该方法已不用！
    }

    @Override
    public void setDefaultCamera(boolean isBack) {
        facing = isBack ? CameraConfiguration.Facing.BACK : CameraConfiguration.Facing.FRONT;
    }

    @Override
    public void setVbitrate_kbps(int vbitrate_kbps) {
        //该方法已不用！
    }

    @Override
    public void setVFPS(int VFPS) {
        //该方法已不用！
    }

    @Override
    public void setVGOP(int VGOP) {
        //该方法已不用！
    }

    @Override
    public void setVWIDTH(int VWIDTH) {
        //该方法已不用！
    }

    @Override
    public int getVbitrate_kbps() {
        return getVbitrateKBPS();
    }

    @Override
    public int getVbitrateKBPS() {
        // The getters below return 0 (or an empty session id) until setConfiguration or the first
        // camera open has filled the backing object.
        return mDefinitionVO == null ? 0 : mDefinitionVO.getBitrate();
    }

    @Override
    public int getVFPS() {
        return mDefinitionVO == null ? 0 : mDefinitionVO.getFps();
    }

    @Override
    public int getVGOP() {
        // GOP, width and height come from mVideoConfiguration, which exists only after the first
        // successful camera open, unlike the bitrate and fps getters above.
        return mVideoConfiguration == null ? 0 : mVideoConfiguration.gop;
    }

    @Override
    public int getVWIDTH() {
        return mVideoConfiguration == null ? 0 : mVideoConfiguration.width;
    }

    @Override
    public int getVHEIGHT() {
        return mVideoConfiguration == null ? 0 : mVideoConfiguration.height;
    }

    @Override
    public String getSessionId() {
        return sessionVO == null ? "" : sessionVO.getSessionId();
    }

    @Override
    @Deprecated
    public void init() {
        //该方法已不用！
    }

    @Override
    public void setRenderScreenSize(int renderScreenSize) {
        super.setAspectRatio(renderScreenSize);
    }

    /**
     * Must run before beginLive: it builds every encoder and listener setting, and the sender
     * itself is created only after the camera first opens. On a missing camera or network it
     * reports an error and returns without configuring anything.
     */
    @Override
    public void setConfiguration(final int definition, final int orientation) {
        //是否有摄像头
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            callOnErrorListener(new PolyvRTMPErrorReason(10001));
            return;
        }
        //是否有网络
        if (!PolyvRTMPSDKUtil.isOpenNetwork(context)) {
            callOnErrorListener(new PolyvRTMPErrorReason(10002));
            return;
        }

        //初始化清晰度
        mDefinitionVO = VideoQuality.forLevel(definition);
        // The first argument is derived from the sample rate by integer division: a sample rate of
        // 44100 gives 44100 / 100 = 441, then 441 * 2 = 882.
        audioAEC.InitAudioDeNose(mDefinitionVO.getSampleRate() / 100 * 2, mDefinitionVO.getSampleRate(), 1);

        SdkLog.setEnabled(true);
        super.init();

        /**
         * 相机配置
         */
        CameraConfiguration.Builder cameraBuilder = new CameraConfiguration.Builder();
        // Only 0 and 1 are handled; any other value leaves the builder's default orientation.
        switch (orientation) {
            case 0://横屏
                cameraBuilder.setOrientation(CameraConfiguration.Orientation.LANDSCAPE);
                break;
            case 1://竖屏
                cameraBuilder.setOrientation(CameraConfiguration.Orientation.PORTRAIT);
                break;
        }
        // On devices whose manufacturer matches, no preview size is requested, and the builder's
        // default is used.
        if(!isHuaWei()) {
            cameraBuilder.setPreview(mDefinitionVO.getSize().getWidth(), mDefinitionVO.getSize().getHeight());
        }
        cameraBuilder.setFacing(facing);
        cameraBuilder.setFps(mDefinitionVO.getFps());
        super.setCameraConfiguration(cameraBuilder.build());

        /**
         * 音频配置
         */
        AudioConfig.Builder audioBuilder = new AudioConfig.Builder();
        audioBuilder.setBps(mDefinitionVO.getAudioBitrate(), mDefinitionVO.getAudioBitrateLimit());
        audioBuilder.setFrequency(mDefinitionVO.getSampleRate());
        super.setAudioConfiguration(audioBuilder.build());

        super.setCameraOpenListener(new CameraOpenListener() {
            @Override
            public void onOpenSuccess() {
                // Later opens skip all of this, including the open-success and prepared callbacks;
                // camera switches are reported through onCameraChange instead.
                if (!isFirstCameraPrepared) {
                    isFirstCameraPrepared = !isFirstCameraPrepared;
                    if (CameraManager.getInstance().getCameraData() != null) {
                        int cameraWidth = CameraManager.getInstance().getCameraData().cameraWidth;
                        int cameraHeight = CameraManager.getInstance().getCameraData().cameraHeight;
                        if (!CameraManager.getInstance().isLandscape()) {
                            int sensorWidth = CameraManager.getInstance().getCameraData().cameraHeight;
                            int sensorHeight = CameraManager.getInstance().getCameraData().cameraWidth;
                        }

                        int previewWidth = mDefinitionVO.getSize().getWidth();
                        int previewHeight = mDefinitionVO.getSize().getHeight();
                        // In portrait the quality level's size is swapped, so a level of 1280x720
                        // gives a video of 720x1280.
                        if (!CameraManager.getInstance().isLandscape()) {
                            previewWidth = mDefinitionVO.getSize().getHeight();
                            previewHeight = mDefinitionVO.getSize().getWidth();
                        }
                        /**
                         * 视频配置
                         */
                        VideoConfiguration.Builder videoBuilder = new VideoConfiguration.Builder();
                        // On matching devices the encoded size is fixed: landscape uses 1120x630
                        // for level 3 and the level's own size otherwise, while portrait always
                        // uses 360x640.
                        if(!isHuaWei()) {
                            videoBuilder.setSize(previewWidth, previewHeight);
                        } else {
                            switch (orientation) {
                                case 0://横屏
                                    if (definition == 3) {
                                        videoBuilder.setSize(1120, 630);
                                    } else {
                                        videoBuilder.setSize(mDefinitionVO.getSize().getWidth(), mDefinitionVO.getSize().getHeight());
                                    }
                                    break;
                                case 1://竖屏
                                    videoBuilder.setSize(360, 640);
                                    break;
                            }
                        }
                        videoBuilder.setBps(mDefinitionVO.getBitrate(), mDefinitionVO.getMinBitrate(), mDefinitionVO.getMaxBitrate());
                        videoBuilder.setFps(mDefinitionVO.getFps());
                        mVideoConfiguration = videoBuilder.build();
                        PolyvRTMPView.super.setVideoConfiguration(mVideoConfiguration);

                        // The sender must use the same dimensions as the video configuration
                        // above, so the same device and orientation branches are repeated here.
                        mRtmpSender = new RtmpSender();
                        mRtmpSender.setAudioParams(mDefinitionVO.getAudioBitrateLimit(), mDefinitionVO.getSampleRate(), 16, false);
                        if(!isHuaWei()) {
                            mRtmpSender.setVideoParams(previewWidth, previewHeight, mDefinitionVO.getBitrate(), mDefinitionVO.getFps());
                        } else {
                            switch (orientation) {
                                case 0://横屏
                                    if (definition == 3) {
                                        mRtmpSender.setVideoParams(1120, 630, mDefinitionVO.getBitrate(), mDefinitionVO.getFps());
                                    } else {
                                        mRtmpSender.setVideoParams(mDefinitionVO.getSize().getWidth(), mDefinitionVO.getSize().getHeight(), mDefinitionVO.getBitrate(), mDefinitionVO.getFps());
                                    }
                                    break;
                                case 1://竖屏
                                    mRtmpSender.setVideoParams(360, 640, mDefinitionVO.getBitrate(), mDefinitionVO.getFps());
                                    break;
                            }
                        }
                        // Routes connection and network-quality events to mSenderListener, which
                        // starts the stream and adapts the bitrate.
                        mRtmpSender.setSenderListener(mSenderListener);
                        PolyvRTMPView.super.setSender(mRtmpSender);
                    }

                    callOnOpenCameraSuccessListener();
                    callOnPreparedListener();
                }
            }

            @Override
            public void onOpenFail(int error) {
                /**
                 * 摄像头错误
                 */
                callOnErrorListener(new PolyvRTMPErrorReason(PolyvRTMPErrorReason.cameraOpenFailErrorCodeToPolyvRTMPErrorReason(error)));
            }

            @Override
            public void onCameraChange() {
                callOnCameraChangeListener();
            }
        });

        mGestureDetector = new GestureDetector(context, new FlingGestureListener());
        // Returning false lets the touch event continue to other handlers after the gesture
        // detector has seen it.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });

        /**
         * 打包配置
         */
        DefaultPacker packer = new DefaultPacker();
        // The packer gets the same sample rate and 16-bit setting as the sender's audio
        // parameters, so both sides agree on the audio format.
        packer.initAudioParams(mDefinitionVO.getSampleRate(), 16, false);
        super.setPacker(packer);

        super.setLivingStartListener(new LivingStartListener() {
            @Override
            public void onLiveStartError(int socketErrorType) {
                // A failed start stops streaming and cancels pending tasks before the mapped error
                // is reported.
                stop();
                callOnErrorListener(new PolyvRTMPErrorReason(PolyvRTMPErrorReason.livingStartErrorCodeToPolyvRTMPErrorReason(socketErrorType)));
            }

            @Override
            public void onLiveStartSuccess() {
                setPlayerBufferingViewVisibility(View.GONE);
                callOnLivingStartSuccessListener();

                // With session-id strategy 2 the id was already fetched before connecting, so it
                // is reported at once; otherwise it is fetched now on the executor.
                if (sessionVO != null && !TextUtils.isEmpty(sessionVO.getSessionId())) {
                    callOnCallbackSessionIdListenerOnSuccess(sessionVO.getSessionId());
                } else {
                    cancelPushSessionIdFuture();
                    if (executorService != null) {
                        pushSessionIdFuture = executorService.submit(new SessionIdFetcher());
                    }
                }
            }
        });

        super.setOnAudioDenoiseListener(new OnAudioDenoiseListener() {
            @Override
            public byte[] onDenoise(byte[] data) {
                // The denoiser works on a copy, so the caller's buffer is left untouched and the
                // copy is returned.
                int length = data.length;
                byte[] denoiseData = new byte[data.length];
                System.arraycopy(data, 0, denoiseData, 0, length);
                audioAEC.AudioDeNose44KL(denoiseData);
                return denoiseData;
            }
        });

        /**
         * 截屏配置
         */
        super.setTakePictureListener(new TakePictureListener() {
            @Override
            public void onTakePicture(Bitmap bitmap) {
                callOnTakePictureListener(bitmap);
            }
        });
    }

    /**
     * Connection and bandwidth callbacks from the RtmpSender; the limits are read from the video
     * configuration, with the quality level as fallback.
     */
    private RtmpSender.SenderListener mSenderListener = new RtmpSender.SenderListener() {
        @Override
        public void onConnecting() {
        }

        /**
         * override method called when connected to Server
         */
        @Override
        public void onConnected() {
            // Streaming starts only once the server connection exists, and the bitrate is reset to
            // its starting value for each new connection.
            start();
            mCurrentBps = getInitialBps();
        }

        /**
         * override method called when fail to connect to Server
         */
        @Override
        public void onDisConnected() {
            setPlayerBufferingViewVisibility(View.GONE);
            Log.e(TAG, "fail to live");
            stop();
            isRecording = false;
            callOnDisconnectionListener();
        }

        /**
         * override method called when fail to publish the stream
         */
        @Override
        public void onPublishFail() {
            setPlayerBufferingViewVisibility(View.GONE);
            Log.e(TAG, "fail to publish stream");
            isRecording = false;
            callOnPublishFailListener();
        }

        /**
         * 网络条件良好，提高视频质量
         */
        @Override
        public void onNetGood() {
            // Raises in steps of 50 up to the maximum: with 800 current and 1000 max the new rate
            // is 850, and with 980 current it stays at 980. The rate is kept only if setVideoBps
            // accepts it.
            if (mCurrentBps + 50 <= getMaxBps()) {
                SdkLog.log(TAG, "BPS_CHANGE good up 50");
                int bps = mCurrentBps + 50;
                if (PolyvRTMPView.super.setVideoBps(bps)) {
                    mCurrentBps = bps;
                }
            } else {
                SdkLog.log(TAG, "BPS_CHANGE good good good");
            }
            SdkLog.log(TAG, "Current Bps: " + mCurrentBps);
        }

        /**
         * 网络条件不佳，降低视频质量
         */
        @Override
        public void onNetBad() {
            // Lowers in steps of 100 down to the minimum: with 500 current and 400 min it becomes
            // 400, but with 450 current it stays at 450 because 350 is below the limit.
            if (mCurrentBps - 100 >= getMinBps()) {
                SdkLog.log(TAG, "BPS_CHANGE bad down 100");
                int bps = mCurrentBps - 100;
                if (PolyvRTMPView.super.setVideoBps(bps)) {
                    mCurrentBps = bps;
                }
            } else {
                SdkLog.log(TAG, "BPS_CHANGE bad down 100");
            }
            SdkLog.log(TAG, "Current Bps: " + mCurrentBps);
        }

        // Prefers the built video configuration, then the quality level, and returns 0 when
        // neither exists.
        private int getInitialBps() {
            if (mVideoConfiguration != null) {
                return mVideoConfiguration.bps;
            } else if (mDefinitionVO != null) {
                return mDefinitionVO.getBitrate();
            }
            return 0;
        }

        private int getMaxBps() {
            if (mVideoConfiguration != null) {
                return mVideoConfiguration.maxBps;
            } else if (mDefinitionVO != null) {
                return mDefinitionVO.getMaxBitrate();
            }
            return 0;
        }

        private int getMinBps() {
            if (mVideoConfiguration != null) {
                return mVideoConfiguration.minBps;
            } else if (mDefinitionVO != null) {
                return mDefinitionVO.getMinBitrate();
            }
            return 0;
        }
    };

    public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A horizontal fling is a move of over 100 pixels in either direction with a
            // horizontal speed over 200; the default result from the superclass is returned either
            // way.
            if (((e1.getX() - e2.getX() > 100) && (Math.abs(velocityX) > 200)) || ((e2.getX() - e1.getX() > 100) && (Math.abs(velocityX) > 200))) {
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    public void toggleFrontBackCamera() {
        switchCamera();
    }

    @Override
    public void switchCamera() {
        super.switchCamera();
    }

    @Override
    public boolean isBackCamera() {
        // True only when the camera data reports facing value 2; this reads the base class data,
        // because this class's own getCameraData returns null.
        return super.getCameraData().cameraFacing == 2;
    }

    @Deprecated
    @Override
    public void capture(String url) {
        capture();
    }

    @Deprecated
    @Override
    public void capture() {
        capture("", "", "", 1);
    }

    @Deprecated
    @Override
    public void capture(@NonNull String channelId, @NonNull String appId, @NonNull String appSecret) {
        capture(channelId, appId, appSecret, 1);
    }

    @Deprecated
    @Override
    public void capture(@NonNull final String channelId, @NonNull final String appId, @NonNull final String appSecret, final int sessionIdStrategy) {
        // Only strategy 2 fetches a session id before connecting, so only it needs all three
        // credentials; with other strategies empty strings are accepted.
        if (sessionIdStrategy == 2) {
            if (TextUtils.isEmpty(channelId)
                    || TextUtils.isEmpty(appId)
                    || TextUtils.isEmpty(appSecret)) {
                callOnErrorListener(new PolyvRTMPErrorReason(10017));
                return;
            }
        }

        // Clears the previous session first, so a SessionIdFetcher still running for it drops its
        // result.
        sessionVO = null;
        setPlayerBufferingViewVisibility(View.VISIBLE);
        // Without login data the login is verified again, and on success the app id and secret
        // from that fresh login are used instead of the arguments.
        if (PolyvRTMPLoginVerify.getPolyvPublishVO() == null) {
            PolyvRTMPLoginVerify.reverify(new IPolyvRTMPLoginListener() {
                @Override
                public void onError(PolyvRTMPLoginErrorReason errorReason) {
                    Log.e(TAG, String.format("重新登陆失败，失败类型:%d，错误信息:%s", errorReason.getType(), errorReason.getMsg()));
                    setPlayerBufferingViewVisibility(View.GONE);
                    callOnErrorListener(new PolyvRTMPErrorReason(10016));
                }

                @Override
                public void onSuccess(String[] preview_nickname_avatar) {
                    startCapture(channelId, PolyvRTMPLoginVerify.getPolyvPublishVO().getAppId(), PolyvRTMPLoginVerify.getPolyvPublishVO().getAppSecret(), sessionIdStrategy);
                }
            }, context);
        } else {
            startCapture(channelId, appId, appSecret, sessionIdStrategy);
        }
    }

    @Override
    public void beginLive(@NonNull String channelId) {
        beginLive(channelId, 1);
    }

    /**
     * Credentials come from the stored login data, or stay as empty strings when there is none;
     * capture then handles a missing login by verifying again.
     */
    @Override
    public void beginLive(@NonNull String channelId, int sessionIdStrategy) {
        if (TextUtils.isEmpty(channelId)) {
            callOnErrorListener(new PolyvRTMPErrorReason(10017));
            return;
        }
        String apoId = "";
        String secrectKey = "";
        PolyvPublishVO polyvPublishVO = PolyvRTMPLoginVerify.getPolyvPublishVO();
        if (polyvPublishVO != null) {
            apoId = polyvPublishVO.getAppId();
            secrectKey = polyvPublishVO.getAppSecret();
        }
        capture(channelId, apoId, secrectKey, sessionIdStrategy);
    }

    /**
     * Cancels any push still pending or running before queueing a new one, so only one push task
     * is active.
     */
    private void startCapture(@NonNull String channelId, @NonNull String appId, @NonNull String appSecret, int sessionIdStrategy) {
        PolyvPublishVO publishVO = PolyvRTMPLoginVerify.getPolyvPublishVO();
        if (publishVO == null) {
            setPlayerBufferingViewVisibility(View.GONE);
            callOnErrorListener(new PolyvRTMPErrorReason(10015));
            return;
        }

        cancelPushStreamFuture();
        pushStreamFuture = executorService.submit(new PushStreamTask(channelId, appId, appSecret, sessionIdStrategy, publishVO));
    }

    /**
     * Runs on the executor thread and prepares and opens the RTMP connection; every failure path
     * hides the buffering indicator.
     */
    private class PushStreamTask implements Runnable {
        private final String channelId;
        private final String appId;
        private final String appSecret;
        private final int sessionIdStrategy;
        private final PolyvPublishVO publishVO;

        private PushStreamTask(@NonNull String channelId, @NonNull String appId, @NonNull String appSecret, int sessionIdStrategy, @NonNull PolyvPublishVO publishVO) {
            this.channelId = channelId;
            this.appId = appId;
            this.appSecret = appSecret;
            this.sessionIdStrategy = sessionIdStrategy;
            this.publishVO = publishVO;
        }

        @Override
        public void run() {
            // Replaces the shared session before any network call, so the live-start callback and
            // SessionIdFetcher see this push's credentials.
            sessionVO = new SessionVO(channelId, appId, appSecret, publishVO.getPublishName());

            // Strategy 2 blocks here on the notify request, and the push is abandoned if no
            // session id comes back.
            if (sessionIdStrategy == 2) {
                String sid = getData(channelId, appId, appSecret, publishVO.getPublishName());
                if (TextUtils.isEmpty(sid)) {
                    setPlayerBufferingViewVisibility(View.GONE);
                    callOnCallbackSessionIdListenerOnFailure();
                    return;
                } else {
                    sessionVO.setSessionId(sid);
                }
            }

            // The base address is the publish URL followed by the stream name; a protected URL
            // also gets the suffix appended.
            String publishPrefix = publishVO.getUrl() + publishVO.getPublishName();

            // The sender exists only after the first camera open, so a push started before that
            // fails here.
            if (mRtmpSender == null) {
                setPlayerBufferingViewVisibility(View.GONE);
                callOnPublishFailListener();
                return;
            }

            //ngb推流地址替换
            if (publishVO.isNgbEnabled()) {
                pushToNgbUrl(publishPrefix);
                return;
            }

            if (publishVO.isUrlProtected()) {
                mRtmpSender.setAddress(String.format("%s%s", publishPrefix, publishVO.getSuffix()));
            } else {
                mRtmpSender.setAddress(publishPrefix);
            }
            mRtmpSender.connect();
            isRecording = true;
        }

        /**
         * Tries the lookup up to three times and uses the first non-empty answer; if all three are
         * empty, error 10003 is reported.
         */
        private void pushToNgbUrl(String publishPrefix) {
            String ngbUrl = "";
            for (int i = 0; i < 3; i++) {
                ngbUrl = fetchNgbUrl(publishPrefix);
                if (!TextUtils.isEmpty(ngbUrl)) {
                    break;
                }
            }

            if (TextUtils.isEmpty(ngbUrl)) {
                setPlayerBufferingViewVisibility(View.GONE);
                callOnErrorListener(new PolyvRTMPErrorReason(10003));
                return;
            }

            mRtmpSender.setAddress(ngbUrl);
            mRtmpSender.connect();
            isRecording = true;
            Log.d(TAG, String.format("NGB url=%s", ngbUrl));
        }

        /**
         * Sends the publish address in request headers with 5-second connect and read timeouts,
         * and returns the response body with newlines and tabs removed. A non-200 response or any
         * exception gives an empty string.
         */
        private String fetchNgbUrl(String publishPrefix) {
            InputStream inputStream = null;
            ReadableByteChannel readableByteChannel = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            WritableByteChannel writableByteChannel = null;
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("http://sdkoptedge.chinanetcenter.com").openConnection();
                httpURLConnection.setRequestProperty("WS_URL", publishPrefix);
                httpURLConnection.setRequestProperty("WS_RETIP_NUM", "1");
                httpURLConnection.setRequestProperty("WS_URL_TYPE", "3");
                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.connect();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = httpURLConnection.getInputStream();
                    readableByteChannel = Channels.newChannel(inputStream);
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    writableByteChannel = Channels.newChannel(byteArrayOutputStream);

                    // The channel loop copies the body in 1024-byte chunks: flip makes the bytes
                    // just read available to write, and clear makes the buffer ready for the next
                    // read.
                    ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
                    while (true) {
                        int read = readableByteChannel.read(byteBuffer);
                        if (read == -1) {
                            break;
                        }
                        byteBuffer.flip();
                        writableByteChannel.write(byteBuffer);
                        byteBuffer.clear();
                    }
                    return byteArrayOutputStream.toString().replace("\n", "").replace("\t", "");
                } else {
                    Log.e(TAG, "get ngb push url response code = " + responseCode);
                }
            } catch (Exception e) {
                Log.e(TAG, PolyvRTMPSDKUtil.getExceptionFullMessage(e, -1));
            } finally {
                // Closes the streams in reverse order of opening, logging each failure so that one
                // failed close does not stop the others.
                if (writableByteChannel != null) {
                    try {
                        writableByteChannel.close();
                    } catch (IOException e) {
                        Log.e(TAG, PolyvRTMPSDKUtil.getExceptionFullMessage(e, -1));
                    }
                }

                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, PolyvRTMPSDKUtil.getExceptionFullMessage(e, -1));
                    }
                }

                if (readableByteChannel != null) {
                    try {
                        readableByteChannel.close();
                    } catch (IOException e) {
                        Log.e(TAG, PolyvRTMPSDKUtil.getExceptionFullMessage(e, -1));
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, PolyvRTMPSDKUtil.getExceptionFullMessage(e, -1));
                    }
                }
            }
            return "";
        }
    }

    /**
     * cancel(true) interrupts a running task. If cancel reports false, the task finished
     * meanwhile, and get() collects its outcome with every exception ignored.
     */
    private void cancelPushStreamFuture() {
        if (pushStreamFuture != null && !pushStreamFuture.isDone()) {
            boolean isCancel = pushStreamFuture.cancel(true);
            if (!isCancel) {
                try {
                    pushStreamFuture.get();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    private void cancelPushSessionIdFuture() {
        if (pushSessionIdFuture != null && !pushSessionIdFuture.isDone()) {
            boolean isCancel = pushSessionIdFuture.cancel(true);
            if (!isCancel) {
                try {
                    pushSessionIdFuture.get();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        // Stops the base streaming first, then cancels the push and session-id tasks so neither
        // reconnects or reports afterward.
        super.stop();
        cancelPushStreamFuture();
        cancelPushSessionIdFuture();
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Order matters: streaming is stopped and released before the listeners are cleared and the
     * executor shut down, and the denoiser exits last. shutdown lets tasks already queued finish,
     * and the setBufferingView posts check for null, so late callbacks find cleared fields.
     */
    @Override
    public void dispose() {
        stop();
        release();
        clearListener();
        context = null;
        pushStreamFuture = null;
        pushSessionIdFuture = null;
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
        sessionVO = null;
        mDefinitionVO = null;
        playerBufferingView = null;
        mVideoConfiguration = null;
        mGestureDetector = null;
        mRtmpSender = null;
        audioAEC.ExitAudioDeNose();
    }

    @Override
    public void destroy() {
        dispose();
    }

    @Override
    public void setEffect(Effect effect) {
        // Records whether the new effect is a beauty effect, so that a later switchEffect toggles
        // from the right state.
        super.setEffect(effect);
        if (effect instanceof BeautyEffect) {
            isBeautyEffect = true;
        } else {
            isBeautyEffect = false;
        }
    }

    @Override
    public void switchEffect() {
        // Alternates between the two effects created in init, ignoring any other effect passed to
        // setEffect earlier.
        if (isBeautyEffect) {
            super.setEffect(nullEffect);
        } else {
            super.setEffect(beautyEffect);
        }
        isBeautyEffect = !isBeautyEffect;
    }

    @Override
    protected void callOnErrorListener(PolyvRTMPErrorReason errorReason) {
        // Every error reported by this view also hides the buffering indicator.
        super.callOnErrorListener(errorReason);
        setPlayerBufferingViewVisibility(View.GONE);
    }

    /**
     * Safe to call from the executor thread because the change is posted to the handler's thread.
     * The view is checked again inside the runnable, since dispose may clear it before the post
     * runs.
     */
    private void setPlayerBufferingViewVisibility(final int visibility) {
        if (playerBufferingView != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerBufferingView != null) {
                        playerBufferingView.setVisibility(visibility);
                    }
                }
            });
        }
    }

    @NonNull
    private String getData(@NonNull String channelId, @NonNull String appId, @NonNull String appSecret, @NonNull String stream) {
        if (TextUtils.isEmpty(channelId)
                || TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(appSecret)
                || TextUtils.isEmpty(stream)) {
            return "";
        }

        List<String> domains = new ArrayList<>(2);
        domains.add("https://api.vendor.example/live/client/notify_stream2.json");

        // Each URL in the list is tried up to three times before moving to the next one.
        for (String url : domains) {
            //尝试请求3次
            for (int i = 0; i < 3; i++) {
                String data = sendNotifyStream(url, channelId, appId, appSecret, stream);
                if (!TextUtils.isEmpty(data)) {
                    return data;
                }
            }
        }
        return "";
    }

    @NonNull
    private String sendNotifyStream(@NonNull String url, @NonNull String channelId, @NonNull String appId, @NonNull String appSecret, String stream) {
        // The signature is the lower-cased hash of a fixed prefix, the channel id and the current
        // millisecond timestamp, and the same timestamp is sent in the body.
        String time = String.valueOf(System.currentTimeMillis());
        String sign = SignUtils.hash("live.vendor.example" + channelId + time).toLowerCase();

        // Video width and height are appended only once the video configuration exists; before the
        // first camera open they are left out.
        String vWH = mVideoConfiguration == null ? "" : "&videowidth=" + mVideoConfiguration.width + "&videoheight=" + mVideoConfiguration.height;
        String param = "number=" + channelId + "&stream=" + stream + "&sign=" + sign + "&timestamp=" + time + vWH;

        HttpRequest.RequestBuilder requestBuilder = HttpRequest.RequestBuilder.create(url, "POST")
                .setBody(param);

        HttpRequest.HttpResponse r = HttpRequest.create(requestBuilder).execute();
        // A non-200 response gives an empty string, and a body of exactly "0" is also treated as
        // no session id.
        String data = r.responseCode == 200 ? r.data : "";

        if ("0".equals(data)) {
            return "";
        } else {
            return data;
        }
    }

    /**
     * Fetches the session id after the live stream has started, for pushes that did not get one
     * beforehand.
     */
    private class SessionIdFetcher implements Runnable {
        @Override
        public void run() {
            // Keeps a local snapshot because sessionVO can be replaced or cleared while the
            // network call runs.
            SessionVO session = sessionVO;
            if (session == null) {
                return;
            }

            String data = getData(session.getChannelId(), session.getAppId(), session.getAppSecret(), session.getStream());
            if (TextUtils.isEmpty(data)) {
                callOnCallbackSessionIdListenerOnFailure();
                return;
            }
            // If capture or dispose cleared the session during the request, the result is dropped
            // without a callback.
            if (sessionVO == null) {
                return;
            }
            session.setSessionId(data);
            callOnCallbackSessionIdListenerOnSuccess(data);
        }
    }

    /**
     * Takes the first ten characters of the lower-cased hash of the current millisecond timestamp.
     */
    private String getSessionIdFromLocal() {
        String time = String.valueOf(System.currentTimeMillis());
        String sign = SignUtils.hash(time).toLowerCase();
        String sessionId = sign.substring(0, 10);
        return sessionId;
    }

    /**
     * Each deprecated setter below does nothing, so callers cannot replace the components that
     * setConfiguration wires to the base class.
     */
    @Override
    @Deprecated
    public void setLivingStartListener(LivingStartListener livingStartListener) {
    }

    @Override
    @Deprecated
    public void setPacker(Packer packer) {
    }

    @Override
    @Deprecated
    public void setSender(Sender sender) {
    }

    @Override
    @Deprecated
    public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
    }

    @Override
    @Deprecated
    public void setCameraConfiguration(CameraConfiguration cameraConfiguration) {
    }

    @Override
    @Deprecated
    public void setAudioConfiguration(AudioConfig audioConfiguration) {
    }

    @Override
    @Deprecated
    public void setCameraOpenListener(CameraOpenListener cameraOpenListener) {
    }

    @Override
    @Deprecated
    public void setOnAudioDenoiseListener(OnAudioDenoiseListener onAudioDenoiseListener) {
    }

    @Override
    @Deprecated
    public CameraData getCameraData() {
        // Returns null to outside callers; this class reads the real data through
        // super.getCameraData.
        return null;
    }

    @Override
    @Deprecated
    public void setAspectRatio(int aspectRatio) {
        // Routes to setRenderScreenSize, which passes the value to the base class, so this
        // override still has an effect.
        setRenderScreenSize(aspectRatio);
    }

    @Override
    @Deprecated
    public void setTakePictureListener(TakePictureListener takePictureListener) {
    }
}
