/*
 * A GLSurfaceView that a layout can declare by name; it adds nothing beyond the base view.
 */
package com.zalnedex.flextune.ui.view.knob;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * GlSurfaceView that hosts a KnobRenderer.
 */
public class KnobGlSurfaceView extends GLSurfaceView {
    public KnobGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
