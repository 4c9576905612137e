package com.zalnedex.flextune.ui.view.graph.gl.objects;

import android.opengl.GLES20;

import java.util.List;

/**
 * The two vertical lines that bound the band being dragged. Nothing is drawn while no drag is in
 * progress.
 */
public class LineRenderer extends GlMesh {
    public LineRenderer() {
        super(GLES20.GL_LINES);
    }

    public void setBounds(List<Float> bounds, boolean dragged) {
        if (!dragged) {
            vertices = new float[0];
            return;
        }
        float min = bounds.get(0);
        float max = bounds.get(1);
        vertices = new float[]{min, -1f, min, 1f, max, -1f, max, 1f};
    }
}
