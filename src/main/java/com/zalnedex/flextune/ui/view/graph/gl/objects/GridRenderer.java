package com.zalnedex.flextune.ui.view.graph.gl.objects;

import android.opengl.GLES20;

import com.zalnedex.flextune.ui.view.graph.util.GraphConfig;

/**
 * The grid: a vertical line at each grid frequency and a horizontal one at each grid gain.
 */
public class GridRenderer extends GlMesh {
    public GridRenderer() {
        super(GLES20.GL_LINES);
        vertices = gridLines(GraphConfig.gridFrequencies(), GraphConfig.gridGains());
    }
}
