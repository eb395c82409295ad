package cz.braletix.zlacnene.products;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.archived.TabArchivedProducts;
import cz.braletix.zlacnene.core.CProduct;
import cz.braletix.zlacnene.db.CArchivedProduct;
import cz.braletix.zlacnene.db.SaveProductTask;
import cz.braletix.zlacnene.tabs.KofoTabHost;

/**
 * Save product after on click event; deleting of saved product is offered only when offline-option selected in settings
 *
 */
public class ProductSaveClickListener implements View.OnClickListener {
	ProgressDialog mDialog;
	CArchivedProduct dao;
	CProduct.ProductDetail product;
	Context context;
	int imageViewResource;
	boolean offline;
	KofoTabHost tabs;
	public ProductSaveClickListener(CProduct.ProductDetail product, int imageViewResource, Context context, CArchivedProduct dao, boolean offline) {
		this.product = product;
		this.imageViewResource =imageViewResource;
		this.context = context;
		this.dao = dao;
		this.offline = offline;
		try {
			// If the context is not a KofoTabHost, the cast fails silently and tabs stays null.
			// The delete confirmation below uses tabs, so that path expects a KofoTabHost context.
			tabs = (KofoTabHost)context;
		} catch (Exception e) {
			
		}
		
	}
	@Override
	/**
	 * Check if current product is saved or not ->  when not saved, then create SaveProductTask to download data and save it into DB
	 * when saved and if option offline selected, then show delete dialog instead. Remove stored data when yes selected
	 */
	public void onClick(View v) {
		ImageView star = (ImageView)v.findViewById(imageViewResource);
		// When the product is already archived and offline mode is off, the click does nothing.
		if (dao.isArchived(product.id)){//product is saved, create dialog for deleting
			if (offline){ //only if offline option is on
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
								// The delete runs on the UI thread, between showing and dismissing
								// the progress dialog.
								dao.deleteArchivedProduct(product.id);
								mDialog.dismiss();
								// The entry count is read once, and then every entry is popped.
								// This clears detail screens that may show the deleted product
								// before the archived list is added.
								int backStack = tabs.getSupportFragmentManager().getBackStackEntryCount();
								for (int i = 0; i < backStack; i++) {
									tabs.getSupportFragmentManager().popBackStackImmediate();	
								}
								FragmentTransaction ft = tabs.getSupportFragmentManager().beginTransaction();
								
								// The archived list is added without addToBackStack, so Back does
								// not return to the removed product.
								TabArchivedProducts detail = new TabArchivedProducts();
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
		}else{
			//not saved
			SaveProductTask save = new SaveProductTask(new CArchivedProduct(context), context);
			// The task gets its own CArchivedProduct, separate from this.dao.
			save.execute(new CProduct.ProductDetail[]{product});
			// The star is set from the archive state at this moment, then hidden until the save
			// finishes and the list is refreshed.
			star.setImageResource(dao.getCorrectResource(product));
			star.setVisibility(View.INVISIBLE);// wait for save thread to finish and refresh list
		}
	}
}
