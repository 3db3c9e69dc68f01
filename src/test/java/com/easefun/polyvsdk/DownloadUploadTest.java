/*
 * Runs whole downloads and uploads through PolyvDownloaderManager and PolyvUploaderManager against
 * StandInServer, then checks the files left in a temporary download folder. setUp resets the
 * server, sets the main account, points the client at a fresh folder marked mounted with write
 * permission, clears the manager and allows one download at a time. tearDown releases the
 * downloads and clears the media delay. await() runs the main looper while polling, so listener
 * callbacks posted there reach the Events lists.
 */
package com.easefun.polyvsdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason.ErrorType;
import com.easefun.polyvsdk.download.DownloadListener;
import com.easefun.polyvsdk.download.MP4Downloader;
import com.easefun.polyvsdk.download.Multimedia;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderUnzipListener;
import com.easefun.polyvsdk.download.ppt.IPolyvDownloaderPptListener;
import com.easefun.polyvsdk.download.util.PolyvDownloaderUtils;
import com.easefun.polyvsdk.download.vo.PolyvDownloaderVideoVO;
import com.easefun.polyvsdk.upload.PolyvUploader;
import com.easefun.polyvsdk.upload.PolyvUploaderManager;
import com.easefun.polyvsdk.video.PolyvVideoUtil;

import com.easefun.polyvsdk.video.PolyvVideoView;

