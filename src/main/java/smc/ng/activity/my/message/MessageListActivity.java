/*
 * Shows one of four message lists for the signed-in user (system, comment, reply or subscribe,
 * picked by the "type" intent extra), fetched ten at a time from a server endpoint and drawn by
 * the inner adapter. onCreate sizes the header and empty panel from the screen width, picks the
 * endpoint and texts, and starts a refresh. The list's refresh and load-more callbacks set page
 * and call loadData, whose response replaces or extends the adapter's items according to page. The
 * adapter reads the activity's messageType, userInfo and imageLoader to choose and fill one of
 * three row layouts, and tags image views with the URL each row last requested.
 */
package smc.ng.activity.my.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.player.portrait.CommentEditActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.MessageCommentInfo;
import smc.ng.data.pojo.MessageSubscribeInfo;
import smc.ng.data.pojo.MessageSystemInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;

public class MessageListActivity extends Activity {

	/**
	 * Pull-to-refresh list; any header views it adds shift item positions, which the click handler
	 * corrects for.
	 */
	private QLXListView listView;
	private MessageAdapter adapter;
	/**
	 * Page number starting at 1; the response handler reads this field, not loadData's argument,
	 * to decide between replacing and appending rows.
	 */
	private int page;
	
	/**
	 * Taken once in onCreate; it supplies the ids sent with requests and the name shown in comment
	 * and reply rows.
	 */
	private UserInfo userInfo;
	// 0: system, 1: comment, 2: reply, 3: subscribe
	private int messageType;
	/**
	 * Relative endpoint path chosen in onCreate from messageType; it stays unset for any type
	 * outside 0 to 3.
	 */
	private String requestUrl;
	private View emptyPanel;
	/**
	 * Created in onCreate and released in onDestroy; every row's image requests go through this
	 * one loader.
	 */
	private ImageLoader imageLoader;
	
