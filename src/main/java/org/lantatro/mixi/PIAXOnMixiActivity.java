/*
 * Shows a web page in a WebView with JavaScript on, and gives the page a GPS_JS object through
 * which its scripts read the device's latitude and longitude as strings. onCreate gets the
 * location service before it builds GPS_JS, whose constructor registers this activity for GPS
 * updates and polls the last known fix. onLocationChanged stores the first non-null fix in the
 * shared field loc and then unregisters. Each lat or lon call registers again, so a later fix
 * replaces the stored one. onDestroy removes the registration.
 */
package org.lantatro.mixi;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PIAXOnMixiActivity extends Activity implements LocationListener {

	private LocationManager locMana = null;
	private Location loc = null;
	private GPS_JS gps_js = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before GPS_JS is created, because its constructor uses locMana at once.
		this.locMana = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		this.gps_js = new GPS_JS(this);
 
		WebView webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setSavePassword(true);
		webview.getSettings().setSupportMultipleWindows(true);
		// Starts the page at 50 percent zoom.
		webview.setInitialScale(50);
		
		webview.setWebViewClient(new WebViewClient());
		// Exposes the location to the page's JavaScript as "mixipiax"
		webview.addJavascriptInterface(gps_js, "mixipiax");

		webview.loadUrl("http://platform001.mixi.jp/run_appli.pl?id=2102");
		setContentView(webview);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locMana.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			this.loc = location;
			// Stops after one fix, so the stored value stays fixed until lat or lon registers
			// again.
			this.locMana.removeUpdates(this);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	class GPS_JS {
		private LocationListener locLis = null;

		public GPS_JS(LocationListener locLis) {
			this.locLis = locLis;
			int count = 0;
			// Tries at most twice, sleeping 100 ms each time, so onCreate blocks for about 200 ms
			// when no cached fix exists.
			while (loc == null && count < 2) {

				locMana.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						0, 0, locLis);

				loc = locMana.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				try {
					Thread.sleep(100);
					count++;
				} catch (InterruptedException e) {
				}
			}
		}

		public String lat() {
			locMana.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					this.locLis);
			// Falls back to a fixed position when no fix is available
			return (loc == null) ? "35.647462" : String.valueOf(loc
					.getLatitude());
		}

		public String lon() {
			locMana.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					this.locLis);
			return (loc == null) ? "140.035064" : String.valueOf(loc.getLongitude());
		}
	}

	class LoginWebViewClient extends WebViewClient {
	}
}
