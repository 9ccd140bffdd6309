/*
 * Runs the forgot-password screen: the user enters a phone number, requests an SMS code, then
 * fills in the code and the new password twice. Tapping finish only submits the code to the SMS
 * SDK. The registered event handler continues the chain when verification succeeds: account lookup
 * by phone, then password reset, then login, then the screen closes. The progress dialog shown at
 * submit stays open across these asynchronous steps, and each failing step dismisses it. SDK
 * errors travel through `handler` to the UI thread, while toasts go through `showToast` so that
 * SDK callback threads can raise them.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import org.json.JSONException;
import org.json.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;
import smc.ng.fristvideo.util.PayChecker;

import com.ng.custom.util.ResultCallback;

/**
 * 忘记密码
 */
public class ForgetActivity extends Activity implements View.OnClickListener {

    /**
     * Label views kept as fields, although only `initViews` touches them, to set their text size.
     */
    private TextView newPasswordTv;
    private TextView newPassTv;

    private EditText numberEdit;
    private EditText codeEdit;
    private EditText newPasswordEdit;
    private EditText newAgainEdit;

    /**
     * Disabled by `phoneWatcher` unless the number has 11 characters, and during the resend
     * countdown.
     */
    private Button obtainButton;// 获取验证码

    /**
     * Created in `initViews`, shown when finish is tapped, and dismissed by the error handler or
     * by a failing or final callback.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until the first code request, which is why each cancel checks it first.
     */
    private CountDownTimer countDownTimer;

