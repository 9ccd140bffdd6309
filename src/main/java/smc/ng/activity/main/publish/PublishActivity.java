/*
 * Shows a two-column grid of four publishing choices and a close button, where each choice opens
 * its own screen. After creation the grid slides in and the close button rotates in, once. Closing
 * by button or back key slides the grid out and rotates the button back, and the screen finishes
 * when the slide-out ends. A shared animating flag, set and cleared by the listener on both slide
 * animations, stops a second exit from starting while any slide is running.
 */
package smc.ng.activity.main.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.gridview.TableView;

import smc.ng.activity.camera.ui.record.MediaRecorderActivity;
import smc.ng.activity.tape.TapeActivity;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

public class PublishActivity extends Activity {

	private TableView gridView;
	private View closeButton;

	private boolean pendingEntrance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);

		int width = ApiHelper.getScreenWidth(this);

		// Cell size is a fifth of screen width. On a 1080 px screen that gives item 216, column
		// spacing 64 and side/bottom margin 244 after int truncation.
		int item = width / 5;
		int column = 2;
		int spacingH = (int) (item * 0.3);
		int margin = (int) (item * 1.133);

		gridView = (TableView) findViewById(R.id.list);
		gridView.setHorizontalSpacing(spacingH);
		gridView.setNumColumns(column);
		gridView.setAdapter(new PublishAdapter(this, item));
		gridView.setOnItemClickListener(new TableView.OnItemClickListener() {
			public void onItemClick(View view, int position) {
				// Positions follow the order of cells built by PublishAdapter, so reordering its
				// resource arrays changes which screen each cell opens.
				switch (position) {
				case 0:
					startActivity(new Intent(PublishActivity.this, MediaRecorderActivity.class));
					break;
				case 1:
					startActivity(new Intent(PublishActivity.this, ImgTxtActivity.class));
					break;
				case 2:
					startActivity(new Intent(PublishActivity.this, TapeActivity.class));
					break;
				case 3:
					startActivity(new Intent(PublishActivity.this, LinkActivity.class));
					break;
				default:
					break;
				}
			}
		});
		((RelativeLayout.LayoutParams) gridView.getLayoutParams()).setMargins(margin, 0, margin, margin);

		// animationListener is initialized at its field declaration, so it already exists here.
		// The rotations get no listener, so only the slides toggle animating.
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
		slideInAnimation.setDuration(300);
		slideInAnimation.setInterpolator(new OvershootInterpolator());
		slideInAnimation.setAnimationListener(animationListener);
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		slideOutAnimation.setDuration(300);
		slideOutAnimation.setInterpolator(new AnticipateInterpolator());
		slideOutAnimation.setAnimationListener(animationListener);

		// Pivoting at the view centre with fillAfter keeps the close button turned 135 degrees
		// after the rotate-in; the rotate-out returns it to 0.
		rotateInAnimation = new RotateAnimation(0.0f, 135.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateInAnimation.setDuration(300);
		rotateInAnimation.setFillAfter(true);
		rotateOutAnimation = new RotateAnimation(135.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateOutAnimation.setDuration(300);
		rotateOutAnimation.setFillAfter(true);

		closeButton = findViewById(R.id.btn_close);
		// The close button is square at 12 percent of width, 129 px on a 1080 px screen.
		closeButton.getLayoutParams().width = (int) (width * 0.12);
		closeButton.getLayoutParams().height = closeButton.getLayoutParams().width;
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!animating) {
					gridView.startAnimation(slideOutAnimation);
					closeButton.startAnimation(rotateOutAnimation);
				}
			}
		});

		// Marks that the entrance still has to run; onResume consumes it.
		pendingEntrance = true;
	}

	protected void onResume() {
		super.onResume();
		// The flag is cleared on first use, so returning from a launched screen does not replay
		// the entrance. The button starts turning after 100 ms and the grid slides in after 300
		// ms.
		if (pendingEntrance) {
			pendingEntrance = false;
			closeButton.postDelayed(new Runnable() {
				public void run() {
					closeButton.startAnimation(rotateInAnimation);
				}
			}, 100);
			gridView.postDelayed(new Runnable() {
				public void run() {
					gridView.startAnimation(slideInAnimation);
				}
			}, 300);
		}
	}

	private Animation slideInAnimation, slideOutAnimation;
	private RotateAnimation rotateInAnimation, rotateOutAnimation;
	private boolean animating;
	private AnimationAdapter animationListener = new AnimationAdapter() {
		public void onAnimationStart(Animation animation) {
			animating = true;
		}

		// When the slide-out ends, the grid is hidden, the screen finishes, and the exit
		// transition is replaced by a fade with no enter animation.
		public void onAnimationEnd(Animation animation) {
			if (slideInAnimation == animation) {
				gridView.setVisibility(View.VISIBLE);
			} else if (slideOutAnimation == animation) {
				gridView.setVisibility(View.INVISIBLE);
				finish();
				overridePendingTransition(0, R.anim.alpha_out);
			}
			animating = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so no key reaches default handling. Back runs the same exit
		// as the close button, and only while no slide is running.
		if (!animating) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				gridView.startAnimation(slideOutAnimation);
				closeButton.startAnimation(rotateOutAnimation);
			}
		}
		return true;
	}
}
