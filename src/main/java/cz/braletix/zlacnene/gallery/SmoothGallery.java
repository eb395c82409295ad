/*
 * Shows a leaflet's pages full screen, one per swipe, starting at the page chosen in the calling
 * screen. onCreate reads the leaflet detail, starting position and offline flag from the intent
 * extras, then builds a 15 MB disk cache in a static field so the static SamplePagerAdapter can
 * use it. The adapter loads each page from local storage when offline, or through the disk cache
 * when online, and frees the page bitmap when the pager drops the page. PageListener keeps the
 * "current/total" counter and the static mCurrentPage in step with swipes. onPause drops queued
 * image loads and onResume rebuilds every page so they load again.
 */
package cz.braletix.zlacnene.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CLeaflet;
import cz.braletix.zlacnene.core.CSeller;
import cz.braletix.zlacnene.core.ImageTools;
import cz.braletix.zlacnene.db.CArchivedLeaflet;
import cz.braletix.zlacnene.db.CCurrentDownloads;
import cz.braletix.zlacnene.db.CFavoriteSeller;
import cz.braletix.zlacnene.diskcache.DiskLruImageCache;
import cz.braletix.zlacnene.leaflets.LeafletSaveClickListener;
import cz.braletix.zlacnene.stores.StoreStarClickListener;
import cz.braletix.zlacnene.tabs.customized.FlurryTracking;

public class SmoothGallery extends Activity {

	/**
	 * Zero-based index of the page last selected, written only by PageListener.onPageSelected;
	 * being static it is shared by every instance of this activity.
	 */
	public static int mCurrentPage;

	private PageListener pageListener;

	private ViewPager mViewPager;

	private LayoutInflater inflater;

	private CLeaflet.LeafletDetail mItemDetail = null;

	private int mStartingPosition;

	/**
	 * Static so the static adapter can reach it; it stays null when the cache cannot be created,
	 * and that null is then passed to ImageTools for online pages.
	 */
	public static DiskLruImageCache diskCache;

	/**
	 * Chooses how the adapter loads pages and is passed on to the save icon's listener.
	 */
	public boolean isOffline = false;

	CFavoriteSeller daoSeller;
	CArchivedLeaflet daoLeaf;
	 CCurrentDownloads daoCurrent;
	 
	 @Override
		public void onStart() {
			super.onStart();
			FlurryTracking.startSession(this);
		}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any exception thrown while dispatching a touch is swallowed, and the event is reported
		// as not consumed by returning false.
		try {
			return super.dispatchTouchEvent(ev);

		} catch (Exception ex) {
			return false;
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pager_gallery);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Keeps one page alive on each side of the visible one, so at most three page views hold
		// bitmaps; pages farther away go through destroyItem, which recycles their bitmaps.
		mViewPager.setOffscreenPageLimit(1);

		daoSeller = new CFavoriteSeller(this);
		daoLeaf = new CArchivedLeaflet(this);
		daoCurrent = new CCurrentDownloads(this);
		
		try {
			// The limit is 1024 * 1024 * 15 = 15,728,640 bytes, with pages stored as JPEG at
			// quality 100.
			diskCache = new DiskLruImageCache(SmoothGallery.this,
					"zlacneneGalleryCache", 1024 * 1024 * 15,
					Bitmap.CompressFormat.JPEG, 100);
		} catch (Exception e) {
			Log.d("Cache", "Unable to create disk cache");
			e.printStackTrace();
			diskCache = null;
		}

		TextView pagesCounter = (TextView) findViewById(R.id.pagesCounter);
		TextView validityText = (TextView) findViewById(R.id.validity);
		TextView sellerText = (TextView) findViewById(R.id.sellerName);
		
		try {
			// The lines after this block dereference mItemDetail, so the extras must carry
			// itemDetail; a missing startingPosition reads as 0 and a missing isOffline as false.
			Bundle b = getIntent().getExtras();
			mItemDetail = b.getParcelable("itemDetail");
			mStartingPosition = b.getInt("startingPosition");
			isOffline = b.getBoolean("isOffline");
		} catch (Exception e) {
			// something is wrong
			e.printStackTrace();
		}

		pageListener = new PageListener(pagesCounter,mItemDetail);
		mViewPager.setOnPageChangeListener(pageListener);
		inflater = getLayoutInflater();

		MemoryCache.init(this);

		// The adapter needs mItemDetail.pages before setCurrentItem, which must come after it so
		// the starting index falls within the page count.
		mViewPager.setAdapter(new SamplePagerAdapter(mItemDetail, inflater, isOffline));
		// The counter is one-based, so with startingPosition 2 and 10 pages it reads "3/10".
		mViewPager.setCurrentItem(mStartingPosition);

