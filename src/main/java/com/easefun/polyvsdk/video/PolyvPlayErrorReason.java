package com.easefun.polyvsdk.video;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 播放错误的原因码，含义见{@link com.easefun.polyvsdk.ijk.IjkVideoView.ErrorReason.ErrorType}
 */
public class PolyvPlayErrorReason {

    @IntDef({20001, 20003, 20004, 20005, 20006, 20007, 20008, 20009, 20010, 20011, 20012, 20013, 20014, 20015,
            20016, 20017, 20018, 30001, 30002, 30003, 30004, 30005, 30006, 30007, 30008, 30009, 30010, 30011,
            30012, 30025, 30031, 30032})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayErrorReason {
    }
}
