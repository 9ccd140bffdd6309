/*
 * Holds the state of one player session: the section, content id and numeric content type being
 * played, the stream url, the detail object loaded for that type, and the stored play record. The
 * activity constructor reads the ids from a deep-link URI or from intent extras, builds the helper
 * objects and loads the play record from ConfigCache; updateVideo and reloadPlayRecord load it
 * again under the current ids. Each detail setter copies display fields into that record. Share,
 * praise and favorite methods branch on the content type, and for types 3 and 115 they take the id
 * and type from the series panel's current item.
 */
package smc.ng.activity.player.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.ng.custom.util.ResultCallback;

import java.util.List;
import java.util.Map;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.ConfigCache;
import smc.ng.data.access.FavoriteManager;
import smc.ng.data.access.PraiseManager;
import smc.ng.data.pojo.AlbumInfo;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.DemandInfo;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.activity.MyLoginActivity;

public class VideoPlayerState {

	private int videoId;
	/**
	 * Content type code; the shown branches pair 1, 2 and 1113 with mediaSelfDemandInfo, 3 with
	 * mediaSelfAlbumInfo, 4 with channel, 111 with demandInfo, 112 with audioInfo and 115 with
	 * albumInfo.
	 */
	private int videoType;
	/**
	 * Part of the play-record and favorite keys; it is -1 when the intent extra is absent and 0 on
	 * the deep-link path, so the two paths look up different records for the same content.
	 */
	private int sectionId;
	private String url;

	private ClarityAdapter adapterData;
	/**
	 * Looked up by (sectionId, videoId, videoType); the detail setters write name, poster and
	 * publisher into it, and getResumePosition reads it.
	 */
	private PlayRecordInfo playRecord;

	/**
	 * Created only for type 4 by the activity constructor; null for every other type and after the
	 * context constructor.
	 */
	private ProgramSchedule liveHelper;

	private DemandInfo demandInfo;
	private MediaSelfDemandInfo mediaSelfDemandInfo;
	private BroadcastChannel channel;
	private AudioInfo audioInfo;

	private int episodeIndex;
	private SeriesPanel episodeHelper;
	private AlbumInfo albumInfo;
	private MediaSelfAlbumInfo mediaSelfAlbumInfo;

	private RecommendPager recommendPager;
	private CommentLoader commentLoader;

	/**
	 * Fixes the ids first because the play-record lookup at the end needs all three.
	 */
	public VideoPlayerState(VideoPlayerActivity activity) {
		Intent intent = activity.getIntent();

		// Opened through a deep link: ids come from the URI query
		if ("egdtv.drunbee".equals(intent.getScheme()) && !TextUtils.isEmpty(intent.getDataString())) {
			Uri uri = Uri.parse(intent.getDataString());
			// Each query value is parsed with 0 as the default argument.
			videoId = ApiHelper.parseIntOrDefault(uri.getQueryParameter("id"), 0);
			videoType = ApiHelper.parseIntOrDefault(uri.getQueryParameter("contentType"), 0);
			sectionId = ApiHelper.parseIntOrDefault(uri.getQueryParameter("sectionId"), 0);
		} else {
			videoId = intent.getIntExtra("videoId", 0);
			videoType = intent.getIntExtra("videoType", 0);
			sectionId = intent.getIntExtra("sectionId", -1);
		}

		// Only type 4 gets a ProgramSchedule, and updateVideo never builds one later.
		if (4 == videoType) {
			liveHelper = new ProgramSchedule(activity);
		}
		episodeHelper = new SeriesPanel(activity);
		recommendPager = new RecommendPager();
		commentLoader = new CommentLoader();
		adapterData = new ClarityAdapter(activity);
		playRecord = ConfigCache.getInstance().getRecord(sectionId, videoId, videoType);
	}

