/*
 * Lists archived leaflets read through dao under a header titled for archived leaflets, with
 * isOffline set. initData loads the whole archive at once and ignores the limit. Both updateData
 * variants return null instead of further rows. onResume reloads the list and adapter when the
 * archive now holds fewer leaflets than are shown.
 */
package cz.braletix.zlacnene.archived;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore.Limit;
import cz.braletix.zlacnene.core.CLeaflet;
import cz.braletix.zlacnene.core.CLeaflet.Leaflet;
import cz.braletix.zlacnene.db.CArchivedLeaflet;
import cz.braletix.zlacnene.leaflets.LeafletsAbstractList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabArchivedLeaflets extends LeafletsAbstractList {	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOffline = true;
    }
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // The header is assigned before super.onCreateView runs, so it is already in place when
		 // the base builds the view.
		 mHeaderView = inflater.inflate(R.layout.tab_detail_title, null);
		 TextView txt = (TextView)mHeaderView.findViewById(R.id.tabTitle);
		 txt.setText(getString(R.string.archived_leaflets_title)+":");		 
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public List<Leaflet> initData() { return new ArrayList<CLeaflet.Leaflet>();	}
	
	@Override
	public List<Leaflet> initData(Limit limit) {
		// Fills only an empty list. With data empty and 3 archived leaflets, it returns those 3
		// and clears infoMessage. If data already holds items, it returns an empty list and keeps
		// the old message.
		Leaflet[] pds = null;
		if (data.size() == 0) {
			pds = CArchivedLeaflet.detailConverter(dao.getArchivedLeafletAll());
			if (pds != null && pds.length > 0) {
				infoMessage = "";
				return Arrays.asList(pds);
			}
		}
		if(data.size() == 0){
			// Reached when the archive yields nothing, so the no-archived-leaflets message is set.
			infoMessage = getString(R.string.no_archived_leaflets);
		}
		
		return new ArrayList<Leaflet>();
	}	
	@Override
	public List<Leaflet> updateData() {	return null; }

	@Override
	public List<Leaflet> updateData(Limit limit) { return null;	}
	
	@Override
	public void onResume() {
		// Rebuilds only when rows are shown and the archive shrank. With 4 shown and 3 stored, it
		// reloads; with 4 shown and 5 stored, it does not.
		if(data != null && data.size() > 0 && (dao.getArchivedLeafletAll() == null || dao.getArchivedLeafletAll().length < data.size())){
			setListAdapter(null);
			if(dao.getArchivedLeafletAll() != null){
				data = Arrays.asList(CArchivedLeaflet.detailConverter(dao.getArchivedLeafletAll()));
			} else {
				data = new ArrayList<Leaflet>();
			}		
			adapter = new LeafletsAbstractList.CustomListAdapter(this.getActivity(), R.layout.leaflets_list_item, data);			
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}	
}
