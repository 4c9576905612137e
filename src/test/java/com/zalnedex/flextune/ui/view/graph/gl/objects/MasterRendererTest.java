/*
 * Checks that MasterRenderer, rebuilt from a list of BandNode points by setPoints, reads each
 * band's height at that band's frequency, and that raising the level with setLevel lifts the curve
 * beside a peak. Heights are read straight from the renderer's vertex array through heightAt.
 */
package com.zalnedex.flextune.ui.view.graph.gl.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnedex.flextune.ui.view.graph.gl.model.BandNode;
import com.zalnedex.flextune.ui.view.graph.util.GraphMath;
import com.zalnedex.flextune.ui.view.graph.util.GraphScaling;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class MasterRendererTest {
    /** The curve's height at the sample nearest x. */
    private static float heightAt(MasterRenderer curve, float x) {
        // Treats vertices as groups of four floats, with x first and height fourth. The sample
        // with the closest x wins, and a tie keeps the earlier one because the comparison is
        // strict.
        float[] strip = curve.vertices;
        int best = 0;
        for (int i = 0; i < strip.length; i += 4) {
            if (Math.abs(strip[i] - x) < Math.abs(strip[best] - x)) {
                best = i;
            }
        }
        return strip[best + 3];
    }

    @Test
    public void curveSumsTheBandsAndWidensWithTheLevel() {
        BandNode low = new BandNode(new CurveMesh(8), false, 100f, 50f, 150f);
        BandNode high = new BandNode(new CurveMesh(8), false, 5000f, 4000f, 6000f);
        List<BandNode> bands = Arrays.asList(low, high);
        MasterRenderer curve = new MasterRenderer();
        curve.setPoints(bands);
        // Before any band is moved, the curve is exactly zero at the low band's frequency.
        assertEquals(0f, heightAt(curve, GraphScaling.frequencyToX(100)), 0f);

        float x = GraphScaling.frequencyToX(100);
        low.setPosition(new GraphMath.GraphPoint(x, 0.5f));
        high.setPosition(new GraphMath.GraphPoint(GraphScaling.frequencyToX(5000), -0.5f));
        // The moved positions are read only when setPoints is called again.
        curve.setPoints(bands);
        assertEquals(0.5f, heightAt(curve, x), 0.01f);
        assertEquals(-0.5f, heightAt(curve, GraphScaling.frequencyToX(5000)), 0.01f);

        // Records the height 0.15 to the right of the low peak, so the check after setLevel(2.5)
        // has a baseline.
        float beside = heightAt(curve, x + 0.15f);
        curve.setLevel(2.5f);
        assertTrue(heightAt(curve, x + 0.15f) > beside);
    }
}
