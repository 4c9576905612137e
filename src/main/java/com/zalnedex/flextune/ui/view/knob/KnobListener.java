package com.zalnedex.flextune.ui.view.knob;

/**
 * Told the value a knob was turned to, once the turn ends.
 */
public interface KnobListener {
    void onValueChanged(float newValue);
}
