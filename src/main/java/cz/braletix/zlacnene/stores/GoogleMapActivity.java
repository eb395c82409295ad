/*
 * Shows one store location on a Google map with a marker and zoomed in close. The latitude,
 * longitude and name come from the starting Intent's extras. onCreate builds the custom title bar,
 * whose arrow and logo both lead home, then puts the marker in an overlay and centres the map on
 * it. onStart and onStop open and close the FlurryTracking session.
 */
package cz.braletix.zlacnene.stores;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.tabs.customized.FlurryTracking;
import cz.braletix.zlacnene.tabs.customized.HomeClickListener;

import java.util.List;

public class GoogleMapActivity  extends MapActivity {
	MapView mapView;
	MapController mc;
	Location presentLocation;
	Drawable drawable;
	List<Overlay> mapOverlays;
	Itemization itemizedOverlay;
	LinearLayout linearLayout;
	ZoomControls zoomControls;

	@Override
	public void onStart() {
	    super.onStart();
	    FlurryTracking.startSession(this);
	}
	
	/**
	 * No route is drawn, so the map service is told none is shown.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.map_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_title);

		// One listener instance serves both the arrow and the logo, so either tap goes home the
		// same way.
		HomeClickListener homeListner = new HomeClickListener(this);
		
		ImageView menuIcon = (ImageView) findViewById(R.id.arrow);
		ImageView menuLogo = (ImageView) findViewById(R.id.logo);
		menuIcon.setOnClickListener(homeListner);
		menuLogo.setOnClickListener(homeListner);

		ImageView settingsButton = (ImageView) findViewById(R.id.settings);
		// INVISIBLE rather than GONE keeps the space of the hidden settings button, so the title
		// layout does not shift.
		settingsButton.setVisibility(View.INVISIBLE);
		
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setBuiltInZoomControls(true);
		mapOverlays = mapView.getOverlays();
		drawable = this.getResources().getDrawable(R.drawable.scaled_marker);
		itemizedOverlay = new Itemization(drawable);

		Intent intent = getIntent();

		// A missing extra falls back to 0, which places the marker at latitude 0, longitude 0.
		double longitude = intent.getDoubleExtra("longitude", 0);
		double latitude = intent.getDoubleExtra("latitude", 0);
		String name = intent.getStringExtra("name");

		// GeoPoint takes integer microdegrees, and the cast truncates toward zero: a latitude of
		// 50.0875 becomes 50087500.
		GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		OverlayItem overlayitem = new OverlayItem(point, "", "");
		itemizedOverlay.addOverlay(overlayitem);
		mc = mapView.getController();
		mc.animateTo(point);
		mc.setZoom(17);
		mapView.invalidate();

		// The overlay joins the map's overlay list only after its single item is in place.
		mapOverlays.add(itemizedOverlay);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    FlurryTracking.stopSession(this);
	}
	
}
