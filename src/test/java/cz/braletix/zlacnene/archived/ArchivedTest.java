package cz.braletix.zlacnene.archived;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import cz.braletix.zlacnene.AppHost;
import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CLeaflet;
import cz.braletix.zlacnene.core.CProduct;
import cz.braletix.zlacnene.core.CStore;
import cz.braletix.zlacnene.db.CArchivedLeaflet;
import cz.braletix.zlacnene.db.CArchivedProduct;
import cz.braletix.zlacnene.db.CArchivedStore;
import cz.braletix.zlacnene.leaflets.LeafletGallery;
import cz.braletix.zlacnene.stores.TabStoreDetail;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ArchivedTest extends AppHost {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Archives leaflet 3, products 201 and 211 and store 105, then takes the app offline. */
	private void archiveAndGoOffline() {
		CArchivedLeaflet leaflets = new CArchivedLeaflet(app);
		assertTrue(leaflets.addArchivedLeaflet(new CLeaflet(CCore.language, null, app).getLefletDetail(3)));
		CProduct products = new CProduct(CCore.language, null, app);
		new CArchivedProduct(app).addArchivedProduct(products.getProductDetail(201));
		new CArchivedProduct(app).addArchivedProduct(products.getProductDetail(211));
		new CArchivedStore(app).addArchivedStore(new CStore(CCore.language, null, app).getStoreDetail(105));
		// With no active network, KofoTabHost.isOnline reports false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Port 1 on loopback refuses connections, so any request to the server fails.
		System.setProperty("zlacnene.czResourceUrl", "http://127.0.0.1:1/");
		System.setProperty("zlacnene.skResourceUrl", "http://127.0.0.1:1/");
	}

	@Test
	public void emptyTabsSayThereIsNothingArchived() {
		ArchivedTabHost host = open(ArchivedTabHost.class);
		// With nothing archived, each list header shows the tab's "no archived" text.
		assertEquals(app.getString(R.string.no_archived_leaflets), text(((TabArchivedLeaflets) shown(host)).mHeaderView, R.id.tabTitle));
		// Changing the tab calls onTabChanged through the listener set in initialize; settle then
		// lets the new fragment load.
		host.mKofoTabHost.setCurrentTabByTag(ArchivedTabHost.TAB_PRODUCTS);
		settle();
		assertEquals(app.getString(R.string.no_archived_products), text(((TabArchivedProducts) shown(host)).mHeaderView, R.id.tabTitle));
		host.mKofoTabHost.setCurrentTabByTag(ArchivedTabHost.TAB_STORES);
		settle();
		assertEquals(app.getString(R.string.no_archived_stores), text(((TabArchivedStores) shown(host)).mHeaderView, R.id.tabTitle));
	}

	@Test
	public void anArchivedLeafletOpensOfflineWithItsStoredPages() {
		archiveAndGoOffline();
		ArchivedTabHost host = open(ArchivedTabHost.class);
		// Only progress dialogs may appear, which shows the archive screen raised no no-connection
		// alert while offline.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) assertTrue(dialog instanceof ProgressDialog);
		TabArchivedLeaflets list = (TabArchivedLeaflets) shown(host);
		// Child 0 of the list is the header view, so child 1 is the first archived leaflet.
		View row = list.getListView().getChildAt(1);
		assertEquals("Billa", text(row, R.id.storeName));
		assertNotNull(((ImageView) row.findViewById(R.id.leafletImage)).getDrawable());

		tapRow(list, 1);
		cz.braletix.zlacnene.leaflets.TabDetail detail = (cz.braletix.zlacnene.leaflets.TabDetail) shown(host);
		View header = detail.mHeaderView;
		assertEquals("Billa", text(header, R.id.storeName));
		// The save icon shows the delete drawable because this leaflet is already archived.
		assertEquals(R.drawable.delete, shadowOf(((ImageView) header.findViewById(R.id.saveIcon)).getDrawable()).getCreatedFromResId());
		header.findViewById(R.id.listLeaflet).performClick();
		// The gallery intent is taken from the host and started in the same way the app would
		// start it.
		LeafletGallery gallery = open(LeafletGallery.class, shadowOf(host).getNextStartedActivity());
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		// The grid lists the six pages that were stored with the leaflet, and the first page's
		// image is loaded from disk.
		assertEquals(6, grid.getAdapter().getCount());
		assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.grid_item_image)).getDrawable());
	}

	@Test
	public void archivedProductsAndStoresOpenOffline() {
		archiveAndGoOffline();
		ArchivedTabHost host = open(ArchivedTabHost.class);
		host.mKofoTabHost.setCurrentTabByTag(ArchivedTabHost.TAB_PRODUCTS);
		settle();
		TabArchivedProducts products = (TabArchivedProducts) shown(host);
		// Both archived products, 201 and 211, are listed; row 2 is the second one, because the
		// header takes row 0.
		assertEquals(2, products.data.size());
		tapRow(products, 2);
		View header = ((cz.braletix.zlacnene.products.TabDetail) shown(host)).getListView().getChildAt(0);
		assertEquals("Prací gel 3 l", text(header, R.id.productName));
		assertEquals("Na bílé i barevné prádlo, 60 dávek.", text(header, R.id.description));
		assertNotNull(((ImageView) header.findViewById(R.id.productImage)).getDrawable());

		// Back returns from the detail to the list before the store tab is chosen.
		host.onBackPressed();
		host.mKofoTabHost.setCurrentTabByTag(ArchivedTabHost.TAB_STORES);
		settle();
		TabArchivedStores stores = (TabArchivedStores) shown(host);
		tapRow(stores, 1);
		TabStoreDetail store = (TabStoreDetail) shown(host);
		assertEquals("Billa", text(store.mHeaderView, R.id.storeTitle));
		assertEquals("Haškova 2", text(store.mHeaderView, R.id.storeAddress));
		assertNotNull(((ImageView) store.mHeaderView.findViewById(R.id.storeLogo)).getDrawable());
	}

	@Test
	public void deletingAsksFirstThenRemovesTheRowsAndFiles() {
		archiveAndGoOffline();
		ArchivedTabHost host = open(ArchivedTabHost.class);
		TabArchivedLeaflets leaflets = (TabArchivedLeaflets) shown(host);
		String[] pages = new CArchivedLeaflet(app).getArchivedLeaflet(3).pages;

		// A long click asks for confirmation, and the negative button must leave the leaflet
		// archived.
		leaflets.getListView().getChildAt(1).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(new CArchivedLeaflet(app).isArchived(3));
		leaflets.getListView().getChildAt(1).performLongClick();
		confirm();
		assertFalse(new CArchivedLeaflet(app).isArchived(3));
		// Deleting also removes each stored page file, not just the table row.
		for (String page : pages) assertFalse(new File(page).exists());
		assertEquals(app.getString(R.string.no_archived_leaflets), text(((TabArchivedLeaflets) shown(host)).mHeaderView, R.id.tabTitle));

		host.mKofoTabHost.setCurrentTabByTag(ArchivedTabHost.TAB_PRODUCTS);
		settle();
		TabArchivedProducts products = (TabArchivedProducts) shown(host);
		tapRow(products, 1);
		((cz.braletix.zlacnene.products.TabDetail) shown(host)).getListView().getChildAt(0).findViewById(R.id.saveIcon).performClick();
		confirm();
		assertFalse(new CArchivedProduct(app).isArchived(201));
		// The list is reloaded after the delete and now holds only product 211.
		assertEquals(1, ((TabArchivedProducts) shown(host)).data.size());

		// onTabChanged ignores the tab that is already current, so the test switches to stores and
		// back to make the products fragment attach and load again.
		host.mKofoTabHost.setCurrentTabByTag(ArchivedTabHost.TAB_STORES);
		host.mKofoTabHost.setCurrentTabByTag(ArchivedTabHost.TAB_PRODUCTS);
		settle();
		// Row 1 now holds the product that is left.
		assertEquals("Prací gel 3 l", text(products.getListView().getChildAt(1), R.id.productName));
	}
}
