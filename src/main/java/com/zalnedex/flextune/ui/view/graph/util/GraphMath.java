/*
 * Immutable points in GL coordinates and circular hit areas, with a test for whether a point falls
 * in a circle.
 */
package com.zalnedex.flextune.ui.view.graph.util;

/**
 * Points and hit areas in GL coordinates.
 */
public class GraphMath {
    public static class GraphPoint {
        public final float x;
        public final float y;

        public GraphPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class CircleArea {
        final GraphPoint center;
        final float radius;

        public CircleArea(GraphPoint center, float radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    /**
     * True on the edge too.
     */
    public static boolean contains(CircleArea area, GraphPoint point) {
        float dx = point.x - area.center.x;
        float dy = point.y - area.center.y;
        // Squared distances avoid a square root; centre (0, 0), radius 0.1 and point (0.03, 0.04)
        // give 0.0025 ≤ 0.01, so the point is inside.
        return dx * dx + dy * dy <= area.radius * area.radius;
    }
}
