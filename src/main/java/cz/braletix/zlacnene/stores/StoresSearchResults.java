/*
 * Lists stores that match a seller id and a city name, under a search title header. The
 * two-argument constructor stores the query values and also saves them as fragment arguments.
 * onCreate reads those arguments back before super.onCreate starts the first load, so a re-created
 * fragment runs the same search.
 */
package cz.braletix.zlacnene.stores;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoresSearchResults extends StoresAbstractList {
	String mCityName;
	int mSeller;
	
	/**
	 * This constructor leaves mCityName null and mSeller 0 until onCreate reads the arguments of a
	 * fragment that the system re-creates.
	 */
	public StoresSearchResults(){
		super();
		showListInDetail = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getArguments() != null) {
			mCityName = getArguments().getString("cityName");
			mSeller = getArguments().getInt("seller");
		}
		super.onCreate(savedInstanceState);
	}
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The header must exist before the base class sets up its view and loads the first page,
		// because those steps add it to the list and may write infoMessage into its title.
		mHeaderView = inflater.inflate(R.layout.tab_detail_title, null);
		TextView tv =  (TextView) mHeaderView.findViewById(R.id.tabTitle);
		tv.setText(getString(R.string.search_title)+":");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	
	
	public StoresSearchResults(String cityName, int seller){
		showListInDetail = true;
		mCityName=cityName;
		mSeller=seller;
		// Kept as arguments too, so the system can re-create this search.
		Bundle args = new Bundle();
		args.putString("cityName", cityName);
		args.putInt("seller", seller);
		setArguments(args);
	}

	@Override
	public List<CStore.Store> initData(){	
		CStore sDao = new CStore(CCore.language, locationServices.getLocationData(this.getActivity()), this.getActivity());
		// The seller id is sent as its decimal string, so 12 becomes "12". This variant passes no
		// page limit.
		CStore.Store[] ret = sDao.searchStore(mSeller+"",mCityName,null);
		return ret!=null?Arrays.asList(ret):new ArrayList<CStore.Store>();	
	}
	
	@Override
	public List<CStore.Store> initData(CCore.Limit l) {
		CStore sDao = new CStore(CCore.language, locationServices.getLocationData(this.getActivity()), this.getActivity());
		CStore.Store[] ret = sDao.searchStore(mSeller+"",mCityName,l);
		if(ret!=null && ret.length>0)
			return Arrays.asList(ret);
		else{
			// An empty page sets the no-results message. The base class shows it in the header
			// only if no rows were loaded at all.
			infoMessage = getString(R.string.no_data_search);   
			return new ArrayList<CStore.Store> ();
		}
	}
	
	
	@Override
	public List<CStore.Store> updateData() {
		
		return null;
	}
	@Override
	public List<CStore.Store> updateData(CCore.Limit l) {
	
		return null;
	}
	

}
