/*
 * Wraps MediaStore access through the SDK application's ContentResolver so that files in shared
 * storage can be created, written, found, renamed and deleted on devices that use scoped storage.
 * A typical flow is createUriInMediaStore to insert or find an entry, then saveFileToMediaStore to
 * stream bytes into it, with setIsPedding, renameFile or deleteFile acting on the same content URI
 * afterwards. File2Uri, queryFile and deleteDirs go the other way, mapping absolute paths back to
 * content URIs by comparing the DATA column. The static mExternalUri is shared state read by
 * File2Uri and deleteDirs. isUseScopeStorage decides whether a path needs this route at all, since
 * paths under the app's own Android/data directory do not.
 */
package com.easefun.polyvsdk.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 在sdk 29以上适应分区存储
 */
public class PolyvScopedStorageUtil {

    private static final String TAG = "PolyvScopedStorageUtil";

    /**
     * Collection that File2Uri and deleteDirs query and build URIs from; it starts as the files
     * table of the external volume and setUri can replace it.
     */
    private static Uri mExternalUri = MediaStore.Files.getContentUri("external");

    private static String externalPath;

    /**
     * Affects only later File2Uri and deleteDirs calls; createUriInMediaStore and queryFile take
     * their collection as a parameter instead.
     */
    public static void setUri(Uri uri) {
        mExternalUri = uri;
    }

    static {
        // Runs once when the class loads and reads the package name from PolyvSDKClient's
        // application context, so that context must already be available before any member of this
        // class is used.
        externalPath = "Android/data/" + PolyvSDKClient.getApplicationContext().getPackageName();
    }

    public static boolean isAppSpecific(@NonNull String path) {
        // The NonNull annotation is not enforced at runtime, so a null path is still answered with
        // false here.
        if (path == null)
            return false;

        // Substring test, not a prefix test:
        // "/storage/emulated/0/Android/data/<package>/files/a.mp4" matches, because the package
        // segment appears anywhere in the string.
        return path.contains(externalPath);
    }

