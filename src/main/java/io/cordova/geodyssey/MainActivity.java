/*
 * Hosts the map web page in a full-screen WebView and connects it to native code. onCreate
 * configures the WebView, installs the page-loading and browser-chrome clients and exposes a
 * JSInterface as "Android" before loading the page. GeoLocations is the shared store that those
 * JavaScript calls fill. A banner ad is loaded once, and while the activity is started a
 * background scheduler asks the UI thread every 120 seconds to show a loaded interstitial and then
 * load the next one. processJsReturnValue lets the page deliver values keyed by index to threads
 * waiting on jsReturnValueLock.
 */
package io.cordova.geodyssey;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends Activity {


	private String curURL="https://map-server.example";
	public WebView webview;
	private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Held so that inner classes such as WebViewClientSetup can build dialogs against this
     * activity.
     */
    Context context = this;
    
    private Handler handler = new Handler();

    private final AtomicInteger evalJsIndex = new AtomicInteger(0);
    /**
     * Guarded by jsReturnValueLock; entries are keyed by the index the page reports, and a later
     * value overwrites an earlier one for the same index.
     */
    private final Map<Integer, String> jsReturnValues = new HashMap<Integer, String>();
    private final Object jsReturnValueLock = new Object();
    /**
     * Static, so JSInterface can share the list without holding a reference to it, and the list
     * outlives any single activity instance.
     */
    public static List<GeoLocObject> GeoLocations = new ArrayList<GeoLocObject>();
    
    private AdView mAdView;
	private InterstitialAd mInterstitialAd;

    private ScheduledExecutorService scheduler;
	private boolean isVisible;

    
    
    /**
     * A callback function to be called when a javascript call is finished.
     * @param result
     * Must be called only by the Javascript side.
     */
    public void javascriptCallFinished(int result){
    }

    /**
     * Shows a text result in a short Toast.
     * @param text
     */
    public void changeText(String text){
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Process additional JS return values.
     * @param index
     * @param value
     */
    public void processJsReturnValue(int index, String value) {
        // Stores the value under the lock and calls notifyAll, so every thread waiting on
        // jsReturnValueLock wakes and can check whether its index has arrived.
        synchronized (jsReturnValueLock) {
            jsReturnValues.put(index, value);
            jsReturnValueLock.notifyAll();
        }
    }
    
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
    	mAdView= findViewById(R.id.adView);
	    AdRequest BannerAdRequest= new AdRequest.Builder().build();
    	mAdView.loadAd(BannerAdRequest);
    	
		if(curURL!=null){
			webview = findViewById(R.id.webView1);
			progressBar = findViewById(R.id.progress_bar);
	        webview.setWebViewClient(new WebViewClientSetup());
	        webview.getSettings().setUserAgentString(webview.getSettings().getUserAgentString() + " " + getString(R.string.user_agent_suffix));
	        webview.getSettings().setJavaScriptEnabled(true);
	        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	        // These two setters exist only from API 16, hence the version check; they stop pages
	        // loaded from file URLs from reading other files or other origins.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	            webview.getSettings().setAllowFileAccessFromFileURLs(false); 
	        	webview.getSettings().setAllowUniversalAccessFromFileURLs(false); 
	        }
	        webview.getSettings().setGeolocationEnabled(true);
	        webview.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
	        webview.getSettings().setAppCacheEnabled(true); 
	        webview.getSettings().setDatabaseEnabled(true); 
	        webview.getSettings().setDomStorageEnabled(true); 
	        webview.setWebChromeClient(new GeoWebChromeClient());
	        // Registered before loadUrl so the page's scripts can reach window.Android as soon as
	        // the page loads.
	        webview.addJavascriptInterface(new JSInterface(this, webview), "Android");
	        webview.loadUrl(curURL);
        }		
		// Loads the first interstitial so that one can be ready by the scheduler's first tick.
		prepareAd();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isVisible=true;
		// The null check stops a second onStart from creating another scheduler; the first run
		// waits 120 seconds and then repeats every 120.
		if(scheduler==null){
			scheduler=Executors.newSingleThreadScheduledExecutor();
			scheduler.scheduleAtFixedRate(new AdScheduleTask(), 120,120, TimeUnit.SECONDS);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// A shut-down executor cannot be reused, so the field is cleared and the next onStart
		// builds a new one.
		scheduler.shutdownNow();
		scheduler=null;
		isVisible=false;
	}
	
    /**
     * Runs on the scheduler's thread and only posts work to the UI thread, where the interstitial
     * calls are made.
     */
    private class AdScheduleTask implements Runnable {
		@Override
		public void run() {
			class ShowAdRunnable implements Runnable {
				@Override
				public void run() {
					if(mInterstitialAd.isLoaded()){
						mInterstitialAd.show();
					}
					// A new InterstitialAd replaces the old one after each attempt, whether or not
					// it was shown, so the next tick works with a fresh load.
					prepareAd();
				}
			}			
			MainActivity.this.runOnUiThread(new ShowAdRunnable());
		}
    }    

    
	public void WebViewSettings()
	{
	}
	public void prepareAd() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}
	private class WebViewClientSetup extends WebViewClient {

			

		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		        // Returning false makes the WebView load every navigated URL itself instead of
		        // handing it to another app.
		        return false;
		    }
		    
		    @Override
		    public void onLoadResource(WebView view, String url) {
		        // The dialog is created on the first resource load; nothing here resets it to
		        // null, so later loads reuse the same instance and don't reopen it.
		        if (progressDialog == null) {
		            progressDialog = new ProgressDialog(context);
		            progressDialog.setTitle("Loading...");
		            progressDialog.setMessage("Please wait.");
		            progressDialog.setCancelable(true);
		            progressDialog.setIndeterminate(true);
		            progressDialog.show();
		            progressBar.setVisibility(View.VISIBLE);
		        }
		    }

		    @Override
		    public void onPageFinished(WebView view, String url) {
		        // Dismisses only if the dialog is still showing, since it is cancelable and the
		        // user may already have closed it.
		        if (progressDialog.isShowing()) {
		            progressDialog.dismiss();
		        }
		        progressBar.setVisibility(View.GONE);
		    }
		    
		    

		    
		    
		    @Override
		    public void onReceivedError(WebView view, int errorCode,
		        String description, String failingUrl) {

		    	 // Replaces the failed page with the bundled error page in the same WebView.
		    	 view.loadUrl("file:///android_asset/site/error.html");
		    }
	}

	public class GeoWebChromeClient extends WebChromeClient {
		@Override
	    public void onGeolocationPermissionsShowPrompt(String origin,
	            GeolocationPermissions.Callback callback) {
	        // Grants geolocation to any origin that asks; the final false means the grant is not
	        // retained.
	        callback.invoke(origin, true, false);
	    }
		@Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            new AlertDialog.Builder(view.getContext())
                .setTitle("Message...")
                .setMessage(message)
                .setPositiveButton(
                		"OK", 
                		new AlertOkListener()
                	).create().show();
            // The alert is confirmed at once, so the page's script goes on without waiting for OK;
            // returning true tells the WebView that the alert was handled.
            result.confirm();
            return true;
        }

		/**
		 * Empty handler: pressing OK only dismisses the dialog.
		 */
		class AlertOkListener implements AlertDialog.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}
		class NoOpClickListener implements AlertDialog.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			}
	}
}
