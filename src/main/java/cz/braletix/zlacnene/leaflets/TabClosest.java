/*
 * List tab of the leaflets closest to the device location. It sets its header title before the
 * base view is built. Loading depends on a location fix: when there is no fix or nothing comes
 * back, it returns an empty list and sets an info message instead.
 */
package cz.braletix.zlacnene.leaflets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.braletix.zlacnene.R;
import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.core.CException;
import cz.braletix.zlacnene.core.CLeaflet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabClosest extends LeafletsAbstractList {
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Set before super.onCreateView so the flag is already in place when the base view is built.
    requiresLocation = true;

    mHeaderView = inflater.inflate(R.layout.tab_detail_title, null);
    TextView text = (TextView)mHeaderView.findViewById(R.id.tabTitle);
    text.setText(getString(R.string.closest_leaflets_title) + ":");
    View result = super.onCreateView(inflater, container, savedInstanceState);

    return result;
  }

  @Override
  public List<CLeaflet.Leaflet> initData() {
    // The variant without a limit always returns an empty list, so only the limited variant
    // fetches leaflets.
    return new ArrayList<CLeaflet.Leaflet>();
  }

  @Override
  public List<CLeaflet.Leaflet> initData(CCore.Limit limit) throws CException {
    List<CLeaflet.Leaflet> result;
    // Without a location fix no request is made, and the returned empty list comes with only the
    // no_location message.
    if (locationServices.getLocationData(getActivity()) == null)
      infoMessage = getString(R.string.no_location);
    else {
      CLeaflet leafletTool = new CLeaflet(CCore.language, locationServices.getLocationData(getActivity()), getActivity());
      CLeaflet.Leaflet[] array = leafletTool.getLeafletAll(CLeaflet.LEAFLETS_CLOSEST, limit);
      // A null or empty array falls through; no_data is set only when the list already held in
      // data is empty, so later empty pages leave the message unchanged.
      if (array != null && array.length > 0) {
        infoMessage = getString(R.string.closest_leaflets_title) + ":";
        result = Arrays.asList(array);
        return result;
      }
      if (data.size() == 0)  infoMessage = getString(R.string.no_data);
    }
    return new ArrayList<CLeaflet.Leaflet>();
  }

  @Override
  public List<CLeaflet.Leaflet> updateData() {
    // Both update variants return null.
    return null;
  }

  @Override
  public List<CLeaflet.Leaflet> updateData(CCore.Limit limit) {
    return null;
  }
}
