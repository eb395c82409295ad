/*
 * Fetches all category groups from the server by GET and parses the JSON array reply into
 * CategoryGroup objects holding an id and a name. A non-200 code is logged and yields null. A
 * CException from the request, a null decoded array or any JSONException also yields null.
 */
package cz.braletix.zlacnene.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Skupina kategorii produktov
 *  
 */

public class CCategoryGroup extends CCore implements IBaseInterface {
	public String paramCategoryGroup = "&CTRL=ajax_kategorie_load_skupiny";
	
	public CCategoryGroup(String _language, DevicePosition devicePosition, Context context) {
		super(_language, devicePosition, context);
	}
	
	public CategoryGroup[] getCategoryGroupAll() {
		CategoryGroup[] p = null;
		// The URL is the base address with its installation parameter, followed by
		// "&CTRL=ajax_kategorie_load_skupiny".
		final String url = getResourseAddress() + paramCategoryGroup;		

		try {			
			http.get(url);
			if(http.httpResponse.getHttpCode() == HTTP_OK){
				String jsonEncodedString = http.httpResponse.getResponsedData();				
				p = getCategoryGroupAllFromJson(json.decodeArray(jsonEncodedString));
			} else {
				debug("HTTP Response code != HTTP_OK");
			}
		} catch (CException e) { debug("CException: " + e.getMessage()); }
		return p;
	}	

	private CategoryGroup[] getCategoryGroupAllFromJson(JSONArray jsonData) {
		if(jsonData == null) { debug("JSONArray is null"); return null; }	
		CategoryGroup[] data = null;
		JSONObject group;
		
		try {
		final int jaLength = jsonData.length();		
		// Sized to the JSON length. Entries after an early break remain null.
		data = new CategoryGroup[jaLength];

		for(int i = 0; i < jaLength; ++i) {			
				group = jsonData.getJSONObject(i);
				if(group == null) break;
				
				data[i] = new CategoryGroup();
				data[i].id = group.getInt("id");
				// A missing id or name key throws JSONException, and the whole array is discarded
				// as null.
				data[i].name = group.getString("name");
			}
		} catch (JSONException e) { debug("JSONException: " + e.getMessage()); data = null; }
		
		return data;
	}
	public static class CategoryGroup {
		public int id;
		public String name;
		
		public CategoryGroup() { }
		public CategoryGroup(int id, String name) {
			this.id = id;
			this.name = name;
		}
		/**
		 * toString yields only the name, which is what toString-based list widgets display.
		 */
		@Override
		public String toString(){
			return name;
		}
	}	
}
