/*
 * Checks two rules of the leaflet types without a server. getDistanceWithUnit must give an empty
 * string for any distance that is unknown or too large, and a LeafletDetail must come back
 * unchanged after a trip through a Parcel.
 */
package cz.braletix.zlacnene.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeafletRulesTest {

	@Test
	public void distanceIsShownWithItsUnitOnlyWhenKnownAndUnderTheLimit() {
		CLeaflet.Leaflet leaflet = new CLeaflet.Leaflet();
		leaflet.distance = 1.5f;
		assertEquals("1.5 km", leaflet.getDistanceWithUnit());
		leaflet.distance = 0f;
		assertEquals("", leaflet.getDistanceWithUnit());
		// A distance exactly at distanceLimit is hidden too, so a distance is shown only when it
		// is strictly below the limit.
		leaflet.distance = (float) CCore.DevicePosition.distanceLimit;
		assertEquals("", leaflet.getDistanceWithUnit());
		// NaN counts as an unknown distance and gives an empty string, the same as 0.
		leaflet.distance = Float.NaN;
		assertEquals("", leaflet.getDistanceWithUnit());
	}

	@Test
	public void leafletDetailSurvivesAParcelRoundTrip() {
		CLeaflet.LeafletDetail detail = new CLeaflet.LeafletDetail();
		detail.id = 7;
		detail.seller_id = 3;
		detail.seller = "Billa";
		detail.image_url = "http://127.0.0.1/letaky/7/s1.png";
		detail.valid = "1. 12. – 7. 12.";
		detail.pages = new String[] { "a/l1.png", "a/l2.png" };
		Parcel parcel = Parcel.obtain();
		detail.writeToParcel(parcel, 0);
		// The read position goes back to 0 after writing, or createFromParcel would start reading
		// past the data.
		parcel.setDataPosition(0);
		CLeaflet.LeafletDetail copy = CLeaflet.LeafletDetail.CREATOR.createFromParcel(parcel);
		assertEquals(detail.toString(), copy.toString());
		// pages is compared on its own because an array's toString gives its identity, not its
		// contents.
		assertArrayEquals(detail.pages, copy.pages);
	}
}
