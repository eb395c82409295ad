/*
 * Shows the starred-items screen under the custom title bar and opens the FlurryTracking session
 * in onStart, closing it in onStop.
 */
package cz.braletix.zlacnene.starred;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.tabs.customized.FlurryTracking;

public class Starred  extends FragmentActivity {

	@Override
	public void onStart() {
	    super.onStart();
	    FlurryTracking.startSession(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom title feature has to be requested before setContentView, and the title layout
		// can only be set after the content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.starred_items);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
			R.layout.activity_title);
		
	}
	
	

	@Override
	public void onStop() {
	    super.onStop();
	    FlurryTracking.stopSession(this);
	}
	
}
