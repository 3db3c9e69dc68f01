/*
 * Holds parsed subtitle cues in a list kept in insertion order; insert appends an item built from
 * an index, start and end times and its text lines.
 */
package com.easefun.polyvsdk.srt;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的字幕结构，包括初始的时间、结束的时间和对应的字幕内容
 */
public class PolyvSRTItemList {

    private List<PolyvSRTItemVO> mSubList;

    public PolyvSRTItemList() {
        mSubList = new ArrayList<PolyvSRTItemVO>();
    }

    public void insert(int index, long start, long end,
                       ArrayList<String> mSubTitles) {
        // Appends whatever the index is, storing it only as the item's count; the binary searches
        // need items to be added in start-time order.
        mSubList.add(genData(index, start, end, mSubTitles));
    }

    public void clear() {
        mSubList.clear();
    }

    public List<PolyvSRTItemVO> getSubList() {
        // Returns the live list, so a caller's changes affect later searches.
        return mSubList;
    }

    private PolyvSRTItemVO genData(int index, long start, long end,
                                   ArrayList<String> mSubTitles) {
        PolyvSRTItemVO data = new PolyvSRTItemVO();
        data.setCount(index);
        data.setSubLists(mSubTitles);
        data.setStart(start);
        data.setEnd(end);
        return data;
    }
}
