/*
 * Collects the SQL vocabulary shared by the SDK's SQLite helpers: a date formatter for save
 * timestamps, type and constraint fragments to splice into CREATE TABLE text, and one nested
 * holder of table and column names per table. Callers join a column constant with fragments and
 * COMMA_SEP to build column definitions, as PathProgressOpenHelper does for path_progress_table.
 * Queries, inserts and deletes reuse the same name constants, so the schema and the statements
 * stay in step. Each nested holder implements BaseColumns, so it also exposes the platform's _ID
 * and _COUNT names.
 */
package com.easefun.polyvsdk.database;

import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class FeedReaderContrac {
    /**
     * Returns a new formatter on every call because SimpleDateFormat keeps mutable state and is
     * not thread-safe, so a shared instance could garble concurrent formatting. The zero-padded,
     * largest-unit-first pattern makes stored strings sort in time order. That is what lets
     * PathProgressDatabaseService compare save_date against datetime(?) to find expired rows.
     * Writing and parsing must use this same pattern, or parse2TimeMillis hits a ParseException
     * and returns 0.
     */
    public static SimpleDateFormat getDataFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /**
     * Each type and constraint fragment begins with a space, so it can be appended straight after
     * a column name or after another fragment. For example, path plus varchar(120), primary key,
     * not null and COMMA_SEP yields "path varchar(120) primary key not null,".
     */
    public static final String INTEGER_TYPE = " integer";
    public static final String TINYINT_TYPE = " tinyint";
    public static final String SMALLINT_TYPE = " smallint";
    public static final String BIGINT_TYPE = " bigint";
    public static final String DOUBLE_TYPE = " double";
    public static final String BOOLEAN_TYPE = " boolean";
    /**
     * A String.format template that needs one int length; PathProgressOpenHelper formats it with
     * Locale.US, which keeps the digits ASCII whatever the device locale is.
     */
    public static final String VARCHAR_TYPE = " varchar(%d)";
    public static final String TEXT_TYPE = " text";
    public static final String TIMESTAMP_TYPE = " timestamp";
    public static final String NOT_NULL = " not null";
    public static final String PRIMARY_KEY = " primary key";
    /**
     * Carries no spaces and belongs only between column definitions; appending it after the last
     * column would leave a trailing comma before the closing parenthesis.
     */
    public static final String COMMA_SEP = ",";

    /**
     * Only the names used in video_table live here, not column types, order or defaults. A column
     * can be added to an existing table with BaseDataBaseHelper.addTableColumn, passing one of
     * these names and a type such as BaseDataBaseHelper.TEXT.
     */
    public static abstract class FeedVideo implements BaseColumns {
        public static final String TABLE_NAME = "video_table";
        public static final String COLUMN_NAME_FULLMP4 = "fullmp4";
        public static final String COLUMN_NAME_VID = "vid";
        public static final String COLUMN_NAME_OUT_BR = "out_br";
        public static final String COLUMN_NAME_TEASER_URL = "teaser_url";
        public static final String COLUMN_NAME_SWF_LINK = "swf_link";
        public static final String COLUMN_NAME_HLSlEVEL = "hlsLevel";
        public static final String COLUMN_NAME_MY_BR = "my_br";
        public static final String COLUMN_NAME_STATUS = "status";
        public static final String COLUMN_NAME_SEED = "seed";
        public static final String COLUMN_NAME_VIDEOLINK = "videolink";
        public static final String COLUMN_NAME_VIDEOSRT = "videoSRT";
        public static final String COLUMN_NAME_MP4 = "mp4";
        public static final String COLUMN_NAME_RESOLUTION = "resolution";
        public static final String COLUMN_NAME_TEASER_SHOW = "teaser_show";
        public static final String COLUMN_NAME_HLSINDEX = "hlsIndex";
        public static final String COLUMN_NAME_HLS = "hls";
        public static final String COLUMN_NAME_DF_NUM = "df_num";
        public static final String COLUMN_NAME_INTERACTIVE_VIDEO = "interactive_video";
        public static final String COLUMN_NAME_FILESIZE = "filesize";
        public static final String COLUMN_NAME_DURATION = "duration";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_FIRST_IMAGE = "first_image";
        public static final String COLUMN_NAME_RATIO = "ratio";
        public static final String COLUMN_NAME_DISABLE_HOST = "disable_host";
        public static final String COLUMN_NAME_PLAYER = "player";
        public static final String COLUMN_NAME_OPENDANMU = "openDanmu";
        public static final String COLUMN_NAME_OUTFLOW = "outflow";
        public static final String COLUMN_NAME_ADMATTER = "adMatter";
        public static final String COLUMN_NAME_VALIDURL = "validUrl";
        public static final String COLUMN_NAME_SETTING_TYPE = "setting_type";
        public static final String COLUMN_NAME_TEASER_TIME = "teaser_time";
        public static final String COLUMN_NAME_ENABLE_HOST = "enable_host";
        public static final String COLUMN_NAME_TIMEOUTFLOW = "timeoutflow";
        public static final String COLUMN_NAME_HLS_DRM_VERSION = "hlsDrmVersion";
        public static final String COLUMN_NAME_HLS_PRIVATE = "hlsPrivate";
        public static final String COLUMN_NAME_NKV = "nkv";
        public static final String COLUMN_NAME_PLAYER_ERROR_CODE = "playerErrorcode";
        public static final String COLUMN_NAME_PLAYER_ERROR_TIPS_ZH_CN = "playerErrorTipsZhCN";
        public static final String COLUMN_NAME_PLAYER_ERROR_TIPS_EN = "playerErrorTipsEn";
        public static final String COLUMN_NAME_VALIDURL2 = "validUrl2";
        public static final String COLUMN_NAME_PLAY_AUTH = "playauth";
        public static final String COLUMN_NAME_HLSINDEX2 = "hlsIndex2";
        public static final String COLUMN_NAME_HLS2 = "hls2";
        public static final String COLUMN_NAME_HLS302 = "hls302";
        public static final String COLUMN_NAME_KEEP_PLAY = "keepPlay";
        public static final String COLUMN_NAME_MATCH_SRT = "matchSRT";
        public static final String COLUMN_NAME_SRT_LIST = "srt";
        public static final String COLUMN_NAME_IS_FROM_DOWNLOAD = "isFromDownload";
        public static final String COLUMN_NAME_TS_FILE_SIZE = "tsFileSize";
        public static final String COLUMN_NAME_CATA_TREE = "cataTree";
        public static final String COLUMN_NAME_CATA_ID = "cataId";
        public static final String COLUMN_NAME_HLS_15X_INDEX = "hls15XIndex";
        public static final String COLUMN_NAME_HLS_15X = "hls15X";
        /**
         * Same column name as the save_date in the other holders, but each constant is separate,
         * so changing it here affects only statements that use FeedVideo's constant.
         */
        public static final String COLUMN_NAME_SAVE_DATE = "save_date";
        public static final String COLUMN_NAME_SEED_CONST = "seed_const";
        public static final String COLUMN_NAME_PACKAGE_URL = "packageUrl";
        public static final String COLUMN_NAME_KEEPSOURCE = "keepsource";
        public static final String COLUMN_NAME_PLAY_SOURCE_URL = "play_source_url";
        public static final String COLUMN_NAME_SOURCE_FILE_SIZE = "source_filesize";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_AAC_LINK = "aac_link";
        public static final String COLUMN_NAME_VIDEOKEYFRAMES = "videokeyframes";
        public static final String COLUMN_NAME_CDNTYPES = "cdnTypes";
        public static final String COLUMN_NAME_TSCDNS = "tsCdns";
        public static final String COLUMN_NAME_HLS_BACKUP = "hls_backup";
        public static final String COLUMN_NAME_HTTPDNS_TTL = "httpdns_ttl";
        public static final String COLUMN_NAME_AAC_FILESIZE = "aac_filesize";
        public static final String COLUMN_NAME_NATIVE_IS_SECURE = "native_is_secure";
        public static final String COLUMN_NAME_PPT = "ppt";
        public static final String COLUMN_NAME_REPORTFREQ = "reportFreq";
        public static final String COLUMN_NAME_LOAD_PLAYER_VIDEO_JSON_TIME = "load_player_video_json_time";
        public static final String COLUMN_NAME_LOAD_V3_VIDEO_JSON_TIME = "load_v3_video_json_time";
    }

    /**
     * Keyed by vid, whereas FeedPathProgress is keyed by a local file path; both pair a progress
     * value with a save_date.
     */
    public static abstract class FeedVideoProgress implements BaseColumns {
        public static final String TABLE_NAME = "video_progress_table";
        public static final String COLUMN_NAME_VID = "vid";
        public static final String COLUMN_NAME_PROGRESS = "progress";
        public static final String COLUMN_NAME_SAVE_DATE = "save_date";
    }

    /**
     * The schema is built in PathProgressOpenHelper, where path is the primary key. Because
     * insertPathProgress uses replace(), the table keeps at most one row per path, and a repeat
     * insert overwrites that row's progress and save_date.
     */
    public static abstract class FeedPathProgress implements BaseColumns {
        public static final String TABLE_NAME = "path_progress_table";
        public static final String COLUMN_NAME_PATH = "path";
        public static final String COLUMN_NAME_PROGRESS = "progress";
        /**
         * Written as text from getDataFormat() at insert time and read back through the same
         * pattern; an empty stored value is read as 0 milliseconds.
         */
        public static final String COLUMN_NAME_SAVE_DATE = "save_date";
    }

    /**
     * 插入/移除题目数据库
     */
    public static abstract class FeedQuestion implements BaseColumns {
        /**
         * Question rows hold a position split into hours, minutes and seconds next to a separate
         * showTime column. These are only names, so any agreement between those values depends on
         * the code that writes the rows.
         */
        public static final String TABLE_NAME = "question_table";
        public static final String COLUMN_NAME_EXAMID = "examId";
        public static final String COLUMN_NAME_USERID = "userId";
        public static final String COLUMN_NAME_VID = "vid";
        public static final String COLUMN_NAME_SHOW_TIME = "showTime";
        public static final String COLUMN_NAME_HOURS = "hours";
        public static final String COLUMN_NAME_MINUTES = "minutes";
        public static final String COLUMN_NAME_SECONDS = "seconds";
        public static final String COLUMN_NAME_QUESTION = "question";
        public static final String COLUMN_NAME_CHOICES = "choices";
        public static final String COLUMN_NAME_ANSWER = "answer";
        public static final String COLUMN_NAME_SKIP = "skip";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_MP3_URL = "mp3Url";
        public static final String COLUMN_NAME_WRONG_TIME = "wrongTime";
        public static final String COLUMN_NAME_WRONG_SHOW = "wrongShow";
        public static final String COLUMN_NAME_STATUS = "status";
        public static final String COLUMN_NAME_CREATED_TIME = "createdTime";
        public static final String COLUMN_NAME_IS_FROM_DOWNLOAD = "isFromDownload";
        public static final String COLUMN_NAME_SAVE_DATE = "save_date";
        public static final String COLUMN_NAME_WRONG_ANSWER = "wrongAnswer";
        public static final String COLUMN_NAME_ILLUSTRATION = "illustration";
    }

    /**
     * 提交插入/移除题目答案数据库
     */
    public static abstract class FeedQuestionAnswer  implements BaseColumns {
        /**
         * Reuses the examId and vid column names from FeedQuestion, so statements over both tables
         * refer to identical names.
         */
        public static final String TABLE_NAME = "question_answer_table";
        public static final String COLUMN_NAME_EXAMID = "examId";
        public static final String COLUMN_NAME_VID = "vid";
        public static final String COLUMN_NAME_ANSWER_STATUS = "answerStatus";
        public static final String COLUMN_NAME_SAVE_DATE = "save_date";
    }

}
