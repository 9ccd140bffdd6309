/*
 * Profile screen shown after registration: the user picks an avatar, a gender, a nickname and a
 * profile text, then saves them through AccountManager.updateUserInfo. Tapping the avatar opens
 * PhotoActivity. The cropped bitmap comes back through onNewIntent via
 * PhotoTailorActivity.getTailoredBitmap and is shown on screen. A background thread then uploads
 * it over FTP. That thread reports to uploadHandler on the main thread, which records the remote
 * path in uploadedIconPath. saveProfile refuses to run until all four values are present, so the
 * avatar upload must succeed before anything can be saved.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.ftp.FtpUploader;
import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;
import smc.ng.fristvideo.views.CircularImage;

public class RegiSuccActivity extends Activity implements OnClickListener {
	private CircularImage iconImage;
	private TextView accountInfoTv;
	/**
	 * Holds the selected button's label text; it is null until a gender button is tapped.
	 */
	private String gender;
	private EditText nickNameEt;
	private EditText profileEt;
	private Button manButton;
	private Button girlButton;
	/**
	 * Written in onNewIntent on the main thread and read by the upload thread.
	 */
	private Bitmap tailoredBitmap;
	/**
	 * Full remote path with a leading slash, set by the upload thread before it reports back.
	 */
	private String remoteIconPath;
	/**
	 * Set only when an upload succeeds; saveProfile requires it.
	 */
	private String uploadedIconPath;
	/**
	 * May be null if no user is logged in; it is passed to updateUserInfo as is.
	 */
	private UserInfo currentUser;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regisucc);
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		progressDialog.setMessage("正在修改头像,请稍候..");
		progressDialog.show();
		tailoredBitmap = PhotoTailorActivity.getTailoredBitmap();
		iconImage.setImageBitmap(tailoredBitmap);
		new Thread(uploadRunnable).start();
	}

	private void initViews() {
		ImageView backBtn = (ImageView) findViewById(R.id.regisucc_back);
		TextView title = (TextView) findViewById(R.id.regisucc_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		iconImage = (CircularImage) findViewById(R.id.regisuccIcon_iv);
		TextView hint = (TextView) findViewById(R.id.estsucc_tv);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		accountInfoTv = (TextView) findViewById(R.id.accinfo_tv);
		accountInfoTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		TextView iconTv = (TextView) findViewById(R.id.regisuccIcon_tv);
		iconTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		TextView man = (TextView) findViewById(R.id.regisuccSex_tv);
		man.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		TextView nickName = (TextView) findViewById(R.id.regsuccNickname_tv);
		nickName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		TextView profile = (TextView) findViewById(R.id.regisuccProfile_tv);
		profile.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		nickNameEt = (EditText) findViewById(R.id.nickName_et);
		nickNameEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		profileEt = (EditText) findViewById(R.id.profile_et);
		profileEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		Button finishBtn = (Button) findViewById(R.id.regsuccFinish_btn);
		finishBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);

		manButton = (Button) findViewById(R.id.regsucc_man);
		manButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		girlButton = (Button) findViewById(R.id.regsucc_girl);
		girlButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);

		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		backBtn.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		manButton.setOnClickListener(this);
		girlButton.setOnClickListener(this);
		iconImage.setOnClickListener(this);
		currentUser = AccountManager.getInstance().getCurrentUser();
		if (currentUser != null) {
			accountInfoTv.setText("您的账号为" + currentUser.getAccount());
		}
		gender = null;
	}

	private void showToast(String txt) {
		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regisucc_back:
			finish();
			break;
		case R.id.regisuccIcon_iv:
			Intent intent = new Intent(this, PhotoActivity.class);
			// Requests a square crop (proportion 1.0) and names this class as the originator.
			intent.putExtra("tailor_proportion", 1.0);
			intent.putExtra("originator", RegiSuccActivity.class.getName());
			startActivity(intent);
			break;
		case R.id.regsucc_man:
			manButton.setTextColor(getResources().getColor(R.color.black));
			girlButton.setTextColor(getResources().getColor(R.color.gray));
			manButton.setBackgroundResource(R.drawable.shape_sex2);
			girlButton.setBackgroundResource(R.drawable.shape_sex);
			// The stored gender is the button's displayed text, so it follows whatever label the
			// layout gives that button.
			gender = manButton.getText().toString();
			break;
		case R.id.regsucc_girl:
			girlButton.setTextColor(getResources().getColor(R.color.black));
			manButton.setTextColor(getResources().getColor(R.color.gray));
			girlButton.setBackgroundResource(R.drawable.shape_sex2);
			manButton.setBackgroundResource(R.drawable.shape_sex);
			gender = girlButton.getText().toString();
			break;
		case R.id.regsuccFinish_btn:
			String nickName = nickNameEt.getText().toString();
			String profile = profileEt.getText().toString();
			saveProfile(nickName, profile);

			break;
		}
	}

	/** 保存昵称和简介 */
	private void saveProfile(String nickName, String profile) {
		progressDialog.setMessage("正在修改信息，请稍候...");
		progressDialog.show();
		// All four values are checked, and each missing one gets its own toast, so several toasts
		// can appear in a row. The dialog shown just above is dismissed right away in that case.
		if (TextUtils.isEmpty(gender) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(profile)
				|| TextUtils.isEmpty(uploadedIconPath)) {
			progressDialog.dismiss();
			if (TextUtils.isEmpty(gender))
				showToast("请选择性别");
			if (TextUtils.isEmpty(nickName))
				showToast("请输入昵称");
			if (TextUtils.isEmpty(profile))
				showToast("请输入简介");
			if (TextUtils.isEmpty(uploadedIconPath))
				showToast("请修改头像");
			return;
		}
		// Result codes handled: 0 is a server failure, 1 means the nickname is taken, 2 is success
		// and closes the screen.
		AccountManager.getInstance().updateUserInfo(this, uploadedIconPath, currentUser, nickName, profile, gender,
				new ResultCallback<Integer, UserInfo>() {

					@Override
					public void onResult(Integer code, UserInfo data) {
						progressDialog.dismiss();
						if (code == 0) {
							showToast("修改失败，服务器故障");
						} else if (code == 1) {
							showToast("昵称已存在");
						} else if (code == 2) {
							showToast("修改成功");
							RegiSuccActivity.this.finish();
						}
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				// 去掉首字符"/"
				uploadedIconPath = remoteIconPath.substring(1);
				showToast("上传成功");
				break;
			case 1:
				progressDialog.dismiss();
				showToast("上传头像失败");
				break;
			}
		}
	};

	private Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			FtpUploader client = new FtpUploader();
			// Uploads go into one directory per day, named from the server time formatted as
			// yyyyMMdd.
			String directory = "/logo/"
					+ new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(ApiHelper.currentServerTime()));
			// The name joins the user id, the server time and a random number from 0 to 999 with
			// no separators. For example, id 42, time 1000 and random 7 give "4210007.jpg".
			String remoteFileName = String.valueOf(AccountManager.getInstance().getCurrentUserId())
					+ ApiHelper.currentServerTime() + new Random().nextInt(1000) + ".jpg";
			// Assigned before the upload begins, so it is already set when the handler reads it
			// after message 0.
			remoteIconPath = directory + "/" + remoteFileName;
			try {
				if (ApiHelper.loginFtp(client)) {
					FtpUploader.UploadStatus result = client.upload(directory,
							new ByteArrayInputStream(ApiHelper.compressToLimit(tailoredBitmap)), remoteFileName, null);
					if (FtpUploader.UploadStatus.TRANSFER_DONE == result) {
						uploadHandler.sendEmptyMessage(0);
					} else {
						uploadHandler.sendEmptyMessage(1);
						ApiHelper.uploadFiles(new String[] { remoteIconPath });
					}
				} else {
					// A failed FTP login is reported with the same failure message as a failed
					// transfer.
					uploadHandler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception during login or upload is printed and reported as an upload
				// failure.
				uploadHandler.sendEmptyMessage(1);
			} finally {
				try {
					// A disconnect is always attempted, whether the FTP login or the transfer
					// succeeded or failed.
					client.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
