// A plain stand-in for the Vitamio player SDK: its check that the decoder libraries are ready.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	/**
	 * The stand-in's MediaPlayer plays through android.media, which is part of the platform, so
	 * there are no libraries to unpack first and the check passes.
	 */
	public static boolean checkVitamioLibs(Activity context) {
		// Vitamio's own check returns false and starts an unpacking activity until its libraries
		// are ready.
		return true;
	}
}
