/*
 * Deletes an archived leaflet through its DAO on a background thread. A toast appears before the
 * work starts, and the DAO is closed once the task finishes or is cancelled, so it is not usable
 * afterwards.
 */
package cz.braletix.zlacnene.db;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CLeaflet;

public class DeleteLeafletTask extends AsyncTask<CLeaflet.LeafletDetail, Void, Void>
{
	CArchivedLeaflet dao;
	Context mContext;
	
	public DeleteLeafletTask(CArchivedLeaflet dao, Context context)
	{
		this.dao = dao;
		this.mContext = context;
	}
	
	@Override
	protected Void doInBackground(CLeaflet.LeafletDetail... params) 
	{
		// Only the first detail is used; its id selects the leaflet to delete, and any further
		// arguments are ignored.
		CLeaflet.LeafletDetail detail = params[0];
		dao.deleteArchivedLeaflet(detail.id);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		dao.close();
		super.onPostExecute(result);
	}
	
	@Override
	protected void onCancelled() 
	{
		dao.close();
		super.onCancelled();
	}
	
	@Override
	public void onPreExecute()
	{
		Toast.makeText(mContext, dao.context.getString(R.string.leaflet_deleting), Toast.LENGTH_LONG).show();
	}
}
