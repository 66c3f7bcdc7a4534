/*
 * Checks the actions offered once a picture is finished: saving to Pictures/perfectpress2 with a
 * media scan, sending to Instagram or through a chooser, plain sharing, the VK dialog, Facebook
 * share results, importing a gallery picture through a content provider, and the fat-belly market
 * link with its web fallback. finishPicture brings the activity to that state, and install
 * registers apps that answer particular intents. Started intents are read back from the shadow
 * activity in the order they were started.
 */
package com.jallevan.perfectpress2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** Jobs 11 to 17: save, Instagram, share, VK, Facebook, gallery and the fat-belly link. */
public class ShareTest extends AppTest {
	/**
	 * Robolectric provides a fake external storage, so the folder lives in the test's sandbox.
	 */
	File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "perfectpress2");

	void finishPicture() {
		pick(0);
		shoot();
		click(R.id.ok);
	}

	/** An app on the phone that answers the intent. */
	void install(Intent intent, String packageName) {
		// The package manager offers this entry for the intent, with a made-up activity name
		// formed as package name plus ".Main".
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		app.activityInfo.name = packageName + ".Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void saveWritesTheResultAsJpegTellsTheScannerAndSaysSo() {
		click(R.id.save);
		// Saving before any picture exists must write nothing and show no dialog.
		assertFalse(folder.exists() && folder.list().length > 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		finishPicture();
		click(R.id.save);
		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		// The name is "t_" followed by digits and ".jpg".
		assertTrue(files[0].getName().matches("t_\\d+\\.jpg"));
		Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
		assertEquals(((Bitmap) field("bitmap")).getWidth(), saved.getWidth());
		// The saved JPEG still has the bright band at the top left.
		assertTrue(grey(saved.getPixel(3, 3)) > 200);
		// The first broadcast has to be the media-scan request for exactly that file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(files[0]), scan.getData());
		assertEquals(activity.getString(R.string.saved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void instagramGetsThePictureWhenInstalledElseAChooserAndShareSendsIt() {
		finishPicture();
		click(R.id.instagram);
		// With no app answering, Instagram falls back to a chooser.
		assertEquals(Intent.ACTION_CHOOSER, next().getAction());

		install(new Intent(Intent.ACTION_SEND).setType("image/*"), "com.instagram.android");
		click(R.id.instagram);
		Intent sent = next();
		assertEquals("com.instagram.android", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.in_url)));
		// The stream URI must point to a file that already exists when the intent is sent.
		assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

		click(R.id.share);
		sent = next();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.def_url)));
		assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
	}

	DialogFragment vkDialog() {
		// 300 ms of looper time let the dialog fragment show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
	}

	@Test
	public void vkSignsInThenShowsTheShareDialogWithTextLinkAndPicture() {
		finishPicture();
		click(R.id.vk);
		AlertDialog dialog = (AlertDialog) vkDialog().getDialog();
		assertTrue(dialog.isShowing());
		StringBuilder texts = new StringBuilder();
		Bitmap picture = null;
		// The dialog's views are scanned from its window, which covers both its texts and its
		// picture.
		for (View v : all(dialog.getWindow().getDecorView())) {
			if (v instanceof TextView) texts.append(((TextView) v).getText()).append('\n');
			if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable)
				picture = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
		}
		assertTrue(texts.toString().contains(activity.getString(R.string.post_desc)));
		assertTrue(texts.toString().contains(activity.getString(R.string.vk_url)));
		// The dialog must show the result bitmap itself, not a copy.
		assertSame(field("bitmap"), picture);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// The positive button has to remove the fragment.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG"));

		click(R.id.vk_menu);
		// The VK entry in the menu opens the same dialog.
		assertTrue(vkDialog().getDialog().isShowing());
	}

	/**
	 * Lists a view and then, recursively, each of its descendants, in pre-order; a plain View
	 * gives a one-item list.
	 */
	static List<View> all(View root) {
		List<View> views = new ArrayList<View>();
		views.add(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			views.addAll(all(((ViewGroup) root).getChildAt(i)));
		return views;
	}

	@Test
	public void facebookShareResultReachesTheCallback() {
		click(R.id.facebook_menu);
		// The Facebook share is started for a result, and its text is the fb_url string.
		Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(activity.getString(R.string.fb_url), share.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent());
		// An OK result has to log "Success!", and a cancel logs "Error".
		assertTrue(logged("Activity", "Success!"));

		click(R.id.facebook_menu);
		share = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED, null);
		assertTrue(logged("Activity", "Error"));
	}

	/**
	 * Content provider that answers any query with one row holding path, standing in for the media
	 * store once it is registered under the "media" authority.
	 */
	public static class PhoneMediaStore extends ContentProvider {
		/**
		 * Static, so the test sets it before the activity queries the provider.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor.addRow throws unless the projection has exactly one column, the one the
			// path fills.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void galleryPictureBecomesThePhotoAndOpensTheCatalog() throws Exception {
		click(R.id.more_btn);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The chooser wraps the GET_CONTENT request in EXTRA_INTENT.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		// A cancelled pick must leave fromgal hidden.
		assertEquals(View.INVISIBLE, view(R.id.fromgal).getVisibility());

		File photo = new File(activity.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 40x30 PNG, so the loaded width of 40 identifies this file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PhoneMediaStore.path = photo.getPath();
		Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
		click(R.id.more_btn);
		chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The activity is expected to resolve this URI to the file path and load the picture from
		// it.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ImageView fromgal = (ImageView) view(R.id.fromgal);
		assertEquals(View.VISIBLE, fromgal.getVisibility());
		assertEquals(40, ((BitmapDrawable) fromgal.getDrawable()).getBitmap().getWidth());
		assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.catlist).getVisibility());
		// After a gallery pick, choosed is expected to be -1.
		assertEquals(-1, (int) field("choosed"));
	}

	@Test
	public void fatBellyOpensTheMarketOrElseTheWeb() {
		click(R.id.fat_btn);
		// Without an activity check, the market intent starts fine.
		assertEquals("market", next().getData().getScheme());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.jallevan.perfectfatbelly"));
		install(web, "browser");
		// With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
		// for intents no installed app answers, so the market intent fails and the web fallback is
		// used.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(R.id.fat_btn);
		assertEquals(web.getData(), next().getData());
	}
}
