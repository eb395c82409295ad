package cz.braletix.zlacnene.setup;

/**
 * How the device position is found. The constants run from 0 to COUNT - 1, so they index the
 * settings spinner; an instance is one named spinner row.
 */
public class LocationType {
	public static final int LOCATION_AUTOMATIC = 0;
	public static final int LOCATION_MANUAL = 1;
	public static final int LOCATION_NO_LOCATION = 2;
	public static final int COUNT = 3;

	public int type;
	public String name;

	public LocationType(int type, String name) {
		this.type = type;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
