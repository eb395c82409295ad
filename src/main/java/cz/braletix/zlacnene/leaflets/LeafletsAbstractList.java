/*
 * Shows leaflets as a paged list in a list fragment, with the rows supplied by a subclass through
 * initData. The first page of 30 is loaded in the background when the fragment is created, and
 * further pages are fetched as scrolling nears the end. All rows live in one shared list that the
 * adapter wraps. Download service broadcasts are caught by three receivers, which are registered
 * in onResume and removed in onPause. The progress receiver stores the latest values in fields
 * that getView reads when it redraws rows. onResume also reloads from the first page when a
 * refresh is forced or when the location or its type has changed.
 */
package cz.braletix.zlacnene.leaflets;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore.DevicePosition;
import cz.braletix.zlacnene.core.CCore.Limit;
import cz.braletix.zlacnene.core.CLeaflet.Leaflet;
import cz.braletix.zlacnene.core.CLeaflet.LeafletDetail;
import cz.braletix.zlacnene.core.ImageTools;
import cz.braletix.zlacnene.core.SimpleDownloadSerice;
import cz.braletix.zlacnene.db.CArchivedLeaflet;
import cz.braletix.zlacnene.db.CCurrentDownloads;
import cz.braletix.zlacnene.db.CLocation;
import cz.braletix.zlacnene.gallery.ImageDownloadDispatcher;
import cz.braletix.zlacnene.gallery.MemoryCache;
import cz.braletix.zlacnene.setup.LocationType;
import cz.braletix.zlacnene.tabs.LocationServices;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses pick the source of the leaflets and may set mHeaderView, infoMessage, isOffline and
 * the other public flags. Of the abstract methods, only initData(Limit) is called from this class.
 */
