/*
 * Sets up what a phone provides before each launch: a back camera with id 0 and a front camera
 * with id 1, a package signature, and a promo server on the port of the app's web URL. It also
 * launches the activity with its window focused, and drains the main looper either once or until a
 * condition holds.
 */
package com.jallevan.perfectpress2;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import android.app.Application;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import com.sun.net.httpserver.HttpServer;

import promo.PromoServer;

/** The host's part, as a phone gives it: two cameras, a signing certificate, the promo server. */
final class Phone {
	private Phone() {
	}

	static void prepare() {
		// Both cameras report a sensor orientation of 90, which the rotation checks in CameraTest
		// depend on.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		Application app = RuntimeEnvironment.getApplication();
		// Gives the package a signature built from fixed bytes, so code reading its signatures
		// gets one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("3082010a0282010100c0ffee".getBytes()) };
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(id, info);
	}

	static HttpServer startPromoServer() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// The web string must carry an explicit port; Uri.getPort returns -1 when there is none,
		// and InetSocketAddress rejects that.
		return PromoServer.start(Uri.parse(app.getString(R.string.web)).getPort());
	}

	/** Starts MainActivity as Android does, with the window focused, and lets it settle. */
	static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Gives the window focus, as a real launch does, before the first idle.
		controller.windowFocusChanged(true);
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks post their results). */
	static boolean idleUntil(BooleanSupplier condition) {
		// The limit is 10 seconds of wall-clock time; the last check is returned so the caller can
		// assert on it.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			SystemClock.sleep(10);
		}
		return condition.getAsBoolean();
	}

	static void screenshot(View view, File file) throws IOException {
		// createBitmap throws on a zero width or height, so the view must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
