/*
 * Shows and edits the signed-in user's account page: avatar, nickname, sex, description, linked
 * third-party account and certification icons. onCreate builds the views, fills them from the
 * current UserInfo, then snapshots the nickname and description into the edit intents. Tapping a
 * row opens an editor for a result, which onActivityResult writes back into the matching TextView.
 * A cropped avatar comes back through onNewIntent and is uploaded by uploadTask on a worker
 * thread. uiHandler then either updates the profile or reports failure, and updateProfile's
 * callback closes the shared progressDialog. A local "finsh" broadcast closes the page until
 * onDestroy unregisters it.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.ftp.FtpUploader;
import com.ng.custom.util.image.ImageLoader;
import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;
import smc.ng.fristvideo.views.CircularImage;

/**
 * Description :我的账号
 */
public class MyAccouActivity extends Activity implements View.OnClickListener {
    private CircularImage avatarImage;
    private TextView nicknameText;
    private TextView sexText;
    private TextView accountText;
    private TextView thirdNickNameText;
    private TextView profileText;
    private TextView accountTypeText;
    private ImageLoader imageLoader;
    private ImageView authOneIcon;
    private ImageView authTwoIcon;
    private ImageView authThreeIcon;
    private ImageView smallAuthIcon;
    private LinearLayout modifyIconLayout;
    private Intent photoIntent;
    private Intent nickNameIntent;
    private Intent describeIntent;
    private ProgressDialog progressDialog;
    private Bitmap headBitmap;

    private String headImagePath;

    private UserInfo userInfo;
    private List<String> authorityList;
    /**
     * Only removePlatformAccount reads this; it acts only when the name equals one of the three
     * platform names checked there.
     */
    private final String platformName = "ttyy";

    /**
     * These request codes are paired with result codes 1, 2 and 3 in onActivityResult, and both
     * numbers must match for a result to be applied.
     */
    private int nickNameRequestCode = 1;
    private int sexRequestCode = 2;
    private int describeRequestCode = 3;

