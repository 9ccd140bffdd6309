/*
 * Edits the current user's profile description. initViews fills the field with the stored
 * description, and countWatcher shows how many of 20 characters remain. Tapping finish trims the
 * text, shows a progress dialog and calls AccountManager.updateUserInfo, keeping the user's head
 * image and sex and passing null in the name position. On result code 2 it returns the trimmed
 * text to the caller under "descrobeResult" with result code 3, then closes.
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

public class ModifyDescribeActivity extends Activity implements View.OnClickListener{
    private EditText descriptionEdit;
    private TextView countTipTv;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifydescribe);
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
    private void showToast(String str)
    {
        Toast.makeText(ModifyDescribeActivity.this, str ,Toast.LENGTH_SHORT).show();
    }
    private void initViews() {
        ImageView backView = (ImageView) findViewById(R.id.modifyDescribe_back);
        TextView titleView = (TextView) findViewById(R.id.modifyDescribe_title);
        TextView finishView = (TextView) findViewById(R.id.modifyDescribe_finish);
        descriptionEdit = (EditText) findViewById(R.id.inPutDescribe_et);
        countTipTv = (TextView) findViewById(R.id.canPutDescribe_tv);

        finishView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        descriptionEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        countTipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);

        backView.setOnClickListener(this);
        finishView.setOnClickListener(this);

        // The watcher is attached before setText, so loading the stored description also updates
        // the count tip.
        descriptionEdit.addTextChangedListener(countWatcher);
        UserInfo user = AccountManager.getInstance().getCurrentUser();

        String description = user.getDescription();
        descriptionEdit.setText(description);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modifyDescribe_back:
                finish();
                break;
            case R.id.modifyDescribe_finish:
                submitDescribe();
                break;
            default:
                break;
        }
    }
    
    private void submitDescribe() {
        String description = descriptionEdit.getText().toString().trim();
        // Text that is empty after trimming is never sent; only a prompt appears.
        if(!TextUtils.isEmpty(description)){
           // The current user is fetched fresh at submit time, so the other profile fields sent
           // are the latest stored ones.
           final UserInfo user = AccountManager.getInstance().getCurrentUser();
            progressDialog = new ProgressDialog(this);
            // The dialog cannot be dismissed by tapping outside it while the update is pending.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在修改简介，请稍候...");
            progressDialog.show();
            AccountManager.getInstance().updateUserInfo(
            ModifyDescribeActivity.this, user.getHeadimg(),user, null, description,  user.getSex(),
            new ResultCallback<Integer, UserInfo>() {
                @Override
                public void onResult(Integer err_code, UserInfo data) {
                    // Dismissing before the branches closes the dialog for every code, including
                    // values other than 0, 1 and 2, which show nothing.
                    progressDialog.dismiss();
                    if(err_code == 0){
                        showToast("修改失败，服务器故障");
                    }else if(err_code==1){
                        showToast("昵称已存在");
                    }else if(err_code == 2){
                        showToast("修改成功");
                        //回传数据
                        Intent intent = new Intent();
                        // The edit text is read again at callback time and trimmed the same way as
                        // the submitted value.
                        intent.putExtra("descrobeResult", descriptionEdit.getText().toString().trim());
                        setResult(3,intent);
                        finish();
                    }
                }
            });
        }else{
            showToast("请输入");
        }

    }

    //监听输入字数
    private TextWatcher countWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String tip = s.toString();
            // For example, 7 characters give the text "还可以输入13个字" in the normal color.
            if(tip.length()<20){
                int number = 20-tip.length();
                countTipTv.setText("还可以输入"+number+"个字");
                countTipTv.setTextColor(getResources().getColor(R.color.modify_color));
            }
            // At exactly 20 characters the tip turns red; above 20 neither branch runs, so the tip
            // keeps its last text.
            if(tip.length()==20){
                countTipTv.setText("还可以输入0个字");
                countTipTv.setTextColor(getResources().getColor(R.color.red));
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
}
