/*
 * Lists search results in a ProductsAbstractList under a "search" title header. The four-argument
 * constructor takes the query, URL-encodes the name and copies all four values into the fragment
 * arguments; onCreate reads them back, so a re-created fragment keeps its query. initData(limit)
 * runs CProduct.searchProduct, adding location data when it is available, and sets infoMessage
 * when nothing comes back.
 */
package cz.braletix.zlacnene.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CProduct;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabSearchResults extends ProductsAbstractList {
	String mName;
	int mCategory;
	int mSeller;
	String mOrderType;

	/**
	 * This constructor leaves mName null until onCreate reads the arguments of a fragment that
	 * the system re-creates. Without them initData(limit) returns an empty list with the no-data
	 * message.
	 */
	public TabSearchResults() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before super.onCreate, so the fields are set before the base class
		// runs its own creation.
		if (getArguments() != null) {
			mName = getArguments().getString("name");
			mCategory = getArguments().getInt("category");
			mSeller = getArguments().getInt("seller");
			mOrderType = getArguments().getString("orderType");
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		LinearLayout lin = (LinearLayout) inflater.inflate(R.layout.tab_detail_title, null);
		TextView text = (TextView) lin.findViewById(R.id.tabTitle);
		text.setText(this.getString(R.string.search_title) + ":");
		 
		// The header goes in the inherited mHeaderView before super.onCreateView builds the list
		// view.
		mHeaderView = lin;

        return super.onCreateView(inflater, container, savedInstanceState);
	}		
	
	public TabSearchResults(String name, int category, int seller, String orderType) {
		super();		
		// The encoded name is what goes into the arguments, so a restored fragment uses it without
		// encoding it again.
		mName = URLEncoder.encode(name);
		mCategory = category;
		mSeller = seller;
		mOrderType = orderType;
		// Kept as arguments too, so the system can re-create this search.
		Bundle args = new Bundle();
		args.putString("name", mName);
		args.putInt("category", category);
		args.putInt("seller", seller);
		args.putString("orderType", orderType);
		setArguments(args);
	}	

	@Override
	public List<CProduct.Product> initData() {
		CProduct cProduct = new CProduct(CCore.language, locationServices.getLocationData(getActivity()), this.getActivity());
		// Always asks with a Limit built from 0 and 100; a null result becomes an empty list.
		CProduct.Product[] cProducts = cProduct.searchProduct(mName, mCategory, mSeller, mOrderType, new CCore.Limit(0, 100));
		if (cProducts != null) {
			return Arrays.asList(cProducts);
	    } else {
			return new ArrayList<CProduct.Product>();
	    }
	}
	
	@Override
	public List<CProduct.Product> initData(CCore.Limit limit) {
		CProduct cProduct;
		// Without location data the CProduct is built with null in its place.
		if (locationServices.getLocationData(getActivity()) != null) {
			 cProduct = new CProduct(CCore.language, locationServices.getLocationData(getActivity()), this.getActivity());
		} else {
			 cProduct = new CProduct(CCore.language, null, this.getActivity());
		}
		
		// mName is null only when no arguments were found, and then no search is run.
		if (mName != null) {
			CProduct.Product[] cProducts = cProduct.searchProduct(mName, mCategory, mSeller, mOrderType, limit);
			
			// Both a null and an empty result end in the no_data_search message.
			if (cProducts != null && cProducts.length > 0) { 
				return Arrays.asList(cProducts);
			}
		} 

		infoMessage = this.getString(R.string.no_data_search);
		return new ArrayList<CProduct.Product>();
	}		
	
	@Override
	public List<CProduct.Product> updateData() {
		// Both update variants return null.
		return null;
	}	
	
	@Override
	public List<CProduct.Product> updateData(CCore.Limit limits) {
		return null;
	}	
}