	/**
	 * Builds the screen from the screen width so sizes scale with the device, then wires clicks
	 * and paging before the first refresh is started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		imageLoader = new ImageLoader(this);
		
		// A missing "type" extra falls back to 0, the system notice list.
		messageType = getIntent().getIntExtra("type", 0);
		userInfo = AccountManager.getInstance().getCurrentUser();
		int width = ApiHelper.getScreenWidth(this);
		
		// Example: on a 1080 px wide screen the header is 150 px tall, and the back button is 150
		// px wide with 60 px padding on each side, leaving 30 px for its icon.
		int height = (int)(width / 7.2);
		int padding = (int)(height / 2.5);
		View tvTop = findViewById(R.id.top);
		tvTop.getLayoutParams().height = height;
		View ivBack = tvTop.findViewById(R.id.btn_back);
		ivBack.getLayoutParams().width = height; 
		ivBack.setPadding(padding, 0, padding, 0);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView textTitle = (TextView) tvTop.findViewById(R.id.title);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
		
		adapter = new MessageAdapter(width);
		listView = (QLXListView) findViewById(R.id.message_list);
		// Example: 1080 / 31.25 gives a 34 px gap between rows.
		listView.setDividerHeight((int)(width / 31.25));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (messageType) {
				case 1:
				case 2:
					// The click position counts header views, so they are subtracted before
					// indexing the adapter; with one header, tapping the first message gives
					// position 1 and item 0. System notices (type 0) have no case, so tapping them
					// does nothing.
					MessageCommentInfo commentInfo = (MessageCommentInfo) adapter.getItem(position - listView.getHeaderViewsCount());
					ContentLauncher.launchByType(parent.getContext(), commentInfo.getMediaType(), 0, commentInfo.getMediaId());
					break;
				case 3:
					MessageSubscribeInfo subscribeInfo = (MessageSubscribeInfo) adapter.getItem(position - listView.getHeaderViewsCount());
					
					// A positive id opens that media-self home page in visitor mode; otherwise a
					// UserInfo is built from the subscriber's third-party id, image and name and
					// passed as JSON to the MediaSelfHomeActivity in the empty package.
					if( subscribeInfo.getId() > 0 ) {
						Intent intent = new Intent(MessageListActivity.this, MediaSelfHomeActivity.class);
						intent.putExtra("visitor", true);
						intent.putExtra("media_self_id", subscribeInfo.getId());
						startActivity(intent);
					} else {
						UserInfo user = new UserInfo();
						user.setThirdId(subscribeInfo.getThirdId());
						user.setThirdImg(subscribeInfo.getHeadImg());
						user.setThirdNickName(subscribeInfo.getUserName());
						
						Intent intent = new Intent(MessageListActivity.this, smc.ng.activity.main.mediaself.home.empty.MediaSelfHomeActivity.class);
						intent.putExtra("user_info", ApiHelper.getGson().toJson(user));
						startActivity(intent);
					}
					break;
				}
			}
		});
		listView.setQLXViewListener(new QLXView.QLXViewListener() {

			@Override
			public void onRefresh() {
				// Resetting to 1 makes the response replace the whole list rather than append.
				page = 1;
				loadData(page);
			}

			@Override
			public void onLoadMore() {
				// The next page's rows are appended to the current ones when they arrive.
				page++;
				loadData(page);
			}
		});
		
		// Each message type maps to its own title and endpoint; the same index later selects the
		// row layout and the parsed item class.
		switch (messageType) {
		case 0:
			textTitle.setText("系统通知");
			requestUrl = "/topic-service/messageinfo/getList.to";
			break;
		case 1:
			textTitle.setText("评论通知");
			requestUrl = "/topic-service/commentinfo/getCommentByUserId.to";
			break;
		case 2:
			textTitle.setText("回复通知");
			requestUrl = "/topic-service/commentinfo/getReplayByUserId.to";
			break;
		case 3:
			textTitle.setText("订阅通知");
			requestUrl = "/topic-service/original/getUserFollow.to";
			break;
		}
		// Load-more stays off until a response returns a full page of ten items.
		listView.setPullLoadEnable(false);
		listView.startRefresh();
		
		// The empty-state icon is a square one fifth of the screen width, e.g. 216 px on a 1080 px
		// screen.
		emptyPanel = findViewById(R.id.empty_panel);
		ImageView ivEmpty = (ImageView) emptyPanel.findViewById(R.id.empty_icon);
		LinearLayout.LayoutParams lpEmpty = (LinearLayout.LayoutParams) ivEmpty.getLayoutParams();
		lpEmpty.width = width / 5;
		lpEmpty.height = lpEmpty.width;
		TextView textEmpty = (TextView) emptyPanel.findViewById(R.id.empty_title);
		textEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		lpEmpty = (LinearLayout.LayoutParams) textEmpty.getLayoutParams();
		// These margins, like the other fixed numbers passed to setMargins here, are raw pixels
		// and do not scale with the screen.
		lpEmpty.setMargins(0, 30, 0, 10);
		TextView textEmptyTip = (TextView) emptyPanel.findViewById(R.id.empty_text);
		textEmptyTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
		// Each type gets its own empty icon and texts; type 0 clears the tip line.
		switch( messageType ) {
		case 0:
			ivEmpty.setImageResource(R.drawable.img_empty_system);
			textEmpty.setText("您还没收到任何通知噢");
			textEmptyTip.setText("");
			break;
		case 1:
			ivEmpty.setImageResource(R.drawable.img_empty_comment);
			textEmpty.setText("您还没收到评论噢");
			textEmptyTip.setText("快去发表您的作品吧");
			break;
		case 2:
			ivEmpty.setImageResource(R.drawable.img_empty_reply);
			textEmpty.setText("您还没收到回复噢");
			textEmptyTip.setText("快去发表您的高见吧");
			break;
		case 3:
			ivEmpty.setImageResource(R.drawable.img_empty_subscribe);
			textEmpty.setText("您还没被订阅噢");
			textEmptyTip.setText("请继续加油吧");
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Frees the shared loader before the activity is torn down; rows still bound after this
		// cannot load images.
		imageLoader.release();
		super.onDestroy();
	}
	
	/**
	 * Sends a GET with start set to the page number (not a row offset) and limit 10, then parses
	 * the reply into the item class that matches messageType.
	 */
	private void loadData(int page) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("start", page);
		params.put("limit", 10);
		
