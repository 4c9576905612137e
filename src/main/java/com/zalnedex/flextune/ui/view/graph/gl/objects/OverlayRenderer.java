package com.zalnedex.flextune.ui.view.graph.gl.objects;

import android.opengl.GLES20;

import com.zalnedex.flextune.ui.view.graph.AxisValuesListener;
import com.zalnedex.flextune.ui.view.graph.opengl.model.Band;
import com.zalnedex.flextune.ui.view.graph.util.GraphConfig;
import com.zalnedex.flextune.ui.view.graph.util.GraphScaling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the axis bands of the grid (frequencies for x, gains for y, both ascending) and draws the
 * lines that stand out over the grid: the labelled frequencies and 0 dB.
 */
public class OverlayRenderer extends GlMesh {
    private final List<Band> xBands = new ArrayList<>();
    private final List<Band> yBands = new ArrayList<>();

    public OverlayRenderer() {
        super(GLES20.GL_LINES);
        for (float frequency : GraphConfig.gridFrequencies()) {
            xBands.add(new Band(frequency, GraphScaling.frequencyToX(frequency)));
        }
        for (float gain : GraphConfig.gridGains()) {
            yBands.add(new Band(gain, GraphScaling.gainToY(gain)));
        }
        vertices = gridLines(GraphConfig.frequencies, Collections.singletonList(0f));
    }

    /**
     * Hands the bands to the listener at once.
     */
    public void setListener(AxisValuesListener listener) {
        listener.onXValuesChanged(xBands);
        listener.onYValuesChanged(yBands);
    }
}
