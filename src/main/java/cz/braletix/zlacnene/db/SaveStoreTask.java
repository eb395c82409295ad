/*
 * Saves a store detail through its archive DAO on a background thread. A toast appears before the
 * work starts, and the DAO is closed once the task finishes or is cancelled, so it is not usable
 * afterwards.
 */
package cz.braletix.zlacnene.db;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CStore;

public class SaveStoreTask extends AsyncTask<CStore.StoreDetail, Void, Void>
{
	CArchivedStore dao;
	Context mContext;
	
	public SaveStoreTask(CArchivedStore dao, Context context)
	{
		this.dao = dao;
		this.mContext = context;
	}
	
	@Override
	protected Void doInBackground(CStore.StoreDetail... params) 
	{
		// Only the first store is saved; any further arguments passed to execute are ignored.
		CStore.StoreDetail store = params[0];
		dao.addArchivedStore(store);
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
		Toast.makeText(mContext, dao.context.getString(R.string.store_download_finished), Toast.LENGTH_LONG).show();
	}
}
