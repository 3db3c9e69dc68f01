package com.easefun.polyvsdk;

/**
 * Holds an error category together with the Throwable behind it. AbstractPolyvDownloader passes it
 * unchanged to onDownloadFail.
 */
public class PolyvDownloaderErrorReason {
    private final ErrorType type;
    private final Throwable cause;

    public PolyvDownloaderErrorReason(ErrorType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public ErrorType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }

    /**
     * Codes run 10001 to 10044 in declaration order. Callers should read getCode() rather than
     * ordinal(). A new type should take the next unused code, and an existing code should not be
     * changed, since that changes what getCode() reports.
     */
    public enum ErrorType {
        // 前置条件异常
        VID_IS_NULL(10001),           // vid为空
        NOT_PERMISSION(10002),        // 没有权限下载当前视频
        RUNTIME_EXCEPTION(10003),     // 运行时异常

        // 获取视频信息异常
        VIDEO_STATUS_ERROR(10004),    // 视频状态错误
        M3U8_NOT_DATA(10005),         // m3u8为空
        QUESTION_NOT_DATA(10006),     // 请求问答数据为空
        MULTIMEDIA_LIST_EMPTY(10007), // 多媒体列表为空

        // 缓存目录异常
        CAN_NOT_MKDIR(10008),         // 创建目录失败
        DOWNLOAD_TS_ERROR(10009),     // 下载ts错误
        MULTIMEDIA_EMPTY(10010),      // 多媒体数据为空

        // 创建文件夹失败
        NOT_CREATE_DIR(10011),        // 创建下载文件目录失败

        // 获取视频文件信息异常
        @Deprecated
        VIDEO_LOAD_FAILURE(10012),    // 视频下载失败
        VIDEO_NULL(10013),            // 当前视频没有可用的视频信息

        // 创建downloader错误
        DOWNLOAD_DIR_IS_NUll(10014),  // 下载目录为null
        HLS_SPEED_TYPE_IS_NULL(10015),// hls下载速度类型为null
        HLS_15X_URL_ERROR(10016),     // 1.5倍速地址错误
        DIR_SPACE_LACK(10017),        // 下载/扩展文件夹空间不足
        HLS_15X_ERROR(10018),         // hls 1.5倍速错误

        // 获取视频信息异常
        GET_VIDEO_INFO_ERROR(10019),  // 获取视频信息错误

        // 权限
        WRITE_EXTERNAL_STORAGE_DENIED(10020), // 写SD卡的权限被拒绝
        VID_ERROR(10021),                 // vid错误

        // 扩展文件夹异常
        EXTRA_DIR_IS_NUll(10022),         // 下载扩展目录为null
        NOT_CREATE_EXTRA_DIR(10023),      // 创建下载扩展目录失败
        CREATE_NOMEDIA_ERROR(10024),      // 创建.nomedia文件失败

        // 生成m3u8文件异常
        URL_IS_EMPTY(10025),              // url为空
        CREATE_M3U8_FILE_ERROR(10026),    // 创建m3u8文件错误
        WRITE_M3U8_FILE_ERROR(10027),     // 写m3u8文件错误

        // 视频json相关异常
        CREATE_VIDEO_JSON_ERROR(10028),       // 创建视频json文件错误
        WRITE_VIDEO_JSON_ERROR(10029),        // 写入视频json文件错误
        QUESTION_FORMAT_JSON_ERROR(10030),    // 问答信息json数据解析错误

        // 处理视频资源异常
        DELETE_ZIP_FILE_ERROR(10031),       // 删除zip资源错误
        CREATE_VIDEO_TMP_FILE_ERROR(10032), // 创建视频临时文件错误
        DOWNLOAD_VIDEO_FILE_LENGTH_ERROR(10033),        // 下载视频文件长度错误
        VIDEO_HTTP_CODE_ERROR(10034),       // 请求视频http返回码错误
        VIDEO_DOWNLOAD_ERROR(10035),        // 下载视频时发生异常
        VIDEO_RENAME_ERROR(10036),          // 视频临时文件重命名失败

        // 解压资源异常
        UNZIP_FILE_ERROR(10037),            // 解压文件错误

        // 处理zip资源异常
        CREATE_ZIP_TMP_FILE_ERROR(10038),   // 创建zip临时文件错误
        CREATE_UNZIP_DIR_ERROR(10039),      // 创建解压目录错误
        DOWNLOAD_ZIP_FILE_LENGTH_ERROR(10040),              // 下载zip文件长度错误
        ZIP_HTTP_CODE_ERROR(10041),         // 请求zip http返回码错误
        ZIP_DOWNLOAD_ERROR(10042),          // 下载zip时发生异常
        ZIP_RENAME_ERROR(10043),            // zip临时文件重命名失败

        // 网络
        NETWORK_DENIED(10044),              // 当前网络不允许下载

        /**
         * The lone semicolon ends the constant list so the field and constructor can follow. New
         * constants go above it.
         */
        ;

        /**
         * The public error number, kept apart from the enum's ordinal.
         */
        private final int code;

        ErrorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
