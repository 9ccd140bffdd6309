/*
 * Small dialog-like activity that prompts the user to bind an account. onCreate shrinks its window
 * to a fraction of the screen and lets touches outside reach what is behind, while asking to be
 * told of them; onTouchEvent closes the activity on such an outside touch. The bind button opens
 * BindingActivity and closes this one, and the delete button just closes it.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

public class BindDialogShow extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// NOT_TOUCH_MODAL passes touches outside the window to the windows behind, while
		// WATCH_OUTSIDE_TOUCH still delivers an ACTION_OUTSIDE event here, which onTouchEvent
		// turns into finish.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.activity_bindingdialog);
		DisplayMetrics dmM = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dmM);
		// The window is 75% of the screen width and 35% of its height, truncated to ints; a 1080
		// by 1920 display gives 810 by 672 pixels.
		int widths = (int) (dmM.widthPixels * 0.75);
		int heights = (int) (dmM.heightPixels * 0.35);

		WindowManager.LayoutParams windowAttributes = getWindow()
				.getAttributes();
		windowAttributes.width = widths;
		windowAttributes.height = heights;
		windowAttributes.alpha = 1.0f;
		windowAttributes.dimAmount = 0.5f;
		getWindow().setAttributes(windowAttributes);

		initViews();
	}

	/***
	 * 初始化布局和控件
	 */
	private void initViews() {
		Button toBindButton = (Button) findViewById(R.id.toBind_btn);
		toBindButton.setOnClickListener(this);

		Button deleteButton = (Button) findViewById(R.id.delet_iv);
		toBindButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		deleteButton.setOnClickListener(this);
		TextView bindTitleTextView = (TextView) findViewById(R.id.bindTitle_tv);
		bindTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ApiHelper.textSize);
		TextView bindTextView = (TextView) findViewById(R.id.bind_tv);
		bindTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ApiHelper.marginLarge);

	}

	/**
	 * 控件点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delet_iv:
			finish();
			break;
		case R.id.toBind_btn:
			startActivity(new Intent(BindDialogShow.this, BindingActivity.class));
			// Finishing after starting BindingActivity keeps this prompt out of the back stack.
			finish();
			break;

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside touches close the prompt, and every other touch goes to the default handling.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

}
