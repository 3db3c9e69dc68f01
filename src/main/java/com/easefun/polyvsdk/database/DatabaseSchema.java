/*
 * Defines the names used to create and query the SDK's SQLite tables. These are SQL type and
 * constraint fragments, a comma separator, a date-time formatter factory, and one nested class per
 * table holding its table and column names. Every nested class implements BaseColumns, so each
 * also inherits the _ID and _COUNT column names. Statements are built by joining a column name, a
 * type fragment and optional constraints, with COMMA_SEP between column definitions.
 */
package com.easefun.polyvsdk.database;

import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 数据库表
 */
public final class DatabaseSchema {

    /**
     * Every type fragment begins with a space, so appending it directly to a column name gives for
     * example "vid integer" without extra spacing.
     */
    public static final String SQL_INTEGER_TYPE = " integer";
    public static final String SQL_TINYINT_TYPE = " tinyint";
    public static final String SQL_SMALLINT_TYPE = " smallint";
    public static final String SQL_BIGINT_TYPE = " bigint";
    public static final String SQL_DOUBLE_TYPE = " double";
    public static final String SQL_BOOLEAN_TYPE = " boolean";
    /**
     * Contains a %d placeholder, so it must go through String.format with a length. For example,
     * String.format(SQL_VARCHAR_TYPE, 50) gives " varchar(50)". Appended raw, the literal %d would
     * reach the SQL.
     */
    public static final String SQL_VARCHAR_TYPE = " varchar(%d)";
    public static final String SQL_TEXT_TYPE = " text";
    public static final String SQL_TIMESTAMP_TYPE = " timestamp";

    /**
     * Also starts with a space so constraints chain after a type. For example, VID + SQL_TEXT_TYPE
     * + SQL_NOT_NULL gives "vid text not null".
     */
    public static final String SQL_NOT_NULL = " not null";
    public static final String SQL_PRIMARY_KEY = " primary key";

    public static final String COMMA_SEP = ",";

    /**
     * Builds a fresh instance on each call, because SimpleDateFormat holds mutable parsing state
     * and is not thread-safe to share. HH gives a 24-hour clock. The default locale can change the
     * digits it writes.
     */
    public static SimpleDateFormat createDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    // 视频表
    public static abstract class VideoTable implements BaseColumns {
        /**
         * Most column strings keep the mixed case of the Video constructor parameters, such as
         * hlsLevel and out_br. A few, like play_source_url and seed_const, switch to underscores,
         * so column names cannot be derived mechanically from field names. SQLite compares column
         * names case-insensitively, so these strings must stay distinct ignoring case.
         */
        public static final String TABLE_NAME = "video_table";
        public static final String FULLMP4 = "fullmp4";
        public static final String VID = "vid";
        public static final String OUT_BR = "out_br";
        public static final String TEASER_URL = "teaser_url";
        public static final String SWF_LINK = "swf_link";
        public static final String HLS_LEVEL = "hlsLevel";
        public static final String MY_BR = "my_br";
        public static final String STATUS = "status";
        public static final String SEED = "seed";
        public static final String VIDEO_LINK = "videolink";
        public static final String VIDEO_SRT = "videoSRT";
        public static final String MP4 = "mp4";
        public static final String RESOLUTION = "resolution";
        public static final String TEASER_SHOW = "teaser_show";
        public static final String HLS_INDEX = "hlsIndex";
        public static final String HLS = "hls";
        public static final String DF_NUM = "df_num";
        public static final String INTERACTIVE_VIDEO = "interactive_video";
        public static final String FILE_SIZE = "filesize";
        public static final String DURATION = "duration";
        public static final String TITLE = "title";
        public static final String FIRST_IMAGE = "first_image";
        public static final String RATIO = "ratio";
        public static final String DISABLE_HOST = "disable_host";
        public static final String PLAYER = "player";
        public static final String OPEN_DANMU = "openDanmu";
        public static final String OUTFLOW = "outflow";
        public static final String AD_MATTER = "adMatter";
        public static final String VALID_URL = "validUrl";
        public static final String SETTING_TYPE = "setting_type";
        public static final String TEASER_TIME = "teaser_time";
        public static final String ENABLE_HOST = "enable_host";
        public static final String TIMEOUT_FLOW = "timeoutflow";
        /**
         * These columns have no matching parameter in the Video constructors, so rows can hold
         * more fields than those constructors accept.
         */
        public static final String HLS_DRM_VERSION = "hlsDrmVersion";
        public static final String PLAYER_ERROR_CODE = "playerErrorcode";
        public static final String PLAYER_ERROR_TIPS_ZH_CN = "playerErrorTipsZhCN";
        public static final String PLAYER_ERROR_TIPS_EN = "playerErrorTipsEn";
        public static final String IS_FROM_DOWNLOAD = "isFromDownload";
        public static final String TS_FILE_SIZE = "tsFileSize";
        public static final String CATA_TREE = "cataTree";
        public static final String CATA_ID = "cataId";
        public static final String HLS15X_INDEX = "hls15XIndex";
        public static final String HLS15X = "hls15X";
        /**
         * SAVE_DATE uses the same "save_date" string in every table here, so shared helpers can
         * refer to it uniformly.
         */
        public static final String SAVE_DATE = "save_date";
        public static final String SEED_CONST = "seed_const";
        public static final String HLS_INDEX2 = "hlsIndex2";
        public static final String HLS2 = "hls2";
        public static final String PACKAGE_URL = "packageUrl";
        public static final String KEEP_SOURCE = "keepsource";
        public static final String PLAY_SOURCE_URL = "play_source_url";
        public static final String SOURCE_FILE_SIZE = "source_filesize";
        public static final String TIMESTAMP = "timestamp";
        public static final String AAC_LINK = "aac_link";
        public static final String VIDEO_KEYFRAMES = "videokeyframes";
        public static final String CDN_TYPES = "cdnTypes";
        public static final String TS_CDNS = "tsCdns";
        public static final String HLS_BACKUP = "hls_backup";
        public static final String HTTPDNS_TTL = "httpdns_ttl";
        public static final String AAC_FILE_SIZE = "aac_filesize";
        public static final String NATIVE_IS_SECURE = "native_is_secure";
        public static final String PPT = "ppt";
        public static final String REPORT_FREQ = "reportFreq";
    }

