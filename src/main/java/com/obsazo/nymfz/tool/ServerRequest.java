/*
 * execute builds the URL, then a new thread connects, checks the HTTP status, parses the JSON
 * envelope and turns the outcome into at most one listener call. Every outcome, success or error,
 * passes through deliver, the one place the canceled flag is checked.
 */
package com.obsazo.nymfz.tool;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内容服务器请求. 服务器地址取自设置 seemovie.server (Java系统属性), 默认 http://localhost:8080/ ;
 * 请求地址为服务器地址 + action, 参数作为查询串. 回复为 {"code":0,"data":...}, data 原样交给
 * onSuccess; 其它 code 带 type 和 message 交给 onError. 请求在后台线程发出, 结果在主线程回调,
 * cancel() 之后不再回调.
 */
public class ServerRequest {

	public interface OnRequestCompleteListener {
		public void onSuccess(Object data);

		public void onError(int code, String errorType, String errorMessage);

		public void onNetworkUnavailable();
	}

	private final String mMethod;
	private final String mAction;
	/**
	 * Insertion order fixes the order of the query string; re-adding a key replaces its value but
	 * keeps its first position.
	 */
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * volatile because cancel may run on any thread while the posted runnables read the flag on
	 * the main thread.
	 */
	private volatile boolean mCanceled = false;

	public ServerRequest(String method, String action) {
		mMethod = method;
		mAction = action;
	}

	/**
	 * 同名参数以后一次为准
	 */
	public void addParam(String key, Object value) {
		mParams.put(key, String.valueOf(value));
	}

	public void cancel() {
		mCanceled = true;
	}

	/**
	 * 按调用时的参数发出请求
	 */
	public void execute(final OnRequestCompleteListener listener) {
		final String url = System.getProperty("seemovie.server", "http://localhost:8080/") + mAction + query();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(mMethod);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					int status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						deliverError(listener, status, "http", conn.getResponseMessage());
						return;
					}
					final JSONObject reply = new JSONObject(read(conn.getInputStream()));
					final int code = reply.getInt("code");
					if (code != 0) {
						deliverError(listener, code, reply.optString("type"), reply.optString("message"));
						return;
					}
					// data may be any JSON value; if the key is absent, get throws JSONException,
					// which reaches onError with code -1.
					final Object data = reply.get("data");
					deliver(new Runnable() {
						@Override
						public void run() {
							listener.onSuccess(data);
						}
					});
				} catch (ConnectException | UnknownHostException e) {
					deliver(new Runnable() {
						@Override
						public void run() {
							listener.onNetworkUnavailable();
						}
					});
				} catch (IOException | JSONException e) {
					// Timeouts, other I/O failures and malformed JSON report code -1 with the
					// exception's simple class name as the type.
					deliverError(listener, -1, e.getClass().getSimpleName(), e.getMessage());
				}
			}
		}).start();
	}

	private String query() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> param : mParams.entrySet()) {
			sb.append(sb.length() == 0 ? "?" : "&");
			try {
				sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private void deliverError(final OnRequestCompleteListener listener, final int code,
			final String type, final String message) {
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onError(code, type, message);
			}
		});
	}

	private void deliver(final Runnable callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The flag is checked when the callback runs, not when it is posted, so cancel
				// also drops results already queued.
				if (!mCanceled) {
					callback.run();
				}
			}
		});
	}
}
