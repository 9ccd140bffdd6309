/*
 * Binds the current user's third-party account to a phone number and password once the number
 * passes SMS verification. The watcher enables the "get" button at exactly 11 characters. A click
 * on it validates the number, asks the SMS SDK for a code and starts a countdown. "完成" validates
 * all fields, shows a progress dialog and submits the code. The SDK event handler registered in
 * onCreate then calls bindAccount on success, or relays an error through messageHandler, which
 * stops the countdown and dismisses the dialog.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import org.json.JSONException;
import org.json.JSONObject;

import com.ng.custom.util.DigestUtil;
import com.ng.custom.util.ResultCallback;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.util.PayChecker;

public class BindingActivity extends Activity implements View.OnClickListener{

	private TextView bindForget_tv;  
	private Button bindObtain_btn;
	private EditText  bind_number_et;  
	private EditText  bindCode_et;  
	private EditText  bindPassword_et;  
	private ProgressDialog  progressDialog;// 进度对话框
	/**
	 * Set by startCountDown for each code request. It stays null until the first request, which is
	 * why the watcher and messageHandler check it before cancelling.
	 */
	private CountDownTimer countDownTimer; // 倒计时类
	/**
	 * Button state follows the trimmed length. Exactly 11 enables it; any other length cancels a
	 * running countdown and resets the label. For example, deleting one digit of an 11-digit
	 * number mid-countdown turns the button back into a disabled "获取".
	 */
	private TextWatcher phoneTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

			int len = s.toString().trim().length();
			if (len == 11) {
				bindObtain_btn.setEnabled(true);
				bindObtain_btn
						.setBackgroundResource(R.drawable.shape_verificode_true);
			} else {
				if (countDownTimer != null) {
					countDownTimer.cancel(); // 取消计时器
				}
				bindObtain_btn.setEnabled(false);
				bindObtain_btn.setText("获取");
				bindObtain_btn
						.setBackgroundResource(R.drawable.shape_verificode);
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: { // 接受服务器处理的信息，将服务器处理的错误信息返回。
				// 停止倒计时
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// 显示错误信息
				String content = (String) msg.obj;
				showToast("错误:" + content);
			}
				break;
			}
		}
	};
	/**
	 * Kept so onDestroy unregisters the same instance that onCreate registered.
	 */
	private EventHandler eventHandler;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView adds the content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		initViews();
		// Registered after initViews because the callback reads the edit texts that initViews
		// looks up.
		registerSmsHandler();
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews( ){
		
		int scW = ApiHelper.getScreenWidth(this);
		// Sizes scale with screen width: the bar height is width/7.2, and the padding is that
		// height truncated and divided by 2.5. On a 720 px screen this gives a 100 px bar and 40
		// px padding.
		int margin = (int) ((int) (scW/7.2) / 2.5);
		View v1 = findViewById(R.id.top_bar);
		v1.getLayoutParams().height = (int) (scW/7.2);
		v1 = v1.findViewById(R.id.binding_back);
		v1.getLayoutParams().width = (int) (scW/7.2);
		v1.setPadding(margin, 0, margin, 0);
		v1.setOnClickListener(this);

		TextView tt = (TextView) findViewById(R.id.top_bar).findViewById(
				R.id.binding_title);
		tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		tt.setText("绑定手机");

		tt = (TextView) findViewById(R.id.top_bar).findViewById(
				R.id.bindingRegist_tv);
		tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
		tt.setText("注册");
		tt.setOnClickListener(this);

		tt = (TextView) findViewById(R.id.bindFinish_btn);
		tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		tt.setText("完成");
		tt.setOnClickListener(this);
		((LinearLayout.LayoutParams) tt.getLayoutParams()).height = (int)(scW/10);

		tt = (TextView) findViewById(R.id.bindlocal_tv);
		tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		

		tt =  (TextView) findViewById(R.id.bindCountry_tv);
		tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		
		

		tt =  (TextView) findViewById(R.id.bindPhone_tv);
		tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		

		tt =  (TextView) findViewById(R.id.bindVerifi_tv);
		tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		
		tt = (TextView) findViewById(R.id.bindPassword_tv);
		tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		
		bindForget_tv = (TextView) findViewById(R.id.bindForget_tv);
		bindForget_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);

		bindObtain_btn = (Button) findViewById(R.id.bindObtain_btn);
		bindObtain_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		 bind_number_et = (EditText) findViewById(R.id.bind_number_et);
		 bind_number_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		 bindCode_et = (EditText) findViewById(R.id.bindCode_et);
		 bindCode_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		 bindPassword_et = (EditText) findViewById(R.id.bindPassword_et);
		 bindPassword_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		 // Attached only after bindObtain_btn is assigned, since the watcher dereferences the
		 // button.
		 bind_number_et.addTextChangedListener(phoneTextWatcher);
		 bindObtain_btn.setOnClickListener(this);
		 bindForget_tv.setOnClickListener(this);
	}
	
	// 发提示消息
	private void showToast(final String content) {
		// The SMS SDK calls its event handler on its own thread, which has no looper for a toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BindingActivity.this, content, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * 按键的监听
	 * 
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 点击返回上一页的按钮
		case R.id.binding_back: {
			finish();
		}

			break;
		// 点击页面跳转到注册页面
		case R.id.bindingRegist_tv: { // 点击注册跳转到注册界面
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
		}
			break;
		
		case R.id.bindObtain_btn:{
			String phone =bind_number_et.getText().toString().trim(); 
			// Repeats the length rule and adds PayChecker.check. On failure it returns before any
			// request or countdown.
			if(TextUtils.isEmpty(phone) || phone.length()!=11 || !new PayChecker(BindingActivity.this).check(phone)){
				showToast("请输入正确手机号码");
				return ;
			}
			requestVerificationCode();
			// The countdown starts right after the request is sent. If the SDK reports an error,
			// messageHandler cancels it.
			startCountDown(60);
			
		}
		break;
		
		case R.id.bindFinish_btn:{
			String phone = bind_number_et.getText().toString().trim();
			String code = bindCode_et.getText().toString().trim();
			String psw = bindPassword_et.getText().toString().trim();
			if (TextUtils.isEmpty(phone) || phone.length()!=11 || !new PayChecker(BindingActivity.this).check(phone)) {
				showToast("请输入正确手机号码");
				return;
			}
			if (TextUtils.isEmpty(code)) {
				showToast("请输入获取到的验证码");
				return;
			}
			if (TextUtils.isEmpty(psw)) {
				showToast("请输入密码");
				return;
			}
				// A new dialog is made on each attempt. It is dismissed in bindAccount's callback
				// or by messageHandler on an SDK error.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在进行绑定操作,请稍候...");
				progressDialog.show();
				// The outcome arrives asynchronously in the event handler's
				// EVENT_SUBMIT_VERIFICATION_CODE branch.
				SMSSDK.submitVerificationCode("86", phone, code);
			
			}
			break;
	
		case R.id.bindForget_tv:{
			startActivity(new Intent(BindingActivity.this, ForgetActivity.class));
			finish();
		}
			break;

		}

	}
	
	/*绑定第三方账号*/
	private void bindAccount(){
		try {
			// With no current user the method returns without calling the server.
			UserInfo currentUser = AccountManager.getInstance().getCurrentUser();
			if (currentUser != null) {
				 // Only a digest of the password field's raw, untrimmed bytes is sent.
				 String pass = DigestUtil.digest(bindPassword_et.getText().toString().getBytes());
				AccountManager.getInstance().bindAccount(BindingActivity.this,bind_number_et.getText().toString(), pass,
						currentUser.getAccountType(), currentUser.getOpenId(),
						currentUser.getThirdNickName(),
						currentUser.getThirdImg(),
						new ResultCallback<Integer, UserInfo>() {
							@Override
							public void onResult(final Integer code, final UserInfo userInfo) {
								// Result codes handled here are 0 (server failure), 1 (wrong
								// account or password), 2 (bound) and 3 (already bound).
								if (code == 0) {
									progressDialog.dismiss();
									showToast("服务端故障");
								} 
								else if (code == 1) {
									progressDialog.dismiss();
									showToast("账号或密码错误");
									return;
								} 
								else if (code == 2) {
									progressDialog.dismiss();
									Intent iIntent = new Intent(BindingActivity.this,MyAccouActivity.class);
									startActivity(iIntent);
									// Sends the "finsh" action locally for any receivers
									// registered for it, before this screen finishes.
									LocalBroadcastManager.getInstance(BindingActivity.this).sendBroadcast(new Intent("finsh"));

									showToast("绑定成功");
									finish();
								} 
								else if (code == 3) {
									progressDialog.dismiss();
									showToast("账号已被绑定");
									return;
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**请求验证码，国家代码为“86”，手机号码取自输入框*/ 
	private void requestVerificationCode(){
		// The supported-countries request finishes in the handler's EVENT_GET_SUPPORTED_COUNTRIES
		// branch, which only logs it.
		SMSSDK.getSupportedCountries();
		SMSSDK.getVerificationCode("86", bind_number_et.getText().toString().trim());
	}
	
	private void startCountDown(long time) {
		// Ticks once a second from time*1000 ms. The label shows the remaining milliseconds
		// divided by 1000 and truncated. When the timer finishes, the button is re-enabled as
		// "重发".
		countDownTimer = new CountDownTimer(time * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				bindObtain_btn.setEnabled(false);
				bindObtain_btn.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				bindObtain_btn.setEnabled(true);
				bindObtain_btn.setText("重发");
			}
		};
		countDownTimer.start();
	}
	
	private void registerSmsHandler(){
		eventHandler = new EventHandler() { 
			@Override
			public void afterEvent(int event, int result, Object data) { 
				// On failure the SDK's data is cast to a Throwable in the else branch.
				if (result == SMSSDK.RESULT_COMPLETE) { 
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//验证码验证成功
						if(!TextUtils.isEmpty(bind_number_et.getText().toString().trim())){
							if(!TextUtils.isEmpty(bindCode_et.getText().toString().trim())){
								// Verification counts as passed when the string form of data
								// contains the trimmed number currently in the field. Otherwise
								// "验证码错误" is shown.
								String rawData = data.toString();
								Log.i("信息", "提交服务器，返回国家代码和电话号码为：" + rawData);
									if(rawData.contains(bind_number_et.getText().toString().trim())){
									bindAccount();
								}else {
									showToast("验证码错误");
								}
							}else {
								showToast("请输入验证码");
							}	
					}else {
						showToast("请输入手机号");
					}
					
				}else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){//已经发送了验证码
					Log.i("信息", "获取验证码成功");
				}else if (event ==SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES){//返回支持发送验证码的国家列表
					
					Log.i("信息", "返回支持发送验证码的国家列表");
				}
					}else{
					((Throwable) data).printStackTrace();
					Throwable throwable = (Throwable) data;

					throwable.printStackTrace();
					try {
						// The throwable's message is parsed as JSON with "detail" and "status". If
						// the message is not JSON, the JSONException is only printed and no
						// message is sent to messageHandler.
						JSONObject obj = new JSONObject(throwable.getMessage());
						final String des = obj.optString("detail");
						final int status = obj.optInt("status");
						Log.i("信息", des + status);
						// Going through messageHandler moves the countdown cancel and dialog
						// dismissal onto the main thread.
						Message message = new Message();
						message.what = 0;
						message.obj = des;
						messageHandler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					
				}
			} 
		}; 
		SMSSDK.registerEventHandler(eventHandler); //注册短信回调
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the SDK from delivering events to this activity after it is
		// destroyed.
		SMSSDK.unregisterEventHandler(eventHandler);
		super.onDestroy();
	}
}
