/*
 * Integer codes 1 to 3 choose default, network-only or local-only playback, with a source-retained
 * annotation for marking them.
 */
package com.easefun.polyvsdk.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvPlayStrategy {

    public static final int DEFAULT = 1;
    public static final int NET_PLAY = 2;
    public static final int LOCAL_PLAY = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayStrategy {
    }

}
