/*
 * Mirrors favorites in the local "favorite" table, each row holding a server favoriteId, a status
 * flag and the entry's JSON. An add or removal is first recorded locally in a pending status and
 * then settled by the server response. A confirmed add becomes active with the server id, and a
 * rejected add is deleted. A confirmed removal deletes its rows, and a rejected one flips them
 * back to active. Only active rows count in isFavorite and getFavoritesByContentType, so pending
 * entries stay hidden. syncFavorites empties the table and refills it from the server list. Every
 * instance method is synchronized on the singleton.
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
import com.ng.custom.util.http.HttpPostRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.database.DatabaseHelper;
import smc.ng.database.FirstVideoDatabase;

public class FavoriteManager {

	/* 本地收藏状态：0 有效，1 待服务器确认添加，2 待服务器确认删除 */
	private final int statusActive = 0;
	private final int statusAdding = 1;
	private final int statusDeleting = 2;

	private static FavoriteManager instance = null;
	private DatabaseHelper dbHelper = null;

	private FavoriteManager() {
		dbHelper = FirstVideoDatabase.getInstance().getHelper();
	}

	/**
	 * Rebuilt whenever the shared helper is missing or closed, so a closed helper is not reused.
	 */
	public static synchronized FavoriteManager getInstance() {
		if (instance == null || instance.dbHelper == null || instance.dbHelper.isClosed()) {
			instance = new FavoriteManager();
		}
		return instance;
	}

	/**
	 * Returns matching rows newest createTime first and skips rows with empty JSON. The database
	 * is left open here.
	 */
	private synchronized List<FavoriteInfo> queryFavorites(String selection, String[] selectionArgs) {
		List<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query("favorite", null, selection, selectionArgs, null, null,
				"createTime desc");

		while (cursor.moveToNext()) {
			String json = cursor.getString(cursor.getColumnIndex("json_set"));
			if (!TextUtils.isEmpty(json)) {
				FavoriteInfo favoriteInfo = ApiHelper.getGson().fromJson(json,
						new TypeToken<FavoriteInfo>() {
						}.getType());
				list.add(favoriteInfo);
			}
		}
		cursor.close();

		return list;
	}

	/**
	 * Rows are matched on section, content id and content type. An existing row has its
	 * favoriteId, status and JSON overwritten but keeps its createTime. A null or empty argument
	 * does nothing. For example, addFavorite first writes a row as adding with id 0, then rewrites
	 * that same row as active with the server id.
	 */
	private synchronized void upsertFavorites(int status, FavoriteInfo... favoriteInfos) {
		if (favoriteInfos == null || favoriteInfos.length == 0) {
			return;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (FavoriteInfo favoriteInfo : favoriteInfos) {
			/* 检查是否存在 */
			Cursor cursor = db.rawQuery("SELECT * FROM favorite WHERE sectionId="
					+ favoriteInfo.getSectionId() + " AND contentId="
					+ favoriteInfo.getContentId() + " AND contentType="
					+ favoriteInfo.getContentType(), null);
			int existCount = cursor.getCount();
			cursor.close();

			if (existCount > 0) {
				/* 更新 */
				ContentValues cValues = new ContentValues();
				cValues.put("favoriteId", favoriteInfo.getId());
				cValues.put("status", status);
				cValues.put("json_set", ApiHelper.getGson().toJson(favoriteInfo));
				db.update("favorite", cValues, "sectionId=? and contentId=? and contentType=?",
						new String[] { Integer.toString(favoriteInfo.getSectionId()),
								Integer.toString(favoriteInfo.getContentId()),
								Integer.toString(favoriteInfo.getContentType()) });
			} else {
				/* 新建 */
				ContentValues cValues = new ContentValues();
				cValues.put("favoriteId", favoriteInfo.getId());
				cValues.put("status", status);
				cValues.put("sectionId", favoriteInfo.getSectionId());
				cValues.put("contentId", favoriteInfo.getContentId());
				cValues.put("contentType", favoriteInfo.getContentType());
				cValues.put("createTime", favoriteInfo.getCreateTime());
				cValues.put("json_set", ApiHelper.getGson().toJson(favoriteInfo));
				db.insert("favorite", null, cValues);
			}
		}
		db.close();
	}

	/**
	 * deleteFavorites(null, null) removes every row first, so a null or empty list leaves the
	 * table empty. Every given entry is then inserted as active without checking for duplicates.
	 */
	private synchronized void replaceAllFavorites(List<FavoriteInfo> favoriteInfos) {
		deleteFavorites(null, null);

		if (favoriteInfos == null || favoriteInfos.isEmpty()) {
			return;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (FavoriteInfo favoriteInfo : favoriteInfos) {
			ContentValues cValues = new ContentValues();
			cValues.put("favoriteId", favoriteInfo.getId());
			cValues.put("status", statusActive);
			cValues.put("sectionId", favoriteInfo.getSectionId());
			cValues.put("contentId", favoriteInfo.getContentId());
			cValues.put("contentType", favoriteInfo.getContentType());
			cValues.put("createTime", favoriteInfo.getCreateTime());
			cValues.put("json_set", ApiHelper.getGson().toJson(favoriteInfo));
			db.insert("favorite", null, cValues);
		}
	}

	public synchronized boolean isFavorite(int sectionId, int contentId, int contentType) {
		List<FavoriteInfo> list = queryFavorites("sectionId=? and contentId=? and contentType=? and status=?",
				new String[] { Integer.toString(sectionId), Integer.toString(contentId),
						Integer.toString(contentType), Integer.toString(statusActive) });
		return (list != null && !list.isEmpty());
	}

	public synchronized void addFavorite(final Context context, final FavoriteInfo favoriteInfo,
			final ResultCallback<Boolean, Void> callback) {
		// createTime is set from server time before the local write, so the new entry sorts first.
		favoriteInfo.setCreateTime(ApiHelper.currentServerTime());

		List<FavoriteInfo> favorites = queryFavorites("sectionId=? and contentId=? and contentType=? and status=?",
				new String[] { Integer.toString(favoriteInfo.getSectionId()),
						Integer.toString(favoriteInfo.getContentId()),
						Integer.toString(favoriteInfo.getContentType()),
						Integer.toString(statusActive) });
		// An entry that is already active reports true at once and sends no request.
		if (favorites != null && !favorites.isEmpty()) {
			if (callback != null && !callback.isCancelled()) {
				callback.onResult(true, null);
			}
			return;
		}

		// The pending row exists before the request is sent, but isFavorite ignores it until it is
		// confirmed.
		upsertFavorites(statusAdding, favoriteInfo);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("contentid", favoriteInfo.getContentId());
		params.put("contenttype", favoriteInfo.getContentType());
		// userid is sent when positive; otherwise userthirdid is sent.
		if (favoriteInfo.getUserId() > 0) {
			params.put("userid", favoriteInfo.getUserId());
		} else {
			params.put("userthirdid", favoriteInfo.getUserthirdId());
		}
		params.put("sectionid", favoriteInfo.getSectionId());
		params.put("contentname", favoriteInfo.getContentName());
		params.put("contentdescription", "");
		params.put("contentimg", favoriteInfo.getContentImg());

		HttpRequest request = new HttpPostRequest(context);
		request.setShowProgress(false);
		request.setUseCache(false);
		request.setDescription("添加收藏");
		request.setUrl(ApiHelper.toApiUrl("/topic-service/favoriteinfo/add.to"));
		request.setParams(params);
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				if (response != null) {
					JSONObject jsonObject = JsonUtils.parseObject(response.getBody());
					if (jsonObject != null) {
						JSONObject parameterMap = JsonUtils.parseObject(jsonObject
								.get("parameterMap"));
						if (parameterMap != null) {
							String result = JsonUtils.getString(parameterMap.get("result"),
									"");
							if ("success".equals(result)) {
								int id = JsonUtils.getInt(
										parameterMap.get("id"), 0);
								favoriteInfo.setId(id);
								upsertFavorites(statusActive, favoriteInfo);
							} else {
								// Any non-"success" result removes the pending row, whatever its
								// status.
								deleteFavorites("sectionId=? AND contentId=? AND contentType=?",
										new String[] { Integer.toString(favoriteInfo.getSectionId()),
										Integer.toString(favoriteInfo.getContentId()),
										Integer.toString(favoriteInfo.getContentType()) });
							}
						}
					}
				}

				// Runs for every response, including a null one. The result is true only when
				// favoriteInfo carries a positive id. A null or unparsable response reports false
				// and leaves the local row as it was.
				if (callback != null && !callback.isCancelled()) {
					callback.onResult(favoriteInfo.getId() > 0, null);
				}
			}
		});
	}

	/**
	 * A null where clause deletes every row. Returns true when at least one row was removed, and
	 * leaves the database open.
	 */
	private synchronized boolean deleteFavorites(String where, String[] args) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rows = db.delete("favorite", where, args);
		return rows > 0;
	}

	/**
	 * Looks up the server id by section, content id and content type. With no matching row the id
	 * is 0, so no local row is marked, but "0" is still sent to the server.
	 */
	public synchronized void removeFavorite(final Context context, int sectionId,
			int contentId, int contentType,
			final ResultCallback<Boolean, Void> callback) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM favorite WHERE sectionId="
				+ sectionId + " AND contentId=" + contentId + " AND contentType="
				+ contentType, null);
		final int favoriteId;
		if (cursor.moveToNext()) {
			favoriteId = cursor.getInt(cursor.getColumnIndex("favoriteId"));
		} else {
			favoriteId = 0;
		}
		cursor.close();

		removeFavorites(context, callback, new int[] { favoriteId });
	}

	public synchronized void removeFavorites(final Context context,
			final ResultCallback<Boolean, Void> callback, final int... favoriteIds) {
		// An empty id list reports false at once without checking whether the callback was
		// cancelled.
		if (favoriteIds == null || favoriteIds.length == 0) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}

		StringBuilder builder = new StringBuilder();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (int id : favoriteIds) {
			ContentValues cValues = new ContentValues();
			cValues.put("status", statusDeleting);
			// Only positive ids are marked as deleting locally, but every id goes into the
			// request, e.g. {3, 7} becomes "3,7".
			if (id > 0) db.update("favorite", cValues, "favoriteId=" + id, null);
			builder.append(id + ",");
		}
		builder.setLength(builder.length() - 1);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("favoriteId", builder.toString());

		HttpRequest request = new HttpGetRequest(context);
		request.setShowProgress(false);
		request.setDescription("删除收藏");
		request.setUrl(ApiHelper.toApiUrl("/topic-service/favoriteinfo/delete.to"));
		request.setParams(params);
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				boolean isSuccessful = false;
				if (response != null) {
					JSONObject jsonObject = JsonUtils.parseObject(response.getBody());
					if (jsonObject != null) {
						JSONObject parameterMap = JsonUtils.parseObject(jsonObject
								.get("parameterMap"));
						if (parameterMap != null) {
							String result = JsonUtils.getString(parameterMap.get("result"),
									"");
							// On "success" the marked rows are deleted. On any other result they
							// go back to active. A null or unparsable response does neither, so
							// the rows stay marked as deleting and the callback gets false.
							if ("success".equals(result)) {
								isSuccessful = true;
								for (int id : favoriteIds) {
									if (id > 0) deleteFavorites("favoriteId=?",
											new String[] { Integer
													.toString(id) });
								}
							} else {
								/* 回滚本地操作 */
								SQLiteDatabase db = dbHelper
										.getWritableDatabase();
								for (int id : favoriteIds) {
									ContentValues cValues = new ContentValues();
									cValues.put("status", statusActive);
									if (id > 0) db.update("favorite", cValues,
											"favoriteId=" + id, null);
								}
							}
						}
					}
				}

				if (callback != null && !callback.isCancelled()) {
					callback.onResult(isSuccessful, null);
				}
			}
		});
	}

	/**
	 * Only confirmed (active) rows are returned, newest first.
	 */
	public synchronized List<FavoriteInfo> getFavoritesByContentType(int contentType) {
		return queryFavorites("contentType=? and status=?", new String[] {
				Integer.toString(contentType), Integer.toString(statusActive) });
	}

	synchronized void syncFavorites(final Context context, UserInfo userInfo) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userInfo.getId() > 0) {
			params.put("userId", userInfo.getId());
		}
		if (userInfo.getThirdId() > 0) {
			params.put("userThirdId", userInfo.getThirdId());
		}
		// Requests the first page of up to 1000 favorites with contentType 0.
		params.put("start", 1);
		params.put("limit", 1000);
		params.put("contentType", 0);

		HttpRequest request = new HttpGetRequest(context);
		request.setShowProgress(false);
		request.setDescription("收藏夹列表");
		request.setUrl(ApiHelper.toApiUrl("/topic-service/favoriteinfo/getByUserId.to"));
		request.setParams(params);
		request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				List<FavoriteInfo> list = null;
				if (response != null) {
					JSONObject jsonObject = JsonUtils.parseObject(response.getBody());
					if (jsonObject != null) {
						String jsonSet = JsonUtils.getString(jsonObject.get("jsonObject"),
								"[]");
						list = ApiHelper.getGson().fromJson(jsonSet,
								new TypeToken<List<FavoriteInfo>>() {
								}.getType());
					}
				}

				// Runs even when list is still null after a null response or an unparsable body,
				// which leaves the table empty.
				replaceAllFavorites(list);
			}
		});
	}
}
