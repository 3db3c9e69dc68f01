package com.easefun.polyvsdk.live.chat;

import android.support.annotation.IntDef;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IPolyvPPTView {

    /** 课件页面类型，用于课件隐藏{@link #hideView(int)} */
    int VISIBILITY_VIEW_TYPE_PPTVIEW = 0x01;

    /** 视频画面类型，用于视频画面隐藏{@link #hideView(int)} */
    int VISIBILITY_VIEW_TYPE_VIDEOVIEW = 0x02;

    /** 课件页面和视频画面组合类型，用于隐藏{@link #hideView(int)} */
    int VISIBILITY_VIEW_TYPE_ALL = 0x03;

	/** 弹幕类型，用于弹幕隐藏{@link #hideView(int)} */
	int VISIBILITY_VIEW_TYPE_DANMAKU = 0x04;

	/** 课件页面、视频画面和弹幕组合类型，用于隐藏{@link #hideView(int)} */
	int VISIBILITY_VIEW_TYPE_ALL_INC_DANMAKU = 0x05;

	/**
	 * Limits hideView/showView arguments to these five values. SOURCE retention means the check is
	 * lint-only, and any int is accepted at run time.
	 */
	@IntDef({VISIBILITY_VIEW_TYPE_PPTVIEW, VISIBILITY_VIEW_TYPE_VIDEOVIEW, VISIBILITY_VIEW_TYPE_ALL,
			VISIBILITY_VIEW_TYPE_DANMAKU,VISIBILITY_VIEW_TYPE_ALL_INC_DANMAKU})
	@Retention(RetentionPolicy.SOURCE)
	@interface VisibilityViewType {};

	/**
	 * 暂停
	 */
	void pause();
	
	/**
	 * 继续
	 */
	void resume();
	
	/**
	 * 销毁
	 */
	void destroy();

	/**
	 * 销毁
	 */
	void destroy(boolean recycle);

    /** @return 课件是否可移动 */
    boolean isPPTViewCanMove();

    /**
	 * 隐藏某个view
	 * @param visibilityViewType {@link VisibilityViewType}
     */
    void hideView(@VisibilityViewType int visibilityViewType);

    /**
     * 显示某个view
     * @param visibilityViewType {@link VisibilityViewType}
     */
    void showView(@VisibilityViewType int visibilityViewType);

    /**
	 * 获取PPT View，用于显示到界面上
     */
    View getView();
}
