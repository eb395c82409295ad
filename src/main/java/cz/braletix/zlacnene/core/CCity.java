/*
 * Fetches the cities that have stores from the server by GET, optionally narrowed to one seller.
 * It parses the JSON array reply into City objects carrying only a name. Any non-200 code, request
 * CException, null decoded array or JSONException makes the method return null.
 */
package cz.braletix.zlacnene.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mesta s predajnami
 */

public class CCity extends CCore implements IBaseInterface {
	public String paramCity = "&CTRL=ajax_prodejny_load_mesta";
	public String paramId = "&options[idSeller]=";
	
	public CCity(String _language, DevicePosition devicePosition, Context context) {
		super(_language, devicePosition, context);
	}
	
	public City[] getCityAll(final String sellerId) {
		City[] p = null;
		String url;
		
		// With a null sellerId, no seller filter is added. With seller "12", the URL gains
		// "&options[idSeller]=12".
		if(sellerId != null)
			url = getResourseAddress() + paramCity + paramId + sellerId;
		else
			url = getResourseAddress() + paramCity;
		
		try {			
			http.get(url);
			if(http.httpResponse.getHttpCode() == HTTP_OK){
				String jsonEncodedString = http.httpResponse.getResponsedData();				
				p = getCityAllFromJson(json.decodeArray(jsonEncodedString));
			}
		} catch (CException e) { debug("CException: " + e.getMessage()); }
		return p;
	}	

	private City[] getCityAllFromJson(JSONArray jsonData) {
		if(jsonData == null) { debug("JSONArray is null"); return null; }	
		City[] data = null;
		JSONObject city;
		
		try {
		final int jaLength = jsonData.length();		
		// Sized to the JSON length. A break on a null object leaves the later slots null.
		data = new City[jaLength];
		
		for(int i = 0; i < jaLength; ++i) {			
				city = jsonData.getJSONObject(i);
				if(city == null) break;
				
				data[i] = new City();
				// Only the name key is read; a missing name throws JSONException and nulls the
				// whole result.
				data[i].name = city.getString("name");
			}
		} catch (JSONException e) { debug("JSONException: " + e.getMessage()); data = null; }
		
		return data;
	}
	public static class City {
		public  String name;		
		public City() { }
		public City(String name) {			
			this.name = name;
		}
		
		@Override
		public String toString(){
			return name;
		}
	}	
}
