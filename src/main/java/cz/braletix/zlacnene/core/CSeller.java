package cz.braletix.zlacnene.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manage information about shop. This information is transfered 
 * from web service method ajax_prodejci_load
 */
public class CSeller extends CCore implements IBaseInterface {
	 public String paramSeller = "&CTRL=ajax_prodejci_load";
	 public String paramAddSeller = "&CTRL=ajax_log_favorite_add";
	 public String paramRemoveSeller = "&CTRL=ajax_log_favorite_remove";
	 /**
	  * The seller id is sent as a plain "seller_id" key, not in the "options[...]" form used by
	  * the list requests.
	  */
	 public String paramSellerId = "&seller_id=";
	/**
	 * {@inheritDoc}
	 */
	public CSeller( String _language, DevicePosition devicePosition, Context context ) {
		super( _language, devicePosition, context );
	}
	
	/**
	 * Method returns list of all sellers, which are stored on server.
	 * 
	 * @return array of sellers, null if an error occurs
	 */
	public Seller[] getSellerAll(){
		// Returns null for both a non-OK HTTP code and a parse error. An empty "data" array gives
		// a zero-length array.
		Seller[] result = null;
		String url = getResourseAddress() + paramSeller;
		
		try {
			http.get(url);
			if( http.httpResponse.getHttpCode() == HTTP_OK ) {
				String response = http.httpResponse.getResponsedData();
				JSONArray ja = json.decodeArray(response);
				result = getSellerAllFromJson( ja );
				
			} else {
				debug( "HTTP Response code != HTTP_OK" );
			}
		} catch ( CException e ){
			debug( "CException: " + e.getMessage() );
		}
		
		return result;
	}
	
	/**
	 * Method notify server about interest with some seller id. Add request is 
	 * send to server.
	 * 
	 * @param sellerId
	 */
	public void sendAddRequest( int sellerId ) { 
		String url = getResourseAddress() + paramAddSeller + paramSellerId + sellerId;
		
		try {
			http.get(url);
			if( http.httpResponse.getHttpCode() == HTTP_OK ) {
				// The body is read and then ignored. Success is judged only by the HTTP code, and
				// failures are only logged, so the caller cannot tell whether the change took
				// effect.
				http.httpResponse.getResponsedData();
			} else {
				debug("HTTP Response code != HTTP_OK");
			}
		} catch( CException e ) {
			debug("CException: " + e.getMessage() );
		}
	}
	
	/**
	 * Method notify server to remove seller with parameter sellerId from user list. 
	 * Remove request is send to server.
	 * 
	 * @param sellerId
	 */
	public void sendRemoveRequest( int sellerId ) {
		String url = getResourseAddress() + paramRemoveSeller + paramSellerId + sellerId;
		Log.d("HTTP", url );
		try {
			http.get(url);
			if( http.httpResponse.getHttpCode() == HTTP_OK ) {
				http.httpResponse.getResponsedData();
			} else {
				debug("HTTP Response code != HTTP_OK");
			}
		} catch( CException e ) {
			debug("CException: " + e.getMessage() );
		}
	}
	
	/**
	 * Method parses server data in JSON format. Data is represented by dynamic array 
	 * which contains objects derived from class Seller.
	 * 
	 * @param ja JSONArray that includes data obtained from server 
	 * @return array of Seller objects, null if an error occurs.
	 */
	private Seller[] getSellerAllFromJson( JSONArray ja ) {
		Seller[] result = null;
		
		if( ja == null ){
			debug("JSONArray is null");
			return result;
		}
		
		
		try {
			result = new Seller[ ja.length() ];
			for( int i = 0, size = ja.length(); i < size; i++ ) {
				JSONObject jo = ja.getJSONObject(i);
				if( jo == null ) 
					return result;
				
				result[i] = new Seller();
				result[i].id = jo.getInt("id");
				// The name is stored as sent, without the "&nbsp;" replacement applied to text in
				// the leaflet and product parsers.
				result[i].name = jo.getString("name");
				result[i].image_url = jo.getString("image_url");
			}
		} catch (JSONException e) {
			debug("JSONException: " + e.getMessage());
			result = null;
		}
		
		return result;
	}
	
	/*
	 * This class represents one supermarket. The leaflets can be filtered 
	 * according to interested sellers.
	 */
	public static class Seller implements Comparable<Seller> {
		/**
		 * class parameter. Numeric identifier of seller.
		 */
		public int id;
		/**
		 * class parameter. Pro potřeby UI je id doplněno jménem provozovny. 
		 */
		public String name;
		/**
		 * class parameter. URL of the seller's image.
		 */
		public String image_url;
		/**
		 * Default constructor.
		 */
		public Seller(){ }
		/**
		 * Special constructor that purely set parameters.
		 * 
		 * @param id
		 * @param name
		 */
		public Seller( int id, String name )  { 
			// image_url stays null when this constructor is used.
			this.id = id;
			this.name = name;
		}
		/**
		 * @return string representation of this class object.
		 */
		@Override
		public String toString() {
			return this.name;
		}
		/**
		 * Compares sellers by name.
		 * 
		 * @param other
		 * @return negative value, zero if names are equal, positive value
		 */
		public int compareTo( Seller other ) {
			// Case-sensitive String ordering. Both names must be non-null, otherwise this throws
			// NullPointerException, for example for a Seller made with the default constructor.
			return name.compareTo(other.name);
		}
	}
}
