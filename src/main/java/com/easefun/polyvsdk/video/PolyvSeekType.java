/*
 * Integer codes 0 and 1 choose between non-accurate and accurate seeking, with a source-retained
 * annotation for tagging such values.
 */
package com.easefun.polyvsdk.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvSeekType {

    /**
     * 非精确seek
     */
    public static final int SEEKTYPE_NORMAL = 0;
    /**
     * 精确seek
     */
    public static final int SEEKTYPE_ACCURATE = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SeekType {
    }

}
