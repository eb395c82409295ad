/*
 * Builds a search form with a retailer spinner, a city spinner and a search button, shown only
 * when the device is online. Each list starts with a placeholder entry. One background task fills
 * the retailer list and the full city list once. Picking a retailer runs a second task that swaps
 * the city spinner to that retailer's cities, or back to all cities for the placeholder. The
 * search button passes the chosen city name, or null for the placeholder, and the retailer id to a
 * results fragment. When offline, a blank view and a dialog that leads back are shown instead.
 */
package cz.braletix.zlacnene.stores;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCity;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CSeller;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores tab contains all the filter options and search button
 *
 */
public class TabStores extends Fragment {
	/**
	 * The activity, captured in onCreate and used for adapters and dialogs.
	 */
	Context mContext;
	
	View mTabView;
	ProgressDialog mDialogLoad;
	ProgressDialog mDialogChange;
	
	/**
	 * Placeholder plus every city; loadCities fills it once, and FilterCitiesTask copies it when
	 * the placeholder retailer is picked.
	 */
	List<CCity.City> mAllCities;
	/**
	 * The list behind the city spinner; picking a retailer replaces it with another list instead
	 * of changing it in place.
	 */
	List<CCity.City> mCitiesFiltered;
	List<CSeller.Seller> mSellers;
	
	/**
	 * Null until the retailer spinner reports a selection.
	 */
	CSeller.Seller mSelectedSeller;
	CCity.City mSelectedCity;
	
	/**
	 * Shared city listener, attached again each time the city adapter is rebuilt.
	 */
	AdapterView.OnItemSelectedListener listener;
	ArrayAdapter<CSeller.Seller> adapterSeller;
	ArrayAdapter<CCity.City> adapterCity;
	
	/**
	 * Id given to the placeholder retailer; it is passed to the search as is when no retailer was
	 * picked.
	 */
	public static int UNSELECTED = -1;
	public static int FAVOURITES = -2;
	
