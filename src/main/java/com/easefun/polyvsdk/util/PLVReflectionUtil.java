package com.easefun.polyvsdk.util;

/**
 * 反射相关工具类
 */
public class PLVReflectionUtil {

    /**
     * @return 是否存在视频缓存SDK
     */
    public static boolean hasVideoCache() {
        return runCatching(new Runnable() {
            @Override
            public void run() {
                // Looking the class up by name fails when the cache library is absent at
                // runtime, which reports false.
                try {
                    Class.forName("com.plv.video.cache.PLVProxyCacheProvider");
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * Catches Throwable rather than Exception, so linkage errors also count as failure.
     */
    private static boolean runCatching(Runnable runnable) {
        try {
            runnable.run();
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }
}
