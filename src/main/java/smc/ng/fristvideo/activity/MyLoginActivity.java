/*
 * Login screen with two ways in: a phone number and password sent to AccountManager.login, or
 * third-party authorization through ShareSDK for Weibo, QQ and Wechat followed by
 * AccountManager.loginThird. Third-party results arrive on the platform listener, which packs the
 * user's icon, name, id and platform name into a Bundle and posts it to the main-thread handler.
 * The handler then starts the server login. One ProgressDialog is shared by both paths: it is
 * shown before each request and dismissed in the result callbacks. The activity finishes itself
 * when the server reports code 2.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

import com.ng.custom.util.ResultCallback;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;

public class MyLoginActivity extends Activity implements OnClickListener {
	private EditText phoneEt;
	private EditText passwordEt;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView adds content, so it runs
		// ahead of super.onCreate and the layout inflation.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {
		// Bar and padding sizes follow the screen width. For s = 720, h = 100 and p = 40, so the
		// back button is 100 px wide with 40 px of padding on each side.
		final int s = ApiHelper.getScreenWidth(this);

		final int h = (int) (s / 7.2);
		final int p = (int) (h / 2.5);
		// 标题
		View titleView = findViewById(R.id.top_bar);
		titleView.getLayoutParams().height = h;
		View backBtn = titleView.findViewById(R.id.login_back);
		backBtn.getLayoutParams().width = h;
		backBtn.setPadding(p, 0, p, 0);
		backBtn.setOnClickListener(this);
		TextView title = (TextView) titleView.findViewById(R.id.login_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		title.setText("登录");
		TextView regist = (TextView) titleView.findViewById(R.id.login_regist);
		regist.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
		regist.setText("注册");
		regist.setOnClickListener(this);

		TextView finishButton = (TextView) findViewById(R.id.truewithdraw_btn);
		finishButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		finishButton.setText("完成");
		finishButton.setOnClickListener(this);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) finishButton.getLayoutParams();
		// The finish button is one tenth of the screen width tall, 72 px on a 720 px screen; the
		// cast assumes its parent is a LinearLayout.
		lp.height = s / 10;
		TextView forget = (TextView) findViewById(R.id.forget_tv);
		forget.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);

		TextView phoneNumber = (TextView) findViewById(R.id.phoneNumber_tv);
		phoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

		TextView passwordNumber = (TextView) findViewById(R.id.passwordNumber_tv);
		passwordNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

		ImageView qqIcon = (ImageView) findViewById(R.id.qq_iv);
		ImageView weiboIcon = (ImageView) findViewById(R.id.weibo);
		ImageView wechatIcon = (ImageView) findViewById(R.id.wechat_iv);

		phoneEt = (EditText) findViewById(R.id.login_number_et);
		phoneEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		passwordEt = (EditText) findViewById(R.id.password_et);
		passwordEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

		qqIcon.setOnClickListener(this);
		weiboIcon.setOnClickListener(this);
		wechatIcon.setOnClickListener(this);
		forget.setOnClickListener(this);

		// Created once and reused by both login paths; it cannot be dismissed by touching outside
		// it, so it stays up until a result callback dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Checks run in order and only the first failure shows a toast. The length test counts
		// characters and not digits, so "1380013800" (10 characters) gets the wrong-number toast.
		case R.id.truewithdraw_btn:
			String account = phoneEt.getText().toString();
			String pwd = passwordEt.getText().toString();
			if (TextUtils.isEmpty(account)) {
				showToast("请输入手机号");
			} else if (account.length() != 11) {
				showToast("请输入正确的手机号");
			} else if (TextUtils.isEmpty(pwd)) {
				showToast("请输入密码");
			} else {
				progressDialog.setMessage("登录中,请稍候.....");
				progressDialog.show();
				login(account, pwd);
			}
			break;
		case R.id.login_back:
			finish();
			break;
		// Registration and password recovery both finish this screen after starting the next one,
		// so pressing back from there does not return here.
		case R.id.login_regist:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.forget_tv:
			intent = new Intent(this, ForgetActivity.class);
			startActivity(intent);

			finish();
			break;
		case R.id.weibo:
			authorize(SinaWeibo.NAME);
			break;
		case R.id.qq_iv:
			authorize(QQ.NAME);
			break;
		case R.id.wechat_iv:
			authorize(Wechat.NAME);
			break;
		}
	}

	private void login(String account, String pwd) {
		// Result codes handled: 0 is a server failure, 1 is a wrong account or password, 2 is
		// success and closes the screen.
		AccountManager.getInstance().login(this, account, pwd, new ResultCallback<Integer, UserInfo>() {
			@Override
			public void onResult(Integer code, UserInfo data) {
				if (code == 0) {
					showToast("登录失败，服务器故障");
					progressDialog.dismiss();
				}
				if (code == 1) {
					showToast("帐号不存在或密码错误");
					progressDialog.dismiss();
				}
				if (code == 2) {
					showToast("登录成功");
					progressDialog.dismiss();
					MyLoginActivity.this.finish();
				}
			}
		});
	}

	private void showToast(String txt) {
		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Built when the activity is constructed, so it runs on the main thread's looper. Posting
	 * through it moves listener results onto the UI thread before the dialog and toasts are
	 * touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			// 处理第三方返回的登录结果
			switch (msg.what) {
			// Message code 1 means authorization completed; the Bundle keys read here must match
			// the ones written in onComplete.
			case 1:
				progressDialog.setMessage("授权成功，正在跳转登录操作…");
				progressDialog.show();
				Bundle bundle = msg.getData();
				String icon = bundle.getString("icon");
				String userName = bundle.getString("useName");
				String openId = bundle.getString("useId");
				String platform = bundle.getString("plat");
				try {
					// 第三方登录
					AccountManager.getInstance().loginThird(MyLoginActivity.this, openId, platform, userName, icon,
							new ResultCallback<Integer, UserInfo>() {
								// 服务器返回的登录结果
								@Override
								public void onResult(Integer code, UserInfo data) {
									// Only code 2 counts as success; every other code gets the
									// server-failure toast.
									if (code == 2) {
										showToast("登录成功！");
										progressDialog.dismiss();
										MyLoginActivity.this.finish();
									} else {
										progressDialog.dismiss();
										showToast("登录失败，服务器故障");
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 0:
				showToast("授权出错");
				break;
			case 2:
				showToast("授权取消");
				break;
			}
		}
	};

	private void authorize(String platformName) {
		Platform platform = ShareSDK.getPlatform(this, platformName);
		// A single Message is obtained per authorize call, and whichever listener callback fires
		// fills in its code and sends it.
		final Message message = handler.obtainMessage();
		platform.setPlatformActionListener(new PlatformActionListener() {

			// 这里处理授权执行的结果
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				message.what = 0;
				handler.sendMessage(message);
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Bundle bundle = new Bundle();
				PlatformDb db = platform.getDb();
				String icon = db.getUserIcon();
				String id = db.getUserId();
				String name = db.getUserName();
				String platformName = platform.getName();
				bundle.putString("icon", icon);
				bundle.putString("useName", name);
				bundle.putString("useId", id);
				bundle.putString("plat", platformName);
				message.setData(bundle);
				message.what = 1;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				message.what = 2;
				handler.sendMessage(message);
			}
		});
		// The listener is attached before authorize() starts the platform's flow, because the
		// result comes back only through that listener.
		platform.authorize();
	}
}
