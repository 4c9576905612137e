/*
 * Builds small white 8sp axis-label TextViews for the graph from a list of bands: a frequency
 * label pushed sideways by a left margin, and a plain numeric label pushed down by a top margin.
 * Each label takes its text from the first band's value and its margin from the offset gap between
 * the first two bands, or from the first band's offset and the dimension when only one band is
 * given.
 */
package com.zalnedex.flextune.ui.view.graph;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnedex.flextune.ui.view.graph.opengl.model.Band;

import java.util.List;

public class GraphLabelFactory {

    static TextView createVerticalLabel(List<Band> bands, Context context, int dimension, boolean eq) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT ,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The value is cast to int before formatting, so 62.5 becomes "62".
        textView.setText(formatFrequency((int)bands.get(0).getValue()));
        textView.setTextSize(8);
        textView.setTextAlignment(LinearLayout.TEXT_ALIGNMENT_CENTER);
        textView.setTextColor(Color.WHITE);
        // INVISIBLE rather than GONE keeps the label's width in the layout, so neighbouring labels
        // keep their positions.
        if (!eq)
            textView.setVisibility(View.INVISIBLE);

        // Example: offsets 500 and 300 give 500 - 300 - 100 = 100. A single band at offset 400
        // with dimension 300 gives 400 - 300 - 50 = 50. An empty list throws on get(0).
        int margins = bands.size() > 1 ? bands.get(0).getOffset() - bands.get(1).getOffset() -100 : bands.get(0).getOffset() - dimension - 50;
        params.width = 100;
        params.setMargins(margins, 0, 0, 0);

        textView.setLayoutParams(new LinearLayout.LayoutParams(params));
        return textView;
    }

    static TextView createHorizontalLabel(List<Band> bands, Context context, int dimension, boolean eq) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        textView.setText(String.valueOf((int) bands.get(0).getValue()));
        textView.setTextSize(8);
        textView.setTextAlignment(LinearLayout.TEXT_ALIGNMENT_CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setGravity(Gravity.CENTER);
        if (!eq)
            textView.setVisibility(View.INVISIBLE);

        // Same rule as the vertical label with doubled constants: offsets 900 and 500 give 900 -
        // 500 - 200 = 200, matching the fixed 200 height.
        int margins = bands.size() > 1 ? bands.get(0).getOffset() - bands.get(1).getOffset() -200 : bands.get(0).getOffset() - dimension - 100;
        params.height = 200;
        params.setMargins(0, margins, 0, 0);

        textView.setLayoutParams(new LinearLayout.LayoutParams(params));
        return textView;
    }

    /**
     * Only exactly 20 gets the "Hz" suffix. At 1000 and above, integer division truncates, so 1500
     * becomes "1k". Anything else, such as 999, is printed bare.
     */
    static String formatFrequency(int frequency) {
        String label = String.valueOf(frequency);
        if (frequency == 20)
            label = frequency + "Hz";
        else if (frequency >= 1000)
            label = (frequency / 1000) + "k";
        return label;
    }
}
