/*
 * One row of the saved-preset list, made of a title, a GL graph of five EQ points and two GL
 * knobs. Each GL surface view gets its own renderer, created once when the holder is built and
 * reused for every preset bound to it. bind pushes a preset's values into the renderers and
 * installs a click handler. The handler clears the shared selection, highlights this row, reports
 * it through the adapter's ViewSelectionListener, and then tells the PresetListener which preset
 * was chosen.
 */
package com.zalnedex.flextune.ui.view.presetlist;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnedex.flextune.R;
import com.zalnedex.flextune.model.EqSettings;
import com.zalnedex.flextune.ui.view.graph.GraphGlSurfaceView;
import com.zalnedex.flextune.ui.view.graph.GraphRenderer;
import com.zalnedex.flextune.ui.view.knob.KnobGlSurfaceView;
import com.zalnedex.flextune.ui.view.knob.KnobRenderer;

public class PresetViewHolder extends RecyclerView.ViewHolder {
    private final String TAG = PresetViewHolder.class.getSimpleName();

        private final TextView titleView;

        private final GraphGlSurfaceView graphView;
        private final KnobGlSurfaceView bassKnobView;
        private final KnobGlSurfaceView centerDistanceKnobView;

        private KnobRenderer bassRenderer;
        private KnobRenderer centerDistanceRenderer;
        private GraphRenderer graphRenderer;

        private SparseBooleanArray selectedBands = new SparseBooleanArray();

        private String name = "";

        /**
         * The constructor is private, so holders are built only through create, using the parent's
         * context.
         */
        private PresetViewHolder(View itemView, Context context) {
            super(itemView);
            titleView = itemView.findViewById(R.id.savedPresetTitle);

            graphView = itemView.findViewById(R.id.graphOpenGlPresetView);
            bassKnobView = itemView.findViewById(R.id.knobGlSurfaceViewPresetBass);
            centerDistanceKnobView = itemView.findViewById(R.id.knobGlSurfaceViewPresetCenterFreq);

            setupGlViews(context);
        }

        static PresetViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.saved_preset, parent, false);
            return new PresetViewHolder(view, parent.getContext());
        }

        private void setupGlViews(Context context) {
            graphRenderer = new GraphRenderer(context);
            graphRenderer.setShowSecondary(false);
            graphRenderer.setShowPoints(false);
            // On GLSurfaceView the client version must be set before setRenderer, so this order is
            // needed in each of the three blocks.
            graphView.setEGLContextClientVersion(2);
            graphView.setRenderer(graphRenderer);

            bassRenderer = new KnobRenderer(context, 0, 11);
            bassKnobView.setEGLContextClientVersion(2);
            bassKnobView.setRenderer(bassRenderer);

            centerDistanceRenderer = new KnobRenderer(context, 0, 30);
            centerDistanceKnobView.setEGLContextClientVersion(2);
            centerDistanceKnobView.setRenderer(centerDistanceRenderer);
        }

        private void bindGraph(EqSettings preset) {
            // Points 0 to 4 take f0/db0 through f4/db4 in turn. The frequency is narrowed to a
            // short on the way.
            graphRenderer.setPoint((byte) 0, (short)preset.f0, preset.db0);
            graphRenderer.setPoint((byte) 1, (short)preset.f1, preset.db1);
            graphRenderer.setPoint((byte) 2, (short)preset.f2, preset.db2);
            graphRenderer.setPoint((byte) 3, (short)preset.f3, preset.db3);
            graphRenderer.setPoint((byte) 4, (short)preset.f4, preset.db4);
        }

        /**
         * Renderers live as long as the holder, so every shown value is overwritten on each bind
         * and a recycled row shows nothing stale, its highlight included.
         */
        void bind(EqSettings preset, PresetListener listener, PresetAdapter.ViewSelectionListener selectionListener) {
            itemView.setSelected(false);
            titleView.setText(preset.name);
            bindGraph(preset);

            bassRenderer.setValue(preset.sub);
            centerDistanceRenderer.setValue(preset.distance);

            // A new listener is set on each bind, capturing this preset, so a recycled row reports
            // the preset it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old highlight is cleared before this row is set. If the same row is
                    // tapped twice, it is cleared and then reselected, so it stays highlighted.
                    // The reverse order would leave it unselected.
                    selectionListener.onViewCleared();
                    itemView.setSelected(true);
                    selectionListener.onViewSelected(itemView);
                    // The listener is called last, after the highlight and the selectedView
                    // reference are already updated.
                    listener.onPresetSelected(preset);
                }
            });
        }
}
