/*
 * Checks the launch path. The splash fetches a session token, then moves to the guide on a first
 * run or to home once the guide has been left. On a service error or without a network it shows a
 * toast and leaves the token empty.
 */
package com.tg.traveldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.tg.traveldemo.activity.GuidActivity;
import com.tg.traveldemo.activity.MainActivity;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the splash with its session token, the guide on a first run, home after it. */
public class LaunchTest extends AppTest {

	@Test
	public void firstRunGetsASessionTokenAndOpensTheGuide() {
		Activity splash = open(LuncherActivity.class, null);
		assertTrue(follow(splash) instanceof GuidActivity);
		// A successful first launch stores a 32-character token on the application.
		assertEquals(32, MyApplication.getInstance().getToken().length());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingTheGuideRecordsItSoTheNextRunGoesHome() {
		Activity guide = open(GuidActivity.class, null);
		guide.findViewById(R.id.btn_go).performClick();
		assertTrue(follow(guide) instanceof MainActivity);
		assertTrue(guide.isFinishing());
		// A fresh splash in the same test now goes to home, so leaving the guide is remembered
		// beyond the guide activity itself.
		assertTrue(follow(open(LuncherActivity.class, null)) instanceof MainActivity);
	}

	@Test
	public void aServiceErrorShowsItsMessageAndCloses() throws IOException {
		// Serves a config that gives the app id a different secret. The splash is then expected to
		// show the service's error text, close, and keep no token.
		serve("{\"apps\": {\"YOUR_APP_ID\": \"another secret\"}}");
		Activity splash = open(LuncherActivity.class, null);
		// Waits for the toast instead of reading it at once. In the offline case, by contrast, the
		// notice is already shown when open returns.
		waitForToast("签名错误");
		assertTrue(splash.isFinishing());
		assertEquals("", MyApplication.getInstance().getToken());
	}

	@Test
	public void offlineShowsANoticeAndGoesOnWithoutAToken() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the splash takes its offline branch but still moves on.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity splash = open(LuncherActivity.class, null);
		assertEquals("您的网络连接不可用，请检查网络！", ShadowToast.getTextOfLatestToast());
		assertTrue(follow(splash) instanceof GuidActivity);
		assertEquals("", MyApplication.getInstance().getToken());
	}
}
