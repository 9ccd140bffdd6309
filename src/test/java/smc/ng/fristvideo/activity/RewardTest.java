/*
 * Walks tipping and withdrawing through the app's screens under Robolectric, with AppServer
 * answering the reward and withdrawal requests. Each test is bracketed by Flows.start and
 * Flows.end and uses the helpers imported statically from Flows, such as register, login, open,
 * click, type, await and awaitToast. tip and uploadAvatar build the state that the record screens
 * show later, and showsAvatar, textIs and finishing build the conditions that await polls. In
 * AppServer a tip is stored only after completePayments(true), and a balance is the stored tips
 * received less the stored withdrawals, rounded to cents.
 */
package smc.ng.fristvideo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static smc.ng.fristvideo.activity.Flows.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.ftp.FtpUploader;
import com.ng.custom.util.http.LateAnswers;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;
import stubs.server.AppServer;
import stubs.server.FtpStub;

/** Tipping a creator, the sent and received rewards with the balance, withdrawals and their history. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

	@Before
	public void setUp() throws Exception {
		Flows.start();
	}

	@After
	public void tearDown() {
		Flows.end();
	}

	/**
	 * A new bare Activity on each call, used as the context for showRewardDialog and as the place
	 * where the activities it starts are recorded, so getNextStartedActivity sees only that call's
	 * intent.
	 */
	private static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Tips the creator 'amountIndex' (0 = 1元 … 3 = 10元) through ApiHelper.showRewardDialog and GiveDialog. */
	private static void tip(UserInfo creator, int amountIndex) throws Exception {
		ApiHelper.showRewardDialog(host(), creator, "201");
		Dialog d = ShadowDialog.getLatestDialog();
		// String.valueOf(d) is the failure message, so a wrong dialog type shows which dialog came
		// up.
		assertTrue(String.valueOf(d), d instanceof GiveDialog);
		RadioGroup amounts = (RadioGroup) d.findViewById(R.id.give_amounts);
		// The amount is picked by the id of the group's child at amountIndex; the main test's tips
		// at indexes 3 and 1 add up to the 12 it checks, so index 1 is 2 yuan.
		amounts.check(amounts.getChildAt(amountIndex).getId());
		// Older toasts are cleared, so the success toast awaited next can only come from this
		// click.
		ShadowToast.reset();
		d.findViewById(R.id.give_btn).performClick();
		awaitToast("打赏成功");
		// A completed tip closes the dialog, unlike the unpaid try in the main test, which leaves
		// it open.
		assertFalse(d.isShowing());
	}

	/** Gives the logged-in user a 40x40 avatar uploaded to the FTP host, as the account screen does. */
	private static void uploadAvatar() throws Exception {
		UserInfo user = AccountManager.getInstance().getCurrentUser();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 40 by 40 RGB image with no alpha channel, which the JDK's JPEG writer accepts; its
		// width is what showsAvatar checks for later.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		FtpUploader client = new FtpUploader();
		assertTrue(ApiHelper.loginFtp(client));
		// The file lands at logo/reward/<id>.jpg in the FTP folder; AppServer's picture host
		// serves it back from that path, and its updateUser turns the path into a full
		// picture-host address.
		client.upload("/logo/reward", new ByteArrayInputStream(jpeg.toByteArray()), user.getId() + ".jpg", null);
		client.disconnect();
		// A one-element array lets the anonymous callback hand the new head image out; the wait
		// ends once it holds a non-null value.
		final String[] result = {null};
		AccountManager.getInstance().updateUserInfo(host(), "logo/reward/" + user.getId() + ".jpg", user, null,
				user.getDescription(), user.getSex(), new ResultCallback<Integer, UserInfo>() {
					public void onResult(Integer status, UserInfo updated) {
						result[0] = updated.getHeadimg();
					}
				});
		await(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
	}

	/** Whether a reward row shows the uploaded avatar, not the placeholder portrait or picture. */
	private static Callable<Boolean> showsAvatar(final View row) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Only a BitmapDrawable background 40 pixels wide counts, so no background or any
				// other picture reads as false and the wait goes on.
				android.graphics.drawable.Drawable icon = row.findViewById(R.id.user_icon).getBackground();
				return icon instanceof android.graphics.drawable.BitmapDrawable
						&& ((android.graphics.drawable.BitmapDrawable) icon).getBitmap().getWidth() == 40;
			}
		};
	}

	private static String text(Activity a, int id) {
		// Also reads EditTexts, which are TextViews, as withdrawalLimits does for the amount
		// field.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tipACreatorThenSeeItSentAndReceivedAndWithdrawIt() throws Exception {
		// The creator's phone is kept so the test can log back in as the creator later.
		String creatorPhone = newPhone();
		// Started before the first upload, which logs in to the FTP host.
		FtpStub.start();
		register(creatorPhone, "pw");
		uploadAvatar();
		UserInfo creator = AccountManager.getInstance().getCurrentUser();
		// The second registration makes the payer the current user, which is why the creator's
		// UserInfo was taken just before it.
		register(newPhone(), "pw");
		uploadAvatar();
		// the pay platform completes no payment unless told to
		ApiHelper.showRewardDialog(host(), creator, "201");
		Dialog unpaid = ShadowDialog.getLatestDialog();
		RadioGroup amounts = (RadioGroup) unpaid.findViewById(R.id.give_amounts);
		amounts.check(amounts.getChildAt(0).getId());
		unpaid.findViewById(R.id.give_btn).performClick();
		awaitToast("支付未完成");
		// AppServer answers the unpaid tip without storing it, so the dialog stays open and the
		// records later count only the two paid tips.
		assertTrue(unpaid.isShowing());
		unpaid.dismiss();
		// From here tips are stored: 10 and then 2 yuan, which make the 12 checked below.
		AppServer.completePayments(true);
		tip(creator, 3);
		tip(creator, 1);

		MyGiveAcrivity mine = open(MyGiveAcrivity.class);
		await(textIs(mine, R.id.tip_info, "发出打赏2次，共（元）"));
		assertEquals(12f, Float.parseFloat(text(mine, R.id.money_count)), 0.001);
		// the newest row: to whom, from which work, how much
		ListView sent = (ListView) mine.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_view);
		View first = sent.getAdapter().getView(sent.getHeaderViewsCount(), null, sent);
		assertEquals(creator.getName(), ((TextView) first.findViewById(R.id.userName)).getText().toString());
		assertEquals("来自：清晨的菜市场", ((TextView) first.findViewById(R.id.comefrom)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.forRmb)).getText().toString().endsWith("元"));
		// the rows show the avatars uploaded before the tips, the payee's here, the payer's when received
		await(showsAvatar(first));

		// Logging out and back in as the creator lets the same screen show the creator's side,
		// whose received tab is opened next.
		AccountManager.getInstance().logout();
		login(creatorPhone, "pw");
		awaitToast("登录成功");
		mine = open(MyGiveAcrivity.class);
		click(mine, R.id.get_tv);

		// the withdraw button hands the balance on
		final GetFragmnt got = (GetFragmnt) mine.getSupportFragmentManager().getFragments().get(1);
		// The received fragment (index 1) fills in after its answers arrive; 12.0 is AppServer's
		// balance, 10 + 2 received less 0 withdrawn.
		await(new Callable<Boolean>() {
			public Boolean call() {
				View v = got.getView();
				return v != null && "12.0".equals(((TextView) v.findViewById(R.id.money_count)).getText().toString())
						&& "收到打赏2次，共（元）".equals(((TextView) v.findViewById(R.id.tip_info)).getText().toString());
			}
		});
		ListView received = (ListView) got.getView().findViewById(R.id.list_view);
		// The received row shows the payer's uploaded avatar, as the sent row showed the payee's.
		await(showsAvatar(received.getAdapter().getView(received.getHeaderViewsCount(), null, received)));
		got.getView().findViewById(R.id.btn_withdrawals).performClick();
		Intent toWithdraw = shadowOf(mine).getNextStartedActivity();
		assertEquals(12f, toWithdraw.getFloatExtra("amount", 0), 0.001);
		GetRmbWithdrawalsActivity w = open(GetRmbWithdrawalsActivity.class, toWithdraw);
		// 3 of the 12 is asked for; AppServer reads the amount in cents and takes 300, which is at
		// least 200, at most 200000 and within the balance, so the withdrawal is stored and the
		// screen finishes.
		type(w, R.id.getRmb_et, "3");
		click(w, R.id.truewithdraw_btn);
		await(finishing(w));
		WithDrawalsActivity history = open(WithDrawalsActivity.class, shadowOf(w).getNextStartedActivity());
		final ListView list = (ListView) history.findViewById(R.id.withdrawals_list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		int row = list.getHeaderViewsCount();
		list.performItemClick(null, row, 0);
		AlreadyWithdrawals done = open(AlreadyWithdrawals.class, shadowOf(history).getNextStartedActivity());
		// The record shows the 3 withdrawn, since AppServer stores the cents divided by 100.
		assertEquals("3.0", text(done, R.id.SymbolRmb_tv));
	}

	@Test
	public void tippingNeedsALoginAndAnOwnOrBoundAccount() throws Exception {
		// A creator with only an id; without a login, showRewardDialog toasts and opens the login
		// screen instead of the dialog.
		UserInfo creator = new UserInfo();
		creator.setId(1);
		Activity a = host();
		ApiHelper.showRewardDialog(a, creator, "7");
		assertEquals("请登录后使用打赏功能", ShadowToast.getTextOfLatestToast());
		assertEquals(MyLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		MyLoginActivity login = open(MyLoginActivity.class);
		// A third-party login; AppServer's loginThird gives a new third-party user id 0 and only a
		// thirdId, and for such an account showRewardDialog opens BindDialogShow.
		click(login, R.id.qq_iv);
		awaitToast("登录成功！");
		// A new host, so the intent read next comes from this second call.
		a = host();
		ApiHelper.showRewardDialog(a, creator, "7");
		assertEquals(BindDialogShow.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawalLimits() throws Exception {
		register(newPhone(), "pw");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GetRmbWithdrawalsActivity.class);
		// The balance comes in as the amount extra, so no tips are needed to reach the limits.
		i.putExtra("amount", 2500f);
		GetRmbWithdrawalsActivity w = open(GetRmbWithdrawalsActivity.class, i);
		assertEquals("可用余额￥2500.0", text(w, R.id.getRmb_exceed));
		type(w, R.id.getRmb_et, "1.5");
		assertFalse(w.findViewById(R.id.truewithdraw_btn).isEnabled());
		// below 2 yuan nothing is sent, even through the click
		click(w, R.id.truewithdraw_btn);
		// About half a second, 25 idles 20 ms apart, for any request or toast the click might
		// cause.
		for (int n = 0; n < 25; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("单笔提现不能低于2元", ShadowToast.getTextOfLatestToast());
		// Over 2000 disables the button as well, and the label shows the single-withdrawal cap in
		// place of the balance.
		type(w, R.id.getRmb_et, "2001");
		assertFalse(w.findViewById(R.id.truewithdraw_btn).isEnabled());
		assertEquals("输入金额不能超过2000", text(w, R.id.getRmb_exceed));
		// Within 2000 but above the 2500.0 balance gives the other message.
		type(w, R.id.getRmb_et, "2600");
		assertEquals("输入金额超过可用金额", text(w, R.id.getRmb_exceed));
		click(w, R.id.allExtract_tv);
		assertEquals("2500.0", text(w, R.id.getRmb_et));
		// 2 is the smallest amount that enables the button.
		type(w, R.id.getRmb_et, "2");
		assertTrue(w.findViewById(R.id.truewithdraw_btn).isEnabled());
		// a cleared field holds no amount, not the 2 typed before
		type(w, R.id.getRmb_et, "");
		assertFalse(w.findViewById(R.id.truewithdraw_btn).isEnabled());
		type(w, R.id.getRmb_et, "2");
		// Intents left from earlier steps are dropped, so the assertNull below sees only what this
		// click starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// the server holds no such balance for a new user: it refuses, the screen stays
		click(w, R.id.truewithdraw_btn);
		// AppServer checks the cents in order: below 200, above 200000, then above the balance;
		// 200 passes the first two and fails the last against a balance of 0, and any toast ends
		// the wait.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertFalse(w.isFinishing());
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void tappingThePortraitInAReceivedRecordOpensThePayersHome() throws Exception {
		// in the data file 老周 (id 2) tipped 小鱼 (id 1) twice
		login("13800000001", "123456");
		awaitToast("登录成功");
		// The seeded payee's received tab, opened as in the main test.
		MyGiveAcrivity mine = open(MyGiveAcrivity.class);
		click(mine, R.id.get_tv);
		final GetFragmnt got = (GetFragmnt) mine.getSupportFragmentManager().getFragments().get(1);
		// The view is null until the fragment has made it; then a data row past the headers and
		// footers is awaited.
		await(new Callable<Boolean>() {
			public Boolean call() {
				View v = got.getView();
				if (v == null)
					return false;
				ListView l = (ListView) v.findViewById(R.id.list_view);
				return l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount();
			}
		});
		ListView received = (ListView) got.getView().findViewById(R.id.list_view);
		View row = received.getAdapter().getView(received.getHeaderViewsCount(), null, received);
		assertEquals("老周", ((TextView) row.findViewById(R.id.userName)).getText().toString());
		// Earlier intents are cleared, so the next one read is the portrait tap's.
		shadowOf(mine).clearNextStartedActivities();
		row.findViewById(R.id.user_icon).performClick();
		Intent home = shadowOf(mine).getNextStartedActivity();
		assertEquals(MediaSelfHomeActivity.class.getName(), home.getComponent().getClassName());
		// 2 is the payer's user id taken from the row, not the logged-in user's.
		assertEquals(2, home.getIntExtra("media_self_id", 0));
		// another user's home, as a visitor: no owner's tools on the payer's works
		assertTrue(home.getBooleanExtra("visitor", false));
	}

	@Test
	public void leavingTheRecordsBeforeTheyAnswerShowsNothing() throws Exception {
		// a new user has neither sent nor received a tip: both lists answer empty, which toasts "加载失败"
		register(newPhone(), "pw");
		// Answers left from the registration are let through and their toasts cleared, so only
		// toasts from the records screen could count below.
		LateAnswers.settle();
		ShadowToast.reset();
		ActivityController<MyGiveAcrivity> records;
		// the reward host answers under this lock: no answer can come before the screen is gone
		synchronized (AppServer.class) {
			records = Robolectric.buildActivity(MyGiveAcrivity.class).setup();
			records.pause().stop().destroy();
		}
		// the answers reach the main looper and their callbacks run, for fragments no longer added
		LateAnswers.settle();
		// Zero toasts counted since the reset above.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/**
	 * True once the activity has called finish.
	 */
	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/**
	 * A missing view reads as false, so the wait goes on rather than throwing.
	 */
	private static Callable<Boolean> textIs(final Activity a, final int id, final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				TextView v = (TextView) a.findViewById(id);
				return v != null && s.equals(v.getText().toString());
			}
		};
	}
}
