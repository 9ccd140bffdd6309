/*
 * Runs a dimmed, full-window share panel for one item that arrives as JSON in the "share_info"
 * extra and is decoded with Gson. A four-column grid lists the share targets supplied by a
 * SharePlatformHelper inside the adapter. A tap routes by position: 4 opens ShareEditActivity with
 * the same JSON, 5 opens InformActivity with values parsed from the share URL, and any other
 * position is handed to the helper's share method. The back key, the back button and the cancel
 * button all close the panel with a slide-out-to-bottom animation.
 */
package com.ng.custom.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.view.gridview.TableView;

import smc.ng.activity.inform.InformActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.fristvideo.a.R;

public class ShareActivity extends Activity
{
	/**
	 * Holds the helper used both to build grid cells and to perform default-case shares, so the
	 * item listener depends on it having been assigned in onCreate.
	 */
	private ShareGridAdapter adapter;
	private ShareInfo shareInfo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		Window window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.getDecorView().setPadding(0, 0, 0, 0);
		// Dims whatever lies behind this window to half strength.
		window.getAttributes().dimAmount = 0.5f;
		
		
		// Every grid action reads this object, and positions 4 and 5 also need its URL and name.
		shareInfo = ApiHelper.getGson().fromJson(getIntent().getStringExtra("share_info"), ShareInfo.class);
		
		int width = ApiHelper.getScreenWidth(this);
		// For example, a 1080 px wide screen gives a 72 px margin, which is used for both column
		// spacing and vertical padding.
		int margin = width / 15;
		
		findViewById(R.id.btn_back).setOnClickListener(clickListener);
		
		
		
		TableView table = (TableView) findViewById(R.id.list);
		table.setNumColumns(4);
		table.setHorizontalSpacing(margin);
		table.setOnItemClickListener(new TableView.OnItemClickListener()
		{
			public void onItemClick(View itemView, int position)
			{
				// Grid positions follow the helper's item order, so 4 and 5 must stay in step with
				// the resource arrays the helper loads.
				switch(position)
				{
					case 4://编辑后分享到微博
					{
						Intent intent = new Intent(itemView.getContext(), ShareEditActivity.class);
						intent.putExtra("share_info", ApiHelper.getGson().toJson(shareInfo));
						startActivity(intent);
						
						finish();
						break;
					}
					case 5://举报
					{
						// For a URL ending in "?id=12&contentType=3", the report screen receives
						// videoId 12 and videoType 3. A missing parameter falls back to the
						// default 0 that is passed in.
						Uri uri = Uri.parse(shareInfo.getUrl());
						
						Intent intent = new Intent(itemView.getContext(), InformActivity.class);
						intent.putExtra("videoId", ApiHelper.parseIntOrDefault(uri.getQueryParameter("id"), 0));
						intent.putExtra("videoType", ApiHelper.parseIntOrDefault(uri.getQueryParameter("contentType"), 0));
						intent.putExtra("video_name", shareInfo.getName(false));
						startActivity(intent);
						
						finish();
						break;
					}
					default:
					{
						// The adapter is assigned a few lines below, still inside onCreate, so it
						// is set before any tap can be delivered.
						adapter.helper.share(position, shareInfo);
						break;
					}
				}
			}
		});
		
		table.setPadding(0, margin, 0, margin);
		adapter = new ShareGridAdapter(width);
		table.setAdapter(adapter);
		
		
		
		TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(clickListener);
		// The cancel bar's height is a tenth of the screen width, for example 108 px on a 1080 px
		// screen.
		btnCancel.getLayoutParams().height = width / 10;
	}
	
	/**
	 * Consumes the back key so the panel closes with the same exit animation as the cancel button.
	 * Every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				closeActivity();
				result = true;
				break;
			}
			default:
			{
				result = super.onKeyDown(keyCode, event);
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * 关闭Activity
	 */
	private void closeActivity()
	{
		finish();
		// Called right after finish(): the incoming screen gets no animation (0), and this one
		// slides out downward.
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}
	
	
	
	
	/**
	 * One listener serves btn_back and btn_cancel. Views with any other id are ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btn_back:
				case R.id.btn_cancel:
				{
					closeActivity();
					break;
				}
			}
		}
	};
	
	
	
	/**
	 * The item count, icons and labels all come from the helper by index. Each getView call builds
	 * a new vertical cell with the icon above a single-line, end-ellipsized label.
	 */
	private class ShareGridAdapter extends BaseAdapter
	{
		/**
		 * Passing false makes the helper load the name array as well as the icons, which getView
		 * needs for the labels.
		 */
		private SharePlatformHelper helper = new SharePlatformHelper(ShareActivity.this, false);
		private int iconSize;
		
		
		public ShareGridAdapter(int width)
		{
			// The icon is 12% of the screen width, so a 1080 px width gives 129 px after the int
			// cast truncates 129.6.
			iconSize = (int) (width * 0.12);
		}
		
		public int getCount()
		{
			return helper.getCount();
		}
		public Object getItem(int position)
		{
			return position;
		}
		public long getItemId(int position)
		{
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout layout = new LinearLayout(ShareActivity.this);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.setOrientation(LinearLayout.VERTICAL);
			
			ImageView iconView = new ImageView(ShareActivity.this);
			iconView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
			iconView.setScaleType(ImageView.ScaleType.FIT_XY);
			iconView.setImageResource(helper.getIconResId(position));
			layout.addView(iconView);
			
			TextView nameView = new TextView(ShareActivity.this);
			nameView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			nameView.setEllipsize(TextUtils.TruncateAt.END);
			nameView.setSingleLine();
			nameView.setGravity(Gravity.CENTER);
			// The label's size in sp is taken from ApiHelper.marginLarge.
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
			nameView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			nameView.setText(helper.getName(position));
			layout.addView(nameView);
			
			return layout;
		}
	}
}
