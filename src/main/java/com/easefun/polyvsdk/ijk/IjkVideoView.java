/*
 * Deprecated compatibility layer over PolyvVideoView that keeps older public names compiling while
 * all behaviour lives in the parent. Constructors forward straight to the parent. Each gesture
 * setter hands its listener to the matching inherited setOnGesture method, so registration and
 * callbacks are handled entirely by PolyvVideoView. The nested interfaces and abstract classes
 * only re-extend the current listener types under older names. ErrorReason with its ErrorType enum
 * turns an integer play-error code into a named constant, and the only state kept here is the
 * final ErrorType inside each ErrorReason.
 */
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.util.AttributeSet;

import com.easefun.polyvsdk.video.PolyvPlayErrorReason;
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
 *
 * @Deprecated 由PolyvVideoView代替
 */
@Deprecated
public class IjkVideoView extends PolyvVideoView {
	
	/**
	 * These layout constants are kept only so old code compiles; nothing in this class reads them,
	 * and several of them share the value 0.
	 */
	@Deprecated
	public static final int VIDEO_LAYOUT_SCALE = 0;
	/**
	 * 无效
	 * @Deprecated
	 */
	@Deprecated
	public static final int VIDEO_LAYOUT_STRETCH = 1;
	/**
	 * 无效
	 * @Deprecated
	 */
	@Deprecated
	public static final int VIDEO_LAYOUT_ZOOM = 0;
	/**
	 * 无效
	 * @Deprecated
	 */
	@Deprecated
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	/**
	 * 无效
	 * @Deprecated
	 */
	@Deprecated
	public static final int VIDEO_LAYOUT_AUTO_FIT = 0;
	
	public IjkVideoView(Context context) {
		// Plain forward; the parent does all view setup.
		super(context);
	}
	
	public IjkVideoView(Context context, AttributeSet attrs) {
		// Passes an explicit default style of 0 to the three-argument parent constructor rather
		// than going through the two-argument one.
		super(context, attrs, 0);
	}
	
	public IjkVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Immutable holder for one ErrorType; the type is fixed at construction, and it is null if
	 * null is passed in.
	 */
	public static class ErrorReason {
		private final ErrorType type;
		
		/**
		 * Each constant stores the integer code given in its declaration, and getErrorType matches
		 * against that code; UNDEFINED holds 0 and doubles as the fallback for unknown codes.
		 */
		public enum ErrorType {
			/**
			 * 未定义异常
			 */
			UNDEFINED(0),
			/**
			 * 网络未允许
			 */
			NETWORK_DENIED(20003),
			/**
			 * 流量不足
			 */
			OUT_FLOW(20004),
			/**
			 * 流量校验超时
			 */
			TIMEOUT_FLOW(20005),
			/**
			 * 加载本地视频异常
			 */
			LOCAL_VIEWO_ERROR(20007),
			/**
			 * 开启抽时间水印时，请求播放地址异常、或其他异常
			 */
			START_ERROR(20008),
			/**
			 * 暂无权限观看
			 */
			NOT_PERMISSION(20009),
			/**
			 * 视频html内token错误
			 */
			USER_TOKEN_ERROR(20010),
			/**
			 * 视频状态错误
			 */
			VIDEO_STATUS_ERROR(20011),
			/**
			 * 问答配置错误
			 * @Deprecated
			 */
			@Deprecated
			QUESTION_JSON_ERROR(20012),
			/**
			 * 解析问答配置错误
			 * @Deprecated
			 */
			@Deprecated
			QUESTION_JSON_PARSE_ERROR(20013),
			/**
			 * 视频id错误
			 */
			VID_ERROR(20014),
			/**
			 * 请求码率异常
			 */
			BITRATE_ERROR(20015),
			/**
			 * 视频为空
			 * @Deprecated
			 */
			@Deprecated
			VIDEO_NULL(20016),
			/**
			 * mp4免费下载地址为空
			 */
			MP4_LINK_NUM_ERROR(20017),
			/**
			 * m3u8免费下载地址为空
			 */
			M3U8_LINK_NUM_ERROR(20018),
			/**
			 * hls速度类型为空
			 */
			HLS_SPEED_TYPE_NULL(30001),
			/**
			 * 不是本地视频
			 */
			NOT_LOCAL_VIDEO(30002),
			/**
			 * 请求极速极速索引失败
			 */
			HLS_15X_INDEX_EMPTY(30003),
			/**
			 * 极速极速视频解析异常
			 */
			HLS_15X_ERROR(30004),
			/**
			 * 极速极速视频地址为空
			 */
			HLS_15X_URL_ERROR(30005),
			/**
			 * m3u8极速下载地址为空
			 */
			M3U8_15X_LINK_NUM_ERROR(30006),
			/**
			 * 相同的码率无须切换
			 * @Deprecated
			 */
			@Deprecated
			CHANGE_EQUAL_BITRATE(30007),
			/**
			 * 相同速度的hls类型无须切换
			 */
			CHANGE_EQUAL_HLS_SPEED(30008),
			/**
			 * 无权切换码率
			 */
			CAN_NOT_CHANGE_BITRATE(30009),
			/**
			 * 无权切换hls速度
			 */
			CAN_NOT_CHANGE_HLS_SPEED(30010),
			/**
			 * 加载视频出现错误
			 * @Deprecated
			 */
			@Deprecated
			LOADING_VIDEO_ERROR(30011),
			/**
			 * 从网络获取问答信息异常
			 */
			QUESTION_ERROR(30012);
			
