/*
 * Callback for a single band change, by index, frequency and gain.
 */
package com.zalnedex.flextune.ui.view.graph;

public interface EqHandleDelegate {
    void onBandUpdated(int index, float frequency, float gain);
}
