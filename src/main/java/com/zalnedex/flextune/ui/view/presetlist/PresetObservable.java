/*
 * A data-binding observable that adds no members to BaseObservable.
 */
package com.zalnedex.flextune.ui.view.presetlist;

public class PresetObservable extends androidx.databinding.BaseObservable {
}
