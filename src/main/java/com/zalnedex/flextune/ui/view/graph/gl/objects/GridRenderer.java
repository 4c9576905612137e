package com.zalnedex.flextune.ui.view.graph.gl.objects;

import android.opengl.GLES20;

import com.zalnedex.flextune.ui.view.graph.util.GraphConfig;
import com.zalnedex.flextune.ui.view.graph.util.GraphScaling;

import java.util.List;

/**
 * The grid: a vertical line at each grid frequency and a horizontal one at each grid gain.
 */
public class GridRenderer extends GlMesh {
    public GridRenderer() {
        super(GLES20.GL_LINES);
        List<Float> frequencies = GraphConfig.gridFrequencies();
        List<Float> gains = GraphConfig.gridGains();
        float[] lines = new float[(frequencies.size() + gains.size()) * 4];
        int i = 0;
        for (float frequency : frequencies) {
            float x = GraphScaling.frequencyToX(frequency);
            lines[i++] = x;
            lines[i++] = -1f;
            lines[i++] = x;
            lines[i++] = 1f;
        }
        for (float gain : gains) {
            float y = GraphScaling.gainToY(gain);
            lines[i++] = -1f;
            lines[i++] = y;
            lines[i++] = 1f;
            lines[i++] = y;
        }
        vertices = lines;
    }
}
