/*
 * Immutable description of one download: source URL, target directory, file name and a MIME type.
 * MP4Downloader builds its final and temporary file paths from the directory and name, and
 * toString prints all four fields.
 */
package com.easefun.polyvsdk.download;

public class Multimedia {

	private final String url;
	private final String fileDir;
	private final String fileName;
	private final String mime;

	public Multimedia(String url, String fileDir, String fileName) {
		// Without a MIME type, the field holds an empty string.
		this(url, fileDir, fileName, "");
	}

	public Multimedia(String url, String fileDir, String fileName, String mime) {
		this.url = url;
		this.fileDir = fileDir;
		this.fileName = fileName;
		this.mime = mime;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("Multimedia { ");
		builder.append("url=").append(url).append(", ");
		builder.append("fileDir=").append(fileDir).append(", ");
		builder.append("fileName=").append(fileName).append(", ");
		builder.append("mime=").append(mime);
		builder.append(" }");

		return builder.toString();
	}

	public String getUrl() {
		return this.url;
	}

	public String getFileDir() {
		return this.fileDir;
	}

	public String getFileName() {
		return this.fileName;
	}

	public String getMime() {
		return mime;
	}

}
