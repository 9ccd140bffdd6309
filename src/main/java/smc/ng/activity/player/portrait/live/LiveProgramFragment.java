/*
 * Shows one day's live program schedule as a list, with a placeholder text for a day that has no
 * programs. The list's adapter and item click handling come from the live helper in the host
 * VideoPlayerActivity's play data, picked by this fragment's day index. A day-loaded listener
 * registered on that helper switches between the list and the placeholder when this fragment's own
 * day finishes loading. On every load callback, if this fragment's day is today, it also moves the
 * list to the current program.
 */
package smc.ng.activity.player.portrait.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.helper.ProgramSchedule;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

public class LiveProgramFragment extends Fragment {
	
	private VideoPlayerActivity activity;
	private int index;
	private ListView listView;
	private TextView emptyView;
	
	/**
	 * Keeps the index both in the field and in the arguments bundle. If the system recreates the
	 * fragment, it uses the no-argument constructor, so the fields start empty and onCreateView
	 * restores them.
	 */
	public static LiveProgramFragment newInstance(VideoPlayerActivity activity, int index) {
		LiveProgramFragment fragment = new LiveProgramFragment();
		fragment.activity = activity;
		fragment.index = index;
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// After a recreation the activity field is null, so it falls back to the host activity,
		// which must be a VideoPlayerActivity or the cast throws.
		if (activity == null) {
			activity = (VideoPlayerActivity) getActivity();
		}
		if (getArguments() != null) {
			// The field value is the default, so a bundle without "index" leaves the value set by
			// newInstance unchanged.
			index = getArguments().getInt("index", index);
		}
		View view = View.inflate(getActivity(), R.layout.pager_live_program, null);
		
		// 创建TextView: 节目单为空
		emptyView = (TextView) view.findViewById(R.id.empty);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		emptyView.setText("节目单走丢了，搜寻中...");
		
		listView = (ListView) view.findViewById(R.id.list);
		// The adapter comes from the helper for this day, so the list shows whatever that helper
		// has loaded for the index.
		listView.setAdapter(activity.getPlayData().getLiveHelper().getDayAdapter(index));
		listView.setOnItemClickListener(activity.getPlayData().getLiveHelper().itemClickListener);
		activity.getPlayData().getLiveHelper().addDayListener(new ProgramSchedule.OnDayLoadedListener() {
			
			@Override
			public void onDayLoaded(int index) {
				// Another fragment's day may be the one that loaded, so visibility only changes
				// when the loaded day is this fragment's own.
				if (LiveProgramFragment.this.index == index) {
					if (activity.getPlayData().getLiveHelper().getDayAdapter(index).isEmpty()) {
						listView.setVisibility(View.INVISIBLE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.INVISIBLE);
						listView.setVisibility(View.VISIBLE);
					}
				}
						
				// 判断是否是今天对应的ListView
				if (LiveProgramFragment.this.index == activity.getPlayData().getLiveHelper().getTodayIndex()) {
					// 设置ListView的默认状态
					listView.setSelection(activity.getPlayData().getLiveHelper().getCurrentProgramIndex());
				}
			}
		});
		
		return view;
	}
}
