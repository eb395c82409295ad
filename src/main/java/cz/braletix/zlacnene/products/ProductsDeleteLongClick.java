/*
 * On a long click, asks the user to confirm deleting a locally archived product, and on yes
 * removes it through the data access object. It then empties the hosting tab activity's fragment
 * back stack and shows a fresh archived-products list. The dialog appears only when the product is
 * archived and the offline flag is set, yet the long click is consumed either way.
 */
package cz.braletix.zlacnene.products;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.archived.TabArchivedProducts;
import cz.braletix.zlacnene.db.CArchivedProduct;
import cz.braletix.zlacnene.tabs.KofoTabHost;

/**
 * Delete saved data after onLongClick event (only when offline-option selected in settings)
 *
 */
public class ProductsDeleteLongClick implements View.OnLongClickListener{
		boolean isOffline;
		int productId;
		Context context;
		ProgressDialog mDialog;
		CArchivedProduct dao;
		KofoTabHost tabs;
		public ProductsDeleteLongClick(boolean isOffline, int productId, Context context, CArchivedProduct dao) {
			this.isOffline = isOffline;
			this.productId = productId;
			this.context = context;
			this.dao = dao;
			try {
				// The yes handler reaches the fragment manager through this reference; a failed
				// cast is silently ignored and leaves it null.
				tabs = (KofoTabHost)context;	
			}	catch (Exception e) {
			
			}
		}
		
		@Override
		/**
		 * Show dialog, when yes is selected then product is deleted from local database
		 */
		public boolean onLongClick(View v) {
			if ((dao.isArchived(productId))&&isOffline){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				 
				// set title
				alertDialogBuilder.setTitle(context.getString(R.string.delete));
	 
				// set dialog message
				alertDialogBuilder
					.setMessage(context.getString(R.string.leaflet_deleting_warning))
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.yes),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							mDialog = new ProgressDialog(context);
							mDialog.setMessage(context.getString(R.string.leaflet_deleting));
							mDialog.setCancelable(true);
							mDialog.show();
							// The delete runs synchronously on the calling thread between showing
							// and dismissing the progress dialog.
							dao.deleteArchivedProduct(productId);
							mDialog.dismiss();
							// The count is read once before popping, since each pop lowers it;
							// with 3 entries the loop pops 3 times and leaves the stack empty.
							int backStack = tabs.getSupportFragmentManager().getBackStackEntryCount();
							for (int i = 0; i < backStack; i++) {
								tabs.getSupportFragmentManager().popBackStackImmediate();	
							}
							FragmentTransaction ft = tabs.getSupportFragmentManager().beginTransaction();
							
							TabArchivedProducts detail = new TabArchivedProducts();
					        // No back stack entry is added, so Back does not return to a screen
					        // showing the deleted product.
					        ft.add(R.id.realtabcontent, detail);		    
					        ft.commit();
					        
					        
						}
					  })
					.setNegativeButton(context.getString(R.string.no),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
	 
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
	 
					// show it
					alertDialog.show();
			}
			// Returning true consumes the long click, so Android does not also deliver a normal
			// click for it.
			return true;
		}
		
	}
