/*
 * Shows stores as a paged ListView. onCreate starts location updates when the location type is
 * automatic. It then runs a background task that loads the first page through initData(Limit), and
 * back on the UI thread it attaches the adapter, the optional header, the hidden loading footer
 * and the scroll listener. onScroll loads the next page when the user nears the end, and
 * mUpdatingData allows one fetch at a time. Subclasses supply the pages and may set infoMessage,
 * which the header shows while no rows are loaded.
 */
package cz.braletix.zlacnene.stores;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CStore;
import cz.braletix.zlacnene.db.CArchivedStore;
import cz.braletix.zlacnene.db.CLocation;
import cz.braletix.zlacnene.gallery.ImageDownloadDispatcher;
import cz.braletix.zlacnene.setup.LocationType;
import cz.braletix.zlacnene.tabs.LocationServices;

import java.util.ArrayList;
import java.util.List;

public abstract class StoresAbstractList extends ListFragment implements AbsListView.OnScrollListener{
	public List<CStore.Store> data;
	public boolean showListInDetail = false;
	public boolean isOffline = false;
	public String infoMessage = "";
	
	public StoresListAdapter adapter;
	
	public static final int ITEMS_DOWNLOAD_COUNT = 30; //  pocet polozek z databaze
	public static final int ITEMS_DOWNLOAD_PADDING = 10; // okraj,  pokud se dostanu na posledni vykreslenou polozku (ITEMS_DOWNLOAD_COUNT-ITEMS_DOWNLOAD_PADDING), tak stahuju dalsi ITEMS_DOWNLOAD_COUNT polozek
	
