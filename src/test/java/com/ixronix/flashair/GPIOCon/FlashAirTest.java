/*
 * Checks GPIOCon end to end against a local server that records each request URI and answers with
 * whatever reply holds. The AsyncTask executor runs each request inline during a tap, and idling
 * the main looper then delivers the result, so every assertion can follow a tap at once.
 */
package com.ixronix.flashair.GPIOCon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The card is an HttpServer in the test, reached through the JVM's HTTP proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class FlashAirTest {
	private static final String CONNECTION_MESSAGE = "Flash Airと接続できません。\nWi-Fi設定を確認してください。";

	/**
	 * The server's handler thread appends while the test thread reads, hence a concurrent list.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Tests write it to make the card fail, and the handler thread reads it, so it is volatile.
	 */
	private volatile String reply = "OK";
	private HttpServer card;
	private GPIOCon activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS choose a free port, which is read back below for the proxy setting.
		card = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		card.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		card.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(card.getAddress().getPort()));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(GPIOCon.class).setup().get();
	}

	@After
	public void tearDown() {
		card.stop(0);
		// Cleared so that a later test in the same JVM does not send its requests through this
		// stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void tap(float x, float y) {
		activity.mScreen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * button_pos holds x,y pairs in picture pixels, and scaling by mPictureRatio and then shifting
	 * by mDestRect's corner gives the view point a user would touch.
	 */
	private void tapButton(int button_no) {
		Screen screen = activity.mScreen;
		tap(screen.button_pos[button_no*2]*screen.mPictureRatio + screen.mDestRect.left,
			screen.button_pos[button_no*2+1]*screen.mPictureRatio + screen.mDestRect.top);
	}

	private String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null both when no dialog was made and when the latest one was dismissed.
		return alert != null && alert.isShowing() ? shadowOf(alert).getMessage().toString() : null;
	}

	@Test
	public void tapOnAButtonSendsItsCommandOnceAndHighlightsIt() {
		tapButton(2);

		// Through a proxy the request line carries the absolute URL, which is why the full address
		// is recorded.
		assertEquals(List.of("http://flashair/command.cgi?op=190&CTRL=0x1F&DATA=5"), requests);
		assertEquals(2, activity.mScreen.button_no);
		assertNull(alertMessage());
	}

	@Test
	public void setAndClearButtonsChangeOneBit() {
		tapButton(7);
		tapButton(10);
		tapButton(14);

		assertEquals(3, requests.size());
		// Each DATA follows from the one before: 1, then 3 with a second bit set, then 2 with the
		// first bit cleared.
		assertTrue(requests.get(0).endsWith("DATA=1"));
		assertTrue(requests.get(1).endsWith("DATA=3"));
		assertTrue(requests.get(2).endsWith("DATA=2"));
	}

	@Test
	public void skippedButtonsMissesAndADisabledAppSendNothing() {
		tapButton(0);
		assertEquals(0, activity.mScreen.button_no);

		tap(5, 5);
		assertEquals(-1, activity.mScreen.button_no);

		activity.mEnable = false;
		tapButton(2);
		assertEquals(-1, activity.mScreen.button_no);

		assertTrue(requests.isEmpty());
	}

	@Test
	public void aCardThatFailsShowsTheConnectionAlert() {
		// A reply of "ok" is expected to pass without an alert, while "NG" below raises one.
		reply = "ok";
		tapButton(2);
		assertNull(alertMessage());

		reply = "NG";
		tapButton(4);
		assertEquals(CONNECTION_MESSAGE, alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(alertMessage());
		assertFalse(activity.isFinishing());

		// With the server gone the connection fails, getString returns an empty string, and the
		// same alert follows.
		card.stop(0);
		tapButton(5);
		assertEquals(CONNECTION_MESSAGE, alertMessage());
	}

	@Test
	public void dialogTypesAndMessages() {
		GPIOCon.ResultFlashAir(-2);
		assertEquals("Flash Airへのアップロードに失敗しました", alertMessage());

		// A type 1 dialog is expected to finish the activity when its positive button is pressed.
		GPIOCon.mDialog.show("終了しますか", 1, false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
