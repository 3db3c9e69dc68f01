/*
 * Stores one listener for each push event and delivers events to them through the protected callOn
 * methods that the push code calls. Each callOn method wraps its call in a Runnable and passes it
 * to onMain. The Runnable reads the listener field only when it runs. So a listener set or cleared
 * after an event is posted, but before it runs, decides whether that event is delivered. A null
 * listener drops the event.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnCallbackSessionIdListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnCameraChangeListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnDisconnectionListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnErrorListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnLivingStartSuccessListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnOpenCameraSuccessListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnPreparedListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnPublishFailListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnTakePictureListener;

/**
 * Holds the listeners of the push view. The push runs on an executor and the sender's threads;
 * every listener is called on the main thread.
 */
public class RTMPBaseView extends LivingCameraLayout implements IPolyvRTMPViewListenerEvent {
    /**
     * Bound to the main looper when the view is built; calls posted from the same thread run in
     * posting order.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each field holds at most one listener; a later setter call replaces the earlier one, and
     * null is allowed.
     */
    private IPolyvRTMPOnPreparedListener onPreparedListener;
    private IPolyvRTMPOnErrorListener onErrorListener;
    private IPolyvRTMPOnOpenCameraSuccessListener onOpenCameraSuccessListener;
    private IPolyvRTMPOnCameraChangeListener onCameraChangeListener;
    private IPolyvRTMPOnLivingStartSuccessListener onLivingStartSuccessListener;
    private IPolyvRTMPOnDisconnectionListener onDisconnectionListener;
    private IPolyvRTMPOnPublishFailListener onPublishFailListener;
    private IPolyvRTMPOnTakePictureListener onTakePictureListener;
    private IPolyvRTMPOnCallbackSessionIdListener onCallbackSessionIdListener;

    /**
     * The only constructor shown; it passes all three arguments to LivingCameraLayout unchanged.
     */
    public RTMPBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener; passing null stops delivery of this event.
     */
    @Override
    public void setOnPreparedListener(IPolyvRTMPOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(IPolyvRTMPOnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnOpenCameraSuccessListener(IPolyvRTMPOnOpenCameraSuccessListener listener) {
        onOpenCameraSuccessListener = listener;
    }

    @Override
    public void setOnCameraChangeListener(IPolyvRTMPOnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    @Override
    public void setOnLivingStartSuccessListener(IPolyvRTMPOnLivingStartSuccessListener listener) {
        onLivingStartSuccessListener = listener;
    }

    @Override
    public void setOnDisconnectionListener(IPolyvRTMPOnDisconnectionListener listener) {
        onDisconnectionListener = listener;
    }

    @Override
    public void setOnPublishFailListener(IPolyvRTMPOnPublishFailListener listener) {
        onPublishFailListener = listener;
    }

    @Override
    public void setOnTakePictureListener(IPolyvRTMPOnTakePictureListener listener) {
        onTakePictureListener = listener;
    }

    @Override
    public void setOnCallbackSessionIdListener(IPolyvRTMPOnCallbackSessionIdListener listener) {
        onCallbackSessionIdListener = listener;
    }

    /** Runs the call on the main thread: at once when already there, else posted. */
    private void onMain(Runnable call) {
        // On the main thread the listener runs before the callOn method returns; from any other
        // thread the method returns at once and the listener runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mainHandler.post(call);
        }
    }

    /**
     * errorReason is captured by the Runnable and handed to the listener unchanged.
     */
    protected void callOnErrorListener(final PolyvRTMPErrorReason errorReason) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // The null check sits inside the Runnable, so it uses the listener present when
                // the call runs, not when it was posted.
                if (onErrorListener != null) {
                    onErrorListener.onError(errorReason);
                }
            }
        });
    }

    protected void callOnPreparedListener() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
    }

    protected void callOnOpenCameraSuccessListener() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (onOpenCameraSuccessListener != null) {
                    onOpenCameraSuccessListener.onOpenCameraSuccess();
                }
            }
        });
    }

    protected void callOnCameraChangeListener() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange();
                }
            }
        });
    }

    protected void callOnLivingStartSuccessListener() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (onLivingStartSuccessListener != null) {
                    onLivingStartSuccessListener.onLivingStartSuccess();
                }
            }
        });
    }

    protected void callOnDisconnectionListener() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (onDisconnectionListener != null) {
                    onDisconnectionListener.onDisconnection();
                }
            }
        });
    }

    protected void callOnPublishFailListener() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (onPublishFailListener != null) {
                    onPublishFailListener.onPublishFail();
                }
            }
        });
    }

    /**
     * The same Bitmap reference is handed to the listener; this class neither copies nor recycles
     * it.
     */
    protected void callOnTakePictureListener(final Bitmap bitmap) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (onTakePictureListener != null) {
                    onTakePictureListener.onTakePicture(bitmap);
                }
            }
        });
    }

    /**
     * Success and failure of the session id go to one listener, through its two methods.
     */
    protected void callOnCallbackSessionIdListenerOnSuccess(final String sessionId) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (onCallbackSessionIdListener != null) {
                    onCallbackSessionIdListener.onSuccess(sessionId);
                }
            }
        });
    }

    /**
     * Failure carries no argument; only the listener's onFailure method is called.
     */
    protected void callOnCallbackSessionIdListenerOnFailure() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (onCallbackSessionIdListener != null) {
                    onCallbackSessionIdListener.onFailure();
                }
            }
        });
    }

    /** Drops every listener; calls already posted find none and do nothing. */
    protected void clearListener() {
        onPreparedListener = null;
        onErrorListener = null;
        onOpenCameraSuccessListener = null;
        onCameraChangeListener = null;
        onLivingStartSuccessListener = null;
        onDisconnectionListener = null;
        onPublishFailListener = null;
        onTakePictureListener = null;
        onCallbackSessionIdListener = null;
    }
}
