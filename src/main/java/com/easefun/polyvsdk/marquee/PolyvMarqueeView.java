/*
 * Shows marquee text over its own area, one PolyvMarqueeTextView child per PolyvMarqueeItem, and
 * each child carries its item as its tag. addItem builds and places the child at a random
 * position. Styles 1, 3 and 4 scroll the child from right to left with an animation, and style 3
 * also fades it. Styles 2 and 5 blink: the handler below swaps FLICK_HIDE and FLICK_SHOW messages
 * for as long as the child still has its tag. Items can be added only after the view has a height.
 * Removing an item clears the tag, which ends its blink loop, and a configuration change re-places
 * every child after its next layout.
 */
package com.easefun.polyvsdk.marquee;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.LinkedHashSet;
import java.util.Set;

public class PolyvMarqueeView extends RelativeLayout {
	/**
	 * Message codes for the blink cycle. Each message carries the text view in obj, the item's
	 * interval in arg1 and its life time in arg2, and both are used as millisecond delays.
	 */
	private static final int FLICK_SHOW = 1;
	private static final int FLICK_HIDE = 2;
	
	/**
	 * Runs the blink loop for styles 2 and 5 on the thread that created this view. Each message
	 * re-sends the opposite code with the same obj and args, so the loop keeps going until the
	 * view's tag is cleared or destroy removes pending messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == FLICK_SHOW || msg.what == FLICK_HIDE) {
				PolyvMarqueeTextView marqueeTextView = (PolyvMarqueeTextView) msg.obj;
				PolyvMarqueeItem marqueeItem = (PolyvMarqueeItem) marqueeTextView.getTag();
				// A removed item's view has a null tag, so returning here without re-sending is
				// what stops its loop.
				if (marqueeItem == null)
					return;
				
				if (msg.what == FLICK_SHOW) {
					LayoutParams params = (LayoutParams) marqueeTextView.getLayoutParams();
					if (marqueeItem.getStyle() != 5) {
						// Picks a random top that keeps the padded text inside the view. For
						// example, height 1000 and text height 40 with stroke 2 gives 44, so
						// topMargin falls in 0..955; if the text is taller than the view, Math.min
						// makes the range 0.
						params.topMargin = (int) (Math.random() * (getHeight() - Math.min(getHeight(), marqueeTextView.getMeasuredHeight() + 2 * marqueeTextView.getStrokeWidth())));
					} else {
						double random = Math.random();
						// Style 5 is kept within the top or bottom 10% band. With height 1000 the
						// band is 100 px.
						float percent = getHeight() * (float) 0.10;
						if (random > 0.5) {// 50%的概率显示顶部
							params.topMargin = (int) (Math.random() * percent);
						} else {// 50%的概率显示底部
							int paramsHeight = marqueeTextView.getMeasuredHeight() + 2 * marqueeTextView.getStrokeWidth();
							// If the padded text (say 120 px) is taller than the 100 px band, it
							// is pinned to the bottom edge at 1000 - 120 = 880. Otherwise, with a
							// 44 px text, topY is 900 and leaveY is 56, giving a top in 900..955.
							if (percent < paramsHeight) {
								params.topMargin = getHeight() - Math.min(getHeight(), paramsHeight);
							} else {
								int topY = (int) (getHeight() - percent);
								int leaveY = (int) (percent - paramsHeight);
								params.topMargin = (int) (topY + (Math.random() * (leaveY)));
							}
						}
					}
					params.leftMargin = (int) (Math.random() * (getWidth() - Math.min(getWidth(), marqueeTextView.getMeasuredWidth() + 2 * marqueeTextView.getStrokeWidth())));
					
					marqueeTextView.setLayoutParams(params);
					// A life time of 0 or less never makes the view visible, so such a style 5
					// item stays hidden while the loop still runs.
					if (marqueeItem.getLifeTime() > 0) {
						marqueeTextView.setVisibility(View.VISIBLE);
					}

					// Shown for arg2 ms (life time), then hidden.
					Message hideMsg = handler.obtainMessage(FLICK_HIDE);
					hideMsg.obj = msg.obj;
					hideMsg.arg1 = msg.arg1;
					hideMsg.arg2 = msg.arg2;
					handler.sendMessageDelayed(hideMsg, hideMsg.arg2);
				} else {
					// Hidden for arg1 ms (interval), then shown again at a new random spot.
					marqueeTextView.setVisibility(View.GONE);
					Message showMsg = handler.obtainMessage(FLICK_SHOW);
					showMsg.obj = msg.obj;
					showMsg.arg1 = msg.arg1;
					showMsg.arg2 = msg.arg2;
					handler.sendMessageDelayed(showMsg, showMsg.arg1);
				}
			}
		}
	};
	/**
	 * Insertion-ordered and without duplicates. It is created by the first successful addItem and
	 * set back to null by removeAllItem.
	 */
	private Set<PolyvMarqueeItem> items;

