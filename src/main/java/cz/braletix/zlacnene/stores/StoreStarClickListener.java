/*
 * Toggles a retail chain as a favourite when its row is clicked. The local CFavoriteSeller record
 * is updated first, a toast names the chain, and the star image is refreshed. The same add or
 * remove is then sent to the server from a background task, through a CSeller built with the
 * current language.
 */
package cz.braletix.zlacnene.stores;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CSeller;
import cz.braletix.zlacnene.db.CFavoriteSeller;

public class StoreStarClickListener implements View.OnClickListener{

	CSeller.Seller seller;
	int imageViewResource;
	Context context;
	CFavoriteSeller dao;
	/**
	 * add records the last toggle's direction, and the background task reads it to decide between
	 * the add and remove requests.
	 */
	boolean add = true;

	
	public StoreStarClickListener(CSeller.Seller seller, int imageViewResource, Context context, CFavoriteSeller dao) {
		this.seller = seller;
		this.imageViewResource = imageViewResource;
		this.context = context;
		this.dao = dao;
		
	}

	@Override
	public void onClick(View v) {
		final CSeller sellersTool = new CSeller(CCore.language, null, context);
		ImageView star = (ImageView) v.findViewById(imageViewResource);
		// The starred state comes from the dao each time, so a click always flips whatever is
		// stored locally.
		if (dao.isStarred(seller)) {
			dao.deleteFavoriteSeller(seller.id);
			Toast.makeText(context, context.getString(R.string.chain) + " " + seller.name + " " + context.getString(R.string.removed_from_favourites),  Toast.LENGTH_LONG).show();
			add = false;
		} else {
			dao.addFavoriteSeller(seller.id, seller.name);
			Toast.makeText(context, context.getString(R.string.chain) + " " + seller.name + " " + context.getString(R.string.added_to_favourites),  Toast.LENGTH_LONG).show();
			add = true;
		}

		// The star is refreshed from the dao after the change, so it matches the stored state.
		star.setImageResource(dao.getCorrectResource(seller));
		
		/* 
		 * Send the change to the server
		 */
		
		class SendFavouriteToServer extends AsyncTask<Long, Long, Long> {
			/**
			 * The network request runs off the UI thread, and its result is ignored, so the local
			 * change stands even if the request fails.
			 */
			protected Long doInBackground(Long... urls) {
				if (add) {
					sellersTool.sendAddRequest(seller.id);
				} else {
					sellersTool.sendRemoveRequest(seller.id);
				}
				return null;
			}

			protected void onProgressUpdate(Integer... progress) {
			}

			protected void onPostExecute(Long result) {
			}
		}
		new SendFavouriteToServer().execute(null, null, null);
	}

}
