/*
 * Exercises the database layer against the Robolectric application: CSqlConnecter's schema
 * creation and its upgrade from version 17, and CArchivedLeaflet's storing, deleting and
 * converting of archived leaflets. The schema test deletes the database file between its halves,
 * so the second connecter opens a hand-built version-17 file instead of the fresh one. The archive
 * tests take their leaflets from CLeaflet.getLefletDetail or build them by hand, then check both
 * the stored rows and the files named by image_url and pages.
 */
package cz.braletix.zlacnene.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.braletix.zlacnene.AppHost;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CLeaflet;
import cz.braletix.zlacnene.core.CLeaflet.Leaflet;
import cz.braletix.zlacnene.core.CLeaflet.LeafletDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DatabaseTest extends AppHost {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Reads one column, as a string, from every row the query returns, in cursor order. A query
	 * with no rows gives an empty list, not null. The cursor is closed before returning, so the
	 * same test can later close or delete the database.
	 */
	private static List<String> rows(SQLiteDatabase db, String sql, int column) {
		List<String> values = new ArrayList<String>();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) values.add(cursor.getString(column));
		cursor.close();
		return values;
	}

	@Test
	public void aFreshInstallCreatesEveryTableAndVersion17GainsTheStartedColumn() {
		SQLiteDatabase fresh = new CSqlConnecter(app).getWritableDatabase();
		List<String> tables = rows(fresh, "SELECT name FROM sqlite_master WHERE type = 'table'", 0);
		assertTrue(tables.containsAll(Arrays.asList("FavoriteSeller", "ArchivedLeaflet", "ArchivedLeafletPages",
				"CurrentDownloads", "ArchivedStores", "ArchivedProducts", "LocationSettings")));
		assertEquals(18, fresh.getVersion());
		fresh.close();

		// The fresh version-18 file has to go first. Otherwise the next connecter would open it,
		// and no upgrade would run.
		app.deleteDatabase(CSqlConnecter.DATABASE_NAME);
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(CSqlConnecter.DATABASE_NAME), null);
		// Builds the version-17 shape of CurrentDownloads by hand, with no started column, so the
		// check below passes only if the upgrade adds that column.
		old.execSQL("CREATE TABLE `CurrentDownloads`(`leafletId` INTEGER PRIMARY KEY, `erase` INTEGER, `download` INTEGER)");
		old.setVersion(17);
		old.close();
		SQLiteDatabase upgraded = new CSqlConnecter(app).getWritableDatabase();
		assertTrue(rows(upgraded, "PRAGMA table_info(CurrentDownloads)", 1).contains("started"));
		assertEquals(18, upgraded.getVersion());
		upgraded.close();
	}

	@Test
	public void deletingAnArchivedLeafletRemovesItsRowsAndFiles() {
		CArchivedLeaflet archive = new CArchivedLeaflet(app);
		LeafletDetail leaflet = new CLeaflet(CCore.language, null, app).getLefletDetail(8);
		assertTrue(archive.addArchivedLeaflet(leaflet));
		// A second archived leaflet, id 3, sits beside leaflet 8, so the deletion runs while other
		// rows are present in the archive tables.
		assertTrue(archive.addArchivedLeaflet(new CLeaflet(CCore.language, null, app).getLefletDetail(3)));
		LeafletDetail stored = archive.getArchivedLeaflet(8);
		assertEquals(leaflet.pages.length, stored.pages.length);
		assertEquals(leaflet.pages.length, archive.getArchivedLeafletPagesCount(8));
		// After archiving, image_url names a local file, which lets the test check the deletion on
		// disk.
		assertTrue(new File(stored.image_url).exists());

		assertTrue(archive.deleteArchivedLeaflet(8));
		assertFalse(archive.isArchived(8));
		assertNull(archive.getArchivedLeafletPages(8));
		assertFalse(new File(stored.image_url).exists());
		for (String page : stored.pages) assertFalse(new File(page).exists());
	}

	@Test
	public void archivedLeafletsBecomeListRowsTitledBySeller() {
		LeafletDetail withPages = new LeafletDetail();
		withPages.id = 4;
		withPages.seller = "Lidl";
		withPages.valid = "do 24. 12.";
		withPages.image_url = "/files/4.png";
		withPages.pages = new String[] { "p1", "p2", "p3" };
		LeafletDetail withoutPages = new LeafletDetail();
		withoutPages.id = 5;
		// Converts a leaflet with three pages and one with no pages array. The title is copied
		// from seller, page_count is the number of pages (3), and the leaflet without pages gives
		// 0 instead of failing.
		Leaflet[] rows = CArchivedLeaflet.detailConverter(new LeafletDetail[] { withPages, withoutPages });
		assertEquals("Lidl", rows[0].title);
		assertEquals("Lidl", rows[0].seller);
		assertEquals("/files/4.png", rows[0].image_url);
		assertEquals(3, rows[0].page_count);
		assertEquals(0, rows[1].page_count);
		assertEquals("", rows[0].getDistanceWithUnit());
		// An empty input array yields null, not an empty array.
		assertNull(CArchivedLeaflet.detailConverter(new LeafletDetail[0]));
	}
}
