package com.zalnedex.flextune.ui.view.graph.gl.objects;

import android.opengl.GLES20;

import com.zalnedex.flextune.ui.view.graph.gl.model.BandNode;
import com.zalnedex.flextune.ui.view.graph.util.GraphMath;

import java.util.List;

/**
 * The equalizer curve: at each x, the sum of one bell curve per band, centred on its handle and as
 * high as the handle's gain. The level (the bandwidth, 1.5 to 2.5) widens every bell. Drawn filled
 * down to 0 dB.
 */
public class MasterRenderer extends GlMesh {
    private static final int SAMPLES = 200;
    private static final float WIDTH_PER_LEVEL = 0.04f;
    private float level = 1.5f;
    private GraphMath.GraphPoint[] handles = new GraphMath.GraphPoint[0];

    public MasterRenderer() {
        super(GLES20.GL_TRIANGLE_STRIP);
        build();
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
        build();
    }

    public void setPoints(List<BandNode> points) {
        GraphMath.GraphPoint[] positions = new GraphMath.GraphPoint[points.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = points.get(i).getPosition();
        }
        handles = positions;
        build();
    }

    private void build() {
        float sigma = WIDTH_PER_LEVEL * level;
        float[] strip = new float[(SAMPLES + 1) * 4];
        for (int s = 0; s <= SAMPLES; s++) {
            float x = -1f + 2f * s / SAMPLES;
            float y = 0f;
            for (GraphMath.GraphPoint handle : handles) {
                float d = x - handle.x;
                y += handle.y * (float) Math.exp(-d * d / (2 * sigma * sigma));
            }
            strip[s * 4] = x;
            strip[s * 4 + 1] = 0f;
            strip[s * 4 + 2] = x;
            strip[s * 4 + 3] = y;
        }
        vertices = strip;
    }
}
