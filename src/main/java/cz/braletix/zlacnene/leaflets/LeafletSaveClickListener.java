/*
 * Handles a tap on a leaflet's save icon. A fresh CCurrentDownloads checks whether the leaflet is
 * already being downloaded, and if so the tap does nothing. For an archived leaflet viewed
 * offline, a confirmation dialog deletes it from the archive and then returns to the archived
 * list. For a leaflet not yet archived, a confirmation dialog starts SimpleDownloadSerice with the
 * leaflet. Right after any dialog is shown, the icon is reset from the archive state.
 */
package cz.braletix.zlacnene.leaflets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.archived.ArchivedTabHost;
import cz.braletix.zlacnene.archived.TabArchivedLeaflets;
import cz.braletix.zlacnene.core.CLeaflet;
import cz.braletix.zlacnene.core.SimpleDownloadSerice;
import cz.braletix.zlacnene.db.CArchivedLeaflet;
import cz.braletix.zlacnene.db.CCurrentDownloads;
import cz.braletix.zlacnene.tabs.KofoTabHost;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;

/**
 * OnClickListener for a save (star) action within Archived and Leaflet detail
 */
public class LeafletSaveClickListener implements View.OnClickListener {

	boolean download = false;
	CLeaflet.LeafletDetail leaf;
	/**
	 * Looked up with findViewById on the tapped view, which also matches the tapped view itself
	 * when its id equals this value.
	 */
	int imageViewResource;
	Context context, appContext;
	CArchivedLeaflet dao;
	boolean offline;
	Activity activity;
	/**
	 * Non-null only when the context is a KofoTabHost; it decides whether returning after a
	 * deletion replaces a fragment or starts a new activity.
	 */
	KofoTabHost tabs;
	
	public LeafletSaveClickListener(CLeaflet.LeafletDetail leaf, int imageViewResource, Context context, Context applicationContext, CArchivedLeaflet dao, boolean offline) {
		super();
		this.leaf = leaf;
		this.imageViewResource = imageViewResource;
		this.context = context;
		this.dao = dao;
		this.appContext = applicationContext;
		this.offline = offline;
		try{
			// A failed cast is swallowed and leaves tabs null.
			tabs = (KofoTabHost) context;
		} catch(Exception ex) {
		}
	}

	@Override
	public void onClick(View v) {
		// Each tap opens its own DAO, and the branches below close it.
		final CCurrentDownloads tasks = new CCurrentDownloads(context);
		if (!tasks.isBeingProcessed(leaf.id)) {
			final ImageView star = (ImageView) v.findViewById(imageViewResource);
			AlertDialog alertDialog;
			if (dao.isArchived(leaf.id)) {
				tasks.close();
				// if it is downloaded and shown offline, ask before deleting
				if(offline) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				 
				// set title
				alertDialogBuilder.setTitle(context.getString(R.string.delete));
	
				// set dialog message
				alertDialogBuilder
					.setMessage(context.getString(R.string.leaflet_deleting_warning))
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.yes),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// delete leaflet from archive
							mDialog = new ProgressDialog(context);
							mDialog.setMessage(context.getString(R.string.leaflet_deleting));
							mDialog.setCancelable(true);
							mDialog.show();
							dao.deleteArchivedLeaflet(leaf.id);
							mDialog.dismiss();
							
							if(tabs !=null) {
								// The count is read once and that many entries are popped
								// immediately, so the back stack is empty before the archived list
								// fragment is added to realtabcontent.
								int bcount = tabs.getSupportFragmentManager().getBackStackEntryCount();
								for(int i = 0; i < bcount;i++)
									tabs.getSupportFragmentManager().popBackStackImmediate();
							
								FragmentTransaction ft = tabs.getSupportFragmentManager().beginTransaction();
								TabArchivedLeaflets detail = new TabArchivedLeaflets();
								ft.add(R.id.realtabcontent, detail);
								ft.commit();
							} else {
							    // CLEAR_TOP removes activities above an existing ArchivedTabHost,
							    // NO_HISTORY keeps it off the back stack once the user leaves, and
							    // the extras select the archived leaflets tab.
							    Intent newActivity = new Intent(context.getApplicationContext(), ArchivedTabHost.class);
							    newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							    newActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								newActivity.putExtra(AkcniCenyTabHost.TAB_NAME, context.getString(R.string.archived_leaflets));
								newActivity.putExtra("stores", "1");
							    context.startActivity(newActivity);
							}
						}
					  })
					.setNegativeButton(context.getString(R.string.no),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
				 
					// create alert dialog
					alertDialog = alertDialogBuilder.create();
		 
					// show it
					alertDialog.show();
				}
			} else {
				// if it is not downloaded, show dialog
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				 
				// set title
				alertDialogBuilder.setTitle(context.getString(R.string.download));
	 
				// set dialog message
				alertDialogBuilder
					.setMessage(context.getString(R.string.download_warning))
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.yes),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// download leaflet
							download = true;
							// The whole leaflet is passed to the service as a parcelable under
							// PARAM_IN_MSG, and the icon changes to save_no_shadow without waiting
							// for the download.
							Intent msgIntent = new Intent(context, SimpleDownloadSerice.class);
					        msgIntent.putExtra(SimpleDownloadSerice.PARAM_IN_MSG, leaf);
					        context.startService(msgIntent);	  
					        star.setImageResource(R.drawable.save_no_shadow);
					        tasks.close();
						}
					  })
					.setNegativeButton(context.getString(R.string.no),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							download = false;
							// Declining restores the icon chosen by the DAO for this leaflet.
							star.setImageResource(dao.getCorrectResource(leaf));
							tasks.isBeingProcessed(leaf.id);
							tasks.close();
							dialog.cancel();
						}
					});
				 
					// create alert dialog
					alertDialog = alertDialogBuilder.create();
		 
					// show it
					alertDialog.show();
			}
			// Runs as soon as the dialog is shown, since show does not wait for an answer, so the
			// icon first shows the archive state at tap time; the Yes handler may change it later.
			star.setImageResource(dao.getCorrectResource(leaf));
			tasks.isBeingProcessed(leaf.id);
		} else
			tasks.close();
	}
	
	/**
	 * The progress dialog shown while an archived leaflet is being deleted.
	 */
	ProgressDialog mDialog;

}
