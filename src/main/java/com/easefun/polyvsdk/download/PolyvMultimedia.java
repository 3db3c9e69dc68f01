package com.easefun.polyvsdk.download;

/**
 * The type Polyv multimedia.
 */
public class PolyvMultimedia {
	/** 文件的直接链接 */
	private final String url;
	/** 文件存储的文件夹路径 */
	private final String fileDir;
	/** 文件的文件名 */
	private final String fileName;
	/** 文件的mime */
	private final String mime;

	/**
	 * Instantiates a new Polyv multimedia.
	 *
	 * @param url     被下载资源的直接链接路径
	 * @param fileDir 下载到本地的文件夹路径
	 * @param fileName     下载的文件保存到本地的文件名
	 */
	public PolyvMultimedia(String url, String fileDir, String fileName) {
		// mime defaults to an empty string, not null.
		this(url, fileDir, fileName, "");
	}

	/**
	 * Instantiates a new Polyv multimedia.
	 *
	 * @param url     被下载资源的直接链接路径
	 * @param fileDir 下载到本地的文件夹路径
	 * @param fileName     下载的文件保存到本地的文件名
	 * @param mime 文件的mime type
	 */
	public PolyvMultimedia(String url, String fileDir, String fileName, String mime) {
		// Values are stored without checks, so null or empty arguments are kept and returned
		// as-is. All fields are final, so an instance never changes after construction.
		this.url = url;
		this.fileDir = fileDir;
		this.fileName = fileName;
		this.mime = mime;
	}

	@Override
	public String toString() {
		// The full url and paths appear in the output, so logging this exposes them.
		return "PolyvMultimedia{" +
				"url='" + url + '\'' +
				", fileDir='" + fileDir + '\'' +
				", fileName='" + fileName + '\'' +
				", mime='" + mime + '\'' +
				'}';
	}

	/**
	 * Gets url.
	 *
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Gets file dir.
	 *
	 * @return the file dir
	 */
	public String getFileDir() {
		return fileDir;
	}

	/**
	 * Gets file name.
	 *
	 * @return the file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Gets mime.
	 *
	 * @return the mime
	 */
	public String getMime() {
		return mime;
	}
}
