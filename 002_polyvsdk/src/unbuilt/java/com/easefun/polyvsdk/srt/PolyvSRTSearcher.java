/*
 * Finds subtitle items of an SrtTrack that cover a given time, with a binary search that relies on
 * items being sorted by start time. An item covers a time when start <= time < end, so the end is
 * exclusive. findSrtItemsAt then widens the single hit to neighbouring items that also cover the
 * time, through collectAdjacentItems and its two recursive helpers.
 */
package com.easefun.polyvsdk.srt;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class PolyvSRTSearcher {

    /**
     * 查找指定时间是否有字幕
     *
     * @return 没有查到就返回null
     */
    static PolyvSRTItemVO findSrtItemAt(SrtTrack srtTrack, int time) {
        if (srtTrack == null || srtTrack.getItems().isEmpty()) {
            return null;
        }

        PolyvSRTItemVO selectedItem = null;
        int low = 0;
        int high = srtTrack.getItems().size() - 1;
        int mid = -1;
        // Example: items [0,1000), [1000,2000), [2000,3000) and time 1000. mid = 1 matches at
        // once; with time 2500, mid = 1 is too early, low becomes 2 and item 2 matches.
        while (low <= high) {
            if (low > srtTrack.getItems().size() - 1) {
                break;
            }
            if (high > srtTrack.getItems().size() - 1) {
                break;
            }

            // Shifting the sum right by one halves it, e.g. low 0 and high 4 give mid 2.
            mid = (high + low) >> 1;

            PolyvSRTItemVO srtItemVO = srtTrack.getItems().get(mid);

            //三段式查找
            if (srtItemVO.getStart() <= time && time < srtItemVO.getEnd()) {
                return srtItemVO;
            } else if (time < srtItemVO.getStart()) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }

        return selectedItem;
    }

    /**
     * 查找指定时间上的所有字幕
     *
     * @return 没有查到就返回null
     */
    static List<PolyvSRTItemVO> findSrtItemsAt(SrtTrack srtTrack, int time) {
        if (srtTrack == null || srtTrack.getItems().isEmpty()) {
            return null;
        }

        List<PolyvSRTItemVO> selectedSrtItemVOs = null;
        int low = 0;
        int high = srtTrack.getItems().size() - 1;
        int mid = -1;
        while (low <= high) {
            if (low > srtTrack.getItems().size() - 1) {
                break;
            }
            if (high > srtTrack.getItems().size() - 1) {
                break;
            }

            mid = (high + low) >> 1;

            PolyvSRTItemVO srtItemVO = srtTrack.getItems().get(mid);

            //三段式查找
            if (srtItemVO.getStart() <= time && time < srtItemVO.getEnd()) {
                selectedSrtItemVOs = new ArrayList<>();
                selectedSrtItemVOs.add(srtItemVO);
                // The hit may sit in the middle of a run of overlapping items, so the neighbours
                // on both sides are checked too.
                return collectAdjacentItems(srtTrack, time, mid, selectedSrtItemVOs);
            } else if (time < srtItemVO.getStart()) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }

        return null;
    }

    static List<PolyvSRTItemVO> collectAdjacentItems(SrtTrack srtTrack, int time, int centerIndex, @NonNull List<PolyvSRTItemVO> selectedSrtItemVOs) {
        // Earlier items are collected first and inserted at the front, so the result stays in
        // track order.
        collectPreviousItems(srtTrack, time, centerIndex, selectedSrtItemVOs);
        collectNextItems(srtTrack, time, centerIndex, selectedSrtItemVOs);
        return selectedSrtItemVOs;
    }

    /**
     * 向前收集时间段上的字幕
     */
    static List<PolyvSRTItemVO> collectPreviousItems(SrtTrack srtTrack, int time, int centerIndex, @NonNull List<PolyvSRTItemVO> selectedSrtItemVOs) {
        // Recursion goes one index at a time and stops at the first neighbour that does not cover
        // the time, so covering items beyond such a gap are not collected.
        int nextIndex = centerIndex - 1;

        //向前查找
        if (nextIndex >= 0) {
            PolyvSRTItemVO srtItemVO = srtTrack.getItems().get(nextIndex);

            if (srtItemVO.getStart() <= time && time < srtItemVO.getEnd()) {
                // Inserting at index 0 keeps order: with a hit at index 4 and covering neighbours
                // 3 and 2, the list becomes [2, 3, 4].
                selectedSrtItemVOs.add(0, srtItemVO);

                collectPreviousItems(srtTrack, time, nextIndex, selectedSrtItemVOs);
            }
        }

        return selectedSrtItemVOs;
    }

        /**
     * 向后收集时间段上的字幕
     */
    static List<PolyvSRTItemVO> collectNextItems(SrtTrack srtTrack, int time, int centerIndex, @NonNull List<PolyvSRTItemVO> selectedSrtItemVOs) {
        // Mirrors collectPreviousItems, appending at the end and stopping at the last index or at
        // the first item that does not cover the time.
        int nextIndex = centerIndex + 1;

        //向后查找
        if (nextIndex <= srtTrack.getItems().size() - 1) {
            PolyvSRTItemVO srtItemVO = srtTrack.getItems().get(nextIndex);

            if (srtItemVO.getStart() <= time && time < srtItemVO.getEnd()) {
                selectedSrtItemVOs.add(srtItemVO);

                collectNextItems(srtTrack, time, nextIndex, selectedSrtItemVOs);
            }
        }

        return selectedSrtItemVOs;
    }
}
