/*
 * Definition levels 1 to 3, with a source-retained @IntDef so that lint flags other int values
 * where DefinitionType is used.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 视频源清晰度
 */
public class PolyvRTMPDefinition {
    /** 流畅*/
    public static final int LIU_CHANGE = 1;
    /**高清*/
    public static final int GAO_QING = 2;
    /** 超清*/
    public static final int CHAO_QING = 3;

    @IntDef({LIU_CHANGE, GAO_QING, CHAO_QING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DefinitionType {
    }
}
