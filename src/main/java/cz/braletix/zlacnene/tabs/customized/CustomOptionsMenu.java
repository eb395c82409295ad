/*
 * Holds the shared options menu logic. populateOptionsMenu inflates the same menu for any
 * activity. processItemSelected maps the chosen item to one of six destination screens and passes
 * that screen's title string under the TAB_NAME extra. The caller supplies either a
 * FragmentActivity or a plain Activity, and the fragment one wins when both are given. After the
 * destination starts, the current activity is finished, and for a fragment activity its back stack
 * is popped entry by entry.
 */
package cz.braletix.zlacnene.tabs.customized;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.about.Info;
import cz.braletix.zlacnene.archived.ArchivedTabHost;
import cz.braletix.zlacnene.leaflets.LeafletsTabHost;
import cz.braletix.zlacnene.products.ProductsTabHost;
import cz.braletix.zlacnene.stores.SellersTabHost;
import cz.braletix.zlacnene.stores.StoresTabHost;

public class CustomOptionsMenu {

	public static boolean populateOptionsMenu(Menu menu, Activity activity) {
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.activity_maintabs, menu);
		
		return true;
	}
	
	/**
	 * Returns false when both activities are null or the item matches none of the six ids, leaving
	 * the selection to other handling; otherwise returns true.
	 */
	public static boolean processItemSelected(MenuItem item, Activity normalActivity, FragmentActivity activity) {
		Context c = null; 
		if(activity != null){
			// The application context builds the intent and resolves the title strings.
			c = activity.getApplicationContext();
		}
		else if(normalActivity != null){
			c = normalActivity.getApplicationContext();
		}
		else {
			return false;
		}
		Intent newActivity = null;
		
		// The ids are tested in separate ifs; an item has a single id, so at most one branch
		// assigns newActivity.
		if (item.getItemId() == R.id.favouritesMenu) {
			
			newActivity = new Intent(c, SellersTabHost.class);
			// Every destination gets its localized title under the key held in
			// AkcniCenyTabHost.TAB_NAME.
			newActivity.putExtra(AkcniCenyTabHost.TAB_NAME, c.getString(R.string.starred_leaflets));
		}
		if (item.getItemId() == R.id.leafletsMenu) {
			
			newActivity = new Intent(c, LeafletsTabHost.class);
			newActivity.putExtra(AkcniCenyTabHost.TAB_NAME, c.getString(R.string.leaflets));
		}
		if (item.getItemId() == R.id.productsMenu) {
			
			newActivity = new Intent(c, ProductsTabHost.class);
			newActivity.putExtra(AkcniCenyTabHost.TAB_NAME, c.getString(R.string.products));
		}
		if (item.getItemId() == R.id.storesMenu) {
			
			newActivity = new Intent(c, StoresTabHost.class);
			newActivity.putExtra(AkcniCenyTabHost.TAB_NAME, c.getString(R.string.stores));
		}
		if (item.getItemId() == R.id.archivedMenu) {
			
			newActivity = new Intent(c, ArchivedTabHost.class);
			newActivity.putExtra(AkcniCenyTabHost.TAB_NAME, c.getString(R.string.archived_leaflets));
		}
		if (item.getItemId() == R.id.aboutMenu) {
			
			newActivity = new Intent(c, Info.class);
			newActivity.putExtra(AkcniCenyTabHost.TAB_NAME, c.getString(R.string.about));
		}
		
		if(newActivity != null) {
			if(activity != null) {
				activity.startActivity(newActivity);
				activity.finish();
				// The count is read once before popping; with 3 entries, for example,
				// popBackStackImmediate runs 3 times, each removing the top entry synchronously.
				int backStackCount = activity.getSupportFragmentManager().getBackStackEntryCount();
				 
				for(int i = 0; i < backStackCount; i++){ 
				    activity.getSupportFragmentManager().popBackStackImmediate();
				} 
			}
			else if(normalActivity != null) {
				normalActivity.startActivity(newActivity);
				normalActivity.finish();

			}
			return true;
		}
		else {
			return false;
		}
	}
	
}
