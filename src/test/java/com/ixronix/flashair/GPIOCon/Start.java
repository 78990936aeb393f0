/*
 * Lets GPIOCon be driven by hand on a desktop JVM. main passes the card address and the taps on as
 * system properties and runs this class through JUnitCore, so that RobolectricTestRunner builds
 * the Android sandbox. run() then does the work inside it, and main turns the JUnit result into
 * the exit code.
 */
package com.ixronix.flashair.GPIOCon;

/*
 * The start: Robolectric stands in for the Android device that hosts GPIOCon. It opens GPIOCon,
 * prints where the picture and each button lie on the Screen view, dispatches each tap ("x y" in
 * view coordinates, from the arguments or a line of standard input) as ACTION_DOWN, prints the
 * app's log and the message of any alert (then presses its button), and at the end writes what
 * the Screen view draws to target/screen.png. -Dcard=HOST:PORT sends the card's requests there.
 */

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static void main(String[] args) {
		// The app asks for http://flashair/...: through a proxy the request goes to the card's address.
		String card = System.getProperty("card");
		if( card != null ){
			// Splitting at the last colon means the card value needs one: "localhost:8080" gives
			// host localhost and port 8080.
			System.setProperty("http.proxyHost", card.substring(0, card.lastIndexOf(':')));
			System.setProperty("http.proxyPort", card.substring(card.lastIndexOf(':') + 1));
		}
		// The test runs in Robolectric's own class loader, so the taps go to it as a property.
		System.setProperty("taps", String.join(" ", args));
		Result result = new JUnitCore().run(Start.class);
		for(Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		// The exit code is 0 only when run() passed, and 1 otherwise.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Sends the app's Log output, such as getString's failure message, to the console.
		ShadowLog.stream = System.out;
		// The request runs at once, and onPostExecute when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GPIOCon activity = Robolectric.buildActivity(GPIOCon.class).setup().get();
		Screen screen = activity.mScreen;

		System.out.println("GPIOCon open, mEnable=" + activity.mEnable + ", Screen view "
			+ screen.getWidth() + "x" + screen.getHeight());
		System.out.println("picture at " + screen.mDestRect.toShortString() + ", scale " + screen.mPictureRatio);
		// There are two entries per button, so length/2 buttons, and the int cast truncates the
		// view coordinates.
		for(int i = 0;i < screen.button_pos.length/2;i++){
			System.out.println("button " + i + " at "
				+ (int)(screen.button_pos[i*2]*screen.mPictureRatio + screen.mDestRect.left) + " "
				+ (int)(screen.button_pos[i*2+1]*screen.mPictureRatio + screen.mDestRect.top));
		}

		// With no arguments the property is empty and the split gives one empty string, so no pair
		// forms and the taps come from standard input instead.
		String[] args = System.getProperty("taps").trim().split("\\s+");
		List<String> taps = new ArrayList<>();
		// Numbers are paired in order and an odd last one is dropped: "10 20 30" gives only the
		// tap "10 20".
		for(int i = 0;i + 1 < args.length;i += 2)
			taps.add(args[i] + " " + args[i+1]);
		if( taps.isEmpty() ){
			System.out.println("taps: one \"x y\" a line, end with Ctrl-D");
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
			for(String line;(line = reader.readLine()) != null;)
				if( !line.trim().isEmpty() )
					taps.add(line.trim());
		}
		for(String tap : taps){
			// Each tap must hold two numbers, or else the indexing or parseFloat throws and the
			// test fails.
			String[] xy = tap.split("\\s+");
			System.out.println("tap " + xy[0] + " " + xy[1]);
			MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
			screen.dispatchTouchEvent(ev);
			// Idling runs the work the tap posted, such as onPostExecute, so any alert it shows is
			// there to check.
			ShadowLooper.idleMainLooper();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			if( alert != null && alert.isShowing() ){
				System.out.println("alert: " + shadowOf(alert).getMessage());
				alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				// The looper is idled again so that whatever the button does, such as finishing
				// the activity, happens before the check below.
				ShadowLooper.idleMainLooper();
				System.out.println("pressed " + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			}
			if( activity.isFinishing() ){
				System.out.println("GPIOCon closed");
				break;
			}
		}

		// The view is drawn after all the taps, so the image shows the final state, and
		// FileOutputStream needs the target folder to exist.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try( FileOutputStream out = new FileOutputStream("target/screen.png") ){
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/screen.png");
	}
}
