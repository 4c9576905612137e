package com.zalnedex.flextune.ui.view.graph.opengl.model;

/**
 * One grid line of the graph: the value it marks (Hz on the x axis, dB on the y axis), where it
 * lies in GL coordinates [-1, 1], and where its label was placed on screen.
 */
public class Band {
    private final float value;
    private final float glPosition;
    private int screenPosition;

    /**
     * A bare coordinate, as used for the default handle limits.
     */
    public Band(float glPosition) {
        this(glPosition, glPosition);
    }

    public Band(float value, float glPosition) {
        this.value = value;
        this.glPosition = glPosition;
    }

    public float getValue() {
        return value;
    }

    public float getGlPosition() {
        return glPosition;
    }

    public float getCoordinate() {
        return glPosition;
    }

    public void setScreenPosition(int screenPosition) {
        this.screenPosition = screenPosition;
    }

    public int getOffset() {
        return screenPosition;
    }
}
