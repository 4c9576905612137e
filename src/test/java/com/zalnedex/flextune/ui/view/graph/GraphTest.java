/*
 * Tests the equalizer graph. GraphRenderer band handles are picked by hover, moved by drag and
 * reported to a change listener after release, kept within band and gain limits. Points set by
 * band index read back as frequency and gain lists. X-axis labels are filled from the values the
 * overlay grid reports. In the controls layout, tapping the status area shows the product info
 * panel and tapping the graph hides it. GraphScaling converts hertz and decibels to positions, so
 * the test can work in audio units.
 */
package com.zalnedex.flextune.ui.view.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.zalnedex.flextune.R;
import com.zalnedex.flextune.ui.view.graph.gl.objects.OverlayRenderer;
import com.zalnedex.flextune.ui.view.graph.opengl.model.Band;
import com.zalnedex.flextune.ui.view.graph.util.GraphScaling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {
    /**
     * setup creates, starts and resumes a FragmentActivity, which supplies the Context and the
     * layout inflater.
     */
    private final Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void draggingAHandleReportsItsBandOnRelease() {
        GraphRenderer renderer = new GraphRenderer(activity);
        float[] reported = new float[3];
        // The band index arrives as an int and is stored in the float array beside frequency and
        // gain, so all three can be checked with tolerances.
        renderer.setChangeListener((index, frequency, gain) -> {
            reported[0] = index;
            reported[1] = frequency;
            reported[2] = gain;
        });
        // Hovering at 700 Hz selects band 2's handle. The drag to 850 Hz and 6 dB is read from the
        // listener after releaseSelected.
        renderer.updateHover(GraphScaling.frequencyToX(700), 0f);
        renderer.dragSelected(GraphScaling.frequencyToX(850), GraphScaling.gainToY(6f));
        renderer.releaseSelected();
        assertEquals(2, reported[0], 0f);
        assertEquals(850f, reported[1], 1f);
        assertEquals(6f, reported[2], 0.01f);

        // A handle stays inside its own band's range and the gain limits.
        renderer.updateHover(GraphScaling.frequencyToX(850), GraphScaling.gainToY(6f));
        // Dragging toward 5000 Hz and y 1 is clamped: band 2 stops at 1000 Hz and the gain at 15,
        // the limit in force before setLimits.
        renderer.dragSelected(GraphScaling.frequencyToX(5000), 1f);
        renderer.releaseSelected();
        assertEquals(1000f, reported[1], 1f);
        assertEquals(15f, reported[2], 0.01f);
        // setLimits narrows the gain range to ±12, so the same drag to the top now stops at 12.
        renderer.setLimits(new Band(-12f, GraphScaling.gainToY(-12f)), new Band(12f, GraphScaling.gainToY(12f)));
        renderer.updateHover(GraphScaling.frequencyToX(1000), 1f);
        renderer.dragSelected(GraphScaling.frequencyToX(900), 1f);
        renderer.releaseSelected();
        assertEquals(12f, reported[2], 0.01f);
    }

    @Test
    public void pointsSetAreReadBackAsFrequenciesAndGains() {
        GraphRenderer renderer = new GraphRenderer(activity);
        // setPoint takes a band index, a frequency as a short and a gain. Bands not set keep their
        // starting values, as band 2 still reads 700 Hz.
        renderer.setPoint((byte) 1, (short) 180, 3f);
        renderer.setPoint((byte) 4, (short) 9000, -6f);
        assertEquals(180f, renderer.getBandFrequencies().get(1), 0f);
        assertEquals(9000f, renderer.getBandFrequencies().get(4), 0f);
        assertEquals(3f, renderer.getBandGains().get(1), 0.001f);
        assertEquals(-6f, renderer.getBandGains().get(4), 0.001f);
        assertEquals(700f, renderer.getBandFrequencies().get(2), 0f);
    }

    @Test
    public void xLabelsFromTheGridShowTheLabelledFrequencies() {
        XAxisLabels labels = new XAxisLabels(activity, null);
        List<String> shown = new ArrayList<>();
        // The overlay sends its grid values when the listener is set, without any drawing, and
        // only the x values are passed on to the labels.
        new OverlayRenderer().setListener(new AxisValuesListener() {
            @Override
            public void onYValuesChanged(List<Band> yAxisValues) {
            }

            @Override
            public void onXValuesChanged(List<Band> xAxisValues) {
                labels.setGlCoordinateValueList(xAxisValues);
            }
        });
        // Only visible label views are collected, in order, so hidden ones do not affect the
        // expected list of four labels.
        labels.textViews.stream().filter(v -> v.getVisibility() == View.VISIBLE).forEach(v -> shown.add(v.getText().toString()));
        assertEquals(List.of("20Hz", "100", "1k", "10k"), shown);
    }

    @Test
    public void statusTapShowsProductInfoAndGraphTapHidesIt() {
        View controls = LayoutInflater.from(activity).inflate(R.layout.fragment_controls, null);
        EqualizerGraphContainer graph = controls.findViewById(R.id.equalizer_graph_container);
        graph.setActivity((FragmentActivity) activity);
        View info = graph.findViewById(R.id.modal_product_info);

        // Clicking the status layout shows the info panel. A click on the container sets it
        // INVISIBLE, not GONE.
        graph.findViewById(R.id.connectionStatusLayout).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        graph.performClick();
        assertEquals(View.INVISIBLE, info.getVisibility());

        // setModel puts the model name in the first entry of the product info list, whose adapter
        // holds four entries.
        graph.setModel("OESS 4.0");
        ListView list = graph.findViewById(R.id.product_info_listview);
        assertEquals("OESS 4.0", ((EqualizerGraphContainer.InfoEntry) list.getAdapter().getItem(0)).value);
        assertTrue(list.getAdapter().getCount() == 4);
    }
}