    /**
     * Kept so that `onDestroy` can unregister the same instance it registered.
     */
    private EventHandler eventHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // `setContentView`.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        // Views are bound before the SMS handler is registered because the handler reads
        // `numberEdit` and `codeEdit`.
        initViews();
        initSmsSdk();
    }

    private void initSmsSdk() {
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Any result other than complete is handled in the else branch, which treats
                // `data` as a Throwable.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        // 验证码验证成功
                        if (TextUtils.isEmpty(numberEdit.getText().toString().trim())) {
                            showToast("请输入手机号");
                        } else {
                            if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                                showToast("请输入验证码");
                            } else {
                                // After a successful verification, `data` is logged as the country
                                // code and phone. The account check runs only if that text
                                // contains the trimmed number now in the field, so editing the
                                // number after submitting leads to the code-error toast.
                                String codeString = data.toString();
                                Log.i("信息",
                                        "提交服务器，返回国家代码和电话号码为：" + codeString);
                                if (codeString
                                        .contains(numberEdit.getText().toString().trim())) {

                                    // 判断账号是否存在
                                    checkAccount();
                                } else {
                                    showToast("验证码错误");
                                }
                            }
                        }
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        // 验证码发送成功
                        Log.i("信息", "获取验证码成功");
                    } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                        //返回支持发送验证码的国家列表
                        Log.i("信息", "返回支持发送验证码的国家列表");
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                    Throwable throwable = (Throwable) data;

                    throwable.printStackTrace();
                    try {
                        // The SDK error message is parsed as JSON. A missing "detail" gives an
                        // empty string and a missing "status" gives 0. A message that is not JSON
                        // is only printed, so nothing reaches the UI handler.
                        JSONObject object = new JSONObject(throwable.getMessage());
                        String des = object.optString("detail");

                        int status = object.optInt("status");
                        Log.i("信息", des + status);

                        // The what value 0 is the only case `handler` acts on; the detail text
                        // travels as `obj`.
                        Message message = new Message();
                        message.what = 0;
                        message.obj = des;
                        handler.sendMessage(message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        };

        // Registration lasts until `onDestroy`, so every SDK event for this activity's requests
        // arrives at `afterEvent`.
        SMSSDK.registerEventHandler(eventHandler); // 注册短信回调
    }

    private void initViews() {
        // Bar sizes scale with screen width. For a 1080 px width the bar is 1080/7.2 = 150 px
        // high, the back button is 150 px wide with 150/2.5 = 60 px side padding, and the finish
        // button is 1080/10 = 108 px high.
        int screenWidth = ApiHelper.getScreenWidth(this);
        // top bar
        int heightTop = (int) (screenWidth / 7.2);
        int space = (int) (heightTop / 2.5);

        View topBar = findViewById(R.id.top_bar);
        topBar.getLayoutParams().height = heightTop;
        View backView = topBar.findViewById(R.id.forget_back);
        backView.getLayoutParams().width = heightTop;
        backView.setPadding(space, 0, space, 0);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.forget_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ApiHelper.titleTextSize);
        titleView.setText("忘记密码");

        TextView finishBtn = (TextView) findViewById(R.id.forfinish_btn);
        finishBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ApiHelper.titleTextSize);
        finishBtn.setText("完成");
        finishBtn.setOnClickListener(this);
        LinearLayout.LayoutParams layoutParamsBtn = (LinearLayout.LayoutParams) finishBtn
                .getLayoutParams();
        layoutParamsBtn.height = screenWidth / 10;

        // 初始化控件(TextView)
        TextView numberTv = (TextView) findViewById(R.id.forgetNumber_tv);
        TextView codeTv = (TextView) findViewById(R.id.forgetVerifi_tv);
        newPasswordTv = (TextView) findViewById(R.id.newpassword_tv);
        newPassTv = (TextView) findViewById(R.id.new_pass_tv);

        numberTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        codeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        newPasswordTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        newPassTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

        // 初始化输入框
        numberEdit = (EditText) findViewById(R.id.forget_number_et);
        codeEdit = (EditText) findViewById(R.id.forgeCode_et);
        newPasswordEdit = (EditText) findViewById(R.id.new_password_et);
        newAgainEdit = (EditText) findViewById(R.id.new_again_et);

        numberEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        newPasswordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        newAgainEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

        // 初始化按钮
        obtainButton = (Button) findViewById(R.id.forgetObtain_btn);
        obtainButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        obtainButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);

        numberEdit.addTextChangedListener(phoneWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.forget_back:
                finish();
                break;
            case R.id.forgetObtain_btn:
                // Sending requires a trimmed 11-character number that `PayChecker` accepts. The
                // 60-second countdown starts before the request, so the button is locked even if
                // sending then fails.
                if (TextUtils.isEmpty(numberEdit.getText().toString().trim())) {
                    showToast("请输入手机号码");
                    return;
                } else {
                    if (numberEdit.getText().toString().trim().length() != 11
                            || !new PayChecker(this).check(numberEdit
                            .getText().toString().trim())) {
                        showToast("请输入正确手机号");
                        return;
                    }else{
						startCountDown(60);
						sendVerificationCode();
                    }
                }
                break;
            case R.id.forfinish_btn:
                // Unlike the code request, these values are not trimmed, so surrounding spaces
                // make the 11-character check fail.
                String usernumberString = numberEdit.getText().toString();
                String forcodeString = codeEdit.getText().toString();
                String newpassString = newPasswordEdit.getText().toString();
                String newagainString = newAgainEdit.getText().toString();

                if (TextUtils.isEmpty(usernumberString)) {
                    showToast("请输入手机号码");
                    return;
                }
                // 判断电话号码是否合法
                if (usernumberString.length() != 11
                        || !new PayChecker(this).check(usernumberString)) {
                    showToast("请输入正确手机号");
                    return;
                }

                if (TextUtils.isEmpty(forcodeString)) {
                    showToast("请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(newpassString)) {
                    showToast("请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(newagainString)) {
                    showToast("请再次输入密码");
                    return;
                }
                // Exact string comparison, so the two passwords must match character for
                // character, including case and spaces.
                if (!newpassString.equals(newagainString)) {
                    showToast("2次输入密码不一致");
                    return;
                }

                // 进行接口请求
                progressDialog.setMessage("修改中,请稍候...");
                progressDialog.show();

                // Only the code is checked here; the reset itself happens when `afterEvent`
                // receives EVENT_SUBMIT_VERIFICATION_CODE with a complete result. Country code
                // "86" must match the one used when requesting the code.
                SMSSDK.submitVerificationCode("86", usernumberString, forcodeString);

                break;
            default:
                break;
        }
    }

    private void sendVerificationCode() {
        // The supported-country result only produces a log line in `afterEvent`, and the code
        // request is issued right after without waiting for it.
        SMSSDK.getSupportedCountries();
        // 请求验证码，国家代码为“86”
        SMSSDK.getVerificationCode("86", numberEdit
                .getText().toString().trim());
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String string = (String) msg.obj;

                    showToast("错误:" + string);
                    break;

                default:
                    break;
            }
        }
    };


    private void startCountDown(long sec) {
        // Ticks once per second for `sec` seconds. The label is the remaining milliseconds
        // integer-divided by 1000, so 45500 ms shows "45秒".
        countDownTimer = new CountDownTimer(sec * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabling on every tick keeps the button locked even if `phoneWatcher`
                // re-enables it mid-countdown because the number is 11 characters again.
                obtainButton.setEnabled(false);
                obtainButton.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                // The button unlocks with a resend label only when the timer runs out, not when it
                // is cancelled.
                obtainButton.setEnabled(true);
                obtainButton.setText("重发");
            }
        };
        countDownTimer.start();
    }

    private void showToast(final String Message) {
        // The SMS SDK calls its event handler on its own thread, which has no looper for a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ForgetActivity.this, Message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 判断账号是否存在
     */
    private void checkAccount() {
        try {
            // The number is read untrimmed at call time. Code 0 means a server failure, 1 means an
            // unknown phone, and 2 means found, which passes the returned UserInfo on to the
            // reset. Any other code leaves the dialog open.
            AccountManager.getInstance().getUserIdByPhone(this, numberEdit.getText().toString(), new ResultCallback<Integer, UserInfo>() {
                @Override
                public void onResult(Integer errorCode, UserInfo result) {
                    if (errorCode == 0) {
                        progressDialog.dismiss();
                        showToast("获取失败,服务器出现故障");
                    } else if (errorCode == 1) {
                        progressDialog.dismiss();
                        showToast("获取失败（用户提供的电话号码不存在）");
                    } else if (errorCode == 2) {
                        resetPassword(result);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 重新设置密码
     */
    private void resetPassword(final UserInfo user) {
        try {
            // The new password is read from the field when the request is made. On code 2 the
            // dialog stays open while the login with the same phone and new password runs.
            AccountManager.getInstance().resetPassword(ForgetActivity.this, user, newPasswordEdit.getText().toString(), new ResultCallback<Integer, UserInfo>() {
                @Override
                public void onResult(Integer errorCode, UserInfo result) {
                    if (errorCode == 0) {
                        progressDialog.dismiss();
                        showToast("修改失败,服务器出现故障");
                    } else if (errorCode == 1) {
                        progressDialog.dismiss();
                        showToast("修改失败");
                    } else if (errorCode == 2) {
                        showToast("修改成功");
                        loginWithPassword(numberEdit.getText().toString(), newPasswordEdit.getText().toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone =  s.toString().trim();

            // Length is counted after trimming, so exactly 11 characters enables the button. Any
            // other length cancels a running countdown and restores the initial label and
            // background.
            if(phone.length() == 11){
                obtainButton.setEnabled(true);
                obtainButton.setBackgroundResource(R.drawable.shape_verificode_true);
            }else{
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                obtainButton.setEnabled(false);
                obtainButton.setText("获取");
                obtainButton.setBackgroundResource(R.drawable.shape_verificode);
            }
        }
    };


    private void loginWithPassword(String phone, String password) {
        // The last step of the reset chain: code 2 closes the dialog and the activity, while codes
        // 0 and 1 close only the dialog and keep the user on this screen.
        AccountManager.getInstance().login(ForgetActivity.this, phone, password, new ResultCallback<Integer, UserInfo>() {
            @Override
            public void onResult(Integer errorCode, UserInfo userInfo) {
                if (errorCode == 0) {
                    progressDialog.dismiss();
                    showToast("登录失败，服务器故障");
                } else if (errorCode == 1) {
                    progressDialog.dismiss();
                    showToast("帐号不存在或密码错误");
                } else if (errorCode == 2) {
                    progressDialog.dismiss();
                    showToast("登录成功");
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the SDK from delivering events to a handler that touches this
        // destroyed activity's views.
        SMSSDK.unregisterEventHandler(eventHandler);
        super.onDestroy();
    }
}
