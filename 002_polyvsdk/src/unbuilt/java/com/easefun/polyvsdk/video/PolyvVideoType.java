/*
 * Integer codes 1 to 4 name the local video formats, and the source-retained Type annotation is
 * there for tagging int values with them.
 */
package com.easefun.polyvsdk.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvVideoType {

    public static final int MP4 = 1;
    public static final int UNENCRYPTED_M3U8 = 2;
    public static final int ENCRYPTION_M3U8 = 3;
    public static final int SOURCE = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

}
