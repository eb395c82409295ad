/*
 * Keeps the device's latest network-provider fix and turns it, or a manually stored address, into
 * a position for callers. startLocation registers a listener only once, until removeUpdates clears
 * the started flag, so calls in between do nothing. The listener overwrites lastLocation on each
 * update. getLocationData reads the location type from the CLocation object and picks the manual
 * address, the last fix, or null.
 */
package cz.braletix.zlacnene.tabs;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import cz.braletix.zlacnene.core.CCore;
import cz.braletix.zlacnene.db.CLocation;
import cz.braletix.zlacnene.setup.Address;
import cz.braletix.zlacnene.setup.LocationType;

public class LocationServices {

    boolean started = false;
    LocationManager lm;
    CLocation dao;
    Location lastLocation;
    LocationListener locationListener;

    public LocationServices(LocationManager lm, CLocation dao) {
        this.lm = lm;
        this.dao = dao;
    }

    public void startLocation() {
        if (!started) {
            started = true;

            Criteria crit = new Criteria();
            crit.setAccuracy(Criteria.ACCURACY_COARSE);
            crit.setCostAllowed(false);
            lm.getBestProvider(crit, true);

            // Updates come only from the network provider; if it is disabled, nothing is
            // registered and lastLocation stays unset, although started is already true.
            String provider = LocationManager.NETWORK_PROVIDER;
            if (!lm.isProviderEnabled(provider)) {
            } else {
                Location location = lm.getLastKnownLocation(provider);
                // A cached fix with a zero latitude or longitude is treated as absent, so a point
                // lying on the equator or the prime meridian is not kept.
                if (location != null && location.getLongitude() != 0 && location.getLatitude() != 0) {
                    lastLocation = location;
                }

                // Listen for location changes
                locationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        lastLocation = location;
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                    }
                };
                // Per the LocationManager contract, updates are delivered at most every 15000
                // milliseconds and only after a move of at least 5 metres.
                lm.requestLocationUpdates(provider, 15000, 5, locationListener);
            }
        }
    }

    /**
     * Returns null for LOCATION_NO_LOCATION, the archived address's coordinates for
     * LOCATION_MANUAL, and otherwise the last fix if both its coordinates are nonzero, else null.
     */
    public CCore.DevicePosition getLocationData(Context context) {
        CCore.DevicePosition devicePosition = null;
        if (dao.getType() == LocationType.LOCATION_NO_LOCATION) {
            return devicePosition;
        }

        if (dao.getType() == LocationType.LOCATION_MANUAL) {
            Address address = dao.getArchivedAddress();
            devicePosition = new CCore.DevicePosition(address.latitude, address.longitude);
        } else if (lastLocation != null && lastLocation.getLongitude() != 0 && lastLocation.getLatitude() != 0) {
            devicePosition = new CCore.DevicePosition(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
        return devicePosition;
    }

    /**
     * Clears started before unregistering so the next startLocation registers again; any exception
     * from removeUpdates is swallowed.
     */
    public void removeUpdates() {
        started = false;
        try {
            lm.removeUpdates(locationListener);
        } catch (Exception e) {
            // Zatim nic
        }
    }

}