	/**
	 * Some initiations
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mContext = getActivity();
	    
	    mCitiesFiltered = new ArrayList<CCity.City>();
 		mCitiesFiltered.add(new CCity.City(getString(R.string.choose_city)));
 		
 		mAllCities = new ArrayList<CCity.City>();
 		mAllCities.add(new CCity.City(getString(R.string.choose_city)));
 		
		mSellers = new ArrayList<CSeller.Seller>();
		// The placeholder makes each list's size 1, which is why the download task treats size < 2
		// as not yet loaded.
		mSellers.add(new CSeller.Seller(UNSELECTED, getString(R.string.choose_retailer)));
		
		listener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id) {
				// Reads the current mCitiesFiltered when the event fires, so after a swap the same
				// position refers to an entry of the new list, with 0 still the placeholder.
				mSelectedCity = mCitiesFiltered.get(position);
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		};
			
	}
	
	/**
	 * View layout initialization
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = null;
    	if (container == null) {
    	    return null;
    	}
    	
    	// Online check
    	if (AkcniCenyTabHost.isOnline(getActivity())) {
    		
	    	// Contains 2 spinners and search button
	    	ScrollView scroll = (ScrollView)inflater.inflate(R.layout.stores_tab_search, container, false);
	    	view = scroll; 
	    	
	    	mTabView = scroll;
	    	
	    	// City list init
	    	Spinner spinnerCity = (Spinner) mTabView.findViewById(R.id.citySpinner);
	        // The adapter holds mCitiesFiltered by reference, so a later addAll shows up after
	        // notifyDataSetChanged.
	        adapterCity = new ArrayAdapter<CCity.City>(mContext, android.R.layout.simple_spinner_item, mCitiesFiltered);
	    	adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	spinnerCity.setAdapter(adapterCity);
	    	spinnerCity.setOnItemSelectedListener(listener);
	    	
	    	//Retailer list init
	    	Spinner spinnerSeller = (Spinner) mTabView.findViewById(R.id.retailersSpinner);
	        adapterSeller = new ArrayAdapter<CSeller.Seller>(mContext, android.R.layout.simple_spinner_item, mSellers);
	    	adapterSeller.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	spinnerSeller.setAdapter(adapterSeller);
	    	spinnerSeller.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View selectedView,
						final int position, long id) {
					
					// Position 0 gives the placeholder retailer, whose id is UNSELECTED.
					mSelectedSeller = mSellers.get(position);
					final CSeller.Seller seller = mSelectedSeller;
	            	
	            	// Marks the current city data as no longer valid while the new list loads.
	            	adapterCity.notifyDataSetInvalidated();
	            	
	            	// Load cities
	        		mDialogChange = new ProgressDialog(mContext);
	        		mDialogChange.setMessage(getString(R.string.loading));
	        		mDialogChange.setCancelable(true);
	        		mDialogChange.show();
	            	
	        		final class FilterCitiesTask extends AsyncTask<Long, Long, List<CCity.City>> {
	        			protected List<CCity.City> doInBackground(Long... urls) {
	        				// Position 0 is the placeholder, so all cities are shown; otherwise only
	        				// the chosen retailer's cities are fetched, off the UI thread.
	        				return position != 0 ? filterCities(mCitiesFiltered, seller) : null;
	        			}

	        			protected void onPostExecute(List<CCity.City> cities) {
	        				// A copy of all cities, so the first load adds them to the list once.
	        				mCitiesFiltered = cities != null ? cities : new ArrayList<CCity.City>(mAllCities);
	        		
	        				Spinner spinnerCity = (Spinner) mTabView.findViewById(R.id.citySpinner);
	        	    		// A new adapter is needed because mCitiesFiltered now points to a
	        	    		// different list from the one the old adapter wraps.
	        	    		adapterCity = new ArrayAdapter<CCity.City>(mContext, android.R.layout.simple_spinner_item, mCitiesFiltered);
	    	    			adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	    			spinnerCity.setAdapter(adapterCity);
	    	    			// The same shared listener goes back on, so city picks read the new
	    	    			// list.
	    	    			spinnerCity.setOnItemSelectedListener(listener);
	    	    			mDialogChange.dismiss();
	        			}
	        		}
	        		new FilterCitiesTask().execute(null, null, null);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});
	    	
	    	// wait dialog
			mDialogLoad = new ProgressDialog(getActivity());
			mDialogLoad.setMessage(getString(R.string.loading));
			mDialogLoad.setCancelable(true);
			mDialogLoad.show();
			// download task
			final class DownloadTypesTask extends AsyncTask<Long, Long, Long> {		    
				 // Downloaded here in the background and added to the spinners' lists on the UI
				 // thread.
				 List<CSeller.Seller> sellers;
				 List<CCity.City> cities;
			     protected Long doInBackground(Long... urls) {
			    	// Fetches only while the list holds just the placeholder, so a recreated view
			    	// keeps the lists this fragment already has.
			    	if (mSellers.size() < 2) {
			    		sellers = loadSellers();
				    }
				    
				    if (mCitiesFiltered.size() < 2) {
				    	// Besides returning the cities, loadCities also fills mAllCities the first
				    	// time.
				    	cities = loadCities(mSellers);
				    }
			    	return null;
			     }
			    
			     protected void onProgressUpdate(Integer... progress) { }
			    
			     protected void onPostExecute(Long result) {
			    	// The lists are filled and their adapters notified only here. The size checks
			    	// are made again, since a task of an earlier view may have filled them meanwhile.
			    	if (sellers != null && mSellers.size() < 2) {
			    		mSellers.addAll(sellers);
			    	}
			    	if (cities != null && mCitiesFiltered.size() < 2) {
			    		mCitiesFiltered.addAll(cities);
			    	}
			    	// Both adapters are notified even when nothing was added, and the load dialog
			    	// is closed in every case.
			    	adapterSeller.notifyDataSetChanged();
			    	adapterCity.notifyDataSetChanged();
			        mDialogLoad.dismiss();
			     }
			  }
			// startup
	 		new DownloadTypesTask().execute(null, null, null);

	    	Button searchButton = (Button)scroll.findViewById(R.id.searchStoresButton);
	    	searchButton.setOnClickListener(new View.OnClickListener() {
	    		@Override
				public void onClick(View v) {
	    			// The host activity must be a StoresTabHost, or this cast throws.
	    			StoresTabHost tabhost = (StoresTabHost) getActivity();
	    			StoresSearchResults detail;
	    			// Compared by display text against the placeholder, so the placeholder is sent
	    			// as a null city instead of its label.
	    			if (mSelectedCity.name.equals(getString(R.string.choose_city))) {
	    				detail = new StoresSearchResults(null, mSelectedSeller.id);
					} else {
						detail =  new StoresSearchResults(mSelectedCity.name, mSelectedSeller.id);
					}
	    			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		        	// Swaps the tab content for the results and adds the swap to the back stack,
		        	// so Back returns to this form.
		        	ft.replace(R.id.realtabcontent, detail);
		        	ft.addToBackStack(null);
		        	ft.commit();
	    		}});

    	}
    	else{
    		// Offline path; the dialog can't be cancelled, so OK is the only way out, and it acts
    		// like pressing Back.
    		view = inflater.inflate(R.layout.blank, container, false);
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	 
	        // set title
	        alertDialogBuilder.setTitle(getActivity().getString(R.string.download));
	 
	        // set dialog message
	        alertDialogBuilder
	            .setMessage(getActivity().getString(R.string.no_conncetion))
	            .setCancelable(false)
	            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog,int id) {
	                    getActivity().onBackPressed();
	                }
	              });
	        // create alert dialog
	        AlertDialog alertDialog = alertDialogBuilder.create();
	        // show it
	        alertDialog.show();
			
    	}
    	return view;
	}
	
	
	/**
	 * Loads the retailers
	 * @return List<Seller> retailer list
	 */
	public List<CSeller.Seller> loadSellers() {
		CSeller sellerTool = new CSeller(CCore.language, null, getActivity());
		CSeller.Seller[] array = sellerTool.getSellerAll();
		if (array != null) {
			// A fixed-size view of the returned array; if the array is null, an empty list is
			// returned instead.
			return Arrays.asList(array);
		}
		return new ArrayList<CSeller.Seller>();
	}
	
