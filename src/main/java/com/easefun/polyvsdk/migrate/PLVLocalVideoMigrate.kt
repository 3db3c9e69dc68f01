/*
 * Migrates the key files of downloaded videos to a newer key format, once per install. The public
 * entry starts a background coroutine that walks the SDK download directories and collects the
 * .key files. It hands each one to the native migration call, and a non-null result is written to
 * a sibling .checksums file. A persisted boolean ends the whole pass once it is set, and a
 * non-empty .checksums file ends the work for one video.
 */
package com.easefun.polyvsdk.migrate

import com.easefun.polyv.mediasdk.jni.PLVPlayerNative
import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.component.kv.PLVAutoSaveKV
import com.easefun.polyvsdk.log.PolyvCommonLog
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okio.buffer
import okio.sink
import java.io.File
import java.nio.charset.Charset

object PLVLocalVideoMigrate {
    private val TAG = PLVLocalVideoMigrate::class.java.simpleName

    interface MigrateCallback {
        fun onFinish(migratedVideoIds: List<String>)
    }

    /**
     * Stored flag; once true, every later suspend call returns at once without scanning.
     */
    private val migratedFlag2_19 = object : PLVAutoSaveKV<Boolean>("plv_local_video_migrate_flag_2_19") {}

    private var migrateJob: Job? = null

    /**
     * 迁移 2_19 以前版本的下载的视频到 2_19 密钥文件
     *
     * @param secretKey In-App secret key
     * @param callback null if no need a callback
     */
    @JvmStatic
    @JvmOverloads
    fun migrateLocalVideoToVersion2_19(secretKey: String, callback: MigrateCallback? = null) {
        // Skips only while an earlier launch is still running; a finished job lets a new launch
        // start.
        if (migrateJob?.isActive == true) return
        // Each call builds its own scope, and uncaught exceptions are only printed.
        migrateJob = CoroutineScope(Dispatchers.Default + SupervisorJob() + CoroutineExceptionHandler { _, e -> e.printStackTrace() }).launch {
            suspendMigrateLocalVideoToVersion2_19(secretKey, null, callback)
        }
    }

    /**
     * 迁移 2_19 以前版本的下载的视频到 2_19 密钥文件
     *
     * @param secretKey In app secret key
     * @param videoId videoId, null if no need to filter
     * @param callback callback, null if no need a callback
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    internal suspend fun suspendMigrateLocalVideoToVersion2_19(
        secretKey: String,
        videoId: String? = null,
        callback: MigrateCallback? = null
    ) = coroutineScope {
        if (migratedFlag2_19.get() == true) return@coroutineScope
        val mainDownloadDirectory = PolyvSDKClient.getInstance().downloadDir ?: return@coroutineScope
        // Takes the prefix before the first underscore, so "abc_1" filters for key files whose
        // names start with "abc".
        val videoPoolId = videoId?.substringBefore("_")
        val migrateVideoIds = PolyvDownloadDirUtil.mergeSubDir(mainDownloadDirectory)
            .flatMap { it.walkTopDown().asIterable() }
            .asSequence()
            .filter { it.extension == "key" }
            .distinctBy { it.absolutePath }
            .filter { videoPoolId?.let { poolId -> it.name.startsWith(poolId) } ?: true }
            .filter { isActive && migrateLocalVideo(secretKey, it) }
            .map { it.name.substringBefore(".") }
            .toList()
        // Once cancelled, the isActive check stops further migrations and this throws, so neither
        // the callback nor the flag runs.
        ensureActive()

        PolyvCommonLog.i(TAG, "migrateLocalVideoToVersion2_19 finish, migrate videos: $migrateVideoIds")
        callback?.onFinish(migrateVideoIds)
        // Set only after the callback returns, so a throwing callback leaves the pass to run
        // again.
        migratedFlag2_19.set(true)
    }

    /**
     * 迁移下载视频到新的密钥文件。该操作会生成一个 .checksums 文件代表是否已执行迁移，下次无需重复执行。
     *
     * @param secretKey In app secret key
     * @param keyFile 旧版本的 key 文件
     */
    internal fun migrateLocalVideo(secretKey: String, keyFile: File): Boolean {
        val videoPoolId = keyFile.name.substringBefore("_")
        // Derives the path by text replacement, so "/d/abc_1.key" becomes "/d/abc_1.checksums".
        val checksumFile = File(keyFile.absolutePath.replace(".key", ".checksums"))
        if (checksumFile.exists() && checksumFile.length() > 0) {
            return false
        }

        // A null native result, or any error while writing, yields false.
        val result = PLVPlayerNative.migrateLocalVideoPlaylist(keyFile.absolutePath, secretKey, videoPoolId)?.let { res ->
            runCatching {
                checksumFile.createNewFile()
                checksumFile.sink()
                    .buffer()
                    .use { it.writeString(res, Charset.forName("UTF-8")) }
            }.isSuccess
        }
        return result ?: false
    }
}
