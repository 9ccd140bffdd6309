/*
 * Lets the user edit the text of a Weibo post for one shared item, then publish it through
 * ShareSDK. The item is decoded from the "share_info" JSON extra. The text box is pre-filled with
 * a hashtag prefix followed by the description or the name, depending on the item type, and a
 * poster preview is loaded according to that type. A remaining-character count is recomputed after
 * every edit. Publishing checks the text, shows a loading dialog, starts a 20-second timeout and
 * shares. Results and the timeout all pass through one Handler, which clears the timeout,
 * dismisses the dialog and shows a toast; only a successful share closes the screen.
 */
package com.ng.custom.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QQClientNotExistException;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.ng.custom.util.image.ImageLoader;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.fristvideo.a.R;

public class ShareEditActivity extends Activity
{
	private ShareInfo shareInfo;
	private ImageLoader imageLoader;
	private EditText editText;
	private ImageView shareImage;
	private TextView limitText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_edit);
		
		
		
		int width;
		int height;
		int margin;
		
		//@-- 获取分享信息
		shareInfo = ApiHelper.getGson().fromJson(getIntent().getStringExtra("share_info"), ShareInfo.class);
		
		width = ApiHelper.getScreenWidth(this);
		// The top bar is sized from the screen width. A 1080 px width gives a 150 px bar and a 30
		// px margin.
		height = (int) (width / 7.2);
		margin = height / 5;
		
		//@-- 顶部布局
		View view = findViewById(R.id.top);
		view.getLayoutParams().height = height;
		
			View closeButton = view.findViewById(R.id.btn_close);
			// The close button is square, as wide as the bar is tall, with twice the margin as
			// padding on each side.
			closeButton.getLayoutParams().width = height;
			closeButton.setPadding(margin * 2, 0, margin * 2, 0);
			closeButton.setOnClickListener(clickListener);
			
			TextView textView = (TextView) view.findViewById(R.id.title);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
			textView.setText("分享到微博");
			
			textView = (TextView) view.findViewById(R.id.btn_publish);
			textView.setOnClickListener(clickListener);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
			textView.setText("完成");
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
			params.height = width / 15;
			// The publish button is a fifteenth of the width tall and 2.5 times that wide, for
			// example 72 by 180 px.
			params.width = (int) (params.height * 2.5);
			
		
		
		
		view = findViewById(R.id.content);
		view.setPadding(margin, margin, margin, margin);
		
		//@-- 分享文案编辑框
		editText = (EditText) view.findViewById(R.id.share_text);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginSmall);
		
		// Types 1111 and 1112 start from the description; every other type starts from the name.
		if((shareInfo.getType() == 1111) || (shareInfo.getType() == 1112))
		{
			editText.setText("#头条影音#" + shareInfo.getDescription());
		}
		else
		{
			editText.setText("#头条影音#" + shareInfo.getName(true));
		}
		
		// Puts the caret after the pre-filled text so the user can keep typing.
		editText.setSelection(editText.getText().length());
		// The watcher is attached after the initial setText, so that first change does not trigger
		// updateLimitText before limitText has been assigned.
		editText.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence text, int start, int before, int count){}
			public void beforeTextChanged(CharSequence text, int start, int count, int after){}
			public void afterTextChanged(Editable text)
			{
				updateLimitText(text);
			}
		});
		
		//@-- 分享时显示海报
		ImageLoader.ImageLoadCallback callback = new ImageLoader.ImageLoadCallback()
		{
			public void onImageLoaded(Bitmap bitmap, String imgUrl)
			{
				if(bitmap != null)
				{
					// Only type 1112 switches the preview to centre-crop; the other types keep the
					// scale type set in the layout.
					if(1112 == shareInfo.getType())
					{
						shareImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
					
					shareImage.setImageBitmap(bitmap);
				}
			}
		};
		
		imageLoader = new ImageLoader(this);
		
		shareImage = (ImageView) view.findViewById(R.id.share_img);
		params = (RelativeLayout.LayoutParams) shareImage.getLayoutParams();
		params.width = (int) (width / 2.5);
		// The preview box is width/2.5 wide with a 3:4 height, for example 432 by 324 px on a 1080
		// px screen.
		params.height = (int) (params.width * 0.75);
		params.topMargin = (int) (margin * 2.5);
		
		// Type 1111 shows a bundled drawable and loads nothing over the network. Publishing later
		// writes this same drawable to the loader's cache so it can be sent as a file.
		if(shareInfo.getType() == 1111)
		{
			shareImage.setImageResource(R.drawable.img_share_edit_no_img);
		}
		else
		{
			switch(shareInfo.getType())
			{
				case 1112:
				{
					imageLoader.load(shareInfo.getPoster(), params.width, params.height, callback);
					break;
				}
				case 4:
				{
					imageLoader.load(ApiHelper.resizeImageUrl(shareInfo.getPoster(), ApiHelper.screenWidth, 0), callback);
					break;
				}
				default:
				{
					//按高宽比0.75加载图片
					imageLoader.load(ApiHelper.proxyImageUrl(shareInfo.getPoster(), ApiHelper.screenWidth, 0), 0.75, callback);
					break;
				}
			}
		}
		
		
		
		//@-- 可分享文字数量限制
		limitText = (TextView) view.findViewById(R.id.text_limit);
		limitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		// Fills in the initial remaining count for the pre-filled text. This has to come after
		// limitText is assigned, because updateLimitText writes to it.
		updateLimitText(editText.getText());
	}
	
	@Override
	protected void onDestroy()
	{
		if(imageLoader != null)
		{
			imageLoader.release();
		}
		super.onDestroy();
	}
	
	/**
	 * 更新可分享文字数量
	 */
	private void updateLimitText(CharSequence text)
	{
		//计算当前剩余字数
		double count = 0;
		// Each character in the ideograph range counts as 1 and any other character as 0.5. For
		// example, 10 ideographs plus 3 other characters give 11.5, which ceil rounds to 12. With
		// a 25-character URL, 25/2 = 12 is also taken off, leaving 140 - 12 - 12 = 116.
		int length = text.length();
		for(int i = 0; i < length; i ++)
		{
			// Matches the regex against a one-character string, so each UTF-16 unit is judged on
			// its own.
			String char_at = text.toString().substring(i, i + 1);
			if(char_at.matches(chineseRegex))
			{
				count += 1;//中文字符计1
			}
			else
			{
				count += 0.5;//其他字符计½
			}
		}
		count = 140 - Math.ceil(count) - (shareInfo.getUrl().length() / 2);//限定可输入字数为140个汉字，链接按一半长度计
		
		//显示剩余字数
		limitText.setText(String.valueOf((int)count));
	}
	
	
	
	/**
	 * The what-codes handled by the handler below. msgTimeout is the one that is also sent with a
	 * delay.
	 */
	private final int msgSuccess = 0;
	private final int msgError = 1;
	private final int msgCancel = 2;
	private final int msgTimeout = 3;
	private AlertDialog progressDialog;
	/**
	 * Created while the activity is being constructed, so messages are handled on that thread's
	 * looper. That lets the share callbacks safely update the dialog and show toasts.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			//已有结果时不再提示超时
			removeMessages(msgTimeout);
			
			if(progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			switch(msg.what)
			{
				case msgSuccess://分享成功
				{
					Toast.makeText(ShareEditActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
					
					// Only success closes the editor. Error, cancel and timeout leave it open so
					// the user can publish again.
					finish();
					break;
				}
				case msgError://分享失败
				{
					// ShareSDK reports a missing client app with specific exception types, which
					// arrive here as msg.obj.
					if(msg.obj instanceof WechatClientNotExistException)
					{
						Toast.makeText(ShareEditActivity.this, "请先安装微信客户端，再进行分享！", Toast.LENGTH_SHORT).show();
					}
					else if(msg.obj instanceof QQClientNotExistException)
					{
						Toast.makeText(ShareEditActivity.this, "请先安装QQ客户端，再进行分享！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(ShareEditActivity.this, "分享失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case msgCancel://取消分享
				{
					Toast.makeText(ShareEditActivity.this, "取消分享！", Toast.LENGTH_SHORT).show();
					break;
				}
				case msgTimeout://分享超时
				{
					Toast.makeText(ShareEditActivity.this, "分享失败！", Toast.LENGTH_SHORT).show();
					break;
				}
				default:
				{
					break;
				}
			}
		}
	};
	
	
	
	/**
	 * Matches one CJK unified ideograph. updateLimitText uses it to decide whether a character
	 * counts as 1.
	 */
	private final String chineseRegex = "[\u4e00-\u9fa5]";
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btn_close://@-- 关闭
				{
					finish();
					break;
				}
				case R.id.btn_publish://@-- 完成编辑
				{
					String text = editText.getText().toString();
					
					if(TextUtils.isEmpty(text))
					{
						Toast.makeText(ShareEditActivity.this, "请输入分享文案！", Toast.LENGTH_SHORT).show();
						break;
					}
					// Reads back the count shown on screen. If that text cannot be parsed, the 0
					// default passes this check.
					if(ApiHelper.parseIntOrDefault(limitText.getText().toString(), 0) < 0)
					{
						Toast.makeText(ShareEditActivity.this, "分享文案超出字数限制！", Toast.LENGTH_SHORT).show();
						break;
					}
					String sensitiveWord = ApiHelper.findSensitiveWord(ShareEditActivity.this, text);
					if(null != sensitiveWord)
					{
						Toast.makeText(ShareEditActivity.this, "您所输入的内容含敏感字\"" + sensitiveWord + "\"请修改", Toast.LENGTH_SHORT).show();
						break;
					}
					
					
					//分享内容处理
					progressDialog = ApiHelper.showLoadingDialog(v.getContext(), null);
					
					// The timeout is posted before the share starts, so even a share that never
					// calls back ends with a toast after 20 seconds.
					handler.sendEmptyMessageDelayed(msgTimeout, 20000);
					
					SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
					
					//分享文本组织
					sp.setText(text + shareInfo.getUrl());
					
					//分享图片
					if(shareInfo.getType() != 1111)
					{
						sp.setImageUrl(shareInfo.getPoster());
					}
					else
					{
						try
						{
							File cache = new File(imageLoader.getCacheDir(), imageLoader.getCacheFileName("img_share_edit_no_img"));
							if(cache.exists())
							{
								sp.setImagePath(cache.getAbsolutePath());
							}
							else
							{
								imageLoader.saveBitmap("img_share_edit_no_img", BitmapFactory.decodeResource(getResources(), R.drawable.img_share_edit_no_img));
								
								sp.setImagePath(cache.getAbsolutePath());
							}
						}
						catch(NoSuchAlgorithmException e)
						{
							e.printStackTrace();
						}
					}
					
					// Each callback only posts a message, so all UI work happens on the handler's
					// thread.
					Platform platform = ShareSDK.getPlatform(v.getContext(), SinaWeibo.NAME);
					platform.setPlatformActionListener(new PlatformActionListener()
					{
						public void onError(Platform platform, int action, Throwable t)
						{
							handler.sendMessage(handler.obtainMessage(msgError, t));
						}
						public void onComplete(Platform platform, int action, HashMap<String, Object> map)
						{
							handler.sendEmptyMessage(msgSuccess);
						}
						public void onCancel(Platform platform, int action)
						{
							handler.sendEmptyMessage(msgCancel);
						}
					});
					platform.share(sp);
					
					break;
				}
			}
		}
	};
}
