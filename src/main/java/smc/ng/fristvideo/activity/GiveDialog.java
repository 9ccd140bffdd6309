/*
 * Shows a reward dialog for one self-media author: the author's name and round head image, a group
 * of amount choices and a send button. Sending reads the chosen button's tag as a whole amount and
 * multiplies it by 100. It sends that amount with the payer, payee and video ids in one GET
 * request, and shows the server's display message as a toast. dismiss() releases the image loader,
 * so both close paths release it.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;

/**
 * 打赏对话框：选择金额后向自媒体作者打赏，金额以分为单位提交
 */
public class GiveDialog extends Dialog implements View.OnClickListener {
	private Activity activity;
	private String fromUserId, toUserId, videoId;
	private RadioGroup amountGroup;
	private ImageLoader imageLoader;

	/**
	 * @param width 窗口宽度，0为主题默认
	 * @param height 窗口高度，0为主题默认
	 * @param videoId 被打赏内容的id
	 */
	public GiveDialog(Activity activity, UserInfo mediaInfo, int width, int height, String fromUserId,
			String toUserId, String videoId, int theme) {
		super(activity, theme);
		this.activity = activity;
		this.fromUserId = fromUserId;
		this.toUserId = toUserId;
		this.videoId = videoId;
		setContentView(R.layout.dialog_give);
		// Both sizes must be positive to resize; if either is 0, the theme's size stays for both.
		if (width > 0 && height > 0) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = width;
			lp.height = height;
			getWindow().setAttributes(lp);
		}
		((TextView) findViewById(R.id.give_name)).setText("打赏给" + mediaInfo.getName());
		amountGroup = (RadioGroup) findViewById(R.id.give_amounts);
		findViewById(R.id.give_btn).setOnClickListener(this);
		findViewById(R.id.give_close).setOnClickListener(this);
		final ImageView portrait = (ImageView) findViewById(R.id.give_portrait);
		imageLoader = new ImageLoader(activity);
		if (!TextUtils.isEmpty(mediaInfo.getHeadimg())) {
			imageLoader.load(ApiHelper.proxyImageUrl(mediaInfo.getHeadimg(), ApiHelper.avatarSize, 0),
					new ImageLoader.ImageLoadCallback() {
						@Override
						public void onImageLoaded(Bitmap bitmap, String url) {
							// A failed load gives no bitmap, so the portrait keeps the image from
							// its layout.
							if (bitmap != null)
								portrait.setImageBitmap(ApiHelper.toCircleBitmap(bitmap));
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.give_close:
			dismiss();
			break;
		case R.id.give_btn:
			// With no choice made, getCheckedRadioButtonId() returns -1 and findViewById(-1)
			// returns null, so the user is asked to choose first.
			View checked = findViewById(amountGroup.getCheckedRadioButtonId());
			if (checked == null) {
				Toast.makeText(activity, "请选择打赏金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// Each amount button's tag holds a whole amount; a tag of 5 is sent as 500.
			give(Integer.parseInt(String.valueOf(checked.getTag())) * 100);
			break;
		}
	}

	/** 提交打赏，金额单位为分 */
	private void give(int amountCents) {
		String url = "http://reward.example:8080/dShang/dShang/dShangPay?payment_user_id=" + fromUserId
				+ "&payment_user_id_type=1&payee_user_id=" + toUserId + "&pay_self_video_id=" + videoId
				+ "&amount=" + amountCents;
		HttpRequest request = new HttpGetRequest(activity);
		request.setUrl(url);
		request.setUseCache(false);
		request.setDescription("正在打赏...");
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				JSONObject json = JsonUtils.parseObject(response.getBody());
				if (json == null) {
					Toast.makeText(activity, "服务器出错！", Toast.LENGTH_LONG).show();
					return;
				}
				// A missing display message becomes empty text. Only the exact success text closes
				// the dialog, so any other reply leaves it open for another try.
				String msg = JsonUtils.getString(json.get("return_msg_show"), "");
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				if ("打赏成功".equals(msg))
					dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		imageLoader.release();
		super.dismiss();
	}
}
