/*
 * Lists archived products read through dao under an archived-products header, with isOffline set.
 * initData converts the whole archive in one call and ignores the limit. The updateData variants
 * return null. onResume swaps in a fresh list and adapter when the stored archive has fewer
 * products than the list shows.
 */
package cz.braletix.zlacnene.archived;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore.Limit;
import cz.braletix.zlacnene.core.CProduct;
import cz.braletix.zlacnene.core.CProduct.Product;
import cz.braletix.zlacnene.db.CArchivedProduct;
import cz.braletix.zlacnene.products.ProductsAbstractList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabArchivedProducts extends ProductsAbstractList {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOffline = true;
    }
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 LinearLayout lin = (LinearLayout) inflater.inflate(R.layout.tab_detail_title, null);
		 TextView txt = (TextView)lin.findViewById(R.id.tabTitle);
		 txt.setText(getString(R.string.archived_products_title)+" :");	
		 // Assigned before super.onCreateView so the header exists when the base view is built.
		 mHeaderView = lin;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public List<Product> initData() { return new ArrayList<CProduct.Product>();	}

	@Override
	public List<Product> initData(Limit limit) {		
		Product[] pds = null;		
		// Loads only into an empty list; the limit's start and count play no part.
		if(data.size() == 0){
			pds = CArchivedProduct.productDetailToProductConverter(dao.getArchivedProductsAll(), true);
			if(pds != null && pds.length > 0){	
				return Arrays.asList(pds);
			} 
		}
		// Runs whenever nothing was returned above, including when data already held items, so the
		// no-products message is set even beside a non-empty list.
		infoMessage = getString(R.string.no_archived_products);
		return new ArrayList<Product>();
	}

	@Override
	public List<Product> updateData() {	return null; }

	@Override
	public List<Product> updateData(Limit limit) {	return null; }
	
	@Override
	public void onResume() {
		// Rebuild happens only for a non-empty list whose archive now has fewer rows. For example,
		// with 6 shown and 5 stored, it reloads; an archive that grew is not picked up here.
		if(data != null && data.size() > 0 && (dao.getArchivedProductsAll() == null || dao.getArchivedProductsAll().length < data.size())){
			setListAdapter(null);
			if(dao.getArchivedProductsAll() != null){
				data = Arrays.asList(CArchivedProduct.productDetailToProductConverter(dao.getArchivedProductsAll(), true));
			} else {
				data = new ArrayList<CProduct.Product>();
			}		
			// The old adapter was detached first. The new one wraps the reloaded list before
			// super.onResume runs.
			adapter = new ProductsAbstractList.CustomListAdapter(this.getActivity(), R.layout.products_list_item, data);			
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		}		
		super.onResume();
		
	}
}
