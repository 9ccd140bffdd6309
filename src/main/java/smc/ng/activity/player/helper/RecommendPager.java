/*
 * Pages through recommendations related to the video now playing, for the player's recommendation
 * list. The request's endpoint and parameters depend on the video type, and each response is
 * parsed into RecommendItem objects that build up in one list of at most 16. The page counter, the
 * end flag and the item list persist across calls, so loadPage with start 0 must come first to
 * reset them, and loadNextPage then asks for the following page. After every response, successful
 * or not, each listener gets (more pages may remain, list is non-empty).
 */
package smc.ng.activity.player.helper;

import android.text.TextUtils;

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
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.SectionContentInfo;

public class RecommendPager {
	
	/**
	 * Caps the items kept across all pages: after a full first page of 10, a second page can add
	 * only 6 more.
	 */
	private final int MAX_ITEMS = 16;
	/**
	 * 1-based number of the last page requested; 0 before any load.
	 */
	private int page = 0;
	private List<RecommendItem> items = new ArrayList<RecommendPager.RecommendItem>();
	private List<ResultCallback<Boolean, Boolean>> listeners = new ArrayList<ResultCallback<Boolean,Boolean>>();
	/**
	 * Set when a page yields other than 10 entries; only a load with start 0 clears it, and while
	 * set loadNextPage sends nothing.
	 */
	private boolean reachedEnd = false;

	/**
	 * Listeners are kept for the pager's lifetime and each one is called after every response.
	 */
	public void addListener(ResultCallback<Boolean, Boolean> listener){
		listeners.add(listener);
	}
	
