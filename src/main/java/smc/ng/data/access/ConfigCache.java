/*
 * Keeps per-user playback records in the local "play_record" table, keyed by user id, content id
 * and content type, with each record's JSON stored beside its update time. Anonymous records (user
 * id 0) go straight to the table. For a signed-in user, saveRecord first calls the server's add or
 * update endpoint and writes locally only after the server answers "success". Every method that
 * touches the database opens it from the shared DatabaseHelper and closes it before returning.
 * syncRecords rebuilds the signed-in rows from the server list, and clearExpiredRecords prunes
 * anonymous rows older than a week.
 */
package smc.ng.data.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import org.json.simple.JSONObject;

import smc.ng.AppContext;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.database.DatabaseHelper;
import smc.ng.database.FirstVideoDatabase;

public class ConfigCache {

	/**
	 * Lazily created singleton; getInstance replaces it whenever its helper is missing or closed.
	 */
	private static ConfigCache instance = null;
	private DatabaseHelper dbHelper = null;

	private ConfigCache() {
		dbHelper = FirstVideoDatabase.getInstance().getHelper();
	}

	public static ConfigCache getInstance() {
		// A closed helper is never reused, so callers always get an instance with a live helper.
		if (instance == null || instance.dbHelper == null || instance.dbHelper.isClosed()) {
			instance = new ConfigCache();
		}
		return instance;
	}

