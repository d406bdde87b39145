package com.privivel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.privivel.activity.InformationListActivity1;
import com.privivel.activity.LogoActivity;
import com.privivel.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host (Robolectric) for the app as a device would. Launches LogoActivity against
 * the API server stand-in, runs what the app starts until MainActivity shows the news tab, then prints
 * the texts on the screen and saves a screenshot as target/appstart.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppHost.prepare();
		Robolectric.buildActivity(LogoActivity.class).setup();
		// A one-element array, because the lambda cannot assign a local variable. It keeps
		// MainActivity once found, since later rounds return null when nothing new was started.
		final Activity[] main = new Activity[1];
		boolean shown = AppHost.idleUntil(() -> {
			Activity started = AppHost.runStarted();
			if (started instanceof MainActivity) {
				main[0] = started;
			}
			return main[0] != null && ((MainActivity) main[0]).getLocalActivityManager()
					.getCurrentActivity() instanceof InformationListActivity1
					&& AppHost.texts(main[0].getWindow().getDecorView()).contains("\n");
		});
		if (!shown) {
			throw new AssertionError("MainActivity did not show the news tab");
		}
		// lets the list's pictures arrive before the screenshot
		AppHost.idleUntil(() -> false);
		View screen = main[0].getWindow().getDecorView();
		System.out.println(AppHost.texts(screen));
		// NATIVE graphics mode makes draw produce real pixels. The picture is the size of the
		// laid-out window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File file = new File("target/appstart.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
