/*
 * Saves a product detail through its archive DAO on a background thread. A toast appears before
 * the work starts, and the DAO is closed once the task finishes or is cancelled, so it is not
 * usable afterwards.
 */
package cz.braletix.zlacnene.db;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CProduct;

public class SaveProductTask extends AsyncTask<CProduct.ProductDetail, Void, Void>
{
	CArchivedProduct dao;
	Context mContext;
	
	public SaveProductTask(CArchivedProduct dao, Context context)
	{
		this.dao = dao;
		this.mContext = context;
	}
	
	@Override
	protected Void doInBackground(CProduct.ProductDetail... params) 
	{
		// Only the first detail is saved; any further arguments passed to execute are ignored.
		CProduct.ProductDetail detail = params[0];
		this.dao.addArchivedProduct(detail);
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
		Toast.makeText(mContext, dao.context.getString(R.string.product_download_finished), Toast.LENGTH_LONG).show();
	}
}
