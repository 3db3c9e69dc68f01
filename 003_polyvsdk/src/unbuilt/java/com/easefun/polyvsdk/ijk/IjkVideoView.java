/*
 * Keeps an older player API working on top of PolyvVideoView; the class adds no playback logic of
 * its own and only renames things. Each nested listener interface extends the matching IPolyv
 * listener with no new methods, so an object written against the old name is also an instance of
 * the new type. The setX methods hand that object straight to the inherited setOnGestureX or
 * setOnPlayPauseListener registration. Old layout constants are re-exported as
 * PolyvPlayerScreenRatio values, and ErrorReason with its ErrorType enum turns an integer
 * play-error code into a named constant. No state is kept here; all player state lives in the
 * superclass.
 */
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.util.AttributeSet;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorLisener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;

/**
 * Four of the old layout names (ORIGIN, ZOOM, SCALE, AUTO_FIT) resolve to the same value,
 * AR_ASPECT_FIT_PARENT = 0, and only STRETCH maps to AR_ASPECT_FILL_PARENT = 1, so code that
 * switches on these constants cannot tell the four apart.
 */
@Deprecated
public class IjkVideoView extends PolyvVideoView {

    /**
     * {@link PolyvPlayerScreenRatio#AR_ASPECT_FIT_PARENT}
     */
    @Deprecated
    public static final int VIDEO_LAYOUT_ORIGIN = PolyvPlayerScreenRatio.AR_ASPECT_FIT_PARENT;
    /**
     * {@link PolyvPlayerScreenRatio#AR_ASPECT_FILL_PARENT}
     */
    @Deprecated
    public static final int VIDEO_LAYOUT_STRETCH = PolyvPlayerScreenRatio.AR_ASPECT_FILL_PARENT;
    /**
     * {@link PolyvPlayerScreenRatio#AR_ASPECT_FIT_PARENT}
     */
    @Deprecated
    public static final int VIDEO_LAYOUT_ZOOM = PolyvPlayerScreenRatio.AR_ASPECT_FIT_PARENT;
    /**
     * {@link PolyvPlayerScreenRatio#AR_ASPECT_FIT_PARENT}
     */
    @Deprecated
    public static final int VIDEO_LAYOUT_SCALE = PolyvPlayerScreenRatio.AR_ASPECT_FIT_PARENT;
    /**
     * {@link PolyvPlayerScreenRatio#AR_ASPECT_FIT_PARENT}
     */
    @Deprecated
    public static final int VIDEO_LAYOUT_AUTO_FIT = PolyvPlayerScreenRatio.AR_ASPECT_FIT_PARENT;

    /**
     * 手势向右
     */
    @Deprecated
    public interface SwipeRight extends IPolyvOnGestureSwipeRightListener {
    }

    /**
     * 手势向左
     */
    @Deprecated
    public interface SwipeLeft extends IPolyvOnGestureSwipeLeftListener {
    }

    /**
     * 右边向下滑动
     */
    @Deprecated
    public interface RightDown extends IPolyvOnGestureRightDownListener {
    }

    /**
     * 右边向上滑动
     */
    @Deprecated
    public interface RightUp extends IPolyvOnGestureRightUpListener {
    }

    /**
     * 左边向下滑动
     */
    @Deprecated
    public interface LeftDown extends IPolyvOnGestureLeftDownListener {
    }

    /**
     * 左边向上滑动
     */
    @Deprecated
    public interface LeftUp extends IPolyvOnGestureLeftUpListener {
    }

    /**
     * 单击手势
     */
    @Deprecated
    public interface Click extends IPolyvOnGestureClickListener {
    }

    /**
     * Like the gesture interfaces above, this and the following empty interfaces exist only so
     * that the old type names still compile; they inherit every method from their IPolyv parent.
     */
    @Deprecated
    public interface OnPlayPauseListener extends IPolyvOnPlayPauseListener {
    }