	/**
	 * Only the clarity adapter and play record are built here; episodeHelper, liveHelper,
	 * recommendPager and commentLoader stay null, so getResumePosition for types 3 and 115 and the
	 * favorite methods for those types need the activity constructor.
	 */
	public VideoPlayerState(Context context, int sectionId, int videoId, int videoType) {
		adapterData = new ClarityAdapter(context);

		this.sectionId = sectionId;
		this.videoId = videoId;
		this.videoType = videoType;
		playRecord = ConfigCache.getInstance().getRecord(sectionId, videoId, videoType);
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public int getVideoType() {
		return videoType;
	}

	/**
	 * Switches to another item without rebuilding the helpers, then reloads the record so later
	 * setters and getResumePosition use the new key.
	 */
	public void updateVideo(int sectionId, int videoId, int videoType) {
		this.sectionId = sectionId;
		this.videoId = videoId;
		this.videoType = videoType;
		playRecord = ConfigCache.getInstance().getRecord(sectionId, videoId, videoType);
	}

	public int getSectionId() {
		return sectionId;
	}
	 public ClarityAdapter getAdapterData() {
			return adapterData;
		}

	public void setAdapterList(List<Map<String, String>> videoList) {
		adapterData.setVideoList(videoList);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public DemandInfo getDemandInfo() {
		return demandInfo;
	}

	/**
	 * For type 115 the record keeps the name and poster already set, for example by setAlbumInfo,
	 * so a later per-episode DemandInfo does not overwrite the album title.
	 */
	public void setDemandInfo(DemandInfo demandInfo) {
		if (115 != videoType) {
			playRecord.setName(demandInfo.getContentInfo().getName());
			playRecord.setPoster(demandInfo.getHorizontalPic());
		}
		this.demandInfo = demandInfo;
	}

	public BroadcastChannel getChannel() {
		return channel;
	}

	public void setChannel(BroadcastChannel channel) {
		this.channel = channel;
	}

	public ProgramSchedule getLiveHelper() {
		return liveHelper;
	}

	public RecommendPager getRecommendPager() {
		return recommendPager;
	}

	public CommentLoader getCommentLoader() {
		return commentLoader;
	}

	public MediaSelfDemandInfo getMediaSelfDemandInfo() {
		return mediaSelfDemandInfo;
	}

	public void setMediaSelfDemandInfo(MediaSelfDemandInfo mediaSelfDemandInfo) {
		// Type 3 keeps its album name and poster in the record, but the publisher is written for
		// every type.
		if (3 != videoType) {
			playRecord.setName(mediaSelfDemandInfo.getContentInfo().getName());
			playRecord.setPoster(mediaSelfDemandInfo.getHorizontalPic());
		}
		playRecord.setPublisher(mediaSelfDemandInfo.getUserInfo().getName());
		this.mediaSelfDemandInfo = mediaSelfDemandInfo;
	}

	public PlayRecordInfo getPlayRecord() {
		return playRecord;
	}

	public void reloadPlayRecord() {
		playRecord = ConfigCache.getInstance().getRecord(sectionId, videoId, videoType);
	}

	/**
	 * Returns the stored watch duration only for a record whose update time is above 0 and that is
	 * not marked complete; otherwise it returns 0.
	 */
	public long getResumePosition() {
		long resumePosition = 0;
		if (playRecord.getUpdateTime() > 0) {
			switch (videoType) {
				case 3:
				case 115:
					// For types 3 and 115 the saved position belongs to one episode. With
					// seriesIndex 2 and watchDuration 90000, a panel at index 2 returns 90000,
					// while a panel at index 3 returns 0.
					if (episodeHelper.getCurrentIndex() == playRecord.getSeriesIndex() && !playRecord.isComplete()) {
						resumePosition = playRecord.getWatchDuration();
					}
					break;
				default:
					if (!playRecord.isComplete()) {
						resumePosition = playRecord.getWatchDuration();
					}
					break;
			}
		}
		return resumePosition;
	}

	public AudioInfo getAudioInfo() {
		return audioInfo;
	}

	public void setAudioInfo(AudioInfo audioInfo) {
		// Same rule as setDemandInfo: type 115 keeps the album name and poster in the record.
		if (115 != videoType) {
			playRecord.setName(audioInfo.getName());
			playRecord.setPoster(audioInfo.getCover());
		}
		this.audioInfo = audioInfo;
	}

	public int getEpisodeIndex() {
		return episodeIndex;
	}

	public void setEpisodeIndex(int episodeIndex) {
		this.episodeIndex = episodeIndex;
	}

	public SeriesPanel getEpisodeHelper() {
		return episodeHelper;
	}

	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}

	/**
	 * Always overwrites the record's name and poster, with no type check.
	 */
	public void setAlbumInfo(AlbumInfo albumInfo) {
		playRecord.setName(albumInfo.getAlbumname());
		playRecord.setPoster(albumInfo.getCover());
		this.albumInfo = albumInfo;
	}

	public MediaSelfAlbumInfo getMediaSelfAlbumInfo() {
		return mediaSelfAlbumInfo;
	}

	public void setMediaSelfAlbumInfo(MediaSelfAlbumInfo mediaSelfAlbumInfo) {
		playRecord.setName(mediaSelfAlbumInfo.getAlbumname());
		playRecord.setPoster(mediaSelfAlbumInfo.getImgpath());
		this.mediaSelfAlbumInfo = mediaSelfAlbumInfo;
	}

	/**
	 * Fills the share fields from the detail object that matches videoType and then sets the url.
	 * Any exception, such as a detail object that was never set for this type, makes the method
	 * return null, so callers must check for null.
	 */
	public ShareInfo createShareInfo(Context context) {
		ShareInfo share = new ShareInfo(context, videoType);

		try {
			switch (videoType) {
				case 1:
				case 2:
				case 1113: {
					share.setName(mediaSelfDemandInfo.getContentInfo().getName());
					share.setDescription(mediaSelfDemandInfo.getContentInfo().getDescription());
					share.setPoster(mediaSelfDemandInfo.getHorizontalPic());
				}
				break;

				case 3: {
					share.setName(mediaSelfAlbumInfo.getAlbumname());
					share.setDescription(mediaSelfAlbumInfo.getDescription());
					share.setPoster(mediaSelfAlbumInfo.getImgpath());
				}
				break;

				// A channel has no separate description, so its name is used for both fields.
				case 4:
					share.setName(channel.getChannelName());
					share.setDescription(channel.getChannelName());
					share.setPoster(channel.getChannelLogo());
					break;

				case 111: {
					share.setName(demandInfo.getContentInfo().getName());
					share.setDescription(demandInfo.getContentInfo().getDescription());
					share.setPoster(demandInfo.getHorizontalPic());
				}
				break;
				case 112: {
					share.setName(audioInfo.getName());
					share.setDescription("");
					share.setPoster(audioInfo.getCover());
				}
				break;
				case 115: {
					share.setName(albumInfo.getAlbumname());
					share.setDescription(albumInfo.getDescription());
					share.setPoster(albumInfo.getCover());
				}
				break;
			}
			// Also runs for types with no case, which get only the url and whatever the ShareInfo
			// constructor set.
			share.setUrl(videoType, videoId, sectionId);
		} catch (Exception e) {
			share = null;
		}

		return share;

	}

	public boolean isPraised() {
		int contentId;
		int contentType;
		// Types 3 and 115 are judged by the current series item's own id and type; if there is no
		// current item yet the method reports false.
		switch (videoType) {
			case 3:
			case 115: {
				AlbumItem item = episodeHelper.getCurrentAlbum();
				if (item == null) {
					return false;
				}
				contentId = item.getId();
				contentType = item.getType();
			}
			break;

			default:
				contentId = videoId;
				contentType = videoType;
		}
		return PraiseManager.getInstance().isPraised(contentId, contentType);
	}

	public boolean isFavorite() {
		int contentId;
		int contentType;
		switch (videoType) {
			case 3:
			case 115: {
				AlbumItem item = episodeHelper.getCurrentAlbum();
				if (item == null) {
					return false;
				}
				contentId = item.getId();
				contentType = item.getType();
			}
			break;

			default:
				contentId = videoId;
				contentType = videoType;
		}
		// The favorite state is the FavoriteManager entry, keyed by section together with the
		// resolved id and type.
		return FavoriteManager.getInstance().isFavorite(sectionId, contentId, contentType);
	}

	/**
	 * Adds or removes the favorite for the same id and type that isFavorite resolves. The icon
	 * changes before the call finishes and is set back in the callback if the call fails.
	 */
	public void toggleFavorite(final Context context, final ImageView imageView) {
		AccountManager accountManager = AccountManager.getInstance();
		if (accountManager.isLoggedIn()) {
			int contentId;
			int contentType;

			switch (videoType) {
				case 3:
				case 115: {
					AlbumItem item = episodeHelper.getCurrentAlbum();
					// With no current series item there is nothing to key the favorite on, so the
					// method shows a try-later toast and returns without changing the icon.
					if (item == null) {
						Toast.makeText(context, "系统繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						return;
					}
					contentId = item.getId();
					contentType = item.getType();
				}
				break;

				default:
					contentId = videoId;
					contentType = videoType;
			}

			// The current favorite state decides the direction of the toggle, so two quick taps
			// can each read the state before the first call's callback has run.
			if (FavoriteManager.getInstance().isFavorite(sectionId, contentId, contentType)) {
				imageView.setImageResource(R.drawable.btn_favorite_default);
				FavoriteManager.getInstance().removeFavorite(context, sectionId, contentId, contentType, new ResultCallback<Boolean, Void>() {
					@Override
					public void onResult(Boolean ok, Void aVoid) {
						if (ok) {
							Toast.makeText(context, "删除收藏成功！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "删除收藏失败！", Toast.LENGTH_SHORT).show();
							imageView.setImageResource(R.drawable.btn_favorite_pressed);
						}
					}
				});
			} else {
				imageView.setImageResource(R.drawable.btn_favorite_pressed);

				UserInfo user = accountManager.getCurrentUser();
				String name = null;
				String poster = null;
				// Name and poster come from the detail object for the type; a type with no case
				// here, such as 113, is saved with a null name and poster.
				switch (videoType) {
					case 1:
					case 2:
					case 1113: {
						name = mediaSelfDemandInfo.getContentInfo().getName();
						poster = mediaSelfDemandInfo.getHorizontalPic();
					}
					break;

					case 3:
					case 115: {
						// Read again from the panel; the null check earlier in this method covered
						// the same lookup.
						AlbumItem item = episodeHelper.getCurrentAlbum();
						name = item.getName();
						poster = item.getCover();
					}
					break;

					case 4:
						name = channel.getChannelName();
						poster = channel.getChannelLogo();
						break;

					case 111: {
						name = demandInfo.getContentInfo().getName();
						poster = demandInfo.getHorizontalPic();
					}
					break;
					case 112: {
						name = audioInfo.getName();
						poster = audioInfo.getCover();
					}
					break;
				}

				FavoriteInfo favorite;
				// Third-party login without a bound account is keyed by the third-party id
				if (1 == user.getLoginType() && !user.isBinding()) {
					// Exactly one owner field is non-zero: the third-party id here, the account id
					// in the else branch.
					favorite = new FavoriteInfo(0, user.getThirdId(), sectionId, contentId, contentType, name, "", poster);
				} else {
					favorite = new FavoriteInfo(user.getId(), 0, sectionId, contentId, contentType, name, "", poster);
				}
				FavoriteManager.getInstance().addFavorite(context, favorite, new ResultCallback<Boolean, Void>() {
					@Override
					public void onResult(Boolean ok, Void aVoid) {
						if (ok) {
							Toast.makeText(context, "添加收藏成功！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "添加收藏失败！", Toast.LENGTH_SHORT).show();
							imageView.setImageResource(R.drawable.btn_favorite_default);
						}
					}
				});
			}
		} else {
			// Shows a log-in prompt and opens the login screen; the icon and favorite state stay
			// as they were.
			Toast.makeText(context, "请登录后使用收藏功能", Toast.LENGTH_LONG).show();
			context.startActivity(new Intent(context, MyLoginActivity.class));
		}
	}

}
