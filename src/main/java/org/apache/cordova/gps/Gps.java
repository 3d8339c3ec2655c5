/*
 * Keeps the latest GPS fix in a field. The constructor seeds the field with the last known
 * location and registers the listener, which overwrites it on every update until closeLocation
 * removes the listener.
 */
package org.apache.cordova.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Listens to the GPS provider and keeps its latest fix.
 */
public class Gps {
	private LocationManager locationManager;
	private Location location = null;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location newLocation) {
			location = newLocation;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public Gps(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// This is null when the GPS provider has no earlier fix; getLocation then returns null
		// until the first update arrives.
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Cordova calls plug-ins off the main thread, so the updates come on the main looper.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener,
				Looper.getMainLooper());
	}

	/**
	 * The latest GPS fix, or null when there is none.
	 */
	public Location getLocation() {
		return location;
	}

	public void closeLocation() {
		// The last fix stays in location after this call.
		locationManager.removeUpdates(listener);
	}
}
