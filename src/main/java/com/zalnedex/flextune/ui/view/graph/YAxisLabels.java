/*
 * Builds one horizontal label per Y-axis Band, placing each Band's GL position onto a pixel row
 * inside the view's height.
 */
package com.zalnedex.flextune.ui.view.graph;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.zalnedex.flextune.ui.view.graph.opengl.model.Band;
import com.zalnedex.flextune.ui.view.graph.util.GraphScaling;

import java.util.ArrayList;
import java.util.List;

/**
 * This custom view displays the text for the
 * y axis graph, these text views are positioned in order
 * to match the scale of the opengl view of the EQ Graph.
 */
public class YAxisLabels extends AbstractAxisLabels {
	private static final String TAG4 = YAxisLabels.class.getSimpleName();

	public YAxisLabels(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void updateLabels() {
		float height = bottom - top;
		float offset = 0.05f;

		// The usable height is 95% of the view, leaving a 2.5% margin at each end; top 100 and
		// bottom 500 give a height of 400 and scaled edges of 110 and 490.
		float heightOffset = height * (1 - offset);

		Log.v(TAG4, "height: " + height + " scaledHeight: " + heightOffset);

		float scaledTopEdge = top + ((height - heightOffset) / 2);
		float scaledBottomEdge = bottom - ((height - heightOffset) / 2);

		Log.v(TAG4, "top: " + top + " scaledTopEdge: " + scaledTopEdge);

		for (int i = 0; i < glCoordinateValues.size(); i++) {

			if (top != 0 && bottom != 0) {
				// GL 0.95 maps to the scaled top edge and -0.95 to the scaled bottom edge, so
				// larger values sit higher. This step is skipped while top or bottom is still 0.
				float yScaledValue = GraphScaling.remap(glCoordinateValues.get(i).getGlPosition(), 1 - offset, -(1 - offset), scaledTopEdge, scaledBottomEdge);
				glCoordinateValues.get(i).setScreenPosition((int) yScaledValue);
			}

			List<Band> tempList = new ArrayList<>();
			tempList.add(glCoordinateValues.get(i));
			// Every label after the first also receives the previous Band.
			if (i > 0 )
				tempList.add(glCoordinateValues.get(i - 1));

			TextView tempText = GraphLabelFactory.createHorizontalLabel(tempList, context, top, true);
			textViews.add(tempText);
		}
	}

}
