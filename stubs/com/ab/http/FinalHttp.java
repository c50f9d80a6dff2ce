// Stand-in for the outside com.ab Android library's FinalHttp, written from this app's callers.
package com.ab.http;

import android.os.Handler;
import android.os.Looper;

import com.ab.http.tg.AjaxCallBack;
import com.ab.http.tg.AjaxParams;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP client on HttpURLConnection. Requests run on background threads; the
 * callbacks run on the main thread: onStart(), then onSuccess(body) for a 2xx answer or
 * onFailure(throwable, status or 0, body or error message).
 */
public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		return t;
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> headers = new LinkedHashMap<>();
	private int timeout = 30 * 1000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value == null ? "" : value);
	}

	public void get(String url, AjaxCallBack<String> callBack) {
		get(url, null, callBack);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		if (params != null) {
			String query = params.getParamString();
			if (!query.isEmpty()) {
				url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
			}
		}
		send("GET", url, null, null, callBack);
	}

	public void post(String url, HttpEntity entity, String contentType, AjaxCallBack<String> callBack) {
		send("POST", url, entity, contentType, callBack);
	}

	public void put(String url, HttpEntity entity, String contentType, AjaxCallBack<String> callBack) {
		send("PUT", url, entity, contentType, callBack);
	}

	public void delete(String url, AjaxCallBack<String> callBack) {
		send("DELETE", url, null, null, callBack);
	}

	private void send(final String method, final String url, final HttpEntity entity,
			final String contentType, final AjaxCallBack<String> callBack) {
		final Map<String, String> requestHeaders = new LinkedHashMap<>(headers);
		final int requestTimeout = timeout;
		// onStart is posted before the request starts, so it always comes first.
		mainHandler.post(callBack::onStart);
		EXECUTOR.execute(() -> {
			try {
				byte[] body = null;
				if (entity != null) {
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					entity.writeTo(buf);
					body = buf.toByteArray();
				}
				// Unlike the library's FinalHttp, which connects to the URL it is given, this stub
				// sends each request to the server named by the stub.server system property when
				// that is set, and percent-encodes non-ASCII characters and spaces first.
				HttpURLConnection conn = (HttpURLConnection) new URL(StubServer.resolve(url)).openConnection();
				try {
					conn.setRequestMethod(method);
					conn.setConnectTimeout(requestTimeout);
					conn.setReadTimeout(requestTimeout);
					conn.setUseCaches(false);
					for (Map.Entry<String, String> h : requestHeaders.entrySet()) {
						conn.setRequestProperty(h.getKey(), h.getValue());
					}
					if (body != null) {
						if (contentType != null) {
							conn.setRequestProperty("Content-Type", contentType);
						}
						conn.setDoOutput(true);
						try (OutputStream out = conn.getOutputStream()) {
							out.write(body);
						}
					}
					final int status = conn.getResponseCode();
					if (status >= 200 && status < 300) {
						final String text = new String(StubServer.readAll(conn.getInputStream()),
								StandardCharsets.UTF_8);
						deliver(() -> callBack.onSuccess(text));
					} else {
						final String text = new String(StubServer.readAll(conn.getErrorStream()),
								StandardCharsets.UTF_8);
						final IOException error = new IOException("HTTP " + status + " "
								+ conn.getResponseMessage());
						deliver(() -> callBack.onFailure(error, status, text));
					}
				} finally {
					conn.disconnect();
				}
			} catch (final Exception e) {
				final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
				deliver(() -> callBack.onFailure(e, 0, msg));
			}
		});
	}

	private void deliver(Runnable r) {
		mainHandler.post(r);
	}
}
