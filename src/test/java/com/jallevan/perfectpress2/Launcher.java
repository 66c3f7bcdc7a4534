/*
 * Runs the app under Robolectric as a launcher: it starts the promo server, sets up and launches
 * the activity, closes the help overlay, and writes a PNG of the whole window to
 * target/screenshot.png.
 */
package com.jallevan.perfectpress2;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

/** Starts the app under Robolectric and writes target/screenshot.png of its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		HttpServer promo = Phone.startPromoServer();
		Phone.prepare();
		Activity activity = Phone.launch().get();
		activity.findViewById(R.id.helper_close).performClick();
		Phone.idle();
		// The path is relative to the working directory, and FileOutputStream needs the target
		// folder to exist already.
		Phone.screenshot(activity.getWindow().getDecorView(), new File("target/screenshot.png"));
		promo.stop(0);
	}
}
