package cz.braletix.zlacnene.core;

import android.content.Context;
import android.util.Log;

/**
 * Hlavna trieda zo spolocnymi premennymi pouzitymi v ostatnych triedach
 * */

public class CCore {
	/**
	 * Jazyk softveru @"CZ" alebo @"SK". defaultne @"SK".
	 * */
	public static String language = "SK";
	public static boolean addDeviceIdToURL = true;
	/**
	 * CJSON konverzia objektu
	 */
	public CJson json;
	/**
	 * CHttp praca so serverom a nacitanie jsonu
	 */
	public CHttp http;
	/**
	 * HTTP_OK = 200;
	 */
	public static int HTTP_OK = 200;
	public Context context;
	/**
	 * Jazyk tohto nacitavania (argument konstruktora), podla neho sa vybera base url
	 */
	private String requestLanguage;
	
	/**
	 * Base url - aby sa bolo mozne pripojit na API
	 * (systemove vlastnosti zlacnene.czResourceUrl a zlacnene.skResourceUrl ich mozu presmerovat)
	 */
	public String czResourceUrl = System.getProperty("zlacnene.czResourceUrl", "http://m.cz-offers.example/");
	public String skResourceUrl = System.getProperty("zlacnene.skResourceUrl", "http://m.sk-offers.example/");
	/**
	 * Aktualne zemepisne dlzky od kam sa su volane obchody
	 */
	public String paramLat = "&options[lat]=";
	public String paramLon = "&options[lon]=";
	public String prefixCount = "&options[count]=";
	public String prefixStart = "&options[start]=";
	
	CCore(final String _language, final DevicePosition devicePosition, final Context context) {
		setDevicePosition(devicePosition);
		http = new CHttp();
		json = new CJson();		
		this.context = context;
		requestLanguage = _language;
	}	
	
	protected String setLimit(final Limit limit) {
		if(limit != null)
			return prefixStart + limit.limitStart + prefixCount + limit.limitCount;
		else return prefixStart + 0 + prefixCount + Integer.MAX_VALUE;
	}

	public static class DevicePosition {
		public static double distanceLimit = 3000.0;/** km */
		public static String distanceUnit = "km";	/** km, m */
		public double lat = 0.0;
		public double lon = 0.0;
		public DevicePosition() { };
		public DevicePosition(double _lat, double _lon) {
			lat = _lat;
			lon = _lon;
		}
	}
	
	public static class Limit {
		public int limitStart = 0;
		public int limitCount = Integer.MAX_VALUE;
		public Limit() { };
		public Limit(int _limitStart, int _limitCount) {
			limitStart = _limitStart;
			limitCount = _limitCount;
		}
	}
	protected void setDevicePosition(DevicePosition devicePosition) {
		if(devicePosition != null){
			paramLat += devicePosition.lat;
			paramLon += devicePosition.lon;		
		} else {
			paramLat += 0;
			paramLon += 0;
		}
	}
	
	protected void setLanguage(final String _language) {
		if("SK".equals(_language) || "CZ".equals(_language)) language = _language;
		else language = "CZ";
	}	
	
	protected String getResourseAddress() {
		String url =  "SK".equals(requestLanguage) ? skResourceUrl : czResourceUrl;
		try {
			url += "?" + Installation.idWithParam(context);
		} catch (Exception e) { url += "?";}
		
		return url;
	}	
	
	public static void debug(String message) {
		Log.i("CoreDebug", "Debug: " + message);
	}
}
