package com.easefun.polyvsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum PolyvBitRate {
    
    /** 自动 */
    ziDong(0) {
        @Override
        public String getName() {
            return ziDongName;
        }
        // Index into the video URL list; ziDong shares index 0 with liuChang.
        @Override
        public int getIndexByVideoUrlList() {
            return 0;
        }
    },
    /** 流畅 */
    liuChang(1) {
        @Override
        public String getName() {
            return liuChangName;
        }

        @Override
        public int getIndexByVideoUrlList() {
            return 0;
        }
    },
    /** 高清 */
    gaoQing(2) {
        @Override
        public String getName() {
            return gaoQingName;
        }
        @Override
        public int getIndexByVideoUrlList() {
            return 1;
        }
    },
    /** 超清 */
    chaoQing(3) {
        @Override
        public String getName() {
            return chaoQingName;
        }
        @Override
        public int getIndexByVideoUrlList() {
            return 2;
        }
    };
    
    private final int num;
    public static String ziDongName = "自动", liuChangName = "流畅", gaoQingName = "高清", chaoQingName = "超清";
    private static final SparseArray<String[]> nameArray = new SparseArray<String[]>();
    private static final SparseArray<List<PolyvBitRate>> bitRateArray = new SparseArray<List<PolyvBitRate>>();
    private static final PolyvBitRate minBitRate;
    private static final PolyvBitRate maxBitRate;
    /**
     * 降序的清晰度对象（不包含自动）
     */
    private static final List<PolyvBitRate> descBitRateList;
    
    static {
        // Drops values()[0] (ziDong), so every list and the min and max below cover only real
        // qualities, in ascending declaration order: liuChang, gaoQing, chaoQing.
        List<PolyvBitRate> bitRateList = Arrays.asList(Arrays.copyOfRange(PolyvBitRate.values(), 1, PolyvBitRate.values().length));
        int len = bitRateList.size();
        // Caches each prefix of that list under its length. With three qualities, key 2 holds
        // [liuChang, gaoQing], and keys outside 1 to 3 have no entry.
        for (int dfNum = 1, index; dfNum <= len; dfNum++) {
            String[] strArray = new String[dfNum];
            List<PolyvBitRate> bitRateArrayList = new ArrayList<PolyvBitRate>(dfNum);
            for (index = 0; index < dfNum; index++) {
                PolyvBitRate bitrate = bitRateList.get(index);
                // The name fields are declared above this block, so they are already set here.
                // Reassigning them later does not change the cached arrays.
                strArray[index] = bitrate.getName();
                bitRateArrayList.add(bitrate);
            }
            nameArray.append(dfNum, strArray);
            bitRateArray.append(dfNum, bitRateArrayList);
        }
        // Min and max must be read before the reverse below, which reorders this same list in
        // place.
        minBitRate = bitRateList.get(0);
        maxBitRate = bitRateList.get(len - 1);
        // Arrays.asList supports set, so reversing in place works. The result is fixed-size and is
        // copied by getDescBitRateList before being returned.
        Collections.reverse(bitRateList);
        descBitRateList = bitRateList;
    }
    
    PolyvBitRate(int num) {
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
     * @return 获取码率对应的值
     */
    public int getNum() {
        return num;
    }
    
    public abstract String getName();
    
    /**
     * 获取当前清晰度在List<PolyvVideoVO.VideoUrl>中的索引
     *
     * @return 视频地址列表中的索引
     */
    public abstract int getIndexByVideoUrlList();

    /**
     * @return 取得最小的清晰度(自动不包括在内)
     */
    public static PolyvBitRate getMinBitRate() {
        return minBitRate;
    }
    
    /**
     * @return 取得最小的清晰度（自动也包括在内）
     */
    public static PolyvBitRate getMinBitRateFromAll() {
        return ziDong;
    }
    
    /**
     * @return 取得最大的清晰度(自动不包括在内)
     */
    public static PolyvBitRate getMaxBitRate() {
        return maxBitRate;
    }
    
    /**
     * @param dfNum 可用的清晰度档数（不包含自动）
     * @return 取得最大的清晰度(自动不包括在内)
     */
    public static PolyvBitRate getMaxBitRate(int dfNum) {
        // A dfNum outside 1 to 3 gives null here, and the next line then throws
        // NullPointerException.
        List<PolyvBitRate> bitRateList = bitRateArray.get(dfNum);
        return bitRateList.get(bitRateList.size() - 1);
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
        // Returns null for dfNum outside 1 to 3; otherwise returns the cached array itself.
        return nameArray.get(dfNum);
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
        // Returns null for dfNum outside 1 to 3; otherwise returns the cached list itself.
        return bitRateArray.get(dfNum);
    }
    
    /**
     * @param bitRate 清晰度对应的值
     * @return 清晰度对象，没有对应的清晰度时返回null
     */
    @Nullable
    public static PolyvBitRate getBitRate(int bitRate) {
        return getBitRate(bitRate, null);
    }
    
    /**
     * @param bitRate 清晰度对应的值
     * @param defaultBitRate 默认的清晰度
     * @return 清晰度对象，没有对应的清晰度时返回默认的清晰度
     */
    public static PolyvBitRate getBitRate(int bitRate, PolyvBitRate defaultBitRate) {
        // Linear scan over the four constants. An unknown number falls through to defaultBitRate,
        // which may itself be null.
        for (PolyvBitRate bitRateEnum : PolyvBitRate.values()) {
            if (bitRateEnum.getNum() == bitRate) {
                return bitRateEnum;
            }
        }
        return defaultBitRate;
    }
    
    /**
     * @param bitRate 清晰度对应的值
     * @return 清晰度名称，没有对应的清晰度时返回空字符串
     */
    @Nullable
    public static String getBitRateName(int bitRate) {
        // An unknown number yields an empty string, never null.
        PolyvBitRate bitRateObj = getBitRate(bitRate);
        if (bitRateObj == null){
            return "";
        }
        return bitRateObj.getName();
    }
    
    /**
     * 获取降序的清晰度列表
     *
     * @return 清晰度列表
     */
    @NonNull
    public static List<PolyvBitRate> getDescBitRateList() {
        return getDescBitRateList(false);
    }
    
    /**
     * 获取降序的清晰度列表
     *
     * @param isIncludeZiDong 是否包含自动
     * @return 清晰度列表
     */
    @NonNull
    public static List<PolyvBitRate> getDescBitRateList(boolean isIncludeZiDong) {
        // The cached list never contains ziDong, because the static block dropped it. true returns
        // a new copy with ziDong appended last; false returns a new filtered copy.
        if (isIncludeZiDong) {
            List<PolyvBitRate> allBitRateList = new ArrayList<PolyvBitRate>(descBitRateList);
            allBitRateList.add(ziDong);
            return allBitRateList;
        }
        
        List<PolyvBitRate> onlyClearBitRateList = new ArrayList<PolyvBitRate>();
        for (PolyvBitRate polyvBitRate : descBitRateList) {
            if (polyvBitRate == PolyvBitRate.ziDong) {
                continue;
            }
            onlyClearBitRateList.add(polyvBitRate);
        }
        
        return onlyClearBitRateList;
    }
    
}
