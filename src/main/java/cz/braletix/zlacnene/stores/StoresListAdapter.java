/*
 * Binds each store row (name, address, distance) from a list shared with StoresAbstractList, so
 * rows appended there appear after notifyDataSetChanged. A tap opens TabStoreDetail on top of the
 * list with a back stack entry, carrying the selected store and the adapter's flags. In offline
 * mode a long press is handled by StoresDeleteLongClick.
 */
package cz.braletix.zlacnene.stores;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CStore;
import cz.braletix.zlacnene.db.CArchivedStore;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;

import java.util.List;

public class StoresListAdapter extends ArrayAdapter<CStore.Store> {
		  private List<CStore.Store> mStoresData;
		  private final Activity mContext;
		  private final int mResourceId;
		  /**
		   * Both flags are set by the list fragment right after construction, before the adapter
		   * is attached. They are passed on to every detail screen, and isOffline also to every
		   * long-press handler.
		   */
		  public boolean showListInDetail = false;
		  public boolean isOffline = false;
		  CArchivedStore dao;  

		  public StoresListAdapter(Activity context, int resource, List<CStore.Store> storesData, CArchivedStore dao) {
			    super(context, resource, storesData);
			    this.mContext = context;
			    this.mResourceId = resource;
			    this.mStoresData = storesData;
			    this.dao=dao;
			   }
		  
		  @Override
		  public View getView(final int position, View convertView, ViewGroup parent) {
		    View item;
		    
		    // Recycled rows are reused as they are. The texts, the icon visibility and the click
		    // listener are all set again below, so nothing from the previous store shows.
		    if (convertView == null) {
		        LayoutInflater inflater = LayoutInflater.from(mContext);
		        item = inflater.inflate(mResourceId, null, true);
		      } else {
		        item = convertView;
		      }    
		    
		    if(this.isOffline){
		    	item.setOnLongClickListener(new StoresDeleteLongClick(isOffline, mStoresData.get(position).id, mContext,dao));
		    }
		    
		    TextView itemText = (TextView) item.findViewById(R.id.storeName);
		    itemText.setText(mStoresData.get(position).title);
		    
		    TextView adrText = (TextView) item.findViewById(R.id.storeAddress);
		    adrText.setText(mStoresData.get(position).address);
		    
		    TextView itemDistance = (TextView) item.findViewById(R.id.distance);
		    ImageView itemDistanceIcon = (ImageView) item.findViewById(R.id.distanceIcon);
		    // An empty distance string hides the icon with INVISIBLE, so the row keeps its layout.
		    if(!mStoresData.get(position).getDistanceWithUnit().equals("")){
		    	itemDistance.setText(mStoresData.get(position).getDistanceWithUnit());
		    	itemDistanceIcon.setVisibility(View.VISIBLE);
		    }
		    else {
		    	itemDistance.setText("");
		    	itemDistanceIcon.setVisibility(View.INVISIBLE);
		    }
		    
		    item.setOnClickListener(new View.OnClickListener() {

		    	 public void onClick(View v) {
		  				
		    		 if(!isOffline){
		    			 AkcniCenyTabHost.checkConnection(mContext);
		    		 }
		    		
		    		 TabStoreDetail detail = new TabStoreDetail();
		    		 detail.showList = showListInDetail;
		    		 detail.isOffline = isOffline;
		    		 detail.mSelectedItem =  mStoresData.get(position);
		    		 FragmentTransaction ft = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();
		    		 ft.add(cz.braletix.zlacnene.R.id.realtabcontent,detail);
		    		 // The back stack entry lets Back return to this list.
		    		 ft.addToBackStack(null);
		    		 ft.commit();						
		    	 }

		    });
		    
		    
		    return item;
		  }
		}
