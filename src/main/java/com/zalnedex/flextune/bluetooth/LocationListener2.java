/*
 * StateReceiver calls it with the new location-enabled flag on mode changes.
 */
package com.zalnedex.flextune.bluetooth;

public interface LocationListener2 {
    public void onLocationModeChanged(boolean enabled);
}
