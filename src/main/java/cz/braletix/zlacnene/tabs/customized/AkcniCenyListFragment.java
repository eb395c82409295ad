/*
 * A ListActivity, despite its name, that shows the address results layout under the custom title
 * bar. Only the arrow and logo are wired, to return to the top menu, and the options menu goes
 * through CustomOptionsMenu. Location tracking follows the same lifecycle as the fragment
 * activity: it starts on create and resume when automatic, is removed on pause, and the CLocation
 * is closed on destroy.
 */
package cz.braletix.zlacnene.tabs.customized;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.db.CLocation;
import cz.braletix.zlacnene.setup.LocationType;
import cz.braletix.zlacnene.tabs.LocationServices;

public class AkcniCenyListFragment extends ListActivity {


    public static String TAB_NAME = "kofo_tab_name";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Requesting the title feature must precede setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.address_results);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Init Location listener
	    this.daoLocation= new CLocation(this);
	    lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        locationServices = new LocationServices(lm, daoLocation);
        // A repeated start from onResume is ignored while already started.
        if(daoLocation.getType() == LocationType.LOCATION_AUTOMATIC)
    	    locationServices.startLocation();
		
        // Link the top menu to homepage
		ImageView menuIcon = (ImageView)findViewById(R.id.arrow);
		ImageView menuLogo = (ImageView)findViewById(R.id.logo);
		// The plain-Activity constructor makes a click start TopMenu with clear-top and new-task
		// flags and finish this activity.
		HomeClickListener homeLinkListener = new HomeClickListener(this);
		menuIcon.setOnClickListener(homeLinkListener);
		menuLogo.setOnClickListener(homeLinkListener);
	    
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return CustomOptionsMenu.populateOptionsMenu(menu, this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Passed as the plain Activity argument, so the chosen screen is started and this one
		// finished without touching any fragment back stack.
		return CustomOptionsMenu.processItemSelected(item, this, null);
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
		locationServices.removeUpdates();
		
		super.onPause();
	}
	public LocationServices locationServices;
	private static double longitude=0;
	private static double latitude=0;
	LocationManager lm;
	CLocation daoLocation;

}