    @Deprecated
    public interface OnQuestionAnswerTipsListener extends IPolyvOnQuestionAnswerTipsListener {
    }

    @Deprecated
    public interface OnQuestionOutListener extends IPolyvOnQuestionOutListener {
    }

    @Deprecated
    public interface OnVideoPlayErrorLisener extends IPolyvOnVideoPlayErrorLisener {
    }

    /**
     * Immutable holder of one ErrorType: the field is final and set once, and the constructor does
     * not check for null, so getType returns whatever was passed in, null included.
     */
    public static class ErrorReason {
        private final ErrorType type;

        public ErrorReason(ErrorType type) {
            this.type = type;
        }

        public ErrorType getType() {
            return type;
        }

        public enum ErrorType {
            /** 0 */
            UNDEFINED(0),
            /** 20003 */
            NETWORK_DENIED(20003),
            /** 20004 */
            OUT_FLOW(20004),
            /** 20005 */
            TIMEOUT_FLOW(20005),
            /** 20007 */
            LOCAL_VIEWO_ERROR(20007),
            /** 20008 */
            START_ERROR(20008),
            /** 20009 */
            NOT_PERMISSION(20009),
            /** 20010 */
            USER_TOKEN_ERROR(20010),
            /** 20011 */
            VIDEO_STATUS_ERROR(20011),
            /** 20012 */
            @Deprecated QUESTION_JSON_ERROR(20012),
            /** 20013 */
            @Deprecated QUESTION_JSON_PARSE_ERROR(20013),
            /** 20014 */
            VID_ERROR(20014),
            /** 20015 */
            BITRATE_ERROR(20015),
            /** 20016 */
            VIDEO_NULL(20016),
            /** 20017 */
            MP4_LINK_NUM_ERROR(20017),
            /** 20018 */
            M3U8_LINK_NUM_ERROR(20018),
            /** 30001 */
            HLS_SPEED_TYPE_NULL(30001),
            /** 30002 */
            NOT_LOCAL_VIDEO(30002),
            /** 30003 */
            HLS_15X_INDEX_EMPTY(30003),
            /** 30004 */
            HLS_15X_ERROR(30004),
            /** 30005 */
            HLS_15X_URL_ERROR(30005),
            /** 30006 */
            M3U8_15X_LINK_NUM_ERROR(30006),
            /** 30007 */
            CHANGE_EQUAL_BITRATE(30007),
            /** 30008 */
            CHANGE_EQUAL_HLS_SPEED(30008),
            /** 30009 */
            CAN_NOT_CHANGE_BITRATE(30009),
            /** 30010 */
            CAN_NOT_CHANGE_HLS_SPEED(30010),
            /** 30011 */
            @Deprecated LOADING_VIDEO_ERROR(30011),
            /** 30012 */
            QUESTION_ERROR(30012);

            private final int code;

            ErrorType(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }

