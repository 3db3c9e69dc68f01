/*
 * Keeps one PolyvUploader per file path in a static concurrent map shared across the app.
 * getPolyvUploader creates and registers an uploader the first time a path is requested. The bulk
 * methods walk the map to start or pause every registered uploader, and removePolyvUpload pauses a
 * single one before dropping it.
 */
package com.easefun.polyvsdk.upload;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频上传管理
 * 负责管理PolyvUploader上传对象
 */
public class PolyvUploaderManager {
    private static final Map<String, PolyvUploader> polyvUploaderMap = new ConcurrentHashMap<>();

    /**
     * 获取PolyvUploader上传对象
     *
     * @param filePath  文件路径
     * @param title     文件title
     * @param describe 文件描述
     * @return
     */
    public static PolyvUploader getPolyvUploader(String filePath, String title, String describe) {
        // An already registered path returns the existing uploader, so a different title or
        // describe on later calls has no effect.
        PolyvUploader polyvUploader = polyvUploaderMap.get(filePath);
        if (polyvUploader == null) {
            polyvUploader = new PolyvUploader(filePath, title, describe);
            polyvUploaderMap.put(filePath, polyvUploader);
        }
        return polyvUploader;
    }

    public static int getSize(){
        return polyvUploaderMap.size();
    }

    /**
     * 通过文件路径删除PolyvUploader对象
     *
     * @param filePath
     */
    public static void removePolyvUpload(String filePath) {
        if (polyvUploaderMap.containsKey(filePath)) {
            PolyvUploader polyvUploader = polyvUploaderMap.get(filePath);
            // The uploader is paused before removal, since once it is removed the manager can no
            // longer reach it to pause it.
            polyvUploader.pause();
            polyvUploaderMap.remove(filePath);
        }
    }

    /**
     * 开始所有上传
     *
     * @param context
     */
    public static void startAll(Context context) {
        for (Map.Entry<String, PolyvUploader> entry : polyvUploaderMap.entrySet()) {
            PolyvUploader polyvUploader = entry.getValue();
            // Each uploader receives the context before it is started.
            polyvUploader.setContext(context);
            polyvUploader.start();
        }
    }

    public static void startAll(){
        for (Map.Entry<String, PolyvUploader> entry : polyvUploaderMap.entrySet()) {
            PolyvUploader polyvUploader = entry.getValue();
            polyvUploader.start();
        }
    }

    /**
     * 开始未完成的上传，跳过列表中已完成的文件路径
     *
     * @param startUploadKeys 已完成的文件路径
     */
    public static void startUnfinished(List<String> startUploadKeys) {
        for (Map.Entry<String, PolyvUploader> entry : polyvUploaderMap.entrySet()) {
            PolyvUploader polyvUploader = entry.getValue();
            boolean contain = false;
            // A null or empty list starts every registered uploader. Otherwise an uploader is
            // skipped only when its path exactly equals a listed path.
            if (startUploadKeys != null && !startUploadKeys.isEmpty()) {
                for (String filepath : startUploadKeys) {
                    if (filepath.equals(entry.getKey())) {
                        contain = true;
                        break;
                    }
                }
            }
            if (contain) {
                continue;
            }
            polyvUploader.start();
        }
    }

    /**
     * 暂停所有的上传
     */
    public static void stopAll() {
        for (Map.Entry<String, PolyvUploader> entry : polyvUploaderMap.entrySet()) {
            PolyvUploader polyvUploader = entry.getValue();
            // Paused uploaders stay in the map, so startAll can start them again later.
            polyvUploader.pause();
        }
    }
}
