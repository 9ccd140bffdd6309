/*
 * Builds a live channel's program guide for one week and drives replay of past programs and
 * reservation of coming ones. loadWeek fires one asynchronous request per day, and each reply
 * fills that day's ProgramAdapter. Today's reply also fills a short list of up to five programs
 * starting at the current one. A click on a row either replays the program by building a begin/end
 * time window onto the play URL, or toggles its reservation. While a replay runs, a Timer counts
 * played seconds, and seekToElapsed and formatCurrentTime read that count.
 */
package smc.ng.activity.player.helper;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.ReserveManager;
import smc.ng.data.pojo.BroadcastProgram;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.activity.MyLoginActivity;

public class ProgramSchedule {
	public enum PlayMode {
		live, rewind, fast_rewind
	}

	/**
	 * Supplies the play data (URL, channel, section), the player and the Android context used by
	 * every request, toast and inflated view.
	 */
	private VideoPlayerActivity activity;
	private PlayMode playMode;
	/**
	 * Holds seven lists, one per day of the week. The list index is the day index returned by
	 * ApiHelper.getDayOfWeek, not an offset from today.
	 */
	private List<ProgramAdapter> dayAdapters;
	private ProgramAdapter todayAdapter;
	private int todayIndex;
	/**
	 * Day index of the list the user is viewing. Clicks and the reservation callbacks read
	 * programs from this list.
	 */
	private int selectedDay;
	private List<OnDayLoadedListener> dayListeners;
	private OnDayLoadedListener dayListener;
	/**
	 * Replay start as seconds since midnight, parsed from the begin= time that play() adds to the
	 * URL.
	 */
	private long startOffsetSeconds;
	private String endTime;
	private int elapsedSeconds;
	private int durationSeconds;
	private Timer timer;
	private TimerTask progressTask;
	/**
	 * Start time of the program being replayed, formatted with ApiHelper.dateTimeFormat. It is
	 * null in live mode, and getView compares rows against it to mark the playing program.
	 */
	private String playingTime;

	public ProgramSchedule(VideoPlayerActivity activity) {
		this.activity = activity;
		this.playMode = PlayMode.live;
		this.dayAdapters = new ArrayList<>();
		for (int i = 0; i < 7; i++)
			this.dayAdapters.add(new ProgramAdapter());
		this.todayAdapter = new ProgramAdapter();
		this.dayListeners = new ArrayList<OnDayLoadedListener>();
		this.timer = new Timer();
	}

	/**
	 * Clears all lists and reloads them, so a second call does not append duplicates. Replies can
	 * arrive in any order.
	 */
	public void loadWeek() {
		this.playMode = PlayMode.live;
		for (ProgramAdapter adapter : dayAdapters)
			adapter.clear();
		this.todayAdapter.clear();
		todayIndex = ApiHelper.getDayOfWeek(new Date(
				ApiHelper.currentServerTime()));
		// Day offsets run from -todayIndex up to 6-todayIndex, so list i always holds the date
		// with day index i in the current week. For example, with todayIndex 3 the offsets are -3
		// to +3, and list 3 is today.
		int beginDay = 0 - todayIndex;
		for (int i = 0; i < 7; i++) {
			loadDay(
					activity,
					// 一天24*60*60*1000毫秒
					new Date(ApiHelper.currentServerTime() + beginDay * 24L
							* 60L * 60L * 1000L), i);
			beginDay++;
		}
	}

