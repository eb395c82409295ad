/*
 * List tab of the newest leaflets. It sets a header title before the base view is built and
 * fetches LEAFLETS_NEW leaflets, either all at once or by limit, falling back to an empty list.
 * Only the unlimited load also records the current location in mLastKnown.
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

public class TabNew extends LeafletsAbstractList {
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The header is stored before super.onCreateView so it exists when the base view is built.
    mHeaderView = inflater.inflate(R.layout.tab_detail_title, null);
    TextView text = (TextView)mHeaderView.findViewById(R.id.tabTitle);
    text.setText(getString(R.string.new_leaflets_title) + ":");
    View result = super.onCreateView(inflater, container, savedInstanceState);
    return result;
  }

  @Override
  public List<CLeaflet.Leaflet> initData()  throws CException {
    CLeaflet leafletTool = new CLeaflet(CCore.language, locationServices.getLocationData(getActivity()), getActivity());
    // mLastKnown is updated only in this unlimited load, by a separate location read from the one
    // given to the tool.
    mLastKnown = locationServices.getLocationData(getActivity());
    CLeaflet.Leaflet[] array = leafletTool.getLeafletAll(CLeaflet.LEAFLETS_NEW);
    // A null array gives an empty list here without setting any info message.
    if (array != null) return Arrays.asList(array);
    return new ArrayList<CLeaflet.Leaflet>();
  }

  @Override
  public List<CLeaflet.Leaflet> initData(CCore.Limit limit) throws CException {
    List<CLeaflet.Leaflet> result;
    CLeaflet leafletTool = new CLeaflet(CCore.language, locationServices.getLocationData(getActivity()), getActivity());
    CLeaflet.Leaflet[] array = leafletTool.getLeafletAll(CLeaflet.LEAFLETS_NEW, limit); 
    // A non-null empty array is returned as an empty list without a message; no_data is set only
    // on null while nothing is loaded yet.
    if (array != null) {
      result = Arrays.asList(array);
    } else {
      if (data.size() == 0)  infoMessage = getString(R.string.no_data);
      result =  new ArrayList<CLeaflet.Leaflet>();
    }
    return result;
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
