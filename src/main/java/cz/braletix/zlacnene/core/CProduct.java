package cz.braletix.zlacnene.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product is representation of items from promotion leaflets. 
 */
public class CProduct extends CCore implements IBaseInterface {
	
	/**
	 * These fragments are appended to getResourseAddress(), so each one starts with "&".
	 */
	public String paramProductUrl = "&CTRL=ajax_zbozi_load";
	public String paramDetailUrl = "&CTRL=ajax_zbozi_load_detail";
	public String paramListType = "&options[listType]=";
	public String paramProductId = "&options[idProduct]=";
	
	public String searchParamName = "&options[name]=";
	public String searchParamCategory = "&options[category]=";
	public String searchParamSeller = "&options[seller]=";
	public String searchParamOrder = "&options[order]=";
	
	public final static String PRODUCT_TYPE_DISCOUNT_ABS = "discount_abs";
	public final static String PRODUCT_TYPE_DISCOUNT_REL = "discount_rel";
	public final static String PRODUCT_TYPE_SEARCH = "search";
	
	public final static String RESULT_ORDER_DISCOUNT_ABS = "discount_abs";
	public final static String RESULT_ORDER_DISCOUNT_REL = "discount_rel";
	public final static String RESULT_ORDER_DISTANCE = "distance";
	public final static String RESULT_ORDER_PRICE_ACTION = "price_action";
	public final static String RESULT_ORDER_NAME = "name";
	
	/**
	 * -1 marks an omitted numeric search parameter. A category or sellerId equal to it is sent as
	 * an empty value.
	 */
	public final static int NULL_VALUE = -1;
	
	/**
	 * {@inheritDoc}
	 */
	public CProduct( String _language, DevicePosition devicePosition, Context context ) {
		super(_language, devicePosition, context);
	}

	/**
	 * Returns intance of class {@linkplain ProductDetail} according to parameter productId.
	 * In case of error, function returns null.
	 * 
	 * @param productId numerical identifier of product 
	 * @return object with product parameters
	 */
	public ProductDetail getProductDetail( int productId ) {
		ProductDetail result = null;
		String url;
		
		// Every id of -1 or below returns null without a request. An id of 0 or above is sent.
		if( NULL_VALUE >= productId)
			return result;
		
		url = getResourseAddress() + paramDetailUrl  + paramProductId + productId;
		
		try {
			http.get(url);
			if( http.httpResponse.getHttpCode() == HTTP_OK ) {
				String response = http.httpResponse.getResponsedData();
				JSONObject jo = json.decodeObject( response );
				result = getProductDetailFromJson( jo );
			}
		} catch (CException e) {
			debug( "CException: " + e.getMessage() );
		}
		
		return result;
	}
	
	/**
	 * Returns array of objects {@linkplain Product} of list type {@linkplain PRODUCT_TYPE_DISCOUNT_REL}.
	 * In case of error, function returns null.
	 * 
	 * @param limit
	 * @return array of all products
	 */
	public Product[] getProductByDiscountRel( Limit limit ) {
		// The null name and order and the 0 category and seller are ignored, because only the
		// search list type reads them.
		return getProductList( PRODUCT_TYPE_DISCOUNT_REL, null, 0, 0, null, limit );
	}
	
	/**
	 * Returns array of objects {@linkplain Product} of list type {@linkplain PRODUCT_TYPE_DISCOUNT_ABS}.
	 * In case of error, function returns null.
	 * 
	 * @param limit 
	 * @return array of all products
	 */
	public Product[] getProductByDiscountAbs( Limit limit ) {
		return getProductList( PRODUCT_TYPE_DISCOUNT_ABS, null, 0, 0, null, limit );
	}
	
	/**
	 * Returns array of objects {@linkplain Product} matching the search parameters.
	 * In case of error, function returns null.
	 * 
	 * @param name
	 * @param category
	 * @param sellerId
	 * @param resultOrder is one of the RESULT_ORDER_* constants, e.g. {@link RESULT_ORDER_DISCOUNT_ABS}, {@link RESULT_ORDER_DISCOUNT_REL}
	 * @param limit 
	 * @return array of all results
	 */
	public Product[] searchProduct( String name, int category, int sellerId, String resultOrder, Limit limit ) {
		// Pass NULL_VALUE for category or sellerId, and null or "" for name or resultOrder, to
		// leave that filter empty.
		return getProductList(PRODUCT_TYPE_SEARCH, name, category, sellerId, resultOrder, limit );
	}
	
