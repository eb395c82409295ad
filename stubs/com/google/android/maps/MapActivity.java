/*
 * Stand-in for the Google Maps v1 add-on (a map renderer and its tile service), which no package
 * registry serves: a plain Activity that lets the app's map screen run.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
