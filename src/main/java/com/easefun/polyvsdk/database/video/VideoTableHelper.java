/*
 * Defines the SQLite schema for the cached video table and manages its lifecycle through
 * SQLiteOpenHelper. The CREATE statement is built once in a static initializer by appending each
 * column definition. A composite primary key on vid and native_is_secure follows the columns, so
 * one vid may hold two rows that differ in that flag. Every column is declared not null with no
 * default, so any insert must supply a value for each column. Whenever the stored schema version
 * differs from the one passed to the constructor, in either direction, the table is dropped and
 * recreated, which discards all cached rows.
 */
package com.easefun.polyvsdk.database.video;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/**
 * 视频数据表助手
 */
class VideoTableHelper extends SQLiteOpenHelper {
    /**
     * 创建数据表sql
     */
    private static final String CREATE_TABLE_SQL;
    /**
     * 删除数据表sql
     */
    private static final String DROP_TABLE_SQL;

    static {
        // IF EXISTS keeps the drop from failing when the table is absent.
        DROP_TABLE_SQL = "DROP TABLE IF EXISTS video_table";

        StringBuilder builder = new StringBuilder();
        // if not exists makes the statement a no-op when the table is already there, so onCreate
        // cannot fail on an existing table.
        builder.append("create table if not exists ").append("video_table").append(" (");
        //vid
        builder.append("vid").append(String.format(Locale.US, " varchar(%d)", 40)).append(" not null").append(",");
        //视频码率
        builder.append("out_br").append(" integer").append(" not null").append(",");
        //预览图
        builder.append("teaser_url").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",");
        //swf地址
        builder.append("swf_link").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",");
        //hls级别
        builder.append("hlsLevel").append(String.format(Locale.US, " varchar(%d)", 10)).append(" not null").append(",");
        //码率
        builder.append("my_br").append(" integer").append(" not null").append(",");
        // Every column definition ends with a comma because the primary key clause follows the
        // last column. A new column must be appended before that clause and keep its trailing
        // comma.
        builder.append("status").append(" integer").append(" not null").append(",");
        builder.append("seed").append(" integer").append(" not null").append(",");
        //视频播放地址
        builder.append("videolink").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",");
        //字幕地址
        builder.append("videoSRT").append(String.format(Locale.US, " varchar(%d)", 375)).append(" not null").append(",");
        //视频mp4链接
        builder.append("mp4").append(String.format(Locale.US, " varchar(%d)", 375)).append(" not null").append(",");
        //分辨率
        builder.append("resolution").append(String.format(Locale.US, " varchar(%d)", 50)).append(" not null").append(",");
        builder.append("teaser_show").append(" integer").append(" not null").append(",");
        //hls索引
        builder.append("hlsIndex").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",");
        // String.format uses Locale.US so the width digits are always ASCII; under some default
        // locales %d would produce other digit characters and break the SQL.
        builder.append("hls").append(String.format(Locale.US, " varchar(%d)", 400)).append(" not null").append(",");
        //下载码率数量
        builder.append("df_num").append(" integer").append(" not null").append(",");
        //是否交互式互动
        builder.append("interactive_video").append(" boolean").append(" not null").append(",");
        //文件大小
        builder.append("filesize").append(String.format(Locale.US, " varchar(%d)", 50)).append(" not null").append(",");
        //时长
        builder.append("duration").append(String.format(Locale.US, " varchar(%d)", 10)).append(" not null").append(",");
        //视频标题
        builder.append("title").append(String.format(Locale.US, " varchar(%d)", 200)).append(" not null").append(",");
        //视频第一帧图片
        builder.append("first_image").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",");
        //宽高比
        builder.append("ratio").append(" double").append(" not null").append(",");
        //禁止(切换)线路
        builder.append("disable_host").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",");
        //播放器版本
        builder.append("player").append(String.format(Locale.US, " varchar(%d)", 200)).append(" not null").append(",");
        //是否弹幕数据返回
        builder.append("openDanmu").append(" integer").append(" not null").append(",");
        // A column declared boolean gets numeric affinity in SQLite, so Java booleans written
        // through ContentValues are stored as 1 or 0.
        builder.append("outflow").append(" boolean").append(" not null").append(",");
        //广告数据
        builder.append("adMatter").append(" text").append(" not null").append(",");
        builder.append("validUrl").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",");
        //下载设置类型
        builder.append("setting_type").append(" integer").append(" not null").append(",");
        builder.append("teaser_time").append(" integer").append(" not null").append(",");
        builder.append("enable_host").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",");
        builder.append("timeoutflow").append(" boolean").append(" not null").append(",");
        builder.append("isFromDownload").append(" boolean").append(" not null").append(",");
        //更新时间
        builder.append("save_date").append(" timestamp").append(" not null").append(",");
        builder.append("fullmp4").append(" integer").append(" not null").append(",");
        //ts文件大小
        builder.append("tsFileSize").append(String.format(Locale.US, " varchar(%d)", 50)).append(" not null").append(",");
        //分类树
        builder.append("cataTree").append(String.format(Locale.US, " varchar(%d)", 30)).append(" not null").append(",");
        //分类id
        builder.append("cataId").append(" bigint").append(" not null").append(",");
        builder.append("hls15XIndex").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",");
        builder.append("hls15X").append(String.format(Locale.US, " varchar(%d)", 400)).append(" not null").append(",");
        builder.append("seed_const").append(" integer").append(" not null").append(",");
        builder.append("hlsIndex2").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",");
        builder.append("hls2").append(String.format(Locale.US, " varchar(%d)", 400)).append(" not null").append(",");
        builder.append("packageUrl").append(String.format(Locale.US, " varchar(%d)", 400)).append(" not null").append(",");
        builder.append("keepsource").append(String.format(Locale.US, " varchar(%d)", 10)).append(" not null").append(",");
        builder.append("play_source_url").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",");
        // bigint gets integer affinity in SQLite, so this column holds full 64-bit long values.
        builder.append("source_filesize").append(" bigint").append(" not null").append(",");
        builder.append("timestamp").append(" bigint").append(" not null").append(",");
        //音频链接地址
        builder.append("aac_link").append(String.format(Locale.US, " varchar(%d)", 150)).append(" not null").append(",");

        // The varchar widths here, such as 1150, are declared only; SQLite does not enforce them,
        // so longer strings are stored whole.
        builder.append("videokeyframes").append(String.format(Locale.US, " varchar(%d)", 1150)).append(" not null").append(",");

        builder.append("cdnTypes").append(String.format(Locale.US, " varchar(%d)", 1150)).append(" not null").append(",");

        builder.append("tsCdns").append(String.format(Locale.US, " varchar(%d)", 1150)).append(" not null").append(",");
        builder.append("hls_backup").append(String.format(Locale.US, " varchar(%d)", 1150)).append(" not null").append(",");
        // httpdns ttl
        builder.append("httpdns_ttl").append(" integer").append(" not null").append(",");
        //音频文件大小(aac)
        builder.append("aac_filesize").append(" bigint").append(" not null").append(",");

        // native_is_secure is the second half of the composite primary key declared after the
        // columns, so it must be set on every insert to identify a row together with vid.
        builder.append("native_is_secure").append(" boolean").append(" not null").append(",");

        builder.append("ppt").append(String.format(Locale.US, " varchar(%d)", 10)).append(" not null").append(",");

        // 播放心跳请求间隔
        builder.append("reportFreq").append(" integer").append(" not null").append(",");

        builder.append("hlsDrmVersion").append(" integer").append(" not null").append(",");

        // "播放器相关错误码"
        builder.append("playerErrorcode").append(String.format(Locale.US, " varchar(%d)", 10)).append(" not null").append(",");

        // "播放器相关错误-中文提示"
        builder.append("playerErrorTipsZhCN").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",");

        // "播放器相关错误-英文提示"
        builder.append("playerErrorTipsEn").append(String.format(Locale.US, " varchar(%d)", 100)).append(" not null").append(",");

        //联合主键
        builder.append(" primary key").append("(").append("vid").append(",").append("native_is_secure").append(")");
        // Closes the column list opened on the create line; the primary key clause just before it
        // is the only entry without a trailing comma.
        builder.append(")");
        // The SQL is built once per class load, so every helper instance shares the same
        // statement.
        CREATE_TABLE_SQL = builder.toString();
    }

    /**
     * The caller chooses the database file name and version, and that version decides whether
     * onUpgrade or onDowngrade runs.
     */
    public VideoTableHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the database has no table version yet; it also runs
        // from the upgrade and downgrade paths after the drop.
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Dropping instead of migrating means any version increase loses all cached video rows, which
     * must then be fetched again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级时删除旧表
        db.execSQL(DROP_TABLE_SQL);

        // 创建新表
        onCreate(db);
    }

    /**
     * The default onDowngrade in SQLiteOpenHelper throws. This override rebuilds the table
     * instead, so opening with a lower version also clears the rows.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 降级时同样删表, 重新创建表
        db.execSQL(DROP_TABLE_SQL);

        // 创建新表
        onCreate(db);
    }
}
