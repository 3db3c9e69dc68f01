/*
 * Lists extra player options, each pairing a category number, an option key and a default value
 * string, and builds a map from every option to its default.
 */
package com.easefun.polyvsdk.video.option;

import java.util.HashMap;
import java.util.Map;

public enum PLVPlayerExtraOption {
    FPS_PROBE_SIZE(1, "fpsprobesize", "-1"),
    SKIP_ACCURATE_SEEK_AT_START(4, "skip-accurate-seek-at-start", "0"),
    ENABLE_KEY_FRAME_SEEK(4, "enable-key-frame-seek", "0");

    public final int category;
    public final String option;
    public final String defaultValue;

    PLVPlayerExtraOption(int category, String option, String defaultValue) {
        this.category = category;
        this.option = option;
        this.defaultValue = defaultValue;
    }

    public static Map<PLVPlayerExtraOption, String> createDefault() {
        // The anonymous HashMap subclass fills itself in an instance initializer, giving one entry
        // per constant, so a newly added constant appears here without further changes.
        return new HashMap<PLVPlayerExtraOption, String>() {
            {
                for (PLVPlayerExtraOption value : PLVPlayerExtraOption.values()) {
                    put(value, value.defaultValue);
                }
            }
        };
    }
}
