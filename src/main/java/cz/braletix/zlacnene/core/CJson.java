package cz.braletix.zlacnene.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class serve as library for {@linkplain CLeaflet}, {@linkplain CProduct} and {@linkplain CSeller}
 * classes. The main purpose is converting String obtained from HTTP request into JSON objects.
 */
public class CJson {
	/**
	 * JSON data is stored in an array under the "data" name. The string is parsed into a JSONObject
	 * and the JSONArray instance is taken from it.
	 * 
	 * @param jsonEncodedString JSON response obtained from the server
	 * @return JSON array instance obtained from URL response
	 * @throws CException if the string is null or empty, or if parsing fails
	 */
	public JSONArray decodeArray( String jsonEncodedString ) throws CException {
		// Both null and "" are rejected here, so callers get a CException rather than a parse
		// error for an empty response.
		if( jsonEncodedString == null || jsonEncodedString.length() == 0 )
			throw new CException( "jsonEncodedString is null or length is < 0" );
		
		JSONArray result;
		try {
			JSONObject jsonObject = new JSONObject( jsonEncodedString );
			// The response must be a JSON object holding a "data" array. A missing key or a
			// non-array value throws JSONException, which is rethrown below as CException.
			result = jsonObject.getJSONArray( "data" );
			
		} catch (JSONException e) {
			throw new CException( "JSONException: " + e.getMessage() );
		}
		
		return result;
	}
	/**
	 * JSON data is stored in an array under the "data" name. The string is parsed into a JSONObject
	 * and the first object of the "data" array is taken from it.
	 * 
	 * @param jsonEncodedString JSON response obtained from the server
	 * @return JSON object instance obtained from URL response
	 * @throws CException if the string is null or empty, or if parsing fails
	 */
	public JSONObject decodeObject( String jsonEncodedString ) throws CException {
		if( jsonEncodedString == null || jsonEncodedString.length() == 0 )
			throw new CException( "jsonEncodedString is null or length is < 0" );
		
		JSONObject result;
		try {
			JSONObject jsonObject = new JSONObject( jsonEncodedString );
			// Only the first element of "data" is used. An empty array throws JSONException and
			// ends up as CException.
			result = jsonObject.getJSONArray( "data" ).getJSONObject( 0 );
		} catch (JSONException e) {
			throw new CException( "JSONException: " + e.getMessage() );
		}
		
		return result;
	}
}
