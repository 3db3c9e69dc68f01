/*
 * Immutable holder for one extra media file to download: its source url, target directory, file
 * name and mime type.
 */
package com.easefun.polyvsdk.download;

public class PolyvMultimedia {
    private final String url;
    private final String fileDir;
    private final String fileName;
    private final String mime;

    public PolyvMultimedia(String url, String fileDir, String fileName) {
        // Mime defaults to an empty string rather than null for objects built with this
        // constructor.
        this(url, fileDir, fileName, "");
    }

    public PolyvMultimedia(String url, String fileDir, String fileName, String mime) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
        this.mime = mime;
    }

    @Override
    public String toString() {
        // Builds a one-line description of all four fields, for logging.
        StringBuilder sb = new StringBuilder();
        sb.append("Multimedia { url=").append(url)
                .append(", fileDir=").append(fileDir)
                .append(", fileName=").append(fileName)
                .append(", mime=").append(mime).append("]");

        return sb.toString();
    }

    public String getUrl() {
        return url;
    }

    public String getFileDir() {
        return fileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMime() {
        return mime;
    }
}
