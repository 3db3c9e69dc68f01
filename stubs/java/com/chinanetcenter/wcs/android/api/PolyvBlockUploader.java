package com.chinanetcenter.wcs.android.api;

import android.content.Context;

import com.chinanetcenter.wcs.android.listener.SliceUploaderListener;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in of the block uploader of the CDN upload SDK (com.chinanetcenter.wcs, a vendor build that
 * no registry serves): the members the SDK's PolyvUploader calls.
 * <p>
 * It sends the file in blocks over the resumable protocol of the upload service
 * (http://upload.polyv.net:1080/files/: POST creates the upload, each block is a PATCH from the
 * current offset). After each block the upload's location and offset go to the info file
 * {@code <info path>/<vid>}, so an upload paused or broken off resumes from there. Runs on its own
 * thread; the listener is called on that thread.
 */
public class PolyvBlockUploader {
    private static final String FILES_URL = "http://upload.polyv.net:1080/files/";
    private static final int BLOCK_SIZE = 256 * 1024;
    private static final int STATUS_IDLE = 0, STATUS_UPLOADING = 1, STATUS_DONE = 2, STATUS_FAILED = 3,
            STATUS_PAUSING = 4, STATUS_PAUSED = 5;
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private final String filePath, title, vid, userid, writeToken;
    private final SliceUploaderListener listener;
    private File infoDir;
    private volatile int status = STATUS_IDLE;
    private volatile boolean paused = false;
    private Thread worker = null;

    public PolyvBlockUploader(String unused1, String filePath, String unused2, String title, String unused3,
                              String vid, String userid, String writeToken, Context context, SliceUploaderListener listener) {
        this.filePath = filePath;
        this.title = title;
        this.vid = vid;
        this.userid = userid;
        this.writeToken = writeToken;
        this.listener = listener;
        this.infoDir = context == null ? null : new File(context.getFilesDir(), "polyvupload");
    }

    /**
     * @param path the folder of the info files
     */
    public void setInfoFilePath(String path) {
        infoDir = path == null ? null : new File(path);
    }

    public void deleteInfoFile() {
        File info = infoFile();
        if (info != null) {
            info.delete();
        }
    }

    /**
     * Starts the upload on its own thread (or lets a running one go on).
     *
     * @return false when the block upload cannot be used (no file, vid or account)
     */
    public synchronized boolean upload() {
        if (filePath == null || vid == null || userid == null || writeToken == null) {
            return false;
        }
        if (worker != null && worker.isAlive()) {
            return true;
        }
        paused = false;
        status = STATUS_UPLOADING;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                status = send();
            }
        }, "PolyvBlockUploader-" + vid);
        worker.start();
        return true;
    }

    /**
     * Stops after the block being sent, and returns when the upload thread has ended.
     */
    public void pause() {
        Thread running;
        synchronized (this) {
            running = worker;
            if (running == null || !running.isAlive()) {
                return;
            }
            paused = true;
            status = STATUS_PAUSING;
        }
        try {
            running.join(60 * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @return 1 uploading, 2 done, 3 failed, 4 pausing, 5 paused, 0 not started
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return 1 while uploading, else 0
     */
    public int isUploading() {
        return status == STATUS_UPLOADING ? 1 : 0;
    }

    private File infoFile() {
        return infoDir == null || vid == null ? null : new File(infoDir, vid);
    }

    private int send() {
        File file = new File(filePath);
        long total = file.length();
        if (!file.isFile() || total == 0) {
            return fail("upload file failed at index `-1` with error message `read file failured.`");
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            String location = null;
            long offset = 0;
            File info = infoFile();
            if (info != null && info.isFile()) {
                String[] saved = new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8).split("\n");
                if (saved.length == 2) {
                    location = saved[0];
                    offset = Long.parseLong(saved[1].trim());
                }
            }
            if (location == null) {
                String ts = String.valueOf(System.currentTimeMillis());
                Request create = new Request.Builder().url(FILES_URL)
                        .post(new FormBody.Builder().add("title", title == null ? "" : title).build())
                        .header("Final-Length", String.valueOf(total)).header("vid", vid).header("userid", userid)
                        .header("hash", md5(ts + writeToken)).header("ts", ts).build();
                try (Response response = client.newCall(create).execute()) {
                    location = response.header("Location");
                    if (response.code() != 201 || location == null) {
                        return fail("get uploadtoken fail");
                    }
                }
                offset = 0;
                save(location, 0);
            }
            JSONObject reply = new JSONObject();
            byte[] block = new byte[BLOCK_SIZE];
            while (offset < total) {
                if (paused) {
                    return STATUS_PAUSED;
                }
                int length = (int) Math.min(BLOCK_SIZE, total - offset);
                in.seek(offset);
                in.readFully(block, 0, length);
                Request patch = new Request.Builder().url(location)
                        .patch(RequestBody.create(block, MediaType.get("application/offset+octet-stream"), 0, length))
                        .header("Offset", String.valueOf(offset)).build();
                try (Response response = client.newCall(patch).execute()) {
                    String serverOffset = response.header("Offset");
                    if (response.code() == 409 && serverOffset != null) {
                        // the service holds another offset: go on from there
                        offset = Long.parseLong(serverOffset);
                        continue;
                    }
                    if (response.code() != 200) {
                        return fail("upload file failed at index `0` with error message `" + response.message() + "`");
                    }
                    reply = new JSONObject(response.body().string());
                }
                offset += length;
                save(location, offset);
                listener.onProgress(offset, total);
            }
            deleteInfoFile();
            listener.onSliceUploadSucceed(reply);
            return STATUS_DONE;
        } catch (IOException e) {
            return fail("upload file failed at index `0` with error message `null`");
        } catch (Exception e) {
            return fail("upload file failed at index `0` with error message `" + e.getMessage() + "`");
        }
    }

    private void save(String location, long offset) throws IOException {
        File info = infoFile();
        if (info != null) {
            info.getParentFile().mkdirs();
            Files.write(info.toPath(), (location + "\n" + offset).getBytes(StandardCharsets.UTF_8));
        }
    }

    private int fail(String message) {
        listener.onSliceUploadFailured(new HashSet<>(Collections.singleton(message)));
        return STATUS_FAILED;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
