/*
 * Lists products chosen by absolute discount under a header titled with the absolute discount
 * string. Both initData variants build a CProduct with the location data when it is available and
 * with null otherwise. initData() asks for a fixed limit of (0, 100), while initData(limit) uses
 * the caller's limit and sets infoMessage when nothing comes back. The update methods return null.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabDiscountPrice extends ProductsAbstractList {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		LinearLayout lin = (LinearLayout) inflater.inflate(R.layout.tab_detail_title, null);
		
		TextView text = (TextView) lin.findViewById(R.id.tabTitle);
		// The title is the localized string followed by " :".
		text.setText(getString(R.string.absolute_discount_title) + " :");
		
		mHeaderView = lin;

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public List<CProduct.Product> initData() {
		
		CProduct productTool;
		// Location data is fetched once for the check and again for the constructor; when it is
		// absent, the product tool gets null.
		if (locationServices.getLocationData(getActivity()) != null) {
			productTool = new CProduct(CCore.language, locationServices.getLocationData(getActivity()), getActivity()); 		
		} else {
			productTool = new CProduct(CCore.language, null, getActivity()); 		
		}	
		CProduct.Product []products = productTool.getProductByDiscountAbs(new CCore.Limit(0, 100));
		// A null result gives an empty list here without touching infoMessage.
		if (products != null)
			return Arrays.asList(products);
		else
			return new ArrayList<CProduct.Product>();
	}
	
	@Override
	public List<CProduct.Product> initData(CCore.Limit limit) {
		
		CProduct productTool;
		if (locationServices.getLocationData(getActivity()) != null) {
			productTool = new CProduct(CCore.language, locationServices.getLocationData(getActivity()), getActivity()); 		
		} else {
			productTool = new CProduct(CCore.language, null, getActivity()); 		
		}	
		CProduct.Product []products = productTool.getProductByDiscountAbs(limit);
		if (products != null)
			return Arrays.asList(products);
		else {
			// Only a null array sets the no-data message; an empty array becomes an empty list
			// with infoMessage left as it was.
			infoMessage = getString(R.string.no_data);
			return new ArrayList<CProduct.Product>();
		}
	}
		
	@Override
	public List<CProduct.Product> updateData() {
		return null;
	}
	
	@Override
	public List<CProduct.Product> updateData(CCore.Limit limit) {
		return null;
	}

}
