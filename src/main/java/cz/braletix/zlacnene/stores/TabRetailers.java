/*
 * Loads every seller in one request, with no paging, and puts the starred sellers first.
 */
package cz.braletix.zlacnene.stores;

import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CSeller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TabRetailers extends RetailersAbstractList {
	
	public TabRetailers(){
		super();
	}

	@Override
	public List<CSeller.Seller> initData() {
		
		CSeller cDao = new CSeller(CCore.language, null, this.getActivity());
		CSeller.Seller[] ret = cDao.getSellerAll();
		return ret!=null?sortEm(Arrays.asList(ret)):new ArrayList<CSeller.Seller>();	
		
	}

	@Override
	public List<CSeller.Seller> initData(CCore.Limit l) {
		return new ArrayList<CSeller.Seller>();			
	}

	@Override
	public List<CSeller.Seller> updateData() {
		return null;
	}

	@Override
	public List<CSeller.Seller> updateData(CCore.Limit l) {
		return null;
	}
	
	// moves the starred sellers to the front, keeping their image urls
	public List<CSeller.Seller> sortEm(List<CSeller.Seller> list){
		
		HashMap<Integer, String> images = new HashMap<Integer, String>();
		CSeller.Seller[] favourites = dao.getAllSellers();
		List<CSeller.Seller> sorted = new ArrayList<CSeller.Seller>(list);
		
		if(favourites != null){
			Arrays.sort(favourites);
			// Walking backwards lets remove(i) run without shifting the indexes still to be
			// visited. Each starred seller's image url is kept by its id.
			for (int i=sorted.size() - 1 ; i >= 0; i--) {
				if (dao.isStarred(sorted.get(i))) {
					images.put(sorted.get(i).id, sorted.get(i).image_url);
				  sorted.remove(i);
				}
			}
			
			for(int i = 0;i<favourites.length;i++){
				// Each favourite takes the url of the matching downloaded seller, or null if that
				// id was not in the list. Example: list [A, B, C] with B starred gives [B, A, C],
				// with B carrying its downloaded url.
				favourites[i].image_url = images.get(favourites[i].id);
			}
			
			sorted.addAll(0, Arrays.asList(favourites));
		
		
		}
		return sorted;
		
	}
		
}
