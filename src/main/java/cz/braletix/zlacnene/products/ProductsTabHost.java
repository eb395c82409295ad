/*
 * Hosts three product tabs, discount percents, discount price and search, added in that order
 * after initialize() and opening on discount percents. A Flurry tracking session runs from onStart
 * to onStop.
 */
package cz.braletix.zlacnene.products;

import android.os.Bundle;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;
import cz.braletix.zlacnene.tabs.customized.FlurryTracking;

/**
 * Main Product page container which contains 3 sub tabs: Discount percents, Discount price and Search.
 * The Discount percents tab is shown first.
 *
 */
public class ProductsTabHost extends AkcniCenyTabHost{
	private static final String TAB_DISCOUNT_PERCENTS = "TAB_DISCOUNT_PERCENTS";
	private static final String TAB_DISCOUNT_PRICE = "TAB_DISCOUNT_PRICE";
	public static final String TAB_SEARCH = "TAB_SEARCH";	
	
	
    @Override
	public void onStart() {
		super.onStart();
		FlurryTracking.startSession(this);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initialize();
        addTab(getString(R.string.discount_percents), TabDiscountPercents.class, TAB_DISCOUNT_PERCENTS, savedInstanceState, true);
        addTab(getString(R.string.discount_price), TabDiscountPrice.class, TAB_DISCOUNT_PRICE, savedInstanceState, true);
        addTab(getString(R.string.search),TabSearch.class, TAB_SEARCH, savedInstanceState, true);
        // The tag passed here must match the one given to addTab for the tab to be selected.
        showTabs(TAB_DISCOUNT_PERCENTS);
    }
    
    
    @Override
	public void onStop() {
		super.onStop();
		// The tracking session is stopped after the superclass has finished its own stop handling.
		FlurryTracking.stopSession(this);
	}
    
}
