/*
 * Covers the interstitial shown after every seventh drag, the back and menu keys at each level,
 * tracking of the repeat action, and MainActivity's static hash and bitmap-rotation helpers.
 */
package com.jallevan.perfectpress2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

/** Jobs 18, 19 and 22 to 24: ads between actions, repeat and back, analytics, the public helpers. */
public class NavigationTest extends AppTest {
	int adsShown() {
		// Counts ad shows as the log lines under "InterstitialAd", which assumes each show logs
		// exactly once.
		return ShadowLog.getLogsForTag("InterstitialAd").size();
	}

	@Test
	public void everySeventhDragShowsTheInterstitial() {
		for (int i = 1; i < 7; i++) drag(5, 5);
		assertEquals(0, adsShown());
		drag(5, 5);
		// Six drags show nothing and the seventh shows one ad; the next six add none, so the count
		// restarts after each show.
		assertEquals(1, adsShown());
		for (int i = 1; i < 7; i++) drag(5, 5);
		assertEquals(1, adsShown());
	}

	@Test
	public void backMovesUpOneLevelAndLeavesFromTheMenu() {
		click(R.id.start_btn);
		activity.onBackPressed();
		assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
		// Going back from the catalog is expected to reset gameState to 0.
		assertEquals(0, (int) field("gameState"));

		pick(2);
		activity.onBackPressed();
		assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
		// Going back from the camera screen shows the menu again but leaves the catalog visible
		// and hides the sizers.
		assertEquals(View.VISIBLE, view(R.id.catlist).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.sizers).getVisibility());

		pick(2);
		click(R.id.back2menu);
		assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());

		// The menu key is handled, returning true, without finishing; only back from the menu
		// finishes the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void repeatReturnsToTheMenuAndIsTracked() {
		pick(0);
		shoot();
		click(R.id.ok);
		click(R.id.repeat);
		assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
		assertEquals(0, (int) field("gameState"));
		// The tracker has to log category Progress, action Repeat and label 1.
		assertTrue(logged("Tracker", "ec=Progress, ea=Repeat, el=1"));
	}

	@Test
	public void hashesAreLowerCaseSha1Hex() {
		// The known SHA-1 of "abc" in lowercase hex; the String and byte[] overloads must agree.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MainActivity.getHash("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MainActivity.getHash(new byte[] { 'a', 'b', 'c' }));
	}

	@Test
	public void rotateBitmapTurnsAndMirrors() {
		Bitmap source = Bitmap.createBitmap(new int[] { Color.RED, Color.BLUE }, 2, 1, Bitmap.Config.ARGB_8888);
		// A 2x1 red-blue strip turned 90 degrees becomes 1x2 with red on top, and the mirrored
		// turn puts blue on top.
		Bitmap turned = MainActivity.RotateBitmap(source, 90, false);
		assertEquals(1, turned.getWidth());
		assertEquals(Color.RED, turned.getPixel(0, 0));
		assertEquals(Color.BLUE, MainActivity.RotateBitmap(source, 90, true).getPixel(0, 0));
	}
}
