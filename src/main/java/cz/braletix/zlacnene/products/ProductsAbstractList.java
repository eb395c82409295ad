package cz.braletix.zlacnene.products;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CProduct;
import cz.braletix.zlacnene.core.ImageTools;
import cz.braletix.zlacnene.db.CArchivedProduct;
import cz.braletix.zlacnene.db.CLocation;
import cz.braletix.zlacnene.gallery.ImageDownloadDispatcher;
import cz.braletix.zlacnene.gallery.MemoryCache;
import cz.braletix.zlacnene.setup.LocationType;
import cz.braletix.zlacnene.tabs.LocationServices;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class for list of products. Handles with async downloading data and custom list view adapter.
 *
 */
public abstract class ProductsAbstractList extends ListFragment implements AbsListView.OnScrollListener{
	
	
	public List<CProduct.Product> data;
	public CustomListAdapter adapter;
	public View mFooterView;
	public View mHeaderView;
	/**
	 * Page size for each download. Every request asks for up to 30 items.
	 */
	public static final int ITEMS_DOWNLOAD_COUNT = 30;
	/**
	 * The next page is requested once the last visible row is within 10 rows of the end of the
	 * list.
	 */
	public static final int ITEMS_DOWNLOAD_PADDING = 10;
	public CArchivedProduct dao;
	ProductsAbstractList mContext;
	boolean mUpdatingData; 
	CLocation daoLocation;
	LocationManager lm;
	public LocationServices locationServices;
	ProgressDialog mDialog;
	public boolean isOffline = false;	
	public String infoMessage = "";
	
	
	/**
	 * Initialize data list, data access object and location stuff. Then create async task to download data.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUpdatingData = false;
		mContext = this;
		// The memory cache is initialised before any adapter row starts loading images.
		MemoryCache.init(mContext.getActivity());
		data = new ArrayList<CProduct.Product>();
		dao = new CArchivedProduct(getActivity());
		daoLocation = new CLocation(mContext.getActivity());
		lm = (LocationManager) mContext.getActivity().getSystemService(Context.LOCATION_SERVICE);
		locationServices = new LocationServices(lm, daoLocation);	 		
		
		// Location updates start only for the automatic location type. onResume repeats this
		// because onPause removes the updates.
		if(daoLocation.getType()==LocationType.LOCATION_AUTOMATIC){
			locationServices.startLocation();
		}
		/* show progress while data are loading */
		mDialog = new ProgressDialog(getActivity());
		mDialog.setMessage(getString(R.string.loading));
		mDialog.setCancelable(true);
		mDialog.show();	
		
		class DownloadFilesTask extends AsyncTask<Long, Long, Long>  { //async task
		     @Override
		     protected Long doInBackground(Long... urls) {
		    	 // This runs on a background thread and appends the first page (offset 0, up to 30
		    	 // items) straight into data.
		    	 data.addAll(initData(new CCore.Limit(0, ITEMS_DOWNLOAD_COUNT)));
		        return null;
		     }

