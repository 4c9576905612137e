/*
 * Declares the typed view references and the bound state model for the graph layout, leaving the
 * binding logic to a subclass. The constructor forwards the binding component, the root view and
 * the count of observed fields to ViewDataBinding, then stores each view once in a final field.
 * graphState is the model that GraphBindingImpl writes in setState and reads when it copies values
 * into its views. When graphState is null, that class clears the views it binds.
 */
package com.zalnedex.flextune.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.zalnedex.flextune.ui.components.modalProductInfo.ModalProductInfo;
import com.zalnedex.flextune.ui.view.graph.GraphGlSurfaceView;
import com.zalnedex.flextune.ui.view.graph.GraphStatusViewModel;
import com.zalnedex.flextune.ui.view.graph.XAxisLabels;
import com.zalnedex.flextune.ui.view.graph.YAxisLabels;

public abstract class GraphBinding extends ViewDataBinding{

    @NonNull
    public final TextView btnAvailableDevicesView;

    @NonNull
    public final LinearLayout connectionStatusLayout;

    @NonNull
    public final LinearLayout devicesButtonLayout;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Not final and not marked non-null: it starts as null and is replaced on every setState call.
     */
    protected GraphStatusViewModel graphState;

    @NonNull
    public final GraphGlSurfaceView graphOpenGlView;

    @NonNull
    public final Guideline hGuideline40;

    @NonNull
    public final Guideline hGuidelineBottom;

    @NonNull
    public final ModalProductInfo modalProductInfo;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final LinearLayout speedLayout;

    @NonNull
    public final Guideline vGuidelineEnd;

    @NonNull
    public final Guideline vGuidelineMiddle;

    @NonNull
    public final Guideline vGuidelineStart;

    @NonNull
    public final XAxisLabels xAxisLabels;

    @NonNull
    public final YAxisLabels yAxisLabels;

    /**
     * The parameter order differs from the field order; a subclass must pass the views in exactly
     * this order, since it casts each array slot to the type of the matching parameter.
     */
    protected GraphBinding(Object _bindingComponent, View _root, int _localFieldCount,
                           TextView btnAvailableDevicesView, LinearLayout connectionStatusLayout,
                           LinearLayout devicesButtonLayout, ConstraintLayout rootLayout,
                           GraphGlSurfaceView graphOpenGlView, Guideline hGuideline40,
                           Guideline hGuidelineBottom, ModalProductInfo modalProductInfo,
                           TextView valueText, LinearLayout speedLayout, Guideline vGuidelineEnd,
                           Guideline vGuidelineMiddle, Guideline vGuidelineStart,
                           XAxisLabels xAxisLabels, YAxisLabels yAxisLabels) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnAvailableDevicesView = btnAvailableDevicesView;
        this.connectionStatusLayout = connectionStatusLayout;
        this.devicesButtonLayout = devicesButtonLayout;
        this.rootLayout = rootLayout;
        this.graphOpenGlView = graphOpenGlView;
        this.hGuideline40 = hGuideline40;
        this.hGuidelineBottom = hGuidelineBottom;
        this.modalProductInfo = modalProductInfo;
        this.valueText = valueText;
        this.speedLayout = speedLayout;
        this.vGuidelineEnd = vGuidelineEnd;
        this.vGuidelineMiddle = vGuidelineMiddle;
        this.vGuidelineStart = vGuidelineStart;
        this.xAxisLabels = xAxisLabels;
        this.yAxisLabels = yAxisLabels;
    }

    /**
     * Implementations must store the model in graphState and schedule a rebind so the views pick
     * up its values; passing null clears them.
     */
    public abstract void setState(@Nullable GraphStatusViewModel state);

}