	public PolyvMarqueeView(Context context) {
		this(context, null);
	}

	public PolyvMarqueeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PolyvMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * If the view has already been laid out, the listener runs at once on the calling thread.
	 * Otherwise a one-shot global layout listener removes itself and then calls it, so the
	 * caller's listener runs exactly once. The SDK check picks the remove method the platform
	 * provides.
	 */
	public void setCanAddItemListener(final ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (listener == null)
			return;
		
		if (isCanAddItem) {
			listener.onGlobalLayout();
		} else {
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					
					listener.onGlobalLayout();
				}
			});
		}
	}
	
	/**
	 * 是否可以添加item，true为可以添加。
	 */
	private boolean isCanAddItem;
	
	/**
	 * Set by onLayout and never reset, so it stays true even after the view is detached.
	 */
	public boolean isCanAddItem() {
		return isCanAddItem;
	}
	
	/**
	 * 返回所有保存的PolyvMarqueeItem的副本
	 */
	public Set<PolyvMarqueeItem> copyAllItem() {
		// A new set, so callers can iterate it while items are being removed. It returns null when
		// no item has been added since creation or since the last removeAllItem.
		return items == null ? null : new LinkedHashSet<PolyvMarqueeItem>(items);
	}

	/**
	 * 返回所有保存的PolyvMarqueeItem
	 */
	public Set<PolyvMarqueeItem> getAllItem() {
		// The live set, not a copy; changing it does not add or remove any view.
		return items;
	}
	
	/**
	 * 添加跑马灯元素，如果添加成功会返回true，否则返回false
	 * 
	 * @param polyvMarqueeItem
	 */
	public boolean addItem(final PolyvMarqueeItem polyvMarqueeItem) {
		// 不能添加null对象
		if (polyvMarqueeItem == null
		// 对象只能被添加一次
				|| polyvMarqueeItem.isAdd
				// 防止在第一次layout前addItem，导致无法获取视图的宽高，从而也无法生成随机坐标
				|| getHeight() == 0)
			return false;

		// Marking isAdd and marqueeView below is what makes a second addItem of the same item fail
		// until it is removed again.
		if (items == null) {
			items = new LinkedHashSet<PolyvMarqueeItem>();
		}

		items.add(polyvMarqueeItem);
		polyvMarqueeItem.isAdd = true;
		polyvMarqueeItem.marqueeView = this;

		final PolyvMarqueeTextView textView = new PolyvMarqueeTextView(getContext(), null, 0, polyvMarqueeItem);
		textView.setTextSize(polyvMarqueeItem.getSize());
		textView.setTextColor(Color.argb(polyvMarqueeItem.getTextAlpha(), Color.red(polyvMarqueeItem.getColor()), Color.green(polyvMarqueeItem.getColor()), Color.blue(polyvMarqueeItem.getColor())));
		textView.setSpacing(polyvMarqueeItem.getTextSpacing());
		textView.setText(polyvMarqueeItem.getText());
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(polyvMarqueeItem.isSingleLine());
		textView.setEllipsize(TextUtils.TruncateAt.END);
		
		textView.setTag(polyvMarqueeItem);
		// Measuring with 0 specs, which are UNSPECIFIED, gives the text's natural size. The stroke
		// is then added on both sides so the outline is not clipped.
		textView.measure(0, 0);
		textView.setWidth(textView.getMeasuredWidth() + 2 * textView.getStrokeWidth());
		textView.setHeight(textView.getMeasuredHeight() + 2 * textView.getStrokeWidth());
		
		final LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Both scroll and blink positions are offsets from the top-left corner.
		params.addRule(ALIGN_PARENT_TOP);
		if (polyvMarqueeItem.getStyle() != 4 && polyvMarqueeItem.getStyle() != 5) {
			// Styles other than 4 and 5 get a top anywhere in the view, using the same bound as
			// the handler.
			params.topMargin = (int) (Math.random() * (getHeight() - Math.min(getHeight(), textView.getMeasuredHeight() + 2 * textView.getStrokeWidth())));
		} else {
			// 样式4和5的top在顶部或底部10%的区域内
			double random = Math.random();
			float percent = getHeight() * (float) 0.10;
			if (random > 0.5) {// 50%的概率显示顶部
				params.topMargin = (int) (Math.random() * percent);
			} else {// 50%的概率显示底部
				int paramsHeight = textView.getMeasuredHeight() + 2 * textView.getStrokeWidth();
				if (percent < paramsHeight) {
					params.topMargin = getHeight() - Math.min(getHeight(), paramsHeight);
				} else {
					int topY = (int) (getHeight() - percent);
					int leaveY = (int) (percent - paramsHeight);
					params.topMargin = (int) (topY + (Math.random() * (leaveY)));
				}
			}
		}
		// 闪烁类样式的左边距也是随机的
		if (polyvMarqueeItem.getStyle() == 2 || polyvMarqueeItem.getStyle() == 5) {
			// Scrolling styles keep leftMargin at 0 because their x position comes from the
			// translate animation.
			params.leftMargin = (int) (Math.random() * (getWidth() - Math.min(getWidth(), textView.getMeasuredWidth() + 2 * textView.getStrokeWidth())));
		}
		
		if (
				// 样式3且淡入淡出时长不大于0时隐藏
				polyvMarqueeItem.getStyle() == 3 && polyvMarqueeItem.getTweenTime() <= 0
				// 样式2先隐藏，由handler控制显示
				|| polyvMarqueeItem.getStyle() == 2
				// 样式5且显示时长不大于0时隐藏
				|| polyvMarqueeItem.getStyle() == 5 && polyvMarqueeItem.getLifeTime() <= 0) {
			textView.setVisibility(View.GONE);
		}

		// Added before the animation starts, so the child is already in the hierarchy when
		// startAnimation runs.
		addView(textView, params);

		if (polyvMarqueeItem.getStyle() == 1 || polyvMarqueeItem.getStyle() == 3 || polyvMarqueeItem.getStyle() == 4) {
			addRollAnimation(textView, params, polyvMarqueeItem);
		} else if (polyvMarqueeItem.getStyle() == 2 || polyvMarqueeItem.getStyle() == 5) {
			// The first hide is scheduled only after the child's first layout. For style 2, which
			// starts hidden, the text first appears after life time plus interval ms.
			textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					
					// Skips starting the loop if the item was removed before this layout.
					if (textView.getTag() == null)
						return;
					
					Message hideMsg = handler.obtainMessage(FLICK_HIDE);
					hideMsg.obj = textView;
					hideMsg.arg1 = polyvMarqueeItem.getInterval();
					hideMsg.arg2 = polyvMarqueeItem.getLifeTime();
					handler.sendMessageDelayed(hideMsg, hideMsg.arg2);
				}
			});
		}
		
		return true;
	}
	
	/**
	 * 添加滚屏动画，从右往左滚动，每次重复时重新计算上边距。<br />
	 * 滚屏的y坐标为随机值。
	 * 
	 * @param textView
	 * @param params
	 * @param polyvMarqueeItem
	 */
	private void addRollAnimation(PolyvMarqueeTextView textView, LayoutParams params, PolyvMarqueeItem polyvMarqueeItem) {
		addRollAnimation(textView, params, polyvMarqueeItem, false);
	}
	
	/**
	 * 添加滚屏动画，从右往左滚动，每次重复时重新计算上边距。<br />
	 * 滚屏的y坐标为随机值。
	 * 
	 * @param textView
	 * @param params
	 * @param polyvMarqueeItem
	 * @param isConfigChange
	 */
	private void addRollAnimation(final PolyvMarqueeTextView textView, final LayoutParams params, final PolyvMarqueeItem polyvMarqueeItem, final boolean isConfigChange) {
		// The set is built fresh each time, so calling this again after clearAnimation restarts
		// the motion from the right edge.
		AnimationSet set = new AnimationSet(false);
		// Moves the child from x = view width to just past the left edge. For example, width 1080
		// and text width 300 with stroke 2 scroll from 1080 to -304.
		Animation animation = new TranslateAnimation(
				// 从右往左滚动，初始x坐标是视图宽度，结束x坐标是负的子视图宽度
				getWidth(),
				-(Math.min(getWidth(), textView.getMeasuredWidth()) + 2 * textView.getStrokeWidth()), 0, 0);
		animation.setDuration(polyvMarqueeItem.getDuration());
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// On the first run, addItem already chose the top. After a configuration change
				// the old top may not fit the new size, so it is picked again here.
				if (isConfigChange == false)
					return;
				
				if (polyvMarqueeItem.getStyle() != 4) {
					// 除了样式4外，其他数据的top都是随机的
					params.topMargin = (int) (Math.random() * (getHeight() - Math.min(getHeight(), textView.getMeasuredHeight() + 2 * textView.getStrokeWidth())));
				} else {
					// 样式4的top在顶部或底部10%的区域内
					double random = Math.random();
					float percent = getHeight() * (float) 0.10;
					if (random > 0.5) {// 50%的概率显示顶部
						params.topMargin = (int) (Math.random() * percent);
					} else {// 50%的概率显示底部
						int paramsHeight = textView.getMeasuredHeight() + 2 * textView.getStrokeWidth();
						if (percent < paramsHeight) {
							params.topMargin = getHeight() - Math.min(getHeight(), paramsHeight);
						} else {
							int topY = (int) (getHeight() - percent);
							int leaveY = (int) (percent - paramsHeight);
							params.topMargin = (int) (topY + (Math.random() * (leaveY)));
						}
					}
				}
				textView.setLayoutParams(params);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				// Every repeat picks a new random row for the next pass. Only style 4 is kept
				// within the 10% top or bottom band.
				if (polyvMarqueeItem.getStyle() != 4) {
					// 除了样式4外，其他数据的top都是随机的
					params.topMargin = (int) (Math.random() * (getHeight() - Math.min(getHeight(), textView.getMeasuredHeight() + 2 * textView.getStrokeWidth())));
				} else {
					// 样式4的top在顶部或底部10%的区域内
					double random = Math.random();
					float percent = getHeight() * (float) 0.10;
					if (random > 0.5) {// 50%的概率显示顶部
						params.topMargin = (int) (Math.random() * percent);
					} else {// 50%的概率显示底部
						int paramsHeight = textView.getMeasuredHeight() + 2 * textView.getStrokeWidth();
						if (percent < paramsHeight) {
							params.topMargin = getHeight() - Math.min(getHeight(), paramsHeight);
						} else {
							int topY = (int) (getHeight() - percent);
							int leaveY = (int) (percent - paramsHeight);
							params.topMargin = (int) (topY + (Math.random() * (leaveY)));
						}
					}
				}
				textView.setLayoutParams(params);
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
		// 重复次数
		animation.setRepeatCount(polyvMarqueeItem.getRepeatCount());
		// 重复模式
		animation.setRepeatMode(polyvMarqueeItem.getRepeatMode());
		
		// 淡入淡出动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(polyvMarqueeItem.getTweenTime());
		alphaAnimation.setFillAfter(true);
		// 淡入淡出动画的重复次数与滚屏相同
		alphaAnimation.setRepeatCount(polyvMarqueeItem.getRepeatCount());
		// 反向重复，透明度在1和0之间来回变化
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		// Only style 3 fades. The other scroll styles add just the translate animation.
		if (polyvMarqueeItem.getStyle() == 3) {
			set.addAnimation(alphaAnimation);

			// 淡入淡出时长不大于0时隐藏起来
			if (polyvMarqueeItem.getTweenTime() <= 0)
				textView.setVisibility(View.GONE);
		}
		set.addAnimation(animation);

		set.setInterpolator(new LinearInterpolator());
		textView.startAnimation(set);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		for (int i = 0, size = getChildCount(); i < size; i++) {
			View marqueeTextView = getChildAt(i);
			// Skips children that are not marquee views or whose item was already removed.
			if (marqueeTextView.getTag() instanceof PolyvMarqueeItem == false
					|| marqueeTextView instanceof PolyvMarqueeTextView == false) {
				continue;
			}
			
			final PolyvMarqueeTextView textView = (PolyvMarqueeTextView) marqueeTextView;
			final LayoutParams params = (LayoutParams) textView.getLayoutParams();
			final PolyvMarqueeItem polyvMarqueeItem = (PolyvMarqueeItem) marqueeTextView.getTag();
			textView.clearAnimation();
			textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					
					// The item may have been removed between the configuration change and this
					// layout.
					if (textView.getTag() == null)
						return;

					if (polyvMarqueeItem.getStyle() == 1 || polyvMarqueeItem.getStyle() == 3 || polyvMarqueeItem.getStyle() == 4) {
						// true makes onAnimationStart choose a new top for the new size.
						addRollAnimation(textView, params, polyvMarqueeItem, true);
					} else if (polyvMarqueeItem.getStyle() == 2 || polyvMarqueeItem.getStyle() == 5) {
						if (polyvMarqueeItem.getStyle() != 5) {
							params.topMargin = (int) (Math.random() * (getHeight() - Math.min(getHeight(), textView.getMeasuredHeight() + 2 * textView.getStrokeWidth())));
						} else {
							// 样式5的top在顶部或底部10%的区域内
							double random = Math.random();
							float percent = getHeight() * (float) 0.10;
							if (random > 0.5) {// 50%的概率显示顶部
								params.topMargin = (int) (Math.random() * percent);
							} else {// 50%的概率显示底部
								int paramsHeight = textView.getMeasuredHeight() + 2 * textView.getStrokeWidth();
								if (percent < paramsHeight) {
									params.topMargin = getHeight() - Math.min(getHeight(), paramsHeight);
								} else {
									int topY = (int) (getHeight() - percent);
									int leaveY = (int) (percent - paramsHeight);
									params.topMargin = (int) (topY + (Math.random() * (leaveY)));
								}
							}
						}
						params.leftMargin = (int) (Math.random() * (getWidth() - Math.min(getWidth(), textView.getMeasuredWidth() + 2 * textView.getStrokeWidth())));
						textView.setLayoutParams(params);
					}
				}
			});
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		isCanAddItem = true;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		destroy();
	}

	/**
	 * 把指定的PolyvMarqueeItem移除，返回当前视图。
	 * 
	 * @param polyvMarqueeItem
	 */
	public PolyvMarqueeView removeItem(PolyvMarqueeItem polyvMarqueeItem) {
		if (polyvMarqueeItem == null) {
			return this;
		}
		
		for (int i = 0; i < getChildCount(); i++) {
			View marqueeTextView = getChildAt(i);
			if (marqueeTextView.getTag() == polyvMarqueeItem) {
				marqueeTextView.clearAnimation();
				if (marqueeTextView.getTag() instanceof PolyvMarqueeItem) {
					((PolyvMarqueeItem) marqueeTextView.getTag()).isAdd = false;
					((PolyvMarqueeItem) marqueeTextView.getTag()).marqueeView = null;
				}
				marqueeTextView.setTag(null);
				removeView(marqueeTextView);
				if (items != null)
					items.remove(polyvMarqueeItem);
				
				i--;
			}
		}
		return this;
	}
	
	/**
	 * 在主线程中移除所有PolyvMarqueeItem。
	 */
	public void runOnUiRemoveAllItem() {
		// The runnable runs on the handler's thread, the one that created this view, so it can be
		// called from other threads.
		handler.post(new Runnable() {
			@Override
			public void run() {
				removeAllItem();
			}
		});
	}

	/**
	 * 把所有PolyvMarqueeItem移除。
	 */
	public void removeAllItem() {
		// 移除后下一个子视图会移到下标i，所以i不递增
		for (int i = 0; i < getChildCount(); ) {
			View marqueeTextView = getChildAt(i);
			marqueeTextView.clearAnimation();
			if (marqueeTextView.getTag() instanceof PolyvMarqueeItem) {
				((PolyvMarqueeItem) marqueeTextView.getTag()).isAdd = false;
				((PolyvMarqueeItem) marqueeTextView.getTag()).marqueeView = null;
			}
			marqueeTextView.setTag(null);
			removeView(marqueeTextView);
		}
		if (items != null) {
			items.clear();
			items = null;
		}
	}
	
	/**
	 * 销毁资源
	 */
	private void destroy() {
		removeAllItem();
		handler.removeMessages(FLICK_SHOW);
		handler.removeMessages(FLICK_HIDE);
	}
}
