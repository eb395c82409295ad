package cz.braletix.zlacnene.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads promotion leaflets from the server.
 */
public class CLeaflet extends CCore implements IBaseInterface {
	/**
	 * These fragments are appended to getResourseAddress(), so each one starts with "&".
	 */
	public String urlLeafletList = "&CTRL=ajax_letaky_load";
	public String paramListType = "&options[listType]=";
	public String urlLeafletDetail = "&CTRL=ajax_letaky_load_detail";
	public String paramLeafletId = "&options[idLeaflet]=";
	
	//ListType
	public static final String LEAFLETS_NEW = "new";
	public static final String LEAFLETS_CLOSEST = "closest";
	public static final String LEAFLETS_FAVORITE = "favorite";
	public static final String LEAFLETS_FORSHOP = "for_shop";
	/**
	 * {@inheritDoc}
	 */
	public CLeaflet(String _language, DevicePosition devicePosition, Context context ) {
		super(_language, devicePosition, context);
	}

	/**
	 * Receives all leaflet entries from server and their parameters are stored in array 
	 * of objects {@linkplain Leaflet}.
	 * 
	 * It is only wrapper method to {@linkplain getLeafletAll(String, Limit)} with null
	 * as second parameter. 
	 * 
	 * @param listType the list type can be {@linkplain LEAFLETS_NEW},
	 * 								{@linkplain LEAFLETS_FAVORITE},
	 * 								{@linkplain LEAFLETS_CLOSEST},
	 *								{@linkplain LEAFLETS_FORSHOP}.
	 * @return null if an error occurs 
	 */
	public Leaflet[] getLeafletAll( String listType ) throws CException {
		return getLeafletAll( listType, null );
	}
	
	/**
	 * Receives all leaflet entries from server and their parameters are stored in array 
	 * of objects {@linkplain Leaflet}. Wrapper to {@linkplain getLeafletAll(String, Limit, String, int)}.
	 * 
	 * @param listType the list type can be {@linkplain LEAFLETS_NEW},
	 * 								{@linkplain LEAFLETS_FAVORITE},
	 * 								{@linkplain LEAFLETS_CLOSEST}, 
	 *									{@linkplain LEAFLETS_FORSHOP}
	 * @param limit results limit
	 * @return array of Leaflet objects, null if an error has occurred
	 */
	public Leaflet[] getLeafletAll( String listType , Limit limit ) throws CException {
		// Passing null for sellerId and 0 for shopId is harmless here, because only the favorite
		// and for-shop branches read those values.
		return getLeafletAll( listType, limit, null, 0 );
	}
	
	public Leaflet[] getFavoriteLeafletAll( Limit limit, String seller_id ) throws CException {
		return getLeafletAll( LEAFLETS_FAVORITE, limit, seller_id, 0 );
	}	
	
	public Leaflet[] getLeafletByShopId( Limit limit, int shop_id ) throws CException {
		return getLeafletAll( LEAFLETS_FORSHOP, limit, null, shop_id );
	}
	
	/**
	 * Loads leaflets of the given list type. sellerId is used only for favorite leaflets,
	 * shopId only for leaflets of a shop.
	 * 
	 * @return array of Leaflet objects, null if an error has occurred
	 */
	public Leaflet[] getLeafletAll( String listType, Limit limit, String sellerId, int shopId ) throws CException {
		String url = "";
		Leaflet[] result = null;
		
		// A listType outside the four constants leaves url empty, so only the limit suffix is
		// requested. For favorites, a null sellerId is appended as the text "null" by string
		// concatenation.
		if( listType.equals( LEAFLETS_NEW ) || listType.equals( LEAFLETS_CLOSEST ) ) 
			url = getResourseAddress() + urlLeafletList + paramListType + listType + paramLat + paramLon;
			
		else if( listType.equals( LEAFLETS_FAVORITE ) ) 
			url = getResourseAddress() + urlLeafletList + paramListType + listType + paramLat + paramLon + 
			"&options[idSeller]=" + sellerId;
		
		else if( listType.equals( LEAFLETS_FORSHOP ) )
			url = getResourseAddress() + urlLeafletList + paramListType + listType + paramLat + paramLon +
			"&options[idShop]=" + shopId;
		
		// The limit suffix goes last for every list type. This includes getLeafletAll(String),
		// which passes a null limit.
		url += setLimit( limit );
		
		// Only CException is caught. A non-200 code leaves result null without a log entry, so
		// null covers both HTTP and parse failures.
		try {
			http.get(url);
			if( http.httpResponse.getHttpCode() == HTTP_OK ) {
				String response = http.httpResponse.getResponsedData();
				JSONArray ja = json.decodeArray(response);
				result = getLeafletFromJson( ja );
				
			}
			
		} catch (CException e) {
			debug("CException: " + e.getMessage());
		}
		
		return result;
	}
	
