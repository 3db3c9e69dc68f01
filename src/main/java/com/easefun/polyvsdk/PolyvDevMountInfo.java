/*
 * Finds the device's mounted storage volumes, reports their paths and their free or total space,
 * and creates directories with retries. One shared instance keeps two queues of paths, split by
 * whether a volume is removable, plus a chosen SD card path. init hands the volume scan to a
 * one-thread executor, which fills the queues, then picks the SD card path, then fires the
 * callback. Until that scan ends, both queues are empty and getSDCardPath returns null, so callers
 * should wait for the callback before reading paths or SD card space. The static size helpers do
 * not use this state; they query StatFs on fixed system directories or on a given path.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PolyvDevMountInfo {
    //log tag
    private static final String TAG = PolyvDevMountInfo.class.getSimpleName();
    
    /**
     * Returned by the size methods when StatFs cannot be built for the path, and by the
     * external-memory methods when primary external storage is not mounted.
     */
    private static final int INVALID_SIZE = -1;
    
    /**
     * Names looked up by reflection in loadStoragePaths; MOUNTED_STATE is compared with the string
     * that getVolumeState returns for each volume path.
     */
    private static final String STORAGE_VOLUME_CLASS_NAME = "android.os.storage.StorageVolume";
    private static final String GET_VOLUME_LIST_METHOD = "getVolumeList";
    private static final String GET_VOLUME_STATE_METHOD = "getVolumeState";
    private static final String IS_REMOVABLE_METHOD = "isRemovable";
    private static final String GET_PATH_METHOD = "getPath";
    private static final String MOUNTED_STATE = "mounted";
    
    /**
     * Set by initSDCardPath2 on the executor thread after each scan; it stays null until the first
     * scan completes.
     */
    private String sdCardPath = null;// 主板SD卡路径
    /**
     * Written only by loadStoragePaths and addFallbackInternalPath on the executor thread and read
     * from any thread, which these concurrent queues allow without locking.
     */
    private ConcurrentLinkedQueue<String> internalPaths; // 内部存储器路径
    private ConcurrentLinkedQueue<String> externalPaths; // 外部存储器路径
    /**
     * Application context stored by init; while it is null, ensureDirectory skips its second
     * creation attempt.
     */
    private Context context = null;
    private static PolyvDevMountInfo instance = null;// 单例对象
    
    /**
     * A single worker thread, so the scans from repeated init calls run one after another in call
     * order.
     */
    private ExecutorService executor = null;
    
    private PolyvDevMountInfo() {
        internalPaths = new ConcurrentLinkedQueue<String>();
        externalPaths = new ConcurrentLinkedQueue<String>();
        executor = Executors.newSingleThreadExecutor();
    }
    
    /**
     * Creates the shared instance on first use; the class lock makes concurrent first callers
     * receive the same object.
     */
    public static PolyvDevMountInfo getInstance() {
        synchronized (PolyvDevMountInfo.class) {
            if (null == instance) {
                instance = new PolyvDevMountInfo();
            }
            return instance;
        }
    }
    
    /**
     * When it runs, it empties both queues, stops the executor and clears the static reference
     * under the same lock as getInstance, so a later getInstance builds a fresh instance.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        synchronized (PolyvDevMountInfo.class) {
            internalPaths.clear();
            externalPaths.clear();
            executor.shutdown();
            
            instance = null;
        }
    }
    
    /**
     * 初始化：获取内部存储器和外部存储器的路径
     *
     * @param context 上下文
     * @param callback 加载结束后的回调
     */
    public void init(Context context, OnLoadCallback callback) {
        // The application context is kept instead of the given one, so the long-lived instance
        // does not hold an Activity; a null context throws here before any work is queued.
        this.context = context.getApplicationContext();
        
        // 通过反射系统类的方式获取路径
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Both the scan and the callback run on the executor thread, so the callback is
                // not delivered on the thread that called init.
                loadStoragePaths(PolyvDevMountInfo.this.context, callback);
            }
        });
    }
    
    public interface OnLoadCallback{
        /**
         * 不管有没有加载完成，回调该方法告诉调用者
         */
        void callback();
    }
    
    
    /**
     * 判断是否有SDCARD
     *
     * @return true/false
     */
    public boolean isSDCardAvaiable() {
        // False until a scan has added at least one path; a failed scan still adds a fallback
        // path, so this becomes true afterwards.
        return !externalPaths.isEmpty() || !internalPaths.isEmpty();
    }
    
    
    /**
     * MUST call after <code>init()</code>
     *
     * @return null before <code>init()</code> has finished, otherwise
     * the SDCARD path.
     */
    @Nullable
    public String getSDCardPath() {
        return sdCardPath;
    }
    
    /**
     * MUST call after <code>init()</code>
     *
     * @return 0 if no SDCARD path, -1 if an exception occurs,
     * otherwise the SDCARD total space(kB).
     */
    public long getSDCardTotalSpace() {
        
        long totalSize = 0;
        // A null or empty path gives 0 rather than a size.
        if (! TextUtils.isEmpty(sdCardPath)) {
            StatFs statFs = null;
            try {
                statFs = new StatFs(sdCardPath);
                
            } catch (Exception e) {
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                return INVALID_SIZE;
            }
            long blockSize = statFs.getBlockSize();
            // blockSize is a long, so the product is computed in long; for example 1,000,000
            // blocks of 4096 bytes gives 4,096,000,000 / 1024 = 4,000,000 kB.
            totalSize = statFs.getBlockCount() * blockSize / 1024;
        }
        return totalSize;
    }
    
    /**
     * MUST call after <code>init()</code>
     *
     * @return 0 if no SDCARD path, -1 if an exception occurs,
     * otherwise the available space. (kB)
     */
    public long getSDCardAvailSpace() {
        long availSize = 0;
        if (! TextUtils.isEmpty(sdCardPath)) {
            StatFs statFs = null;
            try {
                statFs = new StatFs(sdCardPath);
            } catch (Exception e) {
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                return INVALID_SIZE;
            }
            long blockSize = statFs.getBlockSize();
            // Same kB conversion as the total, but counting only the blocks available to
            // applications.
            availSize = statFs.getAvailableBlocks() * blockSize / 1024;
        }
        return availSize;
    }
    
    
    /**
     * NOTE:内置存储器,有可能是外置SDCARD,也有可能是内部的ROM(/mnt/sdcard),
     * 而app对应的目录就在这里/Android/data/包名/
     * <br></br>
     * Return the path of internal storage device.
     *
     * @return null if no internal storage.
     */
    @Nullable
    public String getInternalSDCardPath() {
        // Head of the queue: the first non-removable mounted volume in the order getVolumeList
        // returned, or the fallback path after a failed scan.
        return internalPaths.peek();
    }
    
    /**
     * NOTE:外置存储器,应该就是可拆卸的SDCARD.<br></br>
     * Return the path of external storage device.
     *
     * @return null if no exernal storage or exception occur.
     */
    @Nullable
    public String getExternalSDCardPath() {
        // Head of the queue: the first removable mounted volume in getVolumeList order.
        return externalPaths.peek();
    }
    
    /**
     * 加载存储器路径，结束后回调调用者
     *
     * @param context 上下文
     * @param callback 获取存储空间信息加载结束后的回调方法
     */
    private void loadStoragePaths(Context context, OnLoadCallback callback) {
        Method getVolumeList;
        Method getVolumeState;
        Method isRemovable;
        Method getPath;
        // When the service is missing, the else branch falls back to the primary external storage
        // directory.
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager != null) {
            try {
                Class<?> storageVolume = Class.forName(STORAGE_VOLUME_CLASS_NAME);
                
                getVolumeList = storageManager.getClass().getMethod(GET_VOLUME_LIST_METHOD);
                getVolumeState = storageManager.getClass().getMethod(GET_VOLUME_STATE_METHOD, String.class);
                isRemovable = storageVolume.getMethod(IS_REMOVABLE_METHOD);
                getPath = storageVolume.getMethod(GET_PATH_METHOD);
                
                Object[] volumeList = (Object[]) getVolumeList.invoke(storageManager);
                if (volumeList != null && volumeList.length > 0) {
                    int volumeCount = volumeList.length;
                    Log.i(TAG, "init() === > StorageVolume Count = " + volumeCount);
                    
                    // Clearing happens only when volumes were returned, so a rescan replaces
                    // earlier results, while a null or empty list leaves the earlier paths in
                    // place.
                    internalPaths.clear();
                    externalPaths.clear();
                    for (Object volumn : volumeList) {
                        String path = (String) getPath.invoke(volumn); // 文件路径
                        boolean isRemovableInvoke = (Boolean) isRemovable.invoke(volumn); // 是否可移除
                        if (! TextUtils.isEmpty(path)) {
                            String state = (String) getVolumeState.invoke(storageManager, path); // 存储器状态
                            // Volumes in any state other than mounted are skipped, even if they
                            // have a path.
                            if (state != null && state.equals(MOUNTED_STATE)) { // 只加载已加载了的存储器
                                // Removability alone picks the queue, which later decides whether
                                // the path is preferred as the SD card path.
                                if (isRemovableInvoke) { // 可移除
                                    Log.i(TAG, "init() === > external storage path = (" + path + ")");
                                    externalPaths.add(path);
                                } else { // 不可移除
                                    Log.i(TAG, "init() === > internal storage path = (" + path + ")");
                                    internalPaths.add(path);
                                }
                            }
                        }
                    }
                }
                
            } catch (ClassNotFoundException e) {
                // Each reflection failure adds the primary external storage directory as an
                // internal path, so a path is still available when these lookups fail.
                addFallbackInternalPath();
                Log.e(TAG, "init() === > Exception:ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                addFallbackInternalPath();
                Log.e(TAG, "init() === > Exception:NoSuchMethodException");
            } catch (IllegalArgumentException e) {
                addFallbackInternalPath();
                Log.e(TAG, "init() === > Exception:IllegalArgumentException");
            } catch (IllegalAccessException e) {
                addFallbackInternalPath();
                Log.e(TAG, "init() === > Exception:IllegalAccessException");
            } catch (InvocationTargetException e) {
                addFallbackInternalPath();
                Log.e(TAG, "init() === > Exception:InvocationTargetException");
            }
            
        } else {
            addFallbackInternalPath();
            Log.e(TAG, "init() === > can't get storage manager");
        }
    
        //after get paths list, init SD CARD Path.
        initSDCardPath2();
    
        // Runs after initSDCardPath2, so the callback can already read getSDCardPath and both
        // queues.
        if (callback != null) {
            callback.callback();
        }
    }
    
    private void addFallbackInternalPath() {
        internalPaths.add(Environment.getExternalStorageDirectory().getPath());
    }
    
    /**
     * Prefers the first removable path, then the first non-removable path, then the primary
     * external storage directory, so sdCardPath is assigned on every completed scan.
     */
    private void initSDCardPath2() {
        // If there are both external and internal SDCARD, use external!!!
        if (! externalPaths.isEmpty()) {
            sdCardPath = externalPaths.peek();
            
        } else if (! internalPaths.isEmpty()) {
            sdCardPath = internalPaths.peek();
            
        } else {
            sdCardPath = Environment.getExternalStorageDirectory().getPath();
        }
        
        Log.i(TAG, "initSDCardPath() === > SDCARD PATH = (" + sdCardPath + ")");
    }
    
    
    /**
     * @return true if external memory(SDCARD) is available, otherwise false.
     */
    public static boolean externalMemoryAvailable() {
        // Reads only the primary external storage state reported by Environment, not the queues
        // filled by the scan.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Return the quantity of external paths.
     */
    public int getExternalPathListSize() {
        return externalPaths.size();
    }
    
    /**
     * Data Directory
     *
     * @return the available internal memory size, if exception occurs, return -1.
     */
    public static long getAvailableInternalMemorySize() {
        // Unlike the SD card methods, these return bytes rather than kB; for example 500,000
        // available blocks of 4096 bytes gives 2,048,000,000.
        File path = Environment.getDataDirectory();
        StatFs stat;
        try {
            stat = new StatFs(path.getPath());
        } catch (Exception e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return INVALID_SIZE;
        }
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
    
    /**
     * Data Directory
     *
     * @return the total internal memory size, if exception occurs, return -1.
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat;
        try {
            stat = new StatFs(path.getPath());
        } catch (Exception e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return INVALID_SIZE;
        }
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }
    
    
    /**
     * System Directory/system
     *
     * @return the available internal system memory size, if exception occurs, return -1.
     */
    public static long getAvailableInternalSystemMemorySize() {
        // Same calculation as the data-directory methods, but on the system root directory.
        File path = Environment.getRootDirectory();
        StatFs stat;
        try {
            stat = new StatFs(path.getPath());
        } catch (Exception e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return INVALID_SIZE;
        }
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
    
    /**
     * System Directory/system
     *
     * @return the total internal system memory size, if exception occurs, return -1.
     */
    public static long getTotalInternalSystemMemorySize() {
        File path = Environment.getRootDirectory();
        StatFs stat;
        try {
            stat = new StatFs(path.getPath());
        } catch (Exception e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return INVALID_SIZE;
        }
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }
    
    /**
     * /mnt/sdcard
     *
     * @return the external memory size, if unavailable or exception occurs, return -1.
     */
    public static long getAvailableExternalMemorySize() {
        // When primary external storage is not mounted, -1 is returned without touching StatFs, so
        // -1 means either not mounted or a StatFs failure.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat;
            try {
                stat = new StatFs(path.getPath());
            } catch (Exception e) {
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                return INVALID_SIZE;
            }
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return INVALID_SIZE;
        }
    }
    
    /**
     * /mnt/sdcard
     *
     * @return the total external memory size, if unavailable or exception occurs, return -1.
     */
    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat;
            try {
                stat = new StatFs(path.getPath());
            } catch (Exception e) {
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                return INVALID_SIZE;
            }
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return INVALID_SIZE;
        }
    }
    
    /**
     * 获取path路径上的存储空间
     *
     * @param path 路径
     * @return the available memory size, 0 if path is null, -1 if exception occurs.
     */
    public static long getAvailableMemorySize(String path) {
        // A null path gives 0, which sets it apart from the -1 that a StatFs failure gives.
        if (null == path) {
            return 0;
        }
        StatFs stat;
        try {
            stat = new StatFs(path);
        } catch (Exception e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return INVALID_SIZE;
        }
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
    
    /**************************************** 创建文件夹 ********************************************/
    /**
     * 多级创建文件夹
     *
     * @param file 文件路径
     * @return 创建是否成功
     */
    public boolean mkdirs(@NonNull File file) throws IllegalArgumentException {
        // A path that already exists returns true at once; exists() is also true for a plain file,
        // so this does not check for a directory.
        if (! file.exists()) {
            // 最多尝试3次，如果3次都无法创建文件夹，则return false
            int i = 3;
            // Up to three attempts. Every failure, including the third, is followed by a 300 ms
            // sleep, so a path that cannot be created blocks the caller for about 900 ms before
            // false is returned.
            while (i > 0) {
                boolean success = ensureDirectory(file);
                if (success) {
                    return true;
                }
                try {
                    TimeUnit.MILLISECONDS.sleep(300);//sleep 300ms
                } catch (InterruptedException ie) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(ie, -1));
                    // Restores the interrupt flag for the caller and stops retrying instead of
                    // sleeping again.
                    Thread.currentThread().interrupt();
                    return false;
                }
                i--;
            }
            return false;
        }
        return true;
    }
    
    /**
     * 确保目录创建
     *
     * @param directory 需要确保路径（可能无法创建）
     * @return 路径是否存在（是否创建成功）
     */
    private boolean ensureDirectory(File directory) {
        // The result of mkdirs is ignored; success is judged by exists() afterwards, which also
        // counts the directory if it was created elsewhere in the meantime.
        if (! directory.exists()) {
            directory.mkdirs();
        }
        // This second attempt needs init to have stored a context; getExternalFilesDir(null) asks
        // the system to create the app's external files directory before mkdirs is retried.
        if (! directory.exists() && context != null) {
            // 先让系统创建应用的外部存储目录，再重新创建
            context.getExternalFilesDir(null);
            directory.mkdirs();
        }
        return directory.exists();
    }
}
