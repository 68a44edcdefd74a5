/*
 * Sends form-encoded POST requests to the app server and turns each JSON reply into a callback.
 * Every public call goes through post, which runs request on a new thread and hands the reply's
 * "code" to an Answer on the main looper. When nothing usable came back, the code is
 * REQUEST_FAILED instead. Each Answer takes code "0" as success and otherwise calls onFailed.
 * Parameters are alternating name and value strings.
 */
package com.zalneno.smw.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalneno.nantong.R;
import com.zalneno.smw.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The user calls of the app's server (base address: the string resource server_url). Each call
 * runs on its own thread and answers on the main thread; a failed request answers onFailed with
 * REQUEST_FAILED, a refusal with the server's error code.
 */
public class UserProxy {
	private static final String TAG = "UserProxy";
	/**
	 * Sent as the string "-1" when the request threw, so int callbacks get -1 and String callbacks
	 * get "-1".
	 */
	public static final int REQUEST_FAILED = -1;
	/**
	 * A reply counts as a success only when its code field is exactly "0".
	 */
	private static final String OK = "0";
	private final String baseUrl;
	/**
	 * Bound to the main looper so callbacks may touch views, whatever thread built the proxy.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface VerifyPhoneNumCallback {
		/** result is true when the number is free. */
		void onSuccess(boolean result);

		void onFailed(int status);
	}

	public interface getCaptchaCallback {
		void onSuccess();

		void onFailed(int status);
	}

	public interface UserRegistCallback {
		void onSuccess();

		void onFailed(String errorCode);
	}

	public interface UserLoginCallback {
		void onSuccess(UserModel user);

		void onFailed(String errorCode);
	}

	public interface UserModifyPswCallback {
		void onSuccess();

		void onFailed(String errorCode);
	}

	private UserProxy(Context context) {
		baseUrl = context.getString(R.string.server_url);
	}

	public static UserProxy getInstance(Context context) {
		return new UserProxy(context);
	}

	public void verifyPhoneNumExist(String phoneNum, VerifyPhoneNumCallback callback) {
		post("user/free", (code, reply) -> {
			if (OK.equals(code)) {
				// optBoolean gives false when the reply has no "free" field, so a missing field
				// reads as a number already taken.
				callback.onSuccess(reply.optBoolean("free"));
			} else {
				callback.onFailed(Integer.parseInt(code));
			}
		}, "phone", phoneNum);
	}

	public void getCaptcha(String phoneNum, String businessType, getCaptchaCallback callback) {
		post("captcha/send", (code, reply) -> {
			if (OK.equals(code)) {
				callback.onSuccess();
			} else {
				callback.onFailed(Integer.parseInt(code));
			}
		}, "phone", phoneNum, "type", businessType);
	}

	public void register(String phoneNum, String pswDigest, String captcha, UserRegistCallback callback) {
		post("user/register", (code, reply) -> {
			if (OK.equals(code)) {
				callback.onSuccess();
			} else {
				callback.onFailed(code);
			}
		}, "phone", phoneNum, "password", pswDigest, "captcha", captcha);
	}

	public void login(String phoneNum, String pswDigest, UserLoginCallback callback) {
		post("user/login", (code, reply) -> {
			if (OK.equals(code)) {
				// The user id and ticket come from the reply; the username is the phone number as
				// typed.
				callback.onSuccess(new UserModel(reply.optString("userid"), phoneNum, reply.optString("ticket")));
			} else {
				callback.onFailed(code);
			}
		}, "phone", phoneNum, "password", pswDigest);
	}

	public void resetLoginPassword(String oldDigest, String newDigest, String strength, String accessTicket,
			UserModifyPswCallback callback) {
		post("user/password/change", modifyAnswer(callback), "old", oldDigest, "password", newDigest,
				"strength", strength, "ticket", accessTicket);
	}

	/** Sets a forgotten password with the SMS code sent to the number. */
	public void resetForgottenPassword(String phoneNum, String captcha, String newDigest,
			UserModifyPswCallback callback) {
		post("user/password/reset", modifyAnswer(callback), "phone", phoneNum, "captcha", captcha,
				"password", newDigest);
	}

	/**
	 * Shared by both password calls, since they answer the same way.
	 */
	private static Answer modifyAnswer(UserModifyPswCallback callback) {
		return (code, reply) -> {
			if (OK.equals(code)) {
				callback.onSuccess();
			} else {
				callback.onFailed(code);
			}
		};
	}

	private interface Answer {
		/** code is OK or the error code; reply is null when the request failed. */
		void onReply(String code, JSONObject reply);
	}

	/** Posts the name/value pairs as a form off the main thread; answers on the main thread. */
	private void post(String path, Answer answer, String... params) {
		new Thread(() -> {
			JSONObject reply = null;
			try {
				reply = request(path, params);
			} catch (IOException | JSONException e) {
				Log.w(TAG, path + " failed", e);
			}
			// reply is null only when request threw. A parsed reply keeps its own code, whatever
			// its value.
			String code = reply == null ? Integer.toString(REQUEST_FAILED) : reply.optString("code");
			// Copied into a variable that is never reassigned so the lambda can capture it; reply
			// itself is assigned twice.
			JSONObject result = reply;
			mainHandler.post(() -> answer.onReply(code, result));
		}, TAG).start();
	}

	private JSONObject request(String path, String[] params) throws IOException, JSONException {
		StringBuilder form = new StringBuilder();
		// params must have even length, with names at even indexes and each value right after its
		// name. For example ("phone","123","type",null) gives "phone=123".
		for (int i = 0; i < params.length; i += 2) {
			// A null value drops the whole pair. So resetLoginPassword with a null ticket sends no
			// ticket field at all.
			if (params[i + 1] != null) {
				// Only values are URL-encoded; names are written as they are.
				form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
		try {
			// Ten-second limits for connecting and for each read. A timeout surfaces as an
			// IOException and so as REQUEST_FAILED.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// For an HTTP status of 400 or above, HttpURLConnection throws here. Server errors of
			// that kind therefore also arrive as REQUEST_FAILED.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which stops the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// A body that is not a JSON object throws JSONException, which post turns into
			// REQUEST_FAILED.
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			// Runs even when writing, reading or parsing fails, so the connection is always
			// released.
			connection.disconnect();
		}
	}
}