	public LeafletDetail getLefletDetail( int idLeaflet ) {
		String url = "";
		LeafletDetail result = null;
		
		// Negative ids return null without a request. An id of 0 is still sent.
		if( idLeaflet < 0 ) //return null, because we have nothing to call
			return result;
		
		url = getResourseAddress() + urlLeafletDetail + paramLeafletId + idLeaflet;
		
		try {
			http.get(url);
			if( http.httpResponse.getHttpCode() == HTTP_OK ) {
				String response = http.httpResponse.getResponsedData();
				JSONObject jo = json.decodeObject(response);
				result = getLeafletDetailFromJson( jo );
				
			}
			
		} catch (CException e) {
			debug("CException: " + e.getMessage());
		}
		
		return result;
	}
	
	private LeafletDetail getLeafletDetailFromJson( JSONObject jo ) {
		LeafletDetail result = null;
		
		if( jo == null ) {
			debug("JSONArray is null");
			return result;
		}
		
		result = new LeafletDetail();
		
		try {
			result.id = jo.getInt("id");
			result.image_url = jo.getString("image_url");
			// The server sends "&nbsp;" entities, so they are replaced with plain spaces before
			// the text is stored.
			result.seller = jo.getString("seller").replace("&nbsp;", " ");
			result.seller_id = jo.getInt("seller_id");
			result.valid = jo.getString("valid").replace("&nbsp;", " ");
			
			JSONArray images = jo.getJSONArray("pages");
			// pages holds one URL per "pages" element, in server order. An empty "pages" array
			// gives a zero-length array, not null.
			result.pages = new String[images.length()];
			for( int i = 0, size = images.length(); i < size; i++ ) {
				JSONObject page = images.getJSONObject(i);
				result.pages[i] = page.getString("image_url");
			}
			
		} catch (JSONException e) {
			debug("JSONException: " + e.getMessage() );
			// A single missing or mistyped field discards the whole detail, so callers never get a
			// half-filled object.
			result=null;
		}
		
		return result;
	}
	
	/**
	 * This is the main procedure for this class. Method iterates JSON array passed by http 
	 * request and fills components of array of leaflets. In case of a JSONException 
	 * null is returned.
	 * 
	 * @param ja is JSONArray passed by URL protocol
	 * @return array of leaflets, or null if an error occurs
	 */
	private Leaflet[] getLeafletFromJson( JSONArray ja ) {
		Leaflet[] result = null;
		if( ja == null ) {
			debug("JSONArray is null");
			return result;
		}
		
		// The array is sized before parsing. A JSONException in any element makes the whole result
		// null in the catch below.
		result = new Leaflet[ ja.length() ];
		
		try {
			JSONObject jo;
			for( int i = 0, size = ja.length(); i < size; i++ ) {
				jo = ja.getJSONObject(i);
				if( jo == null ) return result;
				
				result[i] = new Leaflet();
				
				result[i].id = jo.getInt( "id" );
				result[i].image_url = jo.getString( "image_url" );
				result[i].title = jo.getString("title").replace("&nbsp;", " ");
				result[i].valid = jo.getString("valid").replace("&nbsp;", " ");
				result[i].seller = jo.getString("seller").replace("&nbsp;", " ");
				// Coordinates and distance are read as doubles and narrowed to float.
				result[i].lat = (float) jo.getDouble("lat");
				result[i].lon = (float) jo.getDouble("lon");
				result[i].distance = (float)jo.getDouble("distance");
				result[i].page_count = jo.getInt("page_count");
			}
			
		} catch (JSONException e) {
			debug("JSONException: " + e.getMessage() );
			result = null;
		}
		
		return result;
	}
	
