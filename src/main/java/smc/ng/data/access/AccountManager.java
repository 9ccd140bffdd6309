/*
 * Keeps the signed-in account in a local SQLite "account" table and talks to the user endpoints of
 * the server to register, log in, bind, edit and count messages. Each network call parses the JSON
 * reply, and on success saves the parsed UserInfo with upsertAccount or updateAccountRecord before
 * reporting an integer status to the caller. Login paths set the in-memory loggedIn flag, register
 * a push alias, then run notifyAccountChanged so favorites, reserves, config records and message
 * counts follow the new user. At most one row carries loginStatus 1, which is the row that
 * loadLoggedInUser and getCurrentUser read back. Without a signed-in user, the push alias falls
 * back to one derived from the device id.
 */
package smc.ng.data.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.DigestUtil;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpPostRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;

import smc.ng.AppContext;
import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.MessageCountInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.database.DatabaseHelper;
import smc.ng.database.FirstVideoDatabase;

/**
 * 账号管理
 * 
 */
public class AccountManager {

	/**
	 * Helper for the shared database; getInstance replaces the whole manager once this helper is
	 * closed.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * Single shared manager, rebuilt by getInstance when missing or when its database helper has
	 * been closed.
	 */
	private static AccountManager instance;

	/**
	 * Held only in memory: false for a new manager until a login or register reply succeeds, so a
	 * rebuilt instance starts signed out even if a stored row still has loginStatus 1.
	 */
	private boolean loggedIn;

	private AccountManager() {
		dbHelper = FirstVideoDatabase.getInstance().getHelper();
	}

	/**
	 * Synchronized so two threads cannot each build a manager; a closed helper also triggers a
	 * rebuild, which drops the previous loggedIn value.
	 */
	public static synchronized AccountManager getInstance() {
		if (instance == null || instance.dbHelper == null
				|| instance.dbHelper.isClosed())
			instance = new AccountManager();
		return instance;
	}

	/**
	 * Push alias for a user: loginType 0 appends the account name to the fixed prefix, any other
	 * type appends accountType then openId, matching the phoneToken that login and loginThird send
	 * to the server.
	 */
	private String getAlias(UserInfo user) {
		if (user.getLoginType() == 0)
			return "firstVideo_" + user.getAccount();
		else
			return "firstVideo_" + user.getAccountType() + user.getOpenId();
	}

	/**
	 * Used when no user is signed in, so the device itself still receives pushes under an alias
	 * built from its device id.
	 */
	private void bindDeviceAlias() {
		TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceKey = tm.getDeviceId();
		setPushAlias("firstVideo_" + deviceKey);
	}

	/**
	 * Initializes the push library on every call before setting the alias, and always attaches the
	 * single platform tag; the result callback only logs and never retries.
	 */
	private void setPushAlias(String alias) {
		JPushInterface.setDebugMode(true);
		JPushInterface.init(AppContext.getContext());
		Set<String> tagSet = new LinkedHashSet<String>();
		tagSet.add("firstVideo_android");
		JPushInterface.setAliasAndTags(AppContext.getContext(), alias, tagSet,
				new TagAliasCallback() {

					@Override
					public void gotResult(int responseCode, String alias,
							Set<String> tags) {
						Log.i("信息", "alias = " + alias);
					}
				});
	}

	/**
	 * Rewrites json_set of an existing (userId, loginType) row and returns true only if a row
	 * changed; it never inserts and leaves loginStatus as it was, so with no saved row the data is
	 * dropped.
	 */
	private boolean updateAccountRecord(UserInfo user) {
		boolean ret = false;
		if (user != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int userId = user.getUserId();
			Cursor c = db.rawQuery(
					"SELECT * FROM account WHERE userId=? AND loginType=?",
					new String[] { String.valueOf(userId),
							String.valueOf(user.getLoginType()) });
			int count = c.getCount();
			ContentValues values = new ContentValues();
			if (count > 0) {
				values.put("json_set", ApiHelper.getGson().toJson(user));
				int num = db.update("account", values,
						"userId=? AND loginType=?",
						new String[] { String.valueOf(userId),
								String.valueOf(user.getLoginType()) });
				if (num > 0)
					ret = true;
			}
			// Releases both the database and the cursor, which stays open until here.
			DatabaseHelper.release(db, c);
		}
		return ret;
	}

