/*
 * Lets the user choose how the app gets a location: automatic, a manually searched address, or
 * none. A spinner picks the mode and shows the matching help text and buttons; automatic and none
 * are stored with the apply button, while manual sends the typed text to AddressSearchResults,
 * which saves the chosen address. The CLocation helper holds the stored mode and archived address
 * for both screens, and onResume refreshes the shown manual address when either changed while
 * away.
 */
package cz.braletix.zlacnene.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.db.CLocation;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyFragmentActivity;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyListFragment;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;
import cz.braletix.zlacnene.tabs.customized.FlurryTracking;

public class Settings extends AkcniCenyFragmentActivity {
	
	Button search;
	public CLocation dao;
	
	public Activity mContext;
	/**
	 * Mirrors the address field on every edit so the search button reads the latest text without
	 * touching the view.
	 */
	public String mSearchAddress = "";
	/**
	 * Spinner position last handled; starts at the automatic mode, so a first callback for that
	 * mode changes nothing.
	 */
	public int selectedItem = LocationType.LOCATION_AUTOMATIC;
	
	TextView setTitle;
	TextView set;
	TextView info;
	EditText input;
	
	/**
	 * Stored mode read once in onCreate; onResume compares against it to detect a change made by
	 * another screen.
	 */
	public int typeDB;

	@Override
	public void onStart() {
		super.onStart();
		FlurryTracking.startSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		mContext = this;
		dao = new CLocation(this);

		typeDB = dao.getType();

		// Each entry sits at the index equal to its type constant, so spinner position and stored
		// type are the same number, which setSelection and setType below rely on.
		LocationType[] spinnerData = new LocationType[LocationType.COUNT];
		spinnerData[LocationType.LOCATION_AUTOMATIC] = new LocationType(LocationType.LOCATION_AUTOMATIC, getString(R.string.automatic_location_title)) ;
		spinnerData[LocationType.LOCATION_MANUAL] = new LocationType(LocationType.LOCATION_MANUAL, getString(R.string.manual_location_title));
		spinnerData[LocationType.LOCATION_NO_LOCATION] = new LocationType(LocationType.LOCATION_NO_LOCATION, getString(R.string.no_location_title));
		
		info = ((TextView)findViewById(R.id.locationAbout));
		setTitle = ((TextView)findViewById(R.id.setLocationTitle));
		set = ((TextView)findViewById(R.id.setLocation));
		// This local view, not the same-named member, is the one the watcher and the spinner
		// handler use.
		final EditText input = ((EditText)findViewById(R.id.address));
		search = ((Button)findViewById(R.id.searchButton));

		TextWatcher inputNameWatcher = new TextWatcher() {
		
	        @Override				
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        
	        @Override				
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	mSearchAddress = s.toString();
	        }
	        
	        @Override				
	        public void afterTextChanged(Editable editable) {
	        }
	    };       
	    input.addTextChangedListener(inputNameWatcher);
	    
		search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Geocoding needs the network, so an offline tap only shows a notice and starts
				// nothing.
				if(!AkcniCenyTabHost.isOnline(mContext))
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
					alertDialogBuilder.setTitle(mContext.getString(R.string.download));
					alertDialogBuilder.setMessage(mContext.getString(R.string.no_conncetion)).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int id) 
						{
						}
					});
						
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				else
				{
					Intent newActivity = new Intent(getApplicationContext(), AddressSearchResults.class);
					
					// Blank text gets a prompt instead of a search, e.g. a field never typed into
					// keeps the empty default.
					if(mSearchAddress != null && !mSearchAddress.equals(""))
					{
						newActivity.putExtra("LOCATION", mSearchAddress);
						
						newActivity.putExtra(AkcniCenyListFragment.TAB_NAME, "");
						startActivity(newActivity);
					}
					else
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
						alert.setMessage(getString(R.string.please_enter_product_name));
						alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								return;
							}
						});
						alert.show();
					}
				}
			}
		});
		

		final Button apply = ((Button)findViewById(R.id.applyButton));
		apply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stores the mode last chosen in the spinner; only the automatic and no-location
				// panels show this button.
				dao.setType(selectedItem);
				onBackPressed();
			}
		});
 	
		// Spinner element
		Spinner spinner = (Spinner) findViewById(R.id.locationSpinner);

		// Creating adapter for spinner
		ArrayAdapter<LocationType> dataAdapter = new ArrayAdapter<LocationType>(this, android.R.layout.simple_spinner_item, spinnerData);

		 
		// Drop down layout style
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 
		// attaching data adapter to spinner
		spinner.setAdapter(dataAdapter);

		// Starts on the stored mode, using the index-equals-type layout of spinnerData.
		spinner.setSelection(dao.getType());
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// Acts only when the position differs from the last handled one: hides every
				// optional view, then reveals just those for the new mode.
				if(position != selectedItem)
				{
					set.setText("");
					setTitle.setVisibility(View.GONE);
					info.setText("");
					info.setVisibility(View.GONE);
					input.setVisibility(View.GONE);
					search.setVisibility(View.GONE);
					apply.setVisibility(View.GONE);
					set.setVisibility(View.GONE);
					
					selectedItem = position;
					
					if(position == LocationType.LOCATION_AUTOMATIC)
					{
						info.setText(getString(R.string.automatic_location_about));
						info.setVisibility(View.VISIBLE);
						apply.setVisibility(View.VISIBLE);
					}
					
					if(position == LocationType.LOCATION_MANUAL)
					{
						// The current address label appears only if manual mode is already stored
						// and an archived address exists.
						if(dao.getType() == LocationType.LOCATION_MANUAL && dao.getArchivedAddress() != null)
						{
							setTitle.setVisibility(View.VISIBLE);
							set.setText(dao.getArchivedAddress().address);
							set.setVisibility(View.VISIBLE);
						}
						info.setText(getString(R.string.manual_location_about));
						info.setVisibility(View.VISIBLE);
						input.setVisibility(View.VISIBLE);
						search.setVisibility(View.VISIBLE);
					}
					
					if(position == LocationType.LOCATION_NO_LOCATION)
					{
						info.setText(getString(R.string.no_location_about));
						info.setVisibility(View.VISIBLE);
						apply.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Releases the helper opened in onCreate.
		dao.close();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {		
		// Refreshes when the stored mode differs from the one read at creation, or the archived
		// address text differs from the label, e.g. after a pick on the results screen.
		if(dao != null && (typeDB != dao.getType() || (dao.getArchivedAddress() != null && !dao.getArchivedAddress().address.equals(set.getText()))))
		{
			// Only a stored manual mode with an address is shown; other changes leave the views as
			// they are.
			if(dao.getType() == LocationType.LOCATION_MANUAL && dao.getArchivedAddress() != null)
			{
				setTitle.setVisibility(View.VISIBLE);
				set.setText(dao.getArchivedAddress().address);
				set.setVisibility(View.VISIBLE);
			}
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryTracking.stopSession(this);
	}	
}
