/*
 * Shows one product's detail header above a list of the stores that carry it. onCreateView fills
 * the header's basic fields from mSelectedItem straight away, so that item must be set before the
 * view is built. A background task then loads the full detail, from the local archive when
 * isOffline is set or from the product service otherwise, and onPostExecute fills in the image,
 * regular price, discount, description and save icon. The store list comes from initData(limit),
 * and daoProduct stays open from onCreate until onDestroy closes it.
 */
package cz.braletix.zlacnene.products;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CProduct;
import cz.braletix.zlacnene.core.CStore;
import cz.braletix.zlacnene.core.ImageTools;
import cz.braletix.zlacnene.db.CArchivedProduct;
import cz.braletix.zlacnene.stores.StoresAbstractList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabDetail extends StoresAbstractList {

	TabDetail mContext;
	/**
	 * Chooses the archive or the network for the detail and its image, and is passed on to the
	 * save icon handling.
	 */
	public boolean isOffline = false;

	/**
	 * Loaded into the product image only when online; offline, the archived detail's image_url is
	 * decoded as a local file instead.
	 */
	public String previewUrl;
    /**
     * Written by the background task and read in onPostExecute; null means no detail was found and
     * the header keeps only its basic fields.
     */
    CProduct.ProductDetail mItemDetail;
    CArchivedProduct daoProduct;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
        daoProduct = new CArchivedProduct(mContext.getActivity());
	}
	
	CProduct.Product mSelectedItem;
	ProgressDialog mDialog ;
	
	@Override
	public List<CStore.Store> initData() {
    	return null;
	}

	@Override
    public List<CStore.Store> initData(CCore.Limit limit) {
		// With no selected product there is nothing to look up, so an empty list is returned
		// rather than null; a null store array from the lookup ends the same way.
		if (mSelectedItem != null) {
			
    		// The store lookup is given the current location data, so its results can depend on
    		// where the user is.
    		CStore storeTool = new CStore(CCore.language, locationServices.getLocationData(getActivity()), getActivity());
			CStore.Store[] stores = storeTool.getStoreByProductId(mSelectedItem.id, limit);
			
			if (stores != null)
				return Arrays.asList(stores);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no header or list is built, and the detail task is never started.
		if (container == null) {
			return null;
		}

		
		// setting header view
		View headerView = inflater.inflate(R.layout.product_detail_header, null);

		TextView itemText = (TextView) headerView.findViewById(R.id.productName);
		itemText.setText(mSelectedItem.title);
		
		TextView itemStore = (TextView) headerView.findViewById(R.id.storeName);
		itemStore.setText(mSelectedItem.seller);
		
		TextView itemValidity = (TextView) headerView.findViewById(R.id.validity);
		itemValidity.setText(mSelectedItem.valid);
		
		TextView itemPrice = (TextView) headerView.findViewById(R.id.price);
		itemPrice.setText(mSelectedItem.price);
		
		// loads the product detail (archived copy when offline) and fills the rest of the header
		class DownloadFilesTask extends AsyncTask<Long, Long, Long> {
		     /**
		      * The Long arguments are ignored; the method only picks the source of the detail and
		      * stores it in mItemDetail.
		      */
		     protected Long doInBackground(Long... urls) {
		    	 
	             CProduct productTool = new CProduct(CCore.language, null, TabDetail.this.getActivity());
                 if (isOffline){
                    mItemDetail = daoProduct.getArchivedProduct(mSelectedItem.id);
                 } else {
                     mItemDetail = productTool.getProductDetail(mSelectedItem.id);
                 }

                 return null;
		     }

		     protected void onProgressUpdate(Integer... progress) {
		     }

		     protected void onPostExecute(Long result) {
                 // A missing detail leaves the image, prices, description and save icon exactly as
                 // inflated.
                 if (mItemDetail != null) {

                     ImageView image = (ImageView) headerView.findViewById(R.id.productImage);
                     if (isOffline) {
                         image.setImageBitmap(BitmapFactory.decodeFile(mItemDetail.image_url));
                         image.setVisibility(View.VISIBLE);
                     } else {
                         ImageTools.loadBitmap(previewUrl, image, ImageTools.SMALL_TIMEOUT);
                     }

                     TextView itemPriceBefore = (TextView) headerView.findViewById(R.id.priceBefore);
                     // The strike-through flag is OR-ed into the existing flags, so other paint
                     // flags survive; for example, price_regular 120 with currency EUR shows a
                     // crossed-out "120 EUR".
                     itemPriceBefore.setPaintFlags(itemPriceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                     itemPriceBefore.setText(mItemDetail.price_regular + " " + mItemDetail.price_currency);

                     TextView itemDiscount = (TextView) headerView.findViewById(R.id.discountPercents);
                     // A discount_rel of 25 is shown as "-25 %".
                     itemDiscount.setText("-" + mItemDetail.discount_rel + " %");

                     TextView itemDescription = (TextView) headerView.findViewById(R.id.description);
                     itemDescription.setText(mItemDetail.description);

                     ImageView itemSave = (ImageView) headerView.findViewById(R.id.saveIcon);
                     daoProduct.setImage(mItemDetail, itemSave, isOffline);
                     // The listener gets the same DAO and offline flag that setImage used, so the
                     // icon and the click action refer to the same archive state.
                     itemSave.setOnClickListener(new ProductSaveClickListener(mItemDetail, R.id.saveIcon, mContext.getActivity(), daoProduct, isOffline));

                 }
		     }
		 }

		// The three nulls only fill the unused parameter list.
		new DownloadFilesTask().execute(null, null, null);
 
		// The header is handed to the base list before super.onCreateView runs, while the
		// background task may still be filling it.
		mHeaderView = headerView;
		return super.onCreateView(inflater, container, savedInstanceState);
	}


    @Override
    public void onDestroy() {
        // The archive DAO is closed before the base class tears down the fragment.
        daoProduct.close();
        super.onDestroy();
    }

}
