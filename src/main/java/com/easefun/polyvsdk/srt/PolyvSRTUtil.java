/*
 * Finds the subtitle cues whose half-open [start, end) span contains a position, using binary
 * search over a list ordered by start time. binarySearch returns a single hit, while
 * binarySearchList widens a hit to neighbouring cues that also cover the position through the two
 * recursive helpers.
 */
package com.easefun.polyvsdk.srt;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕util类
 */
class PolyvSRTUtil {

    /**
     * 二分查找当前时刻对应的单个字幕
     */
    static PolyvSRTItemVO binarySearch(PolyvSRTItemList itemList, int k) {
        if (itemList == null || itemList.getSubList().isEmpty())
            return null;

        int low = 0;// 最小值
        int length = itemList.getSubList().size();
        int high = length - 1;// 最大值
        int mid;// 中间值
        PolyvSRTItemVO item = null;
        // Worked case: with cues [0,1000), [1000,2500), [3000,4000) and k=2800, the search probes
        // index 1, moves low to 2, probes index 2, moves high to 1 and ends with null, so a gap
        // returns null.
        while (low <= high && low <= length - 1 && high <= length - 1) {
            mid = (low + high) >> 1;
            if (k >= itemList.getSubList().get(mid).getStart()
                    && k < (item = itemList.getSubList().get(mid)).getEnd()) {
                return item;
            }
            // The direction is chosen by start alone, so a position past the middle cue's end
            // searches to the right.
            if (k < itemList.getSubList().get(mid).getStart()) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return null;
    }

    /**
     * 二分查找当前时刻对应的所有字幕
     */
    static List<PolyvSRTItemVO> binarySearchList(PolyvSRTItemList itemList, int k) {
        if (itemList == null || itemList.getSubList().isEmpty())
            return null;

        int low = 0;// 最小值
        int length = itemList.getSubList().size();
        int high = length - 1;// 最大值
        int mid;// 中间值
        PolyvSRTItemVO item = null;
        while (low <= high && low <= length - 1 && high <= length - 1) {
            mid = (low + high) >> 1;
            if (k >= itemList.getSubList().get(mid).getStart()
                    && k < (item = itemList.getSubList().get(mid)).getEnd()) {
                List<PolyvSRTItemVO> itemVOList = new ArrayList<>();
                itemVOList.add(item);
                // Example: with cues A[0,5000), B[1000,3000), C[2000,4000) and k=2500, the search
                // hits B first, then gains A in front and C behind, returning [A, B, C].
                return PolyvSRTUtil.findConformItem(itemList, k, mid, itemVOList);
            }
            if (k < itemList.getSubList().get(mid).getStart()) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return null;
    }

    /**
     * 根据k值去寻当前时刻符合的所有字幕集合列表
     *
     * @param mid 当前命中的字幕索引列
     */
    static List<PolyvSRTItemVO> findConformItem(PolyvSRTItemList itemList, int k, int mid, @NonNull List<PolyvSRTItemVO> itemVOList) {
        findPreConformItem(itemList, k, mid, itemVOList);
        findSufConformItem(itemList, k, mid, itemVOList);
        return itemVOList;
    }

    /**
     * 查找前面的字幕
     *
     * @param mid 当前命中的字幕索引列
     */
    static List<PolyvSRTItemVO> findPreConformItem(PolyvSRTItemList itemList, int k, int mid, @NonNull List<PolyvSRTItemVO> itemVOList) {
        PolyvSRTItemVO item;
        // Stops at the first neighbour that does not cover k, so covering cues beyond it are not
        // collected; the recursion depth equals the length of that run.
        if (mid - 1 >= 0
                && k >= itemList.getSubList().get(mid - 1).getStart()
                && k < (item = itemList.getSubList().get(mid - 1)).getEnd()) {
            // Inserting at the front keeps the result in list order.
            itemVOList.add(0, item);
            return findPreConformItem(itemList, k, mid - 1, itemVOList);
        }
        return itemVOList;
    }

    /**
     * 查找后面的字幕
     *
     * @param mid 当前命中的字幕索引列
     */
    static List<PolyvSRTItemVO> findSufConformItem(PolyvSRTItemList itemList, int k, int mid, @NonNull List<PolyvSRTItemVO> itemVOList) {
        PolyvSRTItemVO item;
        // The upper-bound check keeps mid + 1 inside the list.
        if (mid + 1 <= itemList.getSubList().size() - 1
                && k >= itemList.getSubList().get(mid + 1).getStart()
                && k < (item = itemList.getSubList().get(mid + 1)).getEnd()) {
            itemVOList.add(item);
            return findSufConformItem(itemList, k, mid + 1, itemVOList);
        }
        return itemVOList;
    }
}