	/**
	 * 将用户数据保存到本地数据库，保证仅有一个用户处于登录状态
	 * 
	 * @param user
	 * @return 是否保存成功
	 */
	private boolean upsertAccount(UserInfo user) {
		// Returns true when the row was updated or inserted; a null user returns false without
		// touching the table.
		boolean ret = false;
		if (user != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			// First clears loginStatus on every row; for example, rows A (status 1) and B become 0
			// and 0, and the steps below then set B to 1, keeping at most one row signed in.
			values.put("loginStatus", 0);

			// 保证仅有一个用户处于登录状态
			db.update("account", values, null, null);

			// Rows are keyed by userId together with loginType, so one userId under different
			// login types gets separate rows.
			int userId = user.getUserId();

			// 判断是否已在本地存有该用户
			Cursor c = db.rawQuery(
					"SELECT * FROM account WHERE userId=? AND loginType=?",
					new String[] { String.valueOf(userId),
							String.valueOf(user.getLoginType()) });
			int count = c.getCount();
			// Closed early because only the count is needed, but still handed to release below
			// together with the database.
			c.close();
			if (count > 0) {
				values = new ContentValues();
				values.put("loginStatus", 1);
				values.put("json_set", ApiHelper.getGson().toJson(user));

				// 更新用户数据
				int num = db.update("account", values,
						"userId=? AND loginType=?",
						new String[] { String.valueOf(userId),
								String.valueOf(user.getLoginType()) });
				if (num > 0)
					ret = true;
			} else {
				values = new ContentValues();
				values.put("userId", userId);
				values.put("loginType", user.getLoginType());
				values.put("loginStatus", 1);
				values.put("json_set", ApiHelper.getGson().toJson(user));

				// 保存用户数据
				long rowId = db.insert("account", null, values);
				// insert returns -1 on failure, so only a positive row id counts as saved.
				if (rowId > 0)
					ret = true;
			}
			DatabaseHelper.release(db, c);
		}
		return ret;
	}

	/**
	 * 获取当前登录账户的用户信息
	 * 
	 * @return 当前用户信息
	 */
	public UserInfo getCurrentUser() {
		// Answers from the in-memory flag first, so a stored row with loginStatus 1 is not
		// returned before a login has succeeded in this manager.
		if (!loggedIn)
			return null;
		return loadLoggedInUser();
	}