	/**
	 * For each record, looks up a row by user, content id and content type, then updates validTime
	 * and json_set or inserts a full row. Synchronized so the lookup and the write for one record
	 * are not interleaved with another local write on this instance.
	 */
	private synchronized void upsertRecords(int userId, PlayRecordInfo... records) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		for (PlayRecordInfo recordInfo : records) {
			String[] selectionArgs = new String[] {
					Integer.toString(userId),
					Integer.toString(recordInfo.getContentId()),
					Integer.toString(recordInfo.getContentType())
			};
			Cursor cursor = db.query("play_record", null, "userId=? and contentId=? and contentType=?",
					selectionArgs, null, null, null);

			if (cursor.getCount() > 0) {
				/* 更新 */
				ContentValues cValues = new ContentValues();
				// validTime is the ordering key for getRecords and the age that
				// clearExpiredRecords compares against its cutoff.
				cValues.put("validTime", recordInfo.getUpdateTime());
				cValues.put("json_set", ApiHelper.getGson().toJson(recordInfo));
				db.update("play_record", cValues, "userId=? and contentId=? and contentType=?",
						selectionArgs);
			} else {
				/* 新建 */
				ContentValues cValues = new ContentValues();
				cValues.put("userId", userId);
				cValues.put("contentId", recordInfo.getContentId());
				cValues.put("contentType", recordInfo.getContentType());
				cValues.put("validTime", recordInfo.getUpdateTime());
				cValues.put("json_set", ApiHelper.getGson().toJson(recordInfo));
				db.insert("play_record", null, cValues);
			}
			cursor.close();
		}
		db.close();
	}

	/**
	 * With no signed-in user the record is stored locally under user id 0. Otherwise an id of 0
	 * means the server has no copy yet, so the add endpoint is used. Any other id uses the update
	 * endpoint.
	 */
	public void saveRecord(final PlayRecordInfo recordInfo) {
		final UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
		if (userInfo == null) {
			upsertRecords(0, recordInfo);
		} else {
			if (recordInfo.getId() == 0) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Only positive ids are sent, so an account with only a third-party id sends
				// userthirdid alone.
				if (userInfo.getId() > 0) {
					params.put("userid", userInfo.getId());
				}
				if (userInfo.getThirdId() > 0) {
					params.put("userthirdid", userInfo.getThirdId());
				}
				params.put("sectionid", recordInfo.getSectionId());
				params.put("complete", recordInfo.isComplete());
				params.put("watchduration", recordInfo.getWatchDuration());
				params.put("poster", recordInfo.getPoster());
				params.put("contenttype", recordInfo.getContentType());
				params.put("name", recordInfo.getName());
				params.put("contentid", recordInfo.getContentId());
				params.put("videoduration", recordInfo.getVideoDuration());
				params.put("seriesindex", recordInfo.getSeriesIndex());
				params.put("seriesname", recordInfo.getSeriesName());
				params.put("publisher", recordInfo.getPublisher());
				params.put("watchtime", recordInfo.getUpdateTime());

				HttpRequest request = new HttpGetRequest(AppContext.getContext());
				request.setDescription("保存播放记录");
				request.setShowProgress(false);
				request.setParams(params);
				request.setUrl(ApiHelper.toApiUrl("/topic-service/playRecord/add.to"));
				request.send(new HttpCallback() {
					@Override
					public void onResponse(HttpResponse2 response) {
						JSONObject jsonObject = JsonUtils.parseObject(response.getBody());
						if (jsonObject != null) {
							JSONObject parameterMap = JsonUtils.parseObject(jsonObject
									.get("parameterMap"));
							if (parameterMap != null) {
								String result = JsonUtils.getString(parameterMap.get("result"));
								if ("success".equals(result)) {
									int id = JsonUtils.getInt(parameterMap.get("id"), 0);
									// The server-assigned id is stored on the record before it is
									// written, so the next save of the same record takes the
									// update branch.
									recordInfo.setId(id);
									// The local row is written only after a "success" result; a
									// failed or unparsable response leaves the table unchanged.
									upsertRecords(userInfo.getUserId(), recordInfo);
								}
							}
						}
					}
				});
			} else {
				// The update endpoint needs only the server id and the two fields that change
				// while watching.
				HashMap<String, Object> params = new HashMap<String, Object>(3);
				params.put("id", recordInfo.getId());
				params.put("watchduration", recordInfo.getWatchDuration());
				params.put("watchtime", recordInfo.getUpdateTime());

				HttpRequest request = new HttpGetRequest(AppContext.getContext());
				request.setDescription("更新播放记录");
				request.setShowProgress(false);
				request.setParams(params);
				request.setUrl(ApiHelper.toApiUrl("/topic-service/playRecord/update.to"));
				request.send(new HttpCallback() {
					@Override
					public void onResponse(HttpResponse2 response) {
						JSONObject jsonObject = JsonUtils.parseObject(response.getBody());
						if (jsonObject != null) {
							JSONObject parameterMap = JsonUtils.parseObject(jsonObject
									.get("parameterMap"));
							if (parameterMap != null) {
								String result = JsonUtils.getString(parameterMap.get("result"));
								if ("success".equals(result)) {
									upsertRecords(userInfo.getUserId(), recordInfo);
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Anonymous deletions are local and report back at once. For a signed-in user, the server ids
	 * are sent in one request, and the local rows are removed and the callback run only on a
	 * "success" result; otherwise the callback is not called.
	 */
	public void deleteRecords(final Context context, final List<PlayRecordInfo> recordInfos,
			final ResultCallback<Void, Void> callback) {
		final int userId = AccountManager.getInstance().getCurrentUserId();

		if (userId == 0) {
			deleteLocalRecords(0, recordInfos);

			if (callback != null) {
				callback.onResult(null, null);
			}
		} else {
			StringBuilder builder = new StringBuilder();
			for (PlayRecordInfo recordInfo : recordInfos) {
				builder.append(recordInfo.getId()).append(",");
			}
			// Drops the trailing comma, e.g. ids 5 and 9 build "5,9," and become "5,9".
			builder.setLength(builder.length() - 1);

			HttpRequest request = new HttpGetRequest(context);
			request.setDescription("删除播放记录");
			request.setShowProgress(false);
			request.setTimeout(10000);
			request.setQuery("playRecordId=" + builder);
			request.setUrl(ApiHelper.toApiUrl("/topic-service/playRecord/delete.to"));
			request.send(new HttpCallback() {
				@Override
				public void onResponse(HttpResponse2 response) {
					JSONObject jsonObject = JsonUtils.parseObject(response.getBody());
					if (jsonObject != null) {
						JSONObject parameterMap = JsonUtils.parseObject(jsonObject
								.get("parameterMap"));
						if (parameterMap != null) {
							String result = JsonUtils.getString(parameterMap.get("result"));
							if ("success".equals(result)) {
								deleteLocalRecords(userId, recordInfos);
								if (callback != null) {
									callback.onResult(null, null);
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Rows are matched by user, content id and content type, not by the server id.
	 */
	private synchronized void deleteLocalRecords(int userId, List<PlayRecordInfo> recordInfos) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (PlayRecordInfo recordInfo : recordInfos) {
			db.delete("play_record", "userId=? and contentId=? and contentType=?",
					new String[] { Integer.toString(userId),
							Integer.toString(recordInfo.getContentId()),
							Integer.toString(recordInfo.getContentType()) });
		}
		db.close();
	}

	/**
	 * Returns the first stored row for the current user. When there is none, or its JSON is empty,
	 * a new PlayRecordInfo built from the three arguments is returned, so the result is never
	 * null. sectionId is used only for that fallback.
	 */
	public synchronized PlayRecordInfo getRecord(int sectionId, int contentId, int contentType) {
		int userId = AccountManager.getInstance().getCurrentUserId();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query("play_record", null, "userId=? and contentId=? and contentType=?",
				new String[] { Integer.toString(userId), Integer.toString(contentId),
						Integer.toString(contentType) },
				null, null, null);

		PlayRecordInfo record = null;
		if (cursor.moveToNext()) {
			String json = cursor.getString(cursor.getColumnIndex("json_set"));
			if (!TextUtils.isEmpty(json)) {
				record = ApiHelper.getGson().fromJson(json, PlayRecordInfo.class);
			}
		}
		cursor.close();
		db.close();

		return record != null ? record : new PlayRecordInfo(sectionId, contentId, contentType);
	}

	/**
	 * Lists the current user's records, newest validTime first; rows with empty JSON are skipped.
	 */
	public synchronized ArrayList<PlayRecordInfo> getRecords() {
		int userId = AccountManager.getInstance().getCurrentUserId();
		ArrayList<PlayRecordInfo> list = new ArrayList<PlayRecordInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query("play_record", null, "userId=?",
				new String[] { Integer.toString(userId) }, null, null, "validTime desc");

		while (cursor.moveToNext()) {
			String json = cursor.getString(cursor.getColumnIndex("json_set"));
			if (!TextUtils.isEmpty(json)) {
				PlayRecordInfo recordInfo = ApiHelper.getGson().fromJson(json,
						new TypeToken<PlayRecordInfo>() {
						}.getType());
				list.add(recordInfo);
			}
		}
		cursor.close();
		db.close();

		return list;
	}

	synchronized void syncRecords(final Context context, UserInfo userInfo) {
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		if (userInfo.getId() > 0) {
			params.put("userId", userInfo.getId());
		}
		if (userInfo.getThirdId() > 0) {
			params.put("userThirdId", userInfo.getThirdId());
		}
		// The first page of up to 10000 records is requested, and the whole result is treated as
		// the complete list.
		params.put("start", 1);
		params.put("limit", 10000);

		HttpRequest request = new HttpGetRequest(context);
		request.setShowProgress(false);
		request.setDescription("播放记录列表");
		request.setUrl(ApiHelper.toApiUrl("/topic-service/playRecord/getByUserId.to"));
		request.setParams(params);
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				/* 先清除已登录用户的本地记录 */
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// All signed-in rows (userId other than 0) are cleared before the body is parsed,
				// so even an unparsable response leaves them gone. Anonymous rows are kept.
				db.delete("play_record", "userId<>0", null);
				db.close();

				JSONObject jsonObject = JsonUtils.parseObject(response.getBody());
				if (jsonObject != null) {
					// A missing "jsonObject" field falls back to "[]", which yields an empty list
					// and no inserts.
					String jsonSet = JsonUtils.getString(jsonObject.get("jsonObject"), "[]");
					List<PlayRecordInfo> list = ApiHelper.getGson().fromJson(jsonSet,
							new TypeToken<List<PlayRecordInfo>>() {
							}.getType());
					if (!list.isEmpty()) {
						// Rows are keyed by whichever user is current when the response arrives.
						upsertRecords(AccountManager.getInstance().getCurrentUserId(),
								list.toArray(new PlayRecordInfo[list.size()]));
					}
				}
			}
		});
	}

	synchronized void clearExpiredRecords() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, seven days, which still fits in an int. Only
		// anonymous rows whose validTime is older than server time minus this are deleted.
		long cutoffTime = ApiHelper.currentServerTime() - 1000 * 60 * 60 * 24 * 7;
		db.delete("play_record", "userId=? and validTime<?",
				new String[] { "0", Long.toString(cutoffTime) });

		db.close();
	}
}
