/*
 * Edits the current user's nickname. initViews fills the field with the stored user name, and
 * countWatcher shows how many of 10 characters remain. Tapping finish trims the text, shows a
 * non-cancelable-by-touch progress dialog and calls updateUserInfo with the new name, keeping the
 * head image, description and sex. On code 2 it returns the trimmed name as "nickNameResult" with
 * result code 1 and closes.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.ResultCallback;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;

public class ModifykNameActivity extends Activity implements View.OnClickListener {
    private EditText nameEdit;
    private TextView countTipTv;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyname);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-showing dialog here keeps it from staying attached to a destroyed
        // activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initViews() {
        ImageView backView = (ImageView) findViewById(R.id.modifyName_back);
        TextView titleView = (TextView) findViewById(R.id.modifyName_title);
        TextView finishView = (TextView) findViewById(R.id.modifyName_finish);
        nameEdit = (EditText) findViewById(R.id.inPutName_et);
        countTipTv = (TextView) findViewById(R.id.canPut_tv);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        finishView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        countTipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        backView.setOnClickListener(this);
        finishView.setOnClickListener(this);

        // The watcher is attached before setText, so loading the stored name also updates the
        // count tip.
        nameEdit.addTextChangedListener(countWatcher);
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        String nickName = user.getUserName();
        nameEdit.setText(nickName);
    }

    private void showToast(String str) {
        Toast.makeText(ModifykNameActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modifyName_back:
                finish();
                break;
            case R.id.modifyName_finish:
                submitName();
                break;
            default:
                break;
        }
    }

    private void submitName() {
        String nickname = nameEdit.getText().toString().trim();
        // A name that is empty after trimming is not sent; only a prompt is shown.
        if (!TextUtils.isEmpty(nickname)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在修改昵称，请稍候");
            progressDialog.show();
            // The user is re-read at submit time so the unchanged fields sent with the name are
            // the current ones.
            UserInfo user = AccountManager.getInstance().getCurrentUser();
            AccountManager.getInstance().updateUserInfo(ModifykNameActivity.this, user.getHeadimg(), user, nickname, user.getDescription(), user.getSex(),
                    new ResultCallback<Integer, UserInfo>() {
                        @Override
                        public void onResult(Integer err_code, UserInfo data) {
                            // Dismissing first closes the dialog whatever code arrives; codes
                            // other than 0, 1 and 2 show no message.
                            progressDialog.dismiss();
                            // Code 1 means the server rejected the name as already taken; the user
                            // stays on the screen to edit it.
                            if (err_code == 0) {
                                Toast.makeText(ModifykNameActivity.this, "修改失败，服务器故障", Toast.LENGTH_SHORT).show();
                            } else if (err_code == 1) {
                                Toast.makeText(ModifykNameActivity.this, "昵称已存在", Toast.LENGTH_SHORT).show();
                            } else if (err_code == 2) {
                                Toast.makeText(ModifykNameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                //回传数据
                                Intent intent = new Intent();
                                intent.putExtra("nickNameResult", nameEdit.getText().toString().trim());
                                // Result code 1 with the "nickNameResult" extra.
                                setResult(1, intent);
                                finish();
                            }
                        }
                    });
        } else {
            showToast("请输入昵称");
        }
    }

    private TextWatcher countWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String tip = s.toString();
            // For example, 7 characters give "还可以输入3个字" in the normal color.
            if (tip.length() <= 10) {
                int number = 10 - tip.length();
                countTipTv.setText("还可以输入" + number + "个字");
                countTipTv.setTextColor(getResources().getColor(R.color.modify_color));
            }
            // At exactly 10 this overrides the text just set by the first branch with a red "0
            // left"; above 10 neither branch runs and the tip keeps its last text.
            if (tip.length() == 10) {
                countTipTv.setText("还可以输入0个字");
                countTipTv.setTextColor(getResources().getColor(R.color.red));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
}
