/*
 * Builds MainActivity through Robolectric's lifecycle and checks its WebView wiring: the loaded
 * map URL, the web settings, the bridge, and the client callbacks for loading, errors, location
 * prompts and alerts. The last test runs the interstitial ad task by hand, then stops the activity
 * and checks that the scheduler is shut down and released. A reflection helper, also used by
 * JSInterfaceTest, reads private fields.
 */
package io.cordova.geodyssey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webview;

	@Before
	public void startApp() {
		// setup() drives create, start and resume, so the page is already requested and the
		// clients are attached before each test.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webview = activity.webview;
	}

	/**
	 * getDeclaredField sees only fields declared on the runtime class itself, so an inherited
	 * field throws NoSuchFieldException.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void startsTheMapPageWithTheBridge() {
		ShadowWebView shadow = shadowOf(webview);
		assertSame(webview, activity.findViewById(R.id.webView1));
		assertEquals("https://map-server.example", shadow.getLastLoadedUrl());
		assertTrue(webview.getSettings().getJavaScriptEnabled());
		// File URLs may reach neither other files nor other origins, while JavaScript and DOM
		// storage stay on for the map page.
		assertFalse(webview.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(webview.getSettings().getAllowUniversalAccessFromFileURLs());
		assertTrue(webview.getSettings().getDomStorageEnabled());
		// The suffix follows a single space, so the stock user agent stays in front.
		assertTrue(webview.getSettings().getUserAgentString().endsWith(" " + activity.getString(R.string.user_agent_suffix)));
		assertTrue(shadow.getJavascriptInterface("Android") instanceof JSInterface);
		assertTrue(activity.findViewById(R.id.progress_bar) instanceof ProgressBar);
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void showsProgressWhileLoadingAndKeepsLinks() {
		ShadowWebView shadow = shadowOf(webview);
		View progressBar = activity.findViewById(R.id.progress_bar);
		// Loading any resource raises both a ProgressDialog titled "Loading..." and the inline
		// progress bar, and onPageFinished hides both.
		shadow.getWebViewClient().onLoadResource(webview, "http://map-server.example/map.js");
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Loading...", shadowOf(dialog).getTitle());
		assertEquals(View.VISIBLE, progressBar.getVisibility());

		shadow.getWebViewClient().onPageFinished(webview, "http://map-server.example");
		assertFalse(dialog.isShowing());
		assertEquals(View.GONE, progressBar.getVisibility());
		// false lets the WebView open the link itself rather than handing it elsewhere.
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webview, "http://map-server.example/other"));
	}

	@Test
	public void loadErrorShowsTheBundledErrorPage() throws Exception {
		shadowOf(webview).getWebViewClient().onReceivedError(webview, -2, "offline", "http://map-server.example");
		assertEquals("file:///android_asset/site/error.html", shadowOf(webview).getLastLoadedUrl());
		// Throws IOException, failing the test, if the error page is not bundled in the assets.
		activity.getAssets().open("site/error.html").close();
	}

	@Test
	public void grantsThePagesLocationPrompt() {
		final Object[] answer = new Object[3];
		shadowOf(webview).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://map-server.example",
				(origin, allow, retain) -> { answer[0] = origin; answer[1] = allow; answer[2] = retain; });
		// Location is allowed for this origin but not retained, so the page is asked again next
		// time.
		assertArrayEquals(new Object[] {"http://map-server.example", true, false}, answer);
	}

	@Test
	public void pageAlertShowsANativeDialogAndConfirms() {
		final boolean[] confirmed = new boolean[1];
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		// true marks the alert as handled natively. The JsResult is already confirmed when this
		// returns, without OK being clicked.
		assertTrue(shadowOf(webview).getWebChromeClient().onJsAlert(webview, "http://map-server.example", "Saved", result));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Message...", shadowOf(dialog).getTitle());
		assertEquals("Saved", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertTrue(confirmed[0]);
	}

	@Test
	public void scheduledTaskShowsTheInterstitialUntilStopped() throws Exception {
		ScheduledExecutorService scheduler = (ScheduledExecutorService) field(activity, "scheduler");
		InterstitialAd shownAd = (InterstitialAd) field(activity, "mInterstitialAd");
		assertTrue(shownAd.isLoaded());

		// AdScheduleTask is a private inner class, so its constructor takes the enclosing
		// MainActivity and must be made accessible.
		Constructor<?> task = Class.forName("io.cordova.geodyssey.MainActivity$AdScheduleTask").getDeclaredConstructor(MainActivity.class);
		task.setAccessible(true);
		Thread schedulerThread = new Thread((Runnable) task.newInstance(activity));
		schedulerThread.start();
		// join waits for the task to finish, and idling the main looper then runs any work it
		// queued there before the checks.
		schedulerThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shownAd.isLoaded());
		InterstitialAd nextAd = (InterstitialAd) field(activity, "mInterstitialAd");
		assertNotSame(shownAd, nextAd);
		assertTrue(nextAd.isLoaded());

		// The scheduler is captured before stop because stop must both shut it down and null the
		// field.
		controller.stop();
		assertTrue(scheduler.isShutdown());
		assertNull(field(activity, "scheduler"));
	}
}
