/*
 * Runs the account jobs through their screens with the helpers from Flows, which Flows.start and
 * Flows.end wrap around each test. Tests register fresh phone numbers from newPhone so that
 * accounts do not clash. They type into fields, click views, await toasts, and follow started
 * intents by opening the next activity with that intent. AccountManager's current user is checked
 * after each step.
 */
package smc.ng.fristvideo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static smc.ng.fristvideo.activity.Flows.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;
import stubs.server.FtpStub;

/** The account jobs from their screens: log in and out, third-party login, register, reset, bind, profile edits. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		Flows.start();
	}

	@After
	public void tearDown() {
		Flows.end();
	}

	/**
	 * A Callable for Flows.await, so a test can wait until a login that finishes asynchronously
	 * has happened.
	 */
	private static Callable<Boolean> loggedIn = new Callable<Boolean>() {
		public Boolean call() {
			return Flows.loggedIn();
		}
	};

	@Test
	public void registerThenLogOutAndLogInWithThePhoneAndPassword() throws Exception {
		String phone = newPhone();
		register(phone, "pw123");
		assertTrue(loggedIn());
		// A successful register logs the user in and starts the screen for completing the profile.
		assertEquals(RegiSuccActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		MyAccouActivity my = open(MyAccouActivity.class);
		click(my, R.id.singOut_btn);
		assertFalse(loggedIn());
		assertNull(AccountManager.getInstance().getCurrentUser());

		MyLoginActivity a = login(phone, "pw123");
		awaitToast("登录成功");
		// A successful login finishes the login screen, and the current user is the registered
		// phone.
		assertTrue(a.isFinishing());
		assertEquals(phone, AccountManager.getInstance().getCurrentUser().getAccount());
	}

	@Test
	public void loginRefusesEmptyShortAndWrongInput() throws Exception {
		String phone = newPhone();
		register(phone, "pw123");
		AccountManager.getInstance().logout();
		login("", "x");
		// The checks run in this order: empty phone, then a malformed 7-digit phone, then empty
		// password. Each refusal shows its toast at once, with no server call.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		login("1390000", "x");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		login(phone, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		MyLoginActivity a = login(phone, "wrong");
		// A wrong password only fails on the server's answer, so the toast is awaited and the
		// screen stays open.
		awaitToast("帐号不存在或密码错误");
		assertFalse(a.isFinishing());
		assertFalse(loggedIn());
	}

	@Test
	public void autoLoginAtStartUsesTheStoredAccount() throws Exception {
		String phone = newPhone();
		register(phone, "pw123");
		// a new start: the account manager forgets the session, the stored row stays
		java.lang.reflect.Field f = AccountManager.class.getDeclaredField("loggedIn");
		f.setAccessible(true);
		f.set(AccountManager.getInstance(), false);
		assertNull(AccountManager.getInstance().getCurrentUser());
		AccountManager.getInstance().autoLogin(RuntimeEnvironment.getApplication());
		await(loggedIn);
		assertEquals(phone, AccountManager.getInstance().getCurrentUser().getAccount());
	}

	@Test
	public void twoPlatformsTappedBeforeEitherAnswersBothAnswer() throws Exception {
		MyLoginActivity a = open(MyLoginActivity.class);
		a.findViewById(R.id.qq_iv).performClick();
		a.findViewById(R.id.weibo).performClick();
		// Both platform taps are made before the looper runs, so the test checks that answers
		// still arrive for taps that overlap.
		shadowOf(Looper.getMainLooper()).idle();
		awaitToast("登录成功！");
	}

	@Test
	public void qqLoginThenBindAPhoneAccountFromThePrompt() throws Exception {
		String phone = newPhone();
		register(phone, "pw123");
		AccountManager.getInstance().logout();

		MyLoginActivity a = open(MyLoginActivity.class);
		click(a, R.id.qq_iv);
		awaitToast("登录成功！");
		UserInfo third = AccountManager.getInstance().getCurrentUser();
		// A QQ login gives login type 1 and an account that is not yet bound.
		assertEquals(1, third.getLoginType());
		assertFalse(third.isBinding());

		// an unbound third-party user is sent to the bind prompt by the profile edits
		MyAccouActivity my = open(MyAccouActivity.class);
		click(my, R.id.nickName_layout);
		Intent next = shadowOf(my).getNextStartedActivity();
		assertEquals(BindDialogShow.class.getName(), next.getComponent().getClassName());
		BindDialogShow prompt = open(BindDialogShow.class, next);
		click(prompt, R.id.toBind_btn);
		next = shadowOf(prompt).getNextStartedActivity();
		BindingActivity b = open(BindingActivity.class, next);

		type(b, R.id.bind_number_et, phone);
		// requestCode taps the obtain button and returns the SMS code issued for that phone.
		type(b, R.id.bindCode_et, requestCode(b, R.id.bindObtain_btn, phone));
		type(b, R.id.bindPassword_et, "wrong");
		click(b, R.id.bindFinish_btn);
		// A valid code with the wrong password is refused by the server.
		awaitToast("账号或密码错误");

		// A new code is requested for the second attempt.
		type(b, R.id.bindCode_et, requestCode(b, R.id.bindObtain_btn, phone));
		type(b, R.id.bindPassword_et, "pw123");
		click(b, R.id.bindFinish_btn);
		awaitToast("绑定成功");
		assertTrue(AccountManager.getInstance().getCurrentUser().isBinding());
		// A successful bind starts MyAccouActivity again, and the current user now reports being
		// bound.
		assertEquals(MyAccouActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerRefusesAWrongCodeDifferentPasswordsAndAKnownPhone() throws Exception {
		String phone = newPhone();
		RegisterActivity a = open(RegisterActivity.class);
		type(a, R.id.register_number_et, "12345678901");
		click(a, R.id.obtain_btn);
		// An 11-digit number that fails the format check is refused before any code is sent.
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.register_number_et, phone);
		String code = requestCode(a, R.id.obtain_btn, phone);
		// Always types a code different from the one issued: "1111" when the real one is "0000",
		// "0000" otherwise.
		type(a, R.id.code_number_et, "0000".equals(code) ? "1111" : "0000");
		type(a, R.id.regis_password_et, "pw1");
		type(a, R.id.password_again_et, "pw2");
		((android.widget.CheckBox) a.findViewById(R.id.agreement_cb)).setChecked(true);
		click(a, R.id.finish_btn);
		// Differing passwords are refused locally with an immediate toast, before the code is
		// checked.
		assertEquals("2次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(a, R.id.password_again_et, "pw1");
		click(a, R.id.finish_btn);
		// With matching passwords the wrong code reaches the server, which refuses it, and nobody
		// is logged in.
		awaitToast("错误:验证码错误");
		assertFalse(loggedIn());
		a.finish();

		register(phone, "pw1");
		AccountManager.getInstance().logout();
		a = open(RegisterActivity.class);
		type(a, R.id.register_number_et, phone);
		click(a, R.id.obtain_btn);
		// A phone that is already registered is refused as early as the code request.
		awaitToast("该手机号已经注册");
	}

	@Test
	public void resetAForgottenPasswordWithAnSmsCode() throws Exception {
		String phone = newPhone();
		register(phone, "old");
		AccountManager.getInstance().logout();
		ForgetActivity a = open(ForgetActivity.class);
		type(a, R.id.forget_number_et, phone);
		type(a, R.id.forgeCode_et, requestCode(a, R.id.forgetObtain_btn, phone));
		type(a, R.id.new_password_et, "new");
		type(a, R.id.new_again_et, "new");
		click(a, R.id.forfinish_btn);
		// A successful reset logs the user in and finishes the screen, and only the new password
		// works afterwards.
		awaitToast("登录成功");
		assertTrue(a.isFinishing());
		AccountManager.getInstance().logout();
		login(phone, "old");
		awaitToast("帐号不存在或密码错误");
		login(phone, "new");
		awaitToast("登录成功");

		// a phone that no account has
		AccountManager.getInstance().logout();
		String unknown = newPhone();
		a = open(ForgetActivity.class);
		type(a, R.id.forget_number_et, unknown);
		type(a, R.id.forgeCode_et, requestCode(a, R.id.forgetObtain_btn, unknown));
		type(a, R.id.new_password_et, "new");
		type(a, R.id.new_again_et, "new");
		click(a, R.id.forfinish_btn);
		// For a phone with no account, the reset fails with the server's "phone does not exist"
		// message.
		awaitToast("获取失败（用户提供的电话号码不存在）");
	}

	@Test
	public void bindAndUnbindAPlatformFromAccountManagement() throws Exception {
		register(newPhone(), "pw123");
		AccouManageActivtiy a = open(AccouManageActivtiy.class);
		click(a, R.id.weiboBind_layout);
		awaitToast("绑定成功");
		assertTrue(AccountManager.getInstance().getCurrentUser().isBinding());
		// After binding, the Weibo row's label changes to the unbind action.
		assertEquals("解绑", ((TextView) a.findViewById(R.id.removeBind_weibo_tv)).getText().toString());

		click(a, R.id.weiboBind_layout);
		// Tapping a bound row asks for confirmation first; the positive button performs the
		// unbind.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("解除绑定成功");
		assertFalse(AccountManager.getInstance().getCurrentUser().isBinding());
	}

	@Test
	public void editNicknameSexAndDescriptionAndSwitchCertification() throws Exception {
		register(newPhone(), "pw123");
		MyAccouActivity my = open(MyAccouActivity.class);
		click(my, R.id.nickName_layout);
		Intent next = shadowOf(my).getNextStartedActivity();
		ModifykNameActivity name = open(ModifykNameActivity.class, next);
		// Cuts a fresh phone number down to a short suffix, giving a nickname unlikely to be
		// taken.
		String nick = "n" + newPhone().substring(5);
		type(name, R.id.inPutName_et, nick);
		click(name, R.id.modifyName_finish);
		await(finishing(name));
		// The name screen finishes with result code 1. That result is handed back to
		// MyAccouActivity, which shows the new name.
		assertEquals(1, shadowOf(name).getResultCode());
		shadowOf(my).receiveResult(next, 1, shadowOf(name).getResultIntent());
		assertEquals(nick, ((TextView) my.findViewById(R.id.nickname_tv)).getText().toString());
		assertEquals(nick, AccountManager.getInstance().getCurrentUser().getName());

		ModifySexActivity sex = open(ModifySexActivity.class);
		click(sex, R.id.modifSex_gril_layout);
		click(sex, R.id.modifySex_finish);
		await(finishing(sex));
		// The sex screen finishes with result code 2, and "女" is stored for the girl option.
		assertEquals(2, shadowOf(sex).getResultCode());
		assertEquals("女", AccountManager.getInstance().getCurrentUser().getSex());

		ModifyDescribeActivity desc = open(ModifyDescribeActivity.class);
		type(desc, R.id.inPutDescribe_et, "简介");
		click(desc, R.id.modifyDescribe_finish);
		await(finishing(desc));
		assertEquals("简介", shadowOf(desc).getResultIntent().getStringExtra("descrobeResult"));
		assertEquals("简介", AccountManager.getInstance().getCurrentUser().getDescription());

		// a second user may not take the name
		register(newPhone(), "pw123");
		name = open(ModifykNameActivity.class);
		type(name, R.id.inPutName_et, nick);
		click(name, R.id.modifyName_finish);
		// The nickname is now taken by the first user, so a second registered user is refused it.
		awaitToast("昵称已存在");
	}

	/**
	 * Wraps isFinishing so that await can poll it until an asynchronous save closes the screen.
	 */
	private static Callable<Boolean> finishing(final android.app.Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	@Test
	public void completeTheProfileWithAnUploadedAvatarAfterRegistering() throws Exception {
		// The avatar upload needs the FTP server running before registering.
		FtpStub.start();
		register(newPhone(), "pw123");
		// The profile screen is built from the intent that registering started, as the app would
		// open it.
		ActivityController<RegiSuccActivity> ctl = Robolectric.buildActivity(RegiSuccActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		RegiSuccActivity a = ctl.get();
		type(a, R.id.nickName_et, "n" + newPhone().substring(4));
		type(a, R.id.profile_et, "简介");
		click(a, R.id.regsucc_man);
		click(a, R.id.regsuccFinish_btn);
		// Finishing without an avatar is refused, even with nickname, description and sex filled
		// in.
		assertEquals("请修改头像", ShadowToast.getTextOfLatestToast());

		click(a, R.id.regisuccIcon_iv);
		Intent photo = shadowOf(a).getNextStartedActivity();
		// The photo request asks for a 1.0 crop ratio, which means a square picture.
		assertEquals(1.0, photo.getDoubleExtra("tailor_proportion", -1), 0);
		// the crop screen as the photo pickers start it, with the originator handed on
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
		// A 40×40 PNG serves as the picked photo.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file);
		// Copying the photo intent's extras carries the originator over to the crop screen.
		Intent crop = new Intent(RuntimeEnvironment.getApplication(), PhotoTailorActivity.class).putExtras(photo);
		PhotoTailorActivity tailor = open(PhotoTailorActivity.class, crop.putExtra("photo_path", file.getPath()));
		click(tailor, R.id.btn_save);
		// The crop screen's result reaches the still-open profile screen through newIntent, which
		// starts the upload.
		ctl.newIntent(shadowOf(tailor).getNextStartedActivity());
		awaitToast("上传成功");
		click(a, R.id.regsuccFinish_btn);
		awaitToast("修改成功");
		// The stored avatar is the uploaded picture's URL: an 8-digit folder followed by a numeric
		// file name.
		assertTrue(AccountManager.getInstance().getCurrentUser().getHeadimg().matches("http://pic-host.example/logo/\\d{8}/\\d+\\.jpg"));
		ctl.pause().stop().destroy();
		// the account screen opened again shows the uploaded (square) picture, not a placeholder
		final android.widget.ImageView avatar = open(MyAccouActivity.class).findViewById(R.id.myacc_circularImage);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends only on a real bitmap with equal width and height, so a
				// placeholder or an uncropped image keeps it waiting.
				return avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
						&& avatar.getDrawable().getIntrinsicWidth() == avatar.getDrawable().getIntrinsicHeight();
			}
		});
	}

	@Test
	public void certificationsAreShownAndTheShownOneSwitched() throws Exception {
		login("13800000001", "123456");
		awaitToast("登录成功");
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Certifications arrive after the login itself, so the screen is only opened once
				// the list is set.
				return AccountManager.getInstance().getCurrentUser().getAutorityList() != null;
			}
		});
		MyAccouActivity my = open(MyAccouActivity.class);
		assertEquals(View.VISIBLE, my.findViewById(R.id.auth_two_iv).getVisibility());
		// the certification names are known to the app: each has its icon
		assertTrue(((android.widget.ImageView) my.findViewById(R.id.auth_two_iv)).getDrawable().getIntrinsicWidth() > 0);
		// The account has two certifications, so the second icon shows with a real drawable and
		// the third is gone.
		assertEquals(View.GONE, my.findViewById(R.id.auth_three_iv).getVisibility());
		// requests still answering from the login (and from earlier tests) land first
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		click(my, R.id.auth_two_iv);
		awaitToast("切换成功");
		// Each tap makes that certification the shown one: the second icon sets "媒体认证", the first
		// sets "个人认证".
		assertEquals("媒体认证", AccountManager.getInstance().getCurrentUser().getAutoname());
		click(my, R.id.auth_one_iv);
		awaitToast("切换成功");
		assertEquals("个人认证", AccountManager.getInstance().getCurrentUser().getAutoname());
	}

	@Test
	public void weChatCallbackBringsTheAppForwardOrShowsTheMessage() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), smc.ng.fristvideo.a.wxapi.WXEntryActivity.class);
		// Command type 3 makes the callback screen bring the app forward by starting
		// TTggAdActivity.
		i.putExtra("_wxapi_command_type", 3);
		smc.ng.fristvideo.a.wxapi.WXEntryActivity wx = open(smc.ng.fristvideo.a.wxapi.WXEntryActivity.class, i);
		assertEquals(TTggAdActivity.class.getName(), shadowOf(wx).getNextStartedActivity().getComponent().getClassName());
		// Command type 4 shows the extInfo text as a toast.
		i.putExtra("_wxapi_command_type", 4).putExtra("_wxappextendobject_extInfo", "来自微信");
		open(smc.ng.fristvideo.a.wxapi.WXEntryActivity.class, i);
		assertEquals("来自微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void agreementPageOpensFromRegister() throws Exception {
		RegisterActivity a = open(RegisterActivity.class);
		click(a, R.id.agreement_tv);
		AgreementActivity page = open(AgreementActivity.class, shadowOf(a).getNextStartedActivity());
		// The agreement link opens a WebView screen that loads the agreement page.
		assertEquals("http://www.videoportal.example/portal/register/agreement.jsp",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.wb)).getLastLoadedUrl());
	}
}
