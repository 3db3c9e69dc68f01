/*
 * Holds the SQL fragments the open helpers join into CREATE TABLE statements, the shared date
 * format for save_date values, and one nested class of column names per table. Each nested class
 * implements BaseColumns, which adds its _ID and _COUNT names. The question, answer and progress
 * stores pass TABLE_NAME and the column constants straight to query, replace and delete, so these
 * names must match the tables already on disk.
 */
package com.easefun.polyvsdk.database;

import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 存储相关的constants
 */
public final class DatabaseConstants {

    /**
     * Each type and constraint fragment starts with a space so it can be appended right after a
     * column name or another fragment; COMMA has none because it always follows a fragment
     * directly.
     */
    public static final String	TYPE_INTEGER	         = " integer";
    public static final String	TYPE_TINYINT	         = " tinyint";
    public static final String	TYPE_SMALLINT	         = " smallint";
    public static final String	TYPE_BIGINT		         = " bigint";
    public static final String	TYPE_DOUBLE		         = " double";
    public static final String	TYPE_BOOLEAN	         = " boolean";
    /**
     * A format string: String.format(TYPE_VARCHAR, 40) yields " varchar(40)".
     */
    public static final String	TYPE_VARCHAR	         = " varchar(%d)";
    public static final String	TYPE_TEXT		         = " text";
    public static final String	TYPE_TIMESTAMP	         = " timestamp";
    /**
     * The helpers append PRIMARY_KEY before NOT_NULL, giving " primary key not null".
     */
    public static final String	NOT_NULL		         = " not null";
    public static final String	PRIMARY_KEY		         = " primary key";
    public static final String	COMMA			         = ",";
    /**
     * One shared instance formats every save_date as zero-padded 24-hour text; since the fields
     * are fixed-width and ordered from year to second, two such strings sort as text in time
     * order, which the overdue deletes depend on.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

    /**
     * 视频数据表
     */
    public static abstract class VideoTable implements BaseColumns {

        /**
         * Name of the video table whose columns follow; vid, status, save_date and isFromDownload
         * use the same column text as in the question table.
         */
        public static final String	TABLE_NAME			= "video_table";

        public static final String VID               = "vid";
        public static final String TITLE			 = "title";
        public static final String DURATION          = "duration";
        public static final String FILESIZE          = "filesize";
        public static final String PACKAGE_URL       = "packageUrl";
        public static final String FIRST_IMAGE       = "first_image";

        public static final String FULL_MP4			 = "fullmp4";
        public static final String MP4				 = "mp4";

        public static final String HLS				 = "hls";
        public static final String HLS_INDEX		 = "hlsIndex";
        public static final String HLS_LEVEL		 = "hlsLevel";

        public static final String HLS2				 = "hls2";
        public static final String HLS_INDEX2		 = "hlsIndex2";

        public static final String HLS15X			 = "hls15X";
        public static final String HLS15X_INDEX		 = "hls15XIndex";

        public static final String SEED				 = "seed";
        public static final String SEED_CONST		 = "seed_const";
        public static final String PLAYER            = "player";
        public static final String SWF_LINK          = "swf_link";

        public static final String DF_NUM            = "df_num";
        public static final String CATA_TREE         = "cataTree";
        //分类id
        public static final String CATA_ID           = "cataId";
        public static final String INTERACTIVE_VIDEO = "interactive_video";

        public static final String TEASER_URL        = "teaser_url";
        public static final String TEASER_SHOW       = "teaser_show";
        public static final String TEASER_TIME       = "teaser_time";
        public static final String SETTING_TYPE      = "setting_type";

        public static final String OUTFLOW           = "outflow";
        public static final String TIMEOUT_FLOW      = "timeoutflow";
        public static final String VALID_URL         = "validUrl";

        //保存时间
        public static final String SAVE_DATE         = "save_date";
        public static final String TIMESTAMP         = "timestamp";

        public static final String PLAY_SOURCE_URL      = "play_source_url";
        public static final String SOURCE_FILESIZE      = "source_filesize";

        public static final String AD_MATTER         = "adMatter";
        public static final String OPEN_DANMU        = "openDanmu";
        public static final String KEEP_SOURCE = "keepsource";
        public static final String RATIO             = "ratio";

        public static final String TS_FILE_SIZE      = "tsFileSize";
        public static final String MY_BR             = "my_br";
        public static final String OUT_BR            = "out_br";
        public static final String RESOLUTION        = "resolution";
        public static final String ENABLE_HOST       = "enable_host";
        public static final String DISABLE_HOST      = "disable_host";

        public static final String VIDEO_LINK        = "videolink";
        public static final String STATUS            = "status";

        public static final String IS_FROM_DOWNLOAD  = "isFromDownload";
        public static final String VIDEO_SRT             = "videoSRT";
    }

    /**
     * 视频播放进度表
     */
    public static abstract class VideoProgressTable implements BaseColumns {
        /**
         * VideoProgressOpenHelper makes vid the primary key, so each video keeps exactly one
         * progress value.
         */
        public static final String TABLE_NAME = "video_progress_table";

        public static final String VID = "vid";
        /**
         * Stored as an integer column and read back with getInt.
         */
        public static final String PROGRESS = "progress";
        //保存时间
        public static final String SAVE_DATE = "save_date";
    }

    /**
     * 问题表
     */
    public static abstract class QuestionTable implements BaseColumns {

        /**
         * These columns match QuestionOpenHelper's CREATE statement one for one, including
         * save_date, which is written on insert but not read back by listQuestion.
         */
        public static final String TABLE_NAME = "question_table";

        public static final String	EXAM_ID       = "examId";
        public static final String	USER_ID       = "userId";
        public static final String	VID           = "vid";
        public static final String	SHOW_TIME     = "showTime";
        public static final String	HOURS         = "hours";
        public static final String	MINUTES       = "minutes";
        public static final String	SECONDS       = "seconds";
        public static final String	QUESTION      = "question";
        public static final String	CHOICES       = "choices";
        public static final String	ANSWER        = "answer";
        public static final String	SKIP          = "skip";
        public static final String	TYPE          = "type";
        public static final String	MP3_URL       = "mp3Url";
        public static final String	WRONG_TIME    = "wrongTime";
        public static final String	WRONG_SHOW    = "wrongShow";
        public static final String	STATUS        = "status";
        public static final String	CREATED_TIME  = "createdTime";
        
        /**
         * Stored as boolean 1 or 0; deleteOverdueQuestion removes only rows where it is 0.
         */
        public static final String	IS_FROM_DOWNLOAD       = "isFromDownload";
        //保存时间
        public static final String SAVE_DATE = "save_date";
    }

    /**
     * 问题回答表
     */
    public static abstract class QuestionAnswerTable implements BaseColumns {
        /**
         * Answer rows keep a vid, an exam id and an integer answerStatus, plus the save_date that
         * QuestionAnswerStore.deleteOverdue compares against.
         */
        public static final String	TABLE_NAME		= "question_answer_table";

        public static final String	EXAM_ID			= "examId";
        public static final String	VID				= "vid";
        public static final String	ANSWER_STATUS	= "answerStatus";
        //保存时间
        public static final String SAVE_DATE = "save_date";
    }
}
