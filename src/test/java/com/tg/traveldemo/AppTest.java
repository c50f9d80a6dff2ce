package com.tg.traveldemo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.TravelServer;

/** Base of the tests: a fresh server stand-in per test, reached through FinalHttp's stub.server setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected TravelServer server;

	@Before
	public void startServer() throws IOException {
		serve(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
	}

	/** Replaces the server stand-in by one started with the given data. */
	protected void serve(String data) throws IOException {
		if (server != null) {
			server.stop();
		}
		server = TravelServer.start(data, 0);
		System.setProperty("stub.server", server.baseUrl());
	}

	@After
	public void stopServer() {
		System.clearProperty("stub.server");
		server.stop();
	}

	/** Runs the main looper until the condition holds, as the app's background requests answer. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits for the screen that the activity starts next and opens it as the system would. */
	public static Activity follow(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			return open(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Every shown text of a screen, in layout order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** A plain HTTP GET to the server stand-in, as the browser or another client would send it. */
	public static HttpURLConnection get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setInstanceFollowRedirects(false);
		return conn;
	}

	public static String body(HttpURLConnection conn) throws IOException {
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
