/*
 * Pairs the selected track title with its parsed cues; the key starts empty and the list starts
 * null until they are set.
 */
package com.easefun.polyvsdk.srt;

public class PolyvSRTVO {

    private String key = "";
    private PolyvSRTItemList sRTItemList = null;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public PolyvSRTItemList getSRTItemList() {
        return sRTItemList;
    }

    public void setSRTItemList(PolyvSRTItemList sRTItemList) {
        this.sRTItemList = sRTItemList;
    }

}
