/*
 * Builds one vertical label per X-axis Band, first turning the Band's GL position into a
 * horizontal pixel position once layout has given the view its edges.
 */
package com.zalnedex.flextune.ui.view.graph;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.zalnedex.flextune.ui.view.graph.opengl.model.Band;
import com.zalnedex.flextune.ui.view.graph.util.GraphConfig;
import com.zalnedex.flextune.ui.view.graph.util.GraphScaling;

import java.util.ArrayList;
import java.util.List;

/**
 * This custom view displays the text for the
 * x axis graph, these text views are positioned in order
 * to match the scale of the opengl view of the EQ Graph.
 */
public class XAxisLabels extends AbstractAxisLabels {
	private static final String TAG = XAxisLabels.class.getSimpleName();

	public XAxisLabels(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void updateLabels() {
		Log.v(TAG, "xSize of textViewList: " + textViews.size());

		float xRemappedValue = 0;
		boolean lastItem;
		float remapThreshold = 1;

		for (int i = 0; i < glCoordinateValues.size(); i++) {
			float xNdcValue = glCoordinateValues.get(i).getValue();

			// True when the Band's value exactly equals one of GraphConfig.frequencies, compared
			// as floats with ==.
			lastItem = GraphConfig.frequencies.stream().anyMatch(value -> value == xNdcValue);

			if (left != 0 && right != 0) {
				// With remapThreshold at 1, the target range is exactly left to right, so GL -1
				// lands at left and GL 1 at right. Before layout, both edges are 0 and screen
				// positions are left unset.
				xRemappedValue = GraphScaling.remap(glCoordinateValues.get(i).getGlPosition(), -1, 1, left / Math.abs(-remapThreshold), right * Math.abs(remapThreshold));
				glCoordinateValues.get(i).setScreenPosition((int) xRemappedValue);
			}

			List<Band> tempList = new ArrayList<>();
			tempList.add(glCoordinateValues.get(i));
			// A Band whose value exceeds 10 is passed along with the previous Band as a second
			// entry.
			if (glCoordinateValues.get(i).getValue() > 10)
				tempList.add(glCoordinateValues.get(i - 1));

			TextView tempText = GraphLabelFactory.createVerticalLabel(tempList, context, left, lastItem);
			textViews.add(tempText);
		}
	}

}
