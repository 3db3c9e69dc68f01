/*
 * Writes a downloaded HLS video (playlist, key and one segment) into a temporary download folder,
 * then starts AndroidService with "isOpen" and waits for the local server to report a port. Over
 * HTTP it then checks that the playlist comes back with its key and segment URIs rewritten, that
 * the key and segment bytes come back unchanged, and that a missing segment gives 404. The
 * client's port is the only signal that the server has started.
 */
package com.easefun.polyvsdk.server;

import android.content.Intent;

import com.easefun.polyvsdk.PolyvSDKClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The old local playback server: the service starts it, and it serves a downloaded video.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {
    private static final String VPID = "a1b2c3d4e5f60718293a4b5c6d7e8f90_1";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void serviceStartsTheServerThatServesADownloadedVideo() throws Exception {
        File dir = temp.newFolder("download");
        File video = new File(dir, VPID);
        video.mkdirs();
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] segment = {1, 2, 3, 4, 5};
        Files.write(new File(video, VPID + ".key").toPath(), key);
        Files.write(new File(video, VPID + "_0.ts").toPath(), segment);
        // The playlist names the key by its bare file name and the segment as "VPID/VPID_0.ts".
        // The served copy is expected to read "/VPID.key" and "/VPID_0.ts" instead.
        Files.write(new File(video, VPID + ".m3u8").toPath(), ("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"" + VPID
                + ".key\"\n#EXTINF:10,\n" + VPID + "/" + VPID + "_0.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        client.initSetting(RuntimeEnvironment.getApplication());
        client.setDownloadDir(dir);
        // Port 0 means not started yet; the loop below waits for getPort() to change from it.
        client.setPort(0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidService.class).putExtra("isOpen", true);
        // startCommand(0, 1) delivers the intent, with its "isOpen" extra, to the service's
        // onStartCommand.
        Robolectric.buildService(AndroidService.class, intent).create().startCommand(0, 1);
        // Waits up to 250 × 20 ms, which is about 5 s.
        for (int i = 0; i < 250 && client.getPort() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(client.getPort() > 0);
        assertTrue(client.isServiceStart());

        String base = "http://127.0.0.1:" + client.getPort() + "/";
        assertEquals("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"/" + VPID + ".key\"\n#EXTINF:10,\n/" + VPID
                + "_0.ts\n#EXT-X-ENDLIST\n", new String(get(base + VPID + ".m3u8"), StandardCharsets.UTF_8));
        assertArrayEquals(key, get(base + VPID + ".key"));
        assertArrayEquals(segment, get(base + VPID + "_0.ts"));

        // getResponseCode returns 404 without throwing, unlike getInputStream would for an error
        // status.
        HttpURLConnection missing = (HttpURLConnection) new URL(base + VPID + "_9.ts").openConnection();
        assertEquals(404, missing.getResponseCode());
    }

    /**
     * Asserts a 200 status, then reads the whole body in 4096-byte chunks until read returns -1,
     * and returns the bytes.
     */
    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
