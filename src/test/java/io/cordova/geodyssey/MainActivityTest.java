package io.cordova.geodyssey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webview;

	@Before
	public void startApp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webview = MainActivity.webview;
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void startsTheMapPageWithTheBridge() {
		ShadowWebView shadow = shadowOf(webview);
		assertSame(webview, activity.findViewById(R.id.webView1));
		assertEquals("http://map-server.example", shadow.getLastLoadedUrl());
		assertTrue(webview.getSettings().getJavaScriptEnabled());
		assertTrue(webview.getSettings().getDomStorageEnabled());
		assertTrue(webview.getSettings().getUserAgentString().endsWith(" " + activity.getString(R.string.user_agent_suffix)));
		assertTrue(shadow.getJavascriptInterface("Android") instanceof JSInterface);
		assertTrue(activity.findViewById(R.id.progress_bar) instanceof ProgressBar);
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void scheduledTaskShowsTheInterstitialUntilStopped() throws Exception {
		ScheduledExecutorService scheduler = (ScheduledExecutorService) field(activity, "scheduler");
		InterstitialAd shownAd = (InterstitialAd) field(activity, "mInterstitialAd");
		assertTrue(shownAd.isLoaded());

		Constructor<?> task = Class.forName("io.cordova.geodyssey.MainActivity$AdScheduleTask").getDeclaredConstructor(MainActivity.class);
		task.setAccessible(true);
		Thread schedulerThread = new Thread((Runnable) task.newInstance(activity));
		schedulerThread.start();
		schedulerThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shownAd.isLoaded());
		InterstitialAd nextAd = (InterstitialAd) field(activity, "mInterstitialAd");
		assertNotSame(shownAd, nextAd);
		assertTrue(nextAd.isLoaded());

		controller.stop();
		assertTrue(scheduler.isShutdown());
		assertNull(field(activity, "scheduler"));
	}
}
