/*
 * Tests setDownloadDir. It makes a "cache" subfolder and gives each video an extra/<vid> folder.
 * It also starts background jobs: one rewrites old playlists to paths relative to the folder, and
 * one gives keys of old downloads a .checksums file once an account is set. Each job records that
 * it is done as a key in a shared-preferences file. awaitSaved waits for that file, so the job
 * finishes before the test ends.
 */
package com.easefun.polyvsdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * initSetting and the download folder, with the one-time reform of downloaded playlists.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDirTest {
    /**
     * The video id without its trailing letter plus the "_1" bitrate suffix; playlists and keys
     * are named after it.
     */
    private static final String VPID = "a1b2c3d4e5f60718293a4b5c6d7e8f90_1";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void downloadFolderIsSetUpAndOldPlaylistsAreReformedOnce() throws Exception {
        File dir = temp.newFolder("download");
        File playlist = new File(dir, VPID + ".m3u8");
        // Old layout: the key URI is a full https link and each segment has a leading slash.
        String old = "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"https://hls.example/sign/" + VPID + ".key\"\n"
                + "#EXTINF:10,\n/" + VPID + "_0.ts\n#EXTINF:10,\n/" + VPID + "_1.ts\n";
        Files.write(playlist.toPath(), old.getBytes(StandardCharsets.UTF_8));
        // A playlist with a short name checks that the rewrite does not depend on the long id
        // form.
        File shortPlaylist = new File(dir, "a1.m3u8");
        Files.write(shortPlaylist.toPath(), "#EXTM3U\n#EXTINF:10,\n/a1_0.ts\n".getBytes(StandardCharsets.UTF_8));

        PolyvSDKClient client = PolyvSDKClient.getInstance();
        client.initSetting(RuntimeEnvironment.getApplication());
        client.setDownloadDir(dir);

        assertEquals(dir, client.getDownloadDir());
        assertTrue(new File(dir, "cache").isDirectory());
        assertEquals(new File(dir, "extra/v1"), client.getVideoDownloadExtraResourceDir("v1"));
        String reformed = awaitReform(playlist);
        // After the rewrite the key URI is only the file name, and each segment sits under a
        // folder named after the playlist: "/<vpbid>_0.ts" becomes "<vpbid>/<vpbid>_0.ts".
        assertEquals("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"" + VPID + ".key\"\n"
                + "#EXTINF:10,\n" + VPID + "/" + VPID + "_0.ts\n#EXTINF:10,\n" + VPID + "/" + VPID + "_1.ts\n", reformed);
        // The short playlist's "/a1_0.ts" becomes "a1/a1_0.ts" by the same rule.
        assertEquals("#EXTM3U\n#EXTINF:10,\na1/a1_0.ts\n", PolyvSDKUtil.getFile2String(shortPlaylist));

        // done once: a later folder change leaves the playlists alone
        Files.write(playlist.toPath(), old.getBytes(StandardCharsets.UTF_8));
        // The done flag is already saved, so calling setDownloadDir again leaves the restored old
        // content untouched after 300 ms.
        client.setDownloadDir(dir);
        Thread.sleep(300);
        assertEquals(old, PolyvSDKUtil.getFile2String(playlist));
    }

    @Test
    public void keysOfOldDownloadsGetTheirChecksumsAfterTheSettings() throws Exception {
        File dir = temp.newFolder("download");
        File key = new File(dir, VPID + "/" + VPID + ".key");
        key.getParentFile().mkdirs();
        Files.write(key.toPath(), new byte[16]);

        PolyvSDKClient client = PolyvSDKClient.getInstance();
        client.initSetting(RuntimeEnvironment.getApplication());
        client.setDownloadDir(dir);
        // The checksum job needs an account, so the settings come after the folder is set.
        assertTrue(client.settingsWithConfigString(TestAccount.CONFIG, TestAccount.AES_KEY, TestAccount.IV));

        File checksums = new File(dir, VPID + "/" + VPID + ".checksums");
        // Waits up to 300 × 50 ms = 15 s for the checksums file to get content.
        for (int i = 0; i < 300 && checksums.length() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(40, checksums.length());
        // Both flags are awaited, so both background jobs have finished writing before the test
        // returns.
        awaitSaved("global_version", "global_version_download_reform_3");
        awaitSaved("plv_auto_save_kv", "plv_local_video_migrate_flag_2_19");
    }

    private String awaitReform(File playlist) throws InterruptedException {
        awaitSaved("global_version", "global_version_download_reform_3");
        return PolyvSDKUtil.getFile2String(playlist);
    }

    /**
     * Waits until a background job's flag is written to its preferences file. Robolectric's reset
     * after a test drops a write still pending and leaves its thread waiting for good, which would
     * stop the single reform or migration worker for the tests after this one.
     */
    private static void awaitSaved(String preferences, String key) throws InterruptedException {
        // The preferences XML file in the app's data folder, named after the preferences.
        File file = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/" + preferences + ".xml");
        // Polls up to 100 × 50 ms = 5 s. It returns even if the key never shows up; only the
        // callers' later assertions would notice.
        for (int i = 0; i < 100 && !PolyvSDKUtil.getFile2String(file).contains(key); i++) {
            Thread.sleep(50);
        }
    }
}