    /**
     * Receives messages posted from uploadTask's worker thread and runs them on the main thread,
     * where views and the dialog may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // headImagePath is assigned on the worker thread before message 0 is sent. It
                    // starts with "/logo/", so substring(1) drops the leading slash:
                    // "/logo/<yyyyMMdd>/<name>.jpg" becomes "logo/<yyyyMMdd>/<name>.jpg".
                    updateProfile(headImagePath.substring(1));
                    break;

                case 1:
                    progressDialog.dismiss();
                    showToast("上传失败");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccou);
        // Must be read before populateUserInfo and initAuthIcons, which both read this field.
        userInfo = AccountManager.getInstance().getCurrentUser();
        initViews();

        // Any component that sends a local broadcast with action "finsh" closes this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("finsh"));

        populateUserInfo();

        initAuthIcons();

        // The extras are read after populateUserInfo, so they carry the text on screen at
        // creation. Later edits change the TextViews but not these intents.
        nickNameIntent = new Intent(this, ModifykNameActivity.class);
        nickNameIntent.putExtra("NICKNAME", nicknameText.getText().toString());

        describeIntent = new Intent(this, ModifyDescribeActivity.class);
        describeIntent.putExtra("DESCRIBE", profileText.getText().toString());
    }

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyAccouActivity.this.finish();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent is taken as a finished avatar crop. The dialog is dismissed in the
        // updateProfile callback, or when the upload fails.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在修改头像,请稍候..");
        progressDialog.show();
        // The cropped image is fetched from PhotoTailorActivity's static accessor and kept in
        // headBitmap, which uploadTask compresses and sends.
        headBitmap = PhotoTailorActivity.getTailoredBitmap();
        avatarImage.setImageBitmap(headBitmap);
        // Start upload task
        new Thread(uploadTask).start();
    }

    /**
     * Does nothing unless a user object exists and AccountManager reports a login. Login type 0
     * uses the account's own name and avatar. Login type 1 shows the third-party account type, and
     * when not bound it uses the third-party avatar and nickname instead.
     */
    private void populateUserInfo() {
        boolean isLogin = AccountManager.getInstance().isLoggedIn();
        if (userInfo != null && isLogin) {
            String name = userInfo.getName();
            String headimg = userInfo.getHeadimg();
            String sex = userInfo.getSex();
            String description = userInfo.getDescription();
            String account = userInfo.getAccount();
            if (userInfo.getLoginType() == 0) {
                if (!TextUtils.isEmpty(name)) {
                    nicknameText.setText(name);
                }
                if (!TextUtils.isEmpty(headimg)) {
                    // avatarImage.getWidth() is read here during onCreate. The result is passed to
                    // ApiHelper.proxyImageUrl as the requested width.
                    String imageUrl = ApiHelper.proxyImageUrl(headimg, avatarImage.getWidth(), 0);
                    imageLoader.load(imageUrl, new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String url) {
                            if (bitmap != null) {
                                avatarImage.setImageBitmap(bitmap);
                            } else {
                                avatarImage.setImageResource(R.drawable.img_mediaself_portrait);
                            }
                        }
                    });
                }
                if (userInfo.isBinding()) {
                    String accountType = userInfo.getAccountType();
                    String thirdNickName = userInfo.getThirdNickName();
                    if (!TextUtils.isEmpty(accountType)) {
                        // Only "QQ", "SinaWeibo" and "Wechat" change the label. Any other
                        // non-empty type leaves both TextViews as the layout set them.
                        if (accountType.equals("QQ")) {
                            accountTypeText.setText("QQ账号");
                            thirdNickNameText.setText(thirdNickName);
                        }
                        if (accountType.equals("SinaWeibo")) {
                            accountTypeText.setText("微博账号");
                            thirdNickNameText.setText(thirdNickName);
                        }
                        if (accountType.equals("Wechat")) {
                            accountTypeText.setText("微信账号");
                            thirdNickNameText.setText(thirdNickName);
                        }
                    }
                }

            } else if (userInfo.getLoginType() == 1) {
                String accountType = userInfo.getAccountType();
                String thirdNickName = userInfo.getThirdNickName();
                if (!TextUtils.isEmpty(accountType)) {
                    if (accountType.equals("QQ")) {
                        accountTypeText.setText("QQ账号");
                        thirdNickNameText.setText(thirdNickName);
                    }
                    if (accountType.equals("SinaWeibo")) {
                        accountTypeText.setText("微博账号");
                        thirdNickNameText.setText(thirdNickName);
                    }
                    if (accountType.equals("Wechat")) {
                        accountTypeText.setText("微信账号");
                        thirdNickNameText.setText(thirdNickName);
                    }
                } else {
                    // An empty account type with login type 1 is shown as having no linked
                    // account.
                    thirdNickNameText.setText("暂无绑定");
                }
                // For an unbound third-party login, the avatar and name come from the third-party
                // profile. Bound users keep their own headimg and name.
                if (!userInfo.isBinding()) {
                    headimg = userInfo.getThirdImg();
                    name = thirdNickName;
                }
                // The nickname is written only inside this check, so a third-party user with no
                // image URL keeps the layout's nickname text.
                if (!TextUtils.isEmpty(headimg)) {
                    nicknameText.setText(name);

                    String imageUrl = ApiHelper.proxyImageUrl(headimg, avatarImage.getWidth(), 0);
                    imageLoader.load(imageUrl, new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String url) {
                            if (bitmap != null) {
                                avatarImage.setImageBitmap(bitmap);
                            } else {
                                avatarImage.setImageResource(R.drawable.img_mediaself_portrait);
                            }
                        }
                    });
                }
            }

            if (!TextUtils.isEmpty(sex)) {
                sexText.setText(sex);
            }
            if (!TextUtils.isEmpty(description)) {
                profileText.setText(description);
            } else {
                profileText.setText("请输入简介");
            }
            if (!TextUtils.isEmpty(account)) {
                // An unbound third-party login shows "无" even when an account string exists.
                if (userInfo.getLoginType() == 1 && userInfo.isBinding() == false) {
                    accountText.setText("无");
                } else {
                    accountText.setText(account);
                }

            } else {
                accountText.setText("无");
            }
        }
    }

    private void initViews() {

        imageLoader = new ImageLoader(this);
        // Sizes scale with screen width. A 720-pixel-wide screen gives a 100-pixel bar and
        // 40-pixel side padding on the back button.
        int barHeight = (int) (ApiHelper.getScreenWidth(this) / 7.2);
        int padding = (int) (barHeight / 2.5);

        View topBarLayout = findViewById(R.id.top_bar);
        View headLayout = topBarLayout.findViewById(R.id.myaccou_back);
        TextView textHead = (TextView) topBarLayout.findViewById(R.id.myaccou_title);
        topBarLayout.getLayoutParams().height = barHeight;
        headLayout.getLayoutParams().width = barHeight;
        headLayout.setPadding(padding, 0, padding, 0);
        headLayout.setOnClickListener(this);
        textHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
        textHead.setText("我的账号");

        avatarImage = (CircularImage) findViewById(R.id.myacc_circularImage);

        smallAuthIcon = (ImageView) findViewById(R.id.smal_auth_iv);

        profileText = (TextView) findViewById(R.id.profile_tv);
        profileText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        // These views are disabled, so they do not take touches. Taps go to the enclosing row
        // layouts that get listeners below.
        profileText.setEnabled(false);
        profileText.getLayoutParams().width = (int) (ApiHelper.getScreenWidth(this) / 1.5);

        authOneIcon = (ImageView) findViewById(R.id.auth_one_iv);
        authTwoIcon = (ImageView) findViewById(R.id.auth_two_iv);
        authThreeIcon = (ImageView) findViewById(R.id.auth_three_iv);

        modifyIconLayout = (LinearLayout) findViewById(R.id.modify_icon_layout);


        nicknameText = (TextView) findViewById(R.id.nickname_tv);

        sexText = (TextView) findViewById(R.id.sex_tv);
        thirdNickNameText = (TextView) findViewById(R.id.weibo_iv);
        accountText = (TextView) findViewById(R.id.Drunbee_tv);

        Button logoutButton = (Button) findViewById(R.id.singOut_btn);
        TextView tvInfo = (TextView) findViewById(R.id.info_tv);
        TextView tvCircularImage = (TextView) findViewById(R.id.myAccCirIcon_tv);
        TextView tvNickName = (TextView) findViewById(R.id.myAccNickName);
        TextView tvSex = (TextView) findViewById(R.id.myAccSex);
        TextView tvProfile = (TextView) findViewById(R.id.myAccProfile);
        TextView infoTextView = (TextView) findViewById(R.id.accManage_tv);
        accountTypeText = (TextView) findViewById(R.id.myAccWeibo);
        TextView tvDrunbee = (TextView) findViewById(R.id.myAccDrunbee);

        RelativeLayout nickNameLayout = (RelativeLayout) findViewById(R.id.nickName_layout);
        RelativeLayout sexLayout = (RelativeLayout) findViewById(R.id.sex_layout);
        RelativeLayout profileLayout = (RelativeLayout) findViewById(R.id.myAccProfile_layout);

        nicknameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        sexText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        thirdNickNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        tvCircularImage.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        tvSex.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        tvProfile.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        accountTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        tvDrunbee.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

        // All three certification icons start hidden. initAuthIcons shows only as many as the user
        // has authorities.
        authOneIcon.setVisibility(View.GONE);
        authTwoIcon.setVisibility(View.GONE);
        authThreeIcon.setVisibility(View.GONE);

        nickNameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);

        avatarImage.setEnabled(false);
        nicknameText.setEnabled(false);
        sexText.setEnabled(false);

        modifyIconLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        authOneIcon.setOnClickListener(this);
        authTwoIcon.setOnClickListener(this);
        authThreeIcon.setOnClickListener(this);

        photoIntent = new Intent(this, PhotoActivity.class);
        // The originator extra passes this class name to the photo flow. The cropped result
        // returns through onNewIntent.
        photoIntent.putExtra("tailor_proportion", 1.0);
        photoIntent.putExtra("originator", MyAccouActivity.class.getName());


    }

    /**
     * Reads userInfo without a null check, so it needs a non-null current user. The small icon
     * first shows getAutoname's certification. A list of 0 to 3 entries then shows that many
     * icons, each bound to the entry at its index. Sizes 0 to 3 are handled; a larger list matches
     * no branch and leaves the icons as initViews set them. A null list also changes nothing.
     */
    private void initAuthIcons() {
        authorityList = userInfo.getAutorityList();
        ApiHelper.setCertificationIcon(smallAuthIcon, userInfo.getAutoname());

        if (authorityList != null) {

            if (authorityList.size() == 0) {
                authOneIcon.setVisibility(View.GONE);
                authTwoIcon.setVisibility(View.GONE);
                authThreeIcon.setVisibility(View.GONE);
                // With no authorities, the small icon is hidden as well, even though it was set
                // just above.
                smallAuthIcon.setVisibility(View.GONE);
            }
            if (authorityList.size() == 1) {
                authOneIcon.setVisibility(View.VISIBLE);
                authTwoIcon.setVisibility(View.GONE);
                authThreeIcon.setVisibility(View.GONE);
                smallAuthIcon.setVisibility(View.VISIBLE);
                ApiHelper.setCertificationIcon(authOneIcon, authorityList.get(0));
            }
            if (authorityList.size() == 2) {
                authOneIcon.setVisibility(View.VISIBLE);
                authTwoIcon.setVisibility(View.VISIBLE);
                authThreeIcon.setVisibility(View.GONE);
                smallAuthIcon.setVisibility(View.VISIBLE);
                ApiHelper.setCertificationIcon(authOneIcon, authorityList.get(0));
                ApiHelper.setCertificationIcon(authTwoIcon, authorityList.get(1));


            }
            if (authorityList.size() == 3) {
                authOneIcon.setVisibility(View.VISIBLE);
                authTwoIcon.setVisibility(View.VISIBLE);
                authThreeIcon.setVisibility(View.VISIBLE);
                smallAuthIcon.setVisibility(View.VISIBLE);
                ApiHelper.setCertificationIcon(authOneIcon, authorityList.get(0));
                ApiHelper.setCertificationIcon(authTwoIcon, authorityList.get(1));
                ApiHelper.setCertificationIcon(authThreeIcon, authorityList.get(2));
            }
        }
    }

    /**
     * Asks AccountManager to switch the user's active authority to type. Only a toast reports the
     * result; this screen's icons are not refreshed from it.
     */
    private void switchAccount(UserInfo userInfo, String type) {
        ResultCallback<Boolean, UserInfo> callback = new ResultCallback<Boolean, UserInfo>() {
            @Override
            public void onResult(Boolean isSucceed, UserInfo result) {
                if (isSucceed) {
                    showToast("切换成功");
                } else {
                    showToast("切换失败");
                }
            }
        };
        AccountManager.getInstance().updateAuth(this, userInfo, type, callback);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // The three edit rows share one rule: editing is opened when the account is bound or the
        // login type is 0. Otherwise BindDialogShow is started, asking the user to bind an account
        // first.
        switch (v.getId()) {
            case R.id.myaccou_back:
                this.finish();
                break;

            case R.id.modify_icon_layout:
                if (userInfo.isBinding() || 0 == userInfo.getLoginType()
                        || (userInfo.isBinding() && 1 == userInfo.getLoginType())) {

                    this.startActivity(photoIntent);
                } else if (userInfo.isBinding() && 1 == userInfo.getLoginType()) {
                    this.startActivity(photoIntent);
                } else {
                    this.startActivity(new Intent(this, BindDialogShow.class));
                }

                break;

            // 修改昵称
            case R.id.nickName_layout:
                if (userInfo.isBinding() || 0 == userInfo.getLoginType() ||
                        (userInfo.isBinding() && 1 == userInfo.getLoginType())) {

                    this.startActivityForResult(nickNameIntent, nickNameRequestCode);
                } else if (userInfo.isBinding() && 1 == userInfo.getLoginType()) {
                    this.startActivityForResult(nickNameIntent, nickNameRequestCode);
                } else {
                    this.startActivity(new Intent(this, BindDialogShow.class));
                }
                break;
            // 修改性别
            case R.id.sex_layout:

                if (userInfo.isBinding() || 0 == userInfo.getLoginType() ||
                        (userInfo.isBinding() && 1 == userInfo.getLoginType())) {

                    this.startActivityForResult(new Intent(this, ModifySexActivity.class), sexRequestCode);
                } else if (userInfo.isBinding() && 1 == userInfo.getLoginType()) {
                    this.startActivityForResult(new Intent(this, ModifySexActivity.class), sexRequestCode);
                } else {
                    this.startActivity(new Intent(this, BindDialogShow.class));
                }
                break;
            // 修改简介
            case R.id.myAccProfile_layout:
                if (userInfo.isBinding() || 0 == userInfo.getLoginType()
                        || (userInfo.isBinding() && 1 == userInfo.getLoginType())) {

                    this.startActivityForResult(describeIntent, describeRequestCode);
                } else if (userInfo.isBinding() && 1 == userInfo.getLoginType()) {
                    this.startActivityForResult(describeIntent, describeRequestCode);
                } else {
                    this.startActivity(new Intent(this, BindDialogShow.class));
                }
                break;
            case R.id.auth_one_iv:
                // Each auth icon is visible only when authorityList has an entry at its index, so
                // a click here reads an index that exists. The small icon is changed at once,
                // before switchAccount's callback reports success or failure.
                switchAccount(userInfo, authorityList.get(0));
                ApiHelper.setCertificationIcon(smallAuthIcon, authorityList.get(0));
                break;
            case R.id.auth_two_iv:
                switchAccount(userInfo, authorityList.get(1));
                ApiHelper.setCertificationIcon(smallAuthIcon, authorityList.get(1));
                break;
            case R.id.auth_three_iv:
                switchAccount(userInfo, authorityList.get(2));
                ApiHelper.setCertificationIcon(smallAuthIcon, authorityList.get(2));
                break;
            case R.id.singOut_btn:
                // Platform authorization is removed and the screen is closed before AccountManager
                // logs the user out.
                removePlatformAccount();
                finish();
                AccountManager.getInstance().logout();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is applied only when the request code, a non-null intent and the editor's
        // result code (1, 2 or 3) all match. A cancelled editor returns no data and is ignored.
        if (requestCode == nickNameRequestCode && data != null && resultCode == 1) {
            String nickNameResult = data.getExtras().getString("nickNameResult");
            nicknameText.setText(nickNameResult);
        } else if (requestCode == sexRequestCode && data != null && resultCode == 2) {
            String sexResult = data.getExtras().getString("sexResult");
            sexText.setText(sexResult);

        } else if (requestCode == describeRequestCode && data != null && resultCode == 3) {
            // The key is read as "descrobeResult", exactly as spelled here, so the describe editor
            // must put its text under that key.
            String describeResult = data.getExtras().getString("descrobeResult");
            profileText.setText(describeResult);
        }
    }

    private void removePlatformAccount() {
        // ShareSDK is called only for one of these three platform names. The account is removed
        // only if the platform reports a valid authorization.
        if ("QZone".equals(platformName) || "SinaWeibo".equals(platformName)
                || "Wechat".equals(platformName)) {
            Platform mPlatForm = ShareSDK.getPlatform(this, platformName);
            if (mPlatForm.isValid()) {
                mPlatForm.removeAccount();
            }
        }
    }

    /**
     * Runs on a new Thread from onNewIntent. It builds a unique remote path, logs into FTP, and
     * uploads the compressed headBitmap. The outcome is posted to uiHandler as message 0 (success)
     * or 1 (failure), and the client is always disconnected in finally.
     */
    private Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            FtpUploader ftpClient = new FtpUploader();
            String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(ApiHelper.currentServerTime()));
            // The name joins user id, server time in milliseconds and a random 0–999 with no
            // separators. User 42, time 1000 and random 7 give "4210007.jpg".
            String userImageName = String.valueOf(AccountManager.getInstance().getCurrentUserId()) + ApiHelper.currentServerTime() + new Random().nextInt(1000) + ".jpg";
            // The directory is grouped by server-side date in yyyyMMdd form, taken from
            // ApiHelper.currentServerTime rather than the device clock.
            String pathName = "/logo/" + currentDate;
            headImagePath = pathName + "/" + userImageName;
            try {
                // When the FTP login fails, message 1 is posted to uiHandler.
                if (ApiHelper.loginFtp(ftpClient)) {
                    // 上传到ftp图片
                    // 任务状态
                    FtpUploader.UploadStatus status = ftpClient.upload(pathName, new ByteArrayInputStream(ApiHelper.compressToLimit(headBitmap)), userImageName, null);
                    if (FtpUploader.UploadStatus.TRANSFER_DONE == status) {
                        uiHandler.sendEmptyMessage(0);
                    } else {
                        uiHandler.sendEmptyMessage(1);
                        ApiHelper.uploadFiles(new String[]{headImagePath});
                    }

                } else {
                    uiHandler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one from compression, still reports failure so the
                // progress dialog on the main thread is dismissed.
                uiHandler.sendEmptyMessage(1);
            } finally {
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sends the uploaded path as the new avatar and keeps the user's current description and sex.
     * It returns at once on an empty path, which leaves the progress dialog showing. The callback
     * dismisses the dialog for statuses 0, 1 and 2 and shows a matching toast.
     */
    private void updateProfile(String logo) {
        if (TextUtils.isEmpty(logo))
            return;
        UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
        ResultCallback<Integer, UserInfo> callback = new ResultCallback<Integer, UserInfo>() {
            @Override
            public void onResult(Integer status, UserInfo result) {
                if (status == 0) {
                    progressDialog.dismiss();
                    showToast("修改失败，服务器故障");

                } else if (status == 1) {
                    progressDialog.dismiss();
                    showToast("已存在");

                } else if (status == 2) {
                    progressDialog.dismiss();
                    showToast("修改成功");
                }
            }
        };
        AccountManager.getInstance().updateUserInfo(this, logo, userInfo, null, userInfo.getDescription(), userInfo.getSex(), callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }
}
