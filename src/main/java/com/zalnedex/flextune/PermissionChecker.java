package com.zalnedex.flextune;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionChecker extends androidx.appcompat.app.AppCompatActivity {
  private final Activity activity;

  public PermissionChecker(final Activity activity) {
    this.activity = activity;

  }

  /**
   * True when context or permissions is null; false at the first permission not granted.
   */
  private static boolean checkPermissions(final Context context, final String... permissions) {
    if ((context != null) && (permissions != null)) {
      for (final String permission : permissions) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
          return false;
        }
      }
    }
    return true;
  }

  public void requestAppPermissions() {
    String[] permissions = new String[] { "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
        "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.INTERNET" };
    if (checkPermissions(activity, permissions)) {
      return;
    }
    else {
      // Asks for the whole list, including any already granted; 100 comes back in the activity's
      // result callback.
      ActivityCompat.requestPermissions(activity, permissions, 100);
    }
  }
}
