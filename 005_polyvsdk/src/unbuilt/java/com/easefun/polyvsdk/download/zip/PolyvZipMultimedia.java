/*
 * Holds the fixed description of one zip download of a video: its IDs, bitrate, number of files
 * inside the zip, network URL entries, and target directory and file name. Every value is set once
 * by the constructor and only read afterwards, with the directory and name readable only within
 * this package.
 */
package com.easefun.polyvsdk.download.zip;

import com.easefun.polyvsdk.net.PolyvNetUrlVO;

import java.util.ArrayList;

public class PolyvZipMultimedia {
    
    // ======================== 属性变量区 ========================
    /**
     * 视频ID
     */
    private final String videoId;
    /**
     * 播放ID
     */
    private final String playId;
    /**
     * 码率
     */
    private final int bitrate;

    /**
     * zip 中包含的文件数
     */
    private final int inZipFileCount;
    
    /**
     * Target directory and file name, readable only through the package-private getters below.
     */
    private final String fileDir;
    
    private final String fileName;
    
    /**
     * The list reference passed in is stored as is, so the caller and this object share one list.
     */
    private final ArrayList<PolyvNetUrlVO> netUrlVOS;
    // ======================== 构造器方法区 ========================
    public PolyvZipMultimedia(String playId, String videoId, int bitrate, int inZipFileCount,
                              ArrayList<PolyvNetUrlVO> netUrlVOS, String fileDir, String fileName) {
        // The constructor takes playId before videoId and checks nothing, so nulls and negative
        // counts are stored unchanged.
        this.videoId = videoId;
        this.playId = playId;
        this.bitrate = bitrate;
        this.inZipFileCount = inZipFileCount;
        this.netUrlVOS = netUrlVOS;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }
    
    // ======================== 自定义公用方法区 ========================
    public String getPlayId() {
        return playId;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getInZipFileCount() {
        return inZipFileCount;
    }

    /**
     * Returns the shared list itself, so a change made through it shows up for every holder of
     * this object.
     */
    public ArrayList<PolyvNetUrlVO> getNetUrlVOS() {
        return netUrlVOS;
    }

    /**
     * Package-private, like getFileName, so code outside this package cannot see where the file is
     * stored.
     */
    String getFileDir() {
        return fileDir;
    }

    String getFileName() {
        return fileName;
    }
    
    @Override
    public String toString() {
        // The fields appear in constructor argument order, with playId first.
        return "PolyvZipMultimedia{" +
                "playId='" + playId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", bitrate=" + bitrate +
                ", inZipFileCount=" + inZipFileCount +
                ", netUrlVOS=" + netUrlVOS +
                ", fileDir='" + fileDir + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
