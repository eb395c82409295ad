/*
 * Holds one saved location: a type code, float longitude and latitude, and the address text shown
 * to users.
 */
package cz.braletix.zlacnene.setup;

public class Address {
	
	public float longitude;
	public float latitude;
	public String address;
	public int type;
	
	public Address()
	{
	}

	public Address(int type, float longitude, float latitude, String address)
	{
		this.type = type;
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
	}

}
