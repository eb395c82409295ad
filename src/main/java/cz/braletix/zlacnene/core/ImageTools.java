/*
 * Static helpers that put images into ImageViews through a memory cache and a shared download
 * dispatcher, and that download and decode bitmaps over HTTP. The loadBitmap overloads fill in
 * defaults and end in the full loadBitmap. That method first asks cancelPotentialWork whether the
 * view already loads the same URL, then shows a memory-cache hit at once or else queues a request
 * with ImageDownloadDispatcher. decodeSampledBitmapFromResource does the network read for a
 * BitmapWorkerTask. It polls the task's cancellation, so that a cancelled task is reported to the
 * dispatcher and yields null. calculateInSampleSize and getPreview deal with downscaling factors.
 */
package cz.braletix.zlacnene.core;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import cz.braletix.zlacnene.diskcache.DiskLruImageCache;
import cz.braletix.zlacnene.gallery.BitmapWorkerTask;
import cz.braletix.zlacnene.gallery.ImageDownloadDispatcher;
import cz.braletix.zlacnene.gallery.MemoryCache;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageTools {

	
	/**
	 * Read timeouts in milliseconds for the timeOut parameters; they are non-final statics, so a
	 * change applies to every later call.
	 */
	public static int SMALL_TIMEOUT = 5 * 1000; // 5 sec
	public static int MEDIUM_TIMEOUT = 10 * 1000; // 10 sec
	public static int LARGE_TIMEOUT = 30 * 1000; // 30 sec
          
    
	// ************************************************	
	// Desc Computes the sample size for the requested dimensions
	// ************************************************
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	// Raw height and width of image
	final int height = options.outHeight;
	final int width = options.outWidth;
	
	int inSampleSize = 1;
	
	// Only the shorter side sets the factor: width 2000, height 1000 against 500x500 uses height,
	// round(1000/500) = 2, and height 1000 against 400 gives round(2.5) = 3. If only the longer
	// side exceeds its limit, the result can be 1, or 0 when the shorter side is under half its
	// request, e.g. height 200 against 500.
	if (height > reqHeight || width > reqWidth) {
	
	// Calculate ratios of height and width to requested height and width
	    if(width > height)
	    	inSampleSize = Math.round((float)height / (float)reqHeight);
	    else        	
	    	inSampleSize = Math.round((float)width / (float)reqWidth);            		
	}
	
	return inSampleSize;
   }
    
   
  // ************************************************	
  // Desc Base method that get resource from server
  // ************************************************
  public  static Bitmap decodeSampledBitmapFromResource(String address, int reqWidth, int reqHeight, BitmapWorkerTask task, int timeOut) {
    
   
  
    // reqWidth and reqHeight are never read: the whole body is buffered and decoded at full size.
    // The stream and connection are declared outside the try so the catch can close them.
    InputStream is = null;      
    HttpURLConnection conn = null;
    
    try {
	           try {
	
	              URL imageUrl = new URL(address);	              
	              //delete from download queue and than return
	              if(task.isCancelled())
	              {
	              	ImageDownloadDispatcher.getInstance().requestCompleted(task);
	            	return null;
	              }	              	             	                          	                           
	
	       		  // The connect timeout is fixed at 2 s; only the read timeout follows timeOut,
	       		  // e.g. SMALL_TIMEOUT gives 5000 ms for each blocking read.
	       		  conn= (HttpURLConnection)imageUrl.openConnection();
	       	      conn.setConnectTimeout(2000);
	       		  conn.setReadTimeout(timeOut);
	       	      conn.setDoInput(true);
	       	      conn.setDoOutput(false); // default
	       	      conn.setUseCaches(false);	       	      
	       	      // fix for problem: 
	       	      // An existing connection was forcibly closed by the remote host
	       	     if (Integer.parseInt(Build.VERSION.SDK) < 8)
	       	        System.setProperty("http.keepAlive", "false");	       	      
	       	     // identity asks for an uncompressed body, so the bytes read are the image file
	       	     // itself.
	       	     conn.setRequestProperty("Accept-Encoding", "identity");	       	     
	       	     conn.connect();
	       		
	       	     is = conn.getInputStream();
	       	     
	       	     // For the incoming data 
	                BufferedInputStream bis = new BufferedInputStream(is);
	                // Array for incoming data
	                ByteArrayBuffer baf = new ByteArrayBuffer(50);    
	                            
	                                
	                //delete from download queue and than return
	                if(task.isCancelled())
	                {
	                	// Second cancellation check, made once the stream is open: everything
	                	// opened so far is closed before the dispatcher is told.
	                	bis.close();
                    	is.close();
                    	baf.clear(); 
                    	conn.disconnect();
                    	ImageDownloadDispatcher.getInstance().requestCompleted(task);
                    	return null;	                   
	                }
	              // Just for download
                  int current = 0;
    	          // Data buffer
    	          byte[] b = new byte[1024];
    	          	                          
                  // The body is read in 1024-byte chunks into a buffer that grows as needed; its
                  // initial capacity of 50 only sets where growth starts.
                  while (true) {
                     // read returns -1 only at the end of the stream.
                     current = bis.read(b);
                      
	               	 // If download 
	                 if (current == -1)
	                 {
		              	break;
	                   }
	                  //Append data
	                  baf.append(b, 0, current);
	                   
	                  // Checked after every chunk, so a cancel takes effect within one read, which
	                  // the read timeout bounds.
	                  if(task.isCancelled())
	                  {
	                        	bis.close();
                            	is.close();
                            	baf.clear(); 
                            	conn.disconnect();
                            	ImageDownloadDispatcher.getInstance().requestCompleted(task);
                            	return null;	                   
	                  }
                  }	                                                           
	          		
	                byte[] imageData = baf.toByteArray();               
	            	// decodeByteArray returns null for bytes that are not a decodable image, and
	            	// that null is returned as is; only the cancelled paths in this method call
	            	// requestCompleted.
	            	Bitmap image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
	            	
	            	bis.close();
                	is.close();
                	baf.clear(); 
                	conn.disconnect();
                	                            
	                return image;
	                             
	           }
	           catch(Exception e) 
	           { 
	               // Any failure is logged, closes the stream and drops the connection; an exception
	               // from close is caught by the outer catch.
	               e.printStackTrace();
	               if(conn != null)
	                      conn.disconnect();
	               if(is != null)
	                      is.close();            
	           } 	           
    
    }
    catch (Exception ee) {	ee.printStackTrace();  }
    
    return null;

 }
  
  
  
	/**
	 * Returns false when the view's current task already loads this URL, so the caller skips a
	 * duplicate request; otherwise it asks the dispatcher to dequeue this URL for the view and
	 * returns true. A view with no task also gives true.
	 */
	public static boolean cancelPotentialWork(String url, ImageView imageView) {
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.url;
            if (bitmapData.equals(url)) {
               return false;
            } else {            	
            	ImageDownloadDispatcher.getInstance().dequeueRequest(url, imageView);                
            }
        }        
        return true;
    }
  
   
  
	
	public static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
	        
		return ImageDownloadDispatcher.getInstance().getTaskForView(imageView);		                
    
	}
   
  
	
	public static void loadBitmap(String url, ImageView imageView, ProgressDialog progressDialog, boolean zoomable, boolean isFromDiskCache, boolean isPreview, int timeOut){
	
		// Cleared before the duplicate check, so the view stays blank even when the call returns
		// early.
		imageView.setImageBitmap(null);
		
		if(!ImageTools.cancelPotentialWork(url, imageView))
		  return;
			
		Bitmap b = null;
		
          // Previews use the key url + "thumb" and full images the bare url, so the two sizes of
          // one image are cached apart.
          if ((b = 	(!isPreview)?MemoryCache.getBitmapFromMemCache(url):MemoryCache.getBitmapFromMemCache(url + "thumb")) != null) {
        	    

        	if(zoomable)
            {
        		// A new PhotoViewAttacher is made on each hit, and update() runs only after the
        		// bitmap is set.
        		PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
   	            imageView.setVisibility(View.VISIBLE);
   	            imageView.setImageBitmap(b);
   	            attacher.update();   	           
            }
            else
            {
	            imageView.setImageBitmap(b);
			    imageView.setVisibility(View.VISIBLE);
			    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
          }
          else
          {
                try {
            	
	                // On a miss the whole request, with its preview flag and timeout, goes to the
	                // dispatcher queue; exceptions are only printed.
	                ImageDownloadDispatcher.getInstance().enqueueRequest(url, imageView, progressDialog, zoomable, isFromDiskCache, isPreview, null, false, timeOut);
	
                 } catch (Exception e) {
	                e.printStackTrace();
                 } 
          }
          
        }
	
	/**
	 * The shorter overloads fill defaults down the chain: isPreview false, then isFromDiskCache
	 * false, then no dialog and not zoomable, then LARGE_TIMEOUT of 30 s.
	 */
	public static void loadBitmap(String url, ImageView imageView, ProgressDialog progressDialog, boolean zoomable, boolean isFromDiskCache, int timeOut){
		loadBitmap(url, imageView, progressDialog, zoomable, isFromDiskCache, false, timeOut);
	}
	
	public static void loadBitmap(String url, ImageView imageView, ProgressDialog progressDialog, boolean zoomable, int timeOut){
		loadBitmap(url, imageView, progressDialog, zoomable,  false, timeOut);
	}
	
	public static void loadBitmap(String url, ImageView imageView, int timeOut){
		loadBitmap(url, imageView, null, false, timeOut);
	}
	

	public static void loadBitmap(String url, ImageView imageView, ProgressDialog progressDialog){
		loadBitmap(url, imageView, progressDialog, false, LARGE_TIMEOUT);
	}
	

	
	
	
	public static Bitmap getPreview(String uri) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the size is read and no pixels are decoded; -1 in either
		// dimension means the file could not be decoded.
		BitmapFactory.decodeFile(uri, bounds);
		if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
			return null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The second, real decode asks for each side to be reduced by a factor of 6.
		opts.inSampleSize = 6;
		return BitmapFactory.decodeFile(uri, opts);
	}
	
	
	
	
	/**
	 * Unlike loadBitmap, this neither clears the view nor checks MemoryCache; it queues the
	 * request with the given disk cache, with both the disk-cache and the preview flags set to
	 * false.
	 */
	public static void loadBitmapToDiskCache(String url, ImageView imageView, ProgressDialog progressDialog, boolean zoomable, DiskLruImageCache cache, int timeOut){
	
		try{
	         if(!ImageTools.cancelPotentialWork(url, imageView))
	        	 return;
             
             ImageDownloadDispatcher.getInstance().enqueueRequest(url, imageView, progressDialog, zoomable, false, false, cache, false, timeOut);
             
          } catch (Exception e) {
	                e.printStackTrace();
          } 
          
		
		
	}
	
}
