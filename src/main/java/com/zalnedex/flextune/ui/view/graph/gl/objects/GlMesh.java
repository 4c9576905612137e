package com.zalnedex.flextune.ui.view.graph.gl.objects;

import android.opengl.GLES20;

import com.zalnedex.flextune.ui.view.graph.gl.programs.GraphLineProgram;
import com.zalnedex.flextune.ui.view.graph.util.GraphScaling;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * Vertices (x, y pairs in GL coordinates) drawn in one GL mode. Subclasses replace the vertices;
 * the buffer handed to GL is rebuilt on the next bindData after they change.
 */
abstract class GlMesh {
    private final int mode;
    volatile float[] vertices = new float[0];
    private float[] buffered;
    private FloatBuffer buffer;

    GlMesh(int mode) {
        this.mode = mode;
    }

    /**
     * Full-height lines at the given frequencies and full-width lines at the given gains.
     */
    static float[] gridLines(List<Float> frequencies, List<Float> gains) {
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
        return lines;
    }

    public void bindData(GraphLineProgram program) {
        float[] current = vertices;
        if (current != buffered) {
            buffer = ByteBuffer.allocateDirect(current.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(current).position(0);
            buffered = current;
        }
        GLES20.glVertexAttribPointer(program.getPositionLocation(), 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(program.getPositionLocation());
    }

    public void draw() {
        GLES20.glDrawArrays(mode, 0, vertices.length / 2);
    }
}
