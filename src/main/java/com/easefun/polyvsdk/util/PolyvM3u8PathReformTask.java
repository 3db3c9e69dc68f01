/*
 * Runs once per install, up to the preference flag, to rewrite downloaded m3u8 playlists into the
 * local layout. Under the shared lock it re-checks its preconditions, then walks every video
 * directory from PolyvDownloadDirUtil.mergeSubDir. For each file whose name contains ".m3u8" it
 * points the key URL at a bare local file name, moves segment paths under a folder named after the
 * playlist, and writes the file back. The done flag is set only after all directories are
 * processed, so an interrupted run starts over on the next launch.
 */
package com.easefun.polyvsdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PolyvM3u8PathReformTask implements Runnable {
    private static final String TAG = PolyvM3u8PathReformTask.class.getSimpleName();
    private final Context context;

    public PolyvM3u8PathReformTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Holding the shared lock means two queued tasks never rewrite the same files at once.
        synchronized (PolyvDownloadReformExecutor.LOCK) {
            if (context == null) {
                return;
            }
            File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
            if (downloadDir == null) {
                return;
            }
            // Re-checked under the lock because a second task may have been queued before the
            // first one marked the rewrite done.
            if (PolyvPreferenceUtil.isReformDone(context)) {
                return;
            }
            ArrayList<File> videoDirs = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
            // "." does not match a newline, so a match stays within one line and is greedy up to
            // that line's last ".key".
            Pattern keyPathPattern = Pattern.compile("https?://.*\\.key");
            // Matches a whole line up to its last ".ts"; the first such line decides which rewrite
            // applies.
            Pattern tsPathPattern = Pattern.compile(".*\\.ts");
            for (File m3u8RootDir : videoDirs) {
                String[] files = m3u8RootDir.list();
                if (files == null) {
                    continue;
                }
                for (String fileName : files) {
                    if (!fileName.contains(".m3u8")) {
                        continue;
                    }
                    File m3u8 = new File(m3u8RootDir, fileName);
                    String m3u8Content = PolyvSDKUtil.getFile2String(m3u8);
                    if (TextUtils.isEmpty(m3u8Content)) {
                        continue;
                    }
                    // 把网络key地址改为本地key文件名
                    Matcher matcher = keyPathPattern.matcher(m3u8Content);
                    if (matcher.find()) {
                        String key = matcher.group();
                        m3u8Content = m3u8Content.replace(key, key.substring(key.lastIndexOf("/") + 1));
                    }
                    // 把ts路径改为以m3u8文件名为目录的路径
                    matcher = tsPathPattern.matcher(m3u8Content);
                    if (matcher.find()) {
                        // For "abc_1.m3u8" this gives "abc_1".
                        String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf(".m3u8"));
                        String ts = matcher.group();
                        if (ts.indexOf(File.separator) == 0) {
                            // Tests the character at index 11; for "/aaaaaaaaaa/x/0.ts" it is a
                            // separator, so the line's directory part "/aaaaaaaaaa/x" is prefixed
                            // to give "abc_1/aaaaaaaaaa/x".
                            String third = ts.length() > 11 ? ts.substring(11, 12) : "";
                            if (File.separator.equals(third)) {
                                String badTsPath = ts.substring(0, ts.lastIndexOf(File.separator));
                                String goodTsPath = fileNameWithoutExt + badTsPath;
                                m3u8Content = m3u8Content.replace(badTsPath, goodTsPath);
                            } else {
                                // Otherwise every "/abc_1" in the playlist becomes "abc_1/abc_1",
                                // so "/abc_1_0.ts" turns into "abc_1/abc_1_0.ts".
                                String badTsPath = File.separator + fileNameWithoutExt;
                                String goodTsPath = fileNameWithoutExt + File.separator + fileNameWithoutExt;
                                m3u8Content = m3u8Content.replace(badTsPath, goodTsPath);
                            }
                        } else if (!ts.contains(File.separator) && ts.indexOf(fileNameWithoutExt) == 0) {
                            String badTsPath = ts;
                            String goodTsPath = fileNameWithoutExt + File.separator + ts;
                            m3u8Content = m3u8Content.replace(badTsPath, goodTsPath);
                            // The matcher still scans the text as it stood before any replace,
                            // while each replace is applied to the updated string.
                            while (matcher.find()) {
                                ts = matcher.group();
                                if (!ts.contains(File.separator) && ts.indexOf(fileNameWithoutExt) == 0) {
                                    badTsPath = ts;
                                    goodTsPath = fileNameWithoutExt + File.separator + ts;
                                    m3u8Content = m3u8Content.replace(badTsPath, goodTsPath);
                                }
                            }
                        }
                    }
                    Log.d(TAG, "改革" + fileName + "路径成功");
                    // Written back even when nothing matched. A second run leaves rewritten files
                    // unchanged, since their key lines no longer start with http and their segment
                    // lines neither start with a separator nor lack one.
                    PolyvSDKUtil.writeFile(m3u8, m3u8Content);
                }
            }
            // Set only after every directory is done; apply makes the value visible at once within
            // the process.
            PolyvPreferenceUtil.markReformDone(context);
        }
    }
}
