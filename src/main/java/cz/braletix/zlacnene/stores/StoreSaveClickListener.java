/*
 * Click handler for an archived-store control. When the store is not yet archived, a click starts
 * SaveStoreTask to save it and hides the star. When it is archived and the listener was built for
 * offline use, a confirmation dialog comes first. On yes, the store is deleted, every back stack
 * entry is popped through the KofoTabHost, and a fresh TabArchivedStores list is added to the
 * content area. An archived store clicked while not offline gets no action.
 */
package cz.braletix.zlacnene.stores;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.archived.TabArchivedStores;
import cz.braletix.zlacnene.core.CStore;
import cz.braletix.zlacnene.db.CArchivedStore;
import cz.braletix.zlacnene.db.SaveStoreTask;
import cz.braletix.zlacnene.tabs.KofoTabHost;

public class StoreSaveClickListener implements View.OnClickListener {

	CStore.StoreDetail store;
	int imageViewResource;
	Context context;
	CArchivedStore dao;
	KofoTabHost tabs;
	ProgressDialog mDialog;
	boolean offline;
	
	public StoreSaveClickListener(CStore.StoreDetail store, int imageViewResource, Context context, CArchivedStore dao, boolean offline) {
		this.store = store;
		this.imageViewResource = imageViewResource;
		this.context = context;
		this.dao = dao;
		this.offline = offline;
		// A context that is not a KofoTabHost leaves tabs null, and the exception is swallowed.
		// The delete path then needs a KofoTabHost.
		try {
			tabs = (KofoTabHost) context;
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onClick(View v) {
		ImageView star = (ImageView) v.findViewById(imageViewResource);
		if (dao.isArchived(store.id)) {
			if (offline) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		 
				// set dialog message
				alertDialogBuilder
					.setTitle(context.getString(R.string.delete))
					.setMessage(context.getString(R.string.leaflet_deleting_warning))
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.yes),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							
							 // The progress dialog is shown and dismissed within the same
							 // UI-thread call, around a delete that runs synchronously on that
							 // thread.
							 mDialog = new ProgressDialog(context);
							 mDialog.setMessage(context.getString(R.string.leaflet_deleting));
							 mDialog.setCancelable(true);
							 mDialog.show();
							dao.deleteArchivedStore(store.id);
									mDialog.dismiss();
									
									/*
									 * 
									 * DELETE ALL FRAGMENTS IN BACKSTACK
									 * 
									 */
									int backStackCount = tabs.getSupportFragmentManager().getBackStackEntryCount();
									// The count is read once before the loop, so each entry that
									// existed at that moment is popped immediately.
									for (int i = 0; i < backStackCount; i++) {
									    tabs.getSupportFragmentManager().popBackStackImmediate();
									}

									// show the archived stores list again
									FragmentTransaction ft = tabs.getSupportFragmentManager().beginTransaction();
									TabArchivedStores detail = new TabArchivedStores();
									ft.add(R.id.realtabcontent, detail);
									ft.commit();
				        }
						
						
					})
					.setNegativeButton(context.getString(R.string.no),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
		 
					AlertDialog alertDialog = alertDialogBuilder.create();
		 
					alertDialog.show();
			}
		} else {
			// Saving runs in SaveStoreTask with its own CArchivedStore, not with the dao given to
			// this listener.
			SaveStoreTask save = new SaveStoreTask(new CArchivedStore(context), context);
			save.execute(store);
			star.setImageResource(dao.getCorrectResource(store));
			star.setVisibility(View.INVISIBLE);
		}
	}
}
