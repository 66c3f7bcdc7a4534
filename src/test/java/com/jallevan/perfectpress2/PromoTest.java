/*
 * Starts the promo server before each launch and checks the promo dialog the activity builds from
 * the fetched list. The dialog appears only on the second OK, its Yes button opens the market link
 * and fetches again, and nothing appears when there is no server or when the image has not arrived
 * yet. Results that arrive from background tasks are waited for with Phone.idleUntil.
 */
package com.jallevan.perfectpress2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

/** Job 20: the promo list from the web setting, its image and its dialog on the second OK. */
public class PromoTest extends AppTest {
	HttpServer server;

	@Override
	void beforeLaunch() throws Exception {
		// The server has to be up before onCreate, since the tests expect the fetch to start at
		// launch.
		server = Phone.startPromoServer();
	}

	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}

	@Test
	public void dialogShowsOnTheSecondOkAndYesOpensTheLinkAndFetchesAgain() {
		// Waits until the activity has built its dialog from the fetched list.
		assertTrue(Phone.idleUntil(() -> field("windowDialog") != null));
		AlertDialog built = field("windowDialog");
		click(R.id.ok);
		// Two seconds of looper time let any delayed show run; after the first OK nothing may
		// appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(R.id.ok);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The shown dialog must be the same object that was built at launch.
		assertEquals(built, dialog);
		assertTrue(dialog.isShowing());
		assertEquals("Try Perfect Fat Belly: a belly for every photo!", ((TextView) dialog.findViewById(R.id.alert_text)).getText().toString());
		// The image is expected to be the served picture, 160 pixels wide.
		assertEquals(160, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.alert_image)).getDrawable()).getBitmap().getWidth());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.jallevan.perfectfatbelly", link.getDataString());
		// Once Yes is pressed the field has to be replaced by a newly built dialog, which shows a
		// new fetch was made.
		assertTrue(Phone.idleUntil(() -> field("windowDialog") != built));
	}

	@Test
	public void withNoServerNoDialogShowsAndNothingFails() {
		assertTrue(Phone.idleUntil(() -> field("windowDialog") != null));
		server.stop(0);
		server = null;
		// A fresh activity is launched with the server stopped; activity is reassigned so field
		// reads that instance.
		activity = Phone.launch().get();
		// Even without a server, windowDialog is expected to be set, yet nothing may show.
		assertTrue(Phone.idleUntil(() -> field("windowDialog") != null));
		click(R.id.ok);
		click(R.id.ok);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void secondOkBeforeThePromoImageHasArrivedShowsNoDialog() {
		PausedExecutorService background = new PausedExecutorService();
		// With a paused executor, the background tasks run only when the test says so.
		ShadowPausedAsyncTask.overrideExecutor(background);
		activity = Phone.launch().get();
		// Only the first queued task runs, which is expected to fetch the list but not the image.
		background.runNext();
		Phone.idle();
		// A non-empty imageLink shows the list arrived while the image is still pending.
		assertFalse(((String) field("imageLink")).isEmpty());
		click(R.id.ok);
		click(R.id.ok);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
