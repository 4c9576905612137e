/*
 * Draws an equalizer graph with OpenGL ES 2.0 and keeps five draggable handles whose positions
 * drive the summed master curve. Touch code calls updateHover to mark handles under the pointer,
 * dragSelected to move them, and releaseSelected to report the result to the EqHandleDelegate.
 * setPoint and animatePoint place handles from frequency and gain values. Every position change
 * pushes the handle list into masterRenderer through updateBands. minX and maxX are shared between
 * these position updates and onDrawFrame, where they become the bounds of the yellow line. GL
 * objects exist only after onSurfaceCreated; masterRenderer is built at construction, so level and
 * point calls may come earlier.
 */
package com.zalnedex.flextune.ui.view.graph;

import android.animation.ValueAnimator;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zalnedex.flextune.ui.view.graph.gl.model.BandNode;
import com.zalnedex.flextune.ui.view.graph.opengl.model.Band;
import com.zalnedex.flextune.ui.view.graph.gl.objects.CurveMesh;
import com.zalnedex.flextune.ui.view.graph.gl.objects.GridRenderer;
import com.zalnedex.flextune.ui.view.graph.gl.objects.LineRenderer;
import com.zalnedex.flextune.ui.view.graph.gl.objects.MasterRenderer;
import com.zalnedex.flextune.ui.view.graph.gl.objects.OverlayRenderer;
import com.zalnedex.flextune.ui.view.graph.gl.programs.GraphLineProgram;
import com.zalnedex.flextune.ui.view.graph.util.Colors;
import com.zalnedex.flextune.ui.view.graph.util.GraphMath;
import com.zalnedex.flextune.ui.view.graph.util.GraphScaling;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GraphRenderer implements GLSurfaceView.Renderer {
    private final static String logTag = GraphRenderer.class.getSimpleName();

    // Model matrix handed to the shader program for each draw call
    private final float[] mvpMatrix = new float[16];

    private final Context context;
    private GridRenderer gridRenderer;
    private OverlayRenderer overlayRenderer;
    private LineRenderer lineRenderer;
    private GraphLineProgram shaderProgram;

    private float minX;
    private float maxX;


    private boolean showSecondary = true;
    private List<Float> floatHistory = new ArrayList<Float>();
    private AxisValuesListener axisValuesListener;
    private boolean pointDragged;
    private boolean showPoints = true;
    private List<Band> bands = new ArrayList<>();
    private EqHandleDelegate changeListener;
    private int hoverIndex = -1;
    /**
     * Index of the last handle found under the pointer. -1 at first and after a release.
     */
    private int selectedIndex = -1;
    private Band upperLimit = new Band(1f);
    private Band lowerLimit = new Band(-1f);

    /**
     * Five handles in fixed order. Indices 0–4 are the ones used by animatePoint, setPoint, the
     * two getters and onBandUpdated, and both getters read exactly these five.
     */
    public List<BandNode> bandPoints = new ArrayList<BandNode>() {{
        add(new BandNode(new CurveMesh(32), false, 50f, 40f, 70f));
        add(new BandNode(new CurveMesh(32), false, 200f, 150f, 250f));
        add(new BandNode(new CurveMesh(32), false, 700f, 600f, 1000f));
        add(new BandNode(new CurveMesh(32), false, 3000f, 2500f, 4000f));
        add(new BandNode(new CurveMesh(32), false, 10000f, 8000f, 14000f));
    }};
    private MasterRenderer masterRenderer = new MasterRenderer();

    public GraphRenderer(Context context) {
        this.context = context;
    }

    /**
     * Call this after any handle or level change so the master curve is rebuilt from the current
     * handle positions.
     */
    private void updateBands() {
        masterRenderer.setPoints(bandPoints);
    }

    /**
     * Example: clamp(1.3, -1, 1) returns 1 and clamp(-0.2, -1, 1) returns -0.2.
     */
    private float clamp(float v, float min, float max) {
        return Math.min(max, Math.max(v, min));
    }

    /**
     * Runs only from onSurfaceCreated, so the listener reaches the overlay only if
     * setAxisValuesListener was called before the surface was created.
     */
    private void applyListener() {
        if (axisValuesListener != null)
            overlayRenderer.setListener(axisValuesListener);
    }

    private void resetMatrix() {
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    /**
     * Resets before translating, so each handle's offset replaces the previous handle's offset
     * instead of adding to it.
     */
    private void translateMatrix(float x, float y, float z) {
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.translateM(mvpMatrix, 0, x, y, z);
    }

    public void setMasterLevel(float level) {
        masterRenderer.setLevel(level);
        updateBands();
    }

    /**
     * Over 1000 ms, gain is interpolated in gain units and frequency in Hz before conversion to X.
     * The start values are read from the node again on every update, not captured once. Passing
     * frequency -1 targets the band's default frequency. X is clamped to the node's own frequency
     * range and Y to the lower and upper limit coordinates.
     */
    public void animatePoint(byte point, short frequency, float gain) {
        // Clearing the flag changes how lineRenderer treats the bounds on the next frame.
        pointDragged = false;
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                BandNode pointA = bandPoints.get(point);
                // -1 means "use the band's default frequency"
                float frequencyToUse = frequency == -1 ? pointA.getDefaultFrequency() : frequency;

                minX = GraphScaling.frequencyToX(pointA.getMinFrequency());
                maxX = GraphScaling.frequencyToX(pointA.getMaxFrequency());

                float t = (Float) valueAnimator.getAnimatedValue();

                float gainT = GraphScaling.map(t, 0, 1, pointA.getGain(), gain);
                float magT = GraphScaling.frequencyToX(GraphScaling.map(t, 0, 1, pointA.getFrequency(), frequencyToUse));
                float rotT = GraphScaling.gainToY(gainT);

                pointA.setPosition(new GraphMath.GraphPoint(clamp(magT, minX, maxX), clamp(rotT, lowerLimit.getCoordinate(), upperLimit.getCoordinate())));
                bandPoints.set(point, pointA);
                updateBands();
            }
        });
        va.setDuration(1000);
        va.start();
    }

    /**
     * The immediate form of animatePoint: the same conversion and clamping, with no interpolation
     * and no -1 default handling.
     */
    public void setPoint(byte point, short frequency, float gain) {
        pointDragged = false;
        BandNode pointA = bandPoints.get(point);

        minX = GraphScaling.frequencyToX(pointA.getMinFrequency());
        maxX = GraphScaling.frequencyToX(pointA.getMaxFrequency());

        float magT = GraphScaling.frequencyToX(frequency);

        float rotT = GraphScaling.gainToY(gain);
        pointA.setPosition(new GraphMath.GraphPoint(clamp(magT, minX, maxX), clamp(rotT, lowerLimit.getCoordinate(), upperLimit.getCoordinate())));
        bandPoints.set(point, pointA);
        updateBands();
    }

    /**
     * Frequencies are rounded to whole numbers, so 49.6 becomes 50.0.
     */
    public ArrayList<Float> getBandFrequencies() {
        return new ArrayList<Float>() {{
            add((float) Math.round(bandPoints.get(0).getFrequency()));
            add((float) Math.round(bandPoints.get(1).getFrequency()));
            add((float) Math.round(bandPoints.get(2).getFrequency()));
            add((float) Math.round(bandPoints.get(3).getFrequency()));
            add((float) Math.round(bandPoints.get(4).getFrequency()));
        }};
    }

    public ArrayList<Float> getBandGains() {
        return new ArrayList<Float>() {{
            add(bandPoints.get(0).getGain());
            add(bandPoints.get(1).getGain());
            add(bandPoints.get(2).getGain());
            add(bandPoints.get(3).getGain());
            add(bandPoints.get(4).getGain());
        }};
    }

    /**
     * Points with |x| or |y| above 1 are ignored. Every node marked selected by updateHover moves
     * to the clamped point, and minX/maxX end up holding the range of the last selected node.
     */
    public void dragSelected(float x, float y) {
        if (!(Math.abs(x) <= 1 && Math.abs(y) <= 1))
            return;

        for (int i = 0; i < bandPoints.size(); i++) {
            BandNode pointA = bandPoints.get(i);
            if (pointA.isSelected()) {
                // The position before the move is stored first, so the node keeps its previous
                // location.
                pointA.setLastPosition(pointA.getPosition());
                pointDragged = true;

                minX = GraphScaling.frequencyToX(pointA.getMinFrequency());
                maxX = GraphScaling.frequencyToX(pointA.getMaxFrequency());

                pointA.setPosition(new GraphMath.GraphPoint(clamp(x, minX, maxX), clamp(y, lowerLimit.getCoordinate(), upperLimit.getCoordinate())));
                bandPoints.set(i, pointA);
                updateBands();
            }
        }

    }

    /**
     * Each node is selected only when the point lies within 0.18 of its position, so earlier
     * selections are cleared. selectedIndex takes the last matching index but is left unchanged
     * when nothing matches.
     */
    public void updateHover(float x, float y) {
        for (int i = 0; i < bandPoints.size(); i++) {
            BandNode pointA = bandPoints.get(i);
            boolean inside = GraphMath.contains(new GraphMath.CircleArea(pointA.getPosition(), .18f), new GraphMath.GraphPoint(x, y));
            pointA.setSelected(inside);
            if (inside)
                selectedIndex = i;
        }
    }

    /**
     * The delegate receives the selected node's final frequency and gain once. selectedIndex is
     * cleared even when no delegate is set.
     */
    public void releaseSelected() {
        if (selectedIndex >= 0) {
            if (changeListener != null) {
                float frequency = bandPoints.get(selectedIndex).getFrequency();
                float gain = bandPoints.get(selectedIndex).getGain();
                changeListener.onBandUpdated(selectedIndex, frequency, gain);
            }
            selectedIndex = -1;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The handle loop leaves a translation in the matrix, so the matrix is reset before the
        // unshifted layers are drawn.
        resetMatrix();

        // Layers are drawn back to front: grid, optional overlay, blended master curve, bounds
        // line, then handles on top.
        shaderProgram.useProgram();
        shaderProgram.setUniforms(mvpMatrix, Colors.BLACK);
        gridRenderer.bindData(shaderProgram);
        gridRenderer.draw();
        // Second Curves
        if (showSecondary) {
            shaderProgram.enableBlend();
            shaderProgram.setUniforms(mvpMatrix, Colors.WHITE_TRANSLUCENT);
            overlayRenderer.bindData(shaderProgram);
            overlayRenderer.draw();
            shaderProgram.disableBlend();
        }

        shaderProgram.enableBlend();
        shaderProgram.setUniforms(mvpMatrix, Colors.BLUE_TRANSLUCENT);
        masterRenderer.bindData(shaderProgram);
        masterRenderer.draw();
        shaderProgram.disableBlend();

        shaderProgram.setUniforms(mvpMatrix, Colors.YELLOW);
        // The width is restored to 1 after the line so that later frames draw the grid and curves
        // at the normal width.
        GLES20.glLineWidth(3f);
        // The bounds are the frequency range of the last handle that was set, animated or dragged;
        // after surface creation they start at -1 to 1.
        lineRenderer.setBounds(new ArrayList<Float>() {{
            add(minX);
            add(maxX);
        }}, pointDragged);
        lineRenderer.bindData(shaderProgram);
        lineRenderer.draw();
        GLES20.glLineWidth(1f);

        if (showPoints) {
            for (int i = 0; i < bandPoints.size(); i++) {
                translateMatrix(bandPoints.get(i).getPosition().x, bandPoints.get(i).getPosition().y, 0f);
                shaderProgram.setUniforms(mvpMatrix, Colors.AMBER);
                bandPoints.get(i).getMesh().bindData(shaderProgram);
                // The mesh is updated with the current aspect ratio on every frame, so a resize
                // takes effect on the next draw.
                bandPoints.get(i).getMesh().update(aspectRatio, 32);
                bandPoints.get(i).getMesh().draw();
            }
        }
    }

    /**
     * Stays 0 until onSurfaceChanged runs. Example: 1080 by 540 gives 2.0.
     */
    float aspectRatio;

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        aspectRatio = (float) width / (float) height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 0.0f);
        gridRenderer = new GridRenderer();
        overlayRenderer = new OverlayRenderer();

        shaderProgram = new GraphLineProgram(context);
        lineRenderer = new LineRenderer();
        minX = -1;
        maxX = 1;
        pointDragged = false;
        updateBands();
        applyListener();
    }

    /**
     * Only stores the listener; applyListener passes it on during onSurfaceCreated.
     */
    public void setAxisValuesListener(AxisValuesListener listener) {
        axisValuesListener = listener;
    }

    public void setChangeListener(EqHandleDelegate listener) {
        changeListener = listener;
    }

    public void setShowPoints(boolean showPoints) {
        this.showPoints = showPoints;
    }

    public void setShowSecondary(boolean showSecondary) {
        this.showSecondary = showSecondary;
    }

    /**
     * Stores the list. The stream call requires a band whose value is exactly 20, otherwise get()
     * throws NoSuchElementException.
     */
    public void setBands(List<Band> bands) {
        this.bands = bands;
        Band zero = bands.stream().filter(b -> b.getValue() == 20f).findFirst().get();
    }

    /**
     * These bands' coordinates bound the Y clamp in setPoint, animatePoint and dragSelected.
     */
    public void setLimits(Band lower, Band upper) {
        lowerLimit = lower;
        upperLimit = upper;
    }

    /**
     * Eases the master level to the target over 500 ms. Because the start is read back from
     * masterRenderer on every update, the curve moves from wherever the level is at that moment.
     */
    public void animateMasterLevel(float level) {
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float t = GraphScaling.map((Float) valueAnimator.getAnimatedValue(), 0, 1, masterRenderer.getLevel(), level);
                masterRenderer.setLevel(t);
                updateBands();
            }
        });
        va.setDuration(500);
        va.start();
    }
}
