/*
 * Holds the episode list of an album and the index of the episode playing, and feeds two list
 * adapters from that one shared list and index. Episodes come either from loadAlbum over HTTP or
 * from setAlbums. Both restore the index from the play record, falling back to 0, switch the
 * player to that episode, and notify the navigation listener and the state listeners with true,
 * meaning a fresh list. A row click or playNext moves the index, switches media, refreshes both
 * adapters and notifies the state listeners with false. The numbered flag selects which row layout
 * both adapters draw.
 */
package smc.ng.activity.player.helper;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.fristvideo.app.R;

public class SeriesPanel {
	
	private VideoPlayerActivity activity;
	/**
	 * Both adapters read this list directly; loadAlbum and setAlbums replace it outright.
	 */
	private List<AlbumItem> albums;
	/** 当前选中的是第几项 */
	private int currentIndex;
	/** 集数是否用数字显示 */
	private boolean numbered;
	/**
	 * The text adapter shows every episode; the digital one shows only a short prefix, sized in
	 * getCount.
	 */
	private SeriesAdapter textAdapter;
	private SeriesAdapter digitalAdapter;
	private SeriesNavListener listener;
	/**
	 * Each gets (list just loaded, episodes numbered) after every load or episode change.
	 */
	private List<ResultCallback<Boolean, Boolean>> stateListeners;

	public SeriesPanel(VideoPlayerActivity activity) {
		super();
		this.activity = activity;
		albums = new ArrayList<AlbumItem>();
		textAdapter = new SeriesAdapter(false);
		digitalAdapter = new SeriesAdapter(true);
		stateListeners = new ArrayList<ResultCallback<Boolean,Boolean>>();
	}

	public SeriesAdapter getTextAdapter() {
		return textAdapter;
	}

	public SeriesAdapter getDigitalAdapter() {
		return digitalAdapter;
	}
	
	public AlbumItem getCurrentAlbum(){
		// Goes through the text adapter, which returns albums.get(currentIndex).
		return albums.isEmpty() ? null : textAdapter.getAlbumItem(currentIndex);
	}

	/**
	 * 添加观察者
	 * 0：是否刚加载了集数列表 1:集数是否用数字显示
	 * @param stateListener
	 */
	public void addStateListener(ResultCallback<Boolean, Boolean> stateListener) {
		this.stateListeners.add(stateListener);
	}

	public void setListener(SeriesNavListener listener) {
		this.listener = listener;
	}
	
