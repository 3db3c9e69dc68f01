/*
 * Pairs an int type with an optional File. The one-argument constructor leaves file null, so
 * getFile may return null.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.Nullable;

import java.io.File;

public class PolyvValidateM3U8VideoVO {

    private final int type;
    private final File file;

    public PolyvValidateM3U8VideoVO(int type) {
        this(type, null);
    }

    public PolyvValidateM3U8VideoVO(int type, @Nullable File file) {
        this.type = type;
        this.file = file;
    }

    public int getType() {
        return type;
    }

    public File getFile() {
        return file;
    }
}
