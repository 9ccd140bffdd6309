// A plain stand-in for the Vitamio player SDK: the screen that unpacks its decoder libraries. The
// stand-in's decoder is the platform's own, so there is nothing to unpack: it returns at once.
package io.vov.vitamio.activity;

import android.app.Activity;
import android.os.Bundle;

public class InitActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
