/*
 * Adds a tween (fade) duration to the rolling marquee's settings; marked @Deprecated.
 */
package com.easefun.polyvsdk.marquee.style;

/**
 * 过期类
 */
@Deprecated
public class PolyvRollFlickMarquee extends PolyvRollMarquee{
    int tweenTime;//过渡时间

    public int getTweenTime() {
        return tweenTime;
    }

    public void setTweenTime(int tweenTime) {
        this.tweenTime = tweenTime;
    }
}
