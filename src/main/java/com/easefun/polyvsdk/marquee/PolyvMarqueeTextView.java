/*
 * A TextView bound at construction to one PolyvMarqueeItem, which it keeps as a final reference.
 */
package com.easefun.polyvsdk.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯的文本视图
 */
public class PolyvMarqueeTextView extends TextView {
	private final PolyvMarqueeItem marqueeItem;

	public PolyvMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr, PolyvMarqueeItem marqueeItem) {
		super(context, attrs, defStyleAttr);
		this.marqueeItem = marqueeItem;
	}

	/**
	 * @return 文字描边的宽度（像素）
	 */
	public int getStrokeWidth() {
		// The paint's stroke width is a float, and ceil rounds it up, so 1.2 px becomes 2.
		return (int) Math.ceil(getPaint().getStrokeWidth());
	}

	/**
	 * @param spacing 字间距（em）
	 */
	public void setSpacing(float spacing) {
		setLetterSpacing(spacing);
	}
}
