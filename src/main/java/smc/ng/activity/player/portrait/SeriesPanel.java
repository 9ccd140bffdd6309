/*
 * Manages the episode picker under the player. It has a compact list in the page and a fuller grid
 * panel that slides up from the bottom when "更多" is tapped. Both lists take their adapters from
 * the episode helper in the activity's play data. A state listener on that helper sets both lists
 * to three columns in landscape and one otherwise, then asks the comment panel to show its input
 * hint. An animating flag, shared by the click listener and the animation listener, ignores taps
 * while a slide is running.
 */
package smc.ng.activity.player.portrait;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.gridview.TableView;

import smc.ng.activity.player.PlayerControls;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

/**
 * 选集面板。<br>
 * 其中，当点击“更多”时，显示 更多选集 页面。
 *
 */
public class SeriesPanel {

	private VideoPlayerActivity activity;
	private PlayerControls controls;
	private View concisePanel;// 简洁 选集
	private View panel;// 更多 选集
	private TableView conciseList;
	private GridView seriesGrid;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	/**
	 * Set true when a slide starts and cleared when either slide ends.
	 */
	private boolean animating;

	public SeriesPanel(VideoPlayerActivity activity, PlayerControls controls, View rootView) {
		this.activity = activity;
		this.controls = controls;
		bindViews(rootView);
	}

	private void bindViews(View rootView) {
		// ---------- 简洁 选集
		concisePanel = rootView.findViewById(R.id.series_panel_concise);
		((LinearLayout.LayoutParams) concisePanel.getLayoutParams()).topMargin = 20;

		TextView conciseText = (TextView) rootView.findViewById(R.id.series_text_concise);
		conciseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		conciseText.setText("选集");
		((RelativeLayout.LayoutParams) conciseText.getLayoutParams()).setMargins(20, 30, 0, 0);

		TextView conciseMore = (TextView) rootView.findViewById(R.id.series_more_concise);// 更多
		conciseMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		conciseMore.setText("更多");
		conciseMore.setOnClickListener(clickListener);
		((RelativeLayout.LayoutParams) conciseMore.getLayoutParams()).setMargins(0, 30, 20, 30);

		conciseList = (TableView) concisePanel.findViewById(R.id.series_list_concise);
		conciseList.setTag(Color.BLACK);
		conciseList.setPadding(20, 30, 20, 20);
		conciseList.setVerticalSpacing(20);
		conciseList.setHorizontalSpacing(20);
		conciseList.setAdapter(activity.getPlayData().getEpisodeHelper().getDigitalAdapter());

		// ---------- 更多 选集
		panel = rootView.findViewById(R.id.series_panel);

		TextView panelText = (TextView) rootView.findViewById(R.id.series_panel_text);// 选集
		panelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		panelText.setText("选集");
		((RelativeLayout.LayoutParams) panelText.getLayoutParams()).setMargins(20, 20, 0, 0);

		View panelClose = panel.findViewById(R.id.series_panel_close);// ×
		panelClose.setOnClickListener(clickListener);
		((RelativeLayout.LayoutParams) panelClose.getLayoutParams()).setMargins(0, 20, 20, 20);

		seriesGrid = (GridView) panel.findViewById(R.id.series_list);
		seriesGrid.setTag(Color.BLACK);
		((RelativeLayout.LayoutParams) seriesGrid.getLayoutParams()).setMargins(20, 30, 20, 0);
		seriesGrid.setVerticalSpacing(20);
		seriesGrid.setHorizontalSpacing(20);
		seriesGrid.setAdapter(activity.getPlayData().getEpisodeHelper().getTextAdapter());

		slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
		slideInAnimation.setAnimationListener(animationListener);

		slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
		slideOutAnimation.setAnimationListener(animationListener);

		// Column counts change only when visible is true, but the comment panel's input hint is
		// requested on every callback.
		activity.getPlayData().getEpisodeHelper().addStateListener(new ResultCallback<Boolean, Boolean>() {
			@Override
			public void onResult(Boolean visible, Boolean landscape) {
				if (visible) {
					if (landscape) {
						conciseList.setNumColumns(3);
						seriesGrid.setNumColumns(3);
					} else {
						conciseList.setNumColumns(1);
						seriesGrid.setNumColumns(1);
					}
				}

				controls.getCommentPanel().showInputHint();
			}
		});
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.series_more_concise:// 简洁页面 更多
					// The panel's visibility is not changed here; it becomes VISIBLE only when the
					// slide-in ends.
					if (!animating) {
						animating = true;
						panel.startAnimation(slideInAnimation);
					}
				break;
				case R.id.series_panel_close:// ×
					if (!animating) {
						animating = true;
						panel.startAnimation(slideOutAnimation);
					}
				break;
			}
		}
	};

	/**
	 * 动画监听
	 */
	private AnimationAdapter animationListener = new AnimationAdapter() {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation == slideInAnimation) {
				panel.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE hides the panel but, unlike GONE, keeps its space in the layout.
				panel.setVisibility(View.INVISIBLE);
			}
			// Cleared after both slides so the next tap on "更多" or × is accepted.
			animating = false;
		}
	};

	/**
	 * 显示简洁 选集 列表
	 */
	public void show() {
		// Affects only the compact panel; the full panel keeps whatever state its last slide left.
		concisePanel.setVisibility(View.VISIBLE);
	}

}