public abstract class LeafletsAbstractList extends ListFragment implements
		AbsListView.OnScrollListener {

	/**
	 * Page size: every load, whether first, paging or reload, asks initData for this many rows.
	 */
	public static final int ITEMS_DOWNLOAD_COUNT = 30;
	/**
	 * A page is requested once the last visible row comes within this many rows of totalItemCount,
	 * which counts header and footer rows too. With 30 rows plus a header and a footer, the
	 * threshold is 32 - 10 = 22.
	 */
	public static final int ITEMS_DOWNLOAD_PADDING = 10;
	/**
	 * Backing list of the adapter. onResume replaces it with a new list on reload and builds a new
	 * adapter around that list.
	 */
	public List<Leaflet> data;
	public CArchivedLeaflet dao;
	public CustomListAdapter adapter;
	public LayoutInflater inflater;
	/**
	 * Text for the header title. While it is empty, loads leave the title unchanged.
	 */
	public String infoMessage = "";
	/**
	 * Copied into TabDetail.showList when a row is clicked.
	 */
	public boolean showListInDetail = true;
	/**
	 * When set, rows get a long-click delete handler, images are decoded from local paths, and
	 * progress broadcasts replace the shown page count.
	 */
	public boolean isOffline = false;
	public boolean requiresLocation = false;
	/**
	 * When set, every onResume reloads from the first page, as long as an adapter exists.
	 */
	protected boolean alwaysRefresh = false;
	/**
	 * Last values from the progress broadcast, each -1 when its extra was missing. getView uses
	 * them only for the row whose id equals updatedId.
	 */
	int updatedId;
	int updatedSum;
	int updatedProgress;
	/**
	 * Location type at the last load. onResume compares it with the stored type to decide whether
	 * to reload.
	 */
	int lastLocationType;
	/**
	 * Compared with the current coordinates in onResume. A reload because of a moved position
	 * needs this to be non-null.
	 */
	DevicePosition mLastKnown;
	/**
	 * Reference to the fragment itself, used inside the local task classes.
	 */
	LeafletsAbstractList mContext;
	ProgressDialog mDialog;

	LocationManager lm;
	public LocationServices locationServices;

	public View mHeaderView;

	// scroll
	boolean mUpdatingData;

	/**
	 * Loading row at the bottom of the list. It is inflated in onCreateView, shown while a page
	 * loads, and removed once a page comes back empty or fails.
	 */
	View mFooterView;

	// db helpers
	CCurrentDownloads daoCurrent;
	CLocation daoLocation;

	ImageTools mImageTools;

	Location lastLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// initialize db helpers
		daoLocation = new CLocation(mContext.getActivity());

		// Kept so that onResume can detect a change of location type.
		lastLocationType = daoLocation.getType();

		daoCurrent = new CCurrentDownloads(mContext.getActivity());

		dao = new CArchivedLeaflet(getActivity());

		data = new ArrayList<Leaflet>();

		lm = (LocationManager) mContext.getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		locationServices = new LocationServices(lm, daoLocation);

		// Location updates run only in automatic mode. onPause stops them and onResume starts them
		// again.
		if (daoLocation.getType() == LocationType.LOCATION_AUTOMATIC) {
			locationServices.startLocation();
		}

		MemoryCache.init(mContext.getActivity());

		// init progress dialog
		mDialog = new ProgressDialog(getActivity());

		mDialog.setMessage(getString(R.string.loading));
		mDialog.setCancelable(true);
		// The dialog stays up until the first page's onPostExecute dismisses it.
		mDialog.show();

		inflater = getLayoutInflater(savedInstanceState);

		class DownloadFilesTask extends AsyncTask<Long, Long, Long> {

			@Override
			protected Long doInBackground(Long... urls) {

				try {
					// First page uses Limit(0, 30). A failure is only printed, which leaves data
					// empty, so an empty list is shown.
					data.addAll(initData(new Limit(0, ITEMS_DOWNLOAD_COUNT)));
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void onProgressUpdate(Integer... progress) {

			}

			@Override
			protected void onPostExecute(Long result) {

				if (data != null) {
					try {
						adapter = new CustomListAdapter(mContext.getActivity(),
								R.layout.leaflets_list_item, data);

						// Footer and header are attached before setListAdapter, so the list wraps
						// the adapter with them. The footer starts hidden.
						if (mFooterView != null) {
							mFooterView.setVisibility(View.GONE);
							getListView().addFooterView(mFooterView);
						}

						// The header count check keeps the header from being added twice.
						if (mHeaderView != null
								&& getListView().getHeaderViewsCount() == 0) {
							getListView().addHeaderView(mHeaderView);
						}

						mContext.setListAdapter(adapter);
						// The scroll listener is attached only after the first page has arrived,
						// so paging cannot start before then.
						mContext.getListView().setOnScrollListener(mContext);
						adapter.notifyDataSetChanged();

						mDialog.dismiss();

					} catch (Exception e) {
						if (e.getMessage() != null) {

							e.printStackTrace();
						}
					}
				}

				// Update header text
				if (mHeaderView != null && !infoMessage.equals("")) {
					TextView text = (TextView) mHeaderView
							.findViewById(R.id.tabTitle);
					text.invalidate();

					text.setText(infoMessage);
				}

				// Dismissed again here so the dialog also closes when building the list threw.
				mDialog.dismiss();

			}
		}

		new DownloadFilesTask().execute(null, null, null);

	}

	/**
	 * Returns one page of leaflets for the given limit. It runs on a background thread. An
	 * exception makes that page count as empty or failed.
	 */
	public abstract List<Leaflet> initData(Limit limit) throws Exception;

	/**
	 * Not called anywhere in this class.
	 */
	public abstract List<Leaflet> initData() throws Exception;

	public abstract List<Leaflet> updateData(Limit limit) throws Exception;

	public abstract List<Leaflet> updateData() throws Exception;

	/**
	 * When there is no container, nothing is inflated and null is returned. The footer is created
	 * here so the load tasks can attach it later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout view = null;
		if (container != null) {

			mFooterView = inflater.inflate(R.layout.item_loading_footer, null);

			view = (LinearLayout) inflater.inflate(R.layout.leaflets_tab_new,
					container, false);
		}
		return view;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// With 30 rows loaded, a header and a footer, the check fires once first + visible reaches
		// 22. mUpdatingData blocks repeat requests from the many scroll events that follow.
		if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - ITEMS_DOWNLOAD_PADDING)
				&& !mUpdatingData) {
			// Set on the UI thread before the task starts, so a second load cannot begin while one
			// is running.
			mUpdatingData = true;
			mFooterView.setVisibility(View.VISIBLE);

			class UpdateDataTask extends AsyncTask<Long, Long, Long> {
				boolean newData = false;
				// The page is added to data on the UI thread, where the adapter reads it.
				List<Leaflet> downloaded = null;

				@Override
				protected Long doInBackground(Long... urls) {

					try {
						// Passes the current row count and the page size. With 30 rows loaded,
						// this calls initData(new Limit(30, 30)).
						downloaded = initData(new Limit(data.size(),
								ITEMS_DOWNLOAD_COUNT));

						// A null result throws here and is handled like a failure, so newData
						// stays false.
						if (downloaded.size() > 0) {
							newData = true;
						} else {
							newData = false;
						}
					} catch (Exception e) {

					}
					return null;
				}

				protected void onProgressUpdate(Integer... progress) {

				}

				@Override
				protected void onPostExecute(Long result) {

					if (newData) {
						data.addAll(downloaded);

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

						// The flag is cleared only when rows arrived. After an empty or failed
						// page it stays set until a reload, so no further page is requested.
						mUpdatingData = false;

					}

					// no more data - paging stops and the footer goes away
					if (!newData) {
						mFooterView.setVisibility(View.GONE);
						try {
							getListView().removeFooterView(mFooterView);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// Update header text
					if (mHeaderView != null && !infoMessage.equals("")) {
						TextView text = (TextView) mHeaderView
								.findViewById(R.id.tabTitle);
						text.invalidate();

						text.setText(infoMessage);
					}
				}
			}
			new UpdateDataTask().execute(null, null, null);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Unified adapter
	 */
	public class CustomListAdapter extends ArrayAdapter<Leaflet> {

		private final Context mContext;
		private final int mResourceId;

		/**
		 * The adapter wraps the fragment's data list itself, so adapter.add also appends to data.
		 */
		public CustomListAdapter(Context context, int resource,
				List<Leaflet> objects) {

			super(context, resource, objects);

			mContext = context;
			mResourceId = resource;
		}

		/**
		 * Rebinds every field of the row, because a recycled convertView still carries the values
		 * of another leaflet.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View item = convertView;

			if (item == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);

				item = inflater.inflate(mResourceId, null, true);
			}

			// offline should allow the deletion of the items
			if (isOffline) {

				// A long press hands the leaflet id and the archive helper to the delete handler.
				item.setOnLongClickListener(new LeafletsDeleteLongClick(
						isOffline, data.get(position).id, mContext, dao));
			}

			// logo image
			ImageView imageView = (ImageView) item
					.findViewById(R.id.leafletImage);
			// Hidden at first. The offline branch below makes it visible after decoding the file.
			imageView.setVisibility(View.INVISIBLE);

			item.setTag(Integer.valueOf(position));

			// title of the leaflets
			TextView itemText = (TextView) item.findViewById(R.id.leafletName);
			itemText.setText(data.get(position).title);

			// valid
			TextView itemValidity = (TextView) item.findViewById(R.id.validity);
			itemValidity.setText(data.get(position).valid);

			// pages
			TextView itemPages = (TextView) item
					.findViewById(R.id.pagesNumber);
			itemPages.setText(data.get(position).page_count + "");

			// While an offline leaflet is downloading, the pages label shows how many pages have
			// arrived instead of the stored count.
			if ((updatedId != -1)
					&& (isOffline && (updatedId == data.get(position).id))
					&& (updatedProgress != -1)) {
				itemPages.setText(updatedProgress + "");
			}

			// stores
			TextView itemStore = (TextView) item.findViewById(R.id.storeName);
			itemStore.setText(data.get(position).seller);

			// distance
			TextView itemDistance = (TextView) item
					.findViewById(R.id.distance);
			ImageView itemDistanceIcon = (ImageView) item
					.findViewById(R.id.distanceIcon);
			// if location is available
			if (!data.get(position).getDistanceWithUnit().equals("")) {

				// set value
				itemDistance.setText(data.get(position)
						.getDistanceWithUnit());

				itemDistance.setVisibility(View.VISIBLE);
				itemDistanceIcon.setVisibility(View.VISIBLE);

			} else {
				itemDistance.setVisibility(View.INVISIBLE);
				itemDistanceIcon.setVisibility(View.INVISIBLE);

			}

			itemText.setTag(Integer.valueOf(position));

			if (isOffline) {
				// Offline rows keep a local file path in image_url and decode it on the UI thread.
				// If decoding fails, decodeFile returns null and the image stays empty.
				Bitmap bitmap = BitmapFactory
						.decodeFile(data.get(position).image_url);

				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);

			} else {
				ImageTools.loadBitmap(data.get(position).image_url, imageView,
						ImageTools.SMALL_TIMEOUT);
			}

			ProgressBar mDownloadProgress = (ProgressBar) item
					.findViewById(R.id.pgbAwardProgress);
			mDownloadProgress.setIndeterminate(false);
			mDownloadProgress.setVisibility(View.INVISIBLE);

			// check if leaflets is being prepared for download and set up
			// its progress
			if (daoCurrent.isBeingProcessed(data.get(position).id)) {
				mDownloadProgress.setVisibility(View.VISIBLE);
				mDownloadProgress.setMax(data.get(position).page_count);
				mDownloadProgress.setProgress(0);
			} else {
				mDownloadProgress.setVisibility(View.INVISIBLE);
			}

			// if the progressbar has been updated by broadcaster do it
			if ((updatedId != -1) && (updatedId == data.get(position).id)) {
				mDownloadProgress.setMax(updatedSum);
				mDownloadProgress.setProgress(updatedProgress);

				// if offline, update the page count of the item
				if (isOffline) {
					// Offline, the stored page count is overwritten with the progress, so it grows
					// as pages arrive.
					data.get(position).page_count = updatedProgress;
				}

			}

			// Online, the connection is checked first. The detail is then added over the tab
			// content with a back stack entry, so Back returns to the list.
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!isOffline)
						AkcniCenyTabHost.checkConnection(getActivity());

					TabDetail detail = new TabDetail();
					detail.showList = showListInDetail;
					detail.isOffline = isOffline;
					detail.mSelectedItem = data.get(position);

					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					ft.add(R.id.realtabcontent, detail);
					ft.addToBackStack(null);
					ft.commit();
				}
			});

			return item;

		}

	}

	/**
	 * Stores the three extras in the fragment fields and redraws only when all three are present.
	 * A broadcast with a missing extra still overwrites its field with -1, which getView treats as
	 * no update.
	 */
	public class ProgressResponseReceiver extends BroadcastReceiver {

		public static final String ACTION_RESP = SimpleDownloadSerice.MSG_TYPE_PROGRESS;

		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				updatedProgress = intent.getIntExtra(
						SimpleDownloadSerice.PARAM_PROGRESS_MSG, -1);
				updatedId = intent.getIntExtra(
						SimpleDownloadSerice.PARAM_ID_MSG, -1);
				updatedSum = intent.getIntExtra(
						SimpleDownloadSerice.PARAM_COUNT_MSG, -1);

				if ((updatedProgress != -1) && (updatedId != -1)
						&& (updatedSum != -1) && (adapter != null)) {

					adapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}

	@Override
	public void onResume() {
		if (daoLocation.getType() == LocationType.LOCATION_AUTOMATIC)
			locationServices.startLocation();

		// reload when a refresh is forced, or when the location or its type
		// has changed
		if ((alwaysRefresh && adapter != null)
				|| (((data != null && data.size() > 0) || lastLocationType != daoLocation
						.getType())
						&& ((mLastKnown != null && (mLastKnown.lat != locationServices
								.getLocationData(getActivity()).lat || mLastKnown.lon != locationServices
								.getLocationData(getActivity()).lon)) || lastLocationType != daoLocation
							.getType()))) {
			// The reload runs when alwaysRefresh is set and an adapter exists. It also runs when
			// rows exist or the type changed, and at the same time the type changed or a known
			// position differs from the current coordinates. Recording the type here stops the
			// next resume from reloading again for the same change.
			lastLocationType = daoLocation.getType();

			mDialog = new ProgressDialog(getActivity());

			mDialog.setMessage(getString(R.string.loading));
			mDialog.setCancelable(true);
			mDialog.show();

			// A fresh list replaces the old one, and the adapter is dropped so the stale rows are
			// not shown while the first page reloads in the background. Paging starts over.
			data = new ArrayList<Leaflet>();
			mUpdatingData = false;

			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();
			adapter = null;
			setListAdapter(adapter);

			class DownloadFilesTask extends AsyncTask<Long, Long, Long> {

				@Override
				protected Long doInBackground(Long... urls) {

					try {
						// A failure is swallowed, so the reloaded list stays empty.
						data.addAll(initData(new Limit(0,
								ITEMS_DOWNLOAD_COUNT)));
					} catch (Exception e) {

					}

					return null;
				}

				protected void onProgressUpdate(Integer... progress) {

				}

				@Override
				protected void onPostExecute(Long result) {

					if (data != null) {
						try {
							adapter = new CustomListAdapter(
									mContext.getActivity(),
									R.layout.leaflets_list_item, data);

							// The footer may still be attached from the first load.
							if (mFooterView != null
									&& getListView().getFooterViewsCount() == 0) {
								mFooterView.setVisibility(View.GONE);
								getListView().addFooterView(mFooterView);

							}

							if (mHeaderView != null
									&& getListView().getHeaderViewsCount() == 0) {
								getListView().addHeaderView(mHeaderView);
							}

							mContext.setListAdapter(adapter);
							mContext.getListView().setOnScrollListener(
									mContext);
							adapter.notifyDataSetChanged();

							mDialog.dismiss();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Update header text
					if (mHeaderView != null && !infoMessage.equals("")) {
						TextView text = (TextView) mHeaderView
								.findViewById(R.id.tabTitle);
						text.invalidate();

						text.setText(infoMessage);
					}

				}
			}

			new DownloadFilesTask().execute(null, null, null);
		}

		try {

			// New receiver objects are made on every resume and registered with the default
			// category for the service's finished, progress and started messages. onPause
			// unregisters them.
			IntentFilter finishedFilter = new IntentFilter(
					SimpleDownloadSerice.MSG_TYPE_FINISHED);
			finishedFilter.addCategory(Intent.CATEGORY_DEFAULT);
			finishedReceiver = new FinishedResponseReceiver();
			getActivity().registerReceiver(finishedReceiver, finishedFilter);

			IntentFilter progressFilter = new IntentFilter(
					ProgressResponseReceiver.ACTION_RESP);
			progressFilter.addCategory(Intent.CATEGORY_DEFAULT);
			progressReceiver = new ProgressResponseReceiver();
			getActivity().registerReceiver(progressReceiver, progressFilter);

			IntentFilter startedFilter = new IntentFilter(
					SimpleDownloadSerice.MSG_TYPE_STARTED);
			startedFilter.addCategory(Intent.CATEGORY_DEFAULT);
			startedReceiver = new StartedResponseReceiver();
			getActivity().registerReceiver(startedReceiver, startedFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Puts the header back and refreshes its title, since a header may have been set after the
		// first load.
		onResumeSetHeader();

		if (adapter != null)
			adapter.notifyDataSetChanged();

		super.onResume();
	}

	public void onResumeSetHeader() {
		if (mHeaderView != null) {

			// The adapter is detached around addHeaderView so the list wraps it with the header
			// again, and then it is reattached.
			if (getListView() != null && getListView().getHeaderViewsCount() == 0) {
				setListAdapter(null);
				getListView().addHeaderView(mHeaderView);
				setListAdapter(adapter);
			}
			
			if(infoMessage != null && !infoMessage.equals("")) {
				TextView text = (TextView) mHeaderView
						.findViewById(R.id.tabTitle);
				text.invalidate();

				text.setText(infoMessage);				
			}
		}
	}

	/**
	 * Only offline, this loads the started leaflet from the archive, converts it to a list row and
	 * appends it through the adapter, which also appends it to data. Online, the broadcast is
	 * ignored.
	 */
	public class StartedResponseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int startedID = -1;

			// get processed id
			startedID = intent.getIntExtra(
					SimpleDownloadSerice.PARAM_ID_MSG, -1);

			if ((adapter != null) && isOffline) {
				// add archived leaflet to the list
				try {
					LeafletDetail returnValue = dao
							.getArchivedLeaflet(startedID);

					LeafletDetail[] forConversion = { returnValue };
					Leaflet[] converted = CArchivedLeaflet
							.detailConverter(forConversion);

					// The conversion may give a null entry. Then nothing is added, but the rows
					// are still redrawn.
					if (converted[0] != null) {
						adapter.add(converted[0]);
					}

					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Reads the id from the output extra. When it is present, all rows are redrawn, so getView
	 * checks daoCurrent again for each leaflet.
	 */
	public class FinishedResponseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int finishedId = -1;

			try {

				// get processed id
				finishedId = intent.getIntExtra(
						SimpleDownloadSerice.PARAM_OUT_MSG, -1);

				if ((adapter != null && finishedId != -1)) {
					// update the whole adapter
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

	}

	/**
	 * Created and registered in onResume, and unregistered in onPause.
	 */
	private ProgressResponseReceiver progressReceiver;
	private StartedResponseReceiver startedReceiver;
	private FinishedResponseReceiver finishedReceiver;

	@Override
	public void onDestroy() {

		// Closes the archive and location helpers and drops pending image requests before the
		// fragment goes away.
		dao.close();
		daoLocation.close();

		ImageDownloadDispatcher.getInstance().dropAllRequests();

		super.onDestroy();
	}

	@Override
	public void onPause() {

		// Location updates and pending image requests stop each time the fragment leaves the
		// foreground.
		locationServices.removeUpdates();
		ImageDownloadDispatcher.getInstance().dropAllRequests();

		// Exceptions here are ignored, for example for a receiver that was never registered.
		try {
			getActivity().unregisterReceiver(finishedReceiver);
			getActivity().unregisterReceiver(progressReceiver);
			getActivity().unregisterReceiver(startedReceiver);
		} catch (Exception e) {

		}

		super.onPause();
	}

}
