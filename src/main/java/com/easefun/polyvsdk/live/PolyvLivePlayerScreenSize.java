/*
 * Defines five display modes for the live player's picture, each with an integer flag and a
 * readable label. getFlag gives the number stored with each constant, and getQualityNameByFlag
 * turns that number back into the constant. Each constant's getName returns one of the shared
 * static label strings, read at the time of the call.
 */
package com.easefun.polyvsdk.live;

/**
 * 直播直播界面的宽高比
 */
public enum PolyvLivePlayerScreenSize {

    AR_ASPECT_FIT_PARENT(0) {
        @Override
        public String getName() {
            return arAspectFitParent;
        }
    },

    AR_ASPECT_FILL_PARENT(1) {
        @Override
        public String getName() {
            return arAspectFillParent;
        }
    },

    AR_ASPECT_WRAP_CONTENT(2) {
        @Override
        public String getName() {
            return arAspectWrapContent;
        }
    },

    AR_16_9_FIT_PARENT(4) {
        @Override
        public String getName() {
            return ar16_9FitParent;
        }
    },

    AR_4_3_FIT_PARENT(5) {
        @Override
        public String getName() {
            return ar4_3FitParent;
        }
    },

    ;

    /**
     * Flags are 0, 1, 2, 4 and 5; getQualityNameByFlag must list the same values to map them back.
     */
    private final int flag;

    private PolyvLivePlayerScreenSize(int flag) {
        this.flag = flag;
    }

    /**
     * These labels are public and not final, and getName reads them on each call, so assigning a
     * new string here changes the label every caller sees from then on.
     */
    public static String arAspectFitParent = "比例缩放";
    public static String arAspectFillParent = "充满父窗";

    public static String arAspectWrapContent = "匹配内容";

    public static String ar16_9FitParent = "16:9";

    public static String ar4_3FitParent = "4:3";

    public int getFlag() {
        return flag;
    }

    public abstract String getName();

    /**
     * 根据flag返回对应的宽高比，无对应时返回null
     */
    public static PolyvLivePlayerScreenSize getQualityNameByFlag(int flag) {
        // Any flag without a matching case, such as 3 or -1, falls through to null, so callers
        // must check for null before using the result.
        switch (flag) {
            case 0:
                return PolyvLivePlayerScreenSize.AR_ASPECT_FIT_PARENT;
            case 1:
                return PolyvLivePlayerScreenSize.AR_ASPECT_FILL_PARENT;
            case 2:
                return PolyvLivePlayerScreenSize.AR_ASPECT_WRAP_CONTENT;
            case 4:
                return PolyvLivePlayerScreenSize.AR_16_9_FIT_PARENT;
            case 5:
                return PolyvLivePlayerScreenSize.AR_4_3_FIT_PARENT;
        }
        return null;
    }

}
