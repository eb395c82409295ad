/*
 * Exercises the store finder: the retailer and city spinners, search results, a store's detail
 * header with its dial, star and save actions, and the map of one store. It also covers surviving
 * activity recreation and the empty and offline cases. Most tests go through search, which settles
 * after each spinner change. That way the city list reloaded for the chosen retailer is in place
 * before a city is picked and the search button is pressed.
 */
package cz.braletix.zlacnene.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import cz.braletix.zlacnene.AppHost;
import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.db.CArchivedStore;
import cz.braletix.zlacnene.db.CFavoriteSeller;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class StoresTest extends AppHost {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Picks a retailer (and a city) in the search form, searches and returns the results. */
	private StoresSearchResults search(StoresTabHost host, int retailer, int city) {
		View form = shown(host).getView();
		((Spinner) form.findViewById(R.id.retailersSpinner)).setSelection(retailer);
		// Settling here lets the chosen retailer's cities load; without it the city index would
		// pick from the old city list.
		settle();
		((Spinner) form.findViewById(R.id.citySpinner)).setSelection(city);
		settle();
		form.findViewById(R.id.searchStoresButton).performClick();
		settle();
		return (StoresSearchResults) shown(host);
	}

	@Test
	public void searchNarrowsTheCitiesToTheRetailersAndListsItsStores() {
		StoresTabHost host = open(StoresTabHost.class);
		View form = shown(host).getView();
		assertEquals(7, ((Spinner) form.findViewById(R.id.retailersSpinner)).getAdapter().getCount());
		assertEquals(4, ((Spinner) form.findViewById(R.id.citySpinner)).getAdapter().getCount());
		((Spinner) form.findViewById(R.id.retailersSpinner)).setSelection(1);
		settle();
		Spinner cities = (Spinner) form.findViewById(R.id.citySpinner);
		// Before any retailer is picked the city spinner has four entries; retailer 1 cuts it to
		// three.
		assertEquals(3, cities.getAdapter().getCount());
		// Praha 4 is item 2, the city that the searches below pick.
		assertEquals("Praha 4", cities.getAdapter().getItem(2).toString());

		StoresSearchResults results = search(host, 1, 2);
		assertEquals(1, results.data.size());
		// The results list has a header at child 0, so the single store is child 1.
		View row = results.getListView().getChildAt(1);
		assertEquals("Tesco Praha Budějovická", text(row, R.id.storeName));
		assertEquals("Olbrachtova 1929/62, Praha 4", text(row, R.id.storeAddress));

		// The row is first built with a distance of 1.5 and then rebound with 0. The check
		// therefore shows that a reused row clears the stale distance instead of keeping "1.5" or
		// showing "0".
		results.data.get(0).distance = 1.5f;
		row = results.adapter.getView(0, null, results.getListView());
		results.data.get(0).distance = 0;
		assertEquals("", text(results.adapter.getView(0, row, results.getListView()), R.id.distance));
	}

	@Test
	public void aRetailersCitiesLoadBehindTheLoadingDialog() {
		TabStores form = (TabStores) shown(open(StoresTabHost.class));
		((Spinner) form.getView().findViewById(R.id.retailersSpinner)).setSelection(1);
		// Idling only the main looper starts the city load without finishing it, so the dialog can
		// be seen; settle then completes it and closes the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.mDialogChange.isShowing());
		settle();
		assertFalse(form.mDialogChange.isShowing());
		assertEquals(3, ((Spinner) form.getView().findViewById(R.id.citySpinner)).getAdapter().getCount());
	}

	@Test
	public void aRecreatedStoresScreenKeepsTheSearchItShowed() {
		Intent intent = new Intent(app, StoresTabHost.class).putExtra(AkcniCenyTabHost.TAB_NAME, "");
		ActivityController<StoresTabHost> host = Robolectric.buildActivity(StoresTabHost.class, intent).setup();
		settle();
		search(host.get(), 1, 2);
		// recreate tears the activity down and rebuilds it, and the same single result must come
		// back.
		host.recreate();
		settle();
		StoresSearchResults results = (StoresSearchResults) shown(host.get());
		assertEquals(1, results.data.size());
		assertEquals("Tesco Praha Budějovická", results.data.get(0).title);
	}

	@Test
	public void aSearchWithoutMatchesSaysSoAndNoConnectionIsAnnounced() {
		// Retailer 6 with the first city finds no store, and the header shows the no-data text.
		StoresSearchResults results = search(open(StoresTabHost.class), 6, 0);
		assertEquals(0, results.data.size());
		assertEquals(app.getString(R.string.no_data_search), text(results.mHeaderView, R.id.tabTitle));

		// With no active network, the next screen opened shows the no-connection alert.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open(StoresTabHost.class);
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.no_conncetion), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void aStoreDetailDialsStarsSavesAndListsItsLeaflets() {
		StoresTabHost host = open(StoresTabHost.class);
		// Row 1 is the first store, after the header.
		tapRow(search(host, 1, 2), 1);
		TabStoreDetail detail = (TabStoreDetail) shown(host);
		View header = detail.mHeaderView;
		assertEquals("Tesco", text(header, R.id.storeTitle));
		assertEquals("Olbrachtova 1929/62", text(header, R.id.storeAddress));
		assertEquals("Po–Ne 6:00–22:00", text(header, R.id.openings));
		assertNotNull(((ImageView) header.findViewById(R.id.storeLogo)).getDrawable());
		assertTrue(detail.data.size() > 0);
		// Each leaflet listed under the store must be from the store's seller.
		for (int i = 0; i < detail.data.size(); i++) assertTrue(detail.data.get(i).seller.equals("Tesco"));

		header.findViewById(R.id.phone).performClick();
		Intent dial = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the store's number as a tel: URI.
		assertEquals("tel:+420 261 000 101", dial.getData().toString());
		// checkActivities(true) makes starting an activity with no handler throw. The second tap
		// has no assertion, so the test passes only if the app copes with a missing dialer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		header.findViewById(R.id.phone).performClick();

		header.findViewById(R.id.starIcon).performClick();
		settle();
		// Starring in the header stores the store's seller, id 1, as a favourite.
		assertNotNull(new CFavoriteSeller(app).getFavoriteSeller(1));

		header.findViewById(R.id.saveIcon).performClick();
		settle();
		// Saving archives store 101 together with its seller name.
		assertEquals("Tesco", new CArchivedStore(app).getArchivedStore(101).seller);
	}

	@Test
	public void theMapShowsOneMarkerAtTheStoreCentredAtZoom17() {
		StoresTabHost host = open(StoresTabHost.class);
		tapRow(search(host, 1, 2), 1);
		((TabStoreDetail) shown(host)).mHeaderView.findViewById(R.id.mapButton).performClick();
		// The intent started by the map button is used to open the map activity.
		GoogleMapActivity map = open(GoogleMapActivity.class, shadowOf(host).getNextStartedActivity());
		MapView view = (MapView) map.findViewById(R.id.mapView);
		assertEquals(1, view.getOverlays().size());
		Itemization markers = (Itemization) view.getOverlays().get(0);
		assertEquals(1, markers.size());
		GeoPoint point = markers.getItem(0).getPoint();
		// In microdegrees: 50.044 and 14.449 degrees, with a tolerance of one for rounding.
		assertEquals(50044000, point.getLatitudeE6(), 1);
		assertEquals(14449000, point.getLongitudeE6(), 1);
		// GeoPoint defines no equals here, so this passes only if the map centre is the very point
		// object of the marker.
		assertEquals(point, view.getMapCenter());
		assertEquals(17, view.getZoomLevel());
	}
}
