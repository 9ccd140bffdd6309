/*
 * Supplies share-target entries and performs shares through ShareSDK. Titles, icon resource ids
 * and the item count come from array resources; the boolean picks which arrays are read. share
 * dispatches grid positions 0 to 4 to one method per platform, and each method fills that
 * platform's ShareParams from a ShareInfo. Every platform reports to one listener, which forwards
 * the outcome to a Handler that shows a toast through the stored context.
 */
package com.ng.custom.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QQClientNotExistException;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.ArrayList;
import java.util.HashMap;

import smc.ng.data.pojo.ShareInfo;
import smc.ng.fristvideo.a.R;

public class SharePlatformHelper
{
	private Context context;
	private String[] names;
	private ArrayList<Integer> iconIds;
	
	
	/**
	 * 获取分享平台帮助对象
	 * @param context 上下文环境
	 * @param comment 获取分享评论的相关控件
	 */
	public SharePlatformHelper(Context context, boolean comment)
	{
		// The context is kept for resource lookups, ShareSDK platform lookups and the result
		// toasts.
		this.context = context;
		iconIds = new ArrayList<Integer>();
		
		
		TypedArray taArray = null;
		if(comment)
		{
			taArray = context.getResources().obtainTypedArray(R.array.share_app_icon_comment);
			// Stores each entry's resource id, or 0 when an entry is not a resource reference.
			for(int i = 0; i < taArray.length(); i ++)
			{
				iconIds.add(taArray.getResourceId(i, 0));
			}
		}
		else
		{
			names = context.getResources().getStringArray(R.array.share_app_names);
			
			taArray = context.getResources().obtainTypedArray(R.array.share_app_icon_press);
			for(int i = 0; i < taArray.length(); i ++)
			{
				iconIds.add(taArray.getResourceId(i, 0));
			}
		}
		// Both branches assign taArray, so it is non-null here. Recycling hands it back once every
		// id has been copied out.
		taArray.recycle();
	}
	
	/**
	 * 分享名称的获取
	 */
	public String getName(int position)
	{
		return names[position];
	}
	/**
	 * 分享图标的获取
	 */
	public int getIconResId(int position)
	{
		return iconIds.get(position);
	}
	/**
	 * 分享项目数量计算
	 */
	public int getCount()
	{
		// With names loaded, taking the smaller length keeps each position valid for both getName
		// and getIconResId. Without names, the count is half the icon list, so 10 icons give 5
		// items.
		return names != null ? Math.min(names.length, iconIds.size()) : iconIds.size() / 2;
	}
	
	
	
	/**
	 * 分享内容、平台监听
	 */
	public void share(int position, ShareInfo shareInfo)
	{
		// Positions 0 to 4 each map to one platform. Any other position does nothing.
		switch(position)
		{
			case 0://分享微信朋友圈
			{
				shareToWechatMoments(shareInfo);
				break;
			}
			case 1://分享微信
			{
				shareToWechat(shareInfo);
				break;
			}
			case 2://分享QQ空间
			{
				shareToQZone(shareInfo);
				
				break;
			}
			
			
			case 3://分享QQ
			{
				shareToQQ(shareInfo);
				break;
			}
			case 4://分享新浪微博
			{
				shareToWeibo(shareInfo);
				break;
			}
		}
	}
	