	/**
	 * True while a next-page fetch runs. It is set back to false only after a page that has rows,
	 * so once a page comes back empty no further fetch starts.
	 */
	boolean mUpdatingData;
	public View mFooterView;
	public View mHeaderView;
	StoresAbstractList mContext;
	public CArchivedStore dao;  
	ProgressDialog mDialog;
    CLocation daoLocation;
    LocationManager lm;
    public LocationServices locationServices;

	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState); 
		mUpdatingData = false;
		mContext = this;
		data = new ArrayList<>();
        dao = new CArchivedStore(this.getActivity());
        daoLocation = new CLocation(mContext.getActivity());
		lm = (LocationManager)mContext.getActivity().getSystemService(Context.LOCATION_SERVICE);
		locationServices = new LocationServices(lm,daoLocation);
		// Location starts before the first load because subclass initData implementations read
		// locationServices for the position.
		if(daoLocation.getType() == LocationType.LOCATION_AUTOMATIC){
			locationServices.startLocation();
		}
		mDialog = new ProgressDialog(getActivity());
		mDialog
		.setMessage(getString(R.string.loading));
		mDialog.setCancelable(true);
		mDialog.show();	
		class DownloadFilesTask extends AsyncTask<Long, Long, Long> {
	     
		     protected Long doInBackground(Long... urls) {
		    	 // A subclass must set its query fields before calling super.onCreate, because
		    	 // this first page is requested straight away.
		    	 data.addAll(initData(new CCore.Limit(0,ITEMS_DOWNLOAD_COUNT)));
		          return null;
		     }
		     
		     protected void onProgressUpdate(Integer... progress) {
		  
		     }
		     
		     protected void onPostExecute(Long result) {
		    	 if(data!=null){
		    		try{  			
		    			 adapter= new StoresListAdapter(mContext.getActivity(),R.layout.store_list_item,data, dao);
		    			 adapter.isOffline=isOffline;
		    			 adapter.showListInDetail=showListInDetail;
		    			 // Header and footer are added before setListAdapter because ListView on
		    			 // older platform versions refuses them once an adapter is set. The header
		    			 // count check avoids adding a second copy.
		    			 if(mFooterView!=null){
		    				 mFooterView.setVisibility(View.GONE);
		    				 getListView().addFooterView(mFooterView);
		    			 }
		    			if(mHeaderView!=null && getListView().getHeaderViewsCount()==0)
		    				getListView().addHeaderView(mHeaderView);
		    			 mContext.setListAdapter(adapter);
		    	    	 mContext.getListView().setOnScrollListener(mContext);
		    	    	 adapter.notifyDataSetChanged();
		    	    	 mDialog.dismiss();
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}
		    	 }
		    	 mDialog.dismiss();
		     }
		 }
		
		new DownloadFilesTask().execute(null, null, null);
	}
	
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			LinearLayout ret = null;
			if (container != null) {
				mFooterView = inflater.inflate(R.layout.item_loading_footer, null);
				ret = (LinearLayout)inflater.inflate(R.layout.leaflets_tab_new, container, false);
			}
	
			return ret;

	}

	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		//pokud se zobrazuji posledni prvky tak stahnu dalsi
		if((visibleItemCount+firstVisibleItem)>=(totalItemCount-ITEMS_DOWNLOAD_PADDING)){
			if(mUpdatingData==false){
				mUpdatingData=true;
				mFooterView.setVisibility(View.VISIBLE);
				class UpdateDataTask extends AsyncTask<Long, Long, Long> {
				    boolean newData=false;
				    // The page is added to data on the UI thread, where the adapter reads it.
				    List<CStore.Store> downloadedData;
				     protected Long doInBackground(Long... urls) {
				    	 // The request is built from data.size(), which grows only in
				    	 // onPostExecute. mUpdatingData stops a second request from starting at
				    	 // the same size.
				    	 downloadedData = initData(new CCore.Limit(data.size(),ITEMS_DOWNLOAD_COUNT));
				    	 if(downloadedData.size()>0){
				    		 newData=true;
				    	 }
				    	 else
				    		 newData=false;
				          return null;
				     }
				     
				     protected void onProgressUpdate(Integer... progress) {
				  
				     }
				     
				     protected void onPostExecute(Long result) {
				    	 if(newData){				    		 
				    		 data.addAll(downloadedData); 
				    		 if(adapter!=null){
				    			 adapter.notifyDataSetChanged();
				    		 }
				    		 mUpdatingData=false;
				    	 }
				    	 // An empty page means the results have ended, so the loading footer is
				    	 // taken off the list.
				    	 if(newData==false){
				    		mFooterView.setVisibility(View.GONE);
				    		try{
				    			getListView().removeFooterView(mFooterView);
				    		}catch(Exception e){
				    			e.printStackTrace();
				    		}
				    	 }
				    	 // When no rows were loaded at all, the header title shows infoMessage,
				    	 // which a subclass sets when its query found nothing.
				    	 if((data==null || data.size()==0) && mHeaderView!=null  && !infoMessage.equals("")){
				    		TextView tv =  (TextView) mHeaderView.findViewById(R.id.tabTitle);
				    		tv.setText(infoMessage);
				    	 }
				     }
				 }
				
				new UpdateDataTask().execute(null, null, null);
			
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}	
	
	public void onResume(){
		if(daoLocation.getType() == LocationType.LOCATION_AUTOMATIC){
			locationServices.startLocation();
		}
		super.onResume();
		onResumeSetHeader();
	}	

	public void onResumeSetHeader(){
		// A missing header is added while the adapter is detached, and the adapter is then set
		// again, because headers must come before the adapter. adapter is still null here if the
		// first page has not arrived.
		if(mHeaderView!=null && getListView()!=null && getListView().getHeaderViewsCount()==0){
			setListAdapter(null);
			if(infoMessage!=null && !infoMessage.equals("") && (data==null || data.size()==0)){
	    		TextView tv =  (TextView) mHeaderView.findViewById(R.id.tabTitle);
	    		tv.setText(infoMessage);
	    	 }
			getListView().addHeaderView(mHeaderView);
			setListAdapter(adapter);
		}
		
	}
	
	public void onDestroy(){ 
        daoLocation.close();
        dao.close();
        ImageDownloadDispatcher.getInstance().dropAllRequests();
        super.onDestroy();
    }

	public void onPause(){
		// Location updates stop while the fragment is paused. onResume restarts them when the
		// location type is automatic.
		locationServices.removeUpdates();
		ImageDownloadDispatcher.getInstance().dropAllRequests();
		super.onPause();
	}
	
	abstract public List<CStore.Store> initData();
	/**
	 * Called on a background thread, both for the first page and for each next page.
	 */
	abstract public List<CStore.Store> initData(CCore.Limit l);
	abstract public List<CStore.Store> updateData();
	abstract public List<CStore.Store> updateData(CCore.Limit l);

}
