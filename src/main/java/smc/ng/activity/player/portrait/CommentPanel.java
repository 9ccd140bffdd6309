/*
 * Builds and drives the comment section under the portrait player: a header with the signed-in
 * user's portrait and a write box, a list of comments with nested replies, and a load-more label.
 * The comment data lives in the play data's comment loader. Both adapters read it by index on
 * every call, and the loader's callback refreshes the list and the label after each load. The
 * write box, a row tap and a row's comment button open the edit screen. The 'view all' row opens
 * the reply screen, and all of these use request code 1. addComment writes a returned comment back
 * at the index that the 'view all' row last recorded.
 */
package smc.ng.activity.player.portrait;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.image.ImageLoader.ImageLoadCallback;
import com.ng.custom.view.listview.LinearLayoutForListView;
import com.ng.custom.view.listview.LinearLayoutForListView.OnItemClickListener;

import java.util.HashMap;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.helper.CommentLoader.CommentCallback;
import smc.ng.activity.player.helper.VideoPlayerState;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.PraiseManager;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;
import smc.ng.fristvideo.activity.MyLoginActivity;

/**
 * Holds references to views found in the given container; the constructor wires everything, so the
 * public methods assume setupViews has already run.
 */
public class CommentPanel {

	private View commentPanel;

	private TextView commentPanelText;
	private ImageView portraitView;
	private TextView editButton;

	private LinearLayoutForListView commentList;
	private CommentAdapter adapter;
	private TextView loadMoreButton;

	/**
	 * Supplies the play data, image loader and player draft, and is the context for every intent,
	 * toast and resource lookup here.
	 */
	private VideoPlayerActivity activity;

	public CommentPanel(VideoPlayerActivity activity, View container) {
		this.activity = activity;
		setupViews(container);
	}

	/**
	 * The adapter is created first because the portrait and edit button sizes below are read from
	 * its portraitSize, which its constructor computes.
	 */
	private void setupViews(View container) {
		adapter = new CommentAdapter();

		commentPanel = container.findViewById(R.id.comment_panel);
		// The cast requires the panel's parent to be a LinearLayout; the margin is changed on the
		// existing params object before the first layout, so no setLayoutParams call is made.
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) commentPanel.getLayoutParams();
		lp1.topMargin = 20;
		commentPanelText = (TextView) commentPanel.findViewById(R.id.comment_panel_text);
		commentPanelText.setPadding(20, 30, 0, 40);
		commentPanelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		commentPanelText.setText("评论");

		portraitView = (ImageView) container.findViewById(R.id.comment_portrait);
		// LayoutParams here is RelativeLayout.LayoutParams, so the portrait and the edit button
		// must sit in a RelativeLayout or these casts throw ClassCastException.
		LayoutParams lp = (LayoutParams) portraitView.getLayoutParams();
		lp.width = adapter.portraitSize;
		lp.height = adapter.portraitSize;
		int margin20 = 20;
		lp.setMargins(margin20, 0, margin20, 0);

		editButton = (TextView) commentPanel.findViewById(R.id.mobile_edit);
		editButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		editButton.setText("发表你的感想吧");
		editButton.setPadding(20, 0, 0, 0);
		LayoutParams lp3 = (LayoutParams) editButton.getLayoutParams();
		// The edit button's height matches the portrait so the two line up; on a 1080 px wide
		// screen both are 1080 / 12 = 90 px.
		lp3.height = adapter.portraitSize;
		lp3.setMargins(0, 0, 20, 20);
		editButton.setOnClickListener(clickListener);

