/*
 * Runs the app's five-tab main screen, where four tabs show fragments and the middle tag, Tab3, is
 * added with no fragment class and opens PublishActivity instead. Tab changes store the tag in the
 * static currentTabTag and stop the shared VideoPlayer unless it reports it should keep playing.
 * The static pendingTabSwitch flag is set by the Tab3 listener or by requestTabSwitch, and the
 * next onResume consumes it by selecting currentTabTag. A back press goes first to the current
 * page, then to a two-press exit that plays an animation and restarts the app.
 */
package smc.ng.activity.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.StatsAgent;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.view.CustomFragmentTabHost;
import com.ng.custom.view.animation.AnimationAdapter;

import io.vov.vitamio.LibsChecker;

import smc.ng.activity.main.mediaself.subscription.SubscriptionFragment;
import smc.ng.activity.main.publish.PublishActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.ClientInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.player.VideoPlayer;

public class MainActivity extends FragmentActivity {

	private CustomFragmentTabHost tabHost;
	/**
	 * Set once the exit animation starts, so that further back presses are swallowed and the
	 * restart is scheduled only once.
	 */
	private boolean exiting;
	/**
	 * Time of the last back press that showed the exit hint. A second press within 2000 ms of it
	 * exits.
	 */
	private long lastBackPressTime;

	/**
	 * Static so that requestTabSwitch can set it before this screen resumes. Every tab change also
	 * overwrites it.
	 */
	private static String currentTabTag;
	private static boolean pendingTabSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' pages are handed views and players that a restored page would lack, so a
		// recreated screen builds its fragments anew.
		super.onCreate(null);

		// When the library check returns false, the rest of setup is skipped.
		if (!LibsChecker.checkVitamioLibs(this)) {
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // This must run before setContentView, because the platform rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        StatsAgent.setAutoActivityTracking(false);

        this.tabHost = (CustomFragmentTabHost) findViewById(android.R.id.tabhost);
		// Binds the host to the fragment manager and to the container the tab fragments go into.
		// This has to come before any addTab.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		tabHost.setEmptyTab("Tab3", new CustomFragmentTabHost.OnEmptyTabSelectedListener() {
			@Override
			public void onSelected() {
				// Makes onResume reselect currentTabTag after the publish screen closes.
				pendingTabSwitch = true;
				startActivity(new Intent(MainActivity.this,
						PublishActivity.class));
				MainActivity.this.overridePendingTransition(R.anim.alpha_in, 0);
			}
		});

		tabHost.addTab(
				tabHost.newTabSpec("Tab1").setIndicator(createTabIndicator("首页", R.drawable.selector_main_btn_home)),
				MediaSelfFragment.class,
				null);

		tabHost.addTab(
				tabHost.newTabSpec("Tab2").setIndicator(createTabIndicator("订阅", R.drawable.selector_main_btn_subscribe)),
				SubscriptionFragment.class,
				null);

		tabHost.addTab(
				tabHost.newTabSpec("Tab3").setIndicator(View.inflate(this, R.layout.item_main_tab_empty, null)),
				null,
				null);

		tabHost.addTab(
				tabHost.newTabSpec("Tab4").setIndicator(createTabIndicator("精选", R.drawable.selector_main_btn_handpick)),
				HomeFragment.class,
				null);

		tabHost.addTab(
				tabHost.newTabSpec("Tab5").setIndicator(createTabIndicator("我的", R.drawable.selector_main_btn_my)),
				MyFragment.class,
				null);

		// Playback stops on a tab change unless the player asks to keep playing.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				currentTabTag = tabId;

				if (!VideoPlayer.shouldKeepPlaying()) {
					VideoPlayer.stop();
				}
			}
		});

		currentTabTag = tabHost.getCurrentTabTag();

		// When the server names a download file and a version above the installed versionCode, the
		// update prompt opens. For example, installed 12 with server 13 opens it, while server 12
		// does not.
		ApiHelper.fetchClientInfo(this, new ResultCallback<Void, ClientInfo>() {
			@Override
			public void onResult(Void o, ClientInfo result) {
				if (isFinishing() || result == null) {
					return;
				}

				// If the package lookup fails, the code stays 0, so any positive server version
				// counts as newer.
				int versionCode = 0;
				try {
					versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				if (!TextUtils.isEmpty(result.getFilepath()) && versionCode < result.getVersion()) {
					Intent intent = new Intent(MainActivity.this, UpdateRemindActivity.class);
					intent.putExtra("updateUrl", result.getFilepath());
					intent.putExtra("forceUpdate", result.getForceupdate() > 0);
					intent.putExtra("message", result.getDescription());
					startActivity(intent);

					MainActivity.this.overridePendingTransition(R.anim.alpha_in, 0);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsAgent.onResume(this);

		// Cleared before switching, so each request causes one switch.
		if (pendingTabSwitch) {
			pendingTabSwitch = false;
			tabHost.setCurrentTabByTag(currentTabTag);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsAgent.onPause(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation values other than portrait and landscape leave the tab bar as it is.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			tabHost.setVisibility(View.VISIBLE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tabHost.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Indexes 0 and 3 are Tab1 and Tab4 in add order. Their pages may consume back
			// themselves, for example to close an open panel.
			if (tabHost.getCurrentTab() == 0 || 3 == tabHost.getCurrentTab()) {
				Fragment currentFragment = tabHost.getFragment(tabHost.getCurrentTab());
				if (currentFragment instanceof HomeFragment) {
					HomeFragment fragment = (HomeFragment) currentFragment;
					if (fragment.handleBack()) {
						return true;
					}
				} else if (currentFragment instanceof MediaSelfFragment) {
					MediaSelfFragment fragment = (MediaSelfFragment) currentFragment;
					if (fragment.handleBackPress()) {
						return true;
					}
				}
			}

			if (exiting) {
				return true;
			}

			// A press in landscape only returns to portrait. Otherwise a press more than 2000 ms
			// after the last hint shows the hint again, and a closer press exits. For example,
			// presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms show the hint twice.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 横向的话切换成竖向
			} else if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
				this.lastBackPressTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			} else {
				VideoPlayer.stop();
				Animation ani = AnimationUtils.loadAnimation(this, R.anim.tv_off);
				ani.setAnimationListener(new AnimationAdapter() {
					@Override
					public void onAnimationEnd(Animation animation) {
						StatsAgent.onExit(MainActivity.this);
						ApiHelper.restartApp(MainActivity.this);
					}
				});
				((View) findViewById(R.id.realtabcontent).getParent()).startAnimation(ani);
				this.exiting = true;
			}

			// Every back-key branch returns true, so the default back handling never runs.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private View createTabIndicator(String text, int iconId) {
		View indicator = View.inflate(this, R.layout.item_main_tab_normal, null);
		((ImageView) indicator.findViewById(R.id.tab_icon)).setImageResource(iconId);
		TextView textView = (TextView) indicator.findViewById(R.id.tab_text);
        // The label size comes from toScaledSize with factor 0.028 and is applied in sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.toScaledSize(this, 0.028f));
		textView.setText(text);

		return indicator;
	}

	/**
	 * Only stores the tag and the flag. The switch happens on the next onResume, so calling this
	 * while the screen is in front has no effect until it resumes again.
	 */
	public static void requestTabSwitch(String tag) {
		pendingTabSwitch = true;
		currentTabTag = tag;
	}

}
