package garteno.es.garteno.Service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Posición del usuario, compartida por toda la app (una sola instancia) y alimentada por el
 * LocationManager de Android. locationServiceAvailable es true en cuanto se conoce una posición.
 */
public class LocationService implements LocationListener {

    private static LocationService instance = null;

    public boolean locationServiceAvailable = false;
    public double latitude;
    public double longitude;

    public static LocationService getLocationManager(Context context) {
        if (instance == null) {
            instance = new LocationService();
            instance.initLocationService(context);
        }
        return instance;
    }

    /**
     * Toma la última posición conocida de cada proveedor activo y se suscribe a sus cambios. Sin
     * permiso de localización no hace nada.
     */
    public void initLocationService(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && !locationServiceAvailable)
                    onLocationChanged(location);
                locationManager.requestLocationUpdates(provider, 60000, 50, this);
            }
        } catch (SecurityException e) {
            Log.e("LOCATION_SERVICE", "Sin permiso de localización");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        locationServiceAvailable = true;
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
}
