package com.easefun.polyvsdk.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Values are plain ints, so any int compiles where one is expected.
 */
public class PolyvAudioSeekType {
    public static final int SEEKTYPE_NORMAL = 0;
    public static final int SEEKTYPE_FAST = 1;

    // Marks int values that are one of the SEEKTYPE_* constants
    @Retention(RetentionPolicy.SOURCE)
    public @interface SeekType {
    }
}
