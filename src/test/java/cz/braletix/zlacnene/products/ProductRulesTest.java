/*
 * Checks two product rules without starting any activity. TabSearch.filterCategories narrows the
 * category list to one group, and CArchivedProduct.productDetailToProductConverter turns archived
 * details into list rows. The category helper at the end builds each category from an id and the
 * id of its group.
 */
package cz.braletix.zlacnene.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cz.braletix.zlacnene.core.CCategory.Category;
import cz.braletix.zlacnene.core.CCategoryGroup.CategoryGroup;
import cz.braletix.zlacnene.core.CProduct;
import cz.braletix.zlacnene.db.CArchivedProduct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductRulesTest {

	@Test
	public void filterCategoriesKeepsThePlaceholderAndTheGroupsCategories() {
		TabSearch search = new TabSearch();
		Category placeholder = new Category(TabSearch.UNSELECTED, "-");
		Category a = category(11, 1), b = category(21, 2), c = category(12, 1);
		search.mCategories = new ArrayList<Category>(Arrays.asList(placeholder, a, b, c));
		List<Category> all = new ArrayList<Category>(search.mCategories);
		// For group 1, the placeholder stays first, followed by a and c in their original order.
		// Category b, from group 2, is dropped.
		assertEquals(Arrays.asList(placeholder, a, c), search.filterCategories(all, new CategoryGroup(1, "g1")));
		// A group with no categories leaves only the placeholder.
		assertEquals(Arrays.asList(placeholder), search.filterCategories(all, new CategoryGroup(3, "g3")));
		// With the unselected group, the method returns mCategories itself, the same instance, not
		// a filtered copy.
		assertSame(search.mCategories, search.filterCategories(all, new CategoryGroup(TabSearch.UNSELECTED, "-")));
	}

	@Test
	public void archivedProductsBecomeListRowsWithTheChosenDiscount() {
		CProduct.ProductDetail detail = new CProduct.ProductDetail();
		detail.id = 5;
		detail.name = "Máslo&nbsp;250 g";
		detail.seller = "Tesco";
		detail.valid = "do&nbsp;24. 12.";
		detail.price_action = 39;
		detail.price_currency = "Kč";
		detail.discount_rel = 34;
		detail.discount_abs = 20;
		// With true, the relative discount is used. &nbsp; becomes a space in the title and
		// validity, the price is printed as a float plus currency ("39.0 Kč"), the discount reads
		// "34 %", and distance is 0.
		CProduct.Product relative = CArchivedProduct.productDetailToProductConverter(new CProduct.ProductDetail[] { detail }, true)[0];
		assertEquals("Máslo 250 g", relative.title);
		assertEquals("do 24. 12.", relative.valid);
		assertEquals("39.0 Kč", relative.price);
		assertEquals("34 %", relative.discount);
		assertEquals(0f, relative.distance, 0f);
		// With false, the absolute discount is used and printed like a price: "20.0 Kč".
		assertEquals("20.0 Kč", CArchivedProduct.productDetailToProductConverter(new CProduct.ProductDetail[] { detail }, false)[0].discount);
		// Both an empty array and null give null.
		assertNull(CArchivedProduct.productDetailToProductConverter(new CProduct.ProductDetail[0], true));
		assertNull(CArchivedProduct.productDetailToProductConverter(null, true));
	}

	private static Category category(int id, int group) {
		Category category = new Category(id, "c" + id);
		category.id_category_group = group;
		return category;
	}
}
