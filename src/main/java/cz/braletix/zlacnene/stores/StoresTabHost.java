package cz.braletix.zlacnene.stores;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyFragmentActivity;
import cz.braletix.zlacnene.tabs.customized.FlurryTracking;

public class StoresTabHost extends AkcniCenyFragmentActivity {
	private static final String TAB_STORES = "TAB_STORES";
	private static final String TAB_RETAILERS = "TAB_RETAILERS";

	public void onStart()
	{
	    super.onStart();
	    // The tracking session starts in onStart and stops in onStop, so it covers only the
	    // visible time.
	    FlurryTracking.startSession(this);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// TabStores goes into realtabcontent without a back stack entry, making it the root
		// screen. A re-created activity gets its fragments back from the fragment manager.
		if (savedInstanceState == null) {
			TabStores detail = new TabStores();						
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();		
			ft.add(cz.braletix.zlacnene.R.id.realtabcontent,detail);
			ft.commit();	
		}
		
	}
	public void onStop() 
	{
		super.onStop();
		FlurryTracking.stopSession(this);
	}
	
}