            /**
             * Reverse lookup by explicit switch rather than by scanning values(). For example,
             * getErrorType(20004) returns OUT_FLOW and getErrorType(30012) returns QUESTION_ERROR,
             * while any code without a case, such as 20006 or a negative number, returns
             * UNDEFINED. getErrorType(0) also yields UNDEFINED, but only through the default
             * branch, since 0 has no case of its own. A new enum constant needs a matching case
             * here, or its code will map to UNDEFINED.
             */
            public static ErrorType getErrorType(int playErrorReason) {
                switch (playErrorReason) {
                    case 20003:
                        return NETWORK_DENIED;
                    case 20004:
                        return OUT_FLOW;
                    case 20005:
                        return TIMEOUT_FLOW;
                    case 20007:
                        return LOCAL_VIEWO_ERROR;
                    case 20008:
                        return START_ERROR;
                    case 20009:
                        return NOT_PERMISSION;
                    case 20010:
                        return USER_TOKEN_ERROR;
                    case 20011:
                        return VIDEO_STATUS_ERROR;
                    case 20012:
                        return QUESTION_JSON_ERROR;
                    case 20013:
                        return QUESTION_JSON_PARSE_ERROR;
                    case 20014:
                        return VID_ERROR;
                    case 20015:
                        return BITRATE_ERROR;
                    case 20016:
                        return VIDEO_NULL;
                    case 20017:
                        return MP4_LINK_NUM_ERROR;
                    case 20018:
                        return M3U8_LINK_NUM_ERROR;
                    case 30001:
                        return HLS_SPEED_TYPE_NULL;
                    case 30002:
                        return NOT_LOCAL_VIDEO;
                    case 30003:
                        return HLS_15X_INDEX_EMPTY;
                    case 30004:
                        return HLS_15X_ERROR;
                    case 30005:
                        return HLS_15X_URL_ERROR;
                    case 30006:
                        return M3U8_15X_LINK_NUM_ERROR;
                    case 30007:
                        return CHANGE_EQUAL_BITRATE;
                    case 30008:
                        return CHANGE_EQUAL_HLS_SPEED;
                    case 30009:
                        return CAN_NOT_CHANGE_BITRATE;
                    case 30010:
                        return CAN_NOT_CHANGE_HLS_SPEED;
                    case 30011:
                        return LOADING_VIDEO_ERROR;
                    case 30012:
                        return QUESTION_ERROR;
                    default:
                        return UNDEFINED;
                }
            }
        }
    }

    /**
     * 视频状态监听接口
     */
    @Deprecated
    public interface OnVideoStatusListener extends IPolyvOnVideoStatusListener {
    }

    @Deprecated
    public interface OnAdvertisementOutListener extends IPolyvOnAdvertisementOutListener {
    }


    /**
     * 广告倒计时监听接口
     */
    @Deprecated
    public interface OnAdvertisementCountDownListener extends IPolyvOnAdvertisementCountDownListener {
    }

    /**
     * 广告播放事件的监听接口
     */
    @Deprecated
    public interface OnAdvertisementEventListener extends IPolyvOnAdvertisementEventListener {
    }

    @Deprecated
    public interface OnVideoSRTListener extends IPolyvOnVideoSRTListener {
    }

    /**
     * Adds nothing beyond the superclass three-argument constructor.
     */
    public IjkVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passes defStyle 0 to the three-argument form, so it takes the same super(context, attrs,
     * defStyle) path.
     */
    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the two-argument form, this does not chain through this(context, null, 0); it calls
     * the superclass one-argument constructor directly.
     */
    public IjkVideoView(Context context) {
        super(context);
    }

    /**
     * Each gesture setter only forwards to the inherited setOnGesture method. Because Click
     * extends IPolyvOnGestureClickListener, the argument is accepted as it is, with no wrapper,
     * and a null is passed on unchanged.
     */
    @Deprecated
    public void setClick(Click click) {
        setOnGestureClickListener(click);
    }

    @Deprecated
    public void setLeftDown(LeftDown leftdown) {
        setOnGestureLeftDownListener(leftdown);
    }

    @Deprecated
    public void setLeftUp(LeftUp leftUp) {
        setOnGestureLeftUpListener(leftUp);
    }

    @Deprecated
    public void setRightDown(RightDown rightDown) {
        setOnGestureRightDownListener(rightDown);
    }

    @Deprecated
    public void setRightUp(RightUp rightUp) {
        setOnGestureRightUpListener(rightUp);
    }

    @Deprecated
    public void setSwipeLeft(SwipeLeft swipeLeft) {
        setOnGestureSwipeLeftListener(swipeLeft);
    }

    @Deprecated
    public void setSwipeRight(SwipeRight swipeRight) {
        setOnGestureSwipeRightListener(swipeRight);
    }

    @Deprecated
    public void setOnPlayPauseListener(OnPlayPauseListener listener) {
        // The super. prefix is required: an unqualified call with an OnPlayPauseListener argument
        // would pick this overload as the most specific match and recurse until the stack
        // overflows.
        super.setOnPlayPauseListener(listener);
    }
}
