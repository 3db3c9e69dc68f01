package com.easefun.polyvsdk.util;

import com.plv.video.cache.PLVProxyCacheProvider;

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
                // Naming the class fails with a Throwable when the cache library is absent at
                // runtime, which reports false.
                PLVProxyCacheProvider.class.getName();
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
