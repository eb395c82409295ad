/*
 * Handles a long press on a leaflet. If the leaflet is still downloading, it shows a notice with
 * one button. Otherwise, for an archived leaflet in offline mode, it asks for confirmation,
 * deletes the archived copy and replaces the tab content with a fresh archived-leaflets list. The
 * download check opens its own CCurrentDownloads and closes it on both branches before any dialog
 * is answered. The delete path reaches the fragment manager through the context cast to
 * KofoTabHost.
 */
package cz.braletix.zlacnene.leaflets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.archived.TabArchivedLeaflets;
import cz.braletix.zlacnene.db.CArchivedLeaflet;
import cz.braletix.zlacnene.db.CCurrentDownloads;
import cz.braletix.zlacnene.tabs.KofoTabHost;

public class LeafletsDeleteLongClick implements View.OnLongClickListener {

	ProgressDialog mDialog;

	boolean isOffline = false;
	int leafletId = 0;
	Context context;
	CArchivedLeaflet dao;
	KofoTabHost tabs;

	public LeafletsDeleteLongClick(boolean isOffline, int leafletId,
			Context context, CArchivedLeaflet dao) {
		this.isOffline = isOffline;
		this.leafletId = leafletId;
		this.context = context;
		this.dao = dao;
		// The cast is wrapped so that a context that is not a KofoTabHost leaves tabs null instead
		// of failing construction; the confirmed delete path needs tabs to be set.
		try{
		    this.tabs = (KofoTabHost) context;
	    }catch(Exception e){

	    }

	}

	@Override
	public boolean onLongClick(View v) {
		CCurrentDownloads tasks = new CCurrentDownloads(context);
		// A leaflet that is still being downloaded is not offered for deletion; the user only gets
		// an acknowledgement whose OK button just closes the dialog.
		if (tasks.isBeingProcessed(leafletId)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);
			alertDialogBuilder.setTitle(this.context.getString(R.string.download));
			alertDialogBuilder
					.setMessage(this.context.getString(R.string.still_downloading)).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			tasks.close();
		} else {
			tasks.close();
			// Deletion is offered only when both conditions hold; for an online or non-archived
			// leaflet the press shows nothing but is still consumed.
			if (dao.isArchived(leafletId) && isOffline) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);
				alertDialogBuilder.setTitle(this.context.getString(R.string.delete));
				alertDialogBuilder
						.setMessage(
								this.context.getString(R.string.leaflet_deleting_warning))
						.setCancelable(false)
						.setPositiveButton(context.getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										mDialog = new ProgressDialog(
												LeafletsDeleteLongClick.this.context);
										mDialog.setMessage(LeafletsDeleteLongClick.this.context
												.getString(R.string.leaflet_deleting));
										mDialog.setCancelable(true);
										mDialog.show();
										// The delete runs on the UI thread between show and
										// dismiss, so the progress dialog only spans this
										// synchronous call.
										dao.deleteArchivedLeaflet(leafletId);
										mDialog.dismiss();
										int backStackCount = tabs.getSupportFragmentManager().getBackStackEntryCount();
									    // The count is read once, so each popBackStackImmediate
									    // removes one entry until the stack is empty; a new
									    // TabArchivedLeaflets is then added to realtabcontent, so
									    // the list is rebuilt without the deleted leaflet.
									    for (int i = 0;i < backStackCount;i++) {
									      tabs.getSupportFragmentManager().popBackStackImmediate();
									    }
									    FragmentTransaction ft = tabs.getSupportFragmentManager().beginTransaction();
									    TabArchivedLeaflets detail = new TabArchivedLeaflets();
									    ft.add(R.id.realtabcontent, detail);
									    ft.commit();

									}
								})
						.setNegativeButton(context.getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.show();
			}
		}
		// Returning true consumes the long press on every branch.
		return true;
	}
}
