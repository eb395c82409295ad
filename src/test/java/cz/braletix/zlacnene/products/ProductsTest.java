/*
 * Drives the product screens of ProductsTabHost under Robolectric: the relative and absolute
 * discount tabs, the product detail and saving it to the archive, and the search form with its
 * group, category, retailer and sort spinners. Tests open activities and read the fragment being
 * shown through helpers inherited from AppHost. Alert messages are read back through
 * ShadowAlertDialog. The expected names, prices and counts come from the fixed product data the
 * tests run against.
 */
package cz.braletix.zlacnene.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cz.braletix.zlacnene.AppHost;
import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.archived.ArchivedTabHost;
import cz.braletix.zlacnene.archived.TabArchivedProducts;
import cz.braletix.zlacnene.db.CArchivedProduct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductsTest extends AppHost {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void discountTabsListProductsByRelativeAndByAbsoluteDiscount() {
		ProductsTabHost host = open(ProductsTabHost.class);
		TabDiscountPercents percents = (TabDiscountPercents) shown(host);
		assertEquals(12, percents.data.size());
		View row = percents.getListView().getChildAt(1);
		assertEquals("Prací gel 3 l", text(row, R.id.productName));
		assertEquals("Tesco", text(row, R.id.storeName));
		assertEquals("199 Kč", text(row, R.id.price));
		// The list shows the relative discount as a negative percentage.
		assertEquals("-43 %", text(row, R.id.discount));
		assertEquals(View.VISIBLE, row.findViewById(R.id.productImage).getVisibility());
		ListView list = percents.getListView();
		percents.data.get(0).distance = 1.5f;
		// Item 0 is given a distance, and its view is then reused to render item 1. The distance
		// text must come back empty, so a recycled row never keeps the previous row's distance.
		row = percents.adapter.getView(0, null, list);
		assertEquals("", text(percents.adapter.getView(1, row, list), R.id.distance));
		list.setSelection(list.getCount() - 1);
		settle();
		assertEquals(12, percents.data.size());
		// Scrolling to the end of the 12 products adds nothing and leaves no footer, so this list
		// ends with its first load.
		assertEquals(0, list.getFooterViewsCount());

		host.mKofoTabHost.setCurrentTabByTag("TAB_DISCOUNT_PRICE");
		settle();
		TabDiscountPrice price = (TabDiscountPrice) shown(host);
		assertEquals("Káva zrnková 1 kg", price.data.get(0).title);
		// The absolute-discount tab shows the saving as a negative currency amount.
		assertEquals("-150 Kč", price.data.get(0).discount);
	}

	@Test
	public void aTappedProductShowsItsDetailAndCanBeSavedToTheArchive() {
		ProductsTabHost host = open(ProductsTabHost.class);
		tapRow((TabDiscountPercents) shown(host), 1);
		TabDetail detail = (TabDetail) shown(host);
		View header = detail.mHeaderView;
		assertEquals("Prací gel 3 l", text(header, R.id.productName));
		assertEquals("199 Kč", text(header, R.id.price));
		// The earlier price is printed as a float ("349.0 Kč") and struck through, while the
		// current price is printed as "199 Kč".
		assertEquals("349.0 Kč", text(header, R.id.priceBefore));
		TextView before = (TextView) header.findViewById(R.id.priceBefore);
		assertTrue((before.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("-43 %", text(header, R.id.discountPercents));
		assertEquals("Na bílé i barevné prádlo, 60 dávek.", text(header, R.id.description));
		assertNotNull(((ImageView) header.findViewById(R.id.productImage)).getDrawable());
		assertEquals(2, detail.data.size());
		assertEquals("Tesco Praha Budějovická", text(detail.getListView().getChildAt(1), R.id.storeName));

		header.findViewById(R.id.saveIcon).performClick();
		settle();
		// Saving a product shows product_download_finished. The product, id 211, is then archived
		// and listed first in the archive's products tab.
		assertEquals(app.getString(R.string.product_download_finished), ShadowToast.getTextOfLatestToast());
		assertTrue(new CArchivedProduct(app).isArchived(211));
		ArchivedTabHost archive = open(ArchivedTabHost.class);
		archive.mKofoTabHost.setCurrentTabByTag(ArchivedTabHost.TAB_PRODUCTS);
		settle();
		TabArchivedProducts archived = (TabArchivedProducts) shown(archive);
		assertEquals("Prací gel 3 l", archived.data.get(0).title);
	}

	@Test
	public void searchFindsProductsByNameGroupCategoryAndSortOrder() {
		ProductsTabHost host = open(ProductsTabHost.class);
		host.mKofoTabHost.setCurrentTabByTag(ProductsTabHost.TAB_SEARCH);
		settle();
		TabSearch search = (TabSearch) shown(host);
		View form = search.getView();
		Spinner groups = (Spinner) form.findViewById(R.id.typesSpinner);
		Spinner categories = (Spinner) form.findViewById(R.id.categoriesSpinner);
		// The spinners start filled: four entries for groups and seven for retailers.
		assertEquals(4, groups.getAdapter().getCount());
		assertEquals(7, ((Spinner) form.findViewById(R.id.retailersSpinner)).getAdapter().getCount());

		((EditText) form.findViewById(R.id.productName)).setText("pivo");
		// Picking group 2 shows the category spinner with three entries for that group.
		groups.setSelection(2);
		settle();
		assertEquals(View.VISIBLE, categories.getVisibility());
		categories = (Spinner) form.findViewById(R.id.categoriesSpinner);
		assertEquals(3, categories.getAdapter().getCount());
		categories.setSelection(2);
		((Spinner) form.findViewById(R.id.sortTypesSpinner)).setSelection(1);
		settle();
		form.findViewById(R.id.searchButton).performClick();
		settle();

		TabSearchResults results = (TabSearchResults) shown(host);
		// A name, group, category and sort order 1 together give two beers, the light lager first.
		assertEquals(2, results.data.size());
		assertEquals("Pivo světlý ležák 0,5 l", results.data.get(0).title);
		assertEquals("Pivo nealkoholické 0,5 l", results.data.get(1).title);
	}

	@Test
	public void searchAlertsForAMissingNameOrCategoryAndSaysWhenNothingMatches() {
		ProductsTabHost host = open(ProductsTabHost.class);
		host.mKofoTabHost.setCurrentTabByTag(ProductsTabHost.TAB_SEARCH);
		settle();
		View form = shown(host).getView();
		form.findViewById(R.id.searchButton).performClick();
		// Searching with an empty name shows please_enter_product_name.
		assertEquals(app.getString(R.string.please_enter_product_name), message());

		((EditText) form.findViewById(R.id.productName)).setText("pivo");
		((Spinner) form.findViewById(R.id.typesSpinner)).setSelection(2);
		settle();
		form.findViewById(R.id.searchButton).performClick();
		// With a name and a group but no category chosen, the search shows no_category.
		assertEquals(app.getString(R.string.no_category), message());

		((Spinner) form.findViewById(R.id.typesSpinner)).setSelection(0);
		((EditText) form.findViewById(R.id.productName)).setText("banán");
		settle();
		form.findViewById(R.id.searchButton).performClick();
		settle();
		TabSearchResults results = (TabSearchResults) shown(host);
		assertEquals(0, results.data.size());
		// Group 0 with a name that matches nothing opens an empty result list, whose header reads
		// no_data_search.
		assertEquals(app.getString(R.string.no_data_search), text(results.mHeaderView, R.id.tabTitle));
	}

	@Test
	public void theSearchFormFillsItsListsOnTheUiThreadAndDropsItsDialogWhenLeft() {
		ProductsTabHost host = open(ProductsTabHost.class);
		host.mKofoTabHost.setCurrentTabByTag(ProductsTabHost.TAB_SEARCH);
		// Only the main looper runs here, not the background queue, so the loading dialog is still
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		TabSearch search = (TabSearch) shown(host);
		Spinner groups = (Spinner) search.getView().findViewById(R.id.typesSpinner);
		assertTrue(search.mDialogLoad.isShowing());
		host.mKofoTabHost.setCurrentTabByTag("TAB_DISCOUNT_PRICE");
		shadowOf(Looper.getMainLooper()).idle();
		// Leaving the search tab dismisses the dialog.
		assertFalse(search.mDialogLoad.isShowing());
		background.runAll();
		// Running the background work alone leaves the group spinner with one entry. The other
		// three arrive only after settle runs the UI-thread step.
		assertEquals(1, groups.getAdapter().getCount());
		settle();
		assertEquals(4, groups.getAdapter().getCount());
	}

	/**
	 * Returns the message of the most recently shown AlertDialog.
	 */
	private static String message() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}
}
