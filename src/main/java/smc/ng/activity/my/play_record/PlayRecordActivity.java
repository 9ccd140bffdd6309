/*
 * Shows the user's play records in a list backed by PlayRecordAdapter, with an empty panel when
 * there are no rows. The top-right button toggles edit mode: the adapter shows check marks, the
 * back button becomes a select-all button, and a delete button slides in from the bottom. Deleting
 * hands the selected records to ConfigCache behind a loading dialog that dismissHandler closes.
 * Tapping a record launches it through ContentLauncher and marks the list for reloading in
 * onResume. The back key leaves edit mode before it can close the screen.
 */
package smc.ng.activity.my.play_record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.animation.AnimationAdapter;

import java.util.ArrayList;

import smc.ng.activity.main.MainActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.ConfigCache;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.fristvideo.a.R;

public class PlayRecordActivity extends Activity {
	private PlayRecordAdapter adapter;
	private ListView listView;
	private ImageLoader imageLoader;
	private TextView editButton;
	private TextView selectAllButton;
	private View backButton;
	private View emptyPanel;
	private TextView deleteButton;
	private Animation slideInAnimation, slideOutAnimation;
	private AlertDialog progressDialog;
	/**
	 * Set when a record is launched, so that onResume reloads the rows from ConfigCache once the
	 * user comes back to this screen.
	 */
	private boolean needsRefresh;

	/**
	 * The what value for dismissHandler; it is sent both as the delayed fallback and as the
	 * immediate dismissal after a delete.
	 */
	private final int MSG_DISMISS_PROGRESS = 0;

	// 删除按钮动画监听器
	private AnimationAdapter animationListener = new AnimationAdapter() {
		@Override
		public void onAnimationStart(Animation animation) {
			// The list grows by the delete button's height before slide-out begins, so it fills
			// the space as the button leaves. Slide-in shrinks it only after the button has
			// arrived. For example, a 1000 px list with a 130 px button becomes 870 px after
			// slide-in and returns to 1000 px when slide-out starts.
			if (animation == slideOutAnimation) {
				listView.getLayoutParams().height = listView.getHeight() + deleteButton.getLayoutParams().height;
				listView.setLayoutParams(listView.getLayoutParams());
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation == slideInAnimation) {
				listView.getLayoutParams().height = listView.getHeight() - deleteButton.getLayoutParams().height;
				listView.setLayoutParams(listView.getLayoutParams());
				deleteButton.setVisibility(View.VISIBLE);
			} else if (animation == slideOutAnimation) {
				deleteButton.setVisibility(View.GONE);
			}
		}
	};

