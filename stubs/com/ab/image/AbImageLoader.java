// Stand-in for the outside com.ab Android library's AbImageLoader, written from this app's callers.
package com.ab.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.ab.http.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews: fetched and decoded on a background thread (to the
 * stub.server like FinalHttp), set on the main thread.
 */
public class AbImageLoader {

	private static final String TAG = "AbImageLoader";
	private static AbImageLoader instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, TAG);
		t.setDaemon(true);
		return t;
	});
	// The URL each view asked for last (main thread only), so a reused list row keeps its own image.
	private final Map<ImageView, String> requested = new WeakHashMap<>();

	private AbImageLoader() {
	}

	public static synchronized AbImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new AbImageLoader();
		}
		return instance;
	}

	public void display(final ImageView imageView, final String url) {
		if (imageView == null || url == null || url.isEmpty()) {
			return;
		}
		requested.put(imageView, url);
		executor.execute(() -> {
			final Bitmap bitmap;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(StubServer.resolve(url)).openConnection();
				try {
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					if (conn.getResponseCode() / 100 != 2) {
						Log.w(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
						return;
					}
					byte[] data = StubServer.readAll(conn.getInputStream());
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				Log.w(TAG, "cannot load " + url, e);
				return;
			}
			if (bitmap == null) {
				Log.w(TAG, "cannot decode " + url);
				return;
			}
			mainHandler.post(() -> {
				if (url.equals(requested.get(imageView))) {
					requested.remove(imageView);
					imageView.setImageBitmap(bitmap);
				}
			});
		});
	}
}