	/**
	 * One listener is shared by all five platforms. It only posts messages, leaving the toasts to
	 * the handler.
	 */
	private PlatformActionListener listener = new PlatformActionListener()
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
	};
	
	private final int msgSuccess = 0;
	private final int msgError = 1;
	private final int msgCancel = 2;
	/**
	 * A Handler built with no arguments binds to the creating thread's Looper, so the helper must
	 * be constructed on a thread that has one, such as the main thread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case msgSuccess://分享成功
				{
					Toast.makeText(context, "分享成功！", Toast.LENGTH_SHORT).show();
					break;
				}
				case msgError://分享失败
				{
					if(msg.obj instanceof WechatClientNotExistException)
					{
						Toast.makeText(context, "请先安装微信客户端，再进行分享！", Toast.LENGTH_SHORT).show();
					}
					else if(msg.obj instanceof QQClientNotExistException)
					{
						Toast.makeText(context, "请先安装QQ客户端，再进行分享！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(context, "分享失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case msgCancel://取消分享
				{
					Toast.makeText(context, "取消分享！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	
	
	
	/**
	 * 微信分享
	 * @param shareInfo 分享内容
	 */
	private void shareToWechat(ShareInfo shareInfo)
	{
		Wechat.ShareParams params = new Wechat.ShareParams();
		params.setTitle(shareInfo.getName(true));
		params.setText(shareInfo.getDescription());
		params.setImageUrl(shareInfo.getPoster());
		params.setUrl(shareInfo.getUrl());
		// A webpage share sends a link card made from the title, text, image and URL.
		params.setShareType(Platform.SHARE_WEBPAGE);
		
		Platform platform = ShareSDK.getPlatform(context, Wechat.NAME);
		platform.setPlatformActionListener(listener);
		platform.share(params);
	}
	
	/**
	 * 微信朋友圈分享
	 * @param shareInfo 分享内容
	 */
	private void shareToWechatMoments(ShareInfo shareInfo)
	{
		WechatMoments.ShareParams params = new WechatMoments.ShareParams();
		
		//分享样式判断类型
		switch(shareInfo.getType())
		{
			case 1111:
			case 1112:
			{
				params.setTitle(shareInfo.getDescription());
				break;
			}
			default:
			{
				params.setTitle(shareInfo.getName(true));
				break;
			}
		}
		
		params.setImageUrl(shareInfo.getPoster());
		params.setUrl(shareInfo.getUrl());
		params.setShareType(Platform.SHARE_WEBPAGE);
		
		Platform platform = ShareSDK.getPlatform(context, WechatMoments.NAME);
		platform.setPlatformActionListener(listener);
		platform.share(params);
	}
	
	/**
	 * QQ空间分享
	 * @param shareInfo 分享内容
	 */
	private void shareToQZone(ShareInfo shareInfo)
	{
		QZone.ShareParams params = new QZone.ShareParams();
		params.setTitle(shareInfo.getName(true));
		params.setTitleUrl(shareInfo.getUrl());
		params.setText(shareInfo.getDescription());
		params.setImageUrl(shareInfo.getPoster());
		// The site label comes from an app_name string resource.
		params.setSite(context.getResources().getString(com.yixia.camera.R.string.app_name));
		
		Platform platform = ShareSDK.getPlatform(context, QZone.NAME);
		platform.setPlatformActionListener(listener);
		platform.share(params);
	}
	
	/**
	 * QQ分享
	 * @param shareInfo 分享内容
	 */
	private void shareToQQ(ShareInfo shareInfo)
	{
		QQ.ShareParams params = new QQ.ShareParams();
		
		StringBuilder sb;
		// A title longer than 30 characters is cut to 27 and gets "..." added, so it is 30 in
		// total. The description below follows the same rule with 40 and 37.
		if((sb = new StringBuilder(shareInfo.getName(true))).length() > 30)
		{
			sb.setLength(27);
			sb.append("...");
		}
		params.setTitle(sb.toString());
		
		if((sb = new StringBuilder(shareInfo.getDescription())).length() > 40)
		{
			sb.setLength(37);
			sb.append("...");
		}
		params.setText(sb.toString());
		
		params.setTitleUrl(shareInfo.getUrl());
		params.setImageUrl(shareInfo.getPoster());
		
		Platform platform = ShareSDK.getPlatform(context, QQ.NAME);
		platform.setPlatformActionListener(listener);
		platform.share(params);
	}
	
	/**
	 * 新浪微博分享
	 * @param shareInfo 分享内容
	 */
	private void shareToWeibo(ShareInfo shareInfo)
	{
		SinaWeibo.ShareParams params = new SinaWeibo.ShareParams();
		// The name and URL are joined with a single space to form the post text.
		params.setText(shareInfo.getName(true) + " " + shareInfo.getUrl());
		params.setImageUrl(shareInfo.getPoster());
		
		Platform platform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		platform.setPlatformActionListener(listener);
		platform.share(params);
	}
}
