/*
 * Stores rolling-marquee timing on top of the base marquee: a duration and a delay before the text
 * reappears. Both are unchecked ints that default to 0.
 */
package com.easefun.polyvsdk.marquee.style;

/**
 * 过期类
 * 滚动类型的跑马灯
 */
@Deprecated
public class PolyvRollMarquee extends PolyvBaseMarquee {

    int duration;//时间
    int reappearTime;//重出现时间

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getReappearTime() {
        return reappearTime;
    }

    public void setReappearTime(int reappearTime) {
        this.reappearTime = reappearTime;
    }
}
