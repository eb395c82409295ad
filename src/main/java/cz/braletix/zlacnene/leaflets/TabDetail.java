/*
 * Detail screen for one leaflet: a header with image, seller, validity and page count above a list
 * of stores carrying it. A background task loads the leaflet detail, from the archive database
 * when offline or from the network otherwise. Its post-execute step wires the star, save and
 * page-view controls. Download broadcasts registered in onResume and unregistered in onPause drive
 * the progress bar and save icon for the matching leaflet id. The three database helpers are
 * opened in onCreate and closed in onDestroy; with mSelectedItem null no header is built and no
 * stores are fetched.
 */
package cz.braletix.zlacnene.leaflets;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CLeaflet;
import cz.braletix.zlacnene.core.CSeller;
import cz.braletix.zlacnene.core.CStore;
import cz.braletix.zlacnene.core.ImageTools;
import cz.braletix.zlacnene.core.SimpleDownloadSerice;
import cz.braletix.zlacnene.db.CArchivedLeaflet;
import cz.braletix.zlacnene.db.CCurrentDownloads;
import cz.braletix.zlacnene.db.CFavoriteSeller;
import cz.braletix.zlacnene.stores.StoreStarClickListener;
import cz.braletix.zlacnene.stores.StoresAbstractList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabDetail extends StoresAbstractList {
  CLeaflet.Leaflet mSelectedItem;
  CLeaflet.LeafletDetail mItemDetail;
  ProgressDialog mDialog;
  TabDetail mContext;
  boolean showList = true;
  boolean isOffline = false;
  Button itemDetailButton;
  ImageView itemStar;
  ImageView itemSave;
  CFavoriteSeller daoSeller;
  CArchivedLeaflet daoLeaf;
  CCurrentDownloads daoCurrent;

  private FinishedResponseReceiver finishedReceiver;

  private ProgressBar mDownloadProgress;

  private ProgressResponseReceiver progressReceiver;

  private TextView itemPages;
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    // The helpers take the host activity as context and stay open until onDestroy, where all three
    // are closed.
    daoSeller = new CFavoriteSeller(mContext.getActivity());
    daoLeaf = new CArchivedLeaflet(mContext.getActivity());
    daoCurrent = new CCurrentDownloads(mContext.getActivity());
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Without a container no view is made, and the loading dialog and background task are skipped
    // too.
    if(container == null) {
      return null;
    }
    View result;

    final View headerView = inflater.inflate(R.layout.leaflets_detail_header_new2, null);

    final ImageView image = ((ImageView)headerView.findViewById(R.id.leafletImage));
    mDownloadProgress = ((ProgressBar)headerView.findViewById(R.id.pgbAwardProgress));
    mDownloadProgress.setIndeterminate(false);

    // The loading dialog is dismissed only in onPostExecute, whether or not a detail was loaded.
    mDialog = new ProgressDialog(getActivity());
    mDialog.setMessage(getString(R.string.loading));
    mDialog.setCancelable(true);
    mDialog.show();

    class DownloadFilesTask extends AsyncTask<Long, Long, Long> {

      protected Long doInBackground(Long... urls) {
        // mItemDetail is written here off the UI thread and read in onPostExecute; the online path
        // uses a fixed "CZ" language and no location.
        if (mSelectedItem != null) {      	   
          if(isOffline) {
        	mItemDetail = daoLeaf.getArchivedLeaflet(mSelectedItem.id);           
          } else {
            CLeaflet lft = new CLeaflet("CZ", null, getActivity());
            mItemDetail = lft.getLefletDetail(mSelectedItem.id);           
          }
        } 
        return null;
      }

      protected void onProgressUpdate(Integer... progress) {}

      protected void onPostExecute(Long result) {
        if(mItemDetail != null) {
          itemStar = (ImageView)headerView.findViewById(R.id.starIcon);
          CSeller.Seller seller = new CSeller.Seller(mItemDetail.seller_id, mItemDetail.seller);
          daoSeller.setImage(seller, itemStar);
          itemStar.setOnClickListener(new StoreStarClickListener(seller, R.id.starIcon, mContext.getActivity(), daoSeller));
          
          itemSave = (ImageView)headerView.findViewById(R.id.saveIcon);
          // The save icon state depends on the archive, offline mode and whether a download for
          // this id is running.
          daoLeaf.setImage(mItemDetail, itemSave, isOffline, daoCurrent.isBeingProcessed(mItemDetail.id));
          itemSave.setOnClickListener(new LeafletSaveClickListener(mItemDetail, R.id.saveIcon, mContext.getActivity(), mContext.getActivity().getApplicationContext(), daoLeaf, isOffline));

          itemDetailButton = ((Button)headerView.findViewById(R.id.listLeaflet));
          
          // While a download runs, the bar starts at 0 with max equal to the page count (0 when
          // pages is null); later values come from ProgressResponseReceiver.
          if(daoCurrent.isBeingProcessed(mItemDetail.id)) {
              mDownloadProgress.setVisibility(View.VISIBLE);
              mDownloadProgress.setMax(mItemDetail.pages == null ? 0 : mItemDetail.pages.length);
              mDownloadProgress.setProgress(0);
          }
          else {
        	  mDownloadProgress.setVisibility(View.INVISIBLE);        	  
          }
          
          // With no pages, the detail button is hidden and the image gets no listener; otherwise
          // one listener serves both.
          if (mItemDetail.pages == null || mItemDetail.pages.length == 0) {
            itemDetailButton.setVisibility(View.INVISIBLE);
          } else {
            LeafletDetailClickListener detailClick = new LeafletDetailClickListener(mItemDetail, isOffline, mContext.getActivity());
            itemDetailButton.setOnClickListener(detailClick);
            itemDetailButton.setVisibility(View.VISIBLE);

            image.setOnClickListener(detailClick);

          }
        }		
        mDialog.dismiss();
      }
    }

    // The task starts before the header fields below are filled from mSelectedItem, so the summary
    // shows while the detail is still loading.
    new DownloadFilesTask().execute(null, null, null);

    if (mSelectedItem != null) {
      if(isOffline) {
    	// In offline mode image_url is decoded as a local file path; online it is fetched through
    	// ImageTools with the small timeout.
    	image.setImageBitmap(BitmapFactory.decodeFile(mSelectedItem.image_url));
        image.setVisibility(View.VISIBLE);
      } else {
        ImageTools.loadBitmap(mSelectedItem.image_url, image, ImageTools.SMALL_TIMEOUT);
      }
      TextView itemStore = ((TextView)headerView.findViewById(R.id.storeName));
      itemStore.setText(mSelectedItem.seller);

      TextView itemValidity = ((TextView)headerView.findViewById(R.id.validity));
      itemValidity.setText(mSelectedItem.valid);

      itemPages = ((TextView)headerView.findViewById(R.id.pagesNumber));
      itemPages.setText(""+mSelectedItem.page_count);

      // mHeaderView is assigned only when a leaflet is selected, and before super.onCreateView
      // builds the list.
      mHeaderView = headerView;
    }

    result = super.onCreateView(inflater, container, savedInstanceState);
    return result;
  }
  
  public void onResume()
  {    
	  super.onResume();

	  // The icons were set once in onPostExecute, so each resume re-reads favourite and archive
	  // state in case it changed while paused.
	  if(itemStar != null && mItemDetail != null && daoSeller != null) {
		  CSeller.Seller seller = new CSeller.Seller(mItemDetail.seller_id, mItemDetail.seller);
		  daoSeller.setImage(seller, itemStar);
	  }
	  
	  if(itemSave != null && mItemDetail != null && daoLeaf != null) {
		  daoLeaf.setImage(mItemDetail, itemSave, isOffline, daoCurrent.isBeingProcessed(mItemDetail.id));
	  }
	  
	  try {
		  
		  // The receivers are created and registered on each resume and unregistered in onPause,
		  // so progress updates arrive only while the fragment is active.
		  IntentFilter finishedFilter = new IntentFilter(SimpleDownloadSerice.MSG_TYPE_FINISHED);
		  finishedFilter.addCategory(Intent.CATEGORY_DEFAULT);
		  finishedReceiver = new FinishedResponseReceiver();
		  getActivity().registerReceiver(finishedReceiver, finishedFilter);
		  
		  IntentFilter progressFilter = new IntentFilter(ProgressResponseReceiver.ACTION_RESP);
		  progressFilter.addCategory(Intent.CATEGORY_DEFAULT);
		  progressReceiver = new ProgressResponseReceiver();
		  getActivity().registerReceiver(progressReceiver, progressFilter);		  
		  
	  } catch(Exception e) {
		  e.printStackTrace();
	  }
  }  

  @Override
  public List<CStore.Store> initData() {   
    // Only the limited variant loads stores; this one returns null.
    return null;
  }

  @Override
  public List<CStore.Store> initData(CCore.Limit limit) {
    // Stores are fetched only when showList is set and a leaflet is selected; a null array gives
    // an empty list.
    if (showList) {
      if (mSelectedItem != null) {
        CStore store = new CStore(CCore.language, locationServices.getLocationData(getActivity()), getActivity());
        CStore.Store[] array = store.getStoreByLeafletId(mSelectedItem.id, limit);
        if (array != null) return Arrays.asList(array);
      }
    }
    return new ArrayList<CStore.Store>();
  }

  @Override
  public List<CStore.Store> updateData() { 
    return null;
  }

  @Override
  public List<CStore.Store> updateData(CCore.Limit limit) { 
    return null;
  }
  
  @Override
  public void onDestroy() {
	  daoSeller.close();
	  daoLeaf.close();
	  daoCurrent.close();
	  
	  super.onDestroy();
  }
  
  @Override
  public void onPause() {
	  try {
		  // Failures are ignored, for example when registration in onResume threw and a receiver
		  // was never registered.
		  getActivity().unregisterReceiver(finishedReceiver);
		  getActivity().unregisterReceiver(progressReceiver);
	  } catch(Exception e) {}
	  
	  super.onPause();
  }
  
  public class FinishedResponseReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	        // A value of -1 marks a missing extra. The update applies only to the leaflet shown
	        // here: it hides the bar, refreshes the save icon and shows a toast.
	        int receivedId = intent.getIntExtra(SimpleDownloadSerice.PARAM_OUT_MSG, -1);
	        if(itemSave != null && daoLeaf != null && receivedId != -1 && mItemDetail.id == receivedId) {
	        	mDownloadProgress.setVisibility(View.GONE);
	        	daoLeaf.setImage(mItemDetail, itemSave, isOffline, daoCurrent.isBeingProcessed(mItemDetail.id));
	        	Toast.makeText(context, R.string.leaflet_download_finished, Toast.LENGTH_LONG).show();
	        }
	        
	    }
  }
  
  public class ProgressResponseReceiver extends BroadcastReceiver {
	    /**
	     * The action filtered on is the service's progress message type.
	     */
	    public static final String ACTION_RESP = SimpleDownloadSerice.MSG_TYPE_PROGRESS;
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	        int progress = intent.getIntExtra(SimpleDownloadSerice.PARAM_PROGRESS_MSG, -1);
	        int receivedId = intent.getIntExtra(SimpleDownloadSerice.PARAM_ID_MSG, -1);
	        int pagesCount = intent.getIntExtra(SimpleDownloadSerice.PARAM_COUNT_MSG, -1);
	        
	        // All three extras must be present and the id must match. Max and progress are reset
	        // on each broadcast, so progress 3 with a count of 12 fills a quarter of the bar.
	        if(progress != -1 && receivedId != -1 && pagesCount != -1 && itemSave != null && daoLeaf != null && mItemDetail.id == receivedId) {
	        	mDownloadProgress.setVisibility(View.VISIBLE);
	        	mDownloadProgress.setMax(pagesCount);
	        	mDownloadProgress.setProgress(progress);
	        	
	        	// In offline mode, the page label shows the number of pages downloaded so far
	        	// instead of the total.
	        	if(isOffline && itemPages != null) {
	        		itemPages.setText(""+progress);
	        	}
	        }
	        
	    }
  }
  
}
