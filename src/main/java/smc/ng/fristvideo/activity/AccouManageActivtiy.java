/*
 * Lets the signed-in user link or unlink a Weibo, QQ or WeChat account on the current account.
 * initViews sizes the header and disables every platform row, then updateBindState enables rows
 * and sets labels from the current UserInfo. Tapping a row either opens the unbind dialog or
 * starts platform authorization. The share SDK callbacks pass the result as a Message to the
 * handler, which on success calls bindAccount, and a successful bind reruns initViews to redraw
 * the screen. userInfo and bindHint are shared across these steps.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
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
import smc.ng.fristvideo.a.R;

public class AccouManageActivtiy extends Activity implements OnClickListener {
	private TextView wechatTextView, qqTextView, weiboTextView,
			wechatBindText, qqBindText, weiboBindText, accountTextView,
			notTextView, toBindTextView;
	private RelativeLayout weiboBindLayout, qqBindLayout, wechatBindLayout;
	private ProgressDialog progressDialog;
	/**
	 * The current user, read in initViews; the click handlers and both account calls use it.
	 */
	private UserInfo userInfo;
	/**
	 * Set when an authorization starts and read only in the bind result for code 3, so it names
	 * the platform the user last chose.
	 */
	private String bindHint = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accoumanage);
		initViews();
	}

	/**
	 * 初始化布局和控件
	 */
	private void initViews() {
		// Header height is the screen width divided by 7.2, and the back button padding is that
		// height divided by 2.5. A 720 px wide screen gives H = 100 and X = 40, leaving 20 px for
		// the icon.
		int H = (int) (ApiHelper.getScreenWidth(this) / 7.2);
		int X = (int) (H / 2.5);
		View width = findViewById(R.id.top);
		width.getLayoutParams().height = H;
		View back = width.findViewById(R.id.removeBind_back);
		back.getLayoutParams().width = H;
		back.setPadding(X, 0, X, 0);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.removeBind_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ApiHelper.titleTextSize);
		title.setText("社交账号管理");

		weiboTextView = (TextView) findViewById(R.id.sinweibo_tv);
		weiboBindText = (TextView) findViewById(R.id.removeBind_weibo_tv);
		qqTextView = (TextView) findViewById(R.id.qq_tv);
		qqBindText = (TextView) findViewById(R.id.removeBind_qq_tv);
		wechatTextView = (TextView) findViewById(R.id.wechat_tv);
		wechatBindText = (TextView) findViewById(R.id.removeBind_WeChatBind_tv);
		weiboBindLayout = (RelativeLayout) findViewById(R.id.weiboBind_layout);
		qqBindLayout = (RelativeLayout) findViewById(R.id.qqBind_layout);
		wechatBindLayout = (RelativeLayout) findViewById(R.id.WeChatBind_layout);

		accountTextView = (TextView) findViewById(R.id.drunbee_account_tv);
		accountTextView.setText(getString(com.yixia.camera.R.string.app_name) + "账号");
		accountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ApiHelper.marginLarge);
		notTextView = (TextView) findViewById(R.id.not_tv);
		notTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ApiHelper.marginLarge);
		toBindTextView = (TextView) findViewById(R.id.toBind_tv);
		toBindTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ApiHelper.marginLarge);

		weiboBindLayout.setOnClickListener(this);
		qqBindLayout.setOnClickListener(this);
		wechatBindLayout.setOnClickListener(this);
		findViewById(R.id.toBind_layout).setOnClickListener(this);
		// All rows start disabled, so updateBindState only has to enable the ones that apply;
		// rerunning initViews after a bind resets them the same way.
		weiboBindText.setEnabled(false);
		qqBindText.setEnabled(false);
		wechatBindText.setEnabled(false);
		weiboBindLayout.setEnabled(false);
		qqBindLayout.setEnabled(false);
		wechatBindLayout.setEnabled(false);

		weiboBindText.setEnabled(false);
		qqBindText.setEnabled(false);
		wechatBindText.setEnabled(false);

		weiboTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ApiHelper.marginLarge);
		weiboBindText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ApiHelper.marginLarge);
		qqTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ApiHelper.marginLarge);
		qqBindText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ApiHelper.marginLarge);
		wechatTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ApiHelper.marginLarge);
		wechatBindText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ApiHelper.marginLarge);
		// One progress dialog is reused by unbind and bind, and tapping outside does not close it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		// The user is re-read from AccountManager each time, so a rerun after binding shows the
		// new state; with no user, every row stays disabled.
		userInfo = AccountManager.getInstance().getCurrentUser();
		updateBindState(userInfo);
	}

	/**
	 * 修改绑定状态创建和显示
	 */
	private void updateBindState(UserInfo user) {
		// Without a user nothing changes, and the rows keep what initViews gave them.
		if (user == null)
			return;
		// Login type 1 hides the per-platform rows and uses the single toBind row instead, with
		// its label and account text depending on whether the user is bound.
		if (user.getLoginType() == 1
				&& user.isBinding()) {
			findViewById(R.id.toBind_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.account_layout).setVisibility(View.GONE);
			// With a null account, the label and account text keep their layout values.
			if (user.getAccount() != null) {
				toBindTextView.setText("解绑");
				notTextView.setText(user.getAccount());
			}
		} else if (user.getLoginType() == 1
				&& !user.isBinding()) {
			findViewById(R.id.toBind_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.account_layout).setVisibility(View.GONE);
			toBindTextView.setText("绑定");
			notTextView.setText("暂无");
		} else {
			// For other login types, a bound account enables only the row whose name matches
			// getAccountType (QQ, SinaWeibo or Wechat) and shows the third-party nick name there.
			// The other rows stay disabled, and their labels take modify_color.
			if (user.isBinding()) {
				String type = user.getAccountType();
				if (!TextUtils.isEmpty(type)) {
					if (type.equals("QQ")) {
						qqTextView.setText(user.getThirdNickName());
						qqBindText.setText("解绑");
						qqBindText.setEnabled(true);
						qqBindLayout.setEnabled(true);
						weiboBindText.setTextColor(getResources().getColor(
								R.color.modify_color));
						wechatBindText.setTextColor(getResources().getColor(
								R.color.modify_color));
					}
					if (type.equals("SinaWeibo")) {
						weiboTextView.setText(user.getThirdNickName());
						weiboBindText.setText("解绑");
						weiboBindText.setEnabled(true);
						weiboBindLayout.setEnabled(true);
						qqBindLayout.setEnabled(false);
						wechatBindLayout.setEnabled(false);
						qqBindText.setTextColor(getResources().getColor(
								R.color.modify_color));
						wechatBindText.setTextColor(getResources().getColor(
								R.color.modify_color));
					}
					if (type.equals("Wechat")) {
						wechatTextView.setText(user.getThirdNickName());
						wechatBindText.setText("解绑");
						wechatBindText.setEnabled(true);
						weiboBindLayout.setEnabled(false);
						qqBindLayout.setEnabled(false);
						wechatBindLayout.setEnabled(true);
						qqBindText.setTextColor(getResources().getColor(
								R.color.modify_color));
						weiboBindText.setTextColor(getResources().getColor(
								R.color.modify_color));
					}

				}
			} else {
				// An unbound user may pick any of the three platforms.
				toBindTextView.setText("绑定");
				weiboBindText.setEnabled(true);
				qqBindText.setEnabled(true);
				wechatBindText.setEnabled(true);
				weiboBindLayout.setEnabled(true);
				qqBindLayout.setEnabled(true);
				wechatBindLayout.setEnabled(true);
			}
		}
	}

	/**
	 * 点击事件监听器实现
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.removeBind_back:
			finish();
			break;
		case R.id.weiboBind_layout:
			// A bound user gets the unbind dialog from any row. An unbound user is sent to
			// authorization only with login type 0; otherwise the tap does nothing.
			if (userInfo.isBinding()) {
				showUnbindDialog();
			} else if (userInfo.getLoginType() == 0
					&& !userInfo.isBinding()) {
				authorize(SinaWeibo.NAME);
				bindHint = "该微博账号";
			}

			break;
		case R.id.qqBind_layout:
			if (userInfo.isBinding()) {
				showUnbindDialog();
			} else if (userInfo.getLoginType() == 0
					&& !userInfo.isBinding()) {
				authorize(QQ.NAME);
				bindHint = "该QQ账号";
			}

			break;
		case R.id.WeChatBind_layout:
			if (userInfo.isBinding()) {
				showUnbindDialog();
			} else if (userInfo.getLoginType() == 0
					&& !userInfo.isBinding()) {
				authorize(Wechat.NAME);
				bindHint = "该微信账号";
			}
			break;
		case R.id.toBind_layout:
			// Login type 1 with a binding opens the unbind dialog. In every other case the binding
			// screen opens and this activity closes, so going back skips it.
			if (userInfo != null
					&& userInfo.getLoginType() == 1
					&& userInfo.isBinding()) {
				showUnbindDialog();
				return;
			}
			startActivity(new Intent(this, BindingActivity.class));
			finish();
			break;
		}

	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	private void showUnbindDialog() {
		new AlertDialog.Builder(this)
				.setMessage("确定解除第三方绑定？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The spinner shows while AccountManager works. Result codes 1
								// (not bound), 2 (unbound) and 3 (server failure) each dismiss it,
								// and only code 2 closes the activity.
								progressDialog.setMessage("正在进行解除绑定！");
								progressDialog.show();
								AccountManager.getInstance().unbindAccount(
										AccouManageActivtiy.this, userInfo,
										new ResultCallback<Integer, UserInfo>() {

											@Override
											public void onResult(Integer code,
													UserInfo t) {
												if (code == 1) {
													progressDialog.dismiss();
													showToast("账号未绑定");
												} else if (code == 2) {
													progressDialog.dismiss();
													showToast("解除绑定成功");
													finish();
												} else if (code == 3) {
													progressDialog.dismiss();
													showToast("解除绑定失败,服务端故障");
												}
											}

										});
							}
						})
				.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						}).show();
	}

	private void authorize(String plat) {
		// The result arrives through the listener below, and each callback tags the message with 0
		// for error, 1 for success or 2 for cancel, for handleMessage.
		Platform platform = ShareSDK.getPlatform(this, plat);
		// A Message can be queued only once, so each authorization has its own and exactly one of
		// the three callbacks sends it.
		final Message message = handler.obtainMessage();
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				message.what = 0;
				handler.sendMessage(message);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// The platform user id, name and icon are copied from the PlatformDb into the
				// bundle, under the keys that handleMessage reads back.
				Bundle data = new Bundle();
				PlatformDb db = platform.getDb();
				String icon = db.getUserIcon();
				String useId = db.getUserId();
				String useName = db.getUserName();
				String plat = platform.getName();
				data.putString("icon", icon);
				data.putString("useName", useName);
				data.putString("useId", useId);
				data.putString("plat", plat);
				message.setData(data);
				message.what = 1;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				message.what = 2;
				handler.sendMessage(message);
			}
		});
		// Starts the platform's login flow; results come back only through the listener set above.
		platform.authorize();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data;
			switch (msg.what) {
			case 1:
				// On success, the progress dialog stays up until bindAccount's callback dismisses
				// it.
				progressDialog.setMessage("授权成功，正在进行操作…");
				progressDialog.show();
				data = msg.getData();
				String icon = data.getString("icon");
				String useName = data.getString("useName");
				String useId = data.getString("useId");
				String plat = data.getString("plat");
				bindAccount(plat, useId, useName, icon);
				break;
			case 0:
				showToast("授权出错");
				break;
			case 2:
				showToast("授权取消");
				break;

			default:
				break;
			}
		}
	};

	private void bindAccount(String plat, String useId, String useName,
			String icon) {
		// Binding sends the current account and password together with the platform identity; a
		// null user skips the call.
		try {
			if (userInfo != null) {
				AccountManager.getInstance().bindAccount(this,
						userInfo.getAccount(), userInfo.getPassword(), plat,
						useId, useName, icon,
						new ResultCallback<Integer, UserInfo>() {

							@Override
							public void onResult(Integer code, UserInfo t) {
								// Code 0 means server failure, 1 a wrong account or password, 2
								// bound, and 3 that this third-party account is already bound,
								// worded with bindHint.
								if (code == 0) {
									progressDialog.dismiss();
									showToast("服务端故障");
								} else if (code == 1) {
									progressDialog.dismiss();
									showToast("绑定失败！账号或密码错误");
								} else if (code == 2) {
									progressDialog.dismiss();
									showToast("绑定成功");
									// Rerunning initViews re-reads the current user and redraws
									// the rows in their new state.
									initViews();
								} else if (code == 3) {
									progressDialog.dismiss();
									showToast(bindHint + "已被绑定");
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
