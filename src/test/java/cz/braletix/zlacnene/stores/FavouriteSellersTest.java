/*
 * Tests the favourite seller table through CFavoriteSeller: adding, listing, starring and
 * deleting. It also tests how TabRetailers.sortEm orders a seller list against that table. Each
 * test gets a new CFavoriteSeller from the @Before method, and the first test expects it to start
 * empty.
 */
package cz.braletix.zlacnene.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.braletix.zlacnene.AppHost;
import cz.braletix.zlacnene.core.CSeller.Seller;
import cz.braletix.zlacnene.db.CFavoriteSeller;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FavouriteSellersTest extends AppHost {
	private CFavoriteSeller favourites;

	@Before
	public void openTable() {
		favourites = new CFavoriteSeller(RuntimeEnvironment.getApplication());
	}

	@Test
	public void favouritesAreAddedListedByIdAndDeleted() {
		// An empty table gives null from both list calls, not an empty array.
		assertNull(favourites.getAllSellers());
		assertNull(favourites.getFavoriteSellerAll());
		assertTrue(favourites.addFavoriteSeller(4, "Lidl"));
		assertTrue(favourites.addFavoriteSeller(2, "Albert"));
		Seller[] all = favourites.getAllSellers();
		// Albert, id 2, comes back first although Lidl was added first, so the listing is not in
		// insertion order.
		assertEquals(2, all[0].id);
		assertEquals("Lidl", all[1].name);
		// A seller stored without a logo reads back with an empty image_url, not null.
		assertEquals("", all[1].image_url);
		assertEquals(2, favourites.getFavoriteSellerAll().length);
		// isStarred matches a newly built Seller, so it compares by value, not by object identity.
		assertTrue(favourites.isStarred(new Seller(4, "Lidl")));

		assertTrue(favourites.deleteFavoriteSeller(4));
		assertFalse(favourites.isStarred(new Seller(4, "Lidl")));
		assertEquals(1, favourites.getAllSellers().length);
	}

	@Test
	public void sortEmPutsStarredSellersFirstByNameAndKeepsTheirLogos() {
		TabRetailers tab = new TabRetailers();
		tab.dao = favourites;
		List<Seller> sellers = Arrays.asList(seller(1, "Tesco"), seller(2, "Albert"), seller(3, "Billa"), seller(4, "Lidl"));
		// With no favourites stored, sortEm returns the sellers in the order given.
		assertEquals(sellers, tab.sortEm(sellers));

		favourites.addFavoriteSeller(4, "Lidl");
		favourites.addFavoriteSeller(2, "Albert");
		List<Seller> sorted = tab.sortEm(sellers);
		// Starred sellers come first, by name; the rest keep their input order, so Tesco stays
		// ahead of Billa.
		assertEquals("[Albert, Lidl, Tesco, Billa]", sorted.toString());
		// Lidl keeps the logo from the input list, not the empty image_url the table holds for it.
		assertEquals("logo4", sorted.get(1).image_url);
	}

	private static Seller seller(int id, String name) {
		Seller seller = new Seller(id, name);
		seller.image_url = "logo" + id;
		return seller;
	}
}