		// Types 1 and 3 always send userId; type 2 sends userId and userThirdId only when each is
		// positive, so either or both may be absent; type 0 sends no user id.
		switch (messageType) {
		case 1:
		case 3:
			params.put("userId", userInfo.getId());
			break;
		case 2:
			if( userInfo.getId() > 0 ) {
				params.put("userId", userInfo.getId());
			}
			if( userInfo.getThirdId() > 0 ) {
				params.put("userThirdId", userInfo.getThirdId());
			}
			break;
		}
		
		HttpRequest request = new HttpGetRequest(this);
		request.setUrl(ApiHelper.toApiUrl(requestUrl));
		// The list's own refresh and load-more indicators show progress, so the request's dialog
		// is turned off.
		request.setShowProgress(false);
		request.setParams(params);
		request.send(new HttpCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(HttpResponse2 response) {
				JSONObject result = null;
				List<?> list = null;
				// A null response or an unparseable body leaves the current items untouched, but
				// the empty-panel check and the indicator stops below still run.
				if( null != response ) {
					result = JsonUtils.parseObject(response.getBody());
					if( null != result ) {
						// The items come from the "jsonObject" field; when it is missing, "[]"
						// yields an empty list.
						String json = JsonUtils.getString(result.get("jsonObject"), "[]");
						switch (messageType) {
						case 0:
							list = ApiHelper.getGson().fromJson(json, new TypeToken<List<MessageSystemInfo>>() {}.getType());
							break;
						case 1:
						case 2:
							list = ApiHelper.getGson().fromJson(json, new TypeToken<List<MessageCommentInfo>>() {}.getType());
							break;
						case 3:
							list = ApiHelper.getGson().fromJson(json, new TypeToken<List<MessageSubscribeInfo>>() {}.getType());
							break;
						}
						// Exactly ten items means a full page, so more may exist; fewer, none or a
						// null list turns load-more off. Example: seven rows on page 2 disables
						// further loading.
						if( null != list && 10 == list.size() ) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						// Page 1 replaces the adapter's list; any later page is added to the end
						// of it.
						if( 1 == MessageListActivity.this.page ) {
							adapter.setList((List<Object>) list);
						} else {
							adapter.appendList((List<Object>) list);
						}
						adapter.notifyDataSetChanged();
					}
				}
				// Runs after every response, including failed ones, so the empty panel reflects
				// whatever the adapter now holds.
				if( adapter.items.isEmpty() ) {
					listView.setVisibility(View.INVISIBLE);
					emptyPanel.setVisibility(View.VISIBLE);
				} else {
					emptyPanel.setVisibility(View.INVISIBLE);
				}
				
				// Both indicators are stopped because this handler does not know whether a refresh
				// or a load-more sent the request.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
	
	/**
	 * Chooses the row layout from the activity's messageType, not per item, so every row in one
	 * screen has the same layout. Row views are kept in a HashMap stored as the row's tag and
	 * looked up by string keys.
	 */
	private class MessageAdapter extends BaseAdapter {

		/**
		 * Holds the rows of every loaded page in order; setList swaps in the given list, and
		 * appendList adds to whichever list is current.
		 */
		private List<Object> items;
		private int screenWidth;
		
		MessageAdapter(int width) {
			screenWidth = width;
			items = new ArrayList<>();
			textBuilder = new SpannableStringBuilder();
		}
		
		public void setList(List<Object> list) {
			items = list;
		}
		
		public void appendList(List<Object> list) {
			items.addAll(list);
		}
		
		/**
		 * One builder reused for every styled text in the comment rows; each use clears it first
		 * so spans from an earlier row do not carry over.
		 */
		private SpannableStringBuilder textBuilder;
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; the click handler reads items through getItem rather
			// than by id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Type 3, and any other value, falls to the subscribe layout.
			switch (messageType) {
			case 0:
				view = bindSystemView(position, convertView);
				break;
			case 1:
			case 2:
				view = bindCommentView(position, convertView);
				break;
			default:
				view = bindSubscribeView(position, convertView);
				break;
			}
			return view;
		}
		
		/**
		 * A row is inflated only when there is no recycled view or the recycled view has no holder
		 * tag; sizes and fixed 20 px margins are set once at inflation.
		 */
		@SuppressWarnings("unchecked")
		private View bindSystemView(int position, View convertView) {
			HashMap<String, Object> holder = null;
			
			if( null == convertView
				|| null == (holder = (HashMap<String, Object>) convertView.getTag()) ) {
				convertView = View.inflate(MessageListActivity.this, R.layout.item_message_system, null);
				TextView title = (TextView) convertView.findViewById(R.id.title);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
				RelativeLayout.LayoutParams lpText = (RelativeLayout.LayoutParams) title.getLayoutParams();
				lpText.setMargins(20, 20, 0, 0);
				TextView time = (TextView) convertView.findViewById(R.id.time);
				time.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
				lpText = (RelativeLayout.LayoutParams) time.getLayoutParams();
				lpText.setMargins(0, 20, 20, 0);
				TextView content = (TextView) convertView.findViewById(R.id.content);
				content.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
				lpText = (RelativeLayout.LayoutParams) content.getLayoutParams();
				lpText.setMargins(20, 20, 20, 20);
				
				holder = new HashMap<>();
				holder.put("title", title);
				holder.put("time", time);
				holder.put("content", content);
				convertView.setTag(holder);
			}
			MessageSystemInfo systemInfo = (MessageSystemInfo) items.get(position);
			((TextView)holder.get("title")).setText(systemInfo.getTitle());
			// The send time is parsed with ApiHelper.dateTimeFormat and shown as a relative time;
			// if parsing fails, the time view keeps whatever text the recycled row already had.
			try {
				((TextView)holder.get("time")).setText(
						ApiHelper.formatRelativeTime(ApiHelper.dateTimeFormat.parse(systemInfo.getSendtime()).getTime() ));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			((TextView)holder.get("content")).setText(systemInfo.getContent());
			return convertView;
		}
		
		/**
		 * Shared by comment (type 1) and reply (type 2) rows; messageType decides at inflation
		 * which parts are shown and at bind time which texts are filled.
		 */
		@SuppressWarnings("unchecked")
		private View bindCommentView(int position, View convertView) {
			HashMap<String, Object> holder = null;
			
			if( null == convertView
				|| null == (holder = (HashMap<String, Object>) convertView.getTag()) ) {
				convertView = View.inflate(MessageListActivity.this, R.layout.item_message_comment, null);
				// The layout is derived from screenWidth; on a 1080 px screen the padding is 28
				// px, and the portrait is a 108 px square with a 28 px right margin.
				int padding = (int) (screenWidth / 37.5);
				
				View userPortrait = convertView.findViewById(R.id.user_portrait);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
				lp.width = screenWidth / 10;
				lp.height = lp.width;
				lp.rightMargin = padding;
				ImageView userCertification = (ImageView) convertView.findViewById(R.id.user_certification);
				lp = (RelativeLayout.LayoutParams) userCertification.getLayoutParams();
				lp.bottomMargin = padding / 2;
				TextView textUserInfo = (TextView) convertView.findViewById(R.id.user_info);
				textUserInfo.setLineSpacing(padding / 2, 1);
				textUserInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingMedium);
				textUserInfo.getLayoutParams().height = userPortrait.getLayoutParams().height;
				TextView textReply = (TextView) convertView.findViewById(R.id.btn_reply);
				textReply.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
				textReply.setText("回复");
				textReply.setPadding(padding / 2, padding, padding / 2, 0);
				TextView textCommentContent = (TextView) convertView.findViewById(R.id.comment_content);
				textCommentContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
				lp = (RelativeLayout.LayoutParams) textCommentContent.getLayoutParams();
				lp.topMargin = (int) (padding * 1.5);
				lp.bottomMargin = lp.topMargin;
				View imageMedia = convertView.findViewById(R.id.media_img);
				lp = (RelativeLayout.LayoutParams) imageMedia.getLayoutParams();
				// The media image is width / 3.5 wide with a 4:3 ratio, e.g. 308 by 231 px on a
				// 1080 px screen.
				lp.width = (int) (screenWidth / 3.5);
				lp.height = (int) (lp.width * 0.75);
				View imageMediaType = convertView.findViewById(R.id.media_type);
				lp = (RelativeLayout.LayoutParams) imageMediaType.getLayoutParams();
				lp.width = screenWidth / 12;
				lp.height = lp.width;
				// Centres the type badge over the media image; on a 1080 px screen it is 90 px
				// square with a left margin of (308 - 90) / 2 = 109 and a top margin of (231 - 90)
				// / 2 = 70.
				lp.leftMargin = (imageMedia.getLayoutParams().width - lp.width) / 2;
				lp.topMargin = (imageMedia.getLayoutParams().height - lp.height) / 2;
				TextView textMediaInfo = (TextView) convertView.findViewById(R.id.media_info);
				textMediaInfo.setLineSpacing(padding / 2, 1);
				textMediaInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
				lp = (RelativeLayout.LayoutParams) textMediaInfo.getLayoutParams();
				lp.height = imageMedia.getLayoutParams().height;
				lp.leftMargin = padding;
				TextView textReplyInfo = (TextView) convertView.findViewById(R.id.reply_info);
				textReplyInfo.setLineSpacing(padding / 2, 1);
				textReplyInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
				lp = (RelativeLayout.LayoutParams) textReplyInfo.getLayoutParams();
				lp.topMargin = (int) (padding * 1.5);
				
				// Done only at inflation, which holds because messageType never changes during the
				// activity. Comment rows hide the reply-info line, and reply rows hide the reply
				// button but keep its space.
				if( 1 == messageType ) {
					convertView.setPadding(padding, padding, padding, padding * 2);
					textReplyInfo.setVisibility(View.GONE);
				} else {
					convertView.setPadding(padding, padding, padding, (int) (padding * 1.5));
					textReply.setVisibility(View.INVISIBLE);
				}
				
				holder = new HashMap<>();
				holder.put("userPortrait", userPortrait);
				holder.put("userCertification", userCertification);
				holder.put("userInfo", textUserInfo);
				holder.put("btnReply", textReply);
				holder.put("commentContent", textCommentContent);
				holder.put("mediaImg", imageMedia);
				holder.put("mediaType", imageMediaType);
				holder.put("mediaInfo", textMediaInfo);
				holder.put("replyInfo", textReplyInfo);
				convertView.setTag(holder);
			}
			final MessageCommentInfo info = (MessageCommentInfo) items.get(position);
			final ImageView portraitView = (ImageView) holder.get("userPortrait");
			// The tag holds the proxied URL so the callback can skip a result that arrives after
			// the row has been rebound; a null return from load shows the placeholder portrait
			// until the callback delivers.
			if( !TextUtils.isEmpty(info.getUserImg()) ) {
				portraitView.setTag(ApiHelper.proxyImageUrl(info.getUserImg(), ApiHelper.screenHeight, 0));
				if( null == imageLoader.load(portraitView.getTag().toString(), new ImageLoader.ImageLoadCallback() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onImageLoaded(Bitmap bitmap, String url) {
						if( null != bitmap && url.equals(portraitView.getTag().toString()) ) {
							portraitView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
						}
					}
				}) ) {
					portraitView.setBackgroundResource(R.drawable.img_mediaself_portrait);
				}
			} else {
				// An empty tag means no later image result can match, and the placeholder is
				// shown.
				portraitView.setTag("");
				portraitView.setBackgroundResource(R.drawable.img_mediaself_portrait);
			}
			// The sender name gets size and colour spans before the time is appended, so only the
			// name line is styled; a single space stands in for an empty name so the span range is
			// not empty.
			textBuilder.clear();
			textBuilder.append(TextUtils.isEmpty(info.getUserName()) ? " " : info.getUserName());
			textBuilder.setSpan(new AbsoluteSizeSpan((int)ApiHelper.marginLarge, true),
					0, textBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			textBuilder.setSpan(new ForegroundColorSpan(0xFF333333), 0, textBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView)holder.get("userInfo")).setText( textBuilder.append("\n" + ApiHelper.formatRelativeTime(info.getCreateTime())) );
			// In comment rows the reply button opens CommentEditActivity in reply mode, with a
			// CommentInfo built from this message's media fields, sender name and comment id.
			if( 1 == messageType ) {
				((TextView)holder.get("commentContent")).setText(info.getContent());
				
				((View)holder.get("btnReply")).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommentInfo comment = new CommentInfo(info.getMediaId(), info.getMediaType(), info.getMediaName(), info.getMediaImg());
						comment.setUserName(info.getUserName());
						comment.setId(info.getId());
						
						Intent intent = new Intent(MessageListActivity.this, CommentEditActivity.class);
						intent.putExtra("comment_reply", true);
						intent.putExtra("comment_info", ApiHelper.getGson().toJson(comment));
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in, 0);
					}
				});
			} else {
				((TextView)holder.get("commentContent")).setText(info.getContent());
				
				// In reply rows the extra line shows the current user's name in grey, followed by
				// their own content when it is present.
				textBuilder.clear();
				textBuilder.append(userInfo.getUserName() + ":" + " ");
				textBuilder.setSpan(new ForegroundColorSpan(0xFF999999), 0, textBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)holder.get("replyInfo")).setText(
						TextUtils.isEmpty(info.getMyContent()) ? textBuilder : 
							textBuilder.append(info.getMyContent()) );
			}
			
			// The image result is applied only if the row's tag still equals the loaded URL; media
			// type 1112 switches to CENTER_CROP only when its bitmap arrives.
			final ImageView mediaImgView = (ImageView) holder.get("mediaImg");
			ImageLoader.ImageLoadCallback callback = new ImageLoader.ImageLoadCallback() {
				
				@Override
				public void onImageLoaded(Bitmap bitmap, String url) {
					if( null != bitmap && url.equals(mediaImgView.getTag().toString()) ) {
						if( 1112 == info.getMediaType() ) {
							mediaImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}
						mediaImgView.setImageBitmap(bitmap);
					}
				}
			};
			// Reset on every bind because a recycled row may still carry CENTER_CROP or a hidden
			// image from an earlier item.
			mediaImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mediaImgView.setVisibility(View.VISIBLE);
			textBuilder.clear();
			// Media type 1111 hides the image and badge and shows only text; 1112 loads the raw
			// image at the laid-out size; every other type loads a proxied URL with a 0.75 ratio
			// and shows the badge.
			switch (info.getMediaType()) {
			case 1111: 
				mediaImgView.setVisibility(View.GONE);
				((View)holder.get("mediaType")).setVisibility(View.INVISIBLE);
				if( 1 == messageType ) {
					textBuilder.append(userInfo.getUserName() + ":" + " ");
					textBuilder.setSpan(new ForegroundColorSpan(0xFF999999), 0, textBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				((TextView) holder.get("mediaInfo")).setText(
						TextUtils.isEmpty(info.getMediaName()) ? textBuilder : 
							textBuilder.append(info.getMediaName()) );
				break;
			// Here the tag is the raw media URL, the same string passed to load, so the callback's
			// comparison can match.
			case 1112: 
				mediaImgView.setTag(info.getMediaImg());
				if( null == imageLoader.load(info.getMediaImg(), mediaImgView.getLayoutParams().width, 
						mediaImgView.getLayoutParams().height, callback) ) {
					mediaImgView.setImageResource(R.drawable.img_nodata_loading_small);
				}
				if( 1 == messageType ) {
					textBuilder.append(TextUtils.isEmpty(userInfo.getUserName()) ? " " : userInfo.getUserName());
					textBuilder.setSpan(new ForegroundColorSpan(0xFF999999), 0, textBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView) holder.get("mediaInfo")).setText(
							TextUtils.isEmpty(info.getMediaName()) ? textBuilder : 
								textBuilder.append("\n" + info.getMediaName()) );
				} else {
					((TextView) holder.get("mediaInfo")).setText(info.getMediaName());
				}
				((View)holder.get("mediaType")).setVisibility(View.INVISIBLE);
				break;
			// In comment rows the media text is the current user's name in grey, with the media
			// name on a second line when present; in reply rows it is the media name alone.
			default:
				mediaImgView.setTag(ApiHelper.proxyImageUrl(info.getMediaImg(), ApiHelper.screenWidth, 0));
				if( null == imageLoader.load(mediaImgView.getTag().toString(), 0.75, callback) ) {
					mediaImgView.setImageResource(R.drawable.img_nodata_loading_small);
				}
				((View)holder.get("mediaType")).setVisibility(View.VISIBLE);
				if( 1 == messageType ) {
					textBuilder.append(TextUtils.isEmpty(userInfo.getUserName()) ? " " : userInfo.getUserName());
					textBuilder.setSpan(new ForegroundColorSpan(0xFF999999), 0, textBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView) holder.get("mediaInfo")).setText(
							TextUtils.isEmpty(info.getMediaName()) ? textBuilder : 
								textBuilder.append("\n" + info.getMediaName()) );
				} else {
					((TextView) holder.get("mediaInfo")).setText(info.getMediaName());
				}
				break;
			}
			return convertView;
		}
		
		/**
		 * Inflates the subscriber row when needed, with fixed 20 px margins set once, then binds
		 * the portrait, name and relative follow time.
		 */
		@SuppressWarnings("unchecked")
		private View bindSubscribeView(int position, View convertView) {
			HashMap<String, Object> holder = null;
			
			if( null == convertView
				|| null == (holder = (HashMap<String, Object>) convertView.getTag()) ) {
				convertView = View.inflate(MessageListActivity.this, R.layout.item_message_subscribe, null);
				ImageView imageUser = (ImageView) convertView.findViewById(R.id.img);
				LinearLayout.LayoutParams lpImage = (LinearLayout.LayoutParams) imageUser.getLayoutParams();
				lpImage.setMargins(20, 20, 20, 20);
				TextView textUser = (TextView) convertView.findViewById(R.id.name);
				textUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
				RelativeLayout.LayoutParams lpText = (RelativeLayout.LayoutParams) textUser.getLayoutParams();
				lpText.setMargins(0, 20, 20, 10);
				TextView textSubscribe = (TextView) convertView.findViewById(R.id.subscribe);
				textSubscribe.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
				textSubscribe.setText("订阅了您");
				lpText = (RelativeLayout.LayoutParams) textSubscribe.getLayoutParams();
				lpText.topMargin = 20;
				TextView textTime = (TextView) convertView.findViewById(R.id.time);
				textTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
				
				holder = new HashMap<>();
				holder.put("img", imageUser);
				holder.put("name", textUser);
				holder.put("sbuscribe", textSubscribe);
				holder.put("time", textTime);
				convertView.setTag(holder);
			}
			// The tag is cleared before the new URL is set, so a subscriber without an image
			// leaves no URL that a pending callback could match.
			final MessageSubscribeInfo info = (MessageSubscribeInfo) items.get(position);
			final ImageView portraitView = (ImageView) holder.get("img");
			// The default portrait is set before the async load so a recycled row does not keep
			// the previous subscriber's image. The callback compares against the URL the row last
			// requested.
			portraitView.setImageResource(R.drawable.img_mediaself_portrait);
			portraitView.setTag(null);
			if( !TextUtils.isEmpty(info.getHeadImg()) ) {
				final String url = ApiHelper.proxyImageUrl( info.getHeadImg(), ApiHelper.screenWidth, 0);
				portraitView.setTag(url);
				imageLoader.load(url, new ImageLoader.ImageLoadCallback() {

					@Override
					public void onImageLoaded(Bitmap bitmap, String img) {
						// The URL is compared with the one the row last requested, so a late
						// result from an earlier bind is ignored.
						if( null != bitmap && img.equals(portraitView.getTag()) ) {
							portraitView.setImageBitmap(ApiHelper.toCircleBitmap(bitmap));
						}
					}
				});
			}
			((TextView)holder.get("name")).setText(info.getUserName());
			((TextView)holder.get("time")).setText( ApiHelper.formatRelativeTime(info.getCreateTime()) );
			// The portrait may still change later when its image load completes, provided the row
			// has not been rebound to another URL.
			return convertView;
		}
	}
}
