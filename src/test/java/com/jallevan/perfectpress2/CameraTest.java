/*
 * Drives the camera screen through picking, dragging, resizing, shooting, re-photo, OK, switching
 * cameras and pausing. Positions are read from the overlay's FrameLayout margins and the result
 * from the activity's private bitmap. Colour checks rely on shoot's frame: bright on the sensor's
 * left half, dark on its right.
 */
package com.jallevan.perfectpress2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/** Jobs 5 to 10 and 21: the overlay over the preview, the shot, re-photo, OK, camera switch, pause. */
public class CameraTest extends AppTest {
	/**
	 * The overlay's position is its left and top margin in the frame, and its size is the width.
	 */
	FrameLayout.LayoutParams overlay() {
		return (FrameLayout.LayoutParams) view(R.id.ibg).getLayoutParams();
	}

	@Test
	public void pickedOverlayIsCentredHalfSizeAndFollowsDragAndBars() {
		pick(13);
		View catlist = view(R.id.catlist);
		int w = catlist.getWidth(), h = catlist.getHeight();
		assertEquals(View.VISIBLE, view(R.id.ibg).getVisibility());
		assertEquals(R.drawable.b5, shadowOf(((android.widget.ImageView) view(R.id.ibg)).getDrawable()).getCreatedFromResId());
		// The test expects half the list width, centred; a list 480 wide gives width 240 and left
		// margin 240 - 120 = 120.
		assertEquals(w / 2, overlay().width);
		assertEquals(w / 2 - w / 4, overlay().leftMargin);
		assertEquals(h / 2 - h / 4, overlay().topMargin);
		assertEquals(0.75f, view(R.id.ibg).getAlpha(), 0.001f);
		assertTrue(shadowOf(camera()).isPreviewing());

		drag(30, -20);
		// The margins move by exactly the drag offset: +30 across and -20 down.
		assertEquals(w / 2 - w / 4 + 30, overlay().leftMargin);
		assertEquals(h / 2 - h / 4 - 20, overlay().topMargin);

		((SeekBar) view(R.id.resize)).setProgress(0);
		((SeekBar) view(R.id.alpha)).setProgress(0);
		// At progress 0 the test expects one hundredth of the list width and alpha 0.01 rather
		// than zero; a width of 480 gives 4.
		assertEquals(w / 100, overlay().width);
		assertEquals(0.01f, view(R.id.ibg).getAlpha(), 0.001f);
	}

	@Test
	public void shotTurnsTheFrameUprightUnderTheOverlayAndRePhotoGoesLive() {
		pick(0);
		shoot();
		Bitmap result = field("bitmap");
		View screen = view(R.id.screen);
		// The result is expected to be scaled to the screen's width, not to the preview size.
		assertEquals(screen.getWidth(), result.getWidth());
		// turned 90 degrees: the sensor's bright left half is now on top
		assertTrue(grey(result.getPixel(3, 3)) > 200);
		assertTrue(grey(result.getPixel(3, result.getHeight() - 3)) < 40);
		int middle = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
		// The centre lies under the centred overlay from thumbnail 0, so the test expects blue to
		// exceed red by more than 60 there, which the grey frame alone can't give.
		assertTrue(Color.blue(middle) > Color.red(middle) + 60);
		assertEquals(View.VISIBLE, view(R.id.iv).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.ok).getVisibility());
		// While the result is shown the shot button is hidden, so a second shot can't be taken
		// over it.
		assertEquals(View.INVISIBLE, view(R.id.shot).getVisibility());

		click(R.id.rePhoto);
		assertEquals(View.INVISIBLE, view(R.id.iv).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.shot).getVisibility());
		// Re-photo has to restart the preview, not just hide the result.
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Test
	public void okFinishesThePictureAndTheOverlayStaysPut() {
		pick(0);
		shoot();
		click(R.id.ok);
		assertEquals(View.VISIBLE, view(R.id.saveMenu).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.save).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.fat_btn).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.sizers).getVisibility());
		int left = overlay().leftMargin;
		drag(40, 40);
		// Once OK is pressed, drags no longer move the overlay.
		assertEquals(left, overlay().leftMargin);
	}

	@Test
	public void otherCameraIsOpenedAndItsShotIsMirrored() {
		pick(0);
		Camera back = camera();
		click(R.id.useOtherCamera);
		// The back camera must be released before the front one is opened.
		assertTrue(shadowOf(back).isReleased());
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());
		shoot();
		Bitmap result = field("bitmap");
		// The front camera's result is mirrored: the bright half is at the bottom, the reverse of
		// the back-camera test.
		assertTrue(grey(result.getPixel(3, 3)) < 40);
		assertTrue(grey(result.getPixel(3, result.getHeight() - 3)) > 200);

		activity.onBackPressed();
		pick(0);
		// The camera choice survives going back to the menu and picking again.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void pauseReleasesTheCameraAndResumeOpensItAgain() {
		// A camera is already open right after launch, before anything is picked.
		Camera before = camera();
		controller.pause();
		assertTrue(shadowOf(before).isReleased());
		controller.resume();
		// Resume has to open a new Camera rather than reuse the released one.
		assertNotSame(before, camera());
		assertFalse(shadowOf(camera()).isReleased());
	}
}
