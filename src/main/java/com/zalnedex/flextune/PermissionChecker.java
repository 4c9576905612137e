package com.zalnedex.flextune;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionChecker extends androidx.appcompat.app.AppCompatActivity {
  private final Activity activity;

  public PermissionChecker(final Activity activity) {
    this.activity = activity;

  }

  public void requestAppPermissions() {
    String[] permissions = new String[] { "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
        "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.INTERNET" };
    // Asks for the whole list every time, including any already granted; 100 comes back in the
    // activity's result callback.
    ActivityCompat.requestPermissions(activity, permissions, 100);
  }
}
