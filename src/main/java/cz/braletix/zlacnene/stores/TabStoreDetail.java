/*
 * Shows one store's details as a header above a leaflet list. When the view is created, a
 * background task loads the detail of mSelectedItem into the shared store field, from the local
 * archive when isOffline is set or from the store service otherwise. Then, on the UI thread, it
 * fills the labels, wires the favourite star, save, dial and map actions, and loads the logo.
 * Leaflets come from initData(limit), which fetches only when showList is true. The three database
 * helpers opened in onCreate are closed in onDestroy.
 */
package cz.braletix.zlacnene.stores;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CException;
import cz.braletix.zlacnene.core.CLeaflet;
import cz.braletix.zlacnene.core.CSeller;
import cz.braletix.zlacnene.core.CStore;
import cz.braletix.zlacnene.core.ImageTools;
import cz.braletix.zlacnene.db.CArchivedStore;
import cz.braletix.zlacnene.db.CCurrentDownloads;
import cz.braletix.zlacnene.db.CFavoriteSeller;
import cz.braletix.zlacnene.leaflets.LeafletsAbstractList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabStoreDetail extends LeafletsAbstractList{
	/**
	 * This fragment itself, used to reach the activity from inside inner listeners.
	 */
	TabStoreDetail mCon;
	
	/**
	 * Written by the background task and read in onPostExecute; stays null when nothing is
	 * selected or the lookup returns nothing.
	 */
	CStore.StoreDetail store;
	/**
	 * Read by both the detail task and initData(limit); when null, neither of them loads anything.
	 */
	CStore.Store mSelectedItem;
	ProgressDialog mDialog;
	
	ImageTools mImageTools;
	CFavoriteSeller daoSeller;
	CArchivedStore daoStore;
	CCurrentDownloads daoTasks;
	
	/**
	 * Gate for initData(limit); while false, the leaflet list is always empty.
	 */
	public boolean showList = false;
	/**
	 * When true, the detail is read from the archive, the logo from a local file path, and the
	 * save icon is set up in offline mode.
	 */
	public boolean isOffline = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mCon = this;
	    showListInDetail = false;
	    // Created here so they exist before onCreateView's task uses them; each one is closed in
	    // onDestroy.
	    daoSeller = new CFavoriteSeller(mCon.getActivity());
	    daoStore = new CArchivedStore(mCon.getActivity());
	    daoTasks = new CCurrentDownloads(mCon.getActivity());
	    
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = null;
    	// With no container there is nothing to attach to, so no header is built and no task
    	// starts.
    	if (container == null) {
    	    return null;
    	}
    	// Header view
    	final View headerView = inflater.inflate(R.layout.store_detail_new, null);
    	final TextView label = (TextView)headerView.findViewById(R.id.storeTitle);
    	final TextView address = (TextView)headerView.findViewById(R.id.storeAddress);
    	final TextView phone = (TextView)headerView.findViewById(R.id.phone);
    	final TextView openings = (TextView)headerView.findViewById(R.id.openings);
    	final ImageView logo = (ImageView)headerView.findViewById(R.id.storeLogo);
    	// Created before the task so the background thread can reach it through the closure.
    	final CStore storesTool = new CStore(CCore.language, null, getActivity());
    	
    	Button button = (Button) headerView.findViewById(R.id.mapButton);
    	// wait dialog
		mDialog = new ProgressDialog(getActivity());
		mDialog.setMessage(getString(R.string.loading));
		mDialog.setCancelable(true);
		// Dismissed at the end of onPostExecute whether or not a store was found.
		mDialog.show();
		// download task executor
		final class DownloadFilesTask extends AsyncTask<Long, Long, Long> {
		     protected Long doInBackground(Long... urls) {
		    	 if (mSelectedItem != null) {
		    		 if (isOffline) {
		    			 store = daoStore.getArchivedStore(mSelectedItem.id);
			    	 } else {
		    			 store = storesTool.getStoreDetail(mSelectedItem.id);
			    	 }
		    	 }
		    	 return null;
		     }
		    
		     protected void onProgressUpdate(Integer... progress) { }
		    
		     /**
		      * Runs on the UI thread, so the views taken from headerView can be changed here.
		      */
		     protected void onPostExecute(Long result) {
		    	 if (store != null) {
			    		label.setText(store.seller);
				    	address.setText(store.address);
				    	phone.setText(store.phone);
				    	
				    	ImageView itemStar = (ImageView)headerView.findViewById(R.id.starIcon);
				    	CSeller.Seller seller = new CSeller.Seller(store.seller_id, store.seller);
				    	daoSeller.setImage(seller, itemStar);
						itemStar.setOnClickListener(new StoreStarClickListener(seller, R.id.starIcon, mCon.getActivity(), daoSeller));

						ImageView itemSave = (ImageView)headerView.findViewById(R.id.saveIcon);
			    		daoStore.setImage(store, itemSave, isOffline);						
			    		itemSave.setOnClickListener(new StoreSaveClickListener(store, R.id.saveIcon, mCon.getActivity(), daoStore, isOffline));
			    		
			    		final String phoneNumber = store.phone;
			    		// A null phone throws from equals inside this try and is caught, and an
			    		// empty one is skipped, so in both cases no dial listener is set.
			    		try{
			    			if (!store.phone.equals("")) {
						    	phone.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// ACTION_DIAL only opens the dialer with the "tel:" number
										// filled in; the user still places the call.
										Intent callIntent = new Intent(Intent.ACTION_DIAL);
										callIntent.setData(Uri.parse("tel:"+phoneNumber));
										try{
											startActivity(callIntent);
										}
										catch(ActivityNotFoundException e){
											Log.d("PHONECALL", "Device has no phone");
										}
									}
								});
			    			}
			    		}
			    		catch(Exception e){
			    			Log.d("PHONECALL", "Device has no phone");
			    		}
			    		
			    		openings.setText(store.opening_hours);
			    		final double storeLon = store.lon;
			    		final double storeLat = store.lat;
			    		final String storeName = store.seller;
			    		// A zero in either coordinate counts as no location: for example, lat
			    		// 50.08 with lon 0.0 hides the map button.
			    		if (store.lon != 0.0f && store.lat != 0.0f) {
			    			button.setVisibility(View.VISIBLE);
			    			button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									 // The coordinates and name are handed to the map screen as
									 // extras; any failure to start it is logged and otherwise
									 // ignored.
									 Intent newActivity = new Intent(getActivity().getApplicationContext(), GoogleMapActivity.class);
						        	 newActivity.putExtra("longitude", storeLon);
						        	 newActivity.putExtra("latitude", storeLat);
						        	 newActivity.putExtra("name", storeName);
						        	 startActivity(newActivity);
								} catch (Exception  e) {
									Log.d("EXCEPTION :", e.toString());
                                }
							}});
			    		} else {
			    			button.setVisibility(View.GONE);
			    		}
				    	
				    	if (isOffline) {
				    		// Offline, image_url holds a file path; decodeFile returns null if the
				    		// file can't be decoded, which leaves the logo empty.
				    		Bitmap bitmap = BitmapFactory.decodeFile(store.image_url);
				    		logo.setImageBitmap(bitmap);
				    		logo.setVisibility(View.VISIBLE);
				    	} else {
					    	// Online, the URL is loaded by ImageTools with its short timeout.
					    	ImageTools.loadBitmap(store.image_url, logo, ImageTools.SMALL_TIMEOUT);
				    	}
				    	
				    
		    	 }
		         mDialog.dismiss();
		     }
		  }
		 // startup
 		new DownloadFilesTask().execute(null, null, null);
 		
    	
		// Header shown above the leaflet list
		mHeaderView = headerView;
    	// mHeaderView is assigned just above, before the superclass builds its view.
    	view =  super.onCreateView(inflater, container, savedInstanceState);
    	return view;
	}
	
	/**
	 * No selection
	 */
	@Override
	public List<CLeaflet.Leaflet> initData() {
	     return null;
	}
	
	/**
	 * Loads the leaflets of the selected store
	 */
	@Override
	public List<CLeaflet.Leaflet> initData(CCore.Limit limit) {
		// Both conditions must hold; otherwise the method falls through to an empty list, never
		// null.
		if (showList && mSelectedItem != null) {
			CLeaflet leafletTool = new CLeaflet(CCore.language, locationServices.getLocationData(getActivity()), getActivity());
			try {
				// Fetches leaflets for the selected store's id, limited by the given limit.
				CLeaflet.Leaflet[] array =  leafletTool.getLeafletByShopId(limit, mSelectedItem.id);
				if (array != null) {
					// Arrays.asList gives a fixed-size list backed by the array, so callers can't
					// add to it or remove from it.
					return Arrays.asList(array);
				}
			} catch (CException e) {
				// On failure an alert is shown and the method still returns an empty list.
				new AlertDialog.Builder(getActivity()).setMessage("Connection lost").show();
			}
		}
	    return new ArrayList<CLeaflet.Leaflet>();
	}
	
	@Override
	public List<CLeaflet.Leaflet> updateData() {
		// Both updateData variants return null rather than a list.
		return null;
	}
	
	@Override
	public List<CLeaflet.Leaflet> updateData(CCore.Limit limit) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		// Closes the helpers opened in onCreate before the superclass teardown.
		daoSeller.close();
		daoStore.close();
		daoTasks.close();
		super.onDestroy();
	}
	
}