    // 视频进度表
    public static abstract class VideoProgressTable implements BaseColumns {
        /**
         * Stores a progress value per video id, kept separately from the video metadata in
         * video_table.
         */
        public static final String TABLE_NAME = "video_progress_table";
        public static final String VID = "vid";
        public static final String PROGRESS = "progress";
        public static final String SAVE_DATE = "save_date";
    }

    // 路径进度表
    public static abstract class PathProgressTable implements BaseColumns {
        /**
         * Same shape as the video progress table, but keyed by a path string instead of a vid.
         */
        public static final String TABLE_NAME = "path_progress_table";
        public static final String PATH = "path";
        public static final String PROGRESS = "progress";
        public static final String SAVE_DATE = "save_date";
    }

    // 视频答题表
    public static abstract class QuestionTable implements BaseColumns {
        /**
         * Holds per-video question data together with its timing fields (showTime, hours, minutes,
         * seconds). Like video_table, it has an isFromDownload column.
         */
        public static final String TABLE_NAME = "question_table";
        public static final String EXAM_ID = "examId";
        public static final String USER_ID = "userId";
        public static final String VID = "vid";
        public static final String SHOW_TIME = "showTime";
        public static final String HOURS = "hours";
        public static final String MINUTES = "minutes";
        public static final String SECONDS = "seconds";
        public static final String QUESTION = "question";
        public static final String CHOICES = "choices";
        public static final String ANSWER = "answer";
        public static final String SKIP = "skip";
        public static final String TYPE = "type";
        public static final String MP3_URL = "mp3Url";
        public static final String WRONG_TIME = "wrongTime";
        public static final String WRONG_SHOW = "wrongShow";
        public static final String STATUS = "status";
        public static final String CREATED_TIME = "createdTime";
        public static final String IS_FROM_DOWNLOAD = "isFromDownload";
        public static final String SAVE_DATE = "save_date";
        public static final String WRONG_ANSWER = "wrongAnswer";
        public static final String ILLUSTRATION = "illustration";
    }

    public static abstract class QuestionAnswerTable implements BaseColumns {
        /**
         * Records an answer status per exam and video, apart from the question content in
         * question_table.
         */
        public static final String TABLE_NAME = "question_answer_table";
        public static final String EXAM_ID = "examId";
        public static final String VID = "vid";
        public static final String ANSWER_STATUS = "answerStatus";
        public static final String SAVE_DATE = "save_date";
    }
}
