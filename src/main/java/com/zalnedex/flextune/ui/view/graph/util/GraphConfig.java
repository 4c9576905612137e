package com.zalnedex.flextune.ui.view.graph.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The graph's grid: a line at 10, 20 ... 90, 100, 200 ... 20000 Hz and every 3 dB from -15 to
 * +15. Only the frequencies listed in frequencies get a visible label.
 */
public class GraphConfig {
    public static final List<Float> frequencies = Arrays.asList(20f, 100f, 1000f, 10000f);

    public static List<Float> gridFrequencies() {
        List<Float> grid = new ArrayList<>();
        for (float decade = 10; decade <= 1000; decade *= 10) {
            for (int step = 1; step < 10; step++) {
                grid.add(decade * step);
            }
        }
        grid.add(10000f);
        grid.add(20000f);
        return grid;
    }

    public static List<Float> gridGains() {
        List<Float> grid = new ArrayList<>();
        for (int gain = -15; gain <= 15; gain += 3) {
            grid.add((float) gain);
        }
        return grid;
    }
}
