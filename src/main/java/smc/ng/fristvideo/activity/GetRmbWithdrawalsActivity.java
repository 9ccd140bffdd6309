/*
 * Lets the current user withdraw part of a balance that the launching intent passes in the float
 * extra "amount". initViews sizes the views from the screen width, chooses the account id from the
 * current user and shows the balance. amountWatcher then re-parses the field on every edit and
 * enables the withdraw button only for amounts from 2 to 2000 that do not exceed the balance.
 * Pressing the button parses the text again and converts yuan to whole cents. It sends the cents
 * and the account id in a GET request, and a progress dialog stays up until the JSON reply either
 * opens WithDrawalsActivity or shows the server's message.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpGetRequest;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;

/**
 * 提现界面
 */
public class GetRmbWithdrawalsActivity extends Activity implements View.OnClickListener {
    /**
     * exceedTipTv is both the balance line and the error line; allExtractTv is hidden whenever the
     * entered amount is rejected.
     */
    private TextView allExtractTv, exceedTipTv;
    private EditText amountEdit;
    private Button withdrawButton;
    /**
     * inputAmount is written by both the watcher and the click handler, so it always holds the
     * most recent parse.
     */
    private String inputText;
    private float inputAmount;
    private UserInfo user;
    private ProgressDialog progressDialog;
    /**
     * Sent as user_id; set once in initViews from the login type and binding state.
     */
    private int accountId;
    private String returnMessage;
    /**
     * Amount in whole cents, truncated from inputAmount * 100.
     */
    private int withdrawCents;
    /**
     * Comes from the intent extra "amount"; it is 0 when the extra is absent.
     */
    private float availableBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getrmbwithdrawals);
        initViews();
    }

    private void initViews() {
        // Sizes scale with screen width: at 1080 px the top bar is 150, the back icon padding is
        // 60 and the withdraw button is 129 px high.
        int screenWidth  = ApiHelper.getScreenWidth(this);
        //主布局
        int topBar_height = (int) (screenWidth/7.2);
        int iv_padding = (int) (topBar_height/2.5);
        View topBar = findViewById(R.id.top_bar);
        topBar.getLayoutParams().height = topBar_height;

        //返回按钮
        View backView = topBar.findViewById(R.id.getRmb_black_iv);
        backView.getLayoutParams().width = topBar_height;
        backView.setPadding(iv_padding, 0, iv_padding, 0);
        backView.setOnClickListener(this);

        withdrawButton = (Button) findViewById(R.id.truewithdraw_btn);
        withdrawButton.setOnClickListener(this);
        withdrawButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
        withdrawButton.getLayoutParams().height = (int) (screenWidth*0.12);

        TextView titleTv = (TextView) findViewById(R.id.getRmb_title_tv);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

        //输入框
        amountEdit = (EditText) findViewById(R.id.getRmb_et);
        // The number class with the decimal flag allows digits and a decimal point.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        SpannableString spannableString = new SpannableString("单笔提现不能低于2元");
        // The hint is drawn at 22 dip through a span covering the whole string, independent of the
        // field's own text size.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(22,true);
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountEdit.setHint(new SpannedString(spannableString));

        TextView msgTipTv = (TextView) findViewById(R.id.getRmb_tv);
        msgTipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

        exceedTipTv = (TextView) findViewById(R.id.getRmb_exceed);
        exceedTipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        allExtractTv = (TextView) findViewById(R.id.allExtract_tv);
        allExtractTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        TextView tipTV = (TextView) findViewById(R.id.mark_tip_tv);
        tipTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        TextView tip2 = (TextView) findViewById(R.id.tip_tv);
        tip2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        allExtractTv.setOnClickListener(this);

        amountEdit.addTextChangedListener(amountWatcher);
        user = AccountManager.getInstance().getCurrentUser();
        //第三方登录且未绑定时使用第三方ID
        if (user.getLoginType() != 0 && !user.isBinding()) {
            if (user.getLoginType() == 1 && !user.isBinding()) {
                this.accountId = user.getThirdId();
            }
        } else {
            this.accountId = user.getId();
        }

         // With the default 0, any positive entry takes the over-balance branch of the watcher.
         availableBalance = getIntent().getFloatExtra("amount", 0);
        exceedTipTv.setText("可用余额￥"+availableBalance);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getRmb_black_iv:
                finish();
                break;
            //全部提现
            case R.id.allExtract_tv:
                // Setting the text fires amountWatcher, so the button state is recomputed; a
                // balance of 12.5 becomes the text "12.5".
                amountEdit.setText(availableBalance+"");
                break;
            //提现
            case R.id.truewithdraw_btn:
                // Re-reads and re-parses the field at tap time rather than relying on the
                // watcher's last value.
                inputText = amountEdit.getText().toString();
                try {
                    inputAmount = (float) Double.parseDouble(inputText);
                } catch (NumberFormatException e) {
                    // Empty or malformed text ends here, and the parser's exception message is
                    // shown as the toast.
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The 2 yuan minimum is enforced again here, independent of the button's enabled
                // state.
                if (inputAmount < 2) {
                    Toast.makeText(this, "单笔提现不能低于2元", Toast.LENGTH_SHORT).show();
                    break;
                }
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("正在发送取现请求....");
                // The cast truncates: 2.5 becomes 250, while 2.555 (stored as 2.55499…f) becomes
                // 255.
                withdrawCents = (int) (inputAmount * 100);
                if(withdrawCents > 0) {
                    // The dialog is shown before the request, and every branch of the response
                    // callback dismisses it.
                    progressDialog.show();
                    submitWithdraw(accountId,withdrawCents);
                }
                break;
            default:
                break;
        }
    }