	/**
	 * Reads rows with loginStatus 1 straight from the table, ignoring the flag; when several
	 * match, the last one with non-empty json_set wins, and null means none.
	 */
	private UserInfo loadLoggedInUser() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query("account", null, "loginStatus=?",
				new String[] { "1" }, null, null, null);
		UserInfo user = null;
		while (c.moveToNext()) {
			String json = c.getString(c.getColumnIndex("json_set"));
			if (!TextUtils.isEmpty(json)) {
				user = ApiHelper.getGson().fromJson(json,
						new TypeToken<UserInfo>() {
						}.getType());
			}
		}
		c.close();
		// Closes the database after the read, so callers must fetch a fresh database from the
		// helper for later work.
		db.close();
		return user;
	}

	/**
	 * 注册一个账户
	 * 
	 * @param context
	 * @param account
	 * @param phone
	 * @param psw
	 * @param callback
	 */
	public void register(final Context context, String account, String phone,
			String psw, final ResultCallback<Integer, UserInfo> callback) {
		// Password is digested before sending; account and phone go as given.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("phone", phone);
		params.put("password", DigestUtil.digest(psw.getBytes()));

		HttpRequest req = new HttpGetRequest(context);
		req.setUrl(ApiHelper.toApiUrl("/topic-service/user/register.to"));
		req.setShowProgress(false);
		req.setDescription("用户注册");
		req.setParams(params);
		req.send(new HttpCallback() {

			@Override
			public void onResponse(HttpResponse2 response) {
				if (response != null) {
					JSONObject jObj = JsonUtils.parseObject(response.getBody());
					if (jObj != null) {
						// 获取返回的user
						JSONObject paraMap = JsonUtils.parseObject(jObj.get("parameterMap"));
						if (paraMap != null) {
							String regResult = JsonUtils.getString(paraMap.get("result"), "");
							// The reply carries its outcome in parameterMap.result; any result
							// other than the two checked here, or a user that cannot be parsed,
							// ends at status 0.
							if ("registeSuccess".equals(regResult)) {
								String user = JsonUtils.getString(paraMap.get("user"), "");
								if (!TextUtils.isEmpty(user)) {
									Gson gson = ApiHelper.getGson();
									UserInfo ui = gson.fromJson(user,
											new TypeToken<UserInfo>() {
											}.getType());
									if (ui != null) {
										// Set before notifyAccountChanged, because
										// fetchMessageCount inside it does nothing while loggedIn
										// is false.
										loggedIn = true;
										// Register always creates an own account, so loginType 0
										// drives getAlias to use the account name.
										ui.setLoginType(0);
										upsertAccount(ui);
										
										// 设置推送别名
										String alias = getAlias(ui);
										setPushAlias(alias);
										
										notifyAccountChanged(context
												.getApplicationContext(), ui);
										if (callback != null)
											callback.onResult(2, ui);
										return;
									}
								}
							} else if ("userExits".equals(regResult)) {
								if (callback != null)
									callback.onResult(1, null);
								return;
							}
						}
					}
				}
				if (callback != null)
					callback.onResult(0, null);
			}
		});
	}

	/**
	 * 用户登陆用户
	 * 
	 * @param context
	 * @param account
	 * @param psw
	 * @param callback
	 */
	public void login(final Context context, String account, String psw,
			final ResultCallback<Integer, UserInfo> callback) {
		// Password is digested here; phoneToken is built the same way getAlias builds it for
		// loginType 0, so the server token and push alias agree.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("password", DigestUtil.digest(psw.getBytes()));
		params.put("phoneType", "android");
		String phoneToken = "firstVideo_" + account;
		params.put("phoneToken", phoneToken);
		postLogin(context, params, callback);
	}

	/**
	 * Shared by login and autoLogin: it takes ready-made parameters and reports 2 with the user on
	 * success, 1 for wrong credentials and 0 otherwise.
	 */
	private void postLogin(final Context context, HashMap<String, Object> params,
			final ResultCallback<Integer, UserInfo> callback) {
		HttpRequest req = new HttpGetRequest(context);
		req.setUrl(ApiHelper.toApiUrl("/topic-service/user/login.to"));
		req.setShowProgress(false);
		req.setDescription("用户登陆");
		req.setParams(params);
		req.send(new HttpCallback() {

			@Override
			public void onResponse(HttpResponse2 response) {
				if (response != null) {
					JSONObject jObj = JsonUtils.parseObject(response.getBody());
					if (jObj != null) {
						// 获取用户名或密码错误标签
						String userName = JsonUtils.getString(
								jObj.get("jsonString"), "");
						// The credential error is read from jsonString at the top level, while
						// success is read from parameterMap.
						if ("userNameOrPasswordError".equals(userName)
								&& callback != null) {
							callback.onResult(1, null);
							return;
						}

						// 获取返回的parameterMap
						JSONObject paraMap = JsonUtils.parseObject(jObj.get("parameterMap"));
						if (paraMap != null) {
							String loginResult = JsonUtils.getString(paraMap.get("result"), "");
							if ("loginSuccess".equals(loginResult)) {
								String user = JsonUtils.getString(paraMap.get("user"), "");
								if (!TextUtils.isEmpty(user)) {
									Gson gson = ApiHelper.getGson();
									UserInfo ui = gson.fromJson(user,
											new TypeToken<UserInfo>() {
											}.getType());
									if (ui != null) {
										loggedIn = true;
										ui.setLoginType(0);
										// A positive thirdId marks this own account as linked to a
										// third-party account.
										if (ui.getThirdId() > 0)
											ui.setBinding(true);
										// Requests the authority list for the user; its reply is
										// saved through updateAccountRecord, which only rewrites
										// an existing row, so the list is kept only once
										// upsertAccount has stored this user.
										loadAuthorityList(AppContext.getContext(), ui);
										upsertAccount(ui);
										String alias = getAlias(ui);
										setPushAlias(alias);
										notifyAccountChanged(AppContext.getContext(), ui);
										if (callback != null)
											callback.onResult(2, ui);
										return;
									}
								}
							}
						}
					}
				}
				if (callback != null)
					callback.onResult(0, null);
			}
		});
	}

	/**
	 * 第三方登陆
	 * 
	 * @param context
	 * @param openId
	 * @param accountType
	 * @param thirdNickName
	 * @param thirdImg
	 * @param callback
	 */
	public void loginThird(final Context context, String openId, String accountType,
			String thirdNickName, String thirdImg, final ResultCallback<Integer, UserInfo> callback) {
		// Third-party login sends openId and accountType instead of a password, and phoneToken
		// follows getAlias for a non-zero loginType.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("openId", openId);
		params.put("accountType", accountType);
		params.put("phoneType", "android");
		String phoneToken = "firstVideo_" + accountType + openId;
		params.put("phoneToken", phoneToken);
		// The device id goes to the server as deviceNumber, the same value bindDeviceAlias uses
		// for its push alias.
		TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceKey = tm.getDeviceId();
		params.put("deviceNumber", deviceKey);
		params.put("thirdNickName", thirdNickName);
		params.put("thirdImg", thirdImg);

		HttpRequest req = new HttpGetRequest(context);
		req.setUrl(ApiHelper.toApiUrl("/topic-service/user/loginThird.to"));
		req.setShowProgress(false);
		req.setDescription("第三方登陆");
		req.setParams(params);
		req.send(new HttpCallback() {

			@Override
			public void onResponse(HttpResponse2 response) {
				if (response != null) {
					JSONObject jObj = JsonUtils.parseObject(response.getBody());
					if (jObj != null) {
						// 获取用户名或密码错误标签
						String userName = JsonUtils.getString(
								jObj.get("jsonString"), "");
						// Wrong credentials give status 1 even when no callback is passed, in
						// which case the method just returns.
						if ("userNameOrPasswordError".equals(userName)) {
							if (callback != null)
								callback.onResult(1, null);
							return;
						}

						// 获取返回的parameterMap
						JSONObject paraMap = JsonUtils.parseObject(jObj.get("parameterMap"));
						if (paraMap != null) {
							String loginResult = JsonUtils.getString(paraMap.get("result"), "");
							if ("loginSuccess".equals(loginResult)) {
								String user = JsonUtils.getString(paraMap.get("user"), "");
								Gson gson = ApiHelper.getGson();
								UserInfo ui = gson.fromJson(user,
										new TypeToken<UserInfo>() {
										}.getType());
								if (ui != null) {
									loggedIn = true;
									// loginType 1 marks a third-party session, so getAlias and
									// autoLogin take the openId path for this user.
									ui.setLoginType(1);
									// A positive id means the third-party account is linked to an
									// own account, so it is marked bound and its authority list is
									// requested.
									if (ui.getId() > 0) {
										ui.setBinding(true);
										loadAuthorityList(AppContext.getContext(), ui);
									}
									upsertAccount(ui);
									String alias = getAlias(ui);
									setPushAlias(alias);
									notifyAccountChanged(AppContext.getContext(), ui);
									if (callback != null)
										callback.onResult(2, ui);
									return;
								}
							}
						}
					}
				}
				if (callback != null)
					callback.onResult(0, null);
			}
		});
	}

	/**
	 * 自动登陆
	 * 
	 * @param context
	 */
	public void autoLogin(final Context context) {
		// Uses the stored row rather than the flag, since at startup loggedIn is still false.
		UserInfo user = loadLoggedInUser();
		if (user == null) {
			// No stored user: the device alias is set and the same cleanup as logout runs.
			bindDeviceAlias();
			ConfigCache.getInstance().clearExpiredRecords();
			PraiseManager.getInstance().clearOldPraises();
		} else {
			Log.i("信息", "loginType = " + user.getLoginType());
			String alias = getAlias(user);
			// Replays the original login type: the password held in the stored record is sent as
			// is, without the digest that login applies.
			if (user.getLoginType() == 0) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("account", user.getAccount());
				params.put("password", user.getPassword());
				params.put("phoneType", "android");
				params.put("phoneToken", alias);
				postLogin(context, params, new ResultCallback<Integer, UserInfo>() {

					@Override
					public void onResult(Integer status, UserInfo data) {
						// Only status 2 is a success; on any failure the device alias is set
						// again, while loggedIn stays false.
						if (2 == status)
							Log.i("信息", "login status = " + status + " id = " + data.getId());
						else
							bindDeviceAlias();
					}
				});
			} else {
				// Third-party sessions replay loginThird with the openId, account type, nickname
				// and image saved in the record.
				loginThird(context, user.getOpenId(), user.getAccountType(),
						user.getThirdNickName(), user.getThirdImg(),
						new ResultCallback<Integer, UserInfo>() {

							@Override
							public void onResult(Integer status, UserInfo data) {
								if (2 == status)
									Log.i("信息", "loginThird status = " + status + " id = " + data.getThirdId());
								else
									bindDeviceAlias();
							}
						});
			}
					
		}
	}

	/**
	 * 用户账户状态改变时，通知相关模块，让其执行相应操作
	 * 
	 * @param context
	 */
	private void notifyAccountChanged(Context context, UserInfo user) {
		// Each manager is handed the new user so its data follows the account; the message count
		// fetch relies on loggedIn already being true.
		FavoriteManager.getInstance().syncFavorites(context, user);
		ReserveManager.getInstance().syncReserves(context, user);
		ConfigCache.getInstance().syncRecords(context, user);
		PraiseManager.getInstance().clearOldPraises();
		fetchMessageCount(context, null);
	}

	/**
	 * 用户注销，登出
	 * 
	 * @return
	 */
	public boolean logout() {
		// Clears loginStatus on every row rather than one user, then switches the push alias back
		// to the device and runs the same cleanup as an anonymous start.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("loginStatus", 0);
		int num = db.update("account", values, null, null);
		db.close();
		loggedIn = num <= 0;
		bindDeviceAlias();
		ConfigCache.getInstance().clearExpiredRecords();
		PraiseManager.getInstance().clearOldPraises();
		// True when at least one row was updated; with no rows in the table it returns false.
		return num > 0;
	}

	/**
	 * 用户绑定第三方账户
	 * 
	 * @param context
	 * @param userName
	 * @param psw
	 * @param accountType
	 * @param openId
	 * @param nickName
	 * @param headImg
	 * @param callback
	 */
	public void bindAccount(final Context context, String userName, String psw,
			String accountType, String openId, String nickName, String headImg,
			final ResultCallback<Integer, UserInfo> callback) {
		// The password is sent as given here, not digested as in login and register.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account", userName);
		params.put("password", psw);
		params.put("accountType", accountType);
		params.put("openId", openId);
		params.put("thirdNickName", nickName);
		params.put("thirdImg", headImg);

		// Unlike the other calls this one uses a POST request.
		HttpRequest req = new HttpPostRequest(context);
		req.setUrl(ApiHelper.toApiUrl("/topic-service/user/accountRelate.to"));
		req.setShowProgress(false);
		req.setDescription("绑定账号");
		req.setParams(params);
		req.send(new HttpCallback() {

			@Override
			public void onResponse(HttpResponse2 response) {
				if (response != null) {
					JSONObject jObj = JsonUtils.parseObject(response.getBody());
					if (jObj != null) {
						// 获取返回的json字符串
						String jsonStr = JsonUtils.getString(jObj.get("jsonString"), "");
						// Statuses: 1 for wrong credentials, 3 when the link already exists, 2
						// with the user on success, 0 otherwise; the user comes from top-level
						// jsonObject, not parameterMap.
						if ("userNameOrPasswordError".equals(jsonStr)
								&& callback != null) {
							callback.onResult(1, null);
							return;
						}
						if ("relateExist".equals(jsonStr) && callback != null) {
							callback.onResult(3, null);
							return;
						}
						String user = JsonUtils.getString(jObj.get("jsonObject"), "");
						if (!TextUtils.isEmpty(user)) {
							Gson gson = ApiHelper.getGson();
							UserInfo ui = gson.fromJson(user,
									new TypeToken<UserInfo>() {
									}.getType());
							if (ui != null) {
								ui.setBinding(true);
								// upsertAccount also makes this the only row with loginStatus 1;
								// the in-memory loggedIn flag is left unchanged.
								upsertAccount(ui);
								if (callback != null)
									callback.onResult(2, ui);
								return;
							}
						}
					}
				}
				if (callback != null)
					callback.onResult(0, null);
			}
		});
	}

	/**
	 * 解除绑定
	 * 
	 * @param context
	 * @param user
	 * @param callback
	 */
	public void unbindAccount(Context context, final UserInfo user,
			final ResultCallback<Integer, UserInfo> callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Unbinding is keyed by the own-account id and the third-party account type.
		params.put("userId", user.getId());
		params.put("accountType", user.getAccountType());
		HttpRequest req = new HttpGetRequest(context);
		req.setUrl(ApiHelper.toApiUrl("/topic-service/user/cancleRelate.to"));
		req.setShowProgress(false);
		req.setDescription("解除绑定");
		req.setParams(params);
		req.send(new HttpCallback() {

			@Override
			public void onResponse(HttpResponse2 response) {
				if (response != null) {
					JSONObject jObj = JsonUtils.parseObject(response.getBody());
					if (jObj != null) {
						// 获取返回的parameterMap
						JSONObject paraMap = JsonUtils.parseObject(jObj.get("parameterMap"));
						if (paraMap != null) {
							String state = JsonUtils.getString(paraMap.get("result"), "");
							// Statuses: 1 when the server refuses with noCancle, 2 on success with
							// the updated user, and 3 with the unchanged user for anything else,
							// including a null response.
							if ("noCancle".equals(state) && callback != null) {
								callback.onResult(1, null);
								return;
							}
							if ("success".equals(state)) {
								// The passed-in user object is changed in place and then becomes
								// the signed-in row.
								user.setBinding(false);
								upsertAccount(user);
								if (callback != null)
									callback.onResult(2, user);
								return;
							}
						}
					}
				}
				if (callback != null)
					callback.onResult(3, user);
			}
		});
	}

	/**
	 * 修改个人信息
	 * 
	 * @param context
	 * @param headImg
	 * @param user
	 * @param nickName
	 * @param description
	 * @param sex
	 * @param callback
	 */
	public void updateUserInfo(Context context, String headImg,
			final UserInfo user, String nickName,
			String description, String sex, final ResultCallback<Integer, UserInfo> callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The image is sent only when non-empty and different from the current one, the name only
		// when non-empty; description and sex are always sent, even when null.
		if (!TextUtils.isEmpty(headImg) && !headImg.equals(user.getHeadimg()))
			params.put("headImg", headImg);
		params.put("userId", user.getId());
		if (!TextUtils.isEmpty(nickName))
			params.put("name", nickName);
		params.put("description", description);
		params.put("sex", sex);

		HttpRequest req = new HttpPostRequest(context);
		req.setShowProgress(false);
		req.setDescription("修改信息");
		req.setUrl(ApiHelper.toApiUrl("/topic-service/user/updateUser.to"));
		req.setParams(params);
		req.send(new HttpCallback() {

			@Override
			public void onResponse(HttpResponse2 response) {
				JSONObject jObj = JsonUtils.parseObject(response.getBody());
				if (jObj != null) {
					JSONObject paraMap = JsonUtils.parseObject(jObj.get("parameterMap"));

					if (paraMap != null) {
						String message = JsonUtils.getString(paraMap.get("message"), "");
						if ("修改成功".equals(message)) {
							String userJson = JsonUtils.getString(paraMap.get("user"), "");
							if (!TextUtils.isEmpty(userJson)) {
								Gson gson = ApiHelper.getGson();
								UserInfo updated = gson.fromJson(userJson,
										UserInfo.class);
								if (updated != null) {
									// Login type, binding flag and authority list are copied from
									// the passed-in user so the saved record keeps them; the saved
									// row's loginStatus is not changed.
									updated.setLoginType(user.getLoginType());
									updated.setBinding(user.isBinding());
									updated.setAutorityList(user.getAutorityList());
									updateAccountRecord(updated);
									if (callback != null)
										callback.onResult(2, updated);
									return;
								}
							}
						} else if ("nickNameExits".equals(message)
								&& callback != null) {
							callback.onResult(1, null);
							return;
						}
					}
				}
				if (callback != null)
					callback.onResult(0, null);
			}
		});
	}

	/**
	 * 重置密码
	 * 
	 * @param context
	 * @param user
	 * @param psw
	 * @param callback
	 */
	public void resetPassword(Context context, UserInfo user, String psw,
			final ResultCallback<Integer, UserInfo> callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Posts to the same update endpoint as updateUserInfo, sending only the id and the
		// digested password.
		params.put("userId", user.getId());
		params.put("password", DigestUtil.digest(psw.getBytes()));

		HttpRequest req = new HttpGetRequest(context);
		req.setShowProgress(false);
		req.setDescription("重置密码");
		req.setUrl(ApiHelper.toApiUrl("/topic-service/user/updateUser.to"));
		req.setParams(params);
		req.send(new HttpCallback() {

			@Override
			public void onResponse(HttpResponse2 response) {
				if (response != null) {
					JSONObject jObj = JsonUtils.parseObject(response.getBody());
					if (jObj != null) {
						JSONObject paraMap = JsonUtils.parseObject(jObj.get("parameterMap"));
						if (paraMap != null) {
							String message = JsonUtils.getString(paraMap.get("message"), "");
							if ("修改成功".equals(message)) {
								String userJson = JsonUtils.getString(paraMap.get("user"), "");
								if (!TextUtils.isEmpty(userJson)) {
									Gson gson = ApiHelper.getGson();
									UserInfo updated = gson.fromJson(userJson,
											UserInfo.class);
									if (updated != null) {
										// Unlike updateUserInfo, the parsed user is saved as
										// returned, with no fields copied from the passed-in user.
										updateAccountRecord(updated);
										if (callback != null)
											callback.onResult(2, updated);
										return;
									}
								}
							}
						}
					}
				}
				if (callback != null)
					callback.onResult(0, null);
			}
		});
	}

	/**
	 * 通过电话号码获取用户id
	 * 
	 * @param context
	 * @param phone
	 * @param callback
	 */
	public void getUserIdByPhone(Context context, String phone,
			final ResultCallback<Integer, UserInfo> callback) {
		HttpRequest req = new HttpGetRequest(context);
		req.setDescription("通过电话号码获取用户id");
		req.setUrl(ApiHelper.toApiUrl("/topic-service/user/getUserIdByPhone.to"));
		// The phone number is placed into the query string as given.
		req.setQuery("phone=" + phone);
		req.setShowProgress(false);
		req.send(new HttpCallback() {

			@Override
			public void onResponse(HttpResponse2 response) {
				JSONObject jObj = JsonUtils.parseObject(response.getBody());
				if (jObj != null) {
					JSONObject paraMap = JsonUtils.parseObject(jObj
							.get("parameterMap"));

					if (paraMap != null) {
						// result is expected to be a numeric id: for example "42" gives a user
						// with id 42 and status 2, a non-numeric value gives status 1, and a
						// missing parameterMap gives 0.
						String result = JsonUtils.getString(paraMap.get("result"));
						try {
							UserInfo user = new UserInfo();
							user.setId(Integer.parseInt(result));
							if (callback != null)
								callback.onResult(2, user);
							return;
						} catch (Exception e) {
							if (callback != null)
								callback.onResult(1, null);
							return;
						}
					}
				}
				if (callback != null)
					callback.onResult(0, null);
			}
		});
	}

	/**
	 * 加载用户认证权限列表
	 */
	private void loadAuthorityList(Context context, final UserInfo user) {
		// Has no callback; the result only reaches the local record through updateAccountRecord.
		HttpRequest req = new HttpGetRequest(context);
		req.setDescription("读取用认证列表");
		req.setUrl(ApiHelper.toApiUrl("/topic-service/user/getAutorityList.to"));
		req.setQuery("userId=" + user.getId());
		req.setShowProgress(false);
		req.send(new HttpCallback() {

			@Override
			public void onResponse(HttpResponse2 response) {
				JSONObject jObj = JsonUtils.parseObject(response.getBody());
				if (jObj != null) {
					JSONObject paraMap = JsonUtils.parseObject(jObj.get("parameterMap"));

					if (paraMap != null) {
						// A missing result defaults to "[]", giving an empty list rather than
						// null.
						String json = JsonUtils.getString(paraMap.get("result"), "[]");
						List<String> list = ApiHelper.getGson().fromJson(json,
								new TypeToken<List<String>>() {
								}.getType());
						user.setAutorityList(list);
						updateAccountRecord(user);
					}
				}
			}
		});
	}

	/**
	 * 修改认证
	 * 
	 * @param context
	 * @param user
	 * @param autoName
	 * @param callback
	 */
	public void updateAuth(Context context, final UserInfo user,
			final String autoName, final ResultCallback<Boolean, UserInfo> callback) {
		// The callback always receives the passed-in user, with true only when the server answers
		// success.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", user.getId());
		params.put("auth", autoName);

		HttpRequest req = new HttpGetRequest(context);
		req.setDescription("修改用户认证");
		req.setUrl(ApiHelper.toApiUrl("/topic-service/user/updateAuth.to"));
		req.setParams(params);
		req.setShowProgress(false);
		req.send(new HttpCallback() {

			@Override
			public void onResponse(HttpResponse2 response) {
				boolean ret = false;
				JSONObject obj = JsonUtils.parseObject(response.getBody());
				if (obj != null) {
					JSONObject paraMap = JsonUtils.parseObject(obj.get("parameterMap"));
					if (paraMap != null) {
						String state = JsonUtils.getString(paraMap.get("result"), "");
						if ("success".equals(state)) {
							ret = true;
							// autoname is updated in memory first, then written to the saved row
							// if one exists.
							user.setAutoname(autoName);
							updateAccountRecord(user);
						}
					}
				}
				if (callback != null)
					callback.onResult(ret, user);
			}
		});
	}

	/**
	 * 账户是否已登录
	 * 
	 * @return
	 */
	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Both ids read the saved row through getCurrentUser whenever loggedIn is true, and return 0
	 * when signed out.
	 */
	public int getCurrentUserId() {
		return loggedIn ? getCurrentUser().getUserId() : 0;
	}
	
	public int getCurrentId() {
		return loggedIn ? getCurrentUser().getId() : 0;
	}

	/**
	 * 保存当前登录用户的消息数量到本地
	 * 
	 * @param messageCountInfo
	 */
	public synchronized void saveMessageCount(MessageCountInfo messageCountInfo) {
		// Does nothing while signed out; rows are matched on userId alone, so every login type of
		// that userId gets the same counts.
		if (loggedIn) {
			int userId = getCurrentUserId();

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor c = db.rawQuery("SELECT * FROM account WHERE userId=?",
					new String[] { String.valueOf(userId) });

			int count = c.getCount();
			c.close();
			// Only rows that already exist are updated; nothing is inserted here.
			if (count > 0) {
				ContentValues values = new ContentValues();
				values.put("message_json_set",
						ApiHelper.getGson().toJson(messageCountInfo));
				db.update("account", values, "userId=?",
						new String[] { String.valueOf(userId) });
			}
			db.close();
		}
	}

	/**
	 * 累加系统消息的数量
	 * 
	 * @param messageCountInfo
	 */
	public synchronized void accumulateSystemMessage(
			MessageCountInfo messageCountInfo) {
		// Runs even when signed out and touches every saved account; rows whose message_json_set
		// is still empty are skipped rather than seeded.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM account", null);
		ContentValues values = new ContentValues();
		while (c.moveToNext()) {
			String json = c.getString(c.getColumnIndex("message_json_set"));
			if (!TextUtils.isEmpty(json)) {
				MessageCountInfo info = ApiHelper.getGson().fromJson(json,
						MessageCountInfo.class);
				// Counts are added while text and time are replaced; for example, a stored system
				// count of 4 plus an incoming 2 becomes 6.
				info.setSystemCount(info.getSystemCount()
						+ messageCountInfo.getSystemCount());
				info.setSystemStr(messageCountInfo.getSystemStr());
				info.setSystemUpdateTime(messageCountInfo.getSystemUpdateTime());
				values.clear();
				values.put("message_json_set", ApiHelper.getGson().toJson(info));
				// Each row is updated by the userId read from the current cursor position, so all
				// rows sharing that userId receive the same value.
				db.update("account", values, "userId=?",
						new String[] { String.valueOf(c.getInt(c
								.getColumnIndex("userId"))) });
			}
		}
		c.close();
		db.close();
	}

	/**
	 * 获取当前登录用户保存在本地的消息数量
	 * 
	 * @return
	 */
	public synchronized MessageCountInfo getMessageCount() {
		// Returns null when signed out, when no row matches, or when the message column is null.
		MessageCountInfo info = null;
		if (loggedIn) {
			int userId = getCurrentUserId();

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT * FROM account WHERE userId=?",
					new String[] { String.valueOf(userId) });
			if (c.moveToNext()) {
				String json = c.getString(c.getColumnIndex("message_json_set"));
				if (json != null)
					info = ApiHelper.getGson().fromJson(json, MessageCountInfo.class);
			}
			c.close();
			db.close();
		}
		return info;
	}

	/**
	 * 获取消息数量
	 * 
	 * @param context
	 * @param callback
	 */
	public void fetchMessageCount(Context context,
			final ResultCallback<Boolean, MessageCountInfo> callback) {
		// Signed out: the callback gets false and null, and no request is sent.
		if (!loggedIn) {
			if (callback != null)
				callback.onResult(false, null);
		} else {
			final UserInfo user = getCurrentUser();
			HttpRequest req = new HttpGetRequest(context);
			req.setDescription("获取未读取消息数量");
			req.setShowProgress(false);
			req.setUrl(ApiHelper.toApiUrl("/topic-service/messageinfo/getMessageCount.to"));

			HashMap<String, Object> params = new HashMap<String, Object>();
			// Only positive ids are sent, so a third-party-only user sends userThirdId alone.
			if (user.getId() > 0)
				params.put("userId", user.getId());
			if (user.getThirdId() > 0)
				params.put("userThirdId", user.getThirdId());
			req.setParams(params);

			req.send(new HttpCallback() {

				@Override
				public void onResponse(HttpResponse2 response) {
					// Built fresh on every reply, so with a null response or an empty list the
					// saved counts become those of an empty info.
					MessageCountInfo info = new MessageCountInfo();
					if (response != null) {
						JSONObject jObj = JsonUtils.parseObject(response.getBody());
						if (jObj != null) {
							// 获取返回的json对象字符串
							String json = JsonUtils.getString(jObj.get("jsonObject"), "[]");
							if (!"[]".equals(json)) {
								List<MessageCountInfo> list = ApiHelper
										.getGson()
										.fromJson(
												json,
												new TypeToken<List<MessageCountInfo>>() {
												}.getType());
								// Sums each count over all entries and keeps the text of the entry
								// with the newest time per kind; for example comment counts 2
								// (time 100) and 3 (time 200) give 5 with the text of the time-200
								// entry.
								for (MessageCountInfo mci : list) {
									info.setCommencount(info.getCommencount()
											+ mci.getCommencount());
									info.setReplaycount(info.getReplaycount()
											+ mci.getReplaycount());
									info.setFollowcount(info.getFollowcount()
											+ mci.getFollowcount());
									if (mci.getCommentupdatetime() > info
											.getCommentupdatetime()) {
										info.setCommentupdatetime(mci
												.getCommentupdatetime());
										info.setCommentstr(mci.getCommentstr());
									}
									if (mci.getReplayupdatetime() > info
											.getReplayupdatetime()) {
										info.setReplayupdatetime(mci
												.getReplayupdatetime());
										info.setReplaystr(mci.getReplaystr());
									}
									if (mci.getFollowupdatetime() > info
											.getFollowupdatetime()) {
										info.setFollowupdatetime(mci
												.getFollowupdatetime());
										info.setFollowstr(mci.getFollowstr());
									}
								}
							}
						}
					}

					// System message fields come only from accumulateSystemMessage, so they are
					// carried over from the stored record before the new info overwrites it.
					MessageCountInfo old = getMessageCount();
					if (old != null) {
						info.setSystemCount(old.getSystemCount());
						info.setSystemStr(old.getSystemStr());
						info.setSystemUpdateTime(old.getSystemUpdateTime());
					}

					saveMessageCount(info);
					// The callback always gets true here, even when the response was null.
					if (callback != null)
						callback.onResult(true, info);
				}
			});
		}
	}
}
