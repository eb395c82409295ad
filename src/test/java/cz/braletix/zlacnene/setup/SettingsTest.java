/*
 * Drives the location settings: choosing a location type in Settings, searching a manual address
 * through AddressSearchResults, and the alerts for no matches and no connection. It also checks
 * how a stored manual address changes the closest leaflets and the product sort list. Geocoding is
 * installed as a Robolectric shadow, and tests set Geocoding.found to the addresses a search
 * should return. The chosen type and address are read back through CLocation.
 */
package cz.braletix.zlacnene.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import cz.braletix.zlacnene.AppHost;
import cz.braletix.zlacnene.Geocoding;
import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.db.CLocation;
import cz.braletix.zlacnene.leaflets.LeafletsTabHost;
import cz.braletix.zlacnene.leaflets.TabClosest;
import cz.braletix.zlacnene.products.ProductsTabHost;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@Config(shadows = Geocoding.class)
public class SettingsTest extends AppHost {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the message of the most recently shown AlertDialog.
	 */
	private static String alert() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	/**
	 * A fixed Brno address that the shadowed geocoder returns. Its line, postal code and country
	 * make up the row text checked later.
	 */
	private static android.location.Address brno() {
		android.location.Address brno = new android.location.Address(new Locale("cs", "CZ"));
		brno.setAddressLine(0, "Náměstí Svobody");
		brno.setPostalCode("60200");
		brno.setCountryName("Česko");
		brno.setLatitude(49.195);
		brno.setLongitude(16.608);
		return brno;
	}

	@Test
	public void theSettingsIconOpensSettingsWhereApplyStoresTheChosenType() {
		LeafletsTabHost leaflets = open(LeafletsTabHost.class);
		leaflets.findViewById(R.id.settings).performClick();
		Settings settings = open(Settings.class, shadowOf(leaflets).getNextStartedActivity());
		Spinner types = (Spinner) settings.findViewById(R.id.locationSpinner);
		// Spinner positions match the LocationType constants, and automatic is selected by
		// default.
		assertEquals(LocationType.LOCATION_AUTOMATIC, types.getSelectedItemPosition());
		assertEquals(app.getString(R.string.automatic_location_about), text(settings.findViewById(android.R.id.content), R.id.locationAbout));

		// The about text follows the spinner before anything is applied.
		types.setSelection(LocationType.LOCATION_NO_LOCATION);
		settle();
		assertEquals(app.getString(R.string.no_location_about), text(settings.findViewById(android.R.id.content), R.id.locationAbout));
		// Apply stores the chosen type through CLocation and finishes Settings. A newly opened
		// Settings shows the stored type.
		settings.findViewById(R.id.applyButton).performClick();
		assertEquals(LocationType.LOCATION_NO_LOCATION, new CLocation(app).getType());
		assertTrue(settings.isFinishing());

		settings = open(Settings.class);
		assertEquals(LocationType.LOCATION_NO_LOCATION, ((Spinner) settings.findViewById(R.id.locationSpinner)).getSelectedItemPosition());
	}

	@Test
	public void aManualAddressIsSearchedPickedAndShownBack() {
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();
		((Spinner) settings.findViewById(R.id.locationSpinner)).setSelection(LocationType.LOCATION_MANUAL);
		settle();
		View search = settings.findViewById(R.id.searchButton);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.address).getVisibility());
		search.performClick();
		// Searching with an empty address shows the please_enter_product_name message.
		assertEquals(app.getString(R.string.please_enter_product_name), alert());

		((EditText) settings.findViewById(R.id.address)).setText("Brno");
		Geocoding.found = Arrays.asList(brno());
		search.performClick();
		Intent toResults = shadowOf(settings).getNextStartedActivity();
		// The typed address is handed to AddressSearchResults in the LOCATION extra.
		assertEquals("Brno", toResults.getStringExtra("LOCATION"));
		AddressSearchResults results = open(AddressSearchResults.class, toResults);
		View row = results.getListView().getChildAt(0);
		// A result row joins the address line, postal code and country with ", ".
		assertEquals("Náměstí Svobody, 60200, Česko", text(row, R.id.address));
		// Picking a row finishes the results screen and stores the address with the manual type
		// and the geocoded latitude.
		row.performClick();
		assertTrue(results.isFinishing());
		Address stored = new CLocation(app).getArchivedAddress();
		assertEquals(LocationType.LOCATION_MANUAL, stored.type);
		assertEquals(49.195f, stored.latitude, 0.0001f);

		// On resume, Settings shows the stored address.
		controller.pause().resume();
		assertEquals("Náměstí Svobody, 60200, Česko", text(settings.findViewById(android.R.id.content), R.id.setLocation));
	}

	@Test
	public void aSearchWithoutMatchesOrWithoutAConnectionIsAnnounced() {
		Intent intent = new Intent(app, AddressSearchResults.class).putExtra("LOCATION", "Atlantis");
		Geocoding.found = Collections.emptyList();
		open(AddressSearchResults.class, intent);
		// A search with no matches shows no_data_search.
		assertEquals(app.getString(R.string.no_data_search), alert());

		Settings settings = open(Settings.class);
		((Spinner) settings.findViewById(R.id.locationSpinner)).setSelection(LocationType.LOCATION_MANUAL);
		settle();
		((EditText) settings.findViewById(R.id.address)).setText("Brno");
		// With no active network, the search shows no_conncetion.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		settings.findViewById(R.id.searchButton).performClick();
		assertEquals(app.getString(R.string.no_conncetion), alert());
	}

	@Test
	public void aManualLocationDrivesTheClosestLeafletsAndTheClosestSort() {
		ActivityController<LeafletsTabHost> controller = Robolectric.buildActivity(LeafletsTabHost.class).setup();
		LeafletsTabHost leaflets = controller.get();
		settle();
		leaflets.mKofoTabHost.setCurrentTabByTag(LeafletsTabHost.TAB_CLOSER_LEAFLETS);
		settle();
		TabClosest closest = (TabClosest) shown(leaflets);
		// With no fix and no stored address, the closest tab lists nothing.
		assertEquals(0, closest.data.size());

		new CLocation(app).addArchivedAddress(new Address(LocationType.LOCATION_MANUAL, 18.16f, 49.83f, "Ostrava"));
		// After a manual address is stored, resuming reloads the closest list. The nearest
		// leaflet, from Albert, is under 2 km away.
		controller.pause().resume();
		settle();
		assertEquals("Albert", closest.data.get(0).seller);
		assertTrue(closest.data.get(0).distance < 2);

		ProductsTabHost products = open(ProductsTabHost.class);
		products.mKofoTabHost.setCurrentTabByTag(ProductsTabHost.TAB_SEARCH);
		settle();
		Spinner sorts = (Spinner) shown(products).getView().findViewById(R.id.sortTypesSpinner);
		// With the manual address stored, the second entry of the product sort spinner is the
		// closest sort.
		assertEquals(app.getString(R.string.closest), sorts.getAdapter().getItem(1).toString());
	}
}
