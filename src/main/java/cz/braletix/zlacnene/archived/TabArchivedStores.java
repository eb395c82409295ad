/*
 * Lists archived stores read through dao under an archived-stores header, with isOffline set.
 * initData(Limit) converts the full archive once and ignores the limit. initData() and both
 * updateData variants return null. onResume rebuilds the adapter when fewer stores are stored than
 * shown.
 */
package cz.braletix.zlacnene.archived;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore.Limit;
import cz.braletix.zlacnene.core.CStore;
import cz.braletix.zlacnene.core.CStore.Store;
import cz.braletix.zlacnene.db.CArchivedStore;
import cz.braletix.zlacnene.stores.StoresAbstractList;
import cz.braletix.zlacnene.stores.StoresListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabArchivedStores extends StoresAbstractList {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOffline = true;
    }
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // Assigned before super.onCreateView, so the header is ready when the base view is
		 // created.
		 mHeaderView = inflater.inflate(R.layout.tab_detail_title, null);
		 TextView txt = (TextView)mHeaderView.findViewById(R.id.tabTitle);
		 txt.setText(getString(R.string.archived_stores_title)+":");		 
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Returns null, unlike the empty list that initData(Limit) returns when nothing loads.
	 */
	@Override
	public List<Store> initData() {	return null; }

	@Override
	public List<Store> initData(Limit limit) {
		Store[] ss = null;
		// Only an empty list is filled, and it gets every archived store at once.
		if(data.size() == 0){
			ss = CArchivedStore.storeDetailToStoreConverter(dao.getArchivedStoreAll());
			if(ss != null && ss.length > 0){	
				return Arrays.asList(ss);
			} 
		}
		// Also reached when data already had stores, so the empty-archive message is set in that
		// case too.
		infoMessage = getString(R.string.no_archived_stores);
		return new ArrayList<Store>();		
	}

	@Override
	public List<Store> updateData() { return null; }

	@Override
	public List<Store> updateData(Limit limit) { return null; }
	
	@Override
	public void onResume() {
		// For example, with 3 shown and 2 stored, it reloads. With 3 shown and 3 stored, the
		// current adapter stays.
		if(data != null && data.size() > 0 && (dao.getArchivedStoreAll() == null || dao.getArchivedStoreAll().length < data.size())){
			setListAdapter(null);
			if(dao.getArchivedStoreAll() != null){
				data = Arrays.asList(CArchivedStore.storeDetailToStoreConverter(dao.getArchivedStoreAll()));
			} else {
				data = new ArrayList<CStore.Store>();
			}		
			// The store adapter also receives dao and carries its own isOffline flag, set to match
			// this fragment.
			adapter = new StoresListAdapter(this.getActivity(), R.layout.store_list_item, data, dao);	
			adapter.isOffline = true;
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		}		
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
}
