/*
 * Fetches product categories from the server by GET, either all of them or those in one category
 * group. It parses the JSON array reply into Category objects. Each fetch returns null on a
 * non-200 code, a CException from the request, a null decoded array or any JSONException while
 * parsing. The result of each call is read from the shared http.httpResponse right after http.get.
 */
package cz.braletix.zlacnene.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kategoria produkty
 *  
 */

public class CCategory extends CCore implements IBaseInterface {
	public String paramCategory = "&CTRL=ajax_kategorie_load";
	public String paramCategoryGroupId = "&options[idCategoryGroup]=";
	
	public CCategory(String _language, DevicePosition devicePosition, Context context) {
		super(_language, devicePosition, context);
	}
	
	public Category[] getCategoryAll() {
		Category[] p = null;
		// getResourseAddress supplies the base URL ending in "?" plus an installation parameter,
		// so the control parameter is appended with "&".
		final String url = getResourseAddress() + paramCategory;
		try {
			http.get(url);
			if(http.httpResponse.getHttpCode() == HTTP_OK){
				String jsonEncodedString = http.httpResponse.getResponsedData();
				p = getCategoryAllFromJson(json.decodeArray(jsonEncodedString));
			}
		} catch (CException e) { debug("CException: " + e.getMessage()); }
		return p;
	}
	
	public Category[] getCategoryAll(int categoryGroupId) {
		Category[] p = null;
		// For group 7, the URL ends with paramCategory followed by "&options[idCategoryGroup]=7".
		final String url = getResourseAddress() + paramCategory +  paramCategoryGroupId + categoryGroupId;
		CCore.debug(url);
		try {
			http.get(url);
			
			if(http.httpResponse.getHttpCode() == HTTP_OK){
				String jsonEncodedString = http.httpResponse.getResponsedData();
				p = getCategoryAllFromJson(json.decodeArray(jsonEncodedString));
			}
		} catch (CException e) { debug("CException: " + e.getMessage()); }
		return p;
	}	
	
	private Category[] getCategoryAllFromJson(JSONArray jsonData) {
		if(jsonData == null) { debug("JSONArray is null"); return null; }	
		Category[] data = null;
		
		try {
		JSONObject category;
		final int jaLength = jsonData.length();		
		// The array is sized to the JSON length. If the loop breaks early, the remaining slots
		// stay null.
		data = new Category[jaLength];
		
		for(int i = 0; i < jaLength; ++i) {			
				category = jsonData.getJSONObject(i);
				if(category == null) break;
				
				data[i] = new Category();
				data[i].name = category.getString("name");
				// A missing id, id_category_group or name key throws JSONException, and the whole
				// result becomes null, not a partial array.
				data[i].id = category.getInt("id");
				data[i].id_category_group = category.getInt("id_category_group");
			}
		} catch (JSONException e) { debug("JSONException: " + e.getMessage()); data = null; }
		
		return data;
	}
	public static class Category {
		public String name;
		public int id;
		public int id_category_group;		
		public Category() { }
		public Category(int id, String name) {
			this.id = id;
			this.name = name;
		}
		
		/**
		 * Returns just the name, so widgets that render items through toString show the category
		 * name.
		 */
		@Override
		public String toString(){
			return name;
		}
	}	
}
