/*
 * Fetches store lists and single store details from the server and turns the JSON replies into
 * Store and StoreDetail objects. The three public list methods all go through getStore, which
 * picks a list type and appends its query options to a base address. That address is built from
 * the inherited resource address, the position parameters and the limit. getStore then performs an
 * HTTP GET on the shared http object and passes the decoded JSON array to getStoreFromJson.
 * getStoreDetail follows the same request-then-parse path with its own control value and
 * getStoreDetailFromJson. These methods return null rather than throwing on a negative id, a
 * non-OK reply, a CException or a JSON field that is missing.
 */
package cz.braletix.zlacnene.core;

import android.content.Context;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CStore extends CCore implements IBaseInterface {

	
	
	// ************************************************
	// Constans for TYPE
	// ************************************************
	public static final String TYPE_STORE_FOR_PRODUCT = "shops_for_product"; // if productId >=0
	/**
	 * Each TYPE_ value serves twice: getStore uses it to pick a branch, and the same text is sent
	 * as the listType option, while TYPE_STORE_DETAIL only feeds the CTRL value of
	 * paramStoreDetail.
	 */
	public static final String TYPE_STORE_FOR_LEAFLET = "shops_for_leaflet"; // if leafletId >=0
	public static final String TYPE_STORE_DETAIL = "ajax_prodejny_load_detail"; // if storeId >=0
	public static final String TYPE_STORE_SEARCH = "shops_search" ; // optional: sellerId (not "-1"), city name.
	// ---------
	
	
	
	// ************************************************
	// Request parameters
	// ************************************************
	public String paramStoreDetail = "&CTRL=" + TYPE_STORE_DETAIL; 
	/**
	 * Every param string starts with "&", so they can be chained in any order after
	 * getResourseAddress(); the options[...] brackets are sent literally, not URL-encoded.
	 */
	public String paramStoreBase = "&CTRL=ajax_prodejny_load";
	public String paramProductId = "&options[idProduct]=";  // /ctrl/ajax_prodejny_load?options[idProduct]=...
	public String paramSellerId = "&options[idSeller]=";  // /ctrl/ajax_prodejny_load?options[idSeller]=...
	public String paramCityName = "&options[city]="; // /ctrl/ajax_prodejny_load?options[city]=...
	public String paramLeafletId = "&options[idLeaflet]="; // /ctrl/ajax_prodejny_load?options[idLeaflet]=...
	public String paramListType = "&options[listType]=";
	public String paramStoreId = "&options[idShop]="; 
	
	
	
	
	

	
	// ************************************************
	// Desc Nested class define object
	// ************************************************
    public  static class StoreDetail {
    
    	public int id; // sample id: 707462
    	public String seller; // sample: Tesco
    	public int seller_id; //  	seller_id	int	ID obchoda
    	public String image_url; // sample: /data/products/grey.jpg
    	public String address; //  	address	string	adresa
    	public String city; //  	city	string	mesto
    	public String zip; //  	zip	int	ZIP kod
    	public String phone; //  	phone	string	telefon
    	public float lat; // 48.548987
    	public float lon; // 15.98809
    	public String opening_hours;
    	
    	/**
    	 * Joins seller, latitude and longitude with semicolons, giving seller;lat;lon with the
    	 * floats in their default text form.
    	 */
    	@Override
    	public String toString()
    	{
    		return seller + ";"+ lat + ";" + lon;    		
    	}
}
    
    
    // ************************************************	
    // Desc Nested class define object props.
    // ************************************************		
    public static class Store
    {
        public int id; // sample id: 707462
        public String title; // sample: Tesco
        public float distance; // (SAMPLE 12.5km) km distance (no value if zero)
        public String address;
        public float lat; // 48.548987
        public float lon; // 15.98809
    	
        /**
         * Returns the distance, a space and DevicePosition.distanceUnit only when the distance is
         * non-zero and below DevicePosition.distanceLimit; 12.5 under the limit gives "12.5 " plus
         * the unit, while 0 or any value at or above the limit gives "".
         */
        public String getDistanceWithUnit()
        {
        	return distance < DevicePosition.distanceLimit && distance != 0 ?  distance + " " + DevicePosition.distanceUnit : "";
        }
    }
    
    /************************************ Constructors ***********************************************************************/
    
    // ************************************************	
    // Desc Super Constructors
    // ************************************************	
	public CStore(String _language, DevicePosition devicePosition, Context context) 
	{
		super( _language, devicePosition, context);
	}
    
	
	
	/**
	 * Product 42 yields a request ending in
	 * &options[listType]=shops_for_product&options[idProduct]=42; a negative id returns null
	 * before any request, and the zero leaflet id and null filters are ignored by the product
	 * branch.
	 */
	public Store[] getStoreByProductId(int productId, Limit limit)
	 {			
	        return this.getStore(TYPE_STORE_FOR_PRODUCT, productId, 0, null, null, limit);	        	        	           
	 }
	
	
	
	/**
	 * A leaflet id of 0 is still requested; only negative ids are refused, and the 0 passed as
	 * product id is never read on this path.
	 */
	public Store[] getStoreByLeafletId(int leafletId, Limit limit)
	{			
	      return this.getStore(TYPE_STORE_FOR_LEAFLET, 0, leafletId, null, null, limit);	        	        	           
	}


	
	

	/**
	 * A seller id of "-1" means no seller filter; with no id to check, this path returns null only
	 * on a non-OK reply, a CException or a parse failure.
	 */
	public Store[] searchStore(String sellerId, String cityName, Limit limit)
	{			
		return this.getStore(TYPE_STORE_SEARCH, 0, 0, sellerId, cityName, limit);	        	        	           
	}

		
	
	
	// ************************************************	
	// Desc // @return Store[]
	// ************************************************	
    private Store[] getStore(String type, int productId, int leafletId, String sellerId, String cityName, Limit limit)
	 {		
		// Every list request carries the position and setLimit(limit); a branch then adds listType
		// and its own id, so leaflet 7 adds
		// &options[listType]=shops_for_leaflet&options[idLeaflet]=7.
		String addressBase = this.getResourseAddress() + this.paramStoreBase + this.paramLat + this.paramLon + this.setLimit(limit);		
       
		// an unknown type requests the base address
		String address = addressBase;
		Store result[] = null;
		if(type.equals(TYPE_STORE_FOR_LEAFLET))
		{
	        // A negative id stops before any network call, and the caller gets the same null as
	        // for a failed request.
	        if(leafletId < 0)
	        	return null;
	        // shops for leaflet
	        address = addressBase + this.paramListType + TYPE_STORE_FOR_LEAFLET + this.paramLeafletId + leafletId;
		}
		else if(type.equals(TYPE_STORE_FOR_PRODUCT))
        {
        	if(productId < 0)
        		return null;
        	address = addressBase + this.paramListType + TYPE_STORE_FOR_PRODUCT + this.paramProductId + productId;
        }
        else if(type.equals(TYPE_STORE_SEARCH))
        {        	
        	// Both options are always present, empty when unset. The city is URL-encoded, e.g.
        	// "Nove Mesto" becomes "Nove+Mesto" and "&" becomes "%26".
        	address = addressBase + this.paramListType + TYPE_STORE_SEARCH + 
        				this.paramCityName + (cityName != null && !cityName.equals("")?URLEncoder.encode(cityName):"") + 
        				this.paramSellerId  + ( sellerId != null && !sellerId.equals("-1") ?sellerId:"" );
        }
        // The reply is read from http.httpResponse right after the call; any code other than
        // HTTP_OK leaves result null.
        try {
             http.get(address);
             if(http.httpResponse.getHttpCode() == HTTP_OK)
    		 {
            	String jsonEncodedString = http.httpResponse.getResponsedData();
    			result = getStoreFromJson( this.json.decodeArray(jsonEncodedString) );
    		 }
       } catch (CException e) {
    	   // A CException is only logged, so the caller sees null just as for a rejected id.
    	   this.debug("CException:" + e.getMessage());
       }
		return result;
	 }	
    
    

	
	  /**
	   * Requests one store by shop id with the detail CTRL value and the position, but without
	   * listType or a limit, and decodes the reply as a single JSON object rather than an array. A
	   * negative id is logged and gives null.
	   */
	  public StoreDetail getStoreDetail(int id)
	  {
	        StoreDetail result = null;
	        
	        if(id < 0)
	        {
	               this.debug( "StoreId < 0");
	        }
	        else
	        {	        		 
		        	// For id 707462 the address ends in &CTRL=ajax_prodejny_load_detail, the
		        	// position parameters and &options[idShop]=707462.
		        	String address = getResourseAddress() + paramStoreDetail + paramLat + paramLon + paramStoreId + id;
		            try {
		                 http.get(address);
		                 if(http.httpResponse.getHttpCode() == HTTP_OK)
		        		 {
		        			String jsonEncodedString = http.httpResponse.getResponsedData();
		        			result = getStoreDetailFromJson( this.json.decodeObject(jsonEncodedString) );
		        		 }
		           } catch (CException e) {
		        	  this.debug("CException: " + e.getMessage());
		           }
	        }
	        
	        return result;
	  }
	  
	    

	  
	  

	  // ************************************************
	  // Desc Aux method that fills array of store
	  // ************************************************
	  private Store[] getStoreFromJson( JSONArray jArray )
	  {
	        // A null array gives null, while an empty array gives a zero-length Store[]; slots are
	        // then filled so index i matches the i-th JSON element.
	        Store[] result = null;
	        if(jArray == null)
	           this.debug( "JSONArray is null");
	        else
	        {
	               try
	               {
	                     int length = jArray.length();
	                     result =  new Store[length];
	                     JSONObject jObj;
	                     for(int i = 0; i < length ; i++)
	                     {
	                           // getJSONObject, getInt, getString and getDouble throw
	                           // JSONException on a missing key or a wrong type, and the catch
	                           // below then drops the whole array, never returning a partly filled
	                           // one.
	                           jObj = jArray.getJSONObject(i);
	                           result[i] = new Store();
	                           // fill result instances
	                           result[i].id = jObj.getInt("id");
	                           // Replaces &nbsp; entities with plain spaces for display.
	                           result[i].title = jObj.getString("title").replace("&nbsp;", " "); 
	                           // Doubles are narrowed to float, so values keep about seven
	                           // significant digits.
	                           result[i].distance = (float)jObj.getDouble("distance");                          
	                           result[i].address = jObj.getString("address").replace("&nbsp;", " ");
	                           
	                           result[i].lat = (float)jObj.getDouble("lat");
	                           result[i].lon = (float)jObj.getDouble("lon");
	                           
	                     }
	               }
	               catch (JSONException e)
	               {
	            	   this.debug( "JSONException: " + e.getMessage());
	            	   result = null;
	               }
	        }
	        return result;
	  }
	  
	
	  
	  
	  // ************************************************
	  // Desc Aux method that fills instance of StoreDetail
	  // ************************************************
      private StoreDetail getStoreDetailFromJson( JSONObject jObj )
	  {
	            // Every key read below is required; if any one is missing, opening_hours included,
	            // the method logs and returns null.
	            StoreDetail result = null;
	            if(jObj == null)
	            	this.debug( "JSONObject is null");
	            else
	            {
	                   try
	                   {                         
	                         // fill result instances
	                         result = new StoreDetail();
	                         result.id = jObj.getInt("id");
	                         result.seller_id = jObj.getInt("seller_id");
	                         result.seller = jObj.getString("seller").replace("&nbsp;", " ");
	                         // image_url is kept as sent, without the &nbsp; replacement.
	                         result.image_url = jObj.getString("image_url");
	                         result.address = jObj.getString("address").replace("&nbsp;", " ");
	                         result.city = jObj.getString("city").replace("&nbsp;", " ");
	                         result.zip = jObj.getString("zip").replace("&nbsp;", " ");
	                         result.phone = jObj.getString("phone").replace("&nbsp;", " "); ;
	                         result.lat = (float)jObj.getDouble("lat");
	                         result.lon = (float)jObj.getDouble("lon"); 
	                         result.opening_hours = jObj.getString("opening_hours").replace("&nbsp;", " ");
	                         
	                   }
	                   catch (JSONException e)
	                   {
	                	   this.debug( "JSONException: " + e.getMessage());
	                	   result = null;
	                   }
	            }
	            return result;
	  }




	 
	
}
