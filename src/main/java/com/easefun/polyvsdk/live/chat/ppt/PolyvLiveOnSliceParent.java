package com.easefun.polyvsdk.live.chat.ppt;

import java.io.Serializable;

/**
 * 课件事件的父类：onSliceID、onSliceStart、onSliceDraw、onSliceControl、onSliceOpen
 */
public abstract class PolyvLiveOnSliceParent implements Serializable {
    /**
     * The event name read from the message, set by each subclass's constructor.
     */
    public String EVENT;
}
