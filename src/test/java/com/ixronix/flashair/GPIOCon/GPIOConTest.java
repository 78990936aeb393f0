/*
 * Opens GPIOCon under Robolectric with native graphics, so drawing yields real pixels, and checks
 * how Screen fits its 288x604 picture into the frame and where it draws it.
 */
package com.ixronix.flashair.GPIOCon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GPIOConTest {
	@Test
	public void opensWithThePictureFittedToTheHeight() {
		GPIOCon activity = Robolectric.buildActivity(GPIOCon.class).setup().get();
		Screen screen = activity.mScreen;

		assertTrue(activity.mEnable);
		assertEquals(288, screen.img.getWidth());
		assertEquals(604, screen.img.getHeight());
		// Frame 320x470: max 256x342, so the height limits: 342 high, 342*288/604 = 163 wide.
		assertEquals(new Rect(78, 32, 241, 374), screen.mDestRect);

		// The view is drawn into a bitmap: its top-left corner, outside the picture, should match
		// the picture's corner pixel, and the view point (160,203), the centre of mDestRect,
		// should match the picture's centre.
		Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shown));
		assertEquals(screen.img.getPixel(0, 0), shown.getPixel(0, 0));
		assertEquals(screen.img.getPixel(144, 302), shown.getPixel(160, 203));
	}

	@Test
	@Config(qualifiers = "w320dp-h1000dp")
	public void aTallFrameFitsThePictureToTheWidth() {
		Screen screen = Robolectric.buildActivity(GPIOCon.class).setup().get().mScreen;

		// Frame 320x1000: max 256x808, so the width limits: 256 wide, 256*604/288 = 536 high.
		assertEquals(new Rect(32, 200, 288, 736), screen.mDestRect);
		// Because the width limits, the ratio scales the picture's 288 pixels to 256, about 0.889.
		assertEquals(256f/288f, screen.mPictureRatio, 1e-6f);
	}
}