		commentList = (LinearLayoutForListView) commentPanel.findViewById(R.id.comment_list);
		commentList.setAdapter(adapter);
		// A row tap goes through openReply with the adapter's cached user; unlike the 'view all'
		// row, it leaves replyIndex unchanged.
		commentList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				openReply(adapter.currentUser, adapter.getComment(position));
			}
		});

		loadMoreButton = (TextView) commentPanel.findViewById(R.id.comment_load_more);
		loadMoreButton.setPadding(0, 20, 0, 20);
		loadMoreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
		// Placeholder label shown until the loader callback below replaces it.
		loadMoreButton.setText("努力加载中");
		loadMoreButton.setOnClickListener(clickListener);

		// Registered once; every reload and next-page load ends here, and the adapter reads the
		// loader's list directly, so a notify is enough to show the new data.
		activity.getPlayData().getCommentLoader().setListener(new CommentCallback() {
			@Override
			public void onCommentsLoaded(boolean reachedEnd, boolean isEmpty) {
				// The isEmpty check runs last, so its text overrides whichever load-more label
				// was just set.
				adapter.notifyDataSetChanged();
				if(reachedEnd) {
					loadMoreButton.setText("木有更多了");
				} else {
					loadMoreButton.setText("更多10条评论");
				}
				if(isEmpty) {
					loadMoreButton.setText("呀，沙发还空着，速度抢占吧");
				}
			}
		});
	
	}

	/**
	 * Swaps the prompt text and asks the loader to reload; the new list arrives through the
	 * callback set in setupViews.
	 */
	public void showInputHint() {
		editButton.setText("说点儿什么吧");
		activity.getPlayData().getCommentLoader().reload(activity);
	}

	/**
	 * getTop is measured from the panel's parent, so the scroll lands on the panel only when that
	 * parent is the scroll view's content.
	 */
	public void scrollToComments(ScrollView scrollView) {
		scrollView.smoothScrollTo(0, commentPanel.getTop());
	}

	/**
	 * With a user, opens the edit screen in reply mode, passing the current player draft and the
	 * target comment as Gson JSON; with null, shows a login toast and opens the login screen
	 * instead.
	 */
	private void openReply(UserInfo user, CommentInfo comment) {
		if(user != null) {
			Intent intent = new Intent(activity, CommentEditActivity.class);
			intent.putExtra("draft", activity.getPlayer().getCommentDraft());
			intent.putExtra("comment_reply", true);
			intent.putExtra("comment_info", ApiHelper.getGson().toJson(comment));
			activity.startActivityForResult(intent, 1);
			activity.overridePendingTransition(R.anim.alpha_in, 0);
		} else {
			Toast.makeText(activity, "请登录后使用评论功能", Toast.LENGTH_SHORT).show();
			activity.startActivity(new Intent(activity, MyLoginActivity.class));
		}
	}

	/**
	 * The portrait is requested through the proxy URL sized by screen height; a null bitmap leaves
	 * the existing background in place. The cached user is then refreshed and the list redrawn, so
	 * the delete buttons and login checks follow the current account.
	 */
	public void loadPortrait(String imageUrl) {
		activity.getImageLoader().load(ApiHelper.proxyImageUrl(imageUrl, ApiHelper.getScreenHeight(activity), 0), new ImageLoadCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String url) {
				if(bitmap != null) {
					portraitView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
				}
			}
		});
		adapter.currentUser = AccountManager.getInstance().getCurrentUser();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces, rather than inserts, the entry at replyIndex. replyIndex defaults to 0 and is set
	 * only when a 'view all' row is tapped.
	 */
	public void addComment(CommentInfo comment) {
		activity.getPlayData().getCommentLoader().getComments().set(adapter.replyIndex, comment);
		adapter.notifyDataSetChanged();
	}

	// ------------------ CommentAdapter ------------------
	private class CommentAdapter extends BaseAdapter {
		/**
		 * One twelfth of the screen width. It is also the height of the edit button and of the row
		 * buttons; 1080 px gives 90.
		 */
		private int portraitSize;
		/**
		 * 4% of the screen width, kept as a double and truncated at each use: 1080 px gives 43.2,
		 * so buttons are 43 px wide.
		 */
		private double buttonWidth;
		/**
		 * Position of the comment whose 'view all' row was last tapped; addComment reads it.
		 */
		private int replyIndex;
		/**
		 * Shared by every reply row of every ReplyAdapter and cleared before each use, so they
		 * hold only the row being bound.
		 */
		private SpannableStringBuilder nameBuilder;
		private SpannableStringBuilder contentBuilder;
		/**
		 * Set at construction and in loadPortrait; null means signed out, which hides delete
		 * buttons and sends comment and praise taps to login.
		 */
		private UserInfo currentUser;

		@Override
		public Object getItem(int position) {
			return getComment(position);
		}

		public CommentAdapter() {
			int screenWidth = ApiHelper.getScreenWidth(activity);
			portraitSize = screenWidth / 12;
			buttonWidth = screenWidth * 0.04;

			nameBuilder = new SpannableStringBuilder();
			contentBuilder = new SpannableStringBuilder();

			currentUser = AccountManager.getInstance().getCurrentUser();
		}

		@Override
		public int getCount() {
			// Counted live from the loader's list, so notifyDataSetChanged after any loader change
			// keeps the count in step.
			return activity.getPlayData().getCommentLoader().getComments().size();
		}

		public CommentInfo getComment(int position) {
			return activity.getPlayData().getCommentLoader().getComments().get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Child views are looked up once per inflated row and kept in a HashMap tag keyed by name.
		 * A recycled row without that tag is treated as new and inflated again.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HashMap<String, View> holder = null;
			// Short-circuit evaluation means the tag is read only when convertView is non-null,
			// and holder stays null whenever a new row is built.
			if(convertView == null || (holder = (HashMap<String, View>) convertView.getTag()) == null) {
				convertView = View.inflate(activity, R.layout.item_comment, null);

				int paddingLeft = 20;
				convertView.setPadding(paddingLeft, 30, 0, 0);

				View userPortrait = convertView.findViewById(R.id.user_portrait);
				LayoutParams lp1 = (LayoutParams) userPortrait.getLayoutParams();
				lp1.width = portraitSize;
				lp1.height = portraitSize;
				lp1.rightMargin = 20;

				TextView userName = (TextView) convertView.findViewById(R.id.user_name);
				userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);

				TextView createTime = (TextView) convertView.findViewById(R.id.create_time);
				createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingLarge);

				View btnComment = convertView.findViewById(R.id.btn_comment);
				// All three row buttons share actionListener, which finds its comment through the
				// position tag set on each bind below.
				btnComment.setOnClickListener(actionListener);
				LayoutParams lp2 = (LayoutParams) btnComment.getLayoutParams();
				lp2.width = (int) buttonWidth;
				lp2.height = portraitSize;
				int padding = 60;
				lp2.rightMargin = padding;

				TextView btnPraise = (TextView) convertView.findViewById(R.id.btn_praise);
				btnPraise.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingSmall);
				btnPraise.setCompoundDrawablePadding(10);
				btnPraise.setOnClickListener(actionListener);
				// lp and lp7 are the same object, so the height and the margins both land on it;
				// the margins are 60 - 10 = 50 px on each side.
				ViewGroup.LayoutParams lp = btnPraise.getLayoutParams();
				lp.height = portraitSize;
				LayoutParams lp7 = (LayoutParams) btnPraise.getLayoutParams();
				lp7.setMargins(padding - 10, 0, padding - 10, 0);

				View btnDelete = convertView.findViewById(R.id.btn_delete);
				btnDelete.setOnClickListener(actionListener);
				ViewGroup.LayoutParams lp6 = btnDelete.getLayoutParams();
				lp6.width = (int) buttonWidth;
				lp6.height = portraitSize;

				TextView commentContent = (TextView) convertView.findViewById(R.id.comment_content);
				commentContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
				LayoutParams lp3 = (LayoutParams) commentContent.getLayoutParams();
				lp3.setMargins(0, paddingLeft, paddingLeft + 10, 0);

				LinearLayoutForListView replyList = (LinearLayoutForListView) convertView.findViewById(R.id.reply_list);
				replyList.setPadding(paddingLeft, paddingLeft, paddingLeft, 26);
				// Each row gets its own ReplyAdapter once, at inflation; later binds only point it
				// at a new parent through setParentIndex.
				replyList.setAdapter(new ReplyAdapter());
				LayoutParams lp4 = (LayoutParams) replyList.getLayoutParams();
				lp4.setMargins(0, paddingLeft + 10, paddingLeft, 0);

				View divider = convertView.findViewById(R.id.divider);
				LayoutParams lp5 = (LayoutParams) divider.getLayoutParams();
				lp5.topMargin = 40;

				holder = new HashMap<String, View>();
				holder.put("userPortrait", userPortrait);
				holder.put("userName", userName);
				holder.put("createTime", createTime);
				holder.put("btnComment", btnComment);
				holder.put("btnPraise", btnPraise);
				holder.put("btnDelete", btnDelete);
				holder.put("commentContent", commentContent);
				holder.put("replyList", replyList);

				convertView.setTag(holder);
			}

			// The comment is fetched by position on every bind, so the row always reflects the
			// loader's current list.
			final CommentInfo comment = activity.getPlayData().getCommentLoader().getComments().get(position);

			final ImageView portrait = (ImageView) holder.get("userPortrait");
			// The default portrait is reset first so a recycled row does not keep the previous
			// user's image while loading, or when this comment has no image.
			portrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
			if(!TextUtils.isEmpty(comment.getUserImg())) {
				final String url = ApiHelper.proxyImageUrl(comment.getUserImg(), ApiHelper.getScreenHeight(activity), 0);
				// the tag guards against recycled rows showing a stale image
				portrait.setTag(url);
				activity.getImageLoader().load(url, new ImageLoadCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String targetUrl) {
						if(bitmap != null && targetUrl.equals(portrait.getTag().toString())) {
							portrait.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
						}
					}
				});
			}

			((TextView) holder.get("userName")).setText(comment.getUserName());

			((TextView) holder.get("createTime")).setText(ApiHelper.formatRelativeTime(comment.getCreatetime()));

			// actionListener turns this tag back into a list position.
			holder.get("btnComment").setTag(position);

			TextView btnPraise = (TextView) holder.get("btnPraise");
			// isQuery marks that praise state was already looked up; the PraiseManager answer is
			// cached on the comment, so later binds skip the lookup and also see a praise made in
			// actionListener.
			if(!comment.isQuery()) {
				comment.setQuery(true);
				comment.setPraise(PraiseManager.getInstance().isPraised(comment.getId(), 101));
			}
			Drawable drawable = null;
			if(comment.isPraise()) {
				drawable = activity.getResources().getDrawable(R.drawable.btn_praise_pressed);
			} else {
				drawable = activity.getResources().getDrawable(R.drawable.btn_praise_default);
			}
			// The icon is 1.025 times as tall as it is wide: 43.2 gives 43 px wide and 44.28, so
			// 44 px tall.
			drawable.setBounds(0, 0, (int) buttonWidth, (int) (buttonWidth * 1.025));
			btnPraise.setCompoundDrawables(drawable, null, null, null);
			// A count of zero or less shows no number.
			btnPraise.setText(comment.getUpcount() > 0 ? String.valueOf(comment.getUpcount()) : "");
			btnPraise.setTag(position);

			// Delete is allowed when the signed-in user matches by a positive account id or a
			// positive third-party id, and zero ids never match. For example, userid 0 with
			// userthirdid 7 shows the button for a user whose third id is 7.
			boolean enableDelete = currentUser != null && ((comment.getUserid() > 0 && comment.getUserid() == currentUser.getId()) || (comment.getUserthirdid() > 0 && comment.getUserthirdid() == currentUser.getThirdId()));
			if(enableDelete) {
				View btnDelete = holder.get("btnDelete");
				btnDelete.setVisibility(View.VISIBLE);
				btnDelete.setTag(position);
			} else {
				// INVISIBLE keeps the button's space, so the row layout does not shift between
				// owners and others.
				holder.get("btnDelete").setVisibility(View.INVISIBLE);
			}

			((TextView) holder.get("commentContent")).setText(comment.getContent());

			// A row with replies expands the reply list and points its adapter at this comment.
			// Otherwise the list collapses to height 0 but stays in the row.
			if(comment.getChildren() != null && !comment.getChildren().isEmpty()) {
				LinearLayoutForListView replyList = (LinearLayoutForListView) holder.get("replyList");
				LayoutParams lp = (LayoutParams) replyList.getLayoutParams();
				lp.height = LayoutParams.WRAP_CONTENT;
				lp.topMargin = 30;
				((ReplyAdapter) replyList.getAdapter()).setParentIndex(position);
			} else {
				View replyList = holder.get("replyList");
				LayoutParams lp = (LayoutParams) replyList.getLayoutParams();
				lp.height = 0;
				lp.topMargin = 0;
			}

			return convertView;
		}
	}

	// ------------------ ReplyAdapter ------------------
	// Shows up to three replies, followed by a "view all" row when there are more.
	private class ReplyAdapter extends BaseAdapter {
		/**
		 * Stays null until setParentIndex runs, so getCount returns 0 before the first bind.
		 */
		private CommentInfo parentComment;
		private int parentIndex;

		@Override
		public Object getItem(int position) {
			return getReply(position);
		}

		/**
		 * The parent is resolved from the loader's list at call time, and the notify rebuilds the
		 * reply rows for it.
		 */
		public void setParentIndex(int parentIndex) {
			this.parentIndex = parentIndex;
			this.parentComment = activity.getPlayData().getCommentLoader().getComments().get(parentIndex);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Caps the rows at four: 7 replies give rows 0-2 as replies plus a row 3 reading 'view
			// all 7'. With 4 replies, the fourth row is the link rather than the fourth reply, and
			// 2 replies give 2 rows with no link.
			return parentComment != null && parentComment.getChildren() != null && !parentComment.getChildren().isEmpty() ? Math.min(parentComment.getChildren().size(), 4) : 0;
		}

		public CommentInfo getReply(int position) {
			return parentComment.getChildren().get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Positions 0 to 2 render a reply.
			if(position < 3) {
				TextView moreReply = null;
				if(convertView == null) {
					moreReply = new TextView(activity);
					convertView = moreReply;

					moreReply.setPadding(0, 0, 0, 20);
					moreReply.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
				}

				// The name with a colon is coloured blue, and the content dark grey. The content
				// builder is appended onto the name builder, so the row gets one spanned
				// 'name:content' string.
				adapter.nameBuilder.clear();
				adapter.nameBuilder.append(parentComment.getChildren().get(position).getUserName() + ":");
				adapter.nameBuilder.setSpan(new ForegroundColorSpan(0xFF3587DB), 0, adapter.nameBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				adapter.contentBuilder.clear();
				adapter.contentBuilder.append(parentComment.getChildren().get(position).getContent());
				adapter.contentBuilder.setSpan(new ForegroundColorSpan(0xFF333333), 0, adapter.contentBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				((TextView) convertView).setText(adapter.nameBuilder.append(adapter.contentBuilder));
			} else {
				// Only position 3 reaches here.
				TextView moreReply = null;
				if(convertView == null) {
					moreReply = new TextView(activity);
					convertView = moreReply;

					moreReply.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
					moreReply.setTextColor(0xFF3587DB);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = 10;
					moreReply.setLayoutParams(lp);
					// The listener is attached only when the row is created. It reads parentIndex
					// and parentComment from this adapter at click time, so it follows later
					// setParentIndex calls.
					moreReply.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Records which comment the reply screen is about, for addComment to
							// overwrite later.
							adapter.replyIndex = parentIndex;
							Intent intent = new Intent(activity, CommentReplyActivity.class);
							intent.putExtra("draft", activity.getPlayer().getCommentDraft());
							intent.putExtra("comment_info", ApiHelper.getGson().toJson(parentComment));
							activity.startActivityForResult(intent, 1);
							activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
						}
					});
				}
				((TextView) convertView).setText("查看全部" + parentComment.getChildren().size() + "条回复");
			}

			return convertView;
		}
	}

	/**
	 * Shared by the write box and the load-more label, dispatched by view id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.mobile_edit:
				UserInfo userInfo = adapter.currentUser;
				if(userInfo != null) {
					// The pending flag is set before the play data is read, so it is already set
					// even if the try below fails.
					activity.setCommentPending(true);

					Intent intent = new Intent(activity, CommentEditActivity.class);
					intent.putExtra("draft", activity.getPlayer().getCommentDraft());
					intent.putExtra("comment_reply", false);
					String videoName = null;
					String videoLogo = null;
					int videoId = 0, videoType = 0;
					VideoPlayerState playData = activity.getPlayData();
					// Any exception while reading play data, such as a missing info object, shows
					// a busy toast, and the break leaves the outer switch without opening the
					// editor. Type codes not listed leave the id and type at 0 and the name and
					// logo null.
					try {
						// the comment target depends on the kind of content being played
						switch(activity.getPlayData().getVideoType()) {
						case 1:
						case 2:
						case 1113:
							videoId = playData.getVideoId();
							videoType = playData.getVideoType();
							videoName = playData.getMediaSelfDemandInfo().getContentInfo().getName();
							videoLogo = playData.getMediaSelfDemandInfo().getHorizontalPic();
							break;
						case 3:
						case 115:
							// For codes 3 and 115, the target is the episode helper's current
							// album item, whose id and type can differ from the play data's own.
							AlbumItem episodeInfo = activity.getPlayData().getEpisodeHelper().getCurrentAlbum();
							videoId = episodeInfo.getId();
							videoType = episodeInfo.getType();
							videoName = episodeInfo.getName();
							videoLogo = episodeInfo.getCover();
							break;
						case 4:
							videoId = playData.getVideoId();
							videoType = playData.getVideoType();
							videoName = playData.getChannel().getChannelName();
							videoLogo = playData.getChannel().getChannelLogo();
							break;
						case 111:
							videoId = playData.getVideoId();
							videoType = playData.getVideoType();
							videoName = playData.getDemandInfo().getContentInfo().getName();
							videoLogo = playData.getDemandInfo().getHorizontalPic();
							break;
						case 112:
							videoId = playData.getVideoId();
							videoType = playData.getVideoType();
							videoName = playData.getAudioInfo().getName();
							videoLogo = playData.getAudioInfo().getCover();
							break;
						}
					} catch(Exception e) {
						Toast.makeText(activity, "系统繁忙中，请稍后再试...", Toast.LENGTH_SHORT).show();
						break;
					}
					CommentInfo commentInfo = new CommentInfo(videoId, videoType, videoName, videoLogo);
					intent.putExtra("comment_info", ApiHelper.getGson().toJson(commentInfo));
					// The raw play data id, type and section are sent separately from commentInfo,
					// which may carry the album's values instead.
					intent.putExtra("videoType", playData.getVideoType());
					intent.putExtra("videoId", playData.getVideoId());
					intent.putExtra("sectionId", playData.getSectionId());
					activity.startActivityForResult(intent, 1);
					activity.overridePendingTransition(R.anim.alpha_in, 0);
				} else {
					Toast.makeText(activity, "请登录后使用评论功能", Toast.LENGTH_SHORT).show();
					activity.startActivity(new Intent(activity, MyLoginActivity.class));
				}
				break;
			case R.id.comment_load_more:
				// The loader's callback updates the label once the page arrives.
				activity.getPlayData().getCommentLoader().loadNextPage(activity);
				break;
			}
		}
	};

	private OnClickListener actionListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag must be the Integer set in getView; the comment is then looked up in the
			// loader's current list.
			final int position = (Integer) view.getTag();
			final CommentInfo comment = activity.getPlayData().getCommentLoader().getComments().get(position);
			switch(view.getId()) {
			case R.id.btn_comment:
				openReply(adapter.currentUser, comment);
				break;
			case R.id.btn_praise:
				if(adapter.currentUser != null) {
					// Praise is applied locally first (flag, count, pressed icon) and then sent to
					// PraiseManager; an already praised comment only gets a toast.
					if(!comment.isPraise()) {
						comment.setPraise(true);
						TextView btnPraise = (TextView) view;
						comment.setUpcount(comment.getUpcount() + 1);
						btnPraise.setText(String.valueOf(comment.getUpcount()));
						Drawable drawable = activity.getResources().getDrawable(R.drawable.btn_praise_pressed);
						drawable.setBounds(0, 0, (int) adapter.buttonWidth, (int) (adapter.buttonWidth * 1.025));
						btnPraise.setCompoundDrawables(drawable, null, null, null);
						PraiseManager.getInstance().praiseComment(activity, comment.getId());
					} else {
						Toast.makeText(activity, "您已经点过赞啦", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "请登录后使用点赞功能", Toast.LENGTH_SHORT).show();
					activity.startActivity(new Intent(activity, MyLoginActivity.class));
				}
				break;
			case R.id.btn_delete:
				// The delete runs only after the dialog is confirmed, and success reloads the
				// whole list from the loader. On failure, the list is left as it was.
				ApiHelper.showConfirmDialog(activity, "是否删除评论？", new ResultCallback<Boolean, Void>() {
					@Override
					public void onResult(Boolean result, Void data) {
						if(result) {
							ApiHelper.deleteComment(activity, comment.getId(), new ResultCallback<Boolean, Void>() {
								@Override
								public void onResult(Boolean result, Void data) {
									if(result) {
										Toast.makeText(activity, "删除评论成功！", Toast.LENGTH_SHORT).show();
										activity.getPlayData().getCommentLoader().reload(activity);
									} else {
										Toast.makeText(activity, "删除评论失败！", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}
				});
				break;
			}
		}
	};

}
