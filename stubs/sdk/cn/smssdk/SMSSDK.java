// A plain stand-in for the SMSSDK verification-code SDK. Instead of sending a text message it
// issues a random four-digit code for the number and logs it (tag "SMSSDK") so that the user can
// type it; a submit accepts only the last code issued for that number, once. Answers reach every
// registered EventHandler on the main looper.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	private static final String TAG = "SMSSDK";
	private static final String COUNTRY = "86";
	private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<EventHandler>();
	private static final Map<String, String> CODES = new HashMap<String, String>();
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void initSDK(Context context, String appKey, String appSecret) {
		// Only the key is logged, and neither key nor secret is checked, whereas SMSSDK checks
		// both with its service.
		Log.i(TAG, "initialised for app key " + appKey);
	}

	public static void registerEventHandler(EventHandler handler) {
		HANDLERS.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		HANDLERS.remove(handler);
	}

	/** Answers with the list of supported countries, each a map with its "zone". */
	public static void getSupportedCountries() {
		// Only China's zone is listed, whereas SMSSDK answers with the many countries its service
		// supports.
		ArrayList<HashMap<String, Object>> countries = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> china = new HashMap<String, Object>();
		china.put("zone", COUNTRY);
		countries.add(china);
		answer(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, countries);
	}

	public static void getVerificationCode(String country, String phone) {
		if (!COUNTRY.equals(country) || TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
			answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(603, "请填写正确的手机号码"));
			return;
		}
		// Codes here never expire and requests are never limited, whereas SMSSDK's service times
		// codes out and limits how often a number may ask.
		String code = String.format("%04d", RANDOM.nextInt(10000));
		synchronized (CODES) {
			CODES.put(country + phone, code);
		}
		Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
		answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false);
	}

	/** On success data is a map of "country" and "phone". */
	public static void submitVerificationCode(String country, String phone, String code) {
		String issued;
		synchronized (CODES) {
			issued = CODES.get(country + phone);
			if (issued != null && issued.equals(code)) {
				CODES.remove(country + phone);
			}
		}
		if (issued == null || !issued.equals(code)) {
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(468, "验证码错误"));
			return;
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("country", country);
		data.put("phone", phone);
		answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
	}

	private static Throwable error(int status, String detail) {
		return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
	}

	private static void answer(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (EventHandler handler : HANDLERS) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}
}