	// 用户点击监听
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_all:
				adapter.toggleSelectAll();
				break;
			case R.id.btn_editor:
				// onKeyDown and updateEmptyState both leave edit mode through performClick, so
				// this branch is the single place where the edit state and the top buttons change
				// together.
				if (adapter.isEditing()) {
					selectAllButton.setVisibility(View.INVISIBLE);
					backButton.setVisibility(View.VISIBLE);
					editButton.setText("编辑");
					// 隐藏勾选框
					adapter.setEditing(false);
					deleteButton.startAnimation(slideOutAnimation);
				} else {
					selectAllButton.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.INVISIBLE);
					editButton.setText("取消");
					// 显示勾选框
					adapter.setEditing(true);
					deleteButton.startAnimation(slideInAnimation);
				}
				break;
			case R.id.btn_delete:
				// The loading dialog appears before the selection is checked. The delayed message
				// is the fallback dismissal, and it is the only dismissal when nothing is selected.
				// It is sent first, so that a callback that runs at once (logged out) removes it.
				progressDialog = ApiHelper.showLoadingDialog(v.getContext(), (DialogInterface.OnCancelListener) null);
				dismissHandler.sendEmptyMessageDelayed(MSG_DISMISS_PROGRESS, 11 * 1000);
				// 获取需要删除的播放记录
				ArrayList<PlayRecordInfo> items = adapter.getSelectedItems();
				if (items != null && !items.isEmpty()) {
					// 删除播放记录
					ConfigCache.getInstance().deleteRecords(v.getContext(), items, new ResultCallback<Void, Void>() {
						@Override
						public void onResult(Void data, Void msg) {
							// Cancels the pending 11 s fallback and dismisses the dialog at once.
							// The adapter then reloads its rows from ConfigCache, and
							// updateEmptyState may end edit mode if no rows are left.
							dismissHandler.removeMessages(MSG_DISMISS_PROGRESS);
							dismissHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
							adapter.refresh();
							adapter.notifyDataSetChanged();
							updateEmptyState();
						}
					});
				}
				break;
			case R.id.btn_empty:
				// 切换到Tab1
				MainActivity.requestTabSwitch("Tab1");
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Created on the thread that builds the activity, so dialog dismissal always runs on that
	 * thread. It nulls progressDialog, so any later message has no effect.
	 */
	private Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// MSG_DISMISS_PROGRESS works as a case label only because it is a final field with a constant
			// initializer.
			case MSG_DISMISS_PROGRESS: {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_record);
		imageLoader = new ImageLoader(this);
		adapter = new PlayRecordAdapter(this, imageLoader);
		int screenWidth = ApiHelper.getScreenWidth(this);
		// The top bar is sized from the screen width. For example, a 1080 px width gives a 150 px
		// bar and button width, with side padding of 150 / 2.5 = 60 px.
		int topButtonWidth = (int) (screenWidth / 7.2);
		final int margin = (int) (topButtonWidth / 2.5);// 控件左右padding

		// 头部
		View vTop = findViewById(R.id.top);
		vTop.getLayoutParams().height = topButtonWidth;
		backButton = vTop.findViewById(R.id.btn_back);
		backButton.getLayoutParams().width = topButtonWidth;
		backButton.setPadding(margin, 0, margin, 0);
		backButton.setOnClickListener(clickListener);
		selectAllButton = (TextView) vTop.findViewById(R.id.btn_all);
		selectAllButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginSmall);
		selectAllButton.setText("全选");
		selectAllButton.setOnClickListener(clickListener);
		selectAllButton.setPadding(margin, 0, margin, 0);
		TextView titleText = (TextView) vTop.findViewById(R.id.title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		titleText.setText("播放记录");
		editButton = (TextView) vTop.findViewById(R.id.btn_editor);
		// The edit button is set up only if rows exist when the screen is created. Otherwise it
		// stays invisible and has no click listener for the life of the activity.
		if (adapter.getCount() != 0) {
			editButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginSmall);
			editButton.setText("编辑");
			editButton.setOnClickListener(clickListener);
			editButton.setPadding(margin, 0, margin, 0);
		} else {
			editButton.setVisibility(View.INVISIBLE);
		}

		// 播放记录
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PlayRecordInfo record = adapter.getRecord(position);
				ContentLauncher.launchByType(PlayRecordActivity.this, record.getContentType(), record.getSectionId(), record.getContentId());
				needsRefresh = true;
			}
		});

		deleteButton = (TextView) findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(clickListener);
		deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginSmall);
		deleteButton.setText("删除");
		((RelativeLayout.LayoutParams) deleteButton.getLayoutParams()).height = (int) (screenWidth * 0.1307);
		// 空
		emptyPanel = findViewById(R.id.empty_panel);
		// Edit mode cannot be on yet, so this call only chooses whether the empty panel is
		// visible.
		updateEmptyState();
		LayoutParams layoutParams = (LayoutParams) (emptyPanel.findViewById(R.id.empty_icon)).getLayoutParams();
		layoutParams.width = screenWidth / 5;
		layoutParams.height = layoutParams.width;
		TextView emptyText = (TextView) emptyPanel.findViewById(R.id.empty_title);
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		emptyText.setText("您还没有播放记录噢");
		((LayoutParams) emptyText.getLayoutParams()).setMargins(0, 30, 0, 30);
		TextView emptyButton = (TextView) emptyPanel.findViewById(R.id.btn_empty);
		emptyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		emptyButton.setText("到处逛逛");
		emptyButton.setOnClickListener(clickListener);
		layoutParams = (LayoutParams) emptyButton.getLayoutParams();
		// For example, a 1080 px screen gives the empty-panel button 270 px × 108 px.
		layoutParams.width = screenWidth / 4;
		layoutParams.height = (int) (layoutParams.width / 2.5);

		// 删除按钮显示与隐藏动画
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
		// Both animations share one listener, which tells them apart by identity to adjust the
		// list height and the delete button's visibility.
		slideInAnimation.setDuration(200);
		slideInAnimation.setAnimationListener(animationListener);

		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		slideOutAnimation.setDuration(200);
		slideOutAnimation.setAnimationListener(animationListener);
	}

	@Override
	protected void onResume() {
		// Reloads only after a record was launched from this screen, and clears the flag so the
		// next resume does not reload again.
		if (needsRefresh) {
			needsRefresh = false;
			adapter.refresh();
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		imageLoader.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While editing, back acts like the cancel button and the key is consumed; otherwise the
		// default handling closes the activity.
		if (adapter.isEditing() && KeyEvent.KEYCODE_BACK == keyCode) {
			editButton.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 更新空信息面板 */
	private void updateEmptyState() {
		// When the last rows are gone during edit mode, it leaves edit mode first and then hides
		// the edit button. When rows remain, the edit button is left as it was.
		if (adapter.getCount() == 0) {
			emptyPanel.setVisibility(View.VISIBLE);
			// 切换到非编辑模式
			if (adapter.isEditing()) {
				editButton.performClick();
				editButton.setVisibility(View.INVISIBLE);
			}
		} else {
			emptyPanel.setVisibility(View.INVISIBLE);
		}
	}
}
