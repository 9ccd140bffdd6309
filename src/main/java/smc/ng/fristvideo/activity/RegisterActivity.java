/*
 * Registers a new account from a phone number, an SMS verification code and a password. The obtain
 * button checks the number's format, asks AccountManager whether it is already registered, and if
 * not requests a code through SMSSDK and starts a 60-second countdown. The finish button validates
 * every field and submits the code. The SDK result arrives in the EventHandler registered in
 * onCreate, which calls registerAccount on success and opens RegiSuccActivity when the server
 * reports success. SDK failures are passed through the Handler so the countdown is cancelled on
 * the main thread.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ng.custom.util.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;
import smc.ng.fristvideo.util.PayChecker;

public class RegisterActivity extends Activity implements View.OnClickListener{

	/**验证码按钮*/
	private Button obtainBtn;
	private EditText phoneEt,  codeEt, passwordEt, passwordAgainEt;
	/**
	 * Null until the first code request; each startCountdown replaces it. The SDK error path and
	 * the text watcher cancel it.
	 */
	private CountDownTimer countDownTimer;
	private CheckBox agreementCb;
	private EventHandler eventHandler;
	/**在主线程中提示短信SDK返回的错误*/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				String result = (String) msg.obj;
				showToast("错误:"+result);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Views are bound before the SDK handler is registered, because afterEvent reads phoneEt,
		// codeEt and passwordEt.
		initViews();
		initSmsSdk();
	}
	
	private void initSmsSdk(){
		eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// Runs on the SDK's thread, so every user message goes through showToast, which
				// posts to the UI thread.
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码成功
						if(!TextUtils.isEmpty(phoneEt.getText().toString().trim()))
						{
							if(!TextUtils.isEmpty(codeEt.getText().toString().trim()))
							{
								String country = data.toString();
								Log.i("信息","提交服务器，返回国家代码和电话号码为："+country);

								// Registration proceeds only if the submit result's string form
								// contains the trimmed phone number currently in the field.
								// Otherwise a wrong-code toast is shown.
								if(country.contains(phoneEt.getText().toString().trim()))
								{
									registerAccount(phoneEt.getText().toString().trim(),passwordEt.getText().toString().trim());
								}
								else
									showToast("验证码错误");
							}
							else
								showToast("请输入验证码");
						}
						else
							showToast("请输入手机号");


					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功
						Log.i("信息","获取验证码成功");
					} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {//返回支持发送验证码的国家列表
						Log.i("信息","返回支持发送验证码的国家列表");
					}
				} else {
					((Throwable) data).printStackTrace();
					// On failure, data is a Throwable whose message is parsed as JSON. The detail
					// field becomes the toast text. If the message is not JSON, the JSONException
					// is caught and nothing is shown.
					Throwable throwable = (Throwable) data;
					throwable.printStackTrace();
					try {
						JSONObject object = new JSONObject(throwable.getMessage());
						String message = object.optString("detail");
						int status = object.optInt("status");
						Log.i("信息",message+status);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = message;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Paired with unregisterEventHandler in onDestroy.
		SMSSDK.registerEventHandler(eventHandler);
	}
	
	private void initViews(){
		
		/**加载topBar*/
		int screenWidth = ApiHelper.getScreenWidth(this);
		// For example, a 720 px screen gives a 100 px top bar and 40 px side padding on a back
		// button that is as wide as the bar is tall.
		int topBarHeight = (int)(screenWidth/7.2);
		int backPadding = (int)(topBarHeight/2.5);
				
		View top = findViewById(R.id.top_bar);
		top.getLayoutParams().height = topBarHeight;
		View backImg = top.findViewById(R.id.register_back);
		backImg.getLayoutParams().width = topBarHeight;
		backImg.setPadding(backPadding, 0, backPadding, 0);
		backImg.setOnClickListener(this);
		
		TextView tittleTv = (TextView)top.findViewById(R.id.register_title);
		tittleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApiHelper.titleTextSize);
		tittleTv.setText("注册");
		
		TextView alreadyTv = (TextView)findViewById(R.id.alreadyAcc);
		alreadyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		alreadyTv.setText("已有账号");
		alreadyTv.setOnClickListener(this);
		
		/**底部完成button*/
		TextView finshTv = (TextView)findViewById(R.id.finish_btn);
		finshTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApiHelper.titleTextSize);
		finshTv.setText("完成");
		finshTv.setOnClickListener(this);
		LinearLayout.LayoutParams fLp = (LinearLayout.LayoutParams) finshTv.getLayoutParams();
		// One tenth of screen width, so 72 px on a 720 px screen.
		fLp.height = screenWidth / 10;
		
		/**中间模块*/
		
		/**关于设置文字大小*/
		TextView geoTv = (TextView)findViewById(R.id.couAndlocal_tv);
		geoTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApiHelper.textSize);
		TextView countryTv = (TextView)findViewById(R.id.country_tv);
		countryTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApiHelper.textSize);
		TextView phoneTv = (TextView)findViewById(R.id.phone_tv);
		phoneTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApiHelper.textSize);
		TextView verifiTv = (TextView)findViewById(R.id.verifi_tv);
		verifiTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApiHelper.textSize);
		TextView pAgainTv = (TextView)findViewById(R.id.password_tv);
		pAgainTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApiHelper.textSize);
		TextView rPasswordTv = (TextView)findViewById(R.id.regist_pass_tv);
		rPasswordTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApiHelper.textSize);
		/**更换验证码按钮点击后，获取验证码*/
		obtainBtn = (Button)findViewById(R.id.obtain_btn);
		phoneEt = (EditText)findViewById(R.id.register_number_et);
		phoneEt.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApiHelper.textSize);
		codeEt = (EditText)findViewById(R.id.code_number_et);
		codeEt.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApiHelper.textSize);
		passwordEt = (EditText)findViewById(R.id.regis_password_et);
		passwordEt.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApiHelper.textSize);
		passwordAgainEt = (EditText)findViewById(R.id.password_again_et);
		passwordAgainEt.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApiHelper.textSize);
		
		agreementCb = (CheckBox)findViewById(R.id.agreement_cb);
		TextView agreementTv = (TextView)findViewById(R.id.agreement_tv);
		agreementTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApiHelper.textSize);
		agreementTv.setOnClickListener(this);
		
		obtainBtn.setOnClickListener(this);
		// From here on, the watcher alone enables or disables the obtain button, based on the
		// phone field's length.
		phoneEt.addTextChangedListener(textWatcher);
	}
	/**
	 * 提示
	 * @param msg
	 */
	private void showToast(final String msg) {
		// The SMS SDK calls its event handler on its own thread, which has no looper for a toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.register_back:
			finish();
			break;
			
		case R.id.alreadyAcc:
			// Finishing means Back from BindingActivity does not return to this form.
			startActivity(new Intent(this,BindingActivity.class));
			finish();
			break;
			
		case R.id.obtain_btn://获取验证码
			if(TextUtils.isEmpty(phoneEt.getText().toString().trim()))
				showToast("请输入手机号码"); 
			else
			{
				// The phone must be exactly 11 characters after trimming and pass
				// PayChecker.check. A wrong length short-circuits, so the checker is not run.
				if(phoneEt.getText().toString().trim().length()!=11||!new PayChecker(this).check(phoneEt.getText().toString().trim()))
				{
					showToast("请输入正确手机号");
				}else
				{
					try {
						// A null UserInfo means no account uses this number, so only then is a
						// code sent and the countdown started.
						AccountManager.getInstance()
						.getUserIdByPhone(this,phoneEt.getText().toString().trim(), new ResultCallback<Integer, UserInfo>() {			
							@Override
							public void onResult(Integer code, UserInfo result) {
								if(result==null)
								{
									//获取验证码
									sendVerifyCode();
									//开始倒计时
									startCountdown();
								}else{
									showToast("该手机号已经注册");
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}	
			break;
		case R.id.agreement_tv://阅读注册协议
			startActivity(new Intent(this,AgreementActivity.class));
			break;
		case R.id.finish_btn://完成注册
			// Checks run in order: phone, phone format, code, password, repeat, match, agreement.
			// The first failure shows its toast and returns.
			String phonenum = phoneEt.getText().toString().trim();  
			String code = codeEt.getText().toString().trim();  
			String password = passwordEt.getText().toString().trim();
			String password_again = passwordAgainEt.getText().toString().trim();
			if(TextUtils.isEmpty(phonenum))
			{
				showToast("请输入手机号码");
				return;
			}else
				{
				if(phonenum.length()!=11||!new PayChecker(this).check(phonenum))
				{
					showToast("请输入正确手机号");
					return;
				}
			}
			if(TextUtils.isEmpty(code))
			{
				showToast("请输入验证码");
				return;
			}
			if(TextUtils.isEmpty(password))
			{
				showToast("请输入密码");
				return;
			}
			if(TextUtils.isEmpty(password_again))
			{
				showToast("请再次输入密码");
				return;
			}
			if(!password.equals(password_again))
			{
				showToast("2次输入密码不一致");
				return;
			}
			if(!agreementCb.isChecked())
			{
				showToast("请阅读注册协议并勾选");
				return;
			}
			// Submits only; the account is created later in afterEvent under
			// EVENT_SUBMIT_VERIFICATION_CODE, and only if that event completes.
			SMSSDK.submitVerificationCode("86", phonenum, code);
			break;
		}
	}
	/**调用注册接口 完成注册*/
	private void registerAccount(final String phone,final String password){
		try {
			// The phone number is passed in both of the first two string arguments.
			AccountManager.getInstance().register(this, phone, phone, password, new ResultCallback<Integer, UserInfo>() {
				
				@Override
				public void onResult(Integer code, UserInfo result) {
					// 0 means server failure, 1 means the account exists, and 2 means success; any
					// other code produces no feedback.
					if(code==0)
					{
						showToast("注册失败,服务器出现故障");
					}else if(code ==1)
					{
						showToast("账号已存在");
					}else if(code ==2)
					{
						showToast("注册成功");
						Intent intent = new Intent(RegisterActivity.this,RegiSuccActivity.class);
						// The phone number travels under the key account so the next screen can
						// show it; this screen then closes.
						intent.putExtra("account", phone);
						startActivity(intent);
						finish();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**发送验证码*/
	private void sendVerifyCode(){
		// Both requests answer through eventHandler, where their success events are only logged.
		SMSSDK.getSupportedCountries();
	    SMSSDK.getVerificationCode("86", phoneEt.getText().toString().trim());  
	}
	
	/**倒计时*/
	private void startCountdown(){
		//开始倒计时  
        countDownTimer = new CountDownTimer(60000, 1000) {  
              
            @Override  
            public void onTick(long millisUntilFinished) {  
                obtainBtn.setEnabled(false);  
                obtainBtn.setText(millisUntilFinished / 1000 + "秒");  
            }  
              
            @Override  
            public void onFinish() {  
                obtainBtn.setEnabled(true);  
                obtainBtn.setText("重发");  
            }  
        };  
        countDownTimer.start();  
	}
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only an 11-character trimmed number enables the button. Any other length cancels a
			// running countdown, disables the button and resets its label.
			if (s.toString().trim().length() == 11) {
				obtainBtn.setEnabled(true);
				obtainBtn.setBackgroundResource(R.drawable.shape_verificode_true);
			} else {
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				obtainBtn.setEnabled(false);
				obtainBtn.setText("获取");
				obtainBtn.setBackgroundResource(R.drawable.shape_verificode);
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Stops the SDK from calling back into this destroyed activity.
		SMSSDK.unregisterEventHandler(eventHandler);
		super.onDestroy();
	}
}
