/*
 * Round-trips a fully populated GeoLocObject through an Android Parcel under Robolectric, then
 * checks that every field survives, a null accuracy included, and that the restored object's
 * thumbnail text carries its coordinates.
 */
package io.cordova.geodyssey;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoLocObjectTest {
	@Test
	public void parcelsWholeAndGivesItsThumbnail() {
		GeoLocObject loc = new GeoLocObject();
		loc.setGUID("g");
		loc.setTimestampCreated(5);
		loc.setTimestampModified(6);
		loc.setNearestLocation("Town");
		loc.setLatitude(48.5);
		loc.setLongitude(-2.25);
		loc.setAccuracy(null);
		loc.setGroupID("grp");
		loc.setNote("n");
		loc.setTitle("t");
		loc.setPicPath("p");
		loc.setAddress("a");
		loc.setPROJ4JSON("j");
		Parcel parcel = Parcel.obtain();
		loc.writeToParcel(parcel, 0);
		// Rewinds the parcel so that CREATOR reads from the first written value instead of from
		// the end of the data.
		parcel.setDataPosition(0);
		GeoLocObject back = GeoLocObject.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals("g", back.getGUID());
		assertEquals(5, back.getTimestampCreated());
		assertEquals(6, back.getTimestampModified());
		assertEquals("Town", back.getNearestLocation());
		// A delta of 0 demands exact equality, which holds because 48.5 and -2.25 are exact in
		// binary.
		assertEquals(48.5, back.getLatitude(), 0);
		assertEquals(-2.25, back.getLongitude(), 0);
		assertNull(back.getAccuracy());
		assertEquals("grp", back.getGroupID());
		assertEquals("n", back.getNote());
		assertEquals("t", back.getTitle());
		assertEquals("p", back.getPicPath());
		assertEquals("a", back.getAddress());
		assertEquals("j", back.getPROJ4JSON());

		// The coordinates appear latitude first and comma separated, once as the center value and
		// once after a pipe.
		assertTrue(back.getThumbnail().contains("center=48.5,-2.25&"));
		assertTrue(back.getThumbnail().contains("|48.5,-2.25&"));
	}
}
