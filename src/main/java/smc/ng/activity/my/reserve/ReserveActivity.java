/*
 * Shows the signed-in user's reservations in a list and lets them delete several at once. onCreate
 * sizes the header from the screen width and builds a ReserveAdapter that shares this activity's
 * ImageLoader. It wires one click listener for the back button, the header edit button and the
 * empty-panel button. The header button works as a toggle. The first tap enters edit mode. A
 * second tap sends the selected ids to ReserveManager.deleteReserveIds and, on success, drops
 * those rows through adapter.deleteSelected. Tapping a row opens its content and sets needRefresh,
 * so the next onResume reloads the list and the empty panel.
 */
package smc.ng.activity.my.reserve;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.image.ImageLoader;

import smc.ng.activity.main.MainActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.access.ReserveManager;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.fristvideo.app.R;

public class ReserveActivity extends Activity {
	
	private ReserveAdapter adapter;
	private TextView editButton;
	/**
	 * Set only by a row tap; onResume consumes it once, so resumes without a row tap do not
	 * reload.
	 */
	private boolean needRefresh;
	private ImageLoader imageLoader;
	private View loadingView;
	private View emptyPanel;
	
	/**
	 * One listener serves three buttons and dispatches on the clicked view's id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_delete:
				if(adapter.isEditMode()){
					final int ids[] = adapter.getSelectedIds();
					// getSelectedIds returns null, not an empty array, when nothing is selected.
					// With no selection the second tap simply leaves edit mode without calling
					// ReserveManager.
					if(ids == null || ids.length == 0){
						editButton.setText("编辑");
						adapter.setEditMode(false);
					} else {
						// The loading view stays up until the callback. The callback then resets
						// the button label and edit mode, and rechecks the empty panel, whether
						// the deletion succeeded or not.
						loadingView.setVisibility(View.VISIBLE);
						ReserveManager.getInstance().deleteReserveIds(ReserveActivity.this, new ResultCallback<Boolean, Void>() {

							@Override
							public void onResult(Boolean success, Void data) {
								if(success){
									// Rows are removed locally only on success; on failure the
									// list keeps every reservation.
									adapter.deleteSelected();
									Toast.makeText(ReserveActivity.this, "删除预约成功！", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(ReserveActivity.this, "删除预约失败！", Toast.LENGTH_LONG).show();
								}
								editButton.setText("编辑");
								adapter.setEditMode(false);
								loadingView.setVisibility(View.INVISIBLE);
								refreshEmptyView();
							}
						}, ids);
					}
				}else {
					editButton.setText("删除");
					adapter.setEditMode(true);
				}
				break;
			case R.id.btn_empty:
				MainActivity.requestTabSwitch("Tab4");
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve);
		
		int winWidth = ApiHelper.getScreenWidth(this);
		// Worked example: a 1080-pixel-wide screen gives topHeight 150 and commonMargin 60. The
		// back button is then 150 wide, with 60 of padding on each side.
		int topHeight = (int) (winWidth / 7.2);
		int commonMargin = (int) (topHeight / 2.5);
		
		View top = findViewById(R.id.top);
		top.getLayoutParams().height = topHeight;
		
		View backButton = top.findViewById(R.id.btn_back);
		backButton.getLayoutParams().width = topHeight;
		backButton.setPadding(commonMargin, 0, commonMargin, 0);
		backButton.setOnClickListener(clickListener);
		
		TextView title = (TextView)top.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		title.setText("我的预约");
		
		editButton = (TextView)top.findViewById(R.id.btn_delete);
		editButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginSmall);
		editButton.setText("编辑");
		editButton.setOnClickListener(clickListener);
		
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) editButton.getLayoutParams();
		rlp.rightMargin = commonMargin;
		
		imageLoader = new ImageLoader(this);
		adapter = new ReserveAdapter(this, imageLoader);
		
		ListView listView = (ListView)findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ReserveInfo reserveInfo = adapter.getReserveInfo(position);
				ContentLauncher.launchByType(ReserveActivity.this, 4, reserveInfo.getSectionid(), reserveInfo.getChannelid());
				// This makes onResume re-read the reservations from ReserveManager when the user
				// returns here.
				needRefresh = true;
			}
		});
		
		loadingView = findViewById(R.id.loadding);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingView.findViewById(R.id.loadding_progress).getLayoutParams();
		// The progress indicator is a square one fifth of the screen width, e.g. 216×216 on a
		// 1080-pixel screen.
		lp.width = winWidth / 5;
		lp.height = lp.width;
		
		emptyPanel = findViewById(R.id.empty_panel);
		// This must run after both the adapter and emptyPanel are assigned, since refreshEmptyView
		// reads both.
		refreshEmptyView();
		
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) emptyPanel.findViewById(R.id.empty_icon).getLayoutParams();
		llp.width = winWidth / 5;
		llp.height = llp.width;
		
		TextView emptyTitle = (TextView)emptyPanel.findViewById(R.id.empty_title);
		emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		emptyTitle.setText("您还没有预约任何直播噢");
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyTitle.getLayoutParams();
		params.setMargins(0, 30, 0, 30);
		
		TextView btnEmpty = (TextView)emptyPanel.findViewById(R.id.btn_empty);
		btnEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		btnEmpty.setText("到处逛逛");
		btnEmpty.setOnClickListener(clickListener);
		
		LinearLayout.LayoutParams emptyLp = (LinearLayout.LayoutParams) btnEmpty.getLayoutParams();
		emptyLp.width = winWidth / 4;
		emptyLp.height = (int) (emptyLp.width / 2.5);
	}

	@Override
	protected void onResume() {
		// On the first resume after onCreate, needRefresh is false, so the list the adapter loaded
		// in its constructor is kept.
		if(needRefresh) {
			needRefresh = false;
			adapter.reloadReserves();
			refreshEmptyView();
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The adapter uses this same loader for thumbnails, so it is released here with the
		// activity.
		imageLoader.release();
		super.onDestroy();
	}
	
	/**
	 * The panel shows whenever the adapter is empty, including the logged-out case, where the
	 * adapter holds an empty list. INVISIBLE keeps its layout space.
	 */
	private void refreshEmptyView() {
		if(adapter.getCount() == 0) {
			emptyPanel.setVisibility(View.VISIBLE);
		} else {
			emptyPanel.setVisibility(View.INVISIBLE);
		}
	}
}
