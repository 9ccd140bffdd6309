// A plain stand-in for the VCamera video-recording SDK: its set-up. It keeps the video cache
// folder, makes it on initialize and names it to the recorder. (com.yixia.camera.R is not part of it: aapt writes that.)
package com.yixia.camera;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class VCamera {
	private static String videoCachePath;
	private static boolean debug;

	public static void setVideoCachePath(String path) {
		videoCachePath = path;
	}

	public static String getVideoCachePath() {
		return videoCachePath;
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void initialize(Context context, int level) {
		boolean ready = videoCachePath != null && (new File(videoCachePath).isDirectory() || new File(videoCachePath).mkdirs());
		if (debug) {
			Log.d("VCamera", "initialized for " + context.getPackageName() + " (" + level + "), cache "
					+ videoCachePath + (ready ? "" : " not writable"));
		}
	}
}
