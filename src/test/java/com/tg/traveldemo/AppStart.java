package com.tg.traveldemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the server stand-in and the app under Robolectric as its host. Launches the app as a
 * launcher would, follows it from the splash to the guide and home, prints what each screen shows and
 * saves a PNG of each under target/start/. Run with: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	private int shown;

	@Test
	public void start() throws IOException {
		System.out.println("server stand-in at " + server.baseUrl());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = open(LuncherActivity.class, launch);
		show("splash", splash);
		Activity guide = follow(splash);
		show("guide", guide);
		guide.findViewById(R.id.btn_go).performClick();
		show("home", follow(guide));
	}

	private void show(String name, Activity screen) throws IOException {
		waitFor(() -> true);
		View root = screen.getWindow().getDecorView();
		System.out.println("[" + name + "] " + screen.getClass().getSimpleName() + ": " + texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start", ++shown + "-" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[" + name + "] saved " + file);
	}
}