		//update the text
		pagesCounter.setText((mStartingPosition + 1) + "/" + mItemDetail.pages.length);
		validityText.setText(mItemDetail.valid);
		sellerText.setText(mItemDetail.seller);
		
		ImageView itemStar = (ImageView) findViewById(R.id.starIcon);
		CSeller.Seller seller = new CSeller.Seller(mItemDetail.seller_id, mItemDetail.seller);

		itemStar.setVisibility(View.GONE);
		
		itemStar.setOnClickListener(new StoreStarClickListener(
				seller, R.id.starIcon, this, daoSeller));
		
		ImageView itemSave = (ImageView) findViewById(R.id.saveIcon);
		// The in-progress state picks the save icon's image; while this leaflet is still
		// downloading, the icon is also hidden so it cannot start a second request.
		daoLeaf.setImage(mItemDetail, itemSave, isOffline, daoCurrent.isBeingProcessed(mItemDetail.id));
		if (daoCurrent.isBeingProcessed(mItemDetail.id))
			itemSave.setVisibility(View.INVISIBLE);
		itemSave.setOnClickListener(new LeafletSaveClickListener(mItemDetail,R.id.saveIcon,this,getApplicationContext(), daoLeaf, isOffline));
		
	}

	@Override
	protected void onPause() {
		// Drops queued image requests so no page loads continue while the activity is not in
		// front. onResume requests the pages again.
		ImageDownloadDispatcher.getInstance().dropAllRequests();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-creates the pages that exist, so the loads dropped in onPause run again.
		mViewPager.getAdapter().notifyDataSetChanged();
	}

	@Override 
	protected void onDestroy() {
		daoSeller.close();
		daoLeaf.close();
		daoCurrent.close();
		ImageDownloadDispatcher.getInstance().dropAllRequests();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryTracking.stopSession(this);
	}
	
	/**
	 * Builds one view per page URL in detail.pages; the view returned by instantiateItem also
	 * serves as the page's key object.
	 */
	static class SamplePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private CLeaflet.LeafletDetail detail;
		private boolean offline;

		public SamplePagerAdapter(CLeaflet.LeafletDetail details, LayoutInflater inflater, boolean offline) {
			this.detail = details;
			this.inflater = inflater;
			this.offline = offline;
		}

		@Override
		public int getCount() {
			return this.detail.pages.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// get image and initialize
			RelativeLayout relative = (RelativeLayout) inflater.inflate(R.layout.view_pager_gallery_item, null);
			ImageView image = (ImageView) relative.findViewById(R.id.pager_image);

			// Offline pages are loaded with ImageTools.loadBitmap, and any failure is printed and
			// leaves the page empty; online pages go through the shared disk cache.
			if (offline) {
				try {
					ImageTools.loadBitmap(this.detail.pages[position], image, null, true, true, false, ImageTools.LARGE_TIMEOUT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				ImageTools.loadBitmapToDiskCache(this.detail.pages[position], image, 
						null, true, diskCache, ImageTools.LARGE_TIMEOUT);
			}

			// The page is added at full size, and the same layout object is returned so that
			// isViewFromObject can match it by identity.
			container.addView(relative, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return relative;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			RelativeLayout rel = (RelativeLayout) object;
			ImageView view = (ImageView) rel.findViewById(R.id.pager_image);

			// The page is detached before its bitmap is recycled, so a recycled bitmap is never
			// drawn.
			container.removeView(rel);
			
			// cancel pending download and free the page bitmap
			ImageDownloadDispatcher.getInstance().dequeueRequest(this.detail.pages[position], view);
			// Only a BitmapDrawable's bitmap is recycled, which frees its pixel memory at once
			// instead of waiting for the garbage collector.
			Drawable drawable = view.getDrawable();  
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;  
				Bitmap bitmap = bitmapDrawable.getBitmap();  
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			
			System.gc();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the very view it added to
			// the container.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is re-created on notifyDataSetChanged.
			return POSITION_NONE;
		}

	}

	/**
	 * Page change listener. When user scrolls to another page, number at the bottom
	 * automatically changes (number of actual page / number of all pages)
	 */
	private static class PageListener extends ViewPager.SimpleOnPageChangeListener {
		CLeaflet.LeafletDetail itemDetail;
		TextView pagesCounter;
		
		/**
		 * This constructor leaves both fields null; the two-argument constructor below fills them.
		 */
		public PageListener() {
		}
		
		public PageListener(TextView counter, CLeaflet.LeafletDetail detail) {
			this();
			itemDetail = detail;
			pagesCounter = counter;
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPage = position;
			// The position is zero-based, so selecting position 4 of a 12-page leaflet shows
			// "5/12".
			pagesCounter.setText((mCurrentPage + 1) + "/" + itemDetail.pages.length);
		}
	};

}
