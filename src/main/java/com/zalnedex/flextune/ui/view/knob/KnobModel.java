package com.zalnedex.flextune.ui.view.knob;

import androidx.databinding.BaseObservable;

import java.util.Locale;

/**
 * The knob's texts as KnobBindingImpl shows them: the value (property id 9) and the knob's name
 * (property id 3).
 */
public class KnobModel extends BaseObservable {
    private String primaryText = "";
    private String secondaryText = "";

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setValue(float value) {
        primaryText = String.format(Locale.US, "%.1f", value);
        notifyPropertyChanged(9);
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
        notifyPropertyChanged(3);
    }
}