	/**
	 * 加载新的页面
	 * @param activity
	 * @param start
	 */
	public void loadPage(final VideoPlayerActivity activity, int start){
		// Only zero is tested: any other start just advances page by one, whatever its value.
		if(start == 0){
			items.clear();
			reachedEnd = false;
			page = 1;
		}else{
			page++;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// The page number, not an item offset; the type 4 branch overwrites it below.
		params.put("start", page);
		params.put("limit", 10);
		
		HttpRequest request = new HttpGetRequest(activity);
		VideoPlayerState mf = activity.getPlayData();
		switch (mf.getVideoType()) {
			case 1:
			case 2:
			case 3:
			case 1113: {
				// A nonzero section id asks the section endpoint for content related to this
				// media; otherwise the list is the creator's own uploads, newest first.
				if(mf.getSectionId() != 0){
					//APP栏目里面的视频
					params.put("sectionId", mf.getSectionId());
					params.put("mediaId", mf.getVideoId());
					params.put("mediaType", mf.getVideoType());
					request.setUrl(ApiHelper.toApiUrl("/topic-service/section/getAbout.to"));
				}else{
					if(3 == mf.getVideoType()) {
						// Type 3 takes the user from the self-album info; types 1, 2 and 1113 take
						// the creator of the demand content.
						params.put("userId", mf.getMediaSelfAlbumInfo().getUserId() );
					} else {
						params.put("userId", mf.getMediaSelfDemandInfo().getContentInfo().getCreator() );
					}
					// Type 1113 is sent as type 1; the other types send their own value.
					params.put("type", mf.getVideoType() != 1113? mf.getVideoType() : 1);
					params.put("orderBy", "createTime desc");
					request.setUrl(ApiHelper.toApiUrl("/topic-service/original/getVideoInfoList.to"));
				}
				break;
			}
			case 4:
				//电视直播加载电视频道列表
				params.put("id", mf.getSectionId());
				params.put("contentType", 4);
				// The pms list takes an item offset, as its other callers send it.
				params.put("start", (page - 1) * 10);
				request.setUrl(ApiHelper.toCdnUrl("/pms-service/section/content_list"));
				break;
			case 111:
			case 112:
			case 115:
				params.put("sectionId", mf.getSectionId());
				params.put("mediaId", mf.getVideoId());
				params.put("mediaType", mf.getVideoType());
				request.setUrl(ApiHelper.toApiUrl("/topic-service/section/getAbout.to"));
				break;
		}
		request.setDescription("获取视频相关推荐信息");
		request.setParams(params );
		request.send(new HttpCallback() {
			
			@Override
			public void onResponse(HttpResponse2 response) {
				if(response != null){
					JSONObject jjson = JsonUtils.parseObject(response.getBody());
					if(jjson != null){
						String json;
						List<?> resultList;
						// The type is read again when the response arrives, so the parse format
						// follows the activity's play data at that moment.
						if(4 == activity.getPlayData().getVideoType()){
							json = JsonUtils.getString(jjson.get("results"), "[]");
							resultList = ApiHelper.getGson().fromJson(json, new TypeToken<List<BroadcastChannel>>(){}.getType());
						}else{
							json = JsonUtils.getString(jjson.get("jsonObject"), "[]");
							resultList = ApiHelper.getGson().fromJson(json, new TypeToken<List<SectionContentInfo>>(){}.getType());
							// Walks backwards so that removing an entry does not shift indices not
							// yet visited; entries of type 6 are dropped.
							for(int i = resultList.size() - 1; i >= 0;i--){
								SectionContentInfo info = (SectionContentInfo) resultList.get(i);
								if(info.getType() == 6){
									resultList.remove(i);
								}
							}
						}
						// Tested after the type 6 filter: if 10 come back and one is type 6, 9
						// remain, paging ends, and the odd count is then cut to 8.
						if(resultList.size() != 10){
							reachedEnd = true;
						}
						if(resultList.size() % 2 != 0){
							//如果返回的是奇数个 则删去最后一个
							resultList.remove(resultList.size() - 1);
						}
						for(Object obj : resultList){
							// Once 16 items are held, the rest of this page is dropped and not
							// kept for a later call.
							if(items.size() == MAX_ITEMS)
								break;
							// The current section id is passed because channel entries carry none
							// of their own.
							items.add(new RecommendItem(obj, activity.getPlayData().getSectionId()));
						}
					}
				}else{
					// A null response rolls the counter back so the next call asks for the same
					// page again; the guard keeps it from going below zero.
					if(page > 0)page--;
				}
				for(ResultCallback<Boolean, Boolean> listener : listeners){
					listener.onResult(!reachedEnd, items.size() != 0);
				}
			}
		});
	}
	
	public void loadNextPage(VideoPlayerActivity activity){
		if(!reachedEnd){
			// Any nonzero start works here, since loadPage only increments page and ignores the
			// number itself.
			loadPage(activity, (page + 1) * 10);
		}
	}
	
	public List<RecommendItem> getItems() {
		return items;
	}
	
	public boolean isFull(){
		return items.size() >= MAX_ITEMS;
	}

	/**
	 * One display record built from either a section content entry or a broadcast channel, so the
	 * list can show both kinds.
	 */
	public class RecommendItem {
		
		private int id;//推荐项的ID（专辑、视频、作文、栏目等的id 由type决定）
		private int type;//推荐项的类型（文章、专辑、作文等）
		private int sectionId;//所属的栏目ID
		private String name;//推荐项的名称（文章名称、专辑名称等）
		private String cover;//推荐项的封面图
		private String cover2;//推荐项的第二张封面图（电视频道为截图）
		private String createTime;//推荐项的发布时间
		//以下字段与电视栏目有关
		private String programPlaying;
		private String programPlayingStartTime;
		private String programNext;
		private String programNextStartTime;

		/**
		 * Any other object leaves every field at its default of 0 or null.
		 */
		public RecommendItem(Object item, int sectionId) {
			if (item instanceof SectionContentInfo){
				fillFromSection((SectionContentInfo) item);
			} else if (item instanceof BroadcastChannel) {
				fillFromChannel((BroadcastChannel) item, sectionId);
			}
		}
		
		private void fillFromSection(SectionContentInfo item){
			this.id = item.getId();
			this.type = item.getType();
			this.sectionId = item.getSectionId();
			this.name = item.getName();
			// Falls back to the visit path when the cover is null or empty.
			if(TextUtils.isEmpty(item.getCover())){
				this.cover = item.getVisitPath();
			}else{
				this.cover = item.getCover();
			}
			this.cover2 = item.getCover2();
			this.createTime = item.getCreateTime();
		}
		
		private void fillFromChannel(BroadcastChannel item, int sectionId){
			this.id = item.getId();
			// Channels are given type 4, the same value the live TV branch of loadPage uses.
			this.type = 4;
			this.sectionId = sectionId;
			this.name = item.getChannelName();
			this.cover = item.getChannelLogo();
			if(!TextUtils.isEmpty(item.getScreenshotURL())){
				// The timestamp query makes the screenshot URL differ each time an item is built;
				// without a screenshot cover2 stays null.
				this.cover2 = item.getScreenshotURL() + "?flag=" + System.currentTimeMillis();
			}
			// Empty program names get placeholder text; the start times are copied as they are,
			// empty or not.
			this.programPlaying = TextUtils.isEmpty(item.getProgramPlaying()) ? "暂无节目预告" : item.getProgramPlaying();
			this.programPlayingStartTime = item.getProgramPlayingStartTime();
			this.programNext = TextUtils.isEmpty(item.getProgramNext()) ? "暂无节目预告" : item.getProgramNext();
			this.programNextStartTime = item.getProgramNextStartTime();
		}

		public int getId() {
			return id;
		}

		/**
		 * Returns the item type set by whichever fill method ran.
		 */
		public int getType2() {
			return type;
		}

		public int getSectionId() {
			return sectionId;
		}

		public String getName() {
			return name;
		}

		public String getCover() {
			return cover;
		}

		public String getCover2() {
			return cover2;
		}
		
		public String getCreateTime() {
			return createTime;
		}

		public String getProgramPlaying() {
			return programPlaying;
		}

		public String getProgramNext() {
			return programNext;
		}

		public String getProgramPlayingStartTime() {
			return programPlayingStartTime;
		}

		public String getProgramNextStartTime() {
			return programNextStartTime;
		}

	}
}
