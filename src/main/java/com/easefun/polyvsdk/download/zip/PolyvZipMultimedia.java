/*
 * Holds one zip-packaged media download as an immutable set of values: play and video identifiers,
 * bitrate, a count of files inside the zip, the network URL entries, and the target directory and
 * file name. The constructor sets every field once and the getters only read them back, so
 * instances can be passed between download steps without changing.
 */
package com.easefun.polyvsdk.download.zip;

import com.easefun.polyvsdk.net.PolyvNetUrlVO;

import java.util.ArrayList;

public class PolyvZipMultimedia {
    private final String playId;
    private final String videoId;
    private final int bitrate;

    private final int inZipFileCount;
    private final ArrayList<PolyvNetUrlVO> netUrlVOS;
    private final String fileDir;
    private final String fileName;


    public PolyvZipMultimedia(String playId, String videoId, int bitrate, int inZipFileCount, ArrayList<PolyvNetUrlVO> netUrlVOS, String fileDir, String fileName) {
        this.playId = playId;
        this.videoId = videoId;
        this.bitrate = bitrate;
        this.inZipFileCount = inZipFileCount;
        // The list reference is stored as given, not copied, so later changes by the caller show
        // through getNetUrlVOS.
        this.netUrlVOS = netUrlVOS;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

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

    public ArrayList<PolyvNetUrlVO> getNetUrlVOS() {
        return netUrlVOS;
    }

    /**
     * Package-private, so only classes in this zip package can read the destination directory and
     * file name.
     */
    String getFileDir() {
        return fileDir;
    }

    String getFileName() {
        return fileName;
    }


    @Override
    public String toString() {
        // Prints each field, with the URL list shown through the list's own toString.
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
