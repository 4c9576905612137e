/*
 * Callbacks a Navbar sends for reset, preset save or create, and expand toggles.
 */
package com.zalnedex.flextune.ui.view.navbar;

public interface NavbarDelegate {
    void onReset();

    void onPresetAction(int action);

    void onExpandChanged(boolean expanded);
}
