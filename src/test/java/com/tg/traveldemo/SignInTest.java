/*
 * These tests cover signing in from the home screen. Its sign-in entry opens the SDK's
 * OAuthBrowser. One test plays the browser by hand: it fetches the page the WebView was told to
 * load from the test server, posts the page's form as user zhangsan, and feeds the 302 Location to
 * the WebView client's onPageStarted. The app reads the access token and name from that redirect.
 * The other two tests feed redirects straight to onPageStarted to check the error case and the
 * decoding of the values.
 */
package com.tg.traveldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tg.traveldemo.activity.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.melmelor.ynpay.phoenix.sdk.oauth.OAuthBrowser;

import org.junit.Test;

/** Job 4: signing in from home through the SDK's browser and the sign-in page. */
public class SignInTest extends AppTest {

	/** Home's sign-in entry, followed to the SDK's browser; its WebView. */
	private static WebView browse(Activity home) {
		home.findViewById(R.id.loginout).performClick();
		Activity browser = follow(home);
		assertEquals(OAuthBrowser.class, browser.getClass());
		ViewGroup content = browser.findViewById(android.R.id.content);
		// This depends on OAuthBrowser's layout: its WebView is the first child of the first view
		// in the content area.
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private static String find(String html, String regex) {
		Matcher m = Pattern.compile(regex).matcher(html);
		// With no match the test fails with the regex as its message; otherwise the first capture
		// group of the first match is returned.
		assertTrue(regex, m.find());
		return m.group(1);
	}

	@Test
	public void signingInKeepsTheUsersTokenAndName() throws Exception {
		MainActivity home = open(MainActivity.class, null);
		WebView web = browse(home);
		// play the browser: the page the WebView loaded, from the server stand-in
		String page = shadowOf(web).getLastLoadedUrl().replaceFirst("^\\w+://[^/]+", server.baseUrl());
		String html = body(get(page));
		// The form's action is a path, so it is appended to the server's base URL.
		HttpURLConnection form = get(server.baseUrl() + find(html, "<form[^>]* action=\"([^\"]+)\""));
		form.setRequestMethod("POST");
		form.setDoOutput(true);
		try (OutputStream out = form.getOutputStream()) {
			// The page's hidden redirect value is posted back URL-encoded, with the user name, as
			// the browser would send it.
			out.write(("redirect=" + URLEncoder.encode(find(html, "name=\"redirect\" value=\"([^\"]*)\""), "UTF-8")
					+ "&username=zhangsan").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, form.getResponseCode());
		String location = form.getHeaderField("Location");
		// HttpURLConnection gives header bytes as ISO-8859-1 characters. Turning them back into
		// bytes and decoding as UTF-8 restores non-ASCII characters in the redirect.
		location = new String(location.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		// Robolectric's WebView loads nothing, so the redirect is handed to the client directly,
		// as a real page load would start it.
		shadowOf(web).getWebViewClient().onPageStarted(web, location, null);

		assertEquals("at-zhangsan-8f3c21", MyApplication.getInstance().getAccessToken());
		assertEquals("zhangsan", MyApplication.getInstance().getAlias());
		assertEquals("zhangsan", text(home, R.id.loginout));
		assertTrue(((Activity) web.getContext()).isFinishing());
	}

	@Test
	public void aRedirectWithoutAnswerIsReportedAsAnError() {
		MainActivity home = open(MainActivity.class, null);
		WebView web = browse(home);
		// A redirect with no query leaves the token empty, shows a toast, keeps 登录 on the button
		// and still closes the browser.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://phoenix", null);
		waitForToast("授权异常");
		assertEquals("", MyApplication.getInstance().getAccessToken());
		assertEquals("登录", text(home, R.id.loginout));
		assertTrue(((Activity) web.getContext()).isFinishing());
	}

	@Test
	public void theRedirectsValuesAreDecoded() {
		MainActivity home = open(MainActivity.class, null);
		WebView web = browse(home);
		// The name is percent-encoded UTF-8 with + for a space; both must be decoded for the alias
		// to read 张 三.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://phoenix?id=t1&username=%E5%BC%A0+%E4%B8%89", null);
		assertEquals("张 三", MyApplication.getInstance().getAlias());
		assertEquals("张 三", text(home, R.id.loginout));
	}
}
