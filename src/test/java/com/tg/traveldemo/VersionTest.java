/*
 * These tests cover the about screen's update flow. The screen shows the installed version and
 * asks the server for the newest. When a newer one exists, a CustomDialog offers the update.
 * Confirming shows an AlertDialog while the APK downloads to external storage, then starts an
 * ACTION_VIEW intent that hands the file to the installer. The second test serves a config whose
 * version equals the installed one and expects only a toast.
 */
package com.tg.traveldemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.tg.traveldemo.activity.AboutVersionActivity;
import com.tg.traveldemo.activity.MainActivity;
import com.tg.traveldemo.view.citySelect.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 11: the version shown, the update check, the download with progress and the install intent. */
public class VersionTest extends SignedInTest {

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws IOException {
		// Robolectric's external storage is set to mounted before the screen opens, since the
		// download is written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity home = open(MainActivity.class, null);
		home.findViewById(R.id.user_version).performClick();
		Activity about = follow(home);
		assertEquals("V1.0", text(about, R.id.version_verson));

		// The update offer appears only after the version check answers.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals("更新新版本？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
		press("确定");
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(about.getString(R.string.soft_updating), shadowOf(ShadowDialog.getLatestDialog()).getTitle());

		// A one-slot array lets the lambda keep the intent it found.
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The APK is saved under download/ on external storage, named after the served file.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download/traveldemo-1.1.apk"), apk);
		byte[] served = get(server.baseUrl() + "/api/rest/version/download/traveldemo-1.1.apk").getInputStream().readAllBytes();
		// The file on disk must match the server's bytes exactly.
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		// The progress dialog closes once the download is done.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theNewestVersionIsReportedUpToDate() throws IOException {
		// The served version name, 1.0, matches the V1.0 the about screen shows.
		serve("{\"apps\": {\"YOUR_APP_ID\": \"YOUR_APP_SECRET\"}, \"version\": {\"versionName\": \"1.0\", \"apkName\": \"a.apk\"}}");
		signIn(ZHANGSAN);
		Activity about = open(AboutVersionActivity.class, null);
		waitForToast("已是最新版本");
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
		// An up-to-date check starts nothing.
		assertEquals(null, shadowOf(about).getNextStartedActivity());
	}
}
