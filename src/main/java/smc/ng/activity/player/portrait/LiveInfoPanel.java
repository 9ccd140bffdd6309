/*
 * Drives the portrait live-channel panel. It binds and styles the channel header, today's program
 * list and a slide-up panel that pages through the schedule by day, and it connects these views to
 * the live helper taken from the activity's play data. Page selections go to that helper. Its
 * day-loaded callback moves the tab indicator and switches between the list and an empty-state
 * text. The rewind entrance and the more button slide the schedule panel in, and the close button
 * slides it out; one animation listener re-enables the buttons when each slide ends.
 * updateChannelInfo fills the header and asks the helper to load the week.
 */
package smc.ng.activity.player.portrait;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.listview.LinearLayoutForListView;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;
import com.ng.custom.util.image.ImageLoader;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.helper.ProgramSchedule;
import smc.ng.activity.player.portrait.live.LiveProgramPagerAdapter;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

/**
 * 直播信息面板，包括:<br>
 * 频道名称、观看人数、节目单、往期回看入口等信息
 *
 */
public class LiveInfoPanel {
	private VideoPlayerActivity activity;
	private ImageView icon;// 频道图标
	private TextView liveName;// 频道名
	private TextView spectatorText;// 观看人数
	private TextView rewindEntrance;// 往期回看入口
	private TextView moreButton;// 更多节目预告
	private LinearLayoutForListView programList;// 当天节目列表
	private TextView emptyText;// 节目单为空时显示
	/**
	 * Set VISIBLE before the slide-in starts so that the animation can be seen, and set GONE only
	 * after the slide-out has finished.
	 */
	private View programPanel;// 更多节目预告整体页面
	private View programPanelClose;// ×
	private ViewPager programPager;// ViewPager
	private LiveProgramPagerAdapter programPagerAdapter;// ViewPager适配器
	private TabPageIndicator programIndicator;// ViewPager指示标志
	/**
	 * Both slides share animationListener, which tells them apart by object identity.
	 */
	private Animation slideInAnimation;// 更多节目预告整体页面滑入
	private Animation slideOutAnimation;// 更多节目预告整体页面滑出

	/**
	 * Binding runs at once, so rootView must already hold every id looked up in bindViews, and the
	 * activity's play data must already provide a live helper.
	 */
	public LiveInfoPanel(VideoPlayerActivity activity, View rootView) {
		this.activity = activity;
		bindViews(rootView);
	}

