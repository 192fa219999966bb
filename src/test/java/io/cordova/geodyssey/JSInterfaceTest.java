/*
 * Drives the bridge object that MainActivity registers on its WebView under the name "Android",
 * calling its methods directly and checking their effects: log lines, toasts, returned strings and
 * the shared static GeoLocations list. Each test starts with an emptied list and a freshly set up
 * activity, and seeds entries through a helper that appends straight to that list.
 */
package io.cordova.geodyssey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JSInterfaceTest {
	private MainActivity activity;
	private JSInterface android;

	@Before
	public void startApp() {
		// GeoLocations is static, so entries would leak from one test into the next without this
		// clear.
		MainActivity.GeoLocations.clear();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		android = (JSInterface) shadowOf(activity.webview).getJavascriptInterface("Android");
	}

	/**
	 * Adds to the shared list as a side effect and returns the stored object, so callers can set
	 * more fields on it.
	 */
	private static GeoLocObject location(String guid, long created) {
		GeoLocObject loc = new GeoLocObject();
		loc.setGUID(guid);
		loc.setTimestampCreated(created);
		MainActivity.GeoLocations.add(loc);
		return loc;
	}

	@Test
	public void simpleCallsReachTheActivity() throws Exception {
		android.setResult(3);
		assertEquals("JavaScriptHandler.setResult is called : 3", ShadowLog.getLogsForTag("mylog").get(0).msg);

		android.calcSomething(6, 7);
		assertEquals("Result is : 42", ShadowToast.getTextOfLatestToast());

		assertEquals("hi from Java side", android.modifyString("hi"));

		android.processReturnValue(5, "done");
		// The private jsReturnValues map is read by reflection, and the value sits under key 5,
		// the id that was passed.
		assertEquals("done", ((Map<?, ?>) MainActivityTest.field(activity, "jsReturnValues")).get(5));
	}

	@Test
	public void getJSONTDataReplacesTheLocations() {
		location("old", 1);
		String first = "{\"geometry\":{\"coordinates\":[10.5,50.25]}}";
		// Coordinates are longitude then latitude, so [10.5,50.25] gives latitude 50.25 and
		// longitude 10.5. The "old" entry disappears, so the list is replaced rather than
		// extended.
		android.getJSONTData("[" + first + ",{\"geometry\":{\"coordinates\":[-3,40]}}]");
		assertEquals(2, MainActivity.GeoLocations.size());
		assertEquals(50.25, MainActivity.GeoLocations.get(0).getLatitude(), 0);
		assertEquals(10.5, MainActivity.GeoLocations.get(0).getLongitude(), 0);
		assertEquals(40, MainActivity.GeoLocations.get(1).getLatitude(), 0);
		assertEquals(first, ShadowToast.getTextOfLatestToast());

		android.getJSONTData("[]");
		assertTrue(MainActivity.GeoLocations.isEmpty());
		// An empty array still empties the list, and the toast then carries a JSONException
		// message instead of a feature.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("org.json.JSONException"));
	}

	@Test
	public void mapFeaturesAreAddedWithLongitudeFirst() {
		long before = System.currentTimeMillis();
		android.getNewGeoLocFromMap("{\"properties\":{\"guid\":\"g1\",\"accuracy\":12.5},\"geometry\":{\"coordinates\":[1.5,2.5]}}");
		assertEquals("", android.AddMarkerToList("{\"properties\":{\"guid\":\"g2\"},\"geometry\":{\"coordinates\":[3.5,4.5]}}"));

		GeoLocObject fromMap = MainActivity.GeoLocations.get(0);
		assertEquals("g1", fromMap.getGUID());
		assertEquals(12.5, fromMap.getAccuracy(), 0);
		assertEquals(2.5, fromMap.getLatitude(), 0);
		assertEquals(1.5, fromMap.getLongitude(), 0);
		assertTrue(fromMap.getTimestampCreated() >= before);
		// Both timestamps are taken from the clock at insertion and are equal, so a fresh entry
		// counts as never modified.
		assertEquals(fromMap.getTimestampCreated(), fromMap.getTimestampModified());

		GeoLocObject marker = MainActivity.GeoLocations.get(1);
		assertEquals("g2", marker.getGUID());
		assertEquals(4.5, marker.getLatitude(), 0);
		assertEquals(3.5, marker.getLongitude(), 0);

		// A feature with no properties object is not added, so the list stays at two. A toast
		// naming AddMarkerToList appears, yet the return value is still empty.
		assertEquals("", android.AddMarkerToList("{\"geometry\":{\"coordinates\":[0,0]}}"));
		assertEquals(2, MainActivity.GeoLocations.size());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("AddMarkerToList"));
	}

	@Test
	public void deleteMarkerRemovesTheLocationWithTheGivenGuid() {
		GeoLocObject kept = location("a", 0);
		location("b", 0);
		android.deleteMarker("b");
		assertEquals(1, MainActivity.GeoLocations.size());
		assertSame(kept, MainActivity.GeoLocations.get(0));
	}

	@Test
	public void getLocationAndIdentifyFeature() throws Exception {
		android.getLocation("http://map-server.example/place");
		assertEquals("http://map-server.example/place", ShadowToast.getTextOfLatestToast());

		location("a", 1).setAddress("Main Street");
		// Two entries share guid "a", and the first in list order wins, hence Main Street. An
		// unknown guid comes back unchanged as plain text, not JSON.
		location("a", 2).setAddress("Second Street");
		JSONObject found = new JSONObject(android.identifyFeature("{\"guid\":\"a\"}"));
		assertEquals("a", found.getString("guid"));
		assertEquals("Main Street", found.getString("address"));
		assertEquals("zz", android.identifyFeature("{\"guid\":\"zz\"}"));
	}
}
