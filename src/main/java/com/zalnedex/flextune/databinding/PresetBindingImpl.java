/*
 * Wires the preset row views into PresetBinding without copying any values into them. mapBindings
 * fills a seven-slot array: slots 1 to 6 come from the id table, and slot 0, the root, is found by
 * tag. Dirty flags are still tracked, so hasPendingBindings reports work until executeBindings
 * runs, but that pass only clears them.
 */
package com.zalnedex.flextune.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalnedex.flextune.R;
import com.zalnedex.flextune.ui.view.graph.GraphGlSurfaceView;
import com.zalnedex.flextune.ui.view.knob.KnobGlSurfaceView;
import com.zalnedex.flextune.ui.view.presetlist.PresetObservable;

public class PresetBindingImpl extends PresetBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.savedPresetTitle, 1);
        sViewsWithIds.put(R.id.graphOpenGlPresetView, 2);
        sViewsWithIds.put(R.id.knobGlSurfaceViewPresetBass, 3);
        sViewsWithIds.put(R.id.knobGlSurfaceViewPresetCenterFreq, 4);
        sViewsWithIds.put(R.id.vGuidelineRight, 5);
        sViewsWithIds.put(R.id.hGuidelinePresetCenter, 6);
    }

    @NonNull
    private final ConstraintLayout root;
    private long dirtyFlags = -1L;


    public PresetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 sizes the array for slots 0 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private PresetBindingImpl(DataBindingComponent bindingComponent, View root,  Object[] bindings) {
        super(bindingComponent, root,1
        , (GraphGlSurfaceView) bindings[2]
        , (Guideline) bindings[6]
        , (KnobGlSurfaceView) bindings[3]
        , (KnobGlSurfaceView) bindings[4]
        , (TextView) bindings[1]
        , (Guideline) bindings[5]
        );
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);

        setRootTag(root);
        invalidateAll();
    }


    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable id is accepted, so every setVariable call returns false.
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x2 makes hasPendingBindings return true until executeBindings clears it.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // No view is updated here; the pass only resets the flags, leaving hasPendingBindings
        // false until the next invalidation.
        synchronized (this) {
            dirtyFlags = 0;
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePresetState((PresetObservable) object, fieldId);
        }
        return false;
    }

    // fieldId is a generated BR id; 0 means all properties changed
    private boolean onChangePresetState(PresetObservable state, int fieldId) {
        // Only id 0 marks the binding dirty, with bit 0x1; any other id returns false and leaves
        // the flags untouched.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
}
