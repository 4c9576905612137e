/*
 * Compound view that inflates a radio-group layout into itself, checks a segment by reverse lookup
 * of a bandwidth in BandwidthMap.bandwidths, and forwards check-change listeners to that group.
 */
package com.zalnedex.flextune.ui.view.segmentedControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnedex.flextune.R;
import com.zalnedex.flextune.ui.view.BandwidthMap;

public class SegmentedControl extends ConstraintLayout {
    private RadioGroup radioGroup;
    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.segmented_control,this);
        // Must follow inflation; otherwise radioGroup stays null.
        findViews();
    }
    private void findViews() {
        radioGroup = findViewById(R.id.segmented_controls_radio_group);
    }

    // Checks the radio button mapped to the given bandwidth
    public void selectSegment(float bandwidth) {
        // The float must match a mapped key exactly; an unmapped value unboxes null and throws
        // NullPointerException.
        int radioId = BandwidthMap.bandwidths.inverse().get(bandwidth);
        radioGroup.check(radioId);
    }
    public void setOnCheckChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        radioGroup.setOnCheckedChangeListener(listener);
    }
}
