/*
 * Turns the tagged root of an inflated layout into its generated binding object. The root's tag is
 * looked up in two parallel tables to get a layout id. That id must equal the one the caller asked
 * for before it picks one of three binding classes.
 */
package androidx.databinding;

import android.view.View;

import com.zalnedex.flextune.R;
import com.zalnedex.flextune.databinding.GraphBindingImpl;
import com.zalnedex.flextune.databinding.KnobBindingImpl;
import com.zalnedex.flextune.databinding.PresetBindingImpl;

/**
 * Maps the app's binding layouts to their binding classes, as the data-binding compiler does:
 * DataBindingUtil loads it by this name. A layout's root carries the tag "layout/NAME_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * TAGS[i] and LAYOUTS[i] describe the same layout, so both arrays must keep the same length
     * and order.
     */
    private static final String[] TAGS = {"layout/equalizer_graph_0", "layout/knob_0", "layout/saved_preset_0"};
    private static final int[] LAYOUTS = {R.layout.equalizer_graph, R.layout.knob, R.layout.saved_preset};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // An unknown tag yields 0, which matches no layout resource id, so it fails here just like
        // a tag for another layout.
        if (getLayoutId(tag.toString()) != layoutId) {
            throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.equalizer_graph) {
            return new GraphBindingImpl(component, view);
        }
        if (layoutId == R.layout.knob) {
            return new KnobBindingImpl(component, view);
        }
        // Only saved_preset reaches this line, as the one remaining id that can pass the tag
        // check.
        return new PresetBindingImpl(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) {
                return LAYOUTS[i];
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
