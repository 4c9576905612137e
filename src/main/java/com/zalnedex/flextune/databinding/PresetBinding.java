/*
 * Holds the preset row's title, its graph GL surface view, two knob GL surface views and two
 * guidelines as final fields set once by the constructor. Unlike the graph and knob bindings, it
 * declares no model field and no setState, so a subclass has no variable to bind.
 */
package com.zalnedex.flextune.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.zalnedex.flextune.ui.view.graph.GraphGlSurfaceView;
import com.zalnedex.flextune.ui.view.knob.KnobGlSurfaceView;

public abstract class PresetBinding extends ViewDataBinding {


    @NonNull
    public final GraphGlSurfaceView presetGraphView;

    @NonNull
    public final Guideline hGuidelinePresetCenter;

    @NonNull
    public final KnobGlSurfaceView presetBassKnob;

    @NonNull
    public final KnobGlSurfaceView presetCenterFreqKnob;

    @NonNull
    public final TextView savedPresetTitle;

    @NonNull
    public final Guideline vGuidelineRight;


    /**
     * The base class receives the observed-field count. The views must be passed in this parameter
     * order, and the subclass matches it by casting each array slot.
     */
    protected PresetBinding(Object _bindingComponent,
                            View _root,
                            int _localFieldCount,
                           GraphGlSurfaceView presetGraphView,
                           Guideline hGuidelinePresetCenter,
                           KnobGlSurfaceView presetBassKnob,
                           KnobGlSurfaceView presetCenterFreqKnob,
                            TextView savedPresetTitle,
                            Guideline vGuidelineRight
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.presetGraphView = presetGraphView;
        this.hGuidelinePresetCenter = hGuidelinePresetCenter;
        this.presetBassKnob = presetBassKnob;
        this.presetCenterFreqKnob = presetCenterFreqKnob;
        this.savedPresetTitle = savedPresetTitle;
        this.vGuidelineRight = vGuidelineRight;
    }

}
