/*
 * A plain data holder for one subtitle cue. The text lines are kept as a list and are joined only
 * when getSubTitle is called.
 */
package com.easefun.polyvsdk.srt;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 一条字幕：序号、起止时间（毫秒）和字幕行
 */
public class PolyvSRTItemVO {
    private int count;
    private ArrayList<String> subLists;
    private long start;
    private long end;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @return 字幕的各行，以换行符连接
     */
    public String getSubTitle() {
        // With no lines set, this returns an empty string rather than null. The lines "Hello" and
        // "world" give "Hello\nworld".
        return subLists == null ? "" : TextUtils.join("\n", subLists);
    }

    public void setSubLists(ArrayList<String> subLists) {
        this.subLists = subLists;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
