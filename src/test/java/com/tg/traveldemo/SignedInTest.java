package com.tg.traveldemo;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.util.ConstantUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Before;

/** Base of the tests of signed-in screens: a session token as LuncherActivity gets it, and zhangsan signed in. */
public abstract class SignedInTest extends AppTest {

	protected static final String ZHANGSAN = "at-zhangsan-8f3c21";

	@Before
	public void signIn() throws IOException {
		signIn(ZHANGSAN);
	}

	/** A new session token from the server (as LuncherActivity asks for it) and the user's access token. */
	protected void signIn(String accessToken) throws IOException {
		String timestamp = String.valueOf(System.currentTimeMillis());
		JSONObject answer = JSON.parseObject(call("POST", "/api/rest/session", "{\"username\":\"YOUR_APP_ID\",\"signature\":\""
				+ ConstantUtil.getSignature("YOUR_APP_ID", "YOUR_APP_SECRET", timestamp) + "\",\"timestamp\":\"" + timestamp + "\"}"));
		MyApplication.getInstance().setToken(answer.getString("token"));
		MyApplication.getInstance().setAccessToken(accessToken);
	}

	/** A request to the server with the session token, as the app sends it (body and headers optional); the answer. */
	protected String call(String method, String path, String body, String... headers) throws IOException {
		HttpURLConnection conn = get(server.baseUrl() + path);
		conn.setRequestMethod(method);
		conn.setRequestProperty("Authorization", MyApplication.getInstance().getToken());
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return body(conn);
	}

	/** zhangsan's passengers as the passenger service now holds them. */
	protected JSONArray customers() throws IOException {
		return JSON.parseArray(call("GET", "/ticket/rest/user/customer?token=" + ZHANGSAN, null));
	}

	/** The same, one "name cardNo mobile" line each. */
	protected String saved() throws IOException {
		StringBuilder out = new StringBuilder();
		for (Object o : customers()) {
			JSONObject c = (JSONObject) o;
			out.append(c.getString("name")).append(' ').append(c.getString("cardNo")).append(' ')
					.append(c.getString("mobile")).append('\n');
		}
		return out.toString();
	}

	/** A screen's passenger list (select_list) once it shows n rows. */
	protected static ListView passengers(Activity screen, int n) {
		ListView list = screen.findViewById(R.id.select_list);
		waitFor(() -> list.getChildCount() == n);
		return list;
	}
}
