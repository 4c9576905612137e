package com.zalnedex.flextune.ui.view.graph;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

/**
 * GlSurfaceView that hosts the OpenGL view of the EQ Graph.
 */
public class GraphGlSurfaceView extends GLSurfaceView {
	private static final String TAG = GraphGlSurfaceView.class.getSimpleName();

	/**
	 * Constructor used for layout inflation. It logs each instance created.
	 */
	public GraphGlSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.v(TAG,String.valueOf(this));
	}
}
