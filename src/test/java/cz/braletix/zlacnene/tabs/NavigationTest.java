/*
 * Checks movement between screens: each options menu item starts its section with the section's
 * title as TAB_NAME and finishes the current screen. It also covers the title bar logo and arrow
 * leading back, the about screen's link opening a view intent, and a screen that needs the network
 * alerting when it is down. Geocoding is installed as a Robolectric shadow for the whole class.
 */
package cz.braletix.zlacnene.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import cz.braletix.zlacnene.AppHost;
import cz.braletix.zlacnene.Geocoding;
import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.TopMenu;
import cz.braletix.zlacnene.about.Info;
import cz.braletix.zlacnene.archived.ArchivedTabHost;
import cz.braletix.zlacnene.leaflets.LeafletsTabHost;
import cz.braletix.zlacnene.products.ProductsTabHost;
import cz.braletix.zlacnene.setup.AddressSearchResults;
import cz.braletix.zlacnene.stores.SellersTabHost;
import cz.braletix.zlacnene.stores.StoresTabHost;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(shadows = Geocoding.class)
public class NavigationTest extends AppHost {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void everyMenuItemOpensItsSectionAndClosesTheScreen() {
		int[] items = { R.id.leafletsMenu, R.id.productsMenu, R.id.storesMenu, R.id.favouritesMenu, R.id.archivedMenu, R.id.aboutMenu };
		Class<?>[] sections = { LeafletsTabHost.class, ProductsTabHost.class, StoresTabHost.class, SellersTabHost.class, ArchivedTabHost.class, Info.class };
		int[] titles = { R.string.leaflets, R.string.products, R.string.stores, R.string.starred_leaflets, R.string.archived_leaflets, R.string.about };
		// The three arrays run in parallel: item i must open sections[i] titled titles[i]. The
		// favourites item, for example, opens SellersTabHost titled with the starred_leaflets
		// string.
		for (int i = 0; i < items.length; i++) {
			// A new Info screen is opened for each item, since every click finishes the screen it
			// was made on.
			Info screen = open(Info.class);
			assertTrue(shadowOf(screen).clickMenuItem(items[i]));
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(sections[i].getName(), next.getComponent().getClassName());
			assertEquals(app.getString(titles[i]), next.getStringExtra(AkcniCenyTabHost.TAB_NAME));
			assertTrue(screen.isFinishing());
		}
		// AddressSearchResults is opened with an empty LOCATION extra to check that its menu also
		// leads to the stores section.
		AddressSearchResults list = open(AddressSearchResults.class, new Intent(app, AddressSearchResults.class).putExtra("LOCATION", ""));
		assertTrue(shadowOf(list).clickMenuItem(R.id.storesMenu));
		assertEquals(StoresTabHost.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void theTitleBarLeadsHome() {
		LeafletsTabHost leaflets = open(LeafletsTabHost.class);
		// Tapping a leaflet row pushes a fragment; the logo must clear that back stack and finish
		// the activity.
		tapRow((android.support.v4.app.ListFragment) shown(leaflets), 1);
		leaflets.findViewById(R.id.logo).performClick();
		assertEquals(0, leaflets.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(leaflets.isFinishing());

		Info info = open(Info.class);
		info.findViewById(R.id.arrow).performClick();
		Intent home = shadowOf(info).getNextStartedActivity();
		assertEquals(TopMenu.class.getName(), home.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP makes Android remove the activities above an existing TopMenu
		// instead of stacking a new one.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(info.isFinishing());
	}

	@Test
	public void infoShowsItsTextWithAWorkingLink() {
		Info info = open(Info.class);
		TextView link = (TextView) info.findViewById(R.id.ownerWebLink);
		assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
		assertEquals(app.getString(R.string.about_text), ((TextView) info.findViewById(R.id.aboutText)).getText().toString());
		// The link text is a Spanned carrying a URLSpan; clicking the first span must start a view
		// intent for its URL.
		URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.getText().length(), URLSpan.class);
		spans[0].onClick(link);
		Intent view = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.cz-offers.example/", view.getDataString());
	}

	@Test
	public void aScreenThatNeedsTheNetworkSaysWhenItIsDown() {
		open(LeafletsTabHost.class);
		// No alert is shown while the network is up.
		assertEquals("[]", alerts().toString());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open(LeafletsTabHost.class);
		// alerts() reads every dialog shown during the test, so exactly one entry means the first
		// open added none and the second added the no-connection alert.
		assertEquals("[" + app.getString(R.string.no_conncetion) + "]", alerts().toString());
	}

	/** Messages of the alerts shown so far, leaving out the loading dialogs. */
	private static List<String> alerts() {
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ProgressDialog instances are the loading dialogs and are skipped; every other shown
			// dialog is cast to AlertDialog to read its message.
			if (!(dialog instanceof ProgressDialog)) messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
		}
		return messages;
	}
}
