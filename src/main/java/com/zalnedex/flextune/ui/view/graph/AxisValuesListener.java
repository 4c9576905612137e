package com.zalnedex.flextune.ui.view.graph;

import com.zalnedex.flextune.ui.view.graph.opengl.model.Band;

import java.util.List;

/**
 * This interface lists the two necesary functions needed to communicate
 * that there is an update on the values of the XAxisLabels or YAxisLabels
 */
public interface AxisValuesListener {
	/**
	 * EqualizerGraphContainer implements this and passes it to the renderer.
	 */
	void onYValuesChanged(List<Band> yAxisValues);
	void onXValuesChanged(List<Band> xAxisValues);
}