	/**
	 * This class is representation of one leaflet entry.
	 */
	public static class Leaflet implements Serializable {
		/**
		 * A fixed serialVersionUID keeps serialized Leaflet data readable as long as the fields
		 * stay the same.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * class parameter, numeric identifier of leaflet
		 */
		public int id;
		/**
		 * class parameter, URL string, path to appropriate picture (thumbnail)
		 */
		public String image_url;
		/**
		 * class parameter, title of leaflet
		 */
		public String title;
		/**
		 * class parameter, information about leaflet's expiry date
		 */
		public String valid;
		/**
		 * class parameter, information about shop name
		 */
		public String seller;
		/**
		 * class parameter, numeric value of latitude.
		 */
		public float lat;
		/**
		 * class parameter, numeric value of longitude.
		 */
		public float lon;
		/**
		 * class parameter, distance calculated from GPS location. 
		 * Value 0.0f represents unknown status. 
		 */
		public float distance;
		/**
		 * class parameter, number of pages contained in this leaflet
		 */
		public int page_count; 
		
		/**
		 * Returns primitive data about instance of this class in human readable form 
		 * 
		 * @return string represents instance's primitive data in human readable form
		 */
		@Override
		public String toString() {
			return String.format( "Id: %d\nImage URL: %s\nTitle: %s\nValid: %s\nSeller: %s\nLat: %f\nLon: %f\nDinstance: %f\nPage count: %d\n"
					,id, image_url, title, valid, seller, lat, lon, distance, page_count );
		}
		/**
		 * Method distance precompiles into human readable form that contains numerical value distance and 
		 * appropriate information about unit.
		 * @return emtpy string if {@code {@linkplain distance} >= {@linkplain DevicePosition.distanceLimit} } 
		 * and unknown distance status 
		 * or concatenated string from double value and appropriate 
		 * unit from {@linkplain DevicePosition.distanceUnit}  
		 */
		public String getDistanceWithUnit() {
			// The negated comparison also rejects NaN, because NaN < limit is false. Zero means
			// unknown distance. Both cases give "". A distance of 1.5f gives "1.5 " followed by
			// the unit.
			if( !( distance < CCore.DevicePosition.distanceLimit ) ||
					distance == 0.0f )
				return "";
			
			return distance + " " + CCore.DevicePosition.distanceUnit;
		}

	}
	/**
	 * Parcelable so a detail can be passed between Android components. The pages array travels as
	 * a string array.
	 */
	public static class LeafletDetail implements Parcelable {
		/**
		 * leaflet identificator
		 */
		public int id;
		/**
		 * leaflet's thumbnail
		 */
		public String image_url;
		/**
		 * shop's name
		 */
		public String seller;
		/**
		 * seller identifier
		 */
		public int seller_id;
		/**
		 * field for leaflet expiry information
		 */
		public String valid;
		/**
		 * basic array for leaflet image URLs 
		 */
		public String[] pages;
		/**
		 * Returns primitive data about instance of this class in human readable form. 
		 * 
		 * @return string representation of class instance in human readable form
		 */
		@Override
		public String toString() {
			// pages must be set before calling this. On an instance from LeafletDetail() it is
			// null and pages.length throws NullPointerException.
			return String.format("Id: %d\nSeller id: %d\nSeller: %s\nImage Url: %s\nValid: %s\nPages count: %d\n"
					,id, seller_id, seller, image_url, valid, pages.length );
		}
		/**
		 * {@inheritDoc}
		 */
		public int describeContents() {
			return 0;
		}
		/**
		 * {@inheritDoc}
		 */
		public void writeToParcel(Parcel dest, int flags ) {
			// The write order must match the read order in LeafletDetail(Parcel): id, seller_id,
			// seller, image_url, valid, pages.
			dest.writeInt(id);
			dest.writeInt(seller_id);
			dest.writeString(seller);
			dest.writeString(image_url);
			dest.writeString(valid);
			
			try {
				dest.writeStringArray(pages);
			} catch( Exception e ) {
				
			}
		}
		/**
		 * Creates instances of this class from a {@linkplain Parcel}.
		 */
		public static final Parcelable.Creator<LeafletDetail> CREATOR = 
			new Parcelable.Creator<LeafletDetail>() {
				public LeafletDetail createFromParcel( Parcel in ) {
					return new LeafletDetail( in );
				}
				public LeafletDetail[] newArray( int size ) {
					return new LeafletDetail[size];
				}	
		};
		/**
		 * Constructor defined for {@linkplain Parcelable} interface. Called 
		 * from {@linkplain CREATOR}.
		 * 
		 * @param in
		 */
		private LeafletDetail( Parcel in ) {
			// Reads fields in exactly the order writeToParcel wrote them. Changing one side
			// without the other shifts every later field.
			id = in.readInt();
			seller_id = in.readInt();
			seller = in.readString();
			image_url = in.readString();
			valid = in.readString();
			
			pages = in.createStringArray();
		}
		public LeafletDetail(){
			
		}
	}
}
