/*
 * Describes one download: url, directory and file name are fixed at construction, while size,
 * completed bytes and the finished and failed flags are updated by the download worker as it runs.
 */
package smc.ng.data.downloader.core;

import java.io.Serializable;

/**
 * One download task: the remote url, the local file it is written to and its progress. It travels
 * to the download service as an intent extra ("data"); the service registers its own copy with
 * DownloadTaskManager and updates that copy while it downloads.
 */
public class Downloader implements Serializable {
	/**
	 * Kept fixed so that a serialized copy read back on the service side matches this class.
	 */
	private static final long serialVersionUID = 1L;

	private String url;
	private String fileDirectory;
	private String fileName;
	private String type;
	/**
	 * The progress fields are volatile because the worker thread writes them while other threads
	 * poll them.
	 */
	private volatile long size;
	private volatile long completedSize;
	/**
	 * finished and failed are separate flags; a download cut short because its task was replaced
	 * ends with neither set.
	 */
	private volatile boolean finished;
	private volatile boolean failed;

	public Downloader(String url, String icon, String name, String fileDirectory, String fileName) {
		this.url = url;
		this.fileDirectory = fileDirectory;
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public String getFileDirectory() {
		return fileDirectory;
	}

	public String getFileName() {
		return fileName;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** Total bytes as the server reported them; 0 or less while unknown. */
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getCompletedSize() {
		return completedSize;
	}

	public void setCompletedSize(long completedSize) {
		this.completedSize = completedSize;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}
}
