/*
 * Supplies grid cells for a leaflet's page images, handing each cell's image view to
 * ImageTools.loadBitmap for loading. Offline galleries load local files as previews, while online
 * galleries swap each page url for its small variant.
 */
package cz.braletix.zlacnene.gallery;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.ImageTools;

public class CustomGridAdapter extends BaseAdapter
{
    private Context context;
    private final String[] urls;
    private String leafletId;
    boolean isOffline = false;
    
    
    public CustomGridAdapter(Context context, String[] urls, String leafletId, boolean isOffline) 
    {
    	this.context = context;
    	this.urls = urls;
    	this.leafletId = leafletId;
    	this.isOffline = isOffline;
    	// Initialised here, before any cell asks ImageTools to load a bitmap.
    	MemoryCache.init(context);
    }    
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View gridView;

        // A recycled convertView is reused as is; its image view then gets a new load request for
        // this position.
        if (convertView == null) 
        {
            // get layout from gallery_item
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.gallery_item, null);
        } 
		else 
		{
            gridView = convertView;
        }

        ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);

        if (isOffline)
        {
        	try
        	{
        		// Offline: no dialog, not zoomable and preview set, so the worker builds a preview
        		// from the local path. Errors are logged and the cell is still returned.
        		ImageTools.loadBitmap(urls[position], imageView, null,false, this.isOffline, true, ImageTools.MEDIUM_TIMEOUT);
        	}
        	catch (Exception ex)
        	{
        		Log.d("EXCEPTION", ex.toString());
        	}
        }
        else
        {
        	// make small image path
        	String smallUrl = urls[position].replace("/letaky/"+leafletId+"/l", "/letaky/"+leafletId+"/s");
        	ImageTools.loadBitmap(smallUrl, imageView, ImageTools.MEDIUM_TIMEOUT);
        }
        return gridView;
    }

    @Override
    public int getCount() 
    {
        return urls.length;
    }

    @Override
    public Object getItem(int position) 
    {
        // getItem and getItemId return fixed values, so items cannot be looked up through the
        // adapter.
        return null;
    }

    @Override
    public long getItemId(int position) 
    {
        return 0;
    }
}
