/*
 * Base LinearLayout for the axis label strips. A subclass's updateLabels turns the Band list from
 * setGlCoordinateValueList into TextViews appended to textViews, and addLabelsToLayout then
 * attaches them and marks the build complete. The edges recorded in onLayout give subclasses the
 * pixel span to place labels in, and they stay 0 until the first layout pass.
 * removeLabelsFromLayout detaches and empties the list, so the next update builds from scratch.
 */
package com.zalnedex.flextune.ui.view.graph;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnedex.flextune.ui.view.graph.opengl.model.Band;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides a common interface, where each child of the AbstractAxisLabel class needs to
 * implement a method that builds the TextViews of their respective labels
 */
public abstract class AbstractAxisLabels extends LinearLayout {
	private static final String TAG = AbstractAxisLabels.class.getSimpleName();

	protected List<Band> glCoordinateValues;
	protected List<TextView> textViews = new ArrayList<>();

	protected Context context;

	protected int left = 0;
	protected int right = 0;
	protected int top = 0;
	protected int bottom = 0;

	/**
	 * True only between addLabelsToLayout and removeLabelsFromLayout; callers check it so the same
	 * views are not attached twice.
	 */
	protected boolean textViewsBuildComplete = false;

	public AbstractAxisLabels(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void addLabelsToLayout() {
		for (TextView view: textViews)
			this.addView(view);

		textViewsBuildComplete = true;
	}

	public void removeLabelsFromLayout() {
		for (TextView view: textViews)
			this.removeView(view);

		textViews.clear();
		textViewsBuildComplete = false;
	}

	public abstract void updateLabels();

	public boolean getTextViewsBuildComplete() {
		return textViewsBuildComplete;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		this.left = l;
		this.right = r;
		this.top = t;
		this.bottom = b;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the full spec sizes whatever the spec mode, so the strip fills whatever space its
		// parent offers.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int totalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		final int totalHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(totalWidth, totalHeight);
	}

	public void setGlCoordinateValueList(List<Band> list) {
		glCoordinateValues = list;
		// Labels are rebuilt at once on the calling thread, from the same Band objects that were
		// passed in.
		updateLabels();
	}

}
