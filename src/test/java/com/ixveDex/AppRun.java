/*
 * Test that runs the app. It starts PlatformServer with a data file on two ports, looks up the
 * launcher activity from the manifest and runs it under Robolectric, prints the visible texts and
 * renders the window's root view into a PNG. The server is stopped in finally, even when the
 * launch fails.
 */
package com.ixveDex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.PlatformServer;

/**
 * Starts the program (README): the platform stand-in on loopback with its sample data, then the
 * manifest's launcher activity under Robolectric; prints the texts on screen and saves a
 * screenshot. Ports: -Dplatform.port (6001), -Dweb.port (80).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void run() throws Exception {
		PlatformServer server = new PlatformServer(new File("stubs/platform.txt"));
		// System properties can override the ports, which default to 6001 and 80.
		server.start(Integer.getInteger("platform.port", 6001), Integer.getInteger("web.port", 80));
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The activity class is looked up by name from the launch intent, so the test always
			// follows whatever the manifest declares.
			Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup drives create, start and resume, and visible attaches the window, so the views
			// are laid out with real sizes before they are drawn.
			Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
			View root = activity.getWindow().getDecorView();
			System.out.println("Platform stand-in on 127.0.0.1:" + server.port() + " (web " + server.webPort() + ")");
			System.out.println("On screen (" + cls.getSimpleName() + "):");
			PrintTexts(root);
			// The size comes from that layout, and the NATIVE graphics mode lets draw produce real
			// pixels.
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			File png = new File("target/screen-login.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getPath());
		} finally {
			server.stop();
		}
	}

	private static void PrintTexts(View v) {
		// An invisible or gone view is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped. A Button is a TextView, so button labels are printed too.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				PrintTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
