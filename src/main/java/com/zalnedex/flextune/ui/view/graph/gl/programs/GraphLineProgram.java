/*
 * Compiles and links one GL program and caches where its matrix, colour and position inputs live.
 * A draw calls useProgram, then setUniforms for the shape, then a mesh's bindData, which reads
 * getPositionLocation to attach its vertices.
 */
package com.zalnedex.flextune.ui.view.graph.gl.programs;

import android.content.Context;
import android.opengl.GLES20;

/**
 * A plain shader pair: 2D positions moved by one matrix, filled with one colour. Built on the GL
 * thread, once a surface exists.
 */
public class GraphLineProgram {
    /**
     * Each vertex supplies only x and y; GL fills z with 0 and w with 1, which lets the 4×4 matrix
     * translate points.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 u_Matrix;\n"
            + "attribute vec4 a_Position;\n"
            + "void main() {\n"
            + "  gl_Position = u_Matrix * a_Position;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform vec4 u_Color;\n"
            + "void main() {\n"
            + "  gl_FragColor = u_Color;\n"
            + "}\n";

    private final int program;
    private final int matrixLocation;
    private final int colorLocation;
    private final int positionLocation;

    public GraphLineProgram(Context context) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        // These are looked up once after linking and reused on every draw; a name the linked
        // program lacks gives -1.
        matrixLocation = GLES20.glGetUniformLocation(program, "u_Matrix");
        colorLocation = GLES20.glGetUniformLocation(program, "u_Color");
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public void useProgram() {
        GLES20.glUseProgram(program);
    }

    public void setUniforms(float[] matrix, float[] color) {
        // transpose is false because android.opengl.Matrix already stores matrices column-major,
        // as GL expects.
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        GLES20.glUniform4fv(colorLocation, 1, color, 0);
    }

    public void enableBlend() {
        GLES20.glEnable(GLES20.GL_BLEND);
        // The result is source × alpha plus destination × (1 − alpha), so a colour at alpha 0.35
        // keeps 65% of what lies under it.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public void disableBlend() {
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public int getPositionLocation() {
        return positionLocation;
    }
}
