/*
 * Loads one image for one ImageView on a background thread, from a local file when offline or from
 * the disk cache and then the network when online, and stores the result in the memory or disk
 * cache. ImageDownloadDispatcher creates, queues and runs these tasks; each task reports back
 * through requestCompleted when it ends or is cancelled, which frees the dispatcher's running
 * slot. A result is shown only while the dispatcher still maps the view to this task's url, and a
 * failed load is queued once more at the bottom of the queue.
 */
package cz.braletix.zlacnene.gallery;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cz.braletix.zlacnene.core.ImageTools;
import cz.braletix.zlacnene.diskcache.DiskLruImageCache;

import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> 
{
	private static volatile int taskCounter = 0;
	/**
	 * Weak, so a queued or running task does not keep a view alive after its screen is gone; get()
	 * may return null at any point.
	 */
	public final WeakReference<ImageView> imageViewReference;
	private int timeout;
	public DiskLruImageCache diskCache;
	boolean zoomable;
	boolean offline;
	boolean preview;
	/**
	 * Set when the bitmap came from diskCache, so it is not written back to the same cache.
	 */
	boolean fromCache;
	public String url;
	ProgressDialog dialog;
	/**
	 * Set on the request queued again after a failed load, so a url that keeps failing is not
	 * queued without end.
	 */
	boolean restarted;
	
	/**
	 * The dialog is shown as soon as the task is built, that is when it is queued rather than when
	 * it runs; it is dismissed only after a bitmap is placed in the view.
	 */
	public BitmapWorkerTask(ImageView imageView, ProgressDialog dialog, boolean zoomable, boolean offline, boolean preview, String url, int timeout) 
	{
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.dialog = dialog;
		this.zoomable = zoomable;
		this.offline = offline;
		this.preview = preview;
		this.timeout = timeout;
		if (this.dialog != null )
		{
			this.dialog.show();
		}
		this.diskCache = null;
		this.fromCache = false;
		this.url = url;
	}
	
	@Override
	public void onCancelled()
	{
		// AsyncTask calls this instead of onPostExecute for a cancelled task, so the running slot
		// is released here as well.
		ImageDownloadDispatcher.getInstance().requestCompleted(this);
		super.onCancelled();
	}
	
    @Override
    protected Bitmap doInBackground(String... params) 
    {
		Bitmap tmpBitmap = null;
		try
		{
			// The url passed to execute replaces the one from the constructor; the dispatcher
			// passes the same value.
			this.url = params[0];
			if (offline)
			{
				if (preview)
				{
					tmpBitmap = ImageTools.getPreview(url);
				}
				else
				{
					tmpBitmap = BitmapFactory.decodeFile(url);
				}
			}
			else
			{
				if (diskCache != null)
				{
					try
					{
						tmpBitmap = diskCache.getBitmap(url);
						if (tmpBitmap != null)
						{
							fromCache = true;
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				if (tmpBitmap == null)
				{
					// A network load is sampled to 120 by 100 and is given this task and the
					// timeout.
					tmpBitmap = ImageTools.decodeSampledBitmapFromResource(url, 120, 100, this, timeout);
				}
			}
			
			if (tmpBitmap != null)
			{
				// push bitmap to image cache
				if (MemoryCache.mMemoryCache != null && !zoomable)
				{
					if (preview)
					{
						MemoryCache.addBitmapToMemoryCache(url + "thumb", tmpBitmap);
					}
					else
					{
						MemoryCache.addBitmapToMemoryCache(url, tmpBitmap);
					}
				}
				else if (diskCache != null && !fromCache)
				{
					// put in cache
					diskCache.put(url, tmpBitmap);
				}
			}
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
        return tmpBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) 
    {
    	if (this.isCancelled())
    	{
    		bitmap = null;
    	}
    	
    	// check if image is still on pending tasks - if not - cancel
    	boolean stale = ImageDownloadDispatcher.getInstance().getUrlForView(imageViewReference.get()) == null ||
    			!ImageDownloadDispatcher.getInstance().getUrlForView(imageViewReference.get()).equals(this.url);
    	if (stale)
    	{
    		bitmap = null;
    	}
    	
    	if (imageViewReference != null && bitmap != null) 
        {
    		try
    		{
    	        final ImageView imageView = imageViewReference.get();
    	        // The view is filled only if ImageTools still associates it with this very task,
    	        // so a reused view does not receive an older result.
    	        final BitmapWorkerTask bitmapWorkerTask = ImageTools.getBitmapWorkerTask(imageView);
    	        if (this.equals(bitmapWorkerTask) && imageView != null) 
    	        {
    	        	if (!zoomable)
    	        	{
    	        		imageView.setImageBitmap(bitmap);
    	        		imageView.setVisibility(View.VISIBLE);
    					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    				}
    				if (zoomable)
    				{
    					// A new PhotoViewAttacher makes the view zoomable; update is called after
    					// the bitmap is set so the attacher picks up the new drawable.
    					PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
    					imageView.setVisibility(View.VISIBLE);
    					imageView.setImageBitmap(bitmap);
    					attacher.update();
    				}
    	        	if (dialog != null)
    				{
    	        		this.dialog.dismiss();
    				}
    	        }
    		}
    		catch (Exception ex)
    		{
    			ex.printStackTrace();
    		}
        }
    	// Frees the running slot and may start the next queued task at once.
    	ImageDownloadDispatcher.getInstance().requestCompleted(this);
    	
    	// image was not loaded, enqueue it again at the end of the queue
    	if (bitmap == null && !isCancelled() && !stale && !restarted)
    	{
    		try
        	{
        		// A failed load that the view still wants is queued once more for the same view with
        		// the same settings; a stale url is not.
        		ImageDownloadDispatcher.getInstance().enqueueRequest(url, imageViewReference.get(), dialog, zoomable, offline, preview, diskCache, true, timeout);
        		// enqueueRequest maps the view to the new task, so this fetches the retry and
        		// marks it; the flag is read only in that task's onPostExecute.
        		ImageDownloadDispatcher.getInstance().getTaskForView(imageViewReference.get()).restarted = true;
        		Log.d("BITMAP", "Restarted");
        	}
        	catch (Exception ex)
    		{
    			ex.printStackTrace();
    		}
    	}
    }
}
