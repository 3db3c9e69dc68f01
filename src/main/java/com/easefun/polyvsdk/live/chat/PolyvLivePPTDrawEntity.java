/*
 * Holds one slide page's bitmap, page id and draw instructions; add appends instructions and
 * release drops them.
 */
package com.easefun.polyvsdk.live.chat;

import android.graphics.Bitmap;

import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceDraw;

import java.util.ArrayList;
import java.util.List;

/**
 * ppt页面绘制实体，包含一页的位图和该页的绘制指令
 */
public class PolyvLivePPTDrawEntity {

    /**
     * 位图数据
     */
    public Bitmap bitmap;

    public long autoId;

    /**
     * 页面id
     */
    public int pageId;

    /**
     * 该页面下的绘制指令集合
     */
    public List<PolyvLiveOnSliceDraw> onSliceDraws = new ArrayList<>();

    public void add(PolyvLiveOnSliceDraw onSliceDraw) {
        onSliceDraws.add(onSliceDraw);
    }


    /**
     * Drops the bitmap reference and empties the list but keeps the list object, so the entity can
     * take new instructions after release.
     */
    public void release() {
        bitmap = null;
        onSliceDraws.clear();
    }

}
