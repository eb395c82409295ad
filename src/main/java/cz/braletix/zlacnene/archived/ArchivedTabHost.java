/*
 * Hosts three tabs for archived leaflets, products and stores, each registered with a label, a
 * fragment class and a tag, and opens on the leaflets tab. A FlurryTracking session is started in
 * onStart and stopped in onStop.
 */
package cz.braletix.zlacnene.archived;

import android.os.Bundle;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;
import cz.braletix.zlacnene.tabs.customized.FlurryTracking;

public class ArchivedTabHost extends AkcniCenyTabHost {
	public final static String TAB_STORES = "TAB_STORES";
    public final static String TAB_PRODUCTS = "TAB_PRODUCTS";
    public final static String TAB_LEAFLETS = "TAB_LEAFLETS";    

    @Override
    public void onStart() {
        super.onStart();
        FlurryTracking.startSession(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the flag is already in place when the base host's onCreate
    	// runs.
    	super.requiresConnections = false;
        super.onCreate(savedInstanceState);
        initialize();
        
        this.addTab(getString(R.string.leaflets), TabArchivedLeaflets.class, TAB_LEAFLETS, savedInstanceState, true);
    	this.addTab(getString(R.string.products), TabArchivedProducts.class, TAB_PRODUCTS, savedInstanceState, true);
    	this.addTab(getString(R.string.stores), TabArchivedStores.class, TAB_STORES, savedInstanceState, true);
    	    	        
        // The tag must be one of those passed to addTab above.
        this.showTabs(TAB_LEAFLETS);      
    }
    
    @Override
  public void onStop() {
	 super.onStop();
	 FlurryTracking.stopSession(this);
} 
}
