/*
 * Downloads a remote file into local storage and reports progress through a Downloader shared with
 * DownloadTaskManager. onStartCommand registers the intent's Downloader as soon as the intent
 * arrives. onHandleIntent later fetches the registered object by url and updates that object
 * rather than its own extra, so other holders of it see the size, the completed bytes and the
 * finished or failed flag change.
 */
package smc.ng.data.downloader;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.manager.DownloadTaskManager;

/**
 * Downloads the Downloader given as extra "data" (action "smc.ng.downloader.clientupdate") into
 * its file, one task after another on the service's worker thread. Progress, the end and a failure
 * are kept in the task registered with DownloadTaskManager, where ClientUpdateActivity reads them.
 */
public class DownloadService extends IntentService {

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Registered at once, so that the task is known while it waits for the worker thread.
		Downloader downloader = (Downloader) intent.getSerializableExtra("data");
		// A null extra registers nothing, and onHandleIntent then finds no task and returns.
		if (downloader != null) {
			DownloadTaskManager.getInstance().addDownloader(downloader);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Downloader sent = (Downloader) intent.getSerializableExtra("data");
		// The lookup is by url, so if a later intent replaced the task for this url, the newer
		// Downloader is the one downloaded; a task removed before its turn makes this return.
		Downloader downloader = sent == null ? null : DownloadTaskManager.getInstance().getDownloader(sent.getUrl());
		if (downloader == null) {
			return;
		}
		HttpURLConnection connection = null;
		try {
			File directory = new File(downloader.getFileDirectory());
			// The mkdirs result is ignored; if the directory cannot be made, opening the output
			// file throws and the task is marked failed.
			directory.mkdirs();
			connection = (HttpURLConnection) new URL(downloader.getUrl()).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			// Any status other than 200 becomes an IOException, so the catch below marks the task
			// failed.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			// getContentLength gives -1 when the length is unknown; the end-of-stream step below
			// then sets the size.
			downloader.setSize(connection.getContentLength());
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(new File(directory, downloader.getFileName()));
			try {
				byte[] buffer = new byte[8192];
				long completed = 0;
				int n;
				// Stops when the task was removed (a new one for the same url replaces it).
				while ((n = in.read(buffer)) != -1
						&& DownloadTaskManager.getInstance().getDownloader(downloader.getUrl()) == downloader) {
					out.write(buffer, 0, n);
					completed += n;
					downloader.setCompletedSize(completed);
				}
				// n is -1 only when the stream ended; leaving the loop because the task was
				// replaced keeps n positive, so finished stays unset.
				if (n == -1) {
					// Example: with no length header the size is -1, and after 5000 bytes it
					// becomes 5000.
					if (downloader.getSize() <= 0) {
						downloader.setSize(completed);
					}
					downloader.setFinished(true);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			downloader.setFailed(true);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
