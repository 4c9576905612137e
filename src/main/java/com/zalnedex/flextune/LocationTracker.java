/*
 * Receives GPS fixes and provider changes from the system LocationManager and passes speed and GPS
 * availability on to one SpeedListener. startUpdates registers this object for updates, and
 * permission is requested only when that registration throws SecurityException. stopUpdates uses
 * the manager that startUpdates obtained, then drops it so a later start fetches it again.
 */
package com.zalnedex.flextune;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class LocationTracker implements LocationListener, GpsStatus.Listener {
  /**
   * Passed with the permission request and handed back to the activity's permission result
   * callback.
   */
  private final int requestCode = 6812;
  private LocationManager locationManager = null;

  private SpeedListener speedListener;

  String warningMessage = "For safety this app will not function without location";

  /**
   * Below API 23 permissions are granted at install, so true; on 23 and later both coarse and fine
   * are needed, otherwise both are requested and false returns while the user answers.
   */
  private boolean checkLocationPermission(Activity context) {
    // Check for location permission
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int permissionCheck = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
      int permissionCheck1 = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
      if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheck1 == PackageManager.PERMISSION_GRANTED) {
        return true;
      }
      else {
        context.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
            requestCode);
        return false;
      }
    }
    return true;
  }

  public void startUpdates(Activity context, SpeedListener listener) {
    speedListener = listener;
    if (locationManager == null) {
      locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }
    if (locationManager != null) {
      try {
        // Zero minimum time and distance deliver every fix the GPS provider produces.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.00F, this);
      }
      catch (SecurityException ex) {
        // Asks for permission but does not register again; startUpdates has to be called once more
        // after it is granted.
        checkLocationPermission(context);
      }
    }
  }

  public void stopUpdates() {
    locationManager.removeUpdates(this);
    locationManager = null;
  }

  @Override
  public void onGpsStatusChanged(int arg0) {
    Log.e("SpeedCalculator", "onProviderEnabled : \n" + arg0);
  }

  @Override
  public void onLocationChanged(Location location) {
    if (location != null) {
      // Speed over ground in metres per second, 0 when the fix carries no speed.
      float currentSpeed = location.getSpeed();

      if (speedListener != null)
        speedListener.onSpeedChanged(currentSpeed);
    }
  }

  @Override
  public void onProviderDisabled(String provider) {
    if (speedListener != null) {
      speedListener.onGpsAvailabilityChanged(false);
    }
    Log.e("SpeedCalculator", "onProviderDisabled : \n" + provider);
  }

  @Override
  public void onProviderEnabled(String provider) {
    if (speedListener != null) {
      speedListener.onGpsAvailabilityChanged(true);
    }
    Log.e("SpeedCalculator", "onProviderEnabled : \n" + provider);
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    Log.e("SpeedCalculator", "onStatusChanged : \n" + provider + " : \n" + status);
  }

  public interface SpeedListener {
    abstract void onSpeedChanged(float speed);

    abstract void onGpsAvailabilityChanged(boolean availiable);
  }
}
