package com.tg.traveldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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
		eachShown(view, t -> out.append(t.getText()).append(" | "));
		return out.toString().trim();
	}

	/** Each shown TextView with a text under the view, in layout order. */
	private static void eachShown(View view, Consumer<TextView> each) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			each.accept((TextView) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				eachShown(group.getChildAt(i), each);
			}
		}
	}

	/** The texts() of each laid-out row of the list. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(texts(list.getChildAt(i)));
		}
		return rows;
	}

	/** What the TextViews (or EditTexts) with these ids show, joined by spaces. */
	public static String text(View view, int... ids) {
		StringJoiner out = new StringJoiner(" ");
		for (int id : ids) {
			out.add(((TextView) view.findViewById(id)).getText());
		}
		return out.toString();
	}

	public static String text(Activity screen, int... ids) {
		return text(screen.getWindow().getDecorView(), ids);
	}

	/** Types into the EditText with the given id. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks the one shown view with exactly this text (title-bar entries have no id). */
	public static void tap(View root, String text) {
		List<TextView> found = new ArrayList<>();
		eachShown(root, t -> {
			if (text.contentEquals(t.getText())) {
				found.add(t);
			}
		});
		assertEquals("views showing " + text, 1, found.size());
		found.get(0).performClick();
	}

	public static void tap(Activity screen, String text) {
		tap(screen.getWindow().getDecorView(), text);
	}

	/** Clicks the button with this text on the latest dialog (a CustomDialog). */
	public static void press(String button) {
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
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
