/*
 * Main menu screen that opens each section of the app and runs location updates and usage tracking
 * while it is visible. onCreate sets an empty custom title bar and creates a CLocation store plus
 * a LocationServices object built on the system LocationManager, then wires six image buttons.
 * Each button starts its own activity with the localized section title under
 * AkcniCenyTabHost.TAB_NAME. Location updates start only when the stored type is
 * LOCATION_AUTOMATIC, on create and on each resume, and are removed on every pause. A Flurry
 * session spans onStart to onStop, and the store is closed in onDestroy.
 */
package cz.braletix.zlacnene;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import cz.braletix.zlacnene.about.Info;
import cz.braletix.zlacnene.archived.ArchivedTabHost;
import cz.braletix.zlacnene.db.CLocation;
import cz.braletix.zlacnene.leaflets.LeafletsTabHost;
import cz.braletix.zlacnene.products.ProductsTabHost;
import cz.braletix.zlacnene.setup.LocationType;
import cz.braletix.zlacnene.stores.SellersTabHost;
import cz.braletix.zlacnene.stores.StoresTabHost;
import cz.braletix.zlacnene.tabs.LocationServices;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;
import cz.braletix.zlacnene.tabs.customized.FlurryTracking;

public class TopMenu extends FragmentActivity{
	private LocationManager lm;
	public LocationServices locationServices;	
	/**
	 * Shared with locationServices, so both depend on it staying open until onDestroy.
	 */
	CLocation daoLocation;
	
	@Override
    public void onStart() {
       super.onStart();
       FlurryTracking.startSession(this);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*customized activity title*/
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The custom-title feature requested above has to be set before the content view, and
		// setFeatureInt can only fill the title bar after both.
		setContentView(R.layout.top_menu);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title_empty);
	    
	 // location services
	 	
	    daoLocation = new CLocation(this);
	    lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The same store is read here and inside LocationServices, which receives it rather than a
		// copy made in this method.
		locationServices = new LocationServices(lm,daoLocation);
		
		// onResume repeats this check, because onPause removes updates each time the activity
		// leaves the foreground.
		if(daoLocation.getType() == LocationType.LOCATION_AUTOMATIC) locationServices.startLocation();
	    
		/*init screen*/
		ImageButton leafletsButton = (ImageButton) findViewById(R.id.buttonLeaflets);
		leafletsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The title string is passed as an extra, so the opened tab host gets its heading
				// from this intent, not from its own resources.
				Intent myIntent = new Intent(getApplicationContext(),LeafletsTabHost.class);
				myIntent.putExtra(AkcniCenyTabHost.TAB_NAME, getString(R.string.leaflets));
	            startActivity(myIntent);		        	
	        	
			}		
		});
		
		ImageButton productsButton = (ImageButton) findViewById(R.id.buttonProducts);
		productsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent myIntent = new Intent(getApplicationContext(),ProductsTabHost.class);
				myIntent.putExtra(AkcniCenyTabHost.TAB_NAME, getString(R.string.products));
	            startActivity(myIntent);		        	
	        	
			}
			
		});
		
		ImageButton storesButton = (ImageButton) findViewById(R.id.buttonStores);
		storesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent myIntent = new Intent(getApplicationContext(),StoresTabHost.class);
				myIntent.putExtra(AkcniCenyTabHost.TAB_NAME, getString(R.string.stores));
	            startActivity(myIntent);		        	
	        	
			}
			
		});
			
		ImageButton starredButton = (ImageButton) findViewById(R.id.buttonStarred);
		starredButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent myIntent = new Intent(getApplicationContext(),SellersTabHost.class);
				myIntent.putExtra(AkcniCenyTabHost.TAB_NAME, getString(R.string.starred_leaflets));
	            startActivity(myIntent);		        	
	        	
			}
			
		});
			
		ImageButton infoButton = (ImageButton) findViewById(R.id.buttonInfo);
		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent myIntent = new Intent(getApplicationContext(),Info.class);
				myIntent.putExtra(AkcniCenyTabHost.TAB_NAME, getString(R.string.about));  
				startActivity(myIntent);		        	
	        	
			}
			
		});
		
		ImageButton archivedButton = (ImageButton) findViewById(R.id.buttonArchived);
		archivedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent myIntent = new Intent(getApplicationContext(),ArchivedTabHost.class);
				myIntent.putExtra(AkcniCenyTabHost.TAB_NAME, getString(R.string.archived_leaflets));
				// Only the archived button adds this second extra, and it is the string "1", not a
				// number.
				myIntent.putExtra("stores", "1");
				startActivity(myIntent);		     
			}
			
		});
			
	}
		
	@Override
	protected void onResume() {	
		
		// location services
		if(daoLocation.getType() == LocationType.LOCATION_AUTOMATIC) locationServices.startLocation();
				
		// Updates are restarted before super.onResume, mirroring onPause, which removes them
		// before super.onPause.
		super.onResume();
	}
	
	@Override
	public void onPause() {
		
		/* no more location services */
		locationServices.removeUpdates();    
    	super.onPause();      
	}
	
	@Override
	public void onDestroy() {  
	    // After this the store is closed while locationServices still holds it, so nothing may use
	    // either once the activity is destroyed.
	    daoLocation.close();
		super.onDestroy();
	}
	
	@Override
    public void onStop() {
       super.onStop();
       // Ends the session opened in onStart, so each visible period of the activity is tracked as
       // one session.
       FlurryTracking.stopSession(this);
    }
	
}
