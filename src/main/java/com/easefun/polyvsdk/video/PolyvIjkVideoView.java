/*
 * Video view that extends the IJK player view, holds an IPolyvVideoView reference, and adds its
 * own default player options to any option rows set on it. When setOptionParameters runs,
 * initOptionParameters builds the default list and createIjkOptionsParams turns it into type,
 * name, value rows. Those rows are placed after the caller's rows, and the merged array goes to
 * the parent. Subclasses change the defaults by overriding initOptionParameters.
 */
package com.easefun.polyvsdk.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.easefun.polyvsdk.ijk.widget.media.IMediaController;
import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;

import java.util.ArrayList;

/**
 * IJK播放器
 * 
 * @see IPolyvIjkVideoView
 */
public class PolyvIjkVideoView extends IjkVideoView implements IPolyvIjkVideoView {
	// <editor-fold defaultstate="collapsed" desc="变量">
	private IPolyvVideoView polyvVideoView = null;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="构造函数">
	public PolyvIjkVideoView(Context context) {
		super(context);
	}

	public PolyvIjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PolyvIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PolyvIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="get/set">
	public IPolyvVideoView getPolyvVideoView() {
		return polyvVideoView;
	}

	/**
	 * Only stored and returned by the getter; nothing else in this class reads it.
	 */
	public void setPolyvVideoView(IPolyvVideoView polyvVideoView) {
		this.polyvVideoView = polyvVideoView;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="IjkVideoView">

	@Override
	public void setMediaController(IMediaController controller) {
		super.setMediaController(controller);
	}

	@Override
	public void setOptionParameters(Object[][] mOptionParameters) {
		// The defaults are rebuilt on every call, so getSettings() is read at the moment options
		// are set.
		Object[][] ijkOptions = createIjkOptionsParams(initOptionParameters());
		// Every merged row is three wide. A caller row longer than three throws
		// ArrayIndexOutOfBoundsException, and a shorter one leaves nulls in its trailing slots.
		// For example, 2 caller rows plus the 3 defaults gives a 5-row array. A null argument
		// throws at .length.
		Object[][] option = new Object[mOptionParameters.length + ijkOptions.length][3];
		for (int i = 0; i < mOptionParameters.length; i++) {
			for (int j = 0; j < mOptionParameters[i].length; j++) {
				option[i][j] = mOptionParameters[i][j];
			}
		}
		// The default rows are offset by the caller's row count, so the caller's rows always come
		// first; with 2 caller rows, the defaults fill indices 2 to 4.
		for (int i = 0; i < ijkOptions.length; i++) {
			for (int j = 0; j < ijkOptions[i].length; j++) {
				option[i + mOptionParameters.length][j] = ijkOptions[i][j];
			}
		}

		super.setOptionParameters(option);
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="参数设置">
	private Object[][] createIjkOptionsParams(ArrayList<PolyvPlayerOptionParamVO> optionParams) {
		// A null list is treated as empty and yields a zero-row array.
		if (optionParams == null) {
			optionParams = new ArrayList<>();
		}
		// Each row holds the type in slot 0, the name in slot 1 and the value in slot 2.
		Object[][] mIjkOptionParameters = new Object[optionParams.size()][3];

		// This separate counter is needed because the for-each loop gives no position.
		int i = 0;
		for (PolyvPlayerOptionParamVO optionParam : optionParams) {
			mIjkOptionParameters[i][0] = optionParam.getType();
			mIjkOptionParameters[i][1] = optionParam.getName();
			mIjkOptionParameters[i][2] = optionParam.getValue();
			i++;
		}
		return mIjkOptionParameters;
	}

	/**
	 * 重写这个方法来自定义播放器的option参数
	 */
	protected ArrayList<PolyvPlayerOptionParamVO> initOptionParameters() {
		ArrayList<PolyvPlayerOptionParamVO> optionParams = new ArrayList<>();
		// 类型: 1 format, 2 codec, 4 player
		optionParams.add(new PolyvPlayerOptionParamVO(2, "skip_loop_filter", getSettings().getSkipLoopFilter() + ""));
		optionParams.add(new PolyvPlayerOptionParamVO(1, "dns_cache_clear", "1"));
		optionParams.add(new PolyvPlayerOptionParamVO(4, "framedrop", "1"));
		return optionParams;
	}
	// </editor-fold>
}
