/*
 * Follows the device tilt to set the screen orientation, unless locked. Each angle band maps to
 * one orientation, and the angles between bands are ignored. The last sensed orientation is
 * remembered, so a request is made only when the band changes.
 */
package smc.ng.activity.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * 跟随重力感应切换横竖屏；锁定时不旋转，手势也不响应
 */
public class LockController extends OrientationEventListener {
	private Activity activity;
	private LockMode mode = LockMode.NORMAL;
	/** 上次感应到的方向，方向改变时才切换，按钮切换的横竖屏不会被立即改回 */
	private int sensorOrientation = -1;

	public LockController(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void setMode(LockMode mode) {
		this.mode = mode;
	}

	public boolean isLocked() {
		return LockMode.LOCK == mode;
	}

	@Override
	public void onOrientationChanged(int degrees) {
		if (ORIENTATION_UNKNOWN == degrees || isLocked()) {
			return;
		}
		int orientation;
		// Example: 90° gives reverse landscape and 270° landscape. Angles such as 45° or 200° fall
		// in gaps and keep the current orientation, which avoids flipping back and forth near a
		// boundary.
		if (degrees > 60 && degrees < 120) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		} else if (degrees > 240 && degrees < 300) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (degrees < 30 || degrees > 330) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {
			return;
		}
		// Compares with the last sensed value, not the screen, so an orientation set some other
		// way stays until the tilt moves into a different band.
		if (orientation != sensorOrientation) {
			sensorOrientation = orientation;
			activity.setRequestedOrientation(orientation);
		}
	}

	public enum LockMode {
		NORMAL, LOCK
	}
}
