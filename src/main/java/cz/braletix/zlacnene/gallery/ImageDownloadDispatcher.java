/*
 * Queues image load requests and runs them one at a time, most recent first, so the request added
 * last starts first. Each view has at most one tracked task: enqueueRequest removes an earlier
 * request for the view, and index maps each view to its current task, which BitmapWorkerTask
 * checks to discard stale results. A task reports its end through requestCompleted, which starts
 * the next one, while dropAllRequests empties the queue and cancels what runs. All state-changing
 * methods are synchronized on the single instance.
 */
package cz.braletix.zlacnene.gallery;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ImageView;

import cz.braletix.zlacnene.diskcache.DiskLruImageCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public class ImageDownloadDispatcher 
{
	// private singleton
	private static ImageDownloadDispatcher instance;
	/**
	 * With a limit of 1, a new task starts only after the running one reaches requestCompleted.
	 */
	public final int RUNNING_REQUESTS_LIMIT = 1;
	public final int QUEUED_REQUESTS_LIMIT = 30;
	private boolean showLogs = false;
	private ArrayList <BitmapWorkerTask> runningTasks;
	/**
	 * Used as a LIFO stack: push and pop work at the top, while end-of-queue requests and trimming
	 * use index 0, the bottom.
	 */
	private Stack <BitmapWorkerTask> requests;
	/**
	 * Maps each view to the task currently meant for it; BitmapWorkerTask reads it through
	 * getUrlForView to decide whether its result is still wanted.
	 */
	private HashMap<ImageView, BitmapWorkerTask> index;
	
	private ImageDownloadDispatcher()
	{
		runningTasks = new ArrayList<BitmapWorkerTask>();
		requests = new Stack<BitmapWorkerTask>();
		index = new HashMap<ImageView, BitmapWorkerTask>();
	}
	
	public static ImageDownloadDispatcher getInstance()
	{
		if (instance == null)
		{
			instance = new ImageDownloadDispatcher();
		}
		return instance;
	}
	
	public synchronized void enqueueRequest(String url, ImageView imageView, ProgressDialog dialog, boolean zoomable, boolean offline, boolean preview, DiskLruImageCache diskCache, boolean endOfQueue, int downloadTimeout)
	{
		BitmapWorkerTask tmpTask = new BitmapWorkerTask(imageView, dialog, zoomable, offline, preview, url, downloadTimeout);
		tmpTask.diskCache = diskCache;
		// Clears an earlier request for this view first, so its queued request does not also run,
		// or its running one is cancelled.
		this.dequeueRequest(url, imageView);
		index.put(imageView, tmpTask);
		
		if (endOfQueue)
		{
			// The bottom of the stack is popped last.
			requests.add(0, tmpTask);
		}
		else
		{
			requests.push(tmpTask);
		}
		
		// for limit, delete oldest request
		if (requests.size() >= QUEUED_REQUESTS_LIMIT)
		{
			requests.removeElementAt(0);
		}
		dispatchNext();
		
		if (showLogs)
		{
			Log.d("Download Dispatcher", "Number of running: " + runningTasks.size() + ", queued: " + requests.size());
		}
	}
	
	public synchronized void dequeueRequest(String url, ImageView imageView)
	{
		// remove from stack(queue)
		Iterator<BitmapWorkerTask> iterator = requests.iterator();
		// Removes the first queued request whose view matches and returns at once, so the iterator
		// is not used after the removal. Only when none is queued are running tasks for the view
		// cancelled and its index entry dropped. Cleared weak references never match.
		while (iterator.hasNext())
		{
			BitmapWorkerTask request = iterator.next();
			if (request.imageViewReference.get() != null)
			{
				if (request.imageViewReference.get().equals(imageView))
				{
					requests.remove(request);
					return;
				}
			}
		}
		// remove from running
		for (BitmapWorkerTask request: runningTasks)
		{
			if (request.imageViewReference.get() != null)
			{
				if (request.imageViewReference.get().equals(imageView))
				{
					// Cancellation leads to the task's onCancelled, which calls requestCompleted.
					request.cancel(true);
				}
			}
		}
		
		if (showLogs)
		{
			Log.d("Download Dispatcher", "Number of running: " + runningTasks.size() + ", queued: " + requests.size());
		}
		index.remove(imageView);
	}
	
	private synchronized void dispatchNext() 
	{
		if (runningTasks.size() < RUNNING_REQUESTS_LIMIT && !requests.isEmpty()) 
		{
			// take the most recently pushed request (LIFO)
			BitmapWorkerTask taskToRun = requests.pop();
			runningTasks.add(taskToRun);
			// Maps the view to the task now running; the key is null if the view was already
			// collected.
			index.put(taskToRun.imageViewReference.get(), taskToRun);
			// The url is passed as the execute argument, which doInBackground reads back.
			taskToRun.execute(taskToRun.url);
			if (showLogs)
			{
				Log.d("Download Dispatcher", "Number of running: " + runningTasks.size() + ", queued: " + requests.size());
			}
		}
	}
	
	public synchronized void dropAllRequests()
	{
		requests.clear();
		// Forgets the views too, so the index keeps no screen that is paused or gone.
		index.clear();
		
		for (BitmapWorkerTask taskToRun: runningTasks)
		{
			// Cancelled tasks stay in runningTasks until their onCancelled reaches
			// requestCompleted, so no new task starts before then.
			taskToRun.cancel(true);
		}
		
		if (showLogs)
		{
			Log.d("Download Dispatcher", "Emptied. Number of running: " + runningTasks.size() + ", queued: " + requests.size());
		}
	}

	public synchronized void requestCompleted(BitmapWorkerTask requestCompleted) 
	{
		runningTasks.remove(requestCompleted);
		// A cancelled task leaves the index alone, since the view may already be mapped to its
		// replacement; a completed one clears its view's entry, whichever task that entry points
		// to.
		if (!requestCompleted.isCancelled() && requestCompleted.imageViewReference.get() != null)
		{
			index.remove(requestCompleted.imageViewReference.get());
		}
		
		// dispatch next download
		dispatchNext();
	}
	
	public synchronized BitmapWorkerTask getTaskForView(ImageView imageView)
	{
		return index.get(imageView);
	}
	
	public synchronized String getUrlForView(ImageView imageView)
	{
		return index.get(imageView) == null ? null : index.get(imageView).url;
	}
}
