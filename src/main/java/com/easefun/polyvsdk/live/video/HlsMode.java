/*
 * Four HLS modes with integer codes 1 to 4; getValue widens the code to float.
 */
package com.easefun.polyvsdk.live.video;

enum HlsMode {

    HLS_1_M3U8(1), HLS_1_M3U8_2(2),
    HLS_2_M3U8(3), HLS_2_M3U8_2(4);

    private final int value;

    HlsMode(int value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
