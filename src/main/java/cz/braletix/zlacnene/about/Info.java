/*
 * Shows the about screen, makes its owner web link and about text respond to taps on links, and
 * brackets the visible lifetime with FlurryTracking.startSession in onStart and stopSession in
 * onStop.
 */
package cz.braletix.zlacnene.about;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyFragmentActivity;
import cz.braletix.zlacnene.tabs.customized.FlurryTracking;

public class Info extends AkcniCenyFragmentActivity {
	final static private String TAB_STORES = "TAB_STORES";
	final static private String TAB_RETAILERS = "TAB_RETAILERS";
	
	@Override
    public void onStart() {
        super.onStart();
        FlurryTracking.startSession(this);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		TextView link = (TextView)findViewById(R.id.ownerWebLink);
		// Without LinkMovementMethod, links in the text are drawn but tapping them does nothing.
		link.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView aboutText = (TextView)findViewById(R.id.aboutText);
		aboutText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	 @Override
	  public void onStop() {
		 super.onStop();
		 FlurryTracking.stopSession(this);
	}

}