			/**
			 * Fixed per constant at declaration; getCode returns it unchanged.
			 */
			private final int code;
			
			ErrorType(int code) {
				this.code = code;
			}
			
			public int getCode() {
				return code;
			}
			
			/**
			 * Reverse lookup from a play-error code to its constant. Every constant except
			 * UNDEFINED has a case with its own code, so for example 30006 gives
			 * M3U8_15X_LINK_NUM_ERROR, while 0 or any unlisted value such as 12345 falls to
			 * default and gives UNDEFINED.
			 */
			public static ErrorType getErrorType(@PolyvPlayErrorReason.PlayErrorReason int playErrorReason) {
				// The cases are not in numeric order; a new constant needs its own case added
				// here, or its code will map to UNDEFINED.
				switch (playErrorReason) {
					case 20003:
						return NETWORK_DENIED;
					case 20004:
						return OUT_FLOW;
					case 20005:
						return TIMEOUT_FLOW;
					case 20009:
						return NOT_PERMISSION;
					case 20014:
						return VID_ERROR;
					case 20010:
						return USER_TOKEN_ERROR;
					case 20011:
						return VIDEO_STATUS_ERROR;
					case 20012:
						return QUESTION_JSON_ERROR;
					case 20013:
						return QUESTION_JSON_PARSE_ERROR;
					case 20017:
						return MP4_LINK_NUM_ERROR;
					case 20018:
						return M3U8_LINK_NUM_ERROR;
					case 20015:
						return BITRATE_ERROR;
					case 20008:
						return START_ERROR;
					case 30001:
						return HLS_SPEED_TYPE_NULL;
					case 30002:
						return NOT_LOCAL_VIDEO;
					case 30003:
						return HLS_15X_INDEX_EMPTY;
					case 30006:
						return M3U8_15X_LINK_NUM_ERROR;
					case 30004:
						return HLS_15X_ERROR;
					case 30005:
						return HLS_15X_URL_ERROR;
					case 30012:
						return QUESTION_ERROR;
					case 20007:
						return LOCAL_VIEWO_ERROR;
					case 20016:
						return VIDEO_NULL;
					case 30008:
						return CHANGE_EQUAL_HLS_SPEED;
					case 30009:
						return CAN_NOT_CHANGE_BITRATE;
					case 30010:
						return CAN_NOT_CHANGE_HLS_SPEED;
					case 30011:
						return LOADING_VIDEO_ERROR;
					case 30007:
						return CHANGE_EQUAL_BITRATE;
					default:
						return UNDEFINED;
				}
			}
		}
		
		public ErrorReason(ErrorType type) {
			this.type = type;
		}
		
		public ErrorType getType() {
			return type;
		}
	}
	
	/**
	 * 视频信息加载监听器
	 * @Deprecated
	 */
	@Deprecated
	public interface OnVideoStatusListener extends IPolyvOnVideoStatusListener{
	}
	
	/**
	 * 播放状态监听器
	 * @Deprecated
	 */
	@Deprecated
	public interface OnPlayPauseListener extends IPolyvOnPlayPauseListener {
	}

    /**
     * Overload that accepts the older nested listener type and passes it on to the parent's
     * registration.
     */
    @Deprecated
    public void setOnPlayPauseListener(OnPlayPauseListener l) {
        // The super prefix is required: a plain call would select this more specific overload
        // again and recurse without end.
        super.setOnPlayPauseListener(l);
    }

