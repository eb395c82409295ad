/*
 * Handles a long press on a store row. For a store that is archived and listed offline, it asks
 * for confirmation, deletes the archive entry, empties the fragment back stack and puts a fresh
 * archived-stores list into realtabcontent. Other rows get no dialog, but the press is still
 * consumed.
 */
package cz.braletix.zlacnene.stores;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.archived.TabArchivedStores;
import cz.braletix.zlacnene.db.CArchivedStore;
import cz.braletix.zlacnene.tabs.KofoTabHost;

public class StoresDeleteLongClick implements View.OnLongClickListener {
	
	boolean isOffline = false;
	int storeId=0;
	Context context;
	CArchivedStore dao;
	KofoTabHost tabs;
	ProgressDialog mDialog;
	public StoresDeleteLongClick(boolean isOffline, int storeId,Context context, CArchivedStore dao) {
		super();
		this.isOffline = isOffline;
		this.storeId = storeId;
		this.context = context;
		this.dao = dao;
		
		// A failed cast is swallowed and leaves tabs null.
		try{
			tabs = (KofoTabHost) context;
		}catch(Exception e){
			// context is not always a KofoTabHost
		}
	}

	public boolean onLongClick(View v) {
		if(dao.isArchived(storeId) && isOffline){	
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
 			alertDialogBuilder.setTitle(this.context
					.getString(R.string.delete));
			alertDialogBuilder
					.setMessage(this.context.getString(R.string.leaflet_deleting_warning))
					.setCancelable(false)
					.setPositiveButton(this.context.getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									mDialog = new ProgressDialog(context);
									mDialog
											.setMessage(context
													.getString(R.string.leaflet_deleting));
									mDialog.setCancelable(true);
									mDialog.show();
									dao.deleteArchivedStore(storeId);
									mDialog.dismiss();
									// The count is read once, and each popBackStackImmediate
									// removes one entry, so the loop leaves the stack empty. The
									// new list is then added without a back stack entry, which
									// makes it the root screen.
									int stackSize = tabs.getSupportFragmentManager().getBackStackEntryCount();
									for(int i=0;i< stackSize;i++){
										tabs.getSupportFragmentManager().popBackStackImmediate();
									}
									FragmentTransaction ft = tabs.getSupportFragmentManager().beginTransaction();
									TabArchivedStores detail = new TabArchivedStores();						
									ft.add(cz.braletix.zlacnene.R.id.realtabcontent,detail);
									ft.commit();
								}
							})
					.setNegativeButton(this.context.getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		// Returning true consumes the press in every case, so the row's click handler does not
		// also fire.
		return true;
	}

}
