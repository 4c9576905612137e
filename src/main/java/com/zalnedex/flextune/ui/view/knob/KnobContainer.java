package com.zalnedex.flextune.ui.view.knob;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.zalnedex.flextune.Knob;
import com.zalnedex.flextune.R;
import com.zalnedex.flextune.databinding.KnobBinding;

/**
 * A rotary control: the Knob view takes the turn, a KnobRenderer draws the dial under it and the
 * bound texts show the value and the knob's name. Its name, min and max come from the layout's
 * plain attributes name, min and max.
 */
public class KnobContainer extends ConstraintLayout {
    private final float min;
    private final float max;
    private final KnobModel model = new KnobModel();
    private final KnobBinding binding;
    private final KnobRenderer renderer;
    private final Knob knob;
    private FragmentActivity activity;
    private KnobListener delegate;
    private boolean rendererAttached = false;

    public KnobContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        min = Float.parseFloat(attrs.getAttributeValue(null, "min"));
        max = Float.parseFloat(attrs.getAttributeValue(null, "max"));
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.knob, this, true);
        binding.setState(model);
        model.setSecondaryText(attrs.getAttributeValue(null, "name"));
        renderer = new KnobRenderer(context, min, max);
        knob = findViewById(R.id.knob);
        // The text follows the finger; the listener hears only the value where the turn ends.
        knob.setKnobPositionInterface((percent, endTracking) -> {
            float value = min + (float) percent * (max - min);
            show(value);
            if (endTracking && delegate != null) {
                delegate.onValueChanged(value);
            }
        });
        show(min);
    }

    private void show(float value) {
        model.setValue(value);
        renderer.setValue(value);
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setDelegate(KnobListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Moves the knob, the dial and the text to the value without telling the listener. Values
     * from the speaker arrive off the UI thread, so the change is made on it.
     */
    public void setValue(float value) {
        Runnable update = () -> {
            knob.setPercent((value - min) / (max - min));
            show(value);
        };
        if (activity != null) {
            activity.runOnUiThread(update);
        } else {
            update.run();
        }
    }

    /**
     * Call once: the surface takes its renderer only one time.
     */
    public void initKnob() {
        binding.knobSurfaceView.setEGLContextClientVersion(2);
        binding.knobSurfaceView.setRenderer(renderer);
        rendererAttached = true;
    }

    public void pauseKnob() {
        if (rendererAttached) {
            binding.knobSurfaceView.onPause();
        }
    }

    public void resumeKnob() {
        if (rendererAttached) {
            binding.knobSurfaceView.onResume();
        }
    }
}
