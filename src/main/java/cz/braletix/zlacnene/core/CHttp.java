package cz.braletix.zlacnene.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Trieda pre komunikaciu so serverom  
 *  
 */
public class CHttp {
	/**
	 * Obshaujuca data z HTTP response
	 */
	public CHttpResponse httpResponse;
	private String lastUrl;
	
	public String getLastUrl(){
		return lastUrl;
	}
	
	CHttp() { }
	
	CHttp(final String httpUrl) throws CException {
		get(httpUrl);
	}
	
	/**
	 * Spravi @"GET" request na zadanu URL
	 * Vyhodi chybu CException ak response je nekompletny (spatny)
	 * @param httpUrl - url na s ktorym sa pracuje
	 * @throws CException
	 */
	public void get(final String httpUrl) throws CException {
		lastUrl = httpUrl;
		HttpClient client = new DefaultHttpClient();		
		try {
			HttpResponse response = client.execute(new HttpGet(httpUrl));
			Log.d("KOD", httpUrl);
			InputStreamReader inStreamReader = new InputStreamReader(response.getEntity().getContent());
			BufferedReader bufferReader = new BufferedReader(inStreamReader);
			StringBuilder strBuilder =  new StringBuilder();
			final int responseStatus = response.getStatusLine().getStatusCode();
			String readyData;
			while((readyData = bufferReader.readLine()) != null) {
				strBuilder.append(readyData);
			}
			httpResponse = new CHttpResponse(responseStatus, strBuilder.toString());
			bufferReader.close();
		} catch (ClientProtocolException e) {
			throw new CException("ClientProtocolException: " + e.toString());
		} catch (IOException e) {
			throw new CException("IOException: " + e.toString());
		} finally {
			// Releases the connection, and with it the response stream, on success and on error.
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 *  Pomocna trieda uchovavajuca data s HTTP response hlavicky @"HTTP_CODE" a data @"STRING"
	 */
	public class CHttpResponse {
		private int httpCode;
		private String responsedData;
		
		CHttpResponse(final int hCode, final String hData) {
			setHttpCode(hCode); setResponsedData(hData);
		}
		private void setHttpCode (int hCode) { httpCode = hCode; }
		private void setResponsedData(String hData) { responsedData = hData; };
		
		/**
		 * Vracia HTTP Response Header
		 * @return int
		 */
		public int getHttpCode() { return httpCode; }
		/**
		 * Vracia data HTTP Response Data
		 * @return String
		 */
		public String getResponsedData() {return responsedData; }
	}

}