    /**
     * 视频暂停时使用的广告图片所属观看计划片头片尾广告回调的监听器
     */
    @Deprecated
	public interface OnAdvertisementEventListener extends IPolyvOnAdvertisementEventListener {
	}
    
    /**
     * 视频暂停时使用的广告图片所属观看计划广告倒计时监听器
     */
    @Deprecated
    public interface OnAdvertisementCountDownListener extends IPolyvOnAdvertisementCountDownListener {
    }
    
    /**
     * 视频暂停时使用的广告图片所属观看计划广告外部广告点击监听器
     */
    @Deprecated
	public interface OnAdvertisementOutListener extends IPolyvOnAdvertisementOutListener {
	}
    
    /**
     * 问答题目弹出回调的监听器
     */
    @Deprecated
	public interface OnQuestionOutListener extends IPolyvOnQuestionOutListener{
	}
    
    /**
     * 问答题目回答提示的监听器
     */
    @Deprecated
	public interface OnQuestionAnswerTipsListener extends IPolyvOnQuestionAnswerTipsListener{
	}
    
    /**
     * A non-static inner abstract class, so any concrete subclass instance needs an enclosing
     * IjkVideoView instance; SwipeLeft and SwipeRight below work the same way.
     */
    @Deprecated
    public abstract class OnVideoSRTListener extends IPolyvOnVideoSRTListener{
    }
    /**
     * 播放器错误监听器
     */
    @Deprecated
	public interface OnVideoPlayErrorLisener extends IPolyvOnVideoPlayErrorLisener{
	}
    
    /**
     * 向左上滑动事件回调监听
     * @Deprecated
     */
    @Deprecated
	public interface LeftUp extends IPolyvOnGestureLeftUpListener{
	}
    /**
     * 向左上滑动事件设置
     */
    @Deprecated
	public void setLeftUp(LeftUp mLeftUp){
    	// Passing a LeftUp object works because LeftUp extends the inherited listener interface;
    	// the same holds for the other gesture setters below.
    	setOnGestureLeftUpListener(mLeftUp);
    };
    
    /**
     * 向左下滑动事件回调监听
     * @Deprecated
     */
    @Deprecated
	public interface LeftDown extends IPolyvOnGestureLeftDownListener{
	}
    /**
     * 向左下滑动事件设置
     */
    @Deprecated
	public void setLeftDown(LeftDown mLeftDown){
    	setOnGestureLeftDownListener(mLeftDown);
    };
    /**
     * 向右上滑动事件回调监听
     * @Deprecated
     */
    @Deprecated
	public interface RightUp extends IPolyvOnGestureRightUpListener{
	}
    /**
     * 向右上滑动事件设置
     */
    @Deprecated
	public void setRightUp(RightUp mRightUp){
    	setOnGestureRightUpListener(mRightUp);
    };
    
    /**
     * 向右下滑动事件回调监听
     * @Deprecated
     */
    @Deprecated
	public interface RightDown extends IPolyvOnGestureRightDownListener{
	}
    /**
     * 向右下滑动事件设置
     */
    @Deprecated
	public void setRightDown(RightDown mRightDown){
    	setOnGestureRightDownListener(mRightDown);
    };
    /**
     * 向左右进行滑动事件抽象类
     * @Deprecated
     */
    @Deprecated
	public abstract class SwipeLeft extends IPolyvOnGestureSwipeLeftListener{
	}
    
    /**
     * 向左右进行滑动结束事件设置
     */
    @Deprecated
	public void setSwipeLeft(SwipeLeft mSwipeLeft){
    	// Delegates directly with no null check here, so a null argument reaches the parent setter
    	// unchanged.
    	setOnGestureSwipeLeftListener(mSwipeLeft);
    };
    
    /**
     * 向左右进行滑动事件抽象类
     * @Deprecated
     */
    @Deprecated
	public abstract class SwipeRight extends IPolyvOnGestureSwipeRightListener{
	}
    
    /**
     * 向左右进行滑动结束事件设置
     */
    @Deprecated
	public void setSwipeRight(SwipeRight mSwipeRight){
    	setOnGestureSwipeRightListener(mSwipeRight);
    };
    
    /**
     * 点击列表事件接口
     * @Deprecated
     */
    @Deprecated
	public interface Click extends IPolyvOnGestureClickListener{
	}

    @Deprecated
	public void setClick(Click mClick){
    	// Last of the gesture setters; like the others it only forwards the Click object to the
    	// parent's click registration.
    	setOnGestureClickListener(mClick);
    };
}
