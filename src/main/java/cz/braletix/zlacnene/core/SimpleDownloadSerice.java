/*
 * Downloads a leaflet's cover and page images to local storage and records them in the archive
 * database, reporting progress through broadcasts. onStartCommand runs on the main thread for each
 * start, before the intent is queued. It broadcasts progress 0 with the page count and registers a
 * processing task unless the leaflet is already archived. onHandleIntent then takes queued intents
 * one at a time on the worker thread: it downloads the files, inserts rows and clears the
 * processing task. It ends with a FINISHED broadcast and a toast posted to the main thread, and
 * the failed field carries the outcome from the download steps to that toast.
 */
package cz.braletix.zlacnene.core;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.db.CArchivedLeaflet;
import cz.braletix.zlacnene.db.CCurrentDownloads;

public class SimpleDownloadSerice extends IntentService {

	  /**
	   * Extra keys: PARAM_IN_MSG holds the incoming parcelable LeafletDetail, and the others key
	   * values on outgoing broadcasts.
	   */
	  public static final String PARAM_IN_MSG = "leaflatDetailObject";
	  public static final String PARAM_OUT_MSG = "leafletDownloadFinished";
	  public static final String PARAM_COUNT_MSG = "leafletDownloadCount";	
	  public static final String PARAM_ID_MSG = "leafletDownloadId";	
	  public static final String PARAM_PROGRESS_MSG = "leafletDownloadProgress";
	  /**
	   * PROGRESS carries progress, id and page count, STARTED only the id, and FINISHED the id
	   * under PARAM_OUT_MSG.
	   */
	  public static final String MSG_TYPE_PROGRESS = "cz.braletix.zlacnene.DOWNLOAD_PROGRESS";
	  public static final String MSG_TYPE_STARTED = "cz.braletix.zlacnene.DOWNLOAD_STARTED";
	  public static final String MSG_TYPE_FINISHED = "cz.braletix.zlacnene.DOWNLOAD_FINISHED";
	  /**
	   * Built in the constructor, which runs on the main thread, so Runnables posted from the
	   * worker thread run there.
	   */
	  Handler mMainThreadHandler = null;
	  
	  /**
	   * Set on any failure of the intent being handled; reset when the next one starts.
	   */
	  private boolean failed = false;
	  
