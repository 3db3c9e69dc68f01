/*
 * Wraps Android MediaStore access through the SDK client's application ContentResolver: creating a
 * row, finding a row's Uri by absolute path or by name, writing a file or bytes into it, renaming,
 * deleting, toggling IS_PENDING and reading its size. Lookups and createUriInMediaStore return a
 * content Uri, and the other methods act on that Uri. The static mExternalUri, replaceable through
 * setUri, is the collection that File2Uri and deleteDirs search. queryFile and
 * createUriInMediaStore take their collection as an argument instead. isUseScopeStorage tells
 * callers whether a path must go through these methods or can be handled as a plain File. The
 * application context must be available when the class first loads, because externalPath is built
 * in a static initializer.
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

public class PolyvScopedStorageUtil {
    private static final String TAG = "PolyvScopedStorageUtil";

    /** 应用专属目录 */
    private static String externalPath = "Android/data/" + PolyvSDKClient.getApplicationContext().getPackageName();


    /**
     * Default collection, the "external" volume of MediaStore.Files, used by File2Uri and
     * deleteDirs.
     */
    private static Uri mExternalUri = MediaStore.Files.getContentUri("external");

    /**
     * Setting the uri for external storage
     * */
    public static void setUri(Uri uri) {
        // Affects only File2Uri and deleteDirs calls made after this one.
        mExternalUri = uri;
    }

    public static boolean isAppSpecific(@NonNull String filePath) {
        // A null path is accepted and gives false.
        if (filePath == null) {
            return false;
        }
        // A substring test rather than a prefix test, so both
        // /storage/emulated/0/Android/data/<package>/files/a.mp4 and any other path holding that
        // segment anywhere count as app-specific.
        return filePath.contains(externalPath);
    }

    /**
     * 用于 保存文件前 预生成一个Uri 的Pending文件，然后用来在保存文件
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Uri createUriInMediaStore(String relativePath, @NonNull String name, @NonNull Uri external) {
        // Returns null without touching the resolver, so callers must check the result.
        if (external == null) {
            Log.e(TAG, "external can not be null");
            return null;
        }
        Uri uri = null;
        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);

        // Without a relative path the row is inserted with only its name and time.
        if (!TextUtils.isEmpty(relativePath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        }
        // MediaStore stores DATE_MODIFIED in seconds since the epoch, hence the division of the
        // millisecond clock by 1000.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        try {
            // Exceptions from insert are swallowed so that a failed insert falls through to the
            // lookup below with uri still null.
            uri = resolver.insert(external, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uri == null) {
            // 插入失败时，按文件名和相对路径查询已有记录（包含pending状态）的Uri
            Uri uriLast = external;
            // setIncludePending makes rows still marked IS_PENDING visible, which a default query
            // would leave out.
            Cursor cursor = resolver.query(
                    MediaStore.setIncludePending(uriLast),
                    new String[]{
                            MediaStore.MediaColumns._ID,
                            MediaStore.MediaColumns.RELATIVE_PATH,
                    },
                    MediaStore.MediaColumns.DISPLAY_NAME + " = ?",
                    new String[]{name},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long idIndex = cursor.getLong(0);
                    String path = cursor.getString(1);

                    // Exact string equality, so a stored "Movies/app/" does not match a requested
                    // "Movies/app"; the first row whose name and path both match wins.
                    if (!path.equals(relativePath)) {
                        continue;
                    }

                    // The Uri is built on the plain collection, not on the include-pending Uri
                    // used for the query.
                    uri = ContentUris.withAppendedId(uriLast, idIndex);
                    break;
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null when both the insert and the lookup fail.
        return uri;
    }

    /**
     * 把文件内容写入MediaStore中的Uri
     */
    public static boolean saveFileToMediaStore(File sourceFile, Uri destUri) {
        if (destUri == null) {
            return false;
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        // Copies in 4 KB chunks, so large files are never loaded into memory whole.
        byte[] buff = new byte[1024 * 4];
        int len = 0;

        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();

        try {
            // The destination is opened before the source is checked, so a missing source still
            // returns false, and the opened stream is closed in finally.
            outputStream = resolver.openOutputStream(destUri);
            if (outputStream == null) {
                return false;
            }

            if (!sourceFile.exists()) {
                return false;
            }
            inputStream = new FileInputStream(sourceFile);
            while ((len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
            }
            outputStream.flush();
            // True only after every chunk is written and flushed; both streams are then closed in
            // finally.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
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
        // Reached only after a caught exception.
        return false;
    }

    /**
     * 把字节数据写入MediaStore中的Uri
     */
    public static boolean saveFileToMediaStore(byte[] bytes, Uri destUri) {
        if (destUri == null) {
            return false;
        }

        OutputStream outputStream = null;

        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();

        try {
            outputStream = resolver.openOutputStream(destUri);
            if (outputStream == null) {
                return false;
            }

            // The whole array is written in one call; a null Uri was already rejected above.
            outputStream.write(bytes);
            outputStream.flush();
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
        // Reached only after a caught exception.
        return false;
    }

    /**
     * 根据path查询文件的uri
     */
    public static Uri File2Uri(String path) {
        // Two-stage lookup: an indexed query on DATA, then a full scan that also sees pending
        // rows.
        Uri destUri = null;
        // Newest first, so when several rows share the same DATA path the most recently modified
        // one is returned.
        String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
        Uri external = mExternalUri;
        String selection = MediaStore.MediaColumns.DATA + " = ?";
        String []select = {MediaStore.MediaColumns._ID};

        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();
        Cursor cursor = resolver.query(
                external,
                select,
                selection,
                new String[]{path},
                sortOrder
        );

        if (cursor != null && cursor.moveToFirst()) {
            destUri = ContentUris.withAppendedId(
                    external,
                    cursor.getLong(0)
            );
        }
        if (cursor != null) {
            cursor.close();
        }

        // The first query leaves out pending rows, so this fallback scans every row of the
        // collection, pending ones included, and compares DATA in Java.
        if (destUri == null) {
            Cursor cursor2 = resolver.query(
                    MediaStore.setIncludePending(external),
                    new String[]{
                            MediaStore.MediaColumns._ID,
                            MediaStore.MediaColumns.DATA
                    },
                    null,
                    null,
                    null);
            if (cursor2 != null && cursor2.moveToFirst()) {
                do {
                    long idIndex = cursor2.getLong(0);
                    String pathIndex = cursor2.getString(1);

                    if (!path.equals(pathIndex)) {
                        continue;
                    }

                    // First exact match ends the scan; the Uri is built on the plain collection.
                    destUri = ContentUris.withAppendedId(external, idIndex);
                    break;
                } while (cursor2.moveToNext());
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        // Null when neither pass finds the path.
        return destUri;
    }

    /**
     * 根据path查询文件的uri,返回的第一个匹配系统中Uri
     */
    public static Uri queryFile(String path, @NonNull Uri external) {
        String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
        String selection = MediaStore.MediaColumns.DATA + " = ?";
        String []select = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME
        };
        // Fetches every row with no filter and matches DATA in Java; with the descending sort the
        // newest matching row is returned.
        Cursor cursor = PolyvSDKClient.getApplicationContext().getContentResolver().query(external, select, null, null, sortOrder);
        Uri tmp = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String name = cursor.getString(1);
                String display = cursor.getString(2);
                // Column 1 is DATA, the absolute path, compared by exact equality.
                if (!name.equals(path)) continue;
                tmp = ContentUris.withAppendedId(external, cursor.getLong(0));
                // Closed here because the early return skips the close below.
                cursor.close();
                return tmp;
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * 修改文件名字，作用于度单个文件的修改
     */
    public static boolean renameFile(Uri uri, String newName) {
        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        // True when at least one row was updated.
        int updated = resolver.update(uri, values, null, null);
        return updated > 0;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(Uri uri) {
        if (uri == null) {
            return false;
        }
        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();
        // True when at least one row was removed.
        int deleteCount = resolver.delete(uri, null, null);
        return deleteCount > 0;
    }

    // 删除路径以folder开头的所有文件，返回删除成功的数量
    public static int deleteDirs(@NonNull String folder) {
        int deletedNum = 0;
        String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
        Uri external = mExternalUri;
        String selection = MediaStore.MediaColumns.DATA + " like ?";
        String folderPath = folder + "%";

        String []select = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
        };

        // All rows are fetched and filtered with startsWith, so folder "/a/b" also matches
        // "/a/bc/x.mp4"; pass a trailing separator to limit the match to one directory.
        Cursor cursor = PolyvSDKClient.getApplicationContext().getContentResolver().query(external, select, null, null, sortOrder);
        String name = null;

        if (cursor != null && cursor.moveToFirst()) {
            do {
                name = cursor.getString(1);
                if (!name.startsWith(folder)) continue;
                // The delete Uri carries the include-pending flag, so a pending row can be removed
                // as well.
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.setIncludePending(external), cursor.getLong(0));
                boolean deletedSingle = deleteFile(deleteUri);
                if (deletedSingle) {
                    // Only successful deletes are counted; failures are logged and the scan goes
                    // on.
                    deletedNum ++;
                }
                Log.d(TAG, "deleteDirs " + deletedSingle + " :" + name);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return deletedNum;
    }

    public static long getUriContentLength(Uri uri) {
        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = resolver.openFileDescriptor(uri, "r");
            if (descriptor != null) {
                // getStatSize gives the file's byte length, or -1 when the descriptor is not a
                // regular file.
                return descriptor.getStatSize();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // -1 also when the Uri cannot be opened.
        return -1;
    }

    public static void setIsPedding(Uri uri, int isPedding) {
        ContentResolver resolver = PolyvSDKClient.getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        // 1 hides the row from other apps while it is being written; 0 publishes it. The update's
        // result is not reported to the caller.
        values.put(MediaStore.MediaColumns.IS_PENDING, isPedding);
        resolver.update(uri, values, null, null);
    }

    /**
     * 对于Android 10 (API 29)及以上的手机，只对app专属目录存储的权限豁免，
     * 公有目录下的数据都要使用MediaStore进行访问
     *
     * @return true if use MediaStore， false if use File
     */
    public static boolean isUseScopeStorage(String path) {
        // For example, on API 30 without legacy storage, /storage/emulated/0/Movies/a.mp4 gives
        // true and a path under Android/data/<package> gives false; a null path counts as public.
        return !isAppSpecific(path)
                && isUseScopeStorage();
    }

    /**
     * 是否使用了分区存储
     */
    public static boolean isUseScopeStorage() {
        // Short-circuit evaluation keeps isExternalStorageLegacy, which exists only from API 29,
        // from being called on older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    public static boolean isReadable(String path) {
        File file = new File(path);
        // A null path makes the File constructor throw NullPointerException.
        return file.canRead();
    }


    /**
     * Environment#getExternalStorageState()
     *  1、通过此方法，可以判断外部存储是否可用，分区存储下的app内部目录属于外部存储范围，也需要此方法先进行判断
     *
     * Context#getExternalFilesDir(@Environment.Directory String)
     *  1、用法：getExternalFilesDir(Environment.DIRECTORY_DCIM)
     *  2、返回：/storage/emulated/0/Android/data/<应用包名>/files/DCIM
     *  3、注意：用于存放应用内部文件，应用卸载后会被删除
     */
    public static String getExternalFilePath(String parentDir) {
        String sdDir = null;
        // The app's external files directory also lives on external storage, so its mount state is
        // checked first.
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());//判断外部存储是否可用
        if (sdCardExist) {
            File external = PolyvSDKClient.getApplicationContext().getExternalFilesDir(parentDir);
            if (external == null) {// 个别情况下需要对特定目录进行判空
                sdDir = PolyvSDKClient.getApplicationContext().getFilesDir().getAbsolutePath();
            } else {
                sdDir = external.getAbsolutePath();
            }
        } else {
            // Falls back to the internal files directory when external storage is not mounted.
            sdDir = PolyvSDKClient.getApplicationContext().getFilesDir().getAbsolutePath();
        }
        return sdDir;
    }

    /**
     * 获取应用外部存储files根目录，外部存储不可用时返回内部files目录
     */
    public static String getExternalFilePath() {
        // A null type gives the root of the app's external files directory.
        return getExternalFilePath(null);
    }
}
