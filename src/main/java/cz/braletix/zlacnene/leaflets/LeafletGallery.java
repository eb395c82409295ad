/*
 * Shows a leaflet as a grid of page thumbnails under a header giving the page count, validity and
 * seller, with a save icon. Setup happens only when the intent carries itemDetail; otherwise the
 * layout stays empty and the DAO fields stay null, which is why onDestroy checks each one. Tapping
 * a thumbnail opens SmoothGallery at that page with the same leaflet and offline flag. onResume
 * re-reads the save icon's state, because a download or deletion started elsewhere can change it.
 */
package cz.braletix.zlacnene.leaflets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CLeaflet;
import cz.braletix.zlacnene.core.CSeller;
import cz.braletix.zlacnene.db.CArchivedLeaflet;
import cz.braletix.zlacnene.db.CCurrentDownloads;
import cz.braletix.zlacnene.db.CFavoriteSeller;
import cz.braletix.zlacnene.gallery.CustomGridAdapter;
import cz.braletix.zlacnene.gallery.ImageDownloadDispatcher;
import cz.braletix.zlacnene.gallery.SmoothGallery;
import cz.braletix.zlacnene.stores.StoreStarClickListener;
import cz.braletix.zlacnene.tabs.customized.FlurryTracking;

/**
 * Class for viewing leaflet detail
 * CLeaflet.LeafletDetail object is used to display said leaflet
 */
public class LeafletGallery extends Activity {

	public GridView gridView;
	ImageView itemStar;
	ImageView itemSave;
	/**
	 * Remains null when the extras lack a parcelable leaflet, and everything in onCreate depends
	 * on that check.
	 */
	CLeaflet.LeafletDetail mItemDetail = null;
	boolean isOffline = false;

	CFavoriteSeller daoSeller;
	CArchivedLeaflet daoLeaf;
	CCurrentDownloads daoCurrent;
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryTracking.startSession(this);
	}

	/**
	 * Sets up the leaflet detail views.
	 * IMPORTANT: gridView needs an array of url string representation of bitmaps to start loading them
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		Bundle b = getIntent().getExtras();
		try {
			// A read failure is only logged, which leaves mItemDetail null and skips all setup
			// below.
			mItemDetail = b.getParcelable("itemDetail");
		} catch (Exception ex) {
			Log.d("EXCEPTION", ex.toString());
		}
		
		if(mItemDetail != null) {
			isOffline = b.getBoolean("isOffline");
			
			daoSeller = new CFavoriteSeller(this);
			daoLeaf = new CArchivedLeaflet(this);
			daoCurrent = new CCurrentDownloads(this);
			
			TextView pagesCounter = (TextView) findViewById(R.id.pagesCounter);
			TextView validityText = (TextView) findViewById(R.id.validity);
			TextView sellerText = (TextView) findViewById(R.id.sellerName);
			// For example, a 12-page leaflet shows "12" followed by the localized pages string.
			pagesCounter.setText(mItemDetail.pages.length + " " + getString(R.string.pages));
			validityText.setText(mItemDetail.valid);
			sellerText.setText(mItemDetail.seller);
			
			itemStar = (ImageView) findViewById(R.id.starIcon);
			CSeller.Seller seller = new CSeller.Seller(mItemDetail.seller_id, mItemDetail.seller);
			

			itemStar.setVisibility(View.GONE);
			
			itemStar.setOnClickListener(new StoreStarClickListener(
					seller, R.id.starIcon, this, daoSeller));
			
			gridView = (GridView) findViewById(R.id.gridGallery);
			// The adapter receives the page URLs and the leaflet id as text, together with the
			// offline flag.
			gridView.setAdapter(new CustomGridAdapter(this, mItemDetail.pages, String.valueOf(mItemDetail.id), isOffline));
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// The grid position is also an index into mItemDetail.pages, so SmoothGallery
				// opens on the tapped page.
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Bundle b = new Bundle();
					b.putInt("startingPosition", position);
					b.putParcelable("itemDetail", mItemDetail);
					b.putBoolean("isOffline", isOffline);
					Intent intent = new Intent(getApplicationContext(), SmoothGallery.class);
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			
			itemSave = (ImageView) findViewById(R.id.saveIcon);
			daoLeaf.setImage(mItemDetail, itemSave, isOffline, daoCurrent.isBeingProcessed(mItemDetail.id));
			if (daoCurrent.isBeingProcessed(mItemDetail.id))
				itemSave.setVisibility(View.INVISIBLE);
			itemSave.setOnClickListener(new LeafletSaveClickListener(mItemDetail,R.id.saveIcon,this,getApplicationContext(), daoLeaf, isOffline));
		}
	}
	
	@Override
    public void onResume() {
	    super.onResume();	    
    	// itemStar is assigned only inside the non-null check in onCreate, so checking it first
    	// ensures mItemDetail is non-null before its seller is read.
    	if (itemStar != null && mItemDetail.seller != null && daoSeller != null) {
			itemStar.setVisibility(View.GONE);	    		
    	}
    	
    	// Refreshes the save icon when returning, for example from SmoothGallery after a download
    	// was started there.
    	if (itemSave != null && mItemDetail != null && daoLeaf != null)
    		daoLeaf.setImage(mItemDetail, itemSave, isOffline,daoCurrent.isBeingProcessed(mItemDetail.id));
    }

	@Override 
	protected void onDestroy() {
		// Queued thumbnail loads are dropped before the DAOs are closed; the DAOs exist only when
		// a leaflet was received.
		ImageDownloadDispatcher.getInstance().dropAllRequests();
		// destroy all DAOs necessary for stars
		if (daoSeller != null)
			daoSeller.close();
		if (daoLeaf != null)
			daoLeaf.close();
		if (daoCurrent != null)
			daoCurrent.close();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stops queued thumbnail loads while the screen is not in front.
		ImageDownloadDispatcher.getInstance().dropAllRequests();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryTracking.stopSession(this);
	}
}
