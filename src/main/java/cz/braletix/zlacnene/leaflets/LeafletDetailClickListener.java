package cz.braletix.zlacnene.leaflets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cz.braletix.zlacnene.core.CLeaflet;

/**
 * onClick listener for whole leaflet list item
 * uses CLeaflet.LeafletDetail object
 * to initialize and start Intent
 */
public class LeafletDetailClickListener implements View.OnClickListener {

	private CLeaflet.LeafletDetail mItemDetail;
	private Activity mContext;
	private boolean isOffline;
	
	/**
	 * Constructor
	 * @param item - Leaflet object
	 * @param offline - is data available offline?
	 * @param context - parent activity
	 */
	public LeafletDetailClickListener(CLeaflet.LeafletDetail item, boolean offline, Activity context) {
		super();
		this.mItemDetail = item;
		this.isOffline = offline;
		this.mContext = context;
	}
	
	/**
	 * Opens the leaflet's page grid. No start position is passed, because LeafletGallery does not
	 * read one.
	 */
	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		b.putParcelable("itemDetail", this.mItemDetail);
		b.putBoolean("isOffline", isOffline);
		// Started from an activity, so the application context here needs no new-task flag.
		Intent i = new Intent(mContext.getApplicationContext(), LeafletGallery.class);
		i.putExtras(b);
		mContext.startActivity(i);
	}

}
