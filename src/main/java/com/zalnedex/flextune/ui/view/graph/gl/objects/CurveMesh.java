package com.zalnedex.flextune.ui.view.graph.gl.objects;

import android.opengl.GLES20;

/**
 * A filled circle around the origin, the shape of a band handle. The matrix moves it into place.
 */
public class CurveMesh extends GlMesh {
    static final float RADIUS = 0.05f;
    private float aspectRatio = 1f;

    public CurveMesh(int segments) {
        super(GLES20.GL_TRIANGLE_FAN);
        build(segments);
    }

    /**
     * Narrows the circle by the surface's width over height, so it stays round on screen. Before
     * the surface has a size (0) it stays as it is.
     */
    public void update(float aspectRatio, int segments) {
        if (aspectRatio > 0 && (aspectRatio != this.aspectRatio || vertices.length != (segments + 2) * 2)) {
            this.aspectRatio = aspectRatio;
            build(segments);
        }
    }

    private void build(int segments) {
        float[] circle = new float[(segments + 2) * 2];
        for (int i = 0; i <= segments; i++) {
            double angle = 2 * Math.PI * i / segments;
            circle[(i + 1) * 2] = (float) (RADIUS * Math.cos(angle) / aspectRatio);
            circle[(i + 1) * 2 + 1] = (float) (RADIUS * Math.sin(angle));
        }
        vertices = circle;
    }
}
