/*
 * Checks that a leaflet counts as being processed for under ten minutes after its row was started.
 * Some rows are written with SQLite's datetime('now', ...), which is in UTC, and the default zone
 * is set to Prague so that mixing local time with UTC would break the check.
 */
package cz.braletix.zlacnene.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.braletix.zlacnene.AppHost;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CurrentDownloadsTest extends AppHost {
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void aLeafletCountsAsInProgressForTenMinutesInAnyTimeZone() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Prague"));
		CCurrentDownloads downloads = new CCurrentDownloads(RuntimeEnvironment.getApplication());
		assertTrue(downloads.addProcessingTask(1, false, true));
		assertTrue(downloads.isBeingProcessed(1));

		String started = "INSERT INTO CurrentDownloads(leafletId, erase, download, started) VALUES(?, 0, 1, datetime('now', ?))";
		// Rows started 9 and 10 minutes ago fall on either side of the ten-minute limit.
		downloads.c.sqlDb.execSQL(started, new Object[] { 2, "-9 minutes" });
		downloads.c.sqlDb.execSQL(started, new Object[] { 3, "-10 minutes" });
		assertTrue(downloads.isBeingProcessed(2));
		// A row exactly 10 minutes old is already expired.
		assertFalse(downloads.isBeingProcessed(3));
		// Adding leaflet 3 again succeeds because its expired row is cleared first.
		assertTrue("the expired row was removed", downloads.addProcessingTask(3, false, true));
	}
}
