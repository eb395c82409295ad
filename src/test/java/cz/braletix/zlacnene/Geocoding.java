package cz.braletix.zlacnene;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoding service. Robolectric's own Geocoder shadow leaves the by-name lookup that
 * the app calls to the real service on SDK 35, so this one answers it from a given list.
 */
@Implements(Geocoder.class)
public class Geocoding {
	public static List<Address> found = Collections.emptyList();

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		return found;
	}
}
