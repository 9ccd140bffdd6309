/*
 * Drives the app's account screens under Robolectric. Bounded polls idle the main looper between
 * short sleeps. type and click act on an opened activity's views, and requestCode reads the SMS
 * code back from the SMSSDK log. Every activity opened through open is kept in OPEN, so closeAll
 * can destroy it. click and awaitToast reset ShadowToast, so a toast check only sees toasts shown
 * after the last click or awaited toast.
 */
package smc.ng.fristvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import smc.ng.data.access.AccountManager;
import smc.ng.fristvideo.a.R;
import stubs.server.StubServer;

/** Shared steps of the account tests: waiting, typing, the SMS code, a registered and a logged-in user. */
public class Flows {
	private static int seq = (int) (System.nanoTime() % 1000000);

	/** A new phone number, so that tests never meet each other's users on the shared stand-in. */
	public static String newPhone() {
		// The modulo keeps the counter below 10^8 and %08d zero-pads it: a counter at 123456 is
		// raised to 123457 and gives 13900123457.
		return String.format("139%08d", ++seq % 100000000);
	}

	public static void start() throws Exception {
		StubServer.start();
		// Drops log entries kept from earlier tests, so the SMSSDK scans start from this test's
		// messages.
		ShadowLog.clear();
	}

	/** Idles the main looper until the condition holds (bounded). */
	public static void await(Callable<Boolean> c) throws Exception {
		// At most 400 rounds with a 20 ms sleep each, about eight seconds; the sleep lets work on
		// other threads post its result before the next idle.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.call())
				return;
			Thread.sleep(20);
		}
		// One last check after the loop, so a condition that became true during the final sleep
		// still passes; otherwise the test fails with "timed out".
		assertTrue("timed out", c.call());
	}

	/** Waits for a toast with the text since the last awaited one (a later toast may follow it in the same idle). */
	public static void awaitToast(final String text) throws Exception {
		for (int i = 0; i < 400 && !ShadowToast.showedToast(text); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// On success this compares the text with itself; on timeout the failure shows the latest
		// toast as the actual value.
		assertEquals(text, ShadowToast.showedToast(text) ? text : ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks a view; toasts shown before the click are forgotten. */
	public static void click(Activity a, int id) {
		// Without the reset, a matching toast from an earlier step would satisfy the next
		// awaitToast at once.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int smsCount(String phone) {
		int n = 0;
		// Counts only INFO entries containing "phone: ", used as a before-and-after count so a
		// code sent earlier to the same phone is not taken for the new one.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK"))
			if (item.type == Log.INFO && item.msg.contains(phone + ": "))
				n++;
		return n;
	}

	/** Clicks the screen's "get code" button and returns the code the SMS stand-in then logged. */
	public static String requestCode(Activity a, int button, final String phone) throws Exception {
		final int before = smsCount(phone);
		click(a, button);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return smsCount(phone) > before;
			}
		});
		String code = null;
		// Scans every entry for the phone and keeps the last, so the newest code wins; the code is
		// the text after the last space, e.g. "…: 4821" gives "4821".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK"))
			if (item.msg.contains(phone + ": "))
				code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
		return code;
	}

	public static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	private static final List<ActivityController<?>> OPEN = new ArrayList<ActivityController<?>>();

	public static <T extends Activity> T open(Class<T> c, Intent intent) {
		ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
		OPEN.add(ctl);
		shadowOf(Looper.getMainLooper()).idle();
		return ctl.get();
	}

	/** Destroys the screens a test opened, as leaving them would (their SMS handlers go with them). */
	public static void closeAll() {
		for (ActivityController<?> ctl : OPEN) {
			try {
				ctl.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// destroyed or never resumed: nothing left to close
			}
		}
		OPEN.clear();
	}

	/** Ends a test as a user leaving the app would: screens closed, logged out (the session is static). */
	public static void end() {
		closeAll();
		if (loggedIn())
			AccountManager.getInstance().logout();
	}

	/** Registers phone/password through RegisterActivity; the user is then logged in. */
	public static void register(final String phone, String pwd) throws Exception {
		RegisterActivity a = open(RegisterActivity.class);
		type(a, R.id.register_number_et, phone);
		type(a, R.id.code_number_et, requestCode(a, R.id.obtain_btn, phone));
		type(a, R.id.regis_password_et, pwd);
		type(a, R.id.password_again_et, pwd);
		((android.widget.CheckBox) a.findViewById(R.id.agreement_cb)).setChecked(true);
		click(a, R.id.finish_btn);
		awaitToast("注册成功");
		closeAll();
	}

	/** Logs in through MyLoginActivity; returns the screen. */
	public static MyLoginActivity login(String phone, String pwd) {
		MyLoginActivity a = open(MyLoginActivity.class);
		type(a, R.id.login_number_et, phone);
		type(a, R.id.password_et, pwd);
		// Does not wait for the result; callers await the login toast themselves.
		click(a, R.id.truewithdraw_btn);
		return a;
	}

	public static boolean loggedIn() {
		return AccountManager.getInstance().isLoggedIn();
	}
}
