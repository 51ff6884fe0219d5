/*
 * Robolectric tests check that the launcher intent opens PIAXOnMixiActivity, whose content view is
 * a WebView set up for the web app. They also check that the WebView's "mixipiax" JavaScript
 * interface reports coordinates from the GPS provider. start() builds the activity from the launch
 * intent, and position() reads the interface as "lat lon". Location fixes come from the shadow
 * location manager.
 */
package org.lantatro.mixi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.*;
import android.os.Looper;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class PIAXOnMixiActivityTest {

	private final ShadowLocationManager gps = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
	/**
	 * A new Location has latitude and longitude 0.0, so unset coordinates print as "0.0".
	 */
	private final Location fix = new Location(LocationManager.GPS_PROVIDER);

	private WebView start() {
		var launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("org.lantatro.mixi");
		// Fails early if the launcher intent resolves to another activity.
		assertEquals(PIAXOnMixiActivity.class.getName(), launch.getComponent().getClassName());
		return (WebView) shadowOf(Robolectric.buildActivity(PIAXOnMixiActivity.class, launch).setup().get()).getContentView();
	}

	private String position(WebView webview) {
		var mixipiax = (PIAXOnMixiActivity.GPS_JS) shadowOf(webview).getJavascriptInterface("mixipiax");
		return mixipiax.lat() + " " + mixipiax.lon();
	}

	@Test
	public void startsWebAppFromLauncher() {
		var webview = start();
		var settings = webview.getSettings();
		assertTrue(settings.getJavaScriptEnabled() && settings.getJavaScriptCanOpenWindowsAutomatically());
		assertTrue(settings.getSavePassword() && settings.supportMultipleWindows());
		assertEquals("http://platform001.mixi.jp/run_appli.pl?id=2102", shadowOf(webview).getLastLoadedUrl());
		assertNotNull(shadowOf(webview).getWebViewClient());
	}

	@Test
	public void givesFixOrFallbackToPage() {
		// With no last-known fix the page gets fixed fallback coordinates; once a fix with
		// latitude 1.5 exists, a new activity reports "1.5 0.0".
		assertEquals("35.647462 140.035064", position(start()));
		fix.setLatitude(1.5);
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		assertEquals("1.5 0.0", position(start()));
	}

	@Test
	public void keepsEachNewFix() {
		var webview = start();
		gps.simulateLocation(fix);
		// Idling the main looper delivers the simulated fix to registered listeners.
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(PIAXOnMixiActivity.class).setup().destroy();
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
		assertEquals("0.0 0.0", position(webview));
		gps.getLocationUpdateListeners().get(0).onLocationChanged((Location) null);
		assertEquals("0.0 0.0", position(webview));
	}
}
