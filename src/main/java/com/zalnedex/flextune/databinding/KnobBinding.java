/*
 * Declares the knob layout's two text views, its GL surface view and the KnobModel it displays,
 * leaving the binding logic to a subclass that implements setState. The fields are set once
 * through the constructor, which forwards the observed-field count to ViewDataBinding.
 */
package com.zalnedex.flextune.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalnedex.flextune.ui.view.knob.KnobGlSurfaceView;
import com.zalnedex.flextune.ui.view.knob.KnobModel;

public abstract class KnobBinding extends ViewDataBinding {


    /**
     * Unlike the two text views, this one is marked nullable, so callers check it before use.
     */
    @Nullable
    public final KnobGlSurfaceView knobSurfaceView;

    @NonNull
    public final TextView primaryText;

    @NonNull
    public final TextView secondaryText;

    protected KnobModel state;

    protected KnobBinding(Object _bindingComponent, View _root, int _localFieldCount,
                          KnobGlSurfaceView knobSurfaceView, TextView primaryText,
                          TextView secondaryText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.knobSurfaceView = knobSurfaceView;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public abstract void setState(@Nullable KnobModel state);

}