	/**
	 * Returns array of objects {@linkplain Product} of the given list type.
	 * Search parameters are used only for {@linkplain PRODUCT_TYPE_SEARCH}.
	 * In case of error, function returns null.
	 * 
	 * @param limit
	 * @return array of all products
	 */
	private Product[] getProductList( String listtype, String name, int category, int sellerId, 
			String resultOrder, Limit limit ) {
		Product[] result = null;
		// Position and the limit come before the search parameters, so the search part is always
		// the tail of the URL.
		String url = getResourseAddress() + paramProductUrl + paramLat + paramLon + paramListType + listtype +
		setLimit(limit);
		
		// All four search keys are always sent, empty when not given. For example, name null,
		// category 5, sellerId -1 and order "name" give
		// "&options[category]=5&options[name]=&options[seller]=&options[order]=name".
		if( listtype.equals( PRODUCT_TYPE_SEARCH ) ) 
			url += searchParamCategory + (category == NULL_VALUE ? "" : category) + searchParamName +
			(name==null || name.equals("") ? "" : name) + searchParamSeller + (sellerId == NULL_VALUE ? "" : sellerId) + 
			searchParamOrder + ( resultOrder==null || resultOrder.equals("") ? "" : resultOrder);
		
		try {
			http.get(url);
			if( http.httpResponse.getHttpCode() == HTTP_OK ) {
				String response = http.httpResponse.getResponsedData();
				JSONArray ja = json.decodeArray(response);
				result = getProductFromJson(ja);
			}
		} catch (CException e) {
			debug("CException: " + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Fills an object ProductDetail from JSON data.
	 * In case of error, returns NULL value
	 * 
	 * @param jo
	 * @return parsed objects {@linkplain ProductDetail} or null if error occured.
	 */
	private ProductDetail getProductDetailFromJson( JSONObject jo ) {
		ProductDetail result = null;
		
		if( jo == null ) {
			debug("JSONObject is null");
			return result;
		}
		
		result = new ProductDetail();
		
		try {
			result.id = jo.getInt("id");
			result.description = jo.getString("description").replace("&nbsp;", " ");
			// The prices and discount_abs are read as doubles and narrowed to float, so decimals
			// stay. discount_rel and id go through getInt.
			result.discount_abs = (float)jo.getDouble("discount_abs");
			result.discount_rel = jo.getInt("discount_rel");
			result.image_url = jo.getString("image_url");
			result.name = jo.getString("name").replace("&nbsp;", " ");
			result.price_action = (float)jo.getDouble("price_action");
			result.price_currency = jo.getString("price_currency").replace("&nbsp;", " ");
			result.price_regular = (float)jo.getDouble("price_regular");
			result.seller = jo.getString("seller").replace("&nbsp;", " ");
			result.valid = jo.getString("valid").replace("&nbsp;", " ");
			
		} catch (JSONException e) {
			debug("JSONException: " + e.getMessage());
			result = null;
		}
		
		return result;
	}
	
	/**
	 * It is main procedure of this class. Array of objects Product is filled.
	 * In case of error, returns NULL value
	 * 
	 * @param ja JSON array received from server
	 * @return array with parsed objects
	 */
	private Product[] getProductFromJson( JSONArray ja ) {
		Product[] result = null;
		
		if( ja == null ) {
			debug("JSONArray is null");
			return result;
		}
		
		result = new Product[ ja.length() ];
		try {
			JSONObject jo;
			for( int i = 0, size = ja.length(); i < size; i++ ) {
				// There is no null check on elements here. A non-object element throws
				// JSONException, which is handled in the catch below.
				jo = ja.getJSONObject(i);
				
				result[i] = new Product();
				result[i].id = jo.getInt("id");
				result[i].image_url = jo.getString("image_url");
				result[i].title = jo.getString("title").replace("&nbsp;", " ");
				result[i].price = jo.getString("price").replace("&nbsp;", " ");
				result[i].valid = jo.getString("valid").replace("&nbsp;", " ");
				result[i].seller = jo.getString("seller").replace("&nbsp;", " ");
				result[i].distance = (float)jo.getDouble("distance");
				result[i].discount = jo.getString("discount").replace("&nbsp;", " ");
			}
		} catch (JSONException e) {
			debug("JSONException: " + e.getMessage());
			// One bad element discards the whole list, so callers get either every product or
			// null.
			return null;
		}
		
		return result;
	}
	
	/**
	 * This is class representation of shop product. It represent the light version of Product. 
	 */
	public static class Product {
		/**
		 * class parameter. Numeric identifier of product.
		 */
		public int id;
		/**
		 * class parameter. Complete image URL.
		 */
		public String image_url;
		/**
		 * class parameter. Fully name of product.
		 */
		public String title;
		/**
		 * class parameter. Status that controls validity of offer. 
		 */
		public String valid;
		
		/**
		 * class parameter. Price is stored as a string. Formatting is not here controlled. 
		 */
		public String price;
		/**
		 * class parameter. Name of supermarket which sold this product. 
		 */
		public String seller;
		/**
		 * class parameter. Distance calculated from current position of GPS receiver.
		 * If received value >= {@linkplain cz.braletix.zlacnene.core.CCore.DevicePosition#distanceLimit} 
		 * or distance value is 0.0f, then will be ignored. {@link getDistanceWithUnit()}.  
		 */
		public float distance;
		/**
		 * class parameter. Formatted string with the discount of the product.
		 */
		public String discount;
		
		
		/**
		 * Method distance precompiles into human readable form that contains numerical value distance and 
		 * appropriate information about unit.
		 * @return emtpy string if {@code {@linkplain distance} >= {@linkplain DevicePosition.distanceLimit} } 
		 * and unknown distance status 
		 * or concatenated string from double value and appropriate 
		 * unit from {@linkplain DevicePosition.distanceUnit}  
		 */
		public String getDistanceWithUnit() {
			// The negated comparison also rejects NaN. Zero means unknown distance. Both cases
			// give an empty string.
			if( !( distance < CCore.DevicePosition.distanceLimit ) ||
					distance == 0.0f )
				return "";
			
			return distance + " " + CCore.DevicePosition.distanceUnit;
		}
	}
	/**
	 * This is class representation of shop product. It is detailed class of light 
	 * Product class.
	 */
	public static class ProductDetail {
		/**
		 * class parameter. Numeric identifier of product.
		 */
		public int id;
		/**
		 * class parameter. Complete image URL.
		 */
		public String image_url;
		/**
		 * class parameter. Fully name of product.
		 */
		public String name;
		/**
		 * class parameter. Status that controls validity of offer. 
		 */
		public String valid;
		/**
		 * class parameter. Regular price of product. 
		 */
		public float price_regular;
		/**
		 * class parameter. Discounted price of product.
		 */
		public float price_action;
		/**
		 * class parameter. Symbol of currency.
		 */
		public String price_currency;
		/**
		 * class parameter. Absolute difference between regular and discounted price.
		 */
		public float discount_abs;
		/**
		 * class parameter. Integer value which contains relative difference between regular and discounted price
		 */
		public int discount_rel;
		/**
		 * class parameter. Name of supermarket which sold this product. 
		 */
		public String seller;
		/**
		 * class parameter. Field containing product description.
		 */
		public String description;
		
		
	}
	/**
	 * This class represents parameter for list ordering.
	 */
	public static class SortType {
		/**
		 * class parameter 
		 */
		public String name;
		/** 
		 * class parameter
		 */
		public String urlParameter;
		public SortType( String name, String urlParameter ) {
			this.name = name;
			this.urlParameter = urlParameter;
		}
		
		/**
		 * @return string representation of name parameter 
		 */
		@Override
		public String toString() {
			// Returns only the name, so a list of SortType objects displays their names.
			return name;
		}
	}
}
