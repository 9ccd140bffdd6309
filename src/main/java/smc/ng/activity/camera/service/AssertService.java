/*
 * Empties the VCamera video cache folder on a background thread, creating the folder if it is
 * absent, then stops the service.
 */
package smc.ng.activity.camera.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yixia.camera.VCamera;

import java.io.File;

/**
 * Readies the video cache folder that VCamera was given: makes it and deletes the recordings an
 * earlier run left there (a recording is published by upload, so none is kept), then stops.
 */
public class AssertService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = VCamera.getVideoCachePath();
				if (path != null) {
					File directory = new File(path);
					// Only plain files are removed and subfolders stay; if the folder neither
					// exists nor can be made, nothing is listed.
					File[] files = directory.isDirectory() || directory.mkdirs() ? directory.listFiles() : null;
					if (files != null) {
						for (File file : files) {
							if (file.isFile()) {
								file.delete();
							}
						}
					}
				}
				// Stopping by startId ends the service only if no later start has arrived.
				stopSelf(startId);
			}
		}).start();
		// The system does not restart the service if it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