/*
*监听输入框输入
* */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String input = s.toString();
            // matches() needs the whole string to fit, so ".5" triggers the warning and "0.5" does
            // not. Parsing still continues, and ".5" becomes 0.5.
            if(input.matches("\\.\\d+$")){
                Toast.makeText(GetRmbWithdrawalsActivity.this,"小数点不能开头",Toast.LENGTH_SHORT).show();
            }
            // Text that cannot be parsed, such as "" or ".", counts as 0 and falls into the
            // disabled zero branch.
            try {
                inputAmount = (float) Double.parseDouble(input);
            } catch (NumberFormatException e) {
                inputAmount = 0;
            }
            // Branch order decides which message appears. With a balance of 100, an entry of 150
            // shows the over-balance text. With a balance of 3000, an entry of 2500 passes this
            // test and reaches the 2000 cap branch.
            if(inputAmount > availableBalance) {
                withdrawButton.setEnabled(false);
                withdrawButton.setBackgroundResource(R.drawable.shape_getrmb_2);
                exceedTipTv.setText("输入金额超过可用金额");
                exceedTipTv.setTextColor(getResources().getColor(R.color.red));
                allExtractTv.setVisibility(View.GONE);
            }else if(inputAmount==0){
                withdrawButton.setEnabled(false);
                withdrawButton.setBackgroundResource(R.drawable.shape_getrmb_2);
                exceedTipTv.setTextColor(getResources().getColor(R.color.red));
                allExtractTv.setVisibility(View.GONE);
            }else if(inputAmount>0 && inputAmount<2){
                withdrawButton.setEnabled(false);
                withdrawButton.setBackgroundResource(R.drawable.shape_getrmb_2);
                exceedTipTv.setTextColor(getResources().getColor(R.color.red));
                allExtractTv.setVisibility(View.GONE);
            }else if(inputAmount>2000){
                withdrawButton.setEnabled(false);
                withdrawButton.setBackgroundResource(R.drawable.shape_getrmb_2);
                exceedTipTv.setText("输入金额不能超过2000");
                exceedTipTv.setTextColor(getResources().getColor(R.color.red));
                allExtractTv.setVisibility(View.GONE);
            }else if (inputAmount >0 && inputAmount <= availableBalance) {
                withdrawButton.setEnabled(true);
                withdrawButton.setBackgroundResource(R.drawable.shape_getrmb_1);
                exceedTipTv.setText("可用余额￥"+availableBalance);
                exceedTipTv.setTextColor(getResources().getColor(R.color.black));
                allExtractTv.setVisibility(View.VISIBLE);
            }

        }
        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Sends a GET request with the account id and the amount in cents as query parameters.
     */
    private void submitWithdraw(int accountId, int amountCents) {
        String url = "http://wx.videoapp.example:8080/dShang/dShang/zhifuToUser?user_id=" + accountId +
                "&amount=" + amountCents;
        HttpRequest request = new HttpGetRequest(this);
        request.setUrl(url);
        // The cache is disabled so that every withdrawal reaches the server instead of replaying a
        // stored reply.
        request.setUseCache(false);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 resp) {
                JSONObject json = JsonUtils.parseObject(resp.getBody());
                // A body that does not parse to a JSON object yields null and is reported as a
                // server error.
                if (json != null) {
                    returnMessage = JsonUtils.getString(json.get("return_msg_show"));
                    // Success is decided by an exact match of the server's display message text;
                    // any other message is shown as a toast.
                    if (returnMessage.equals("取现请求成功")) {
                        progressDialog.dismiss();
                        // On success the withdrawals screen opens and this form is finished, so
                        // Back does not return to it.
                        startActivity(new Intent(GetRmbWithdrawalsActivity.this, WithDrawalsActivity.class));
                        finish();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(GetRmbWithdrawalsActivity.this, returnMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(GetRmbWithdrawalsActivity.this, "服务器出错！", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