import org.junit.After;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static com.easefun.polyvsdk.TestAccount.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads (PolyvDownloaderManager / PolyvDownloader) and uploads (PolyvUploaderManager /
 * PolyvUploader) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUploadTest {
    /**
     * Each vid is its vpid plus "_a"; local files are named by vpid plus "_" and the bitrate.
     */
    static final String HLS_VID = "a1b2c3d4e5f60718293a4b5c6d7e8f90_a";
    static final String HLS_VPID = "a1b2c3d4e5f60718293a4b5c6d7e8f90";
    static final String MP4_VID = "a1b2c3d4e5f60718293a4b5c6d7e8f91_a";
    static final String MP4_VPID = "a1b2c3d4e5f60718293a4b5c6d7e8f91";
    static final String PACKAGE_VID = "a1b2c3d4e5f60718293a4b5c6d7e8f92_a";
    /**
     * The server's source files, which downloaded copies are compared against byte for byte.
     */
    static final File MEDIA = new File("stubs/server/data/media");
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final PolyvSDKClient client = PolyvSDKClient.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();
    private File dir;

    /** What a caller's listeners saw. */
    static class Events {
        /**
         * Each entry is a {downloaded, total} pair in the order reported.
         */
        final List<long[]> progress = new CopyOnWriteArrayList<>();
        /**
         * successes holds the bitrate passed to onDownloadSuccess; speeds holds each speed
         * callback.
         */
        final List<Integer> successes = new CopyOnWriteArrayList<>(), speeds = new CopyOnWriteArrayList<>();
        final List<PolyvDownloaderErrorReason> failures = new CopyOnWriteArrayList<>();
        final List<String> others = new CopyOnWriteArrayList<>();
        final List<Integer> pptFailures = new CopyOnWriteArrayList<>();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        client.initSetting(app);
        assertTrue(client.settingsWithConfigString(CONFIG, AES_KEY, IV));
        dir = temp.newFolder("download");
        client.setDownloadDir(dir);
        ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PolyvDownloaderManager.releaseDownload();
        PolyvDownloaderManager.setDownloadQueueCount(1);
    }

    @After
    public void tearDown() {
        PolyvDownloaderManager.releaseDownload();
        StandInServer.mediaDelayMillis = 0;
    }

    /**
     * Attaches every listener kind to one downloader and returns what they record. The 50 ms speed
     * interval makes even a short download report a speed.
     */
    private static Events listen(PolyvDownloader downloader) {
        final Events e = new Events();
        downloader.setPolyvDownloadProressListener2(new IPolyvDownloaderProgressListener2() {
            @Override
            public void onDownload(long downloaded, long total) {
                e.progress.add(new long[]{downloaded, total});
            }

            @Override
            public void onDownloadSuccess(int bitrate) {
                e.successes.add(bitrate);
            }

            @Override
            public void onDownloadFail(PolyvDownloaderErrorReason reason) {
                e.failures.add(reason);
            }
        });
        downloader.setPolyvDownloadSpeedListener(e.speeds::add);
        downloader.setSpeedCallbackInterval(50);
        downloader.setPolyvDownloadStopListener(() -> e.others.add("stop"));
        downloader.setPolyvDownloadWaitingListener(() -> e.others.add("waiting"));
        downloader.setPolyvDownloadPptListener(new IPolyvDownloaderPptListener() {
            @Override
            public void onProgress(int downloaded, int size) {
            }

            @Override
            public void onSuccess() {
                e.others.add("ppt");
            }

            @Override
            public void onFailure(int reason) {
                e.pptFailures.add(reason);
            }
        });
        return e;
    }

    /** Runs the main looper until the condition holds (false after 15 s). */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 750 × 20 ms = 15 s, running queued main-looper work before each check.
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private Events download(String vid, int bitrate, int type) throws InterruptedException {
        // The manager keys downloaders by vid, bitrate and type. download() waits for either
        // outcome, so each caller checks which one it got.
        PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitrate, type);
        Events e = listen(downloader);
        downloader.start(app);
        assertTrue(await(() -> !e.successes.isEmpty() || !e.failures.isEmpty()));
        return e;
    }

    /**
     * Fails the test if the download succeeded; otherwise returns the type of the first failure
     * reported.
     */
    private ErrorType failure(PolyvDownloader downloader) throws InterruptedException {
        Events e = listen(downloader);
        downloader.start(app);
        assertTrue(await(() -> !e.successes.isEmpty() || !e.failures.isEmpty()));
        assertTrue(e.successes.isEmpty());
        return e.failures.get(0).getType();
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void encryptedHlsVideoDownloadsWithItsKeyAndPpt() throws Exception {
        Events e = download(HLS_VID, 1, PolyvDownloader.FILE_VIDEO);
        assertEquals(Arrays.asList(1), e.successes);
        long[] last = e.progress.get(e.progress.size() - 1);
        assertTrue(last[0] > e.progress.get(0)[0]);
        // The total stays at the full size of 40000 while the downloaded count grows from the
        // first report to the last.
        assertEquals(40000, last[1]);
        assertFalse(e.speeds.isEmpty());

        // HLS files go into a "<vpid>_1" folder, and segments are stored as "..._0_ts" rather than
        // ".ts".
        File videoDir = new File(dir, HLS_VPID + "_1");
        assertArrayEquals(bytes(new File(MEDIA, HLS_VPID + "_1.key")), bytes(new File(videoDir, HLS_VPID + "_1.key")));
        assertArrayEquals(bytes(new File(MEDIA, HLS_VPID + "_1_0.ts")), bytes(new File(videoDir, HLS_VPID + "_1_0_ts")));
        assertTrue(new File(videoDir, HLS_VPID + "_1.json").isFile());
        // The .checksums file holds the token that was sent with the key request, which the
        // server's request log confirms.
        String token = new String(bytes(new File(videoDir, HLS_VPID + "_1.checksums")), StandardCharsets.UTF_8);
        assertNotNull(StandInServer.await(r -> r.path.equals("/sign/" + HLS_VPID + "_1.key") && token.equals(r.params().get("token")), 0));
        // The saved playlist points only at local names: the key by its file name and the segments
        // by their "_ts" names, with no https link left.
        String playlist = new String(bytes(new File(videoDir, HLS_VPID + "_1.m3u8")), StandardCharsets.UTF_8);
        assertTrue(playlist.contains("URI=\"" + HLS_VPID + "_1.key\""));
        assertTrue(playlist.contains("\n" + HLS_VPID + "_1_1_ts"));
        assertFalse(playlist.contains("https://"));
        assertEquals(1, PolyvVideoUtil.validateM3U8Video(HLS_VID, 1));
        assertEquals(1, PolyvVideoUtil.validateLocalVideo(HLS_VID, 1).getResult());
        // The cover image is saved in the video's extra resource folder.
        assertTrue(new File(client.getVideoDownloadExtraResourceDir(HLS_VID), "first.jpg").isFile());

        // the PPT comes along with the video
        assertTrue(await(() -> e.others.contains("ppt")));
        assertEquals(1, PolyvVideoUtil.validatePpt(HLS_VID).getResult());
        assertTrue(new File(PolyvVideoUtil.getPptSaveDir(dir, HLS_VID), "t1.png").isFile());

        // the view then plays it from the folder
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PolyvVideoView view = new PolyvVideoView(app);
        List<String> played = new CopyOnWriteArrayList<>();
        view.setOnPreparedListener(() -> played.add(view.getCurrentPlayPath()));
        // The path given to the prepared listener shows that the view chose the local playlist.
        view.setVid(HLS_VID, 1, true);
        assertTrue(await(() -> !played.isEmpty()));
        assertEquals(new File(videoDir, HLS_VPID + "_1.m3u8").getAbsolutePath(), played.get(0));
    }

    @Test
    public void mp4VideoDownloadsWithQuestionsSubtitleAndCover() throws Exception {
        Events e = download(MP4_VID, 1, PolyvDownloader.FILE_VIDEO);
        assertEquals(Arrays.asList(1), e.successes);
        // An MP4 is stored straight in the folder as "<vpid>_1_mp4". The in-progress name
        // "<vpid>_1" no longer exists once the download completes.
        assertArrayEquals(bytes(new File(MEDIA, MP4_VPID + "_1.mp4")), bytes(new File(dir, MP4_VPID + "_1_mp4")));
        assertFalse(new File(dir, MP4_VPID + "_1").exists());
        assertTrue(new File(dir, MP4_VPID + "_1.json").isFile());
        assertEquals(new File(dir, MP4_VPID + "_1_mp4"), PolyvVideoUtil.validateMP4Video(MP4_VID, 1));
        assertEquals(1, PolyvVideoUtil.validateLocalVideo(MP4_VID, 1).getResult());
        // The download also saved the video's one question to the database.
        assertEquals(1, client.getQuestionDBService().listQuestion(MP4_VID).size());
        File extra = client.getVideoDownloadExtraResourceDir(MP4_VID);
        assertTrue(new File(extra, MP4_VPID + "_en.srt").isFile());
        assertTrue(new File(extra, "first.jpg").isFile());
        // this video has no PPT: only the PPT listener hears of it
        assertTrue(await(() -> !e.pptFailures.isEmpty()));
        assertEquals(12003, (int) e.pptFailures.get(0));
    }

    @Test
    public void videoPackageDownloadsAndReportsItsUnzip() throws Exception {
        List<String> unzip = new CopyOnWriteArrayList<>();
        // The manager returns the same downloader for this vid, bitrate and type, so this unzip
        // listener is still attached when download() fetches and starts it.
        PolyvDownloaderManager.getPolyvDownloader(PACKAGE_VID, 1, PolyvDownloader.FILE_VIDEO)
                .setPolyvDownloadUnzipListener(new IPolyvDownloaderUnzipListener() {
                    @Override
                    public void onProgress(int progress) {
                        unzip.add("progress " + progress);
                    }

                    @Override
                    public void onDone() {
                        unzip.add("done");
                    }
                });
        assertEquals(Arrays.asList(1), download(PACKAGE_VID, 1, PolyvDownloader.FILE_VIDEO).successes);
        // The unzip reports a single progress of 100, then done.
        assertEquals(Arrays.asList("progress 100", "done"), unzip);
        assertEquals(1, PolyvVideoUtil.validateM3U8Video(PACKAGE_VID, 1));
    }

    @Test
    public void audioAndPptOnlyDownloads() throws Exception {
        Events audio = download(MP4_VID, 1, PolyvDownloader.FILE_AUDIO);
        assertEquals(Arrays.asList(1), audio.successes);
        File mp3 = PolyvVideoUtil.validateMP3Audio(MP4_VID, 1);
        // Audio goes under "<vpid>/<vpid>_1/audio/<vpid>_mp3" and matches the server's .aac file
        // byte for byte.
        assertEquals(new File(dir, MP4_VPID + "/" + MP4_VPID + "_1/audio/" + MP4_VPID + "_mp3"), mp3);
        assertArrayEquals(bytes(new File(MEDIA, MP4_VPID + ".aac")), bytes(mp3));

        assertTrue(client.settingsWithAppId("app-01", SECRET, USER_ID)); // the PPT as a child account
        // The PPT downloader is keyed by vid alone, with no bitrate.
        PolyvDownloader ppt = PolyvDownloaderManager.getPolyvPptDownloader(HLS_VID);
        List<Integer> progress = new CopyOnWriteArrayList<>();
        List<String> done = new CopyOnWriteArrayList<>();
        ppt.setPolyvDownloadPptListener(new IPolyvDownloaderPptListener() {
            @Override
            public void onProgress(int downloaded, int size) {
                progress.add(downloaded);
            }

            @Override
            public void onSuccess() {
                done.add("success");
            }

            @Override
            public void onFailure(int reason) {
                done.add("failure " + reason);
            }
        });
        ppt.start(app);
        assertTrue(await(() -> !done.isEmpty()));
        assertEquals(Arrays.asList("success"), done);
        // The last progress report is 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        File pptDir = PolyvVideoUtil.getPptSaveDir(dir, HLS_VID);
        assertEquals(1, PolyvVideoUtil.validatePpt(HLS_VID).getResult());
        // The zip is removed after unpacking, and the unpacked js refers to the page image t0.png.
        assertFalse(new File(pptDir, HLS_VID + "_ppt.zip").exists());
        String js = new String(bytes(PolyvVideoUtil.getPptJsPath(dir, HLS_VID)), StandardCharsets.UTF_8);
        assertTrue(js.contains("\"t_img\":\"t0.png\""));
    }

    @Test
    public void stoppedDownloadsResumeWhereTheyStopped() throws Exception {
        // HLS: stopped between the segments, the next start fetches only the missing one
        StandInServer.mediaDelayMillis = 400;
        PolyvDownloader hls = PolyvDownloaderManager.getPolyvDownloader(HLS_VID, 1);
        Events e = listen(hls);
        hls.start(app);
        File first = new File(dir, HLS_VPID + "_1/" + HLS_VPID + "_1_0_ts");
        assertTrue(await(first::isFile));
        hls.stop();
        assertTrue(await(() -> e.others.contains("stop")));
        // Waits longer than one delayed request to show that no second segment, success or failure
        // arrives after the stop.
        Thread.sleep(600);
        assertFalse(new File(dir, HLS_VPID + "_1/" + HLS_VPID + "_1_1_ts").exists());
        assertTrue(e.successes.isEmpty());
        assertTrue(e.failures.isEmpty());

        StandInServer.mediaDelayMillis = 0;
        // Clears the log, so the checks below see only the resumed run.
        StandInServer.requests.clear();
        hls.start(app);
        assertTrue(await(() -> !e.successes.isEmpty()));
        assertEquals(1, PolyvVideoUtil.validateM3U8Video(HLS_VID, 1));
        // The resumed run requests only segment 1; segment 0 is already on disk.
        assertNull(StandInServer.await(r -> r.path.endsWith("_1_0.ts"), 0));
        assertNotNull(StandInServer.await(r -> r.path.endsWith("_1_1.ts"), 0));

        // MP4: a partial file from an earlier run is continued with a Range request
        byte[] whole = bytes(new File(MEDIA, MP4_VPID + "_1.mp4"));
        // The first 10000 bytes are placed under the in-progress name. The download sends Range
        // "bytes=10000-" and completes the same file.
        Files.write(new File(dir, MP4_VPID + "_1").toPath(), Arrays.copyOf(whole, 10000));
        Events mp4 = download(MP4_VID, 1, PolyvDownloader.FILE_VIDEO);
        assertEquals(Arrays.asList(1), mp4.successes);
        assertNotNull(StandInServer.await(r -> r.path.endsWith(MP4_VPID + "_1.mp4") && "bytes=10000-".equals(r.headers.get("range")), 0));
        assertArrayEquals(whole, bytes(new File(dir, MP4_VPID + "_1_mp4")));
    }

    @Test
    public void theOldMp4HelperHasTheFileInPlaceWhenItReportsSuccess() throws Exception {
        File mp4 = new File(dir, MP4_VPID + "_1.mp4");
        byte[] whole = bytes(new File(MEDIA, MP4_VPID + "_1.mp4"));
        List<String> events = new CopyOnWriteArrayList<>();
        // MP4Downloader.start returns only after the listener has been called, so the events are
        // checked right after it with no waiting. The success handler reads the file at the moment
        // success is reported.
        MP4Downloader downloader = new MP4Downloader(MP4_VID);
        downloader.addDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadSuccess() {
                try {
                    events.add(Arrays.equals(whole, bytes(mp4)) ? "success" : "success, file incomplete");
                } catch (Exception e) {
                    events.add("success, no file");
                }
            }

            @Override
            public void onDownloadError(PolyvDownloaderErrorReason error) {
                events.add("error " + error.getType());
            }

            @Override
            public void onDownloadProgress(long length, long totalLength) {
            }

            @Override
            public void onByte(int loadSize) {
            }
        });
        // Multimedia takes the URL, the target folder and the file name.
        downloader.start(new Multimedia("https://mpv.videocc.net/a1b2c3d4e5/0/" + mp4.getName(), dir.getAbsolutePath(), mp4.getName()));
        assertEquals(Arrays.asList("success"), events);
    }

    @Test
    public void deletingADownloadRemovesItsFilesAndRows() throws Exception {
        assertEquals(Arrays.asList(1), download(MP4_VID, 1, PolyvDownloader.FILE_VIDEO).successes);
        assertNotNull(client.getVideoDBService().getVideo(MP4_VID, true));

        // The return codes are compared as given: 2 for a vid with no download, 3 for bitrate 9,
        // and 1 once the finished MP4 is removed.
        assertEquals(2, PolyvDownloaderUtils.deleteVideo("not-a-vid", 1));
        assertEquals(3, PolyvDownloaderUtils.delete(MP4_VID, 9, 0));
        assertEquals(1, PolyvDownloaderUtils.deleteVideo(MP4_VID, 1));
        // Removal also takes the json, the extra resource folder, the question rows and the cached
        // video row.
        assertFalse(new File(dir, MP4_VPID + "_1_mp4").exists());
        assertFalse(new File(dir, MP4_VPID + "_1.json").exists());
        assertFalse(client.getVideoDownloadExtraResourceDir(MP4_VID).exists());
        assertNull(PolyvVideoUtil.validateMP4Video(MP4_VID, 1));
        assertTrue(client.getQuestionDBService().listQuestion(MP4_VID).isEmpty());
        assertNull(client.getVideoDBService().getVideo(MP4_VID, true));
    }

    @Test
    public void queueRunsOneDownloadAndStartsTheWaitingOneAfterIt() throws Exception {
        // The 200 ms delay keeps the HLS download running while the MP4 waits, since setUp allows
        // one download at a time.
        StandInServer.mediaDelayMillis = 200;
        PolyvDownloader hls = PolyvDownloaderManager.getPolyvDownloader(HLS_VID, 1);
        PolyvDownloader mp4 = PolyvDownloaderManager.getPolyvDownloader(MP4_VID, 1);
        Events first = listen(hls), second = listen(mp4);
        hls.start(app);
        mp4.start(app);
        // The queued downloader hears "waiting" and reports no progress until the first download
        // finishes.
        assertTrue(await(() -> second.others.contains("waiting")));
        assertTrue(PolyvDownloaderManager.isWaitingDownload(MP4_VID, 1));
        assertTrue(second.progress.isEmpty());

        // Both downloads succeed, so the waiting one was started after the first finished and is
        // no longer marked waiting.
        assertTrue(await(() -> !first.successes.isEmpty() && !second.successes.isEmpty()));
        assertFalse(PolyvDownloaderManager.isWaitingDownload(MP4_VID, 1));
        assertNotNull(PolyvVideoUtil.validateMP4Video(MP4_VID, 1));
    }

    @Test
    public void errorsReachTheProgressListener() throws Exception {
        // An unknown vid fails while its video JSON is fetched.
        assertEquals(ErrorType.VIDEO_JSON_SERVER_ERROR,
                failure(PolyvDownloaderManager.getPolyvDownloader("a1b2c3d4e5000000000000000000dead_a", 1)));
        // A vid that this account may not download is reported as NOT_PERMISSION.
        assertEquals(ErrorType.NOT_PERMISSION,
                failure(PolyvDownloaderManager.getPolyvDownloader("b0b0b0b0b0f60718293a4b5c6d7e8f90_b", 1)));

        PolyvDownloader noSuchBitrate = PolyvDownloaderManager.getPolyvDownloader(HLS_VID, 3);
        // With adaptive bitrate off, the missing bitrate 3 fails instead of falling back to
        // another bitrate.
        noSuchBitrate.setAllowAdaptiveBitrate(false);
        assertEquals(ErrorType.VIDEO_BITRATE_NOT_EXIST, failure(noSuchBitrate));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the download is refused. The finally block restores the network
        // for the rest of the test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            assertEquals(ErrorType.NETWORK_DENIED, failure(PolyvDownloaderManager.getPolyvDownloader(MP4_VID, 1)));
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }

        PolyvDownloader refused = PolyvDownloaderManager.getPolyvDownloader(HLS_VID, 1);
        // The token listener supplies the key token. The server refuses that token, so no key file
        // is written, yet the request carrying it was sent.
        refused.setDownloaderTokenRequestListener((vid, bitrate) -> "a-token-never-issued");
        assertEquals(ErrorType.VIDEO_TOKEN_ERROR, failure(refused));
        assertFalse(new File(dir, HLS_VPID + "_1/" + HLS_VPID + "_1.key").exists());
        assertNotNull(StandInServer.await(r -> r.path.endsWith(".key") && "a-token-never-issued".equals(r.params().get("token")), 0));
    }

    @Test
    public void localDownloadsAreListedCompleteOrNot() throws Exception {
        // Leaves one finished MP4 download and one HLS download that failed at its key.
        assertEquals(Arrays.asList(1), download(MP4_VID, 1, PolyvDownloader.FILE_VIDEO).successes);
        PolyvDownloader refused = PolyvDownloaderManager.getPolyvDownloader(HLS_VID, 1);
        refused.setDownloaderTokenRequestListener((vid, bitrate) -> "a-token-never-issued");
        failure(refused);

        List<PolyvDownloaderVideoVO> list = PolyvDownloaderUtils.getDownloadVideoList();
        assertEquals(2, list.size());
        for (PolyvDownloaderVideoVO video : list) {
            assertEquals(1, video.getBitrate());
            // Both are listed at bitrate 1, with status 1 for the finished MP4 and 2 for the
            // failed HLS download.
            assertEquals(video.getVideoId().equals(MP4_VID) ? 1 : 2, video.getDownloaderVideoStatus());
        }
        assertTrue(list.stream().anyMatch(v -> v.getVideoId().equals(HLS_VID)));
    }

    @Test
    public void anOldDownloadWithItsPlaylistBesideItsFolderIsListedOnce() throws Exception {
        String vpbid = HLS_VPID + "_1";
        // Old layout: a "<vpid>_1" folder with its playlist beside it. The two must be listed as
        // one video, not two.
        assertTrue(new File(dir, vpbid).mkdirs());
        Files.write(new File(dir, vpbid + ".m3u8").toPath(),
                ("#EXTM3U\n#EXTINF:10,\n" + vpbid + "/" + vpbid + "_0.ts\n").getBytes(StandardCharsets.UTF_8));

        List<PolyvDownloaderVideoVO> list = PolyvDownloaderUtils.getDownloadVideoList();
        assertEquals(1, list.size());
        assertEquals(HLS_VID, list.get(0).getVideoId());
    }

    private File videoFile(String name, int size) throws Exception {
        File file = temp.newFile(name);
        byte[] content = new byte[size];
        // Seeding Random with the size gives the same content for a given size on every run.
        new Random(size).nextBytes(content);
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void uploadsSendTheFileInBlocksAndResume() throws Exception {
        // with a context: the block uploader, paused after its first block and started again
        File file = videoFile("lecture.mp4", 1000 * 1000);
        // getVid derives the vid from the file path, and the vid starts with the account's user
        // id.
        String vid = PolyvUploader.getVid(file.getAbsolutePath());
        assertTrue(vid.startsWith(USER_ID));
        PolyvUploader uploader = PolyvUploaderManager.getPolyvUploader(file.getAbsolutePath(), "Lecture", "a talk");
        List<String> events = new CopyOnWriteArrayList<>();
        List<Long> counts = new CopyOnWriteArrayList<>();
        uploader.setContext(app);
        uploader.setUploadListener(new PolyvUploader.UploadListener() {
            @Override
            public void success(long length, String uploadedVid) {
                events.add("success " + length + " " + uploadedVid);
            }

            @Override
            public void fail(int failType) {
                events.add("fail " + failType);
            }

            @Override
            public void upCount(long upSize, long length) {
                counts.add(upSize);
                // Pausing inside the first upCount stops the upload after its first block.
                if (counts.size() == 1) {
                    uploader.pause();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        uploader.start();
        // Waits until a block has been counted and the uploader has stopped, then gives the server
        // 300 ms to store it.
        assertTrue(await(() -> !counts.isEmpty() && !uploader.isUploading()));
        Thread.sleep(300);
        long paused = StandInServer.uploaded(vid).length;
        // The server holds part of the file, and no success or failure has been reported yet.
        assertTrue(paused > 0 && paused < file.length());
        assertTrue(events.isEmpty());
        assertEquals("Lecture", StandInServer.uploadTitle(vid));
        // A progress file "polyvupload/<vid>" beside the download folder ends with the number of
        // bytes uploaded so far.
        File info = new File(dir.getParentFile(), "polyvupload/" + vid);
        assertTrue(new String(bytes(info), StandardCharsets.UTF_8).endsWith("\n" + paused));

        StandInServer.requests.clear();
        uploader.start();
        assertTrue(await(() -> !events.isEmpty()));
        // The restart finishes the same vid with the full length and removes the progress file.
        assertEquals(Arrays.asList("success " + file.length() + " " + vid), events);
        assertArrayEquals(bytes(file), StandInServer.uploaded(vid));
        assertFalse(info.exists());
        // The restart resumes with one PATCH whose offset header is the paused byte count, and
        // sends no new POST.
        StandInServer.Request resumed = StandInServer.await(r -> r.method.equals("PATCH"), 0);
        assertEquals(String.valueOf(paused), resumed.headers.get("offset"));
        assertNull(StandInServer.await(r -> r.method.equals("POST"), 0));
        assertEquals(file.length(), (long) counts.get(counts.size() - 1));

        // without a context: the resumable HTTP protocol (create, offset, patch)
        File other = videoFile("other.mp4", 300 * 1000);
        PolyvUploader plain = PolyvUploaderManager.getPolyvUploader(other.getAbsolutePath(), "Other", "");
        List<String> plainEvents = new CopyOnWriteArrayList<>();
        plain.setUploadListener(new PolyvUploader.UploadListener() {
            @Override
            public void success(long length, String uploadedVid) {
                plainEvents.add("success " + length + " " + uploadedVid);
            }

            @Override
            public void fail(int failType) {
                plainEvents.add("fail " + failType);
            }

            @Override
            public void upCount(long upSize, long length) {
            }
        });
        plain.start();
        assertTrue(await(() -> !plainEvents.isEmpty()));
        String otherVid = PolyvUploader.getVid(other.getAbsolutePath());
        assertEquals(Arrays.asList("success " + other.length() + " " + otherVid), plainEvents);
        assertArrayEquals(bytes(other), StandInServer.uploaded(otherVid));
        // The plain uploader asked for the offset with a HEAD request on /files/<vid> before
        // sending data.
        assertNotNull(StandInServer.await(r -> r.method.equals("HEAD") && r.path.equals("/files/" + otherVid), 0));
    }

    @Test
    public void aPlainUploadTheServerRefusesReportsItsFailure() throws Exception {
        assertTrue(client.settingsWithAppId("app-01", SECRET, USER_ID)); // a child account: no write token
        File file = videoFile("refused.mp4", 100 * 1000);
        PolyvUploader plain = PolyvUploaderManager.getPolyvUploader(file.getAbsolutePath(), "Refused", "");
        List<String> events = new CopyOnWriteArrayList<>();
        plain.setUploadListener(new PolyvUploader.UploadListener() {
            @Override
            public void success(long length, String uploadedVid) {
                events.add("success " + length + " " + uploadedVid);
            }

            @Override
            public void fail(int failType) {
                events.add("fail " + failType);
            }

            @Override
            public void upCount(long upSize, long length) {
            }
        });
        plain.start();
        assertTrue(await(() -> !events.isEmpty()));
        // The refused upload reports OTHER_EXCEPTION, is no longer uploading, and the server holds
        // nothing for its vid.
        assertEquals(Arrays.asList("fail " + PolyvUploader.OTHER_EXCEPTION), events);
        assertFalse(plain.isUploading());
        assertNull(StandInServer.uploaded(PolyvUploader.getVid(file.getAbsolutePath())));
    }
}
