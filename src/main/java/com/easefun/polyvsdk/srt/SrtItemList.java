/*
 * Holds one track's subtitle cues in the order they were added. SrtItemSearch's binary search
 * expects them sorted by start time and not overlapping.
 */
package com.easefun.polyvsdk.srt;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕列表
 */
public class SrtItemList {
	private List<PolyvSRTItemVO> items = new ArrayList<>();

	public void addItem(int id, long start, long end, ArrayList<String> subLists) {
		items.add(createItem(id, start, end, subLists));
	}

	public void clear() {
		items.clear();
	}

	/**
	 * Returns the list itself, so changes by the caller show up in this object.
	 */
	public List<PolyvSRTItemVO> getItems() {
		return items;
	}

	private PolyvSRTItemVO createItem(int id, long start, long end, ArrayList<String> subLists){
		PolyvSRTItemVO item = new PolyvSRTItemVO();
		// The cue id is stored as the item's count.
		item.setCount(id);
		item.setSubLists(subLists);
		item.setStart(start);
		item.setEnd(end);
		return item;
	}
}
