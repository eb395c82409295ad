package cz.braletix.zlacnene.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import cz.braletix.zlacnene.AppHost;

import org.junit.Test;

public class OffersServiceTest extends AppHost {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Giving a position lets the leaflet list come back with a distance for each leaflet.
	 */
	private final CCore.DevicePosition brno = new CCore.DevicePosition(49.19, 16.61);

	@Test
	public void leafletListAndDetailParseWhatTheServerSent() throws Exception {
		CLeaflet tool = new CLeaflet(CCore.language, brno, context);
		CLeaflet.Leaflet[] closest = tool.getLeafletAll(CLeaflet.LEAFLETS_CLOSEST, new CCore.Limit(0, 5));
		assertEquals(5, closest.length);
		// Leaflets in the closest list must come in order of rising distance.
		for (int i = 1; i < closest.length; i++) assertTrue(closest[i - 1].distance <= closest[i].distance);
		assertTrue(closest[0].distance > 0 && closest[0].distance < 10);
		// The validity text must arrive with its HTML space entities already decoded; the text
		// itself is the failure message.
		assertTrue(closest[0].valid, !closest[0].valid.contains("&nbsp;"));

		CLeaflet.LeafletDetail detail = tool.getLefletDetail(closest[0].id);
		assertEquals(closest[0].id, detail.id);
		assertEquals(closest[0].page_count, detail.pages.length);
		assertTrue(detail.pages[0].endsWith("/letaky/" + detail.id + "/l1.png"));

		// This client's sk URL leads to a missing path, yet the detail still loads, so a "CZ"
		// client does not depend on skResourceUrl.
		CLeaflet czech = new CLeaflet("CZ", null, context);
		czech.skResourceUrl = offers.url() + "missing/";
		assertEquals(detail.id, czech.getLefletDetail(detail.id).id);
	}

	@Test
	public void productListAndDetailParseWhatTheServerSent() {
		CProduct tool = new CProduct(CCore.language, null, context);
		CProduct.Product[] products = tool.getProductByDiscountRel(new CCore.Limit(0, 30));
		assertEquals("-43 %", products[0].discount);
		CProduct.ProductDetail detail = tool.getProductDetail(products[0].id);
		assertEquals(products[0].title, detail.name);
		// The absolute discount equals the regular price minus the action price, within a
		// tolerance of 0.001.
		assertEquals(detail.price_regular - detail.price_action, detail.discount_abs, 0.001);
		assertEquals(1.5, tool.getProductDetail(204).price_action, 0.001);
	}

	@Test
	public void storeSearchSendsSpacesInTheCityAsPlusAndParsesTheStores() {
		CStore tool = new CStore(CCore.language, null, context);
		CStore.Store[] stores = tool.searchStore("-1", "Praha 4", null);
		// The space in "Praha 4" has to reach the URL as a plus sign.
		assertTrue(tool.http.getLastUrl().contains("&options[city]=Praha+4&options[idSeller]="));
		assertEquals(4, stores.length);
		CStore.StoreDetail detail = tool.getStoreDetail(stores[0].id);
		assertEquals("Praha 4", detail.city);
	}

	@Test
	public void productSearchLeavesUnsetFiltersEmpty() {
		CProduct tool = new CProduct(CCore.language, null, context);
		CProduct.Product[] found = tool.searchProduct("pivo", CProduct.NULL_VALUE, CProduct.NULL_VALUE, "", null);
		// Both NULL_VALUE and "" must become empty parameter values, not a literal placeholder.
		assertTrue(tool.http.getLastUrl().endsWith("&options[category]=&options[name]=pivo&options[seller]=&options[order]="));
		assertEquals(2, found.length);
	}

	@Test
	public void aNonOkAnswerOrAnUnparsableBodyGivesNull() throws Exception {
		CLeaflet missing = new CLeaflet(CCore.language, null, context);
		missing.skResourceUrl = offers.url() + "missing/";
		// A 404 reply makes the list call return null, while the status code stays readable on the
		// client.
		assertNull(missing.getLeafletAll(CLeaflet.LEAFLETS_NEW));
		assertEquals(404, missing.http.httpResponse.getHttpCode());

		CSeller notJson = new CSeller(CCore.language, null, context);
		// A PNG answers with status 200, but its body is not JSON, so the seller list still comes
		// back as null.
		notJson.skResourceUrl = offers.url() + "img/prodejci/1.png";
		assertNull(notJson.getSellerAll());
		assertEquals(200, notJson.http.httpResponse.getHttpCode());
	}
}
