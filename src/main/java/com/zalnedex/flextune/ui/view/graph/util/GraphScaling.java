package com.zalnedex.flextune.ui.view.graph.util;

/**
 * Converts between the graph's values and GL coordinates: frequency on a log scale from 10 Hz
 * (x = -1) to 20 kHz (x = 1), gain linearly from -15 dB (y = -1) to +15 dB (y = 1).
 */
public class GraphScaling {
    private static final double LOG_MIN_FREQUENCY = Math.log10(10);
    private static final double LOG_MAX_FREQUENCY = Math.log10(20000);
    private static final float MAX_GAIN = 15f;

    public static float frequencyToX(float frequency) {
        return (float) (2 * (Math.log10(frequency) - LOG_MIN_FREQUENCY) / (LOG_MAX_FREQUENCY - LOG_MIN_FREQUENCY) - 1);
    }

    public static float xToFrequency(float x) {
        return (float) Math.pow(10, LOG_MIN_FREQUENCY + (x + 1) / 2 * (LOG_MAX_FREQUENCY - LOG_MIN_FREQUENCY));
    }

    public static float gainToY(float gain) {
        return gain / MAX_GAIN;
    }

    public static float yToGain(float y) {
        return y * MAX_GAIN;
    }

    /**
     * Linear interpolation: value at inMin gives outMin, at inMax gives outMax.
     */
    public static float map(float value, float inMin, float inMax, float outMin, float outMax) {
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    public static float remap(float value, float inMin, float inMax, float outMin, float outMax) {
        return map(value, inMin, inMax, outMin, outMax);
    }
}
