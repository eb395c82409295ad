/*
 * Shows the leaflet layout without tabs under a custom title bar. It wires the title's arrow, logo
 * and settings icons to navigation listeners and the options menu to CustomOptionsMenu. It owns a
 * CLocation and a LocationServices: tracking starts in onCreate and onResume only when the stored
 * type is automatic, stops in onPause, and the CLocation is closed in onDestroy.
 */
package cz.braletix.zlacnene.tabs.customized;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.db.CLocation;
import cz.braletix.zlacnene.setup.LocationType;
import cz.braletix.zlacnene.tabs.LocationServices;

public class AkcniCenyFragmentActivity extends FragmentActivity {


    public static String TAB_NAME = "kofo_tab_name";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// afterwards, or the title bar is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.leaflets_main_activity_no_tabs);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title);
		 
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Init Location listener
	    this.daoLocation= new CLocation(this);
	    lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        locationServices = new LocationServices(lm, daoLocation);
        // startLocation ignores a second call while started, so the onResume that follows onCreate
        // does not register a second listener.
        if(daoLocation.getType() == LocationType.LOCATION_AUTOMATIC)
    	    locationServices.startLocation();
		
        // Link the top menu to homepage
		ImageView menuIcon = (ImageView)findViewById(R.id.arrow);
		ImageView menuLogo = (ImageView)findViewById(R.id.logo);
		HomeClickListener homeLinkListener = new HomeClickListener(this);
		menuIcon.setOnClickListener(homeLinkListener);
		menuLogo.setOnClickListener(homeLinkListener);
	    ImageView menuSettings = (ImageView)findViewById(R.id.settings);
	    // The tab host argument is null here; the FragmentActivity branch of onClick uses only the
	    // activity.
	    SettingsClickListener settingsLinkListener = new SettingsClickListener(this, null);
	    menuSettings.setOnClickListener(settingsLinkListener);

    	    
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return CustomOptionsMenu.populateOptionsMenu(menu, this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Passed as the FragmentActivity argument, so CustomOptionsMenu also pops this activity's
		// fragment back stack after finishing it.
		return CustomOptionsMenu.processItemSelected(item, null, this);
	}

	
	@Override
	protected void onResume() {
		// Restart location listener if set
	    if(daoLocation.getType() == LocationType.LOCATION_AUTOMATIC)
		    locationServices.startLocation();
		super.onResume();
	}

	
	public void onDestroy() {
		// close the location DB
		daoLocation.close();
		super.onDestroy();
	}
	public void onPause() {
		// Called whatever the location type is; removeUpdates swallows any exception from the
		// location manager.
		locationServices.removeUpdates();
		
		super.onPause();
	}
	public LocationServices locationServices;
	private static double longitude=0;
	private static double latitude=0;
	LocationManager lm;
	CLocation daoLocation;

}
