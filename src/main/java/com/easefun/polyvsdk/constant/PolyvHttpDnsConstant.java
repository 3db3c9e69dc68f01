/*
 * Keeps two host lists: DNS_HOSTS holds four fixed hosts, and NO_HTTP_DNS_HOSTS holds the hls2
 * host and the v3 host. Only the hls2 entry can change, through updateHls2VideoccPrefix.
 */
package com.easefun.polyvsdk.constant;

import java.util.ArrayList;
import java.util.List;

public class PolyvHttpDnsConstant {
    public static final String PLAYER_POLYV_PREFIX = "player.polyv.net";
    public static final String AB_MTS_VIDEOCC_PREFIX = "ab-mts.videocc.net";
    public static final String HLS_VIDEOCC_PREFIX = "hls.videocc.net";
    public static final String HW_MTS_VIDEOCC_PREFIX = "hw-mts.videocc.net";
    public static final ArrayList<String> DNS_HOSTS = new ArrayList<String>() {
        {
            add(PLAYER_POLYV_PREFIX);
            add(AB_MTS_VIDEOCC_PREFIX);
            add(HLS_VIDEOCC_PREFIX);
            add(HW_MTS_VIDEOCC_PREFIX);
        }
    };

    // may be replaced at runtime by updateHls2VideoccPrefix
    public static String HLS2_VIDEOCC_PREFIX = "hls2.videocc.net";
    public static final String V3_POLYV_PREFIX = "v3.polyv.net";

    public static final List<String> NO_HTTP_DNS_HOSTS = new ArrayList<String>() {
        {
            add(HLS2_VIDEOCC_PREFIX);
            add(V3_POLYV_PREFIX);
        }
    };

    public static void updateHls2VideoccPrefix(String hls2DynamicHost) {
        // A null or unchanged host is ignored. Otherwise the old entry is removed before the field
        // is reassigned, because removal matches by the old value. The new host is then appended,
        // so it moves to the end of the list.
        if (hls2DynamicHost != null && !HLS2_VIDEOCC_PREFIX.equals(hls2DynamicHost)) {
            NO_HTTP_DNS_HOSTS.remove(HLS2_VIDEOCC_PREFIX);
            HLS2_VIDEOCC_PREFIX = hls2DynamicHost;
            NO_HTTP_DNS_HOSTS.add(HLS2_VIDEOCC_PREFIX);
        }
    }
}
