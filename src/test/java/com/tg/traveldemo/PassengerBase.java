package com.tg.traveldemo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.util.ConstantUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowDialog;

/** Base of the saved-passenger tests: signing in, and what the passenger service holds. */
public abstract class PassengerBase extends AppTest {

	protected static final String ZHANGSAN = "at-zhangsan-8f3c21";

	/** A session token from the session service, signed as LuncherActivity signs it, and the user's access token. */
	protected void signIn(String accessToken) throws IOException {
		String timestamp = String.valueOf(System.currentTimeMillis());
		HttpURLConnection conn = get(server.baseUrl() + "/api/rest/session");
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("{\"username\":\"YOUR_APP_ID\",\"timestamp\":\"" + timestamp + "\",\"signature\":\""
					+ ConstantUtil.getSignature("YOUR_APP_ID", "YOUR_APP_SECRET", timestamp) + "\"}")
					.getBytes(StandardCharsets.UTF_8));
		}
		MyApplication.getInstance().setToken(JSON.parseObject(body(conn)).getString("token"));
		MyApplication.getInstance().setAccessToken(accessToken);
	}

	/** zhangsan's passengers as the passenger service now holds them: one "name cardNo mobile" line each. */
	protected String saved() throws IOException {
		HttpURLConnection conn = get(server.baseUrl() + "/ticket/rest/user/customer?token=" + ZHANGSAN);
		conn.setRequestProperty("Authorization", MyApplication.getInstance().getToken());
		StringBuilder out = new StringBuilder();
		for (Object o : JSONArray.parseArray(body(conn))) {
			JSONObject c = (JSONObject) o;
			out.append(c.getString("name")).append(' ').append(c.getString("cardNo")).append(' ')
					.append(c.getString("mobile")).append('\n');
		}
		return out.toString();
	}

	/** What the TextView (or EditText) with the given id shows. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Types into the EditText with the given id. */
	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks the shown view whose text is the given one (title-bar entries have no id). */
	protected static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("nothing shows " + text);
		}
		view.performClick();
	}

	/** Clicks the button with the given text on the latest dialog (a CustomDialog). */
	protected static void press(String button) {
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