	/**
	 * The parameter i is the target list. It is captured by the callback because the reply arrives
	 * later.
	 */
	private void loadDay(VideoPlayerActivity activity, Date date, final int i) {
		HttpRequest req = new HttpGetRequest(activity);
		req.setUrl(ApiHelper.toCdnUrl("/pms-service/broadcast/broadcast_program_list"));
		req.setDescription("节目预告");
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", activity.getPlayData().getVideoId() + "");
		params.put("dateTime", new SimpleDateFormat("yyyyMMdd").format(date));
		// 用于分页处理，开始位置。开始配置0即可
		params.put("start", "0");
		// 用于分页处理。一页显示的内容
		params.put("limit", "1000");
		req.setParams(params);
		req.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 result) {
				// Only a JSON array body is parsed. On any other reply the lists stay empty, but
				// the listeners below are still told that the day has finished loading.
				if (result.getJson() != null
						&& result.getBody().startsWith("[")) { // 成功返回JSON
					// 回调进来的结果转成String
					String jsonString = result.getJson().toString();
					// getGson()从ApiHelper里拿到
					Gson gson = ApiHelper.getGson();
					// 节目列表
					List<BroadcastProgram> listType;
					// 参数1，字符串；参数2，转化的类型
					listType = gson.fromJson(jsonString,
							new TypeToken<List<BroadcastProgram>>() {
							}.getType());
					if (listType != null && !listType.isEmpty()) {
						for (BroadcastProgram p : listType) {
							// Caches the display time so that getView does not format it on every
							// bind.
							p.setTime(ApiHelper.hourMinuteFormat.format(p
									.getStartTime()));
							dayAdapters.get(i).programs.add(p);
						}
						dayAdapters.get(i).notifyDataSetChanged();
						// The short today list can only be built once today's full list exists, so
						// it is filled here rather than in loadWeek.
						if (i == todayIndex) { // 传过来的星期：今天
							if (!dayAdapters.isEmpty()) {
								// Starts at the last program that has already begun, so the first
								// short-list row is the program on air now.
								int index = getCurrentProgramIndex();
								// 从当前节目起取最多5个节目，添加到todayAdapter的列表中
								for (int j = 0; j < 5
										&& index < dayAdapters.get(todayIndex).programs
												.size(); j++, index++) {
									todayAdapter.programs.add(dayAdapters.get(
											todayIndex).programs.get(index));
								}
								todayAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				// 通知所有监听器该天已加载
				for (OnDayLoadedListener dayListener : dayListeners)
					dayListener.onDayLoaded(i);
				// 今天加载完成时通知单独设置的监听器
				if (i == todayIndex && dayListener != null)
					dayListener.onDayLoaded(todayIndex);
			}
		});
	}

	public void setSelectedDay(int i) {
		selectedDay = i;
	}

	/**
	 * Scans today's list in order and stops at the first program that has not started yet. For
	 * example, with starts at 08:00, 09:00 and 10:00 and a time of 09:30, the result is 1. An
	 * empty list, or a list whose first program is still in the future, gives 0.
	 */
	public int getCurrentProgramIndex() {
		List<BroadcastProgram> listType = dayAdapters.get(todayIndex).programs;
		int index = 0;
		// 最后一个已开始的节目，没有时为0
		for (int i = 0; i < listType.size()
				&& isPast(listType.get(i).getStartTime()); i++)
			index = i;
		return index;
	}

	/**
	 * Compares against server time, not the device clock, so the guide agrees with the broadcast
	 * schedule.
	 */
	public boolean isPast(Date date) {
		return date.before(new Date(ApiHelper.currentServerTime()));
	}

	/**
	 * The channel's replay time is in hours and is converted to milliseconds. With a value of 72,
	 * any program that started less than 259,200,000 ms ago can be replayed.
	 */
	public boolean isReplayable(BroadcastProgram program) {
		return (ApiHelper.currentServerTime() - program.getStartTime()
				.getTime()) <= (activity.getPlayData().getChannel()
				.getReplayTime() * 60 * 60 * 1000);
	}

	/**
	 * Clearing playingTime and refreshing every list removes the "回看中" marker from all rows.
	 */
	public void switchToLive() {
		playMode = PlayMode.live;
		playingTime = null;
		todayAdapter.notifyDataSetChanged();
		for (ProgramAdapter adapter : dayAdapters)
			adapter.notifyDataSetChanged();
		// 请求直播url，拿到后回调
		activity.loadResource(1, new ClarityAdapter.UrlCallback() {
			@Override
			public void onUrlReady(String url) {
				// 播放器未接受该url时，由activity从头播放
				if (!activity.getPlayer().playUrl(url))
					activity.playUrlAt(url, 0);
			}
		});
	}

	/**
	 * Sets up a replay from "from" to "to", or a default two-hour window when "to" is null. When
	 * fr is true, the mode is fast_rewind and no progress timer is started.
	 */
	public void play(Date from, final Date to, boolean fr) {
		playMode = (fr ? PlayMode.fast_rewind : PlayMode.rewind);
		activity.loadResource(2, null);

		String url = activity.getPlayData().getUrl();
		// Two hours in seconds. This is the default when no end time is known and also the
		// stopping point for the progress counter.
		durationSeconds = 7200;
		if (to == null) {
			Date endDate = new Date(from.getTime() + durationSeconds * 1000);
			url = buildPlayUrl(url, from, endDate);
		} else {
			durationSeconds = (int) ((to.getTime() - from.getTime()) / 1000);
			url = buildPlayUrl(url, from, to);
		}
		// Reads the begin time back out of the built URL. buildPlayUrl always places "&end=" after
		// it, so an "&" is present.
		int beginIndex = url.indexOf("begin=");
		String beginTime = url.substring(beginIndex + 6,
				beginIndex + url.substring(beginIndex).indexOf("&"));
		int endIndex = url.indexOf("end=");
		endTime = null;
		if (url.substring(endIndex).indexOf("&") > 0) {
			endTime = url.substring(endIndex + 4,
					endIndex + url.substring(endIndex).indexOf("&"));
		} else {
			endTime = url.substring(endIndex + 4);
		}
		// 只保留"HH:mm:ss"部分
		beginTime = beginTime.substring(beginTime.lastIndexOf("-") + 1);
		endTime = endTime.substring(endTime.lastIndexOf("-") + 1);
		// 获取节目的开始时间的offset(秒)
		this.startOffsetSeconds = Long.valueOf(beginTime.substring(0, 2))
				* 3600
				+ Long.valueOf(beginTime.substring(3, 5)) * 60
				+ Long.valueOf(beginTime.substring(6));
		activity.playUrlAt(url, durationSeconds);

		// Cancels any earlier counter so that only one task increments elapsedSeconds.
		if (progressTask != null)
			progressTask.cancel();
		if (!fr) {
			// 开始计算时间
			elapsedSeconds = 0;
			// Runs on the Timer thread once a second, starting at once. It counts only while the
			// player is playing, and stops counting at durationSeconds.
			progressTask = new TimerTask() {
				@Override
				public void run() {
					try {
						if ((activity.getPlayer().isPaused() && activity
								.getPlayer() == null)
								|| (!activity.getPlayer().isPlaying())
								|| (elapsedSeconds >= durationSeconds))
							return;
						elapsedSeconds++;
					} catch (Exception e) {
						Log.i("信息", Log.getStackTraceString(e));
					}
				}
			};
			timer.schedule(progressTask, 0, 1000);
		}
	}

	/** Ends the Timer thread and its replay progress task, once the player is gone. */
	public void cancelTimer() {
		timer.cancel();
	}

	/**
	 * Moves the begin= timestamp in the play data URL forward by elapsedSeconds, then reloads the
	 * player. For example, a begin time of 10:00:00 with 90 elapsed seconds becomes 10:01:30.
	 */
	public void seekToElapsed() {
		String url = activity.getPlayData().getUrl();
		int beginIndex = url.indexOf("begin=");
		String beginTime = url.substring(beginIndex + 6,
				url.substring(beginIndex).indexOf("&") + beginIndex);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		try {
			Date beginDate = format.parse(beginTime);
			Date targetDate = new Date(beginDate.getTime()
					+ elapsedSeconds * 1000);
			// The value 19 is the length of a yyyy-MM-dd-HH:mm:ss timestamp, so exactly the old
			// begin value is replaced and the rest of the URL is kept.
			url = url.substring(0, beginIndex + 6) + format.format(targetDate)
					+ url.substring(beginIndex + 6 + 19);
		} catch (ParseException e) {
			Toast.makeText(activity, "快进失败", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		activity.getPlayData().setUrl(url);
		activity.getPlayer().reload();
	}

	private String buildPlayUrl(String timerTitle, Date startDate, Date endDate) {
		// 检测timeTitle中是否有"?" 通常url由"?"分隔
		if (timerTitle.indexOf("?") == -1) {
			timerTitle += "?begin=";
		} else {
			timerTitle += "&begin=";
		}
		// 标准的时间显示格式
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		// 拼接开始时间
		timerTitle += format.format(startDate);
		// 拼接结束时间
		timerTitle += "&end=" + format.format(endDate);
		return timerTitle;
	}

	public interface OnDayLoadedListener {
		void onDayLoaded(int dayOfWeek);
	}

	/**
	 * Binds a list of BroadcastProgram rows. Each row gets a status label that depends on time,
	 * replay rights, reservations and the program being played.
	 */
	public class ProgramAdapter extends BaseAdapter {
		private List<BroadcastProgram> programs;

		public ProgramAdapter() {
			programs = new ArrayList<BroadcastProgram>();
		}

		public void clear() {
			programs.clear();
		}

		@Override
		public int getCount() {
			return programs.size();
		}

		/**
		 * Returns the position, not the program. Callers reach programs through the outer class.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, View> views = null;
			// The row's sub-views are cached in a map stored as the view tag, so a recycled row
			// skips inflation and lookups.
			if (convertView == null
					|| (views = (Map<String, View>) convertView.getTag()) == null) {
				convertView = View.inflate(activity,
						R.layout.item_live_program, null);
				convertView.findViewById(R.id.padding).setPadding(20, 20, 20,
						20);
				views = new HashMap<String, View>();
				TextView time = (TextView) convertView.findViewById(R.id.time);
				time.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
				views.put("time", time);
				TextView title = (TextView) convertView
						.findViewById(R.id.title);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
				views.put("title", title);
				views.put("living", convertView.findViewById(R.id.living));
				TextView state = (TextView) convertView.findViewById(R.id.state);
				state.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
				views.put("state", state);
				views.put("divider", convertView.findViewById(R.id.divider));
				convertView.setTag(views);
			}

			BroadcastProgram p = programs.get(position);
			// Only the short today list hides the divider, and only under its last row.
			if (this == todayAdapter && programs.size() - 1 == position) {
				views.get("divider").setVisibility(View.INVISIBLE);
			}

			// Colours and visibility are reset on every bind, because a recycled row may still
			// show another program's state.
			TextView time = (TextView) views.get("time");
			time.setTextColor(Color.rgb(126, 126, 126));
			time.setText(p.getTime());
			TextView title = (TextView) views.get("title");
			title.setTextColor(Color.rgb(126, 126, 126));
			title.setText(p.getProgramName());
			views.get("living").setVisibility(View.GONE);
			TextView state = (TextView) views.get("state");
			state.setVisibility(View.VISIBLE);
			state.setTextColor(Color.rgb(120, 79, 46));
			// The program being replayed shows "回看中" if it has already started, and "直播中"
			// otherwise.
			if (playingTime != null
					&& playingTime.equals(ApiHelper.dateTimeFormat.format(p
							.getStartTime()))) {
				if (isPast(p.getStartTime())) {
					state.setText("回看中");
				} else {
					state.setText("直播中");
				}
			} else {
				if (isPast(p.getStartTime())) {
					state.setText("回看");
					// Past programs hide the replay label when the channel has no replay support
					// or the program is outside the replay window.
					if (activity.getPlayData().getChannel() != null
							&& (activity.getPlayData().getChannel()
									.getReplayFlag() == 0 || !isReplayable(p))) {
						state.setVisibility(View.INVISIBLE);
					}
				} else {
					// Future programs show "已预约" only for a logged-in user whose reservation
					// exists for this section, channel and start time.
					state.setText("预约");
					if (AccountManager.getInstance().isLoggedIn()) {
						ReserveManager rm = ReserveManager.getInstance();
						if (rm != null
								&& rm.isReserved(activity.getPlayData()
										.getSectionId(), p.getChannelId(),
										ApiHelper.dateTimeFormat.format(p
												.getStartTime())))
							state.setText("已预约");
					}
				}
			}
			// The live row is the first row of the today list, or the current program's row of
			// today's day list.
			if ((this == todayAdapter && position == 0)
					|| (this == dayAdapters.get(todayIndex) && getCurrentProgramIndex() == position)) {
				views.get("living").setVisibility(View.VISIBLE);
				// On the live row, channels with replay offer "从头看" (watch from the start), and
				// other channels hide the label. This overrides the labels set above.
				if (1 == activity.getPlayData().getChannel().getReplayFlag()) {
					state.setText("从头看");
				} else {
					state.setVisibility(View.GONE);
				}
				// The live row is highlighted only while nothing is being replayed, or while it is
				// itself the program being replayed.
				if (playingTime == null) {
					time.setTextColor(activity.getResources().getColor(
							R.color.app_style));
					title.setTextColor(activity.getResources().getColor(
							R.color.app_style));
				}
				if (playingTime != null
						&& playingTime.equals(ApiHelper.dateTimeFormat
								.format(p.getStartTime()))) {
					state.setText("回看中");
					time.setTextColor(activity.getResources().getColor(
							R.color.app_style));
					title.setTextColor(activity.getResources().getColor(
							R.color.app_style));
				}
			}
			return convertView;
		}
	}

	/**
	 * Runs after an add-reservation attempt. It refreshes both the short list and the viewed day
	 * so that labels switch between "预约" and "已预约".
	 */
	private final ResultCallback<Boolean, Void> reserveCallback = new ResultCallback<Boolean, Void>() {
		@Override
		public void onResult(Boolean result, Void acionUi) {
			if (result) {
				Toast.makeText(activity, "预约成功！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, "预约失败！", Toast.LENGTH_LONG).show();
			}
			todayAdapter.notifyDataSetChanged();
			dayAdapters.get(selectedDay).notifyDataSetChanged();
		}
	};

	private final ResultCallback<Boolean, Void> cancelReserveCallback = new ResultCallback<Boolean, Void>() {
		@Override
		public void onResult(Boolean result, Void acionUi) {
			if (result) {
				Toast.makeText(activity, "取消预约成功！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, "取消预约失败！", Toast.LENGTH_LONG).show();
			}
			todayAdapter.notifyDataSetChanged();
			dayAdapters.get(selectedDay).notifyDataSetChanged();
		}
	};

	public int getTodayIndex() {
		return todayIndex;
	}

	public void addDayListener(OnDayLoadedListener dayListener) {
		dayListeners.add(dayListener);
	}

	public void setDayListener(OnDayLoadedListener dayListener) {
		this.dayListener = dayListener;
	}

	public PlayMode getPlayMode() {
		return playMode;
	}

	public long getStartOffsetSeconds() {
		return startOffsetSeconds;
	}

	public int getElapsedSeconds() {
		return elapsedSeconds;
	}

	public void setElapsedSeconds(int offsetSeconds) {
		this.elapsedSeconds = offsetSeconds;
	}

	public int getDurationSeconds() {
		return durationSeconds;
	}

	/**
	 * Adds played seconds to the start offset to get the wall-clock time of the replay position.
	 * For example, 86000 + 1000 = 87000 wraps to 600, which is shown as 00:10:00.
	 */
	public String formatCurrentTime() {
		long glbOffsetSeconds = startOffsetSeconds + elapsedSeconds;
		// 超过一天则回绕
		if (glbOffsetSeconds > 86400)
			glbOffsetSeconds -= 86400;
		return String.format("%02d", glbOffsetSeconds / 3600) + ":"
				+ String.format("%02d", (glbOffsetSeconds % 3600) / 60) + ":"
				+ String.format("%02d", (glbOffsetSeconds % 60));
	}

	public ProgramAdapter getDayAdapter(int day) {
		return dayAdapters.get(day);
	}

	public ProgramAdapter getTodayAdapter() {
		return todayAdapter;
	}

	// 点击节目：已开始的回看，未开始的预约或取消预约
	public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A null parent means the click came from the short today list. Any other parent means
			// it came from the list of the selected day.
			if (activity.getPlayData().getChannel() != null) {
				BroadcastProgram p = null;
				if (parent != null) {
					p = dayAdapters.get(selectedDay).programs.get(position);
				} else {
					p = todayAdapter.programs.get(position);
				}
				if (isPast(p.getStartTime())) {
					if (activity.getPlayData().getChannel().getReplayFlag() == 0) {
						Toast.makeText(activity, "该频道不支持回看！",
								Toast.LENGTH_SHORT).show();
					} else {
						if (isReplayable(p)) {
							if (parent != null) {
								// Clicking the on-air program of today switches to live mode, then
								// replays from its start up to now.
								if (selectedDay == todayIndex
										&& getCurrentProgramIndex() == position) {
									switchToLive();
									play(
											p.getStartTime(),
											new Date(
													ApiHelper
															.currentServerTime()),
											false);
								} else if (position + 1 < dayAdapters.get(
										selectedDay).programs.size()) {
									play(p.getStartTime(),
											dayAdapters.get(selectedDay).programs
													.get(position + 1)
													.getStartTime(),
											false);
								} else if (7 == selectedDay + 1
										|| dayAdapters.get(selectedDay + 1).programs
												.isEmpty()) {
									play(p.getStartTime(), null, false);
								} else {
									play(p.getStartTime(),
											dayAdapters.get(selectedDay + 1).programs
													.get(0)
													.getStartTime(),
											false);
								}
							} else {
								if (position == 0) {
									switchToLive();
									play(
											p.getStartTime(),
											new Date(
													ApiHelper
															.currentServerTime()),
											false);
								} else if (position + 1 < todayAdapter.programs
										.size()) {
									play(
											p.getStartTime(),
											todayAdapter.programs
													.get(position + 1)
													.getStartTime(), false);
								} else if (7 == selectedDay + 1
										|| dayAdapters.get(selectedDay + 1).programs
												.isEmpty()) {
									play(p.getStartTime(), null, false);
								} else {
									play(p.getStartTime(),
											dayAdapters.get(selectedDay + 1).programs
													.get(0)
													.getStartTime(),
											false);
								}
							}
							// Recorded after play() so that the rows just refreshed mark this
							// program as "回看中". switchToLive clears this value first.
							playingTime = ApiHelper.dateTimeFormat.format(p
									.getStartTime());
							todayAdapter.notifyDataSetChanged();
							dayAdapters.get(selectedDay).notifyDataSetChanged();
						}
					}
				} else {
					// Coming programs need a logged-in user. Otherwise the login screen opens and
					// nothing is reserved.
					UserInfo userInfo = AccountManager.getInstance()
							.getCurrentUser();
					if (userInfo == null) {
						Toast.makeText(activity, "请登录后使用预约功能",
								Toast.LENGTH_LONG).show();
						activity.startActivity(new Intent(activity,
								MyLoginActivity.class));
					} else {
						ReserveManager rm = ReserveManager.getInstance();
						if (rm != null) {
							int sectionId = activity.getPlayData()
									.getSectionId();
							int channelId = activity.getPlayData().getVideoId();
							String reserveTime = ApiHelper.dateTimeFormat
									.format(p.getStartTime());
							// A click toggles the reservation. A new reservation is added if none
							// exists for this start time, and an existing one is cancelled.
							if (!rm.isReserved(sectionId, channelId, reserveTime)) {
								ReserveInfo reserve = new ReserveInfo();
								reserve.setCreatetime(ApiHelper
										.currentServerTime());
								reserve.setReservecontent(p.getProgramName());
								reserve.setReservetime(reserveTime);
								reserve.setUserid(userInfo.getId());
								reserve.setUserthirdid(String.valueOf(userInfo
										.getThirdId()));
								reserve.setChannelid(channelId);
								reserve.setSectionid(sectionId);
								reserve.setChannelname(activity.getPlayData()
										.getChannel().getChannelName());
								reserve.setChannelimg(activity.getPlayData()
										.getChannel().getChannelLogo());
								rm.addReserve(activity, reserve, userInfo,
										reserveCallback);
							} else {
								rm.cancelReserveBySection(activity, sectionId,
										channelId, reserveTime,
										cancelReserveCallback);
							}
						}
					}
				}
			}
		}
	};
}