	  public SimpleDownloadSerice() {
	        super(SimpleDownloadSerice.class.getName());
	        mMainThreadHandler = new Handler();
	  }

	  
	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId) {
		  
		  // Runs for every start before the download is queued, so listeners get progress 0 and
		  // the processing-task entry exists before any file is fetched.
		  CArchivedLeaflet leafletDao = new CArchivedLeaflet(this);
		  CLeaflet.LeafletDetail leaflet = intent.getParcelableExtra(PARAM_IN_MSG);
		  if(leaflet != null)
		  {
		   	   Intent broadcastStartIntent = new Intent();
			   broadcastStartIntent.setAction(MSG_TYPE_PROGRESS);
			   broadcastStartIntent.addCategory(Intent.CATEGORY_DEFAULT);
			   broadcastStartIntent.putExtra(PARAM_PROGRESS_MSG, 0);
			   broadcastStartIntent.putExtra(PARAM_ID_MSG, leaflet.id);
			   broadcastStartIntent.putExtra(PARAM_COUNT_MSG, leaflet.pages.length);
			   sendBroadcast(broadcastStartIntent);
			   

			   
			    // nastane jen pokud neni archivovan
				if(!leafletDao.isArchived(leaflet.id))
				{
					CCurrentDownloads tasks =  new CCurrentDownloads(this);
					tasks.addProcessingTask(leaflet.id, false, true);					
				}
		  }
		   
		  // The superclass call queues the intent for onHandleIntent; without it no download would
		  // run.
		  return super.onStartCommand(intent, flags, startId);
	  }
	  
	   @Override
	   protected void onHandleIntent(Intent intent) {
		   failed = false;
		   CArchivedLeaflet leafletDao = new CArchivedLeaflet(this);
		   CLeaflet.LeafletDetail leaflet = intent.getParcelableExtra(PARAM_IN_MSG);
		   if(leaflet != null)
		   {		   
			    // nastane jen pokud neni archivovan
				if(!leafletDao.isArchived(leaflet.id))
				{
					// The archive check runs again at handling time, so a leaflet archived by an
					// earlier queued intent is skipped here and gets no FINISHED broadcast and no
					// toast.
					CCurrentDownloads tasks =  new CCurrentDownloads(this);
					try{	 
													 		
							// A null result from the cover download is stored as an empty
							// image_url instead of stopping the archive.
							String image_url = leafletDao.fileManip.downloadAndSave(leaflet.image_url);
							if(image_url == null)
								image_url = "";
							
							  // Store the leaflet record
							String query = String.format("INSERT INTO %s(leafletId, sellerId, seller, image_url, valid) VALUES(?, ?, ?, ?, ?);", CArchivedLeaflet.TABLE_NAME);
							// All five values are bound as strings, and this row is written before
							// any page, so a page failure leaves the leaflet recorded with fewer
							// page rows.
							leafletDao.c.sqlDb.execSQL(query, new Object[] {
                                                        String.valueOf(leaflet.id), String.valueOf(leaflet.seller_id),
                                                        String.valueOf(leaflet.seller),
                                                        image_url,
                                                        String.valueOf(leaflet.valid)
														});
									
						
							// Broadcast that the download has started
				            Intent broadcastStartedIntent = new Intent();
							broadcastStartedIntent.setAction(MSG_TYPE_STARTED);
							broadcastStartedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastStartedIntent.putExtra(PARAM_ID_MSG, leaflet.id);
							sendBroadcast(broadcastStartedIntent);
			                     		
		                    int leafletId = leaflet.id;
		                    
						    // Add product page files; a failing page stops the remaining ones
		                    try{ 
		                    	// Every page row, downloaded or already on disk, goes in with this statement.
		                    	query = String.format("INSERT INTO %s(leafletId, path) VALUES(?, ?);", CArchivedLeaflet.PAGE_TABLE_NAME);
		                    	// counter starts at 1 and rises only for pages that take the
		                    	// download branch, so on-disk pages add no progress broadcast.
		                    	int counter = 1;
		                    	for (String item: leaflet.pages)
		                    	{
		                    		 if(!leafletDao.fileManip.isFileExist(item))
	               		 		     {	            			            			            		
		                    			String value = leafletDao.fileManip.downloadAndSave(item);
		                    			// A null path skips the row but still sends progress, so
		                    			// that page is absent from the archive.
		                    			if(value != null)
		                    			{
		                    			   leafletDao.c.sqlDb.execSQL(query, new Object[] { leafletId, value });
		                    			}
		                    		
		                    		 Intent broadcastIntent = new Intent();
									 broadcastIntent.setAction(MSG_TYPE_PROGRESS);
									 broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
									 broadcastIntent.putExtra(PARAM_PROGRESS_MSG, counter);
									 broadcastIntent.putExtra(PARAM_ID_MSG, leaflet.id);
									 broadcastIntent.putExtra(PARAM_COUNT_MSG, leaflet.pages.length);
									 sendBroadcast(broadcastIntent);
									 
									 counter++;
	                                   }
		                    		 else
		                    		 {
		                    			// A page already on disk is not downloaded again, but it still
		                    			// gets its row.
		                    			leafletDao.c.sqlDb.execSQL(query, new Object[] { leafletId, item });
		                    		 }
		                    	}
			            	}
		                    catch(Exception ee)
		                    {
		                    	// The failure is logged and flagged, yet the steps below still
		                    	// clear the task and send FINISHED.
		                    	CCore.debug("ERROR: addArchivedLeafletPages(): cannot add page - " + ee.getMessage());
			                    failed = true;
		                    }
		                    
		                   
		              //clear and close.
					  tasks.clear(leaflet.id);
					  tasks.close();             
					  leafletDao.close();
					   
					}
					catch(Exception e)
					{
						  //clear and close.
						  tasks.clear(leaflet.id);
						  tasks.close();             
						  leafletDao.close();					  
						  failed = true;				          
					}
		      
					// FINISHED is sent on success and on failure alike; the broadcast has no
					// failure flag, only the toast shows the outcome.
					Intent broadcastFinishIntent = new Intent();
					broadcastFinishIntent.setAction(MSG_TYPE_FINISHED);
					broadcastFinishIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastFinishIntent.putExtra(PARAM_OUT_MSG, leaflet.id);
					sendBroadcast(broadcastFinishIntent);
				
				
					final SimpleDownloadSerice serice = this;
					// The Toast runnable gets this download's outcome, not the field of a later one.
					final boolean downloadFailed = failed;
					mMainThreadHandler.post( new Runnable()
		            {
		                public void run()
		                {
		                	if(!downloadFailed)
		                       Toast.makeText(serice, R.string.leaflet_download_finished, Toast.LENGTH_LONG).show();
		                	else
		                	   Toast.makeText(serice, R.string.leaflet_download_failed, Toast.LENGTH_LONG).show();
		                }
		            });
				}
				
			} 
			else
			{
				// Reached only when the intent has no LeafletDetail extra.
				Log.d("WARING", "NO leaflet to download");
			}
	      
	   }

}
