/*
 * Checks that each home-screen button starts its section's screen and passes that section's title
 * as the TAB_NAME extra. It uses three arrays that run in parallel: index i pairs a button with
 * the screen class and title string it should produce.
 */
package cz.braletix.zlacnene;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cz.braletix.zlacnene.about.Info;
import cz.braletix.zlacnene.archived.ArchivedTabHost;
import cz.braletix.zlacnene.leaflets.LeafletsTabHost;
import cz.braletix.zlacnene.products.ProductsTabHost;
import cz.braletix.zlacnene.stores.SellersTabHost;
import cz.braletix.zlacnene.stores.StoresTabHost;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopMenuTest {

	@Test
	public void eachButtonOpensItsSectionWithItsTitle() {
		TopMenu menu = Robolectric.buildActivity(TopMenu.class).setup().get();
		int[] buttons = { R.id.buttonLeaflets, R.id.buttonProducts, R.id.buttonStores,
				R.id.buttonStarred, R.id.buttonInfo, R.id.buttonArchived };
		Class<?>[] screens = { LeafletsTabHost.class, ProductsTabHost.class, StoresTabHost.class,
				SellersTabHost.class, Info.class, ArchivedTabHost.class };
		int[] titles = { R.string.leaflets, R.string.products, R.string.stores,
				R.string.starred_leaflets, R.string.about, R.string.archived_leaflets };
		// Every click is checked against the one intent it produced. getNextStartedActivity takes
		// that intent off Robolectric's queue, so an intent left over from an earlier click cannot
		// be matched.
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(menu.getString(titles[i]), started.getStringExtra(AkcniCenyTabHost.TAB_NAME));
		}
	}
}
