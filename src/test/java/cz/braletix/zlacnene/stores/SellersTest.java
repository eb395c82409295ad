/*
 * Drives the sellers screen in Robolectric: starring a seller by tapping its row, filtering the
 * list by name, and tearing the screen down while it still loads. A star is checked everywhere it
 * shows up: the row's star icon, a toast, the local favourite table, the installation's favourites
 * as reported by offers.favourites, the order of the list, and the starred leaflets tab.
 */
package cz.braletix.zlacnene.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import cz.braletix.zlacnene.AppHost;
import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CLeaflet;
import cz.braletix.zlacnene.core.Installation;
import cz.braletix.zlacnene.db.CFavoriteSeller;
import cz.braletix.zlacnene.leaflets.LeafletsAbstractList;
import cz.braletix.zlacnene.leaflets.LeafletsTabHost;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SellersTest extends AppHost {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void starringASellerFromTheListPutsItFirstAndItsLeafletsInTheStarredTab() {
		TabRetailers sellers = (TabRetailers) shown(open(SellersTabHost.class));
		assertEquals(6, sellers.data.size());
		// List children are offset by one, because child 0 holds the filter box (see the filter
		// test), so child 3 is the third seller.
		View billa = sellers.getListView().getChildAt(3);
		assertEquals("Billa", text(billa, R.id.sellerName));
		assertNotNull(((ImageView) billa.findViewById(R.id.storeLogo)).getDrawable());
		ImageView star = (ImageView) billa.findViewById(R.id.iconStar);
		// getCreatedFromResId tells which drawable resource the star was built from; before the
		// tap it is the off star.
		assertEquals(R.drawable.star_off_no_shadow, shadowOf(star.getDrawable()).getCreatedFromResId());

		billa.performClick();
		settle();
		assertEquals(R.drawable.star_no_shadow, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals("Řetězec Billa byl přidán mezi oblíbené.", ShadowToast.getTextOfLatestToast());
		assertNotNull(new CFavoriteSeller(app).getFavoriteSeller(3));
		// The installation id is the value after device_id= in the parameter the app sends, which
		// is the key offers.favourites is queried by.
		String installation = Installation.idWithParam(app).substring("device_id=".length());
		assertTrue(offers.favourites(installation).contains(3));

		// Reopening the screen rereads the table, and the starred seller now sorts first.
		sellers = (TabRetailers) shown(open(SellersTabHost.class));
		assertEquals("Billa", sellers.data.get(0).name);

		LeafletsTabHost leaflets = open(LeafletsTabHost.class);
		leaflets.mKofoTabHost.setCurrentTabByTag(LeafletsTabHost.TAB_STARRED_LEAFLETS);
		settle();
		LeafletsAbstractList starred = (LeafletsAbstractList) shown(leaflets);
		// Billa is the only favourite, so every leaflet in the starred tab must be one of its
		// seven.
		assertEquals(7, starred.data.size());
		for (CLeaflet.Leaflet leaflet : starred.data) assertEquals("Billa", leaflet.seller);

		sellers = (TabRetailers) shown(open(SellersTabHost.class));
		// Billa now sorts first, so its row is child 1; tapping it again removes the favourite.
		sellers.getListView().getChildAt(1).performClick();
		settle();
		assertTrue(offers.favourites(installation).isEmpty());
	}

	@Test
	public void theFilterBoxNarrowsTheSellersByName() {
		TabRetailers sellers = (TabRetailers) shown(open(SellersTabHost.class));
		((EditText) sellers.getListView().getChildAt(0).findViewById(R.id.inputName)).setText("Pe");
		// An ArrayAdapter filter runs on a worker thread, so the workers must be idled before the
		// adapter count is read.
		idleWorkers();
		ArrayAdapter<?> adapter = (ArrayAdapter<?>) sellers.getListAdapter();
		assertEquals(1, adapter.getCount());
		// The filtered item's toString is the seller name.
		assertEquals("Penny Market", adapter.getItem(0).toString());
	}

	@Test
	public void leavingTheSellersBeforeTheyLoadDropsTheLoadAndItsDialog() {
		// The activity is built by hand, not with open, so the test keeps the controller and can
		// pause, stop and destroy it.
		Intent intent = new Intent(app, SellersTabHost.class).putExtra(AkcniCenyTabHost.TAB_NAME, "");
		ActivityController<SellersTabHost> host = Robolectric.buildActivity(SellersTabHost.class, intent).setup();
		RetailersAbstractList sellers = (RetailersAbstractList) shown(host.get());
		// The loading dialog is still up because nothing has been settled since setup.
		assertTrue(sellers.mDialog.isShowing());
		host.pause().stop().destroy();
		// Pending work runs after the destroy, and the dialog must stay closed even then.
		settle();
		assertFalse(sellers.mDialog.isShowing());
	}
}
