/*
 * Base list fragment for retail chains. A subclass supplies the sellers through initData(), which
 * runs off the UI thread while a non-cancelable progress dialog is shown. When the result is
 * non-empty, the list gets a search header whose text filters the adapter, a hidden loading
 * footer, and rows that show the chain logo, its name and a favourite star. Tapping a row toggles
 * the favourite through the shared CFavoriteSeller dao. Pending image downloads are dropped on
 * pause and destroy.
 */
package cz.braletix.zlacnene.stores;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CSeller;
import cz.braletix.zlacnene.core.ImageTools;
import cz.braletix.zlacnene.db.CFavoriteSeller;
import cz.braletix.zlacnene.gallery.ImageDownloadDispatcher;
import cz.braletix.zlacnene.gallery.MemoryCache;

import java.util.ArrayList;
import java.util.List;

public abstract class RetailersAbstractList extends ListFragment implements AbsListView.OnScrollListener {
	
	public final static int ITEMS_DOWNLOAD_COUNT = 60;
	public final static int ITEMS_DOWNLOAD_PADDING = 20;
	public CustomListAdapter adapter;
	public List<CSeller.Seller> data;
	public List<CSeller.Seller> originalData;
	boolean mUpdatingData;
	RetailersAbstractList mContext;
	ImageTools mImageTools;
	ProgressDialog mDialog;
	AsyncTask<Long, Long, Long> mLoadTask;
	CFavoriteSeller dao;
	View headerView;
	View mFooterView;

	/**
	 * Of the four loaders, only the no-argument initData() is called here, on the background
	 * thread.
	 */
	public abstract List<CSeller.Seller> initData(CCore.Limit limit);
	
	public abstract List<CSeller.Seller> updateData(CCore.Limit limit);

	public abstract List<CSeller.Seller> updateData();
	
	public abstract List<CSeller.Seller> initData();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		dao = new CFavoriteSeller(mContext.getActivity());
		
		// The header is inflated without a parent, because it is attached to the ListView later,
		// as a header view.
		LayoutInflater inflater = this.getLayoutInflater(savedInstanceState);;

		headerView = inflater.inflate(R.layout.sellers_header, null);

		MemoryCache.init(mContext.getActivity());
		data = new ArrayList<CSeller.Seller>();
		
		// The dialog stays up until the load's onPostExecute or onDestroy dismisses it. It cannot
		// be cancelled, so the user waits for the first load.
		mDialog = new ProgressDialog(getActivity());
		mDialog.setMessage(getString(R.string.loading));
		mDialog.setCancelable(false);
		mDialog.show();

		
		// doInBackground fills the shared data list off the UI thread. onPostExecute then runs on
		// the UI thread and wires up the views, which by then exist because onCreateView has run.
		class DownloadFilesTask extends AsyncTask<Long, Long, Long> {
			protected Long doInBackground(Long... urls) {
				data.addAll(initData());
				return null;
			}

			protected void onProgressUpdate(Integer... progress) {
			}

			protected void onPostExecute(Long result) {
				// With an empty result, the dialog is only dismissed and no adapter is set, so the
				// list shows nothing.
				if (data != null && data.size() > 0) {
				adapter = new CustomListAdapter(mContext.getActivity(),
						R.layout.seller_list_item, data);
				
				// mFooterView is set in onCreateView. It is stays null when there was no
				// container, and then it is skipped.
				if (mFooterView != null) {
		            mFooterView.setVisibility(View.GONE);
		            getListView().addFooterView(mFooterView);
		        }
				
				EditText search = (EditText) headerView.findViewById(R.id.inputName);
				
			    TextWatcher filterTextWatcher = new TextWatcher() {

			        public void afterTextChanged(Editable s) {
			        	
			        }

			        public void beforeTextChanged(CharSequence s, int start,
			                int count, int after) {
			        }

			        public void onTextChanged(CharSequence s, int start,
			                int before, int count) {
			        	// Each keystroke runs the ArrayAdapter's own filter over the loaded
			        	// sellers.
			        	adapter.getFilter().filter(s);
			        }

			    };

			    search.addTextChangedListener(filterTextWatcher);
			    
				adapter.notifyDataSetChanged(); 
				
				// On older ListViews, header views must be added before setListAdapter, which is
				// why this step comes first.
				getListView().addHeaderView(headerView);
				mContext.setListAdapter(adapter);
				// The fragment registers itself as scroll listener, but both of its callbacks do
				// nothing.
				mContext.getListView().setOnScrollListener(RetailersAbstractList.this.mContext);
				
					mDialog.dismiss();
				}
				mDialog.dismiss();
			}
		}
		mLoadTask = new DownloadFilesTask().execute(null, null, null);

		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without a container the fragment has no UI, so no footer is inflated either.
		if (container == null) {
			return null;
		} else {
			mFooterView = inflater.inflate(R.layout.item_loading_footer, null);
			
			
			LinearLayout rootView = (LinearLayout) inflater.inflate(
					R.layout.sellers, container, false);
		
			return rootView;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Inflates a row only when no recycled view is given. It then fills the row's logo, name and
	 * star from the seller at that position.
	 */
	private class CustomListAdapter extends ArrayAdapter<CSeller.Seller> {

		public int itemCounter = 0;
		private final Context mContext;
		private final int mResourceId;

		public CustomListAdapter(Context context, int resource,
				List<CSeller.Seller> objects) {
			super(context, resource, objects);
			mContext = context;
			mResourceId = resource;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = convertView;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				item = inflater.inflate(mResourceId, null, true);
				// itemCounter counts inflations, not rows shown, so recycling keeps it at about
				// the number of rows that fit on screen.
				itemCounter += 1;
			}

			ImageView imageView = (ImageView) item.findViewById(R.id.storeLogo);
			// A recycled row may still show another seller's logo, so it is hidden before
			// loadBitmap is asked for this seller's image.
			imageView.setVisibility(View.INVISIBLE);
			
			TextView itemText = (TextView) item.findViewById(R.id.sellerName);
			itemText.setText(getItem(position).name);

			ImageTools.loadBitmap(getItem(position).image_url, imageView,
					ImageTools.SMALL_TIMEOUT);
			
			// The whole row is the click target. The listener then finds the star by its iconStar
			// id inside the clicked row.
			item.setOnClickListener(new StoreStarClickListener(getItem(position), R.id.iconStar, mContext, dao));

			ImageView star = (ImageView) item.findViewById(R.id.iconStar);
			dao.setImage(getItem(position), star);
			
			return item;
		}

	}

	@Override
	public void onDestroy() {
		// Pending image downloads are dropped so they do not target views of a finished fragment;
		// a load still running is cancelled with its dialog; dao is closed before super.
		ImageDownloadDispatcher.getInstance().dropAllRequests();
		mLoadTask.cancel(true);
		mDialog.dismiss();
		dao.close();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Pending image requests are dropped whenever the fragment leaves the foreground.
		ImageDownloadDispatcher.getInstance().dropAllRequests();
		super.onPause();
	}

}