    /**
     * 创建到媒体库的uri
     *
     * @param relativePath 存放位置的相对路径,相对sd卡根路径
     * @param displayName  标题
     * @param external     媒体库的uri
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Uri createUriInMediaStore(String relativePath, @NonNull String displayName, @NonNull Uri external) {

        if (external == null) {
            Log.e(TAG, "external can not be null");
            return null;
        }

        Uri insert = null;
        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        // RELATIVE_PATH is set only when it is non-empty and the device is Q or later; otherwise
        // MediaStore places the entry in its default location for the collection.
        if (!TextUtils.isEmpty(relativePath) && Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        }
        // MediaStore stores DATE_MODIFIED in seconds, so milliseconds are divided by 1000, e.g.
        // 5500 ms becomes 5.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);

        try {
            // A thrown exception is printed and swallowed, so a failed insert and a null result
            // both fall through to the lookup of an existing row below.
            insert = resolver.insert(external, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (insert == null) {
            String selection = MediaStore.MediaColumns.DISPLAY_NAME + " = ?";
            // setIncludePending makes rows still flagged IS_PENDING visible. The query matches
            // DISPLAY_NAME exactly, and the loop below then filters on RELATIVE_PATH.
            Cursor cursor = resolver.query(MediaStore.setIncludePending(external),
                    new String[]{
                            MediaStore.MediaColumns._ID,
                            MediaStore.MediaColumns.RELATIVE_PATH
                    },
                    selection,
                    new String[]{
                            displayName
                    },
                    null);

            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                // insert is still null at this point, so the caller gets null when no row has this
                // display name.
                return insert;
            }

            do {
                long id = cursor.getLong(0);
                String rlPath = cursor.getString(1);

                // The first row whose stored relative path equals the requested one wins; if no
                // row matches, null is returned.
                if (rlPath.equals(relativePath)) {
                    insert = ContentUris.withAppendedId(external, id);
                    break;
                }
            } while (cursor.moveToNext());
            cursor.close();

        }

        return insert;
    }

    /**
     * 保存一个文件到媒体库
     *
     * @param source 要保存的源文件
     * @param uri    由媒体库的Api获得的共享路径 由{@link this#createUriInMediaStore(String, String, Uri)} 创建
     * @return
     */
    public static boolean saveFileToMediaStore(File source, Uri uri) {
        // Pairs with createUriInMediaStore: uri is expected to be an entry that the caller may
        // write to.
        if (uri == null) {
            return false;
        }

        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();
        OutputStream outputStream = null;
        InputStream fileInputStream = null;

        try {
            // Opening the output stream before checking the source means that a missing source
            // still opens, and then closes, the target stream.
            outputStream = resolver.openOutputStream(uri);

            if (outputStream == null) {
                return false;
            } else {
                if (source.exists()) {
                    fileInputStream = new FileInputStream(source);
                    // The source is copied in 4 KB chunks until read returns -1, so large files
                    // are never held in memory at once.
                    byte[] bytes = new byte[1024 * 4];
                    int len;
                    while ((len = fileInputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, len);
                    }
                    outputStream.flush();
                } else {
                    return false;
                }
            }
            // true only after the whole source has been copied and flushed; any
            // FileNotFoundException or IOException ends at the false return below instead.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The two streams are closed in separate try blocks, so a failure while closing the
            // input cannot keep the output from being closed.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 保存一个字节数组到媒体库
     *
     * @param data
     * @param uri  由媒体库的Api获得的共享路径 由{@link this#createUriInMediaStore(String, String, Uri)} 创建
     * @return
     */
    public static boolean saveFileToMediaStore(byte[] data, Uri uri) {
        // Same contract as the File overload, but the whole array is written in a single call.
        if (uri == null) {
            return false;
        }

        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();
        OutputStream outputStream = null;

        try {
            outputStream = resolver.openOutputStream(uri);
            if (outputStream == null) {
                return false;
            } else {
                outputStream.write(data);
                outputStream.flush();
            }
            // Reached only after write and flush succeed; I/O errors are printed and lead to
            // false.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 由文件路径(绝对) 查询文件媒体库的uri
     *
     * @param filePath
     */
    public static Uri File2Uri(String filePath) {

        Uri uri = null;
        // The first pass asks MediaStore for an exact DATA match, newest DATE_MODIFIED first, so
        // the most recently modified row for a duplicated path wins.
        String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
        Uri external = mExternalUri;
        String selection = MediaStore.MediaColumns.DATA + " = ?";
        String[] projection = new String[]{
                MediaStore.MediaColumns._ID};

        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();
        Cursor cursor = resolver.query(external,
                projection,
                selection,
                new String[]{filePath},
                sortOrder);

        if (cursor != null && cursor.moveToFirst()) {
            uri = ContentUris.withAppendedId(external,
                    cursor.getLong(0));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        // The first query does not include pending rows. This fallback adds them through
        // setIncludePending but reads every row and compares DATA in Java, so its cost grows with
        // the size of the collection.
        if (uri == null) {
            cursor = resolver.query(MediaStore.setIncludePending(external),
                    new String[]{
                            MediaStore.MediaColumns._ID,
                            MediaStore.MediaColumns.DATA
                    },
                    null,
                    null,
                    null);

            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                // uri is still null here, meaning that neither pass found the path.
                return uri;
            }

            do {
                long id = cursor.getLong(0);
                String path = cursor.getString(1);

                if (filePath.equals(path)) {
                    // The returned URI is built on the plain collection, without the
                    // include-pending parameter.
                    uri = ContentUris.withAppendedId(external, id);
                    break;
                }
            } while (cursor.moveToNext());
            cursor.close();

        }
        return uri;
    }

    /**
     * 由文件路径(绝对) 查询文件媒体库的uri
     *
     * @param filePath
     *         文件的完整路径
     * @param external
     *         媒体库的uri
     */
    public static Uri queryFile(String filePath, @NonNull Uri external) {
        // The query below passes no selection, so every row of external is read, newest first, and
        // the path is compared in Java; the first equal DATA returns its URI.
        String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
        String selection = MediaStore.MediaColumns.DATA + " = ?";
        String[] projection = new String[]{
                MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME
        };
        // Labeled block: break contentResolver skips the scan and goes straight to the null
        // return.
        contentResolver:
        {
            ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();
            Cursor cursor = resolver.query(external,
                    projection,
                    null,
                    null,
                    sortOrder);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                break contentResolver;
            }
            do {
                String path = cursor.getString(1);
                String displayName = cursor.getString(2);
                if (path.equals(filePath)) {
                    Uri uri = ContentUris.withAppendedId(external,
                            cursor.getLong(0));
                    // Closed here because the early return bypasses the close that follows the
                    // loop.
                    cursor.close();
                    return uri;
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        return null;
    }

    /**
     * 重命名媒体库中的文件
     *
     * @param uri
     * @param rename
     * @return
     */
    public static boolean renameFile(Uri uri, String rename) {
        // Updates the display name and bumps DATE_MODIFIED, which is stored in seconds; the result
        // is true when at least one row was updated.
        boolean isRename = false;
        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, rename);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        int index = resolver.update(uri, values, null, null);
        if (index > 0) {
            isRename = true;
        }

        return isRename;
    }

    /**
     * 删除媒体库中的文件
     *
     * @param uri
     * @return
     */
    public static boolean deleteFile(Uri uri) {
        if (uri == null)
            return false;

        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();

        // true only when the provider reports at least one deleted row, so a URI with no row
        // behind it gives false.
        int index = resolver.delete(uri, null, null);
        if (index > 0) {
            return true;
        }

        return false;
    }

    /**
     * 删除路径下的文件
     *
     * @param directoryPath
     * @return
     */
    public static int deleteDirs(@NonNull String directoryPath) {
        // Returns how many rows were actually deleted, not how many matched.
        int count = 0;
        String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
        String selection = MediaStore.MediaColumns.DATA + " like ?";
        String argument = directoryPath + "%";
        Uri external = mExternalUri;
        String[] projection = new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA
        };

        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();
        // Every row of mExternalUri is read, newest first, and the prefix test is done in Java.
        // For example, "/storage/emulated/0/polyv/" matches both "…/polyv/a.ts" and
        // "…/polyv/sub/b.ts", so nested files are included.
        Cursor cursor = resolver.query(external,
                projection,
                null,
                null,
                sortOrder);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return count;
        }

        do {
            String path = cursor.getString(1);
            if (path.startsWith(directoryPath)) {
                // The delete URI carries the include-pending parameter, so rows still flagged
                // pending can be removed too.
                Uri uri = ContentUris.withAppendedId(MediaStore.setIncludePending(external),
                        cursor.getLong(0));
                boolean b = deleteFile(uri);
                if (b)
                    count++;
                // Logs each matched path with its result; failed deletes are logged but not
                // counted.
                Log.d(TAG, "deleteDirs " + b + " :" + path);
            }
        } while (cursor.moveToNext());
        cursor.close();

        return count;
    }

    /**
     * Returns the size in bytes that the descriptor reports, or -1 when the URI cannot be opened;
     * ParcelFileDescriptor.getStatSize itself gives -1 for a descriptor that is not a regular
     * file.
     */
    public static long getUriContentLength(Uri uri) {
        ContentResolver contentResolver = PolyvSDKClient.getApplicationContext().getContentResolver();

        ParcelFileDescriptor fd = null;
        try {
            fd = contentResolver.openFileDescriptor(uri, "r");
            if (fd == null) {
                return -1;
            }
            return fd.getStatSize();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // The size has already been read before the finally block closes the descriptor, so
            // closing it here does not affect the returned value.
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置相关标识文件的状态值
     *
     * @param uri
     * @param isPedding 写入 is_pending 的值
     */
    public static void setIsPedding(Uri uri, int isPedding) {
        // MediaStore treats a non-zero IS_PENDING as pending, which hides the item from other
        // apps' default queries, and 0 publishes it. The update count is ignored, so failure is
        // silent.
        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.IS_PENDING, isPedding);

        resolver.update(uri, values, null, null);
    }

    /**
     * 判断是否使用分区存储
     *
     * @return
     */
    public static boolean isUseScopeStorage(String path) {
        // For example, on a Q device without legacy storage, "…/Download/x.mp4" gives true, while
        // a path under Android/data/<package> gives false.
        return !isAppSpecific(path) && isUseScopeStorage();
    }

    public static boolean isUseScopeStorage() {
        // Short-circuiting keeps isExternalStorageLegacy, an API 29 method, from being called on
        // older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    public static boolean isReadable(String filePath) {
        // File.canRead is false for a missing file as well as for one the process may not read.
        File file = new File(filePath);
        return file.canRead();
    }


    /**
     * 获取外部存储私有空间 子路径
     * 不需要读写权限
     */
    public static String getExternalFilePath(String type) {
        String path;
        // Falls back to the internal files directory when external storage is not mounted or
        // getExternalFilesDir returns null, so the result is not always on external storage.
        String environmentStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(environmentStatus)) {
            File externalFilePath = PolyvSDKClient.getApplicationContext().getExternalFilesDir(type);
            if (externalFilePath == null) {
                path = PolyvSDKClient.getApplicationContext().getFilesDir().getAbsolutePath();
            } else {
                path = externalFilePath.getAbsolutePath();
            }
        } else {
            path = PolyvSDKClient.getApplicationContext().getFilesDir().getAbsolutePath() ;
        }
        return path;
    }

    /**
     * 获取外部存储私有空间
     * 不需要读写权限
     */
    public static String getExternalFilePath() {
        // A null type makes getExternalFilesDir return the base of the app's external files
        // directory rather than a typed subdirectory.
        return getExternalFilePath(null);
    }

}
