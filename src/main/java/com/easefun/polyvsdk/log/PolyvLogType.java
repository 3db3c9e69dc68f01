/*
 * String constants naming the play, download and upload log types, plus an element-less annotation
 * kept only in source.
 */
package com.easefun.polyvsdk.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvLogType {
    public static final String TYPE_PLAY = "play";
    public static final String TYPE_DOWNLOAD = "download";
    public static final String TYPE_UPLOAD = "upload";

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogTypeDef {
    }
}
