/*
 * Renders the knob's dial and value dot on the GL thread. onSurfaceCreated builds the program and
 * two circle meshes, onSurfaceChanged records width over height, and each onDrawFrame redraws both
 * from the latest value. setValue is the only outside input; all else is touched by the GL
 * callbacks, which GLSurfaceView calls in created, changed, draw order.
 */
package com.zalnedex.flextune.ui.view.knob;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zalnedex.flextune.ui.view.graph.gl.objects.CurveMesh;
import com.zalnedex.flextune.ui.view.graph.gl.programs.GraphLineProgram;
import com.zalnedex.flextune.ui.view.graph.util.Colors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a dial with a dot that stands at the value between min and max: at min it is turned 150
 * degrees left of the top, at max 150 degrees right, as the Knob control turns.
 */
public class KnobRenderer implements GLSurfaceView.Renderer {
    private static final int SEGMENTS = 48;
    private static final float DIAL_SCALE = 18f;
    private static final float DOT_DISTANCE = 0.65f;

    private final Context context;
    private final float min;
    private final float max;
    /**
     * setValue writes this on the UI thread and each frame reads it on the GL thread; volatile
     * makes every frame see the latest write.
     */
    private volatile float value;
    private final float[] matrix = new float[16];
    private GraphLineProgram program;
    private CurveMesh dial;
    private CurveMesh dot;
    private float aspectRatio = 1f;

    public KnobRenderer(Context context, float min, float max) {
        this.context = context;
        this.min = min;
        this.max = max;
        this.value = min;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        program = new GraphLineProgram(context);
        dial = new CurveMesh(SEGMENTS);
        dot = new CurveMesh(SEGMENTS);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Both meshes and the dot's path divide x by this, e.g. 2 for a 200×100 surface, so
        // circles stay round.
        aspectRatio = (float) width / (float) height;
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        program.useProgram();

        Matrix.setIdentityM(matrix, 0);
        // CurveMesh's radius of 0.05 scaled by 18 gives a dial of radius 0.9, nearly filling the
        // surface's height.
        Matrix.scaleM(matrix, 0, DIAL_SCALE, DIAL_SCALE, 1f);
        program.setUniforms(matrix, Colors.BLACK);
        dial.update(aspectRatio, SEGMENTS);
        dial.bindData(program);
        dial.draw();

        // A value halfway between min and max gives 0 degrees, with the dot straight up at (0,
        // 0.65); at min, −150 degrees puts it at (−0.325 / aspectRatio, −0.563), lower left.
        double angle = Math.toRadians(-150 + 300 * (value - min) / (max - min));
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, (float) (DOT_DISTANCE * Math.sin(angle) / aspectRatio), (float) (DOT_DISTANCE * Math.cos(angle)), 0f);
        // The scale applies before the translation, so the dot keeps radius 0.1 wherever it moves.
        Matrix.scaleM(matrix, 0, 2f, 2f, 1f);
        program.setUniforms(matrix, Colors.AMBER);
        dot.update(aspectRatio, SEGMENTS);
        dot.bindData(program);
        dot.draw();
    }
}