	private void bindViews(View rootView) {
		// 显示面板
		rootView.findViewById(R.id.live_panel).setVisibility(View.VISIBLE);
		// setPadding and the margins take raw pixels, so these gaps do not scale with screen
		// density.
		rootView.findViewById(R.id.live_info_panel).setPadding(20, 30, 20, 30);
		((LinearLayout.LayoutParams) rootView.findViewById(R.id.live_info_panel).getLayoutParams()).bottomMargin = 20;

		icon = (ImageView) rootView.findViewById(R.id.live_icon);

		liveName = (TextView) rootView.findViewById(R.id.live_name);
		liveName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

		spectatorText = (TextView) rootView.findViewById(R.id.live_spectator);
		spectatorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

		TextView programText = (TextView) rootView.findViewById(R.id.live_program_text);
		programText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		programText.setText("节目单");

		rewindEntrance = (TextView) rootView.findViewById(R.id.live_rewind_entrance);
		// clickListener is a field initializer, and Java runs field initializers before the
		// constructor body, so it is already non-null when bindViews registers it here.
		rewindEntrance.setOnClickListener(clickListener);
		rewindEntrance.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		rewindEntrance.setText("往期回看");
		((View) rewindEntrance.getParent()).setPadding(20, 30, 20, 0);

		moreButton = (TextView) rootView.findViewById(R.id.live_program_more);
		moreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
		moreButton.setText("+更多节目预告");
		moreButton.setOnClickListener(clickListener);
		moreButton.setPadding(0, 20, 0, 20);

		emptyText = (TextView) rootView.findViewById(R.id.empty);
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		emptyText.setText("节目单走丢了，搜寻中...");
		((RelativeLayout.LayoutParams) emptyText.getLayoutParams()).height = ApiHelper.getScreenHeight(activity) / 5;

		programList = (LinearLayoutForListView) rootView.findViewById(R.id.live_program_list);
		// The list uses the helper's today adapter, and onDayLoaded below checks the same adapter
		// to decide whether to show the list or the empty text.
		programList.setAdapter(activity.getPlayData().getLiveHelper().getTodayAdapter());
		programList.setOnItemClickListener(activity.getPlayData().getLiveHelper().itemClickListener);

		programPanel = rootView.findViewById(R.id.live_program_panel);
		programPanel.findViewById(R.id.live_program_text_panel).setPadding(20, 30, 20, 40);

		TextView programPanelText = (TextView) rootView.findViewById(R.id.live_program_panel_text);
		programPanelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		programPanelText.setText("节目单");

		programPanelClose = rootView.findViewById(R.id.live_program_panel_close);
		programPanelClose.setOnClickListener(clickListener);

		programPagerAdapter = new LiveProgramPagerAdapter(activity);

		programPager = (ViewPager) rootView.findViewById(R.id.live_program_pager);
		programPager.setAdapter(programPagerAdapter);
		// Keeps up to seven pages on each side of the current one alive, so swiping between days
		// does not rebuild them.
		programPager.setOffscreenPageLimit(7);

		programIndicator = (TabPageIndicator) rootView.findViewById(R.id.live_program_indicator);
		programIndicator.setTextConfig(ApiHelper.textSize, true);
		programIndicator.setVisibility(View.VISIBLE);
		programIndicator.setViewPager(programPager);
		// Selecting a page tells the live helper which day is chosen; the page index is passed
		// directly as the day.
		programIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				activity.getPlayData().getLiveHelper().setSelectedDay(pos);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// When a day finishes loading, the indicator jumps to that day. Both branches set both
		// views, so exactly one of the list and the empty text is visible at a time.
		activity.getPlayData().getLiveHelper().setDayListener(new ProgramSchedule.OnDayLoadedListener() {
			@Override
			public void onDayLoaded(int day) {
				programIndicator.setCurrentItem(day);
				if (activity.getPlayData().getLiveHelper().getTodayAdapter().isEmpty()) {
					programList.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					emptyText.setVisibility(View.GONE);
					programList.setVisibility(View.VISIBLE);
				}
			}
		});

		initAnimations();
	}

	/**
	 * Must run before any click can start a slide, because the click handlers call startAnimation
	 * with these fields.
	 */
	private void initAnimations() {
		slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
		slideInAnimation.setAnimationListener(animationListener);

		slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
		slideOutAnimation.setAnimationListener(animationListener);
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.live_rewind_entrance:// 往期回看入口
					// Both openers are disabled so the slide-in cannot be restarted while it runs;
					// onAnimationEnd re-enables them.
					rewindEntrance.setEnabled(false);
					moreButton.setEnabled(false);
					programPanel.setVisibility(View.VISIBLE);
					programPanel.startAnimation(slideInAnimation);
				break;
				// Opens the same panel in the same way as the rewind entrance.
				case R.id.live_program_more:// 更多节目预告
					rewindEntrance.setEnabled(false);
					moreButton.setEnabled(false);
					programPanel.setVisibility(View.VISIBLE);
					programPanel.startAnimation(slideInAnimation);
				break;
				case R.id.live_program_panel_close:// ×
					// Close stays disabled until the slide-out ends. The panel stays visible while
					// it slides and becomes GONE only in onAnimationEnd.
					programPanelClose.setEnabled(false);
					programPanel.startAnimation(slideOutAnimation);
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
			// Any animation other than the slide-in takes the else branch; only the slide-out is
			// registered besides it.
			if (slideInAnimation == animation) {
				rewindEntrance.setEnabled(true);
				moreButton.setEnabled(true);
				programPanel.setVisibility(View.VISIBLE);
			} else {
				programPanelClose.setEnabled(true);
				programPanel.setVisibility(View.GONE);
			}
		}
	};

	public void updateChannelInfo() {
		// ----- 频道图标
		String coverUrl = ApiHelper.resizeImageUrl(activity.getPlayData().getChannel().getChannelLogo(), icon.getWidth(), icon.getHeight());
		activity.getImageLoader().load(coverUrl, new ImageLoader.ImageLoadCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String url) {
				// A null bitmap leaves the icon as it was.
				if (bitmap != null) {
					icon.setImageBitmap(bitmap);
				}
			}
		});
		// ----- 频道名
		liveName.setText(activity.getPlayData().getChannel().getChannelName());
		// ----- 观看人数
		spectatorText.setText("20000人围观");
		// ----- 节目单
		activity.getPlayData().getLiveHelper().loadWeek();
	}
}
