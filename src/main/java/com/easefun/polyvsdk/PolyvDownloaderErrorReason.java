/*
 * Carries why a download failed: an ErrorType that names the category and holds a fixed numeric
 * code, plus the Throwable passed in as its cause. Both fields are set once in the constructor and
 * only read after that.
 */
package com.easefun.polyvsdk;

/**
 * description：错误对象
 */

public class PolyvDownloaderErrorReason {

    /**
     * Fixed at construction; callers can switch on it or read its code to decide how to react.
     */
    private final ErrorType type;
    private final Throwable cause;

    /**
     * Each constant carries a five-digit code, starting at 10001 and rising by one in declaration
     * order up to 10061 for VIDEO_TOKEN_ERROR.
     */
    public enum ErrorType {

        VID_IS_NULL(10001), NOT_PERMISSION(10002), RUNTIME_EXCEPTION(10003), VIDEO_STATUS_ERROR(10004),
        M3U8_NOT_DATA(10005), QUESTION_NOT_DATA(10006), MULTIMEDIA_LIST_EMPTY(10007), CAN_NOT_MKDIR(10008),
        /**
         * Deprecated constants keep their codes, so no number in the sequence is reused.
         */
        DOWNLOAD_TS_ERROR(10009), MULTIMEDIA_EMPTY(10010), NOT_CREATE_DIR(10011), @Deprecated VIDEO_LOAD_FAILURE(10012),
        @Deprecated VIDEO_NULL(10013), DOWNLOAD_DIR_IS_NUll(10014), HLS_SPEED_TYPE_IS_NULL(10015), HLS_15X_URL_ERROR(10016),
        DIR_SPACE_LACK(10017), HLS_15X_ERROR(10018), @Deprecated GET_VIDEO_INFO_ERROR(10019),
        WRITE_EXTERNAL_STORAGE_DENIED(10020), VID_ERROR(10021), EXTRA_DIR_IS_NUll(10022),
        NOT_CREATE_EXTRA_DIR(10023), CREATE_NOMEDIA_ERROR(10024), URL_IS_EMPTY(10025),
        CREATE_M3U8_FILE_ERROR(10026), WRITE_M3U8_FILE_ERROR(10027), CREATE_VIDEO_JSON_ERROR(10028), WRITE_VIDEO_JSON_ERROR(10029),
        QUESTION_FORMAT_JSON_ERROR(10030), DELETE_ZIP_FILE_ERROR(10031), @Deprecated CREATE_VIDEO_TMP_FILE_ERROR(10032),
        @Deprecated DOWNLOAD_VIDEO_FILE_LENGTH_ERROR(10033), @Deprecated VIDEO_HTTP_CODE_ERROR(10034), VIDEO_DOWNLOAD_ERROR(10035),
        @Deprecated VIDEO_RENAME_ERROR(10036), UNZIP_FILE_ERROR(10037), @Deprecated CREATE_ZIP_TMP_FILE_ERROR(10038),
        CREATE_UNZIP_DIR_ERROR(10039), @Deprecated DOWNLOAD_ZIP_FILE_LENGTH_ERROR(10040), @Deprecated ZIP_HTTP_CODE_ERROR(10041),
        ZIP_DOWNLOAD_ERROR(10042), @Deprecated ZIP_RENAME_ERROR(10043),

        // 无网络权限
        NETWORK_DENIED(10044),
        // SD 卡无法识别该存储介质
        MEDIA_UNKNOWN(10045),
        // SD 卡已被从 SD 卡插槽中移除
        MEDIA_REMOVED(10046),
        // SD 卡存在，但尚未被挂载
        MEDIA_UNMOUNTED(10047),
        // SD 卡存在，正在进行磁盘检查
        MEDIA_CHECKING(10048),
        // SD 卡存在，但为空白或使用了不支持的文件系统
        MEDIA_NOFS(10049),
        // SD 卡当前存在，但已作为只读文件系统挂载
        MEDIA_MOUNTED_READ_ONLY(10050),
        // 不能使用 SD 卡，因为它是作为 USB 大容量存储器和主机共享的
        MEDIA_SHARED(10051),
        // SD 卡已被挂载，但是在未被正常卸载情况下被拔出
        MEDIA_BAD_REMOVAL(10052),
        // SD 卡存在，但无法被挂载
        MEDIA_UNMOUNTABLE(10053),
        // SD 卡正在被弹出
        MEDIA_EJECTING(10054),

        /**
         * 未获取到当前视频的某种码率（vid_bitrate_type）的连接
         */
        VIDEO_BITRATE_NOT_EXIST(10055),
        /**
         * 音频连接不存在
         */
        AUDIO_NOT_EXIST(10056),

        /**
         * 无法连接至服务器
         */
        VIDEO_JSON_CLIENT_ERROR(10057),
        /**
         * 视频信息服务器错误
         */
        VIDEO_JSON_SERVER_ERROR(10058),
        /**
         * 加密m3u8的内容不是json
         */
        VIDEO_M3U8_JSON_ERROR(10059),
        /**
         * 加密m3u8的内容解析失败
         */
        VIDEO_M3U8_PARSE_ERROR(10060),
        /**
         * 获取token或下载m3u8的key失败
         */
        VIDEO_TOKEN_ERROR(10061),
        /**
         * The semicolon ends the constant list before the field and constructor.
         */
        ;

        /**
         * Unlike the ordinal, this number is set by the constructor argument, so reordering the
         * constants would not change it.
         */
        private final int code;

        ErrorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Stores both arguments as given, with no null check.
     */
    public PolyvDownloaderErrorReason(ErrorType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public ErrorType getType() {
        return type;
    }

    /**
     * Shares its name with Throwable.getCause, but this class is not a Throwable; it just returns
     * the stored cause.
     */
    public Throwable getCause() {
        return cause;
    }

}
