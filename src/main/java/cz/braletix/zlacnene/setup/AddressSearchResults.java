/*
 * Geocodes the search text passed in the LOCATION extra and lists up to ten matching addresses.
 * Tapping a row stores that address through the CLocation helper as a manual location and returns
 * to the previous screen; when nothing matches, a dialog offers only a way back. The helper is
 * opened in onCreate and closed in onDestroy, and a tracking session spans onStart to onStop.
 */
package cz.braletix.zlacnene.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.db.CLocation;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyListFragment;
import cz.braletix.zlacnene.tabs.customized.FlurryTracking;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddressSearchResults extends AkcniCenyListFragment {
	
	public int selectedItem = LocationType.LOCATION_AUTOMATIC;
	public CLocation dao;
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryTracking.startSession(this);
	}

	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.address_results);
	    Intent intent = getIntent();
	    Bundle b = intent.getExtras();

		// Opened before geocoding so the row click handlers can write through it; closed in
		// onDestroy.
		dao = new CLocation(this);

		
		String location = b.getString("LOCATION");

	    Geocoder coder = new Geocoder(this, Locale.getDefault());
	    List<android.location.Address> address;	    
	    try {
	    	// Asks for at most 10 candidates; a lookup failure falls to the catch below, which
	    	// only logs it and leaves the list without an adapter.
	    	address = coder.getFromLocationName(location, 10);
	    	if(address.size() > 0)
	    	{
		    	setListAdapter(new CustomListAdapter(this, R.layout.address_list_item, address));
	        }
	    	else
	    	{
	    		// With no matches the dialog's button leaves the screen, since there is nothing to
	    		// pick.
	    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    		alert.setMessage(getString(R.string.no_data_search));
	    		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				onBackPressed();
	    				return;
	    			}
	    		});
	    		alert.show();
	    	}
	    } 
	    catch (IOException e) 
	    {	           
		    Log.d("LOCATION", "" + e);
	    }
	}
	
	@Override
	public void onDestroy() {
		dao.close();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryTracking.stopSession(this);
	}

	/**
	 * Renders each geocoder result as one text row and makes the whole row clickable.
	 */
	class CustomListAdapter extends ArrayAdapter<android.location.Address> {

	    private final Activity mContext;
	    private final int mResourceId;
	    private List<android.location.Address> mData;

	    public CustomListAdapter(Activity context, int resource, List<android.location.Address> data) {

	        super(context, resource, data);

	        mContext = context;
	        mResourceId = resource;
	        mData = data;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View item = convertView;

	        // Reuses a recycled row when the list offers one and inflates the layout only
	        // otherwise.
	        if (convertView == null) {

	            LayoutInflater inflater = LayoutInflater.from(mContext);
	            item = inflater.inflate(mResourceId, null, true);
	        }
	            
	        TextView itemText = (TextView) item.findViewById(R.id.address);
	        
	        final String addressText = ((mData.get(position).getMaxAddressLineIndex() >= 0) ? mData.get(position).getAddressLine(0) + ", " : "") +
			((mData.get(position).getMaxAddressLineIndex() >= 1) ? mData.get(position).getAddressLine(1) + ", " : "") +
			((mData.get(position).getPostalCode() != null) ? mData.get(position).getPostalCode() + ", " : "") +
			((mData.get(position).getCountryName() != null) ? mData.get(position).getCountryName() : "");

	        itemText.setText(addressText);

	        item.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				
		            // Saves the picked result with the displayed text as its label, narrowing the
		            // geocoder's double coordinates to float, then leaves so the settings screen
		            // can show it on resume.
		            dao.addArchivedAddress(new Address(LocationType.LOCATION_MANUAL, (float)mData.get(position).getLongitude(), (float)mData.get(position).getLatitude(), addressText));
		            onBackPressed();    	
    			}

    		});

	        return item;
    	}
	}
}
