/*
 * Bridges the web page and the activity: MainActivity registers an instance on the WebView under
 * the name "Android", and the page calls its @JavascriptInterface methods. Most methods parse
 * GeoJSON-like strings into GeoLocObject instances and add, remove or look them up in the static
 * list MainActivity.GeoLocations, which both classes share. The rest forward results or text to
 * the hosting activity. Failures show up as short Toasts and are not thrown back to the page.
 */
package io.cordova.geodyssey;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

/** Instantiate the interface and set the context */
public class JSInterface {
	/**
	 * parentActivity stays null unless the context is a MainActivity; setResult, calcSomething and
	 * processReturnValue dereference it.
	 */
	Context mContext;
	protected MainActivity parentActivity;
	protected WebView mWebView;

	public JSInterface(Context c, WebView v) {
		mContext = c;
		mWebView=v;
		if (c instanceof MainActivity) {
			parentActivity = (MainActivity) c;
		}
	}

	/** Called from Javascript when a call has finished. */
	@JavascriptInterface
	public void setResult(int result) {
		Log.v("mylog", "JavaScriptHandler.setResult is called : "+result);
		parentActivity.javascriptCallFinished(result);
	}

	/** Some example: simple calculation done in Java code */
	@JavascriptInterface
	public void calcSomething(int x, int y) {
		parentActivity.changeText("Result is : " + (x * y));
	}

	/**Example of a more complex procedure: modifying a String.*/
	@JavascriptInterface
	public String modifyString(String inputString) {
		return inputString + " from Java side";
	}

	/** Process return values. 
	 * @param index : the unique index used to query this value.
	 * @param returnValue : the value in string format. */
	@JavascriptInterface
	public void processReturnValue(int index, String returnValue){
		parentActivity.processJsReturnValue(index, returnValue);
	}

	@JavascriptInterface
	public void getJSONTData(String jsonClass) {
		// The list is replaced, not merged: it is cleared before parsing, so a failure partway
		// through leaves only the features read before the error.
		MainActivity.GeoLocations.clear();
		try {
			JSONArray jsonArray = new JSONArray(jsonClass);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				GeoLocObject curLoc = new GeoLocObject();
				JSONObject explrObject = new JSONObject(jsonArray.getString(i));

				// GeoJSON orders coordinates as [longitude, latitude], so index 1 is latitude and
				// index 0 is longitude.
				double lat = explrObject.getJSONObject("geometry")
						.getJSONArray("coordinates").getDouble(1);
				curLoc.setLatitude(lat);

				double lon = explrObject.getJSONObject("geometry")
						.getJSONArray("coordinates").getDouble(0);
				curLoc.setLongitude(lon);

				
				MainActivity.GeoLocations.add(curLoc);
			}
			
			// Shows the first feature's raw JSON; an empty array makes getString(0) throw, and the
			// catch turns that into an error Toast.
			Toast.makeText(mContext, jsonArray.getString(0),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@JavascriptInterface
	public void getNewGeoLocFromMap(String jsonClass) {
		Long tsLong = System.currentTimeMillis();
		try {
			GeoLocObject curLoc = new GeoLocObject();
			JSONObject explrObject = new JSONObject(jsonClass);

			curLoc.setGUID(explrObject.getJSONObject("properties").getString("guid"));
			
			curLoc.setTimestampCreated(tsLong);
			curLoc.setTimestampModified(tsLong);
			
			double acc = explrObject.getJSONObject("properties").getDouble("accuracy");
			curLoc.setAccuracy(acc);

			double lat = explrObject.getJSONObject("geometry")
					.getJSONArray("coordinates").getDouble(1);
			curLoc.setLatitude(lat);

			double lon = explrObject.getJSONObject("geometry")
					.getJSONArray("coordinates").getDouble(0);
			curLoc.setLongitude(lon);

			
			// Reached only after every field has parsed, so input missing guid, accuracy or
			// coordinates throws and adds nothing to the list.
			MainActivity.GeoLocations.add(curLoc);
			
		} catch (Exception e) {
			Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}


	@JavascriptInterface
	public void deleteMarker(String id) {
		// Removes only the first location whose trimmed guid matches; other entries with the same
		// guid remain.
		GeoLocObject _location=findGeoLocById(id);
		if(_location != null)
			MainActivity.GeoLocations.remove(_location);
	}
	
	/**
	 * Linear scan that compares trimmed guids and returns the first match, or null when none
	 * matches.
	 */
	private GeoLocObject findGeoLocById(String id) {
	    for (GeoLocObject GeoLoc : MainActivity.GeoLocations) {
	       if (GeoLoc.getGUID().trim().equals(id.trim())) {
	           return GeoLoc;
	       }
	    }
	    return null;
	}
	
	@JavascriptInterface
	public void getLocation(String url) {
		Toast.makeText(mContext, url, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Same parsing as getNewGeoLocFromMap but without timestamps or accuracy, so those stay 0; the
	 * method returns an empty string in every case.
	 */
	@JavascriptInterface
	public String AddMarkerToList(String jsonClass) {
		try {
			GeoLocObject curLoc = new GeoLocObject();
			JSONObject explrObject = new JSONObject(jsonClass);

			curLoc.setGUID(explrObject.getJSONObject("properties").getString("guid"));
			
			double lat = explrObject.getJSONObject("geometry")
					.getJSONArray("coordinates").getDouble(1);
			curLoc.setLatitude(lat);

			double lon = explrObject.getJSONObject("geometry")
					.getJSONArray("coordinates").getDouble(0);
			curLoc.setLongitude(lon);
			
			MainActivity.GeoLocations.add(curLoc);
			
		} catch (Exception e) {
			Toast.makeText(mContext, "AddMarkerToList"+e.toString(), Toast.LENGTH_SHORT).show();
		}
		return "";
	}

	/** Returns the JSON of the first location with the clicked guid, or the guid itself if none matches. */
	@JavascriptInterface
	public String identifyFeature(String jsonClass) {
		String strJSONGeoLoc="";
		try {
			JSONObject explrObject = new JSONObject(jsonClass);

			String clickedGUID = explrObject.getString("guid");
			// The clicked guid is the fallback result. The comparison below is exact, with no
			// trimming, unlike findGeoLocById. If the input fails to parse, the empty initial
			// string is returned.
			strJSONGeoLoc = clickedGUID;
			for(GeoLocObject loc : MainActivity.GeoLocations){
				if(loc.getGUID().equals(clickedGUID)){
					strJSONGeoLoc= loc.toJSON().toString();
					break;
				}
			}
			
		} catch (Exception e) {
			Toast.makeText(mContext, "IdentifyFeature"+e.toString(), Toast.LENGTH_SHORT).show();
		}
		return strJSONGeoLoc;
	}
}
