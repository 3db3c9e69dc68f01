/*
 * Finds the cue shown at a playback time by binary search over a track's cues sorted by start
 * time. It returns null for a null or empty list, or when the time falls in a gap between cues.
 */
package com.easefun.polyvsdk.srt;

/**
 * 当前显示字幕
 */
class SrtItemSearch {

	// 时间点查找
	static PolyvSRTItemVO findItemAt(SrtItemList srtItemList, int time) {
		if (srtItemList != null
				&& !srtItemList.getItems().isEmpty()) {
			PolyvSRTItemVO srtItemFound = null;
			int len = srtItemList.getItems().size();

			int low = 0;
			int high = len - 1;

			while (low <= high) {
				if (low > len - 1 || high > len - 1) return null;
				int mid = (high + low) >> 1;
				PolyvSRTItemVO srtItem = srtItemList.getItems().get(mid);
				// Each cue covers [start, end): a time equal to end belongs to the next cue. With
				// cues [0,1000), [1000,2500) and [3000,4000), time 2700 checks mid 1, moves low to
				// 2, checks mid 2 (start 3000), moves high to 1, and returns null.
				if (srtItem.getStart() <= time && time < srtItem.getEnd()) {
					srtItemFound = srtItem;
					break;
				}
				if (time < srtItem.getStart()) {
					high = mid - 1;
				} else {
					low = mid + 1;
				}
			}
			return srtItemFound;
		}
		return null;
	}
}
