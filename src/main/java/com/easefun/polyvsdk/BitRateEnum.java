package com.easefun.polyvsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * @deprecated 替代类：{@link PolyvBitRate}
 */
@Deprecated
public enum BitRateEnum {

    /**
     * 自动
     */
    ziDong(PolyvBitRate.ziDong.getNum()) {
        // Names are read from PolyvBitRate's public static fields on every call, so reassigning
        // those fields changes what this returns.
        @Override
        public String getName() {
            return PolyvBitRate.ziDongName;
        }
    },
    /**
     * 流畅
     */
    liuChang(PolyvBitRate.liuChang.getNum()) {
        @Override
        public String getName() {
            return PolyvBitRate.liuChangName;
        }
    },
    /**
     * 高清
     */
    gaoQing(PolyvBitRate.gaoQing.getNum()) {
        @Override
        public String getName() {
            return PolyvBitRate.gaoQingName;
        }
    },
    /**
     * 超清
     */
    chaoQing(PolyvBitRate.chaoQing.getNum()) {
        @Override
        public String getName() {
            return PolyvBitRate.chaoQingName;
        }
    };

    private final int num;

    /**
     * Each constant takes its number from the matching PolyvBitRate constant, so both enums always
     * agree on the values 0 to 3.
     */
    BitRateEnum(int num) {
        this.num = num;

    }

    /**
     * <pre>
     * 码率与缓清晰度如下
     * 0 自动
     * 1 流畅
     * 2 高清
     * 3 超清
     * </pre>
     *
     * @return 获取码率对应的值
     */
    public int getNum() {
        return num;
    }

    public abstract String getName();

    /**
     * @return 取得最小的清晰度(自动不包括在内)
     */
    public static PolyvBitRate getMinBitRate() {
        return PolyvBitRate.getMinBitRate();
    }

    /**
     * @return 取得最小的清晰度（自动也包括在内）
     */
    public static PolyvBitRate getMinBitRateFromAll() {
        return PolyvBitRate.getMinBitRateFromAll();
    }

    /**
     * @return 取得最大的清晰度(自动不包括在内)
     */
    public static PolyvBitRate getMaxBitRate() {
        return PolyvBitRate.getMaxBitRate();
    }

    /**
     * @param dfNum 可用的清晰度档数（不包含自动）
     * @return 取得最大的清晰度(自动不包括在内)
     */
    public static PolyvBitRate getMaxBitRate(int dfNum) {
        // Forwards unchanged; dfNum must be 1 to 3, because PolyvBitRate only keeps lists for
        // those counts.
        return PolyvBitRate.getMaxBitRate(dfNum);
    }

    /**
     * 例如：
     * <pre>
     *     dfNum = 1，获取包含了 [流畅] 的 String 数组；
     *     dfNum = 2，获取包含了 [流畅，高清] 的 String 数组；
     *     dfNum = 3，获取包含了 [流畅，高清，超清] 的 String 数组。
     * </pre>
     *
     * @param dfNum 可用的清晰度档数（不包含自动）
     * @return 清晰度的 String 数组
     */
    public static String[] getBitRateNameArray(int dfNum) {
        return PolyvBitRate.getBitRateNameArray(dfNum);
    }

    /**
     * 例如：
     * <pre>
     *     dfNum = 1，获得 [流畅]的清晰度列表；
     *     dfNum = 2，获得 [流畅，高清]的清晰度列表；
     *     dfNum = 3，获得 [流畅，高清，超清]的清晰度列表。
     * </pre>
     *
     * @param dfNum 可用的清晰度档数（不包含自动）
     * @return 清晰度列表
     */
    public static List<PolyvBitRate> getBitRateList(int dfNum) {
        return PolyvBitRate.getBitRateList(dfNum);
    }

    /**
     * @param bitRate 清晰度对应的值
     * @return 清晰度对象，没有对应的清晰度时返回null
     */
    @Nullable
    public static PolyvBitRate getBitRate(int bitRate) {
        return PolyvBitRate.getBitRate(bitRate);
    }

    /**
     * @param bitRate 清晰度对应的值
     * @return 清晰度名称，没有对应的清晰度时返回空字符串
     */
    @Nullable
    public static String getBitRateName(int bitRate) {
        return PolyvBitRate.getBitRateName(bitRate);
    }

    /**
     * 获取降序的清晰度列表（不包含自动）
     *
     * @return 清晰度列表（不包含自动）
     */
    @NonNull
    public static List<PolyvBitRate> getDescBitRateList() {
        // Returns a new list on each call, not the list held by PolyvBitRate.
        return PolyvBitRate.getDescBitRateList();
    }

    @Nullable
    public static PolyvBitRate getPolyvBitRate(@NonNull BitRateEnum bitrate) {
        // Maps by constant rather than by number. A null argument throws NullPointerException at
        // the switch, and none of the four constants reaches the default branch.
        switch (bitrate) {
            case ziDong:
                return PolyvBitRate.ziDong;
            case liuChang:
                return PolyvBitRate.liuChang;
            case gaoQing:
                return PolyvBitRate.gaoQing;
            case chaoQing:
                return PolyvBitRate.chaoQing;
            default:
                return null;
        }
    }
}
