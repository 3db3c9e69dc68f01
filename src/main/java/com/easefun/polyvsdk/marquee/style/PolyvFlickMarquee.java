/*
 * Holds timing settings for a flashing marquee on top of the base marquee: a fade (tween)
 * duration, the gap between two full cycles and a lifetime. It is marked @Deprecated and has only
 * plain getters and setters.
 */
package com.easefun.polyvsdk.marquee.style;

/**
 * 过期类
 * 闪烁 ， 透明度的渐变过程tweenTime,两个完整过程的时间间隔interval,文字完整飘过的持续时间lifeTime
 */
@Deprecated
public class PolyvFlickMarquee extends PolyvBaseMarquee {

    /**
     * Package-private and unchecked; any field that is never set stays 0.
     */
    int tweenTime;//过渡时间
    int interval;//间隔
    int lifeTime;//存活时间


    public int getTweenTime() {
        return tweenTime;
    }

    public void setTweenTime(int tweenTime) {
        this.tweenTime = tweenTime;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getLifeTime() {
        return lifeTime;
    }

    public void setLifeTime(int lifeTime) {
        this.lifeTime = lifeTime;
    }
}
