/*
 * Extends KofoTabHost with the tabbed leaflet layout under the custom title bar, wiring the arrow,
 * logo and settings icons and the options menu. The listeners receive this activity together with
 * the inherited mKofoTabHost. onResume and onPause only delegate to the parent.
 */
package cz.braletix.zlacnene.tabs.customized;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.tabs.KofoTabHost;

public class AkcniCenyTabHost extends KofoTabHost {
	
    public static String TAB_NAME = "kofo_tab_name";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.leaflets_main_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title);
		
	    ImageView menuIcon = (ImageView)findViewById(R.id.arrow);
		ImageView menuLogo = (ImageView)findViewById(R.id.logo);
		// With a FragmentActivity set, a click pops every back stack entry and then calls
		// onBackPressed.
		HomeClickListener homeLinkListener = new HomeClickListener(this, mKofoTabHost);
		menuIcon.setOnClickListener(homeLinkListener);
		menuLogo.setOnClickListener(homeLinkListener);
	    ImageView menuSettings = (ImageView)findViewById(R.id.settings);
	    SettingsClickListener settingsLinkListener = new SettingsClickListener(this, mKofoTabHost);
	    menuSettings.setOnClickListener(settingsLinkListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return CustomOptionsMenu.populateOptionsMenu(menu, this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Passed as the FragmentActivity argument, so selecting a destination finishes this host
		// and pops its back stack.
		return CustomOptionsMenu.processItemSelected(item, null, this);
	}

	
	@Override
	protected void onResume() {

		super.onResume();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
