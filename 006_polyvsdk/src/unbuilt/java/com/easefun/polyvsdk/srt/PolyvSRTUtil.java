/*
 * Finds the subtitle item on screen at a given second by binary search over the item list. The
 * list must be sorted by start time, with items that do not overlap.
 */
package com.easefun.polyvsdk.srt;

/**
 * srt字幕工具类
 */

public class PolyvSRTUtil {

    /**
     * 二分查找算法
     * @param polyvSRTItemList
     * @param findSecond
     * @return
     */
    public static PolyvSRTItemVO binarySearch(PolyvSRTItemList polyvSRTItemList, int findSecond) {
        PolyvSRTItemVO polyvSRTItemVO = null;
        int count = polyvSRTItemList.getSubList().size();
        int top = 0;
        int end = count - 1;
        while (top <= end && top <= count - 1 && end <= count - 1) {
            int mid = (top + end) >> 1;
            polyvSRTItemVO = polyvSRTItemList.getSubList().get(mid);
            // Each item covers its start inclusive to its end exclusive. Example with [0,5),
            // [5,9), [12,15) and findSecond 10: mid 1 gives 10 ≥ 9, so top becomes 2. Mid 2 gives
            // 10 < 12, so end becomes 1. The loop ends and the gap yields null, as does an empty
            // list.
            if (polyvSRTItemVO.getStart() <= findSecond && findSecond < polyvSRTItemVO.getEnd()) {
                return polyvSRTItemVO;
            } else if (findSecond < polyvSRTItemVO.getStart()) {
                end = mid - 1;
            } else {
                top = mid + 1;
            }
        }
        return null;
    }
}
