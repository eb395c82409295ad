package cz.braletix.zlacnene.leaflets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CException;
import cz.braletix.zlacnene.core.CLeaflet;
import cz.braletix.zlacnene.core.CSeller;
import cz.braletix.zlacnene.db.CFavoriteSeller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List of favourite sellers and actual leaflets information.
 * 
 */
public class TabStarred extends LeafletsAbstractList {

	/**
	 * Only dynamically set title of tab
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The header is created here, before the call to the parent view creation, so the list
		// setup can add it as a header view.
		mHeaderView = inflater.inflate(R.layout.tab_detail_title, null);
		TextView text = (TextView) mHeaderView.findViewById(R.id.tabTitle);
		text.setText(getString(R.string.favourite_leaflets_title) + ":");
		return super.onCreateView(inflater, container, savedInstanceState);
	}	
	
	
	@Override
	/**
	 * For starred leaflets we dont have any default data.
	 * Return empty list
	 */
	public List<CLeaflet.Leaflet> initData() {
		return new ArrayList<CLeaflet.Leaflet>();
	}

	@Override
	/**
	 * Returns leaflets of starred sellers. If there are any favorite sellers then calls method
	 * CLeaflet.getFavoriteLeafletAll. Otherwise generates info message ("no favourite sellers").
	 * When no leaflets are found then generates also information message
	 */
	public List<CLeaflet.Leaflet> initData(CCore.Limit limit) throws CException {
		CLeaflet leafletTool = new CLeaflet(CCore.language, locationServices.getLocationData(getActivity()), getActivity());
		CFavoriteSeller dao = new CFavoriteSeller(getActivity());
		CSeller.Seller[] sellers = dao.getAllSellers();
		if (sellers != null) {
			String result = "";		
			if (sellers.length>0) {
				// Builds a comma-separated id list. For example, sellers with ids 4, 7 and 9 give
				// "4,7,9". An empty seller array passes "" on.
				result = "" + sellers[0].id;
				for (int i = 1; i < sellers.length; i++) {
					result = result + "," + sellers[i].id;
				}
			}	
			CLeaflet.Leaflet[] array = leafletTool.getFavoriteLeafletAll(limit, result);
			if((array!=null)&& (array.length>0)){
				dao.close();
				// When leaflets are found, the header text goes back to the plain title and
				// replaces any earlier "no data" message.
				infoMessage = getString(R.string.favourite_leaflets_title) + ":";
				return Arrays.asList(array);
			}else{
				// The message is set only while nothing has been loaded into data yet, so an empty
				// later page does not replace the header of a list that already has rows.
				if (data.size() == 0){ // show message only when data are empty
					infoMessage = getString(R.string.no_favourites_data);
				}				
			}			
		} else {
			if (data.size() == 0){ // show message only when data are empty
				infoMessage = getString(R.string.no_favourites);
			}	
		}
		dao.close();
		return new ArrayList<CLeaflet.Leaflet>();
	}

	@Override
	//no updates for starred leaflets
	public List<CLeaflet.Leaflet> updateData() {
		// This returns null, not an empty list, so callers of updateData must handle null.
		return null;
	}

	@Override
	//no updates for starred leaflets
	public List<CLeaflet.Leaflet> updateData(CCore.Limit limit) {
		return null;
	}

	@Override
	//always refresh leaflet tab page
	public void onResume() {
		// This is set before super.onResume() so the flag is already in place while the parent's
		// resume runs.
		alwaysRefresh = true;
		super.onResume();
	}
}
