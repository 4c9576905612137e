/*
 * Holds one draggable equalizer handle: its circle mesh, its selection flag, its frequency limits
 * and its place on the graph in GL coordinates. Frequency and gain are not stored; each getter
 * converts the current position through GraphScaling, so replacing the position is how a handle
 * moves. The limits are kept for callers, and no setter here clamps to them.
 */
package com.zalnedex.flextune.ui.view.graph.gl.model;

import com.zalnedex.flextune.ui.view.graph.gl.objects.CurveMesh;
import com.zalnedex.flextune.ui.view.graph.util.GraphMath;
import com.zalnedex.flextune.ui.view.graph.util.GraphScaling;

/**
 * One equalizer handle. Its frequency and gain are read from where it stands on the graph, so
 * they always match what is drawn.
 */
public class BandNode {
    private final CurveMesh mesh;
    private boolean selected;
    private final float defaultFrequency;
    private final float minFrequency;
    private final float maxFrequency;
    private GraphMath.GraphPoint position;
    private GraphMath.GraphPoint lastPosition;

    /**
     * Starts at the default frequency with a gain of 0.
     */
    public BandNode(CurveMesh mesh, boolean selected, float defaultFrequency, float minFrequency, float maxFrequency) {
        this.mesh = mesh;
        this.selected = selected;
        this.defaultFrequency = defaultFrequency;
        this.minFrequency = minFrequency;
        this.maxFrequency = maxFrequency;
        // For a 700 Hz default, x = 2·(log10 700 − 1)/(log10 20000 − 1) − 1 ≈ 2·1.845/3.301 − 1 ≈
        // 0.118, and a gain of 0 gives y = 0.
        this.position = new GraphMath.GraphPoint(GraphScaling.frequencyToX(defaultFrequency), GraphScaling.gainToY(0f));
        this.lastPosition = position;
    }

    public CurveMesh getMesh() {
        return mesh;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public float getDefaultFrequency() {
        return defaultFrequency;
    }

    public float getMinFrequency() {
        return minFrequency;
    }

    public float getMaxFrequency() {
        return maxFrequency;
    }

    public GraphMath.GraphPoint getPosition() {
        return position;
    }

    public void setPosition(GraphMath.GraphPoint position) {
        this.position = position;
    }

    public void setLastPosition(GraphMath.GraphPoint lastPosition) {
        this.lastPosition = lastPosition;
    }

    public float getFrequency() {
        return GraphScaling.xToFrequency(position.x);
    }

    /**
     * Gain is y × 15, so y = 0.4 reads as 6 dB.
     */
    public float getGain() {
        return GraphScaling.yToGain(position.y);
    }
}
