/*
 * Drives Knob and KnobContainer under Robolectric with synthetic touch drags from drag. Each knob
 * callback is recorded in order in percents and ends, and the tests check the last percent, the
 * endTracking flags, square measuring, clamping at the stop, and the container's label and
 * delegate.
 */
package com.zalnedex.flextune.ui.view.knob;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalnedex.flextune.Knob;
import com.zalnedex.flextune.R;
import com.zalnedex.flextune.stubs.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KnobTest {
    private final List<Double> percents = new ArrayList<>();
    private final List<Boolean> ends = new ArrayList<>();

    /**
     * Drags around the view's centre from its top by the given degrees (clockwise when positive)
     * in steps that miss the axes, then lifts.
     */
    public static void drag(View view, int degrees) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // For a 200 by 200 view, this is a circle of radius 50 around (100, 100), starting at its
        // top point.
        float r = Math.min(cx, cy) / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy - r, 0));
        // Angles run 5, 15, 25 and so on, clamped to the requested size. For 90 the steps are 5 to
        // 85 and then 90, because a = 95 is still below 100.
        for (int a = 5; a < Math.abs(degrees) + 10; a += 10) {
            // The sign picks the direction: a positive angle moves right from the top, which is
            // clockwise on screen.
            double rad = Math.toRadians(Math.signum(degrees) * Math.min(a, Math.abs(degrees)));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                    (float) (cx + r * Math.sin(rad)), (float) (cy - r * Math.cos(rad)), 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, cy, 0));
    }

    private Knob knob() {
        // Without measure and layout, getWidth and getHeight are zero and drag would touch one
        // point only.
        Knob knob = new Knob(Robolectric.buildActivity(Activity.class).setup().get(), null);
        knob.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        knob.layout(0, 0, 200, 200);
        // Stores each reported percent and its endTracking flag, in arrival order.
        knob.setKnobPositionInterface((percent, endTracking) -> {
            percents.add(percent);
            ends.add(endTracking);
        });
        return knob;
    }

    @Test
    public void quarterTurnReportsItsPercentOnRelease() {
        drag(knob(), 90);
        // The release reports 0.3 and ends tracking, while the first callback doesn't end it.
        assertEquals(0.3, percents.get(percents.size() - 1), 0.001);
        assertEquals(true, ends.get(ends.size() - 1));
        assertEquals(false, ends.get(0));
    }

    @Test
    public void aLooseSideShrinksToKeepTheKnobSquare() {
        Knob knob = new Knob(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // The width is fixed at 200 and the height may go up to 300, so the knob takes 200 to stay
        // square.
        knob.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        assertEquals(200, knob.getMeasuredHeight());
    }

    @Test
    public void turnStopsAtMaxAngle() {
        // The drag goes past the stop, so the final percent clamps at 1.0.
        drag(knob(), 345);
        assertEquals(1.0, percents.get(percents.size() - 1), 0.001);
    }

    @Test
    public void containerShowsTheTurnAndTellsItsListenerOnceOnRelease() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.fragment_controls);
        KnobContainer bass = activity.findViewById(R.id.bass_knob);
        List<Float> told = new ArrayList<>();
        bass.setDelegate(told::add);
        StartApp.settle(50);
        // Finds the label by position, as the third child of the container's first child, so a
        // layout change breaks this.
        TextView value = (TextView) ((ViewGroup) bass.getChildAt(0)).getChildAt(2);

        drag(bass.findViewById(R.id.knob), 60);
        StartApp.settle(50);
        assertEquals(1, told.size());
        assertEquals(2.2f, told.get(0), 0.01f);
        assertEquals("2.2", value.getText().toString());

        // Setting the value from code updates the label but doesn't call the delegate, so told
        // keeps one entry.
        bass.setValue(9f);
        StartApp.settle(50);
        assertEquals("9.0", value.getText().toString());
        assertEquals(1, told.size());
    }
}
