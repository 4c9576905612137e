/*
 * Receives the preset a user taps in the list or swipes away.
 */
package com.zalnedex.flextune.ui.view.presetlist;

import com.zalnedex.flextune.model.EqSettings;

public interface PresetListener {
    void onPresetSelected(EqSettings settings);

    void onPresetDeleted(EqSettings eqSettings);
}
