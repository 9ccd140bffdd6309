/*
 * Keeps one process-wide map from url to Downloader behind a lazily created instance. Every method
 * is synchronized on that instance, so the download worker and other threads see the map
 * consistently.
 */
package smc.ng.data.downloader.manager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import smc.ng.data.downloader.core.Downloader;

/**
 * The download tasks of this process, one per url.
 */
public class DownloadTaskManager {
	private static DownloadTaskManager instance;

	private final Map<String, Downloader> tasks = new HashMap<String, Downloader>();

	private DownloadTaskManager() {
	}

	public static synchronized DownloadTaskManager getInstance() {
		if (instance == null) {
			instance = new DownloadTaskManager();
		}
		return instance;
	}

	/** Null when no task is registered for the url. */
	public synchronized Downloader getDownloader(String url) {
		return tasks.get(url);
	}

	public synchronized boolean hasTask(String url) {
		return tasks.containsKey(url);
	}

	public synchronized void addDownloader(Downloader downloader) {
		// A task with the same url replaces the earlier one, and the earlier download then stops
		// at its next chunk; its file is not deleted here.
		tasks.put(downloader.getUrl(), downloader);
	}

	/** Unregisters the task and deletes what it wrote, so a new task starts from an empty file. */
	public synchronized void removeDownloader(Downloader downloader) {
		tasks.remove(downloader.getUrl());
		new File(downloader.getFileDirectory(), downloader.getFileName()).delete();
	}
}
