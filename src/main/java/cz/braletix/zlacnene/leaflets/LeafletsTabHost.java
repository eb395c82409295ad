/*
 * Activity that builds the leaflets screen with three titled tabs for new, closest and starred
 * leaflets, plus an untitled detail tab. A tracking session is opened in onStart and closed in
 * onStop, so it spans the visible lifetime.
 */
package cz.braletix.zlacnene.leaflets;

import android.os.Bundle;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;
import cz.braletix.zlacnene.tabs.customized.FlurryTracking;

public class LeafletsTabHost extends AkcniCenyTabHost {

  public static final String TAB_NEW_LEAFLETS = "TAB_NEW_LEAFLETS";
  public static final String TAB_CLOSER_LEAFLETS = "TAB_CLOSER_LEAFLETS";
  public static final String TAB_STARRED_LEAFLETS = "TAB_STARRED_LEAFLETS";
  public static final String TAB_DETAIL = "TAB_DETAIL";

  @Override
  public void onStart() {
    super.onStart();
    FlurryTracking.startSession(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initialize();

    addTab(getString(R.string.new_leaflets), TabNew.class, TAB_NEW_LEAFLETS, savedInstanceState, true);
    addTab(getString(R.string.closer_leaflets), TabClosest.class, TAB_CLOSER_LEAFLETS, savedInstanceState, true);
    addTab(getString(R.string.starred_leaflets), TabStarred.class, TAB_STARRED_LEAFLETS, savedInstanceState, true);

    // The detail tab is registered with no title and with false where the three list tabs pass
    // true.
    addTab(null, TabDetail.class, TAB_DETAIL, savedInstanceState, false);

    // The new-leaflets tab is shown on every creation, including when savedInstanceState is
    // restored.
    showTabs(TAB_NEW_LEAFLETS);
  }

  @Override
  public void onStop() {
    super.onStop();
    FlurryTracking.stopSession(this);
  }
}
