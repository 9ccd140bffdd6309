/*
 * Drives the share sheet between Flows.start and Flows.end. shareIntent turns a ShareInfo into
 * Gson text in the share_info extra. sheet opens ShareActivity and idles the main looper so the
 * platform grid exists, and pick clicks one grid cell by position. Each test follows what that
 * pick starts: a toast, the Weibo editor, or the report screen, with toasts read through
 * ShadowToast.
 */
package com.ng.custom.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import smc.ng.activity.inform.InformActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.activity.Flows;

/** Sharing from the share sheet to each platform, the Weibo editor, and the report screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void setUp() throws Exception {
		Flows.start();
	}

	@After
	public void tearDown() {
		Flows.end();
	}

	/** The intent MediaSelfAdapter builds for a video. */
	private static Intent shareIntent() {
		// setUrl(1, 201, 0) sets the id 201 that the report intent later carries as videoId.
		ShareInfo info = new ShareInfo(RuntimeEnvironment.getApplication(), "作者", 1);
		info.setName("清晨的菜市场");
		info.setDescription("简介");
		info.setPoster("http://img.videoapp.example:8080/a.png");
		info.setUrl(1, 201, 0);
		return new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("share_info",
				ApiHelper.getGson().toJson(info));
	}

	private static ShareActivity sheet() {
		ShareActivity a = Flows.open(ShareActivity.class, shareIntent());
		// Idling runs what the sheet posted to the main looper, so the grid exists before pick
		// looks it up.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void pick(ShareActivity a, int position) {
		// R.id.list holds rows of four cells: position / 4 picks the row and position % 4 the
		// cell, so 5 gives row 1, cell 1.
		android.view.ViewGroup table = (android.view.ViewGroup) a.findViewById(R.id.list);
		((android.view.ViewGroup) table.getChildAt(position / 4)).getChildAt(position % 4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls through Flows.await until the latest toast starts with prefix; any text after the
	 * prefix is ignored.
	 */
	private static void awaitToastStarting(final String prefix) throws Exception {
		Flows.await(new Callable<Boolean>() {
			public Boolean call() {
				String t = ShadowToast.getTextOfLatestToast();
				return t != null && t.startsWith(prefix);
			}
		});
	}

	/**
	 * Registers a bare package with the shadow package manager, so the share code finds that
	 * client installed.
	 */
	private static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void shareToMomentsWeChatQZoneAndQQOnceTheirClientsAreThere() throws Exception {
		ShareActivity a = sheet();
		pick(a, 0);
		// Without the clients, cell 0 answers with the install-WeChat-first toast and cell 3 with
		// the install-QQ-first toast.
		awaitToastStarting("请先安装微信客户端");
		pick(a, 3);
		awaitToastStarting("请先安装QQ客户端");
		install("com.tencent.mm");
		install("com.tencent.mobileqq");
		for (int p = 0; p < 4; p++) {
			// The reset makes the await see this pick's toast, not the success toast left by the
			// previous pick.
			ShadowToast.reset();
			pick(a, p);
			Flows.awaitToast("分享成功！");
		}
		// Sharing to these four platforms leaves the sheet open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void editAndPostToWeibo() throws Exception {
		ShareActivity a = sheet();
		pick(a, 4);
		// The Weibo cell finishes the sheet at once and starts the editor, whose intent is
		// replayed into ShareEditActivity.
		assertTrue(a.isFinishing());
		ShareEditActivity edit = Flows.open(ShareEditActivity.class, shadowOf(a).getNextStartedActivity());
		EditText text = (EditText) edit.findViewById(R.id.share_text);
		// The editor prefills text that starts with the app's hashtag.
		assertTrue(text.getText().toString().startsWith("#头条影音#"));
		text.setText("");
		edit.findViewById(R.id.btn_publish).performClick();
		// Empty text is refused: publishing leaves the editor open.
		assertFalse(edit.isFinishing());
		text.setText("好看");
		edit.findViewById(R.id.btn_publish).performClick();
		Flows.awaitToast("分享成功！");
		assertTrue(edit.isFinishing());
	}

	@Test
	public void reportTheSharedContent() throws Exception {
		ShareActivity a = sheet();
		pick(a, 5);
		Intent report = shadowOf(a).getNextStartedActivity();
		// The report intent carries the id set by setUrl as videoId.
		assertEquals(201, report.getIntExtra("videoId", 0));
		InformActivity inform = Flows.open(InformActivity.class, report);
		inform.findViewById(R.id.inform_submit).performClick();
		// Submitting with no reason chosen is refused with a toast; after the first radio button
		// is checked, the next submit succeeds and finishes the screen.
		assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
		RadioGroup reasons = (RadioGroup) inform.findViewById(R.id.inform_reasons);
		reasons.check(reasons.getChildAt(0).getId());
		inform.findViewById(R.id.inform_submit).performClick();
		Flows.awaitToast("举报成功");
		assertTrue(inform.isFinishing());
	}
}
