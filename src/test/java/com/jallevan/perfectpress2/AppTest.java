/*
 * Abstract base for the Robolectric tests of MainActivity. Before each test it sets up the
 * simulated phone, runs the beforeLaunch hook, then launches the activity and keeps its
 * controller. The helpers find views by id, read private activity fields by reflection, tap, drag,
 * pick catalog thumbnails and feed camera frames, draining the main looper after each action so
 * assertions see the posted results.
 */
package com.jallevan.perfectpress2;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** MainActivity started the way the launcher starts it, with the taps and frames a user gives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	/**
	 * Luma values shoot writes to the two halves of a frame; tests check greys against 200 and 40,
	 * which leaves room for colour conversion and JPEG error.
	 */
	static final int BRIGHT = 235, DARK = 16;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void launch() throws Exception {
		Phone.prepare();
		// Runs after the cameras and signature exist but before onCreate, so an override such as
		// PromoTest's server start is in place when the activity starts.
		beforeLaunch();
		controller = Phone.launch();
		activity = controller.get();
	}

	void beforeLaunch() throws Exception {
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	void click(int id) {
		view(id).performClick();
		// Drains whatever the click posted to the main looper before the test goes on.
		Phone.idle();
	}

	<T> T field(String name) {
		// The return type is inferred at the call site, so reading a field into the wrong type
		// fails there with ClassCastException.
		return ReflectionHelpers.getField(activity, name);
	}

	Camera camera() {
		return field("mCam");
	}

	ViewPager pager() {
		ViewGroup tlist = (ViewGroup) view(R.id.tlist);
		// Relies on the pager being the last child of tlist; LaunchTest treats child 0 as the tab
		// strip.
		return (ViewPager) tlist.getChildAt(tlist.getChildCount() - 1);
	}

	ViewGroup page(int position) {
		// Reads the adapter's private list, which is the same list of views the adapter was built
		// with.
		List<View> pages = ReflectionHelpers.getField(pager().getAdapter(), "pages");
		return (ViewGroup) pages.get(position);
	}

	/** Taps the catalog thumbnail of that index (0 to 17). */
	void pick(int index) {
		click(R.id.start_btn);
		ViewPager pager = pager();
		// index / 9 picks the page and index % 9 the thumbnail on it; for example index 13 is page
		// 1, child 4.
		pager.setCurrentItem(index / 9);
		Phone.idle();
		page(index / 9).getChildAt(index % 9).performClick();
		Phone.idle();
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view(R.id.screen).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void drag(float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Every drag starts at (100, 100), so only the offset matters to the tests.
		touch(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
		touch(MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
	}

	/** A preview frame: NV21 of the preview size, bright on the sensor's left half, dark on its right. */
	void shoot() {
		Camera.Size size = camera().getParameters().getPreviewSize();
		// NV21 holds width*height luma bytes followed by width*height/2 interleaved chroma bytes;
		// for example, 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (x < size.width / 2 ? BRIGHT : DARK);
		// A chroma value of 128 means no colour difference, so the frame is pure grey apart from
		// its luma.
		for (int i = size.width * size.height; i < frame.length; i++) frame[i] = (byte) 128;
		// The shot is clicked before the frame is delivered, so the activity has had its chance to
		// register a preview callback for it.
		click(R.id.shot);
		shadowOf(camera()).invokePreviewCallback(frame);
		Phone.idle();
	}

	static int grey(int color) {
		// Plain channel average; pure red gives (255 + 0 + 0) / 3 = 85.
		return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
	}

	static boolean logged(String tag, String text) {
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
		// Matching is by substring, so an empty text matches any non-null message under that tag.
		for (ShadowLog.LogItem item : items) if (item.msg != null && item.msg.contains(text)) return true;
		return false;
	}
}
