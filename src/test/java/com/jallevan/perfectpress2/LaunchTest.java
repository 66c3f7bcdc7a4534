/*
 * Checks the launch screen: the custom font shared by the menu views, the help overlay that
 * appears only on the first launch, the logged key hashes, and the catalog pager of two pages with
 * tabs and gender buttons.
 */
package com.jallevan.perfectpress2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Jobs 1 to 4: the menu, the help overlay and the catalog. */
public class LaunchTest extends AppTest {
	@Test
	public void menuShowsInTheNarrowFontWithHelpOnTheFirstLaunchOnly() {
		Typeface font = ((TextView) view(R.id.choose_text)).getTypeface();
		// The shared font must differ from the default, and the other menu views must hold the
		// very same Typeface object.
		assertNotEquals(Typeface.DEFAULT, font);
		for (int id : new int[] { R.id.start_btn, R.id.more_btn, R.id.fat_txt })
			assertSame(font, ((TextView) view(id)).getTypeface());
		assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.helper).getVisibility());
		// An empty text passes as soon as anything is logged under the tag.
		assertTrue(logged("fb hash key", ""));
		assertTrue(logged("vk hash key", ""));

		long now = SystemClock.uptimeMillis();
		// The help image must consume the touch, returning true, so taps don't fall through to the
		// menu behind it.
		assertTrue(view(R.id.helper_img).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
		click(R.id.helper_close);
		assertEquals(View.INVISIBLE, view(R.id.helper).getVisibility());

		// A second activity built after the help was closed starts with the help hidden, so the
		// first launch's closing has to be remembered beyond that activity.
		View second = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.helper);
		assertEquals(View.INVISIBLE, second.getVisibility());
	}

	@Test
	public void catalogHasTwoPagesOfNineWithTabsAndSwitchesByGender() {
		click(R.id.start_btn);
		assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.catlist).getVisibility());

		ViewPager pager = pager();
		assertEquals(2, pager.getAdapter().getCount());
		for (int page = 0; page < 2; page++)
			assertEquals(9, page(page).getChildCount());
		// Child 0 of tlist is taken as the tab strip; the pager is the last child.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) view(R.id.tlist)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());

		click(R.id.female);
		assertEquals(1, pager.getCurrentItem());
		// Choosing female moves the pager to page 1 and also marks the second tab as selected.
		assertTrue(tabs.getChildAt(1).isSelected());
		click(R.id.male);
		assertEquals(0, pager.getCurrentItem());
		// The tabs drive the pager too, not just the gender buttons.
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
	}
}
