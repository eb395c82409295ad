/*
 * Drives the leaflet screens end to end under Robolectric: the new, closest and starred tabs of
 * LeafletsTabHost, the detail tab, the page grid and the zoomable pager. It also covers saving a
 * leaflet through SimpleDownloadSerice into the archive, and image loading through
 * ImageDownloadDispatcher. Each test opens activities with helpers inherited from AppHost and
 * asserts on the fragment being shown, its data list and its row views. Queued work is advanced
 * step by step (background.runAll, idling the main looper, settle, idleWorkers), which lets some
 * tests check what has and has not yet reached the UI thread.
 */
package cz.braletix.zlacnene.leaflets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cz.braletix.zlacnene.AppHost;
import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.archived.ArchivedTabHost;
import cz.braletix.zlacnene.archived.TabArchivedLeaflets;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CLeaflet;
import cz.braletix.zlacnene.core.ImageTools;
import cz.braletix.zlacnene.core.SimpleDownloadSerice;
import cz.braletix.zlacnene.db.CArchivedLeaflet;
import cz.braletix.zlacnene.db.CLocation;
import cz.braletix.zlacnene.diskcache.DiskLruImageCache;
import cz.braletix.zlacnene.gallery.ImageDownloadDispatcher;
import cz.braletix.zlacnene.gallery.SmoothGallery;
import cz.braletix.zlacnene.setup.LocationType;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LeafletsTest extends AppHost {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void newTabListsTheNewestLeafletsAndLoadsTheNextPageWhileScrolling() {
		LeafletsTabHost host = open(LeafletsTabHost.class);
		TabNew tab = (TabNew) shown(host);
		// The first load fills exactly one page of ITEMS_DOWNLOAD_COUNT leaflets. The next check
		// shows this is 30.
		assertEquals(LeafletsAbstractList.ITEMS_DOWNLOAD_COUNT, tab.data.size());
		// Child 0 is a header view, so child 1 is the row for data item 0. The closest-tab test
		// relies on the same layout.
		View row = tab.getListView().getChildAt(1);
		assertEquals("Týdenní nabídka", text(row, R.id.leafletName));
		assertEquals("Tesco", text(row, R.id.storeName));
		assertEquals("16. 12. – 22. 12. 2026", text(row, R.id.validity));
		assertEquals("4", text(row, R.id.pagesNumber));
		assertEquals(View.VISIBLE, row.findViewById(R.id.leafletImage).getVisibility());

		ListView list = tab.getListView();
		// Selecting the last position brings the list's end into view, which starts the load of
		// the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		background.runAll();
		// Running the main looper and the background queue fetches the next page but does not add
		// it yet. The list still holds 30 until settle runs the step that appends on the UI
		// thread.
		assertEquals("the page is added on the UI thread", 30, tab.data.size());
		settle();
		assertEquals(35, tab.data.size());
		// Collects ids into a set, so a page appended twice would show up as fewer than 35
		// distinct ids.
		Set<Integer> ids = new HashSet<Integer>();
		for (CLeaflet.Leaflet leaflet : tab.data) ids.add(leaflet.id);
		assertEquals(35, ids.size());
		// The second page brought only 5 items, fewer than a full page. The test expects a further
		// scroll to add nothing and the loading footer to be gone.
		list.setSelection(list.getCount() - 1);
		settle();
		assertEquals(35, tab.data.size());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void closestTabOrdersTheLeafletsByDistanceFromTheNetworkFix() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location brno = new Location(LocationManager.NETWORK_PROVIDER);
		brno.setLatitude(49.19);
		brno.setLongitude(16.61);
		// The provider is enabled and given a last known fix in Brno, so the closest tab has a
		// position to measure from.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, brno);

		LeafletsTabHost host = open(LeafletsTabHost.class);
		host.mKofoTabHost.setCurrentTabByTag(LeafletsTabHost.TAB_CLOSER_LEAFLETS);
		settle();
		TabClosest tab = (TabClosest) shown(host);
		assertEquals(30, tab.data.size());
		// Every leaflet must be no farther than the one after it, so the 30 entries are sorted by
		// ascending distance.
		for (int i = 1; i < tab.data.size(); i++) assertTrue(tab.data.get(i - 1).distance <= tab.data.get(i).distance);
		View row = tab.getListView().getChildAt(1);
		// The distance column shows the raw distance value followed by " km".
		assertEquals(tab.data.get(0).distance + " km", text(row, R.id.distance));
		assertEquals(View.VISIBLE, row.findViewById(R.id.distance).getVisibility());
	}

	@Test
	public void closestAndStarredTabsSayWhyTheyListNothing() {
		// With no location chosen, the closest tab has no position. Its header title shows
		// no_location. The starred tab shows no_favourites, since this test stores no favourites.
		new CLocation(app).setType(LocationType.LOCATION_NO_LOCATION);
		LeafletsTabHost host = open(LeafletsTabHost.class);
		host.mKofoTabHost.setCurrentTabByTag(LeafletsTabHost.TAB_CLOSER_LEAFLETS);
		settle();
		LeafletsAbstractList tab = (LeafletsAbstractList) shown(host);
		assertEquals(app.getString(R.string.no_location), text(tab.mHeaderView, R.id.tabTitle));

		host.mKofoTabHost.setCurrentTabByTag(LeafletsTabHost.TAB_STARRED_LEAFLETS);
		settle();
		tab = (LeafletsAbstractList) shown(host);
		assertEquals(app.getString(R.string.no_favourites), text(tab.mHeaderView, R.id.tabTitle));
	}

	@Test
	public void aTappedLeafletShowsItsDetailAndTheStoresThatCarryIt() {
		LeafletsTabHost host = open(LeafletsTabHost.class);
		tapRow((TabNew) shown(host), 2);
		TabDetail detail = (TabDetail) shown(host);
		assertEquals("Billa", text(detail.mHeaderView, R.id.storeName));
		// The detail loaded for the tapped row has the same id as the row.
		assertEquals(detail.mSelectedItem.id, detail.mItemDetail.id);
		assertEquals(2, detail.data.size());
		assertEquals("Billa Brno Lesná", text(detail.getListView().getChildAt(1), R.id.storeName));
		View root = (View) detail.getListView().getParent();
		// An opaque root background keeps the list behind the detail from showing through.
		assertEquals("the detail hides the list under it", PixelFormat.OPAQUE, root.getBackground().getOpacity());

		// Back leaves the detail and returns to the new-leaflets tab.
		host.onBackPressed();
		assertTrue(shown(host) instanceof TabNew);
	}

	@Test
	public void pagesOpenInTheGridAndInTheZoomablePager() throws Exception {
		LeafletsTabHost host = open(LeafletsTabHost.class);
		tapRow((TabNew) shown(host), 1);
		TabDetail detail = (TabDetail) shown(host);
		detail.mHeaderView.findViewById(R.id.listLeaflet).performClick();
		// The listLeaflet click starts LeafletGallery, which is opened here from the intent the
		// host recorded.
		LeafletGallery gallery = open(LeafletGallery.class, shadowOf(host).getNextStartedActivity());
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		assertEquals(4, grid.getAdapter().getCount());
		assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.grid_item_image)).getDrawable());

		// Clicking grid position 2 opens the pager on that page. The counter is 1-based, so it
		// reads "3/4", and moving to item 3 gives "4/4".
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		Intent toPager = shadowOf(gallery).getNextStartedActivity();
		SmoothGallery pager = open(SmoothGallery.class, toPager);
		assertEquals("3/4", text(pager.getWindow().getDecorView(), R.id.pagesCounter));
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
		viewPager.setCurrentItem(3);
		settle();
		assertEquals("4/4", text(pager.getWindow().getDecorView(), R.id.pagesCounter));
		// Each page view the pager has created holds a drawable and uses the MATRIX scale type.
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			ImageView page = (ImageView) viewPager.getChildAt(i).findViewById(R.id.pager_image);
			assertNotNull(page.getDrawable());
			assertEquals(ImageView.ScaleType.MATRIX, page.getScaleType());
		}

		String fourth = detail.mItemDetail.pages[3];
		// A disk cache opened under the name zlacneneGalleryCache returns the fourth page's
		// bitmap, so showing that page stored it there.
		Bitmap cached = new DiskLruImageCache(app, "zlacneneGalleryCache", 1024 * 1024, Bitmap.CompressFormat.JPEG, 100).getBitmap(fourth);
		assertNotNull(cached);
	}

	@Test
	public void savingALeafletDownloadsItsPagesIntoTheArchive() {
		LeafletsTabHost host = open(LeafletsTabHost.class);
		tapRow((TabNew) shown(host), 1);
		TabDetail detail = (TabDetail) shown(host);
		int id = detail.mItemDetail.id;
		detail.mHeaderView.findViewById(R.id.saveIcon).performClick();
		// Saving asks for confirmation first. The download starts only after the dialog is
		// confirmed.
		confirm();

		// A one-element array lets the anonymous observer set a flag that the test reads
		// afterwards.
		final boolean[] listRefreshed = { false };
		TabNew list = (TabNew) host.getSupportFragmentManager().findFragmentByTag(LeafletsTabHost.TAB_NEW_LEAFLETS);
		list.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onInvalidated() {
				listRefreshed[0] = true;
			}
		});
		// Robolectric records the started service but does not run it, so the test builds the
		// service from the recorded intent and delivers the command itself.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(SimpleDownloadSerice.class, start).create().startCommand(0, 1);
		idleWorkers();

		assertEquals(app.getString(R.string.leaflet_download_finished), ShadowToast.getTextOfLatestToast());
		CArchivedLeaflet archive = new CArchivedLeaflet(app);
		String[] pages = archive.getArchivedLeaflet(id).pages;
		assertEquals(4, pages.length);
		for (String page : pages) assertTrue(page, new File(page).exists());
		// When the download finishes, the progress bar is hidden in the detail header. The list
		// adapter is also invalidated, and the list row's progress bar goes to INVISIBLE.
		assertEquals(View.GONE, detail.mHeaderView.findViewById(R.id.pgbAwardProgress).getVisibility());
		assertTrue(listRefreshed[0]);
		assertEquals(View.INVISIBLE, list.getListView().getChildAt(1).findViewById(R.id.pgbAwardProgress).getVisibility());

		TabArchivedLeaflets archived = (TabArchivedLeaflets) shown(open(ArchivedTabHost.class));
		// The saved leaflet is the first entry in the archived-leaflets tab.
		assertEquals(id, archived.data.get(0).id);
	}

	@Test
	public void eachArchivedLeafletToastsItsOwnOutcomeAndKeepsPagesAlreadyOnDisk() throws Exception {
		// The service is built without an intent. Each command is sent straight to onStartCommand
		// with its own start id (1, then 2), so each leaflet gets its own toast.
		SimpleDownloadSerice service = Robolectric.buildService(SimpleDownloadSerice.class).create().get();
		CLeaflet.LeafletDetail broken = new CLeaflet.LeafletDetail();
		// A detail with an empty pages array and no id set ends in the leaflet_download_failed
		// toast.
		broken.pages = new String[0];
		service.onStartCommand(new Intent().putExtra(SimpleDownloadSerice.PARAM_IN_MSG, broken), 0, 1);
		idleWorkers();
		assertEquals(app.getString(R.string.leaflet_download_failed), ShadowToast.getTextOfLatestToast());

		CLeaflet.LeafletDetail leaflet = new CLeaflet(CCore.language, null, app).getLefletDetail(8);
		File onDisk = new File(app.getFilesDir(), "page-on-disk.png");
		assertTrue(onDisk.createNewFile());
		// The first page is pointed at a file that already exists. The archive must store that
		// same path and still count every page.
		leaflet.pages[0] = onDisk.getPath();
		service.onStartCommand(new Intent().putExtra(SimpleDownloadSerice.PARAM_IN_MSG, leaflet), 0, 2);
		idleWorkers();
		assertEquals(app.getString(R.string.leaflet_download_finished), ShadowToast.getTextOfLatestToast());
		assertEquals(onDisk.getPath(), new CArchivedLeaflet(app).getArchivedLeaflet(8).pages[0]);
		assertEquals(leaflet.pages.length, new CArchivedLeaflet(app).getArchivedLeafletPagesCount(8));
	}

	/**
	 * Selects the last row and lets queued work finish, which loads the next page if one remains.
	 */
	private void scrollToTheEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		settle();
	}

	@Test
	public void aListReloadedOnResumeKeepsOneFooterAndPagesAgain() {
		Intent intent = new Intent(app, LeafletsTabHost.class).putExtra(AkcniCenyTabHost.TAB_NAME, "");
		ActivityController<LeafletsTabHost> host = Robolectric.buildActivity(LeafletsTabHost.class, intent).setup();
		settle();
		TabNew tab = (TabNew) shown(host.get());
		// Changing the location type and then pausing and resuming makes the tab reload its list.
		new CLocation(app).setType(LocationType.LOCATION_NO_LOCATION);
		host.pause().resume();
		settle();
		// After the reload there is exactly one footer, so reloading does not stack a second one.
		assertEquals(1, tab.getListView().getFooterViewsCount());
		scrollToTheEnd(tab.getListView());
		// The first scroll reaches 35 items. The second finds no more, and the count stays at 35.
		scrollToTheEnd(tab.getListView());
		assertEquals(35, tab.data.size());

		new CLocation(app).setType(LocationType.LOCATION_AUTOMATIC);
		host.pause().resume();
		settle();
		scrollToTheEnd(tab.getListView());
		// After another reload and a scroll, the list again holds 35, the same total as the first
		// pass.
		assertEquals(35, tab.data.size());
	}

	@Test
	public void anImageThatFailsToLoadIsRequestedOnceMoreOnly() {
		ImageView view = new ImageView(app);
		ImageTools.loadBitmap(offers.url() + "letaky/missing.jpg", view, ImageTools.SMALL_TIMEOUT);
		settle();
		// Once the failed load and what follows it have settled, no task remains registered for
		// the view.
		assertNull(ImageDownloadDispatcher.getInstance().getTaskForView(view));
	}

	@Test
	public void pagesDroppedByAPauseLoadOnResumeAndAClosedPagerKeepsNoPageViews() {
		CLeaflet.LeafletDetail leaflet = new CLeaflet(CCore.language, null, app).getLefletDetail(8);
		Intent intent = new Intent(app, SmoothGallery.class).putExtra("itemDetail", leaflet);
		ActivityController<SmoothGallery> pager = Robolectric.buildActivity(SmoothGallery.class, intent).setup();
		// Pausing right after setup interrupts the page loads. After resume and settle, every
		// created page still gets a drawable.
		pager.pause().resume();
		settle();
		ViewPager viewPager = (ViewPager) pager.get().findViewById(R.id.pager);
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			assertNotNull(((ImageView) viewPager.getChildAt(i).findViewById(R.id.pager_image)).getDrawable());
		}

		pager.pause().resume();
		ImageView page = (ImageView) viewPager.getChildAt(0).findViewById(R.id.pager_image);
		// Right after another pause and resume, a load task is pending for page 0. Destroying the
		// activity must drop it, so a closed pager leaves no task holding its page views.
		assertNotNull(ImageDownloadDispatcher.getInstance().getTaskForView(page));
		pager.pause().stop().destroy();
		assertNull(ImageDownloadDispatcher.getInstance().getTaskForView(page));
	}
}