	/**
	 * Loads the cities
	 * @param sellers retailer list (not used)
	 * @return List<City> cities
	 */
	public List<CCity.City> loadCities(List<CSeller.Seller> sellers) {
		List<CCity.City> cities = new ArrayList<CCity.City>();
		
		CCity cityTool = new CCity(CCore.language, null, getActivity());
		CCity.City[] array = cityTool.getCityAll(null);
		if (array != null) {
			// A null result from the service leaves the list empty, so nothing is added to
			// mAllCities either.
			cities.addAll(Arrays.asList(array));
		}
		// Set all cities
		if (mAllCities.size() < 2) {
			mAllCities.addAll(cities);
		}
		return cities;
	}
	
	/**
	 * Loads the cities of the given retailer
	 * @param cities not used
	 * @param seller retailer whose cities are loaded
	 * @return List<City> filtered cities
	 */
	public List<CCity.City> filterCities(List<CCity.City> cities,	CSeller.Seller seller) {
		List<CCity.City> filteredCities = new ArrayList<CCity.City>();
		// The placeholder comes first, so position 0 in the swapped spinner still means no city.
		filteredCities.add(new CCity.City(getString(R.string.choose_city)));
		CCity cityTool = new CCity(CCore.language, null, getActivity());
		
		// The seller id is turned into a string, for example 12 becomes "12", as the filter
		// argument; loadCities passes null instead to get every city.
		CCity.City[] array = cityTool.getCityAll(seller.id+"");
		if (array != null) {
			filteredCities.addAll(Arrays.asList(array));
		}
		return filteredCities;
	}
}