		     protected void onProgressUpdate(Integer... progress) {
		             
		     }
		     @Override
		     protected void onPostExecute(Long result) {
		    	 if(data!=null){
		    		 try {
			    		 adapter = new CustomListAdapter(mContext.getActivity(),
							R.layout.products_list_item, data);
			    		 // The footer is added hidden. onScroll makes it visible while a further
			    		 // page loads.
			    		 if(mFooterView!=null){ //add footer padding if set
			 				mFooterView.setVisibility(View.GONE);		
			 				getListView().addFooterView(mFooterView);	 									
			    		 }
			    		 
			    		 if(mHeaderView!=null){//header has usually some information
			    			 // The header is added only if none exists yet, so a repeated setup
			    			 // does not add it twice.
			    			 if(getListView().getHeaderViewsCount()==0){
			    				 getListView().addHeaderView(mHeaderView);
			    			 }
			    		 }			    		 						 	
			    		 // The adapter is set after the header and footer are added, because older
			    		 // ListView versions reject addHeaderView/addFooterView once an adapter is
			    		 // set.
			    		 mContext.setListAdapter(adapter);
						 // The scroll listener is attached only after the first page is in place,
						 // so paging cannot start before data and adapter exist.
						 mContext.getListView().setOnScrollListener(mContext);
						 adapter.notifyDataSetChanged();
						 mDialog.dismiss();		 
		    		 } catch (Exception e) {
		    			 if (e.getMessage()!=null){
		    				 Log.d("EXCEPTION", e.getMessage());
		    			 }		    			 
		    			 		    			 
		    		 }
				}	
				mDialog.dismiss();		
			}
		}		
		new DownloadFilesTask().execute(null, null, null);   
	
	}
	

	@Override
	/**
	 * Create view for list and inflate the loading footer.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout rootView = null;
		// With no container, no root view and no footer are created. mFooterView then stays null
		// and onPostExecute skips adding the footer.
		if (container != null) {
			
			mFooterView = inflater.inflate(R.layout.item_loading_footer, null);			
			rootView = (LinearLayout) inflater.inflate(R.layout.leaflets_tab_new, container, false);
			
		}

		return rootView;
	}	

	/**
	 * Inner class for downloading and control images.
	 *
	 */
	public class CustomListAdapter extends ArrayAdapter<CProduct.Product> {
		private final Context mContext;
		private final int mResourceId;

		public CustomListAdapter(Context context, int resource,
				List<CProduct.Product> objects) {
			super(context, resource, objects);
			mContext = context;
			mResourceId = resource;
		}

		@Override
		/**
		 * Gets view for every row. If offline then add event listener for deleting stored data
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View item;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				// A new row is inflated only when there is no recycled convertView to reuse.
				item = inflater.inflate(mResourceId, null, true);
			} else {
				item = convertView;
			}
			
			// isOffline is set for the whole fragment, so either every row gets the delete
			// listener or none does.
			if (isOffline){
				item.setOnLongClickListener(new ProductsDeleteLongClick(isOffline, data.get(position).id, mContext, dao));
			}
			
			ImageView imageView = (ImageView)item.findViewById(R.id.productImage);
			// The image stays hidden until a bitmap is set. The offline branch makes it visible
			// itself.
			imageView.setVisibility(View.INVISIBLE);
			TextView itemText = (TextView) item.findViewById(R.id.productName);
			itemText.setText(data.get(position).title);
			TextView validityText = (TextView) item.findViewById(R.id.validity);
			validityText.setText(data.get(position).valid);
			TextView discountText = (TextView) item.findViewById(R.id.discount);
			discountText.setText(data.get(position).discount);
			TextView storeText = (TextView) item.findViewById(R.id.storeName);
			storeText.setText(data.get(position).seller);
			TextView priceText = (TextView) item.findViewById(R.id.price);
			priceText.setText(data.get(position).price);
			TextView itemDistance = (TextView) item.findViewById(R.id.distance);
			ImageView itemDistanceIcon = (ImageView) item.findViewById(R.id.distanceIcon);
				
			// An empty distance string clears the distance text and hides the icon.
			if (!data.get(position).getDistanceWithUnit().equals("")){
				itemDistance.setText(data.get(position).getDistanceWithUnit());
				itemDistanceIcon.setVisibility(View.VISIBLE);
			}else{
				itemDistance.setText("");
				itemDistanceIcon.setVisibility(View.INVISIBLE);
			}
			
			if (isOffline){
				// In offline mode, image_url is a path to a locally stored file, decoded directly.
				Bitmap bitmap = BitmapFactory.decodeFile(data.get(position).image_url);				
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);				
			} else {
				ImageTools.loadBitmap(data.get(position).image_url, imageView, ImageTools.SMALL_TIMEOUT);
			}		
			
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The connection check is made only in online mode. Offline rows open from
					// stored data.
					if (!isOffline){
						AkcniCenyTabHost.checkConnection(getActivity());
					}
					TabDetail detail = new TabDetail();
		    		detail.isOffline = isOffline;
		    		detail.mSelectedItem = data.get(position);
		    		detail.previewUrl = data.get(position).image_url;
			        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			        ft.add(R.id.realtabcontent, detail);		    
			        // The detail is put on the back stack so Back returns to this list. The delete
			        // listeners pop these entries.
			        ft.addToBackStack(null);
			        ft.commit();
					
				}
			});
			
			return item;
		}
	}

	
	
	/**
	 * Updating data (when scrolling down) performs in async task
	 *
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {		
		// For example, with 30 items, the first visible at 15 and 6 visible: 21 >= 30 - 10, so a
		// new page is requested.
		if ((firstVisibleItem+visibleItemCount) >= (totalItemCount-ITEMS_DOWNLOAD_PADDING)){
			// mUpdatingData keeps a second page request from starting while one is running.
			if(!mUpdatingData){
				mUpdatingData = true;						
				mFooterView.setVisibility(View.VISIBLE);
				class UpdateDataTask extends AsyncTask<Long, Long, Long>  {					
				boolean newData = false;
				// The page is added to data on the UI thread, where the adapter reads it.
				List<CProduct.Product> downloaded;
				
			     @Override
			     protected Long doInBackground(Long... urls) {		    	 
			    	 // The offset is the number of items already loaded. For example, 60 loaded
			    	 // items give Limit(60, 30).
			    	 downloaded = initData(new CCore.Limit(data.size(), ITEMS_DOWNLOAD_COUNT));	
			    	 if (downloaded.size()>0){
			    		newData = true;
			    	 }else{					    		
			    		newData = false;
			    	 }			    	 
			        return null;
			     }

			     protected void onProgressUpdate(Integer... progress) {
			             
			     }
			     @Override
			     protected void onPostExecute(Long result) {
			    	 // mUpdatingData is cleared only when a page returned items. After one empty
			    	 // page, no further pages are requested by this fragment.
			    	 if (newData){
			    		data.addAll(downloaded);
			    		if (adapter!=null){
			    			adapter.notifyDataSetChanged();
			    		 }				
				    	 mUpdatingData = false;
			    	 } 
					mFooterView.setVisibility(View.GONE);	
					// The footer is removed only when no page came, so later loads still show it.
					// Any failure here is only printed.
					if (!newData){
						try {
							getListView().removeFooterView(mFooterView);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
					// The info message is shown in the header only while the list is still empty.
					if (((data==null)||(data.size()==0))&&(mHeaderView!=null)){
						if(!infoMessage.equals("")){//if true, then probably no leaflets were found or empty result
							TextView text = (TextView) mHeaderView.findViewById(R.id.tabTitle);
							text.setText(infoMessage);
						}
						
					}
			    	
				}
			}		
			new UpdateDataTask().execute(null, null, null);  
			}
		}
		
	}

	 

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * When resume also check location 
	 */
	public void onResume(){
		// Location updates restart here because onPause removes them.
		if(daoLocation.getType()==LocationType.LOCATION_AUTOMATIC){
			locationServices.startLocation();
		}
		super.onResume();
		
		onResumeSetHeader();
	}
	/**
	 * Set view as header (if set and if no data) and inflate list
	 */
	public void onResumeSetHeader(){
		if(mHeaderView!=null){
			if (getListView()!=null){
				if(getListView().getHeaderViewsCount()==0){	
					// The adapter is detached before addHeaderView and reattached afterwards,
					// because older ListView versions reject adding a header once an adapter is
					// set.
					setListAdapter(null);					
					 if((infoMessage!=null)&&(!infoMessage.equals(""))&&((data == null)||(data.size()==0))){		
						TextView text = (TextView) mHeaderView.findViewById(R.id.tabTitle);
						text.setText(infoMessage);
					 }
					getListView().addHeaderView(mHeaderView);
					setListAdapter(adapter);					
				}			
			}			
		}		
	}
	
	/**
	 * On destroy close all services and remove all listeners
	 */
	public void onDestroy(){
		daoLocation.close();
		dao.close();
		// Pending image downloads are dropped so they no longer target this fragment's views.
		ImageDownloadDispatcher.getInstance().dropAllRequests();
		super.onDestroy();
	}
	
	
	/**
	 * Remove all location services on pause
	 */
	public void onPause(){
		locationServices.removeUpdates();
		ImageDownloadDispatcher.getInstance().dropAllRequests();
		super.onPause();
	}
      
	
	//to inherit
	/**
	 * Initialize default data -> usually empty list
	 * @return list of product
	 */
	public abstract List<CProduct.Product> initData();
	
	/**
	 * Initialize limited data
	 * @param limit
	 * @return list of product
	 */
	public abstract List<CProduct.Product> initData(CCore.Limit limit) ;
	
	/**
	 * update data without using limit
	 * @return list of product
	 */
	public abstract List<CProduct.Product> updateData() ;
	
	/**
	 * update data limited data
	 * @param limit
	 * @return list of product
	 */
	public abstract List<CProduct.Product> updateData(CCore.Limit limit) ;

	
}
