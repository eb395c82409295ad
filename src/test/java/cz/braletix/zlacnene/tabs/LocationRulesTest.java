/*
 * Tests the location settings table and how LocationServices picks a position: a live fix, then a
 * stored manual address over it, then none once location is turned off. One test switches the
 * default locale to Czech to cover decimal commas, and the locale is restored after every test.
 */
package cz.braletix.zlacnene.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cz.braletix.zlacnene.AppHost;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.db.CLocation;
import cz.braletix.zlacnene.setup.Address;
import cz.braletix.zlacnene.setup.LocationType;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocationRulesTest extends AppHost {
	private final Context app = RuntimeEnvironment.getApplication();
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void theLocationTableKeepsOneRowAndReadsDecimalCommas() {
		// Czech formatting writes decimals with a comma, which is what the raw insert below
		// imitates.
		Locale.setDefault(new Locale("cs", "CZ"));
		CLocation location = new CLocation(app);
		assertNull(location.getArchivedAddress());
		// An empty table reads as automatic location.
		assertEquals(LocationType.LOCATION_AUTOMATIC, location.getType());
		location.setType(LocationType.LOCATION_NO_LOCATION);
		assertEquals(LocationType.LOCATION_NO_LOCATION, location.getType());

		// Address takes longitude before latitude: 16.608 is Brno's longitude and 49.195 its
		// latitude, as the asserts below show.
		location.addArchivedAddress(new Address(LocationType.LOCATION_MANUAL, 16.608f, 49.195f, "Brno"));
		Address stored = location.getArchivedAddress();
		assertEquals(49.195f, stored.latitude, 0.0001f);
		assertEquals(16.608f, stored.longitude, 0.0001f);
		assertEquals("Brno", stored.address);

		// Writing a second row with comma decimals straight into the database turns the readings
		// back to the automatic type with no address. The earlier NO_LOCATION type and the Brno
		// address are therefore no longer returned.
		location.c.sqlDb.execSQL("INSERT INTO LocationSettings(type, address, longitude, latitude) VALUES(?, ?, ?, ?)",
				new Object[] { LocationType.LOCATION_MANUAL, "Praha", "14,4", "50,1" });
		assertEquals(LocationType.LOCATION_AUTOMATIC, location.getType());
		assertNull(location.getArchivedAddress());
	}

	@Test
	public void thePositionComesFromTheFixTheStoredAddressOrNowhere() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		CLocation location = new CLocation(app);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		LocationServices services = new LocationServices(lm, location);
		services.startLocation();
		// No fix has arrived yet, so there is no position even with the network provider enabled.
		assertNull(services.getLocationData(app));

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(50.08);
		fix.setLongitude(14.42);
		shadowOf(lm).simulateLocation(fix);
		settle();
		CCore.DevicePosition automatic = services.getLocationData(app);
		assertEquals(50.08, automatic.lat, 0.0001);
		assertEquals(14.42, automatic.lon, 0.0001);

		location.addArchivedAddress(new Address(LocationType.LOCATION_MANUAL, 16.608f, 49.195f, "Brno"));
		// A stored manual address outranks the live fix: the latitude now reads Brno's 49.195
		// instead of 50.08.
		assertEquals(49.195, services.getLocationData(app).lat, 0.0001);

		location.setType(LocationType.LOCATION_NO_LOCATION);
		// NO_LOCATION gives null even though both a fix and an address are present.
		assertNull(services.getLocationData(app));
	}
}
