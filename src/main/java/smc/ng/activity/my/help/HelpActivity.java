/*
 * Shows a fixed help text under the standard header. All sizes are derived from the screen width,
 * and the text is set once in onCreate.
 */
package smc.ng.activity.my.help;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.app.R;

/**
 * The help page: answers to the common questions about the "my" screens and rewards.
 */
public class HelpActivity extends Activity {

	/**
	 * Numbered sections separated by blank lines; the TextView shows them as plain text.
	 */
	private static final String HELP = "1. 播放记录\n未登录时，播放记录只保存在本机，保留七天；登录后，播放记录与账号同步，换手机登录也能看到。\n\n"
			+ "2. 收藏与预约\n登录后，在播放页点击收藏按钮即可收藏节目；在直播节目单中点击未开始的节目即可预约。在“我的”页面可以查看，点击“编辑”可以删除。\n\n"
			+ "3. 消息通知\n系统通知、评论、回复和订阅消息都在“消息通知”中，数字表示未读消息的数量。\n\n"
			+ "4. 打赏与提现\n绑定手机号后可以打赏喜欢的作者；收到的打赏可以提现，单笔提现不能低于2元。\n\n"
			+ "5. 流量提醒\n在非WiFi网络下播放时会提醒您注意流量费用，可在播放设置中关闭。\n\n"
			+ "6. 清理缓存\n在“我的”页面点击“清理缓存”，可以清除图片和网络缓存，不会删除播放记录和收藏。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		// The header follows the other "my" screens: 150 px high with 60 px padding at 1080 px.
		int height = (int) (ApiHelper.getScreenWidth(this) / 7.2);
		int padding = (int) (height / 2.5);
		View top = findViewById(R.id.top);
		top.getLayoutParams().height = height;
		View back = top.findViewById(R.id.btn_back);
		// The back button is square: as wide as the header is high, 150 px at a 1080 px width.
		back.getLayoutParams().width = height;
		back.setPadding(padding, 0, padding, 0);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		title.setText("帮助");

		TextView content = (TextView) findViewById(R.id.content);
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
		// The extra line spacing is a third of the padding, using integer division: 20 px at a
		// 1080 px width, with a multiplier of 1.
		content.setLineSpacing(padding / 3, 1);
		content.setText(HELP);
	}
}
