/*
 * Checks the archived-store table with a full store detail: it saves one, reads it back, lists it
 * and deletes it, and the logo file is kept on disk and removed along with the row. It also checks
 * the converter that turns archived details into list rows. The default locale is changed during a
 * test and restored afterwards, so the change cannot affect later tests.
 */
package cz.braletix.zlacnene.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.braletix.zlacnene.AppHost;
import cz.braletix.zlacnene.core.CStore;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ArchivedStoreTest extends AppHost {
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void aStoreIsSavedReadAndDeletedWithItsCoordinatesInADecimalCommaLocale() {
		// Czech formats decimals with a comma, so coordinates that went through locale-dependent
		// text would not read back correctly.
		Locale.setDefault(new Locale("cs", "CZ"));
		CArchivedStore archive = new CArchivedStore(RuntimeEnvironment.getApplication());
		CStore.StoreDetail store = new CStore.StoreDetail();
		store.id = 105;
		store.seller_id = 3;
		store.seller = "Billa";
		store.image_url = offers.url() + "img/prodejci/3.png";
		store.address = "Haškova 2";
		store.city = "Brno";
		store.zip = "63800";
		store.phone = "+420 545 000 105";
		store.opening_hours = "Po–So 7:00–20:00";
		store.lat = 49.2259f;
		store.lon = 16.6223f;
		assertTrue(archive.addArchivedStore(store));

		CStore.StoreDetail read = archive.getArchivedStore(105);
		// Floats are compared with a tolerance of 0.0001, so 49.2259 read back as 49.22591 still
		// passes.
		assertEquals(49.2259f, read.lat, 0.0001f);
		assertEquals(16.6223f, read.lon, 0.0001f);
		assertEquals("Haškova 2", read.address);
		// After archiving, image_url is a local file path to the saved logo and no longer the
		// server URL.
		assertTrue(new File(read.image_url).exists());
		assertEquals(1, archive.getArchivedStoreAll().length);

		assertTrue(archive.deleteArchivedStore(105));
		assertFalse(archive.isArchived(105));
		// Deleting the store removes its logo file too.
		assertFalse(new File(read.image_url).exists());
		// An empty archive gives null, not an empty array.
		assertNull(archive.getArchivedStoreAll());
	}

	@Test
	public void archivedStoresBecomeListRowsWithoutADistance() {
		CStore.StoreDetail detail = new CStore.StoreDetail();
		detail.id = 101;
		detail.seller = "Tesco";
		detail.address = "Olbrachtova 1929/62";
		detail.lat = 50.044f;
		detail.lon = 14.449f;
		CStore.Store store = CArchivedStore.storeDetailToStoreConverter(new CStore.StoreDetail[] { detail })[0];
		assertEquals(101, store.id);
		assertEquals("Tesco", store.title);
		assertEquals("Olbrachtova 1929/62", store.address);
		assertEquals(50.044f, store.lat, 0f);
		assertEquals(14.449f, store.lon, 0f);
		// Rows built from archive data have no distance, so the unit text is empty.
		assertEquals("", store.getDistanceWithUnit());
		// An empty input array also gives null instead of an empty array.
		assertNull(CArchivedStore.storeDetailToStoreConverter(new CStore.StoreDetail[0]));
	}
}
