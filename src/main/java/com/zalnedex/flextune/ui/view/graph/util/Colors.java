/*
 * RGBA colours with each component from 0 to 1 and alpha last.
 */
package com.zalnedex.flextune.ui.view.graph.util;

/**
 * RGBA colours handed to GraphLineProgram.setUniforms.
 */
public class Colors {
    public static final float[] BLACK = {0f, 0f, 0f, 1f};
    /**
     * Alphas below 1 only blend once GL blending is enabled.
     */
    public static final float[] WHITE_TRANSLUCENT = {1f, 1f, 1f, 0.35f};
    public static final float[] BLUE_TRANSLUCENT = {0.2f, 0.55f, 1f, 0.5f};
    public static final float[] YELLOW = {1f, 0.92f, 0.1f, 1f};
    public static final float[] AMBER = {1f, 0.75f, 0f, 1f};
}