	public void playNext(){
		try{
			// On the last episode, get throws IndexOutOfBoundsException; the catch shows a toast
			// and the index is left unchanged.
			activity.switchMedia(albums.get(currentIndex + 1).getId(), albums.get(currentIndex + 1).getType());
			// Advanced only after switchMedia has been called, so a failed switch does not move
			// the selection.
			currentIndex++;
			textAdapter.notifyDataSetChanged();
			digitalAdapter.notifyDataSetChanged();
			if(listener != null){
				// With 5 episodes, moving to index 4 reports hasPrevious true and hasNext false.
				listener.onNavigationChanged(currentIndex != 0, currentIndex == albums.size() - 1 ? false : true);
			}
			for(ResultCallback<Boolean, Boolean> stateListener : stateListeners){
				stateListener.onResult(false, numbered);
			}
			// The album name comes from the self-album info for video type 3 and from the album
			// info otherwise.
			Toast.makeText(activity,"正在切换到下一集:"+(3 == activity.getPlayData().getVideoType() ? activity.getPlayData().getMediaSelfAlbumInfo().getAlbumname() : activity.getPlayData().getAlbumInfo().getAlbumname())+":"+albums.get(currentIndex).getName()+"，请稍候...", Toast.LENGTH_SHORT).show();
		}catch (Exception e) {
			Toast.makeText(activity, "没有下一集了，请返回上一级选择其他集数播放", Toast.LENGTH_SHORT).show();
		}
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * One request with limit 1000 asks for the whole episode list at once.
	 */
	public void loadAlbum(int albumId){
		HttpRequest request = new HttpGetRequest(activity);
		request.setDescription("获取专辑内容列表");
		request.setUrl(ApiHelper.toApiUrl("/topic-service/albuminfo/getContentByAlbum.to"));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("albumId", albumId);
		params.put("start",1);
		params.put("limit",1000);
		request.setParams(params);
		request.send(new HttpCallback(){
			
			@Override
			public void onResponse(HttpResponse2 response) {
				// Cleared before the response is checked, so a null response ends with an empty
				// list and both adapters refresh to nothing.
				albums.clear();
				if(response != null){
					JSONObject jsonResponse = JsonUtils.parseObject(response.getBody());
					if(jsonResponse != null){
						String json = JsonUtils.getString(jsonResponse.get("jsonObject"), "[]");
						albums = ApiHelper.getGson().fromJson(json, new TypeToken<List<AlbumItem>>(){}.getType()); 
						if(albums != null && !albums.isEmpty()){
							// Resumes at the play record's series index; an index past the end,
							// such as 7 with 5 episodes, restarts at 0.
							currentIndex = activity.getPlayData().getPlayRecord().getSeriesIndex();
							if(currentIndex >= albums.size()){
								currentIndex = 0;
							}
							activity.switchMedia(albums.get(currentIndex).getId(), albums.get(currentIndex).getType());
							try{
								// Only the current episode's name decides the mode: "12" makes the
								// list numbered, while a name like "E1" fails to parse and keeps
								// text rows.
								Integer.parseInt(albums.get(currentIndex).getName());
								numbered = true;
							}catch (Exception e) {
								numbered = false;
							}
						}
						if(listener != null){
							listener.onNavigationChanged(currentIndex != 0, currentIndex == albums.size() - 1 ? false : true);
						}
						for(ResultCallback<Boolean, Boolean> stateListener : stateListeners){
							stateListener.onResult(true, numbered);
						}
					}
				}
				textAdapter.notifyDataSetChanged();
				digitalAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Same restore as loadAlbum without a network call, except that numbered is always reset to
	 * false.
	 */
	public void setAlbums(List<AlbumItem> albums) {
		this.albums = albums;
		if(this.albums != null && !this.albums.isEmpty()){
			currentIndex = activity.getPlayData().getPlayRecord().getSeriesIndex();
			if(currentIndex >= this.albums.size()){
				currentIndex = 0;
			}
			activity.switchMedia(albums.get(currentIndex).getId(), albums.get(currentIndex).getType());
			numbered = false;
		}
		if(listener != null){
			listener.onNavigationChanged(currentIndex != 0, currentIndex == albums.size() - 1 ? false : true);
		}
		for(ResultCallback<Boolean, Boolean> stateListener : stateListeners){
			stateListener.onResult(true, numbered);
		}
		textAdapter.notifyDataSetChanged();
		digitalAdapter.notifyDataSetChanged();
	}

	public class SeriesAdapter extends BaseAdapter{
		
		private int textColor;
		private boolean digital;

		public SeriesAdapter(boolean digital) {
			this.digital = digital;
		}

		@Override
		public int getCount() {
			// With 20 episodes, the digital adapter reports 9 when numbered and 5 otherwise; the
			// text adapter reports all 20.
			if(!digital)
				return albums.size();
			else{
				//显示数字集数
				return numbered ? Math.min(9, albums.size()) : Math.min(5, albums.size());
			}
		}

		@Override
		public Object getItem(int position) {
			return getAlbumItem(position);
		}
		
		public AlbumItem getAlbumItem(int position) {
			return albums.get(position);
		}
		

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// The parent's tag must hold an integer string; it is read on every bind but only
			// applied to newly inflated rows.
			if (parent.getTag() != null) {
				textColor = Integer.parseInt(parent.getTag().toString());
			}
			
			// The layout follows the panel's numbered flag, not this adapter's digital flag.
			return numbered ? buildDigitalItemView(position, convertView) : buildTextItemView(position, convertView);
		}
		
		@SuppressWarnings("unchecked")
		private View buildDigitalItemView(final int position, View convertView){
			// The view's tag map serves as its holder; a recycled view without one is replaced by
			// a fresh inflation.
			HashMap<String, Object> viewHolder = (HashMap<String, Object>) (convertView != null ? convertView.getTag() : null);
			
			if(convertView == null || viewHolder == null){
				convertView = View.inflate(activity, R.layout.item_series_digital, null);
				TextView text = (TextView) convertView.findViewById(R.id.text);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
				text.setTextColor(textColor);

				viewHolder = new HashMap<String, Object>();
				viewHolder.put("text", text);
				viewHolder.put("btnDown", convertView.findViewById(R.id.btn_download));
				convertView.setTag(viewHolder);
			}

			TextView text = (TextView) viewHolder.get("text");
			// 设置文本
			text.setText(albums.get(position).getName());

			// The playing episode gets an orange highlight at alpha 102 of 255, about 40 percent.
			if (position == currentIndex) {
				text.setBackgroundColor(Color.argb(102, 255, 195, 77));
			} else {
				text.setBackgroundColor(Color.TRANSPARENT);
			}

			// Rebound on every bind because a recycled row may now show a different position.
			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Sets the index before switching, then refreshes both adapters so the
					// highlight moves in both lists.
					currentIndex = position;
					activity.switchMedia(albums.get(currentIndex).getId(), albums.get(currentIndex).getType());

					textAdapter.notifyDataSetChanged();
					digitalAdapter.notifyDataSetChanged();

					if (listener != null) {
						listener.onNavigationChanged(currentIndex != 0, currentIndex == albums.size() - 1 ? false : true);
					}
					for (ResultCallback<Boolean, Boolean> stateListener : stateListeners) {
						stateListener.onResult(false, numbered);
					}
				}
			});

			((View) viewHolder.get("btnDown")).setVisibility(View.GONE);
			
			return convertView;
		}
		
		@SuppressWarnings("unchecked")
		private View buildTextItemView(final int position, View convertView){
			HashMap<String, Object> viewHolder = (HashMap<String, Object>) (convertView != null ? convertView.getTag() : null);
			
			if(convertView == null || viewHolder == null){
				convertView = View.inflate(activity, R.layout.item_series_text, null);
				TextView text = (TextView) convertView.findViewById(R.id.text);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
				text.setTextColor(textColor);
				// Text rows are indented 20 pixels on the left; digital rows are not.
				text.setPadding(20, 0, 0, 0);

				viewHolder = new HashMap<String, Object>();
				viewHolder.put("text", text);
				viewHolder.put("btnDown", convertView.findViewById(R.id.btn_download));
				convertView.setTag(viewHolder);
			}

			TextView text = (TextView) viewHolder.get("text");
			// 设置文本
			text.setText(albums.get(position).getName());

			if (position == currentIndex) {
				text.setBackgroundColor(Color.argb(102, 255, 195, 77));
			} else {
				text.setBackgroundColor(Color.TRANSPARENT);
			}

			// Same click handling as the digital rows: select, switch, refresh both adapters, then
			// notify with false.
			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					currentIndex = position;
					activity.switchMedia(albums.get(currentIndex).getId(), albums.get(currentIndex).getType());

					textAdapter.notifyDataSetChanged();
					digitalAdapter.notifyDataSetChanged();

					if (listener != null) {
						listener.onNavigationChanged(currentIndex != 0, currentIndex == albums.size() - 1 ? false : true);
					}
					for (ResultCallback<Boolean, Boolean> stateListener : stateListeners) {
						stateListener.onResult(false, numbered);
					}
				}
			});

			((View) viewHolder.get("btnDown")).setVisibility(View.GONE);
			
			return convertView;
		}
	}
	
	/**
	 * Told after each load or episode change whether earlier and later episodes exist, for the
	 * previous/next controls.
	 */
	public interface SeriesNavListener {
		
		void onNavigationChanged(boolean hasPrevious, boolean hasNext);
		
	}

}
