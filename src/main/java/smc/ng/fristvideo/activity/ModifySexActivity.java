/*
 * Lets the current user choose male or female and save it. initViews marks the stored sex with a
 * check icon. When no recognized sex is stored, it marks male and preselects it; otherwise
 * selectedSex stays null until a row is tapped. Finish calls updateUserInfo with the user's head
 * image and description plus the chosen sex. On code 2 it returns the choice as "sexResult" with
 * result code 2 and closes.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.ResultCallback;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;

public class ModifySexActivity extends Activity implements View.OnClickListener{
    private ImageView manIcon, girlIcon;
    /**
     * Null means nothing new has been chosen; submitSex then refuses to send.
     */
    private String selectedSex;
    private UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifysex);
        initViews();
    }

    private void initViews() {
        ImageView backView = (ImageView) findViewById(R.id.modifySex_back);
        TextView titleView = (TextView) findViewById(R.id.modifySex_title);
        TextView finishView = (TextView) findViewById(R.id.modifySex_finish);
        TextView manTv = (TextView) findViewById(R.id.modifSex_man_tv);
        TextView girlTv = (TextView) findViewById(R.id.modifSex_girl_tv);
        manIcon = (ImageView) findViewById(R.id.modifSex_manyes_iv);
        girlIcon = (ImageView) findViewById(R.id.modifSex_grilyes_iv);
        RelativeLayout manLayout = (RelativeLayout) findViewById(R.id.modifSex_man_layout);
        RelativeLayout girlLayout = (RelativeLayout) findViewById(R.id.modifSex_gril_layout);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        finishView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        manTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        girlTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

        manLayout.setOnClickListener(this);
        girlLayout.setOnClickListener(this);
        backView.setOnClickListener(this);
        finishView.setOnClickListener(this);

        selectedSex=null;

        user = AccountManager.getInstance().getCurrentUser();
        String sex = user.getSex();

        // The isEmpty check covers null before equals is called.
        if(!TextUtils.isEmpty(sex) && sex.equals("男")){
            manIcon.setVisibility(View.VISIBLE);
            girlIcon.setVisibility(View.GONE);
        }else if(!TextUtils.isEmpty(sex) && sex.equals("女")){
            manIcon.setVisibility(View.GONE);
            girlIcon.setVisibility(View.VISIBLE);
        }else {
            manIcon.setVisibility(View.VISIBLE);
            girlIcon.setVisibility(View.GONE);
            selectedSex = "男";
        }
    }
    private void showToast(String str){
        Toast.makeText(ModifySexActivity.this,str,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modifySex_back:
                finish();
                break;
            case R.id.modifySex_finish:
                submitSex();
                break;
            // Each row shows its own check icon, hides the other one and records the choice.
            case R.id.modifSex_man_layout:
                manIcon.setVisibility(View.VISIBLE);
                girlIcon.setVisibility(View.GONE);
                selectedSex="男";
                break;
            case R.id.modifSex_gril_layout:
                girlIcon.setVisibility(View.VISIBLE);
                manIcon.setVisibility(View.GONE);
                selectedSex="女";
                break;
        }
    }

    private void submitSex() {
        // Submitting without a choice only shows the prompt.
        if(!TextUtils.isEmpty(selectedSex)){
            AccountManager.getInstance().updateUserInfo(ModifySexActivity.this,user.getHeadimg(),user,null,user.getDescription(),selectedSex,
                    new ResultCallback<Integer, UserInfo>() {
                @Override
                public void onResult(Integer err_code, UserInfo data) {
                    // Code 0 means server failure, 1 shows the name-exists text, and 2 is success;
                    // other codes do nothing.
                    if(err_code == 0){
                        showToast("修改失败，服务器故障");
                    }else if(err_code==1){
                        showToast("昵称已存在");
                    }else if(err_code == 2){
                        showToast("修改成功");
                        //回传数据
                        Intent intent = new Intent();
                        // Returns the value that was sent, so the caller can update without
                        // reloading the user.
                        intent.putExtra("sexResult", selectedSex);
                        setResult(2,intent);
                        finish();
                    }
                }
            });
        }else {
            showToast("请选择");
        }

    }
}
