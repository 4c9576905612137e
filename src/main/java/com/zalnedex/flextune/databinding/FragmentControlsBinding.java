/*
 * Holds typed references to the views of the fragment_controls layout so callers can reach them
 * without repeated lookups. A caller either inflates the layout through inflate, which passes the
 * new root to bind, or hands an already inflated root to bind directly. bind resolves each
 * required view by id in a fixed order and throws on the first one it cannot find. Because of
 * that, a returned instance has every view field filled. The fields are final and assigned once in
 * the private constructor, which only bind calls.
 */
package com.zalnedex.flextune.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnedex.flextune.R;
import com.zalnedex.flextune.ui.view.graph.EqualizerGraphContainer;
import com.zalnedex.flextune.ui.view.knob.KnobContainer;
import com.zalnedex.flextune.ui.view.navbar.Navbar;
import com.zalnedex.flextune.ui.view.segmentedControl.SegmentedControl;

public final class FragmentControlsBinding {

    @NonNull
    public final SegmentedControl bandwidthSelection;

    @NonNull
    public final KnobContainer bassKnob;

    @NonNull
    public final KnobContainer centerDistanceKnob;

    @NonNull
    public final EqualizerGraphContainer equalizerGraph;

    /**
     * Not looked up by id: bind fills it with the root view itself, so it is the same object
     * getRoot returns.
     */
    @NonNull
    public final ConstraintLayout parentLayout;

    @NonNull
    public final Guideline hGuidelineGraphBottom;

    @NonNull
    public final Navbar navbar;

    @NonNull
    public final RecyclerView presetsContainer;

    @NonNull
    public final ProgressBar progressSpinner;

    @NonNull
    public final Guideline vGuidelineLeft;

    @NonNull
    public final Guideline vGuidelineRight;

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Only bind calls this, and only after every lookup has succeeded; it stores the references
     * and does no checks of its own.
     */
    private FragmentControlsBinding(@NonNull ConstraintLayout rootView,
            @NonNull SegmentedControl bandwidthSelection, @NonNull KnobContainer bassKnob,
            @NonNull KnobContainer centerDistanceKnob,
            @NonNull EqualizerGraphContainer equalizerGraph,
            @NonNull ConstraintLayout parentLayout, @NonNull Guideline hGuidelineGraphBottom,
            @NonNull Navbar navbar, @NonNull RecyclerView presetsContainer,
            @NonNull ProgressBar progressSpinner, @NonNull Guideline vGuidelineLeft,
            @NonNull Guideline vGuidelineRight) {
        this.rootView = rootView;
        this.bandwidthSelection = bandwidthSelection;
        this.bassKnob = bassKnob;
        this.centerDistanceKnob = centerDistanceKnob;
        this.equalizerGraph = equalizerGraph;
        this.parentLayout = parentLayout;
        this.hGuidelineGraphBottom = hGuidelineGraphBottom;
        this.navbar = navbar;
        this.presetsContainer = presetsContainer;
        this.progressSpinner = progressSpinner;
        this.vGuidelineLeft = vGuidelineLeft;
        this.vGuidelineRight = vGuidelineRight;
    }

    /**
     * Returns the root that bind received, already cast to ConstraintLayout there.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentControlsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params that fit it, while
        // attachToRoot stays false; the view is then added by hand when asked. When attachToParent
        // is true, parent must be non-null, because addView is called on it directly.
        View root = inflater.inflate(R.layout.fragment_controls, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentControlsBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view
        int id;
        // The labelled block is a single exit for every failed lookup: each break leaves id
        // holding the id that was just searched, and the code after the block turns it into an
        // error. Reaching the return inside the block means all ten lookups succeeded.
        missingId: {
            id = R.id.bandwidth_selection;
            SegmentedControl bandwidthSelection = rootView.findViewById(id);
            if (bandwidthSelection == null) {
                break missingId;
            }

            id = R.id.bass_knob;
            KnobContainer bassKnob = rootView.findViewById(id);
            if (bassKnob == null) {
                break missingId;
            }

            id = R.id.center_distance_knob;
            KnobContainer centerDistanceKnob = rootView.findViewById(id);
            if (centerDistanceKnob == null) {
                break missingId;
            }

            id = R.id.equalizer_graph_container;
            EqualizerGraphContainer equalizerGraph = rootView.findViewById(id);
            if (equalizerGraph == null) {
                break missingId;
            }

            // The root is cast rather than searched for, so a root that is not a ConstraintLayout
            // fails here with a ClassCastException instead of the missing-view error.
            ConstraintLayout parentLayout = (ConstraintLayout) rootView;

            id = R.id.hGuidelineGraphBottom;
            Guideline hGuidelineGraphBottom = rootView.findViewById(id);
            if (hGuidelineGraphBottom == null) {
                break missingId;
            }

            id = R.id.navbar;
            Navbar navbar = rootView.findViewById(id);
            if (navbar == null) {
                break missingId;
            }

            id = R.id.presets_container;
            RecyclerView presetsContainer = rootView.findViewById(id);
            if (presetsContainer == null) {
                break missingId;
            }

            id = R.id.progress_spinner;
            ProgressBar progressSpinner = rootView.findViewById(id);
            if (progressSpinner == null) {
                break missingId;
            }

            // The resource ids end in lowercase left and right while the fields use capitals; the
            // lookup must use the ids exactly as the layout declares them.
            id = R.id.vGuidelineleft;
            Guideline vGuidelineLeft = rootView.findViewById(id);
            if (vGuidelineLeft == null) {
                break missingId;
            }

            id = R.id.vGuidelineright;
            Guideline vGuidelineRight = rootView.findViewById(id);
            if (vGuidelineRight == null) {
                break missingId;
            }

            return new FragmentControlsBinding((ConstraintLayout) rootView, bandwidthSelection,
                    bassKnob, centerDistanceKnob, equalizerGraph, parentLayout, hGuidelineGraphBottom,
                    navbar, presetsContainer, progressSpinner, vGuidelineLeft, vGuidelineRight);
        }
        // Example: if the layout has no navbar, id still holds R.id.navbar, getResourceName
        // returns a full name of the form package:id/navbar, and the exception message ends with
        // that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
