package cz.braletix.zlacnene.stores;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyFragmentActivity;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;
import cz.braletix.zlacnene.tabs.customized.FlurryTracking;

public class SellersTabHost extends AkcniCenyFragmentActivity {
	
	private static final String TAB_STORES = "TAB_STORES";
	private static final String TAB_RETAILERS = "TAB_RETAILERS";

	@Override
	public void onStart() {
	    super.onStart();
	    FlurryTracking.startSession(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The connection check runs before the retailers fragment is added.
		AkcniCenyTabHost.checkConnection(this);

		// The fragment is added without a back stack entry, so Back leaves the activity. A
		// re-created activity gets it back from the fragment manager.
		if (savedInstanceState == null) {
			TabRetailers stores = new TabRetailers();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.realtabcontent, stores);
			ft.commit();
		}

	}

	@Override
	public void onStop() {
	    super.onStop();
	    FlurryTracking.stopSession(this);
	}
}
