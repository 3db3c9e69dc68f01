/*
 * Works out the download directories, with the main one from PolyvSDKClient followed by its
 * configured sub directories, and looks up per-video extra resource files across them. mkdirs
 * retries directory creation and blocks the caller between attempts.
 */
package com.easefun.polyvsdk.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 下载路径工具类
 */

public class PolyvDownloadDirUtil {
    private static final String TAG = PolyvDownloadDirUtil.class.getSimpleName();

    /**
     * 合并主下载目录和子目录
     */
    @NonNull
    public static ArrayList<File> mergeSubDir(@NonNull File downloadDir) {
        // The main directory is always first, followed by non-null sub directories in list order,
        // with duplicates kept; lookups over the result therefore prefer earlier directories.
        ArrayList<File> subDirList = PolyvSDKClient.getInstance().getSubDirList();
        ArrayList<File> dirList = new ArrayList<>();
        dirList.add(downloadDir);
        if (subDirList != null) {
            for (File file : subDirList) {
                if (file != null) {
                    dirList.add(file);
                }
            }
        }
        return dirList;
    }

    /**
     * 合并主下载目录和子目录（只返回路径）
     */
    @NonNull
    public static ArrayList<String> mergeSubDirPath(@NonNull File downloadDir) {
        ArrayList<File> subDirList = PolyvSDKClient.getInstance().getSubDirList();
        ArrayList<String> dirList = new ArrayList<>();
        dirList.add(downloadDir.getAbsolutePath());
        if (subDirList != null) {
            for (File file : subDirList) {
                if (file != null) {
                    dirList.add(file.getAbsolutePath());
                }
            }
        }
        return dirList;
    }

    @NonNull
    public static File getExtraResourceDir(@NonNull String vid, @NonNull File dir) {
        // For dir /d and vid abc, the result is /d/extra/abc; nothing is created on disk.
        return new File(dir, "extra" + File.separator + vid);
    }

    /**
     * 从多个下载目录中查找文件，返回第一个找到的文件，如果找不到文件则返回null
     */
    @Nullable
    public static File getFileFromExtraResourceDir(@NonNull String vid, @NonNull String fileName) {
        // Returns null when no main download directory is set, without looking at sub directories.
        File downloadFile = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadFile == null) {
            return null;
        }
        ArrayList<File> dirList = mergeSubDir(downloadFile);
        for (File dir : dirList) {
            File file = new File(getExtraResourceDir(vid, dir), fileName);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * 多次创建文件目录
     *
     * @param dir 目录
     * @return 是否创建成功
     */
    public static boolean mkdirs(@NonNull File dir) {
        if (!dir.exists()) {
            // Makes up to three attempts with a 300 ms sleep after each failure, the last
            // included, so a failing call blocks for about 900 ms; an interrupt is only logged,
            // and the attempts continue.
            for (int i = 3; i > 0; i--) {
                boolean res = executeMkdirs(dir);
                if (res) return true;
                try {
                    TimeUnit.MILLISECONDS.sleep(300);
                } catch (InterruptedException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            return false;
        }
        return true;
    }

    private static boolean executeMkdirs(File dir) {
        if (!dir.exists()) {
            boolean res = dir.mkdirs();
            if (res) {
                return true;
            }
        }
        // Checking exists after a failed mkdirs counts a directory created meanwhile by another
        // thread or process as success.
        return dir.exists();
    }

}
