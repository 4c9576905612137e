/*
 * Shows a KnobModel's primary and secondary text in the knob layout. mapBindings fills a four-slot
 * array: the GL surface view goes to slot 3 by id, and the root and the two text views go to slots
 * 0 to 2 by layout tags. Changes are tracked as dirty bits set under the instance lock.
 * executeBindings consumes these bits and reads from the model only the texts whose bits are set.
 */
package com.zalnedex.flextune.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zalnedex.flextune.R;
import com.zalnedex.flextune.ui.view.knob.KnobGlSurfaceView;
import com.zalnedex.flextune.ui.view.knob.KnobModel;

public class KnobBindingImpl extends KnobBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.knob_gl_surface_view, 3);
    }

    @NonNull
    private final ConstraintLayout root;
    /**
     * Bits: 0x1 means the model was replaced, 0x2 and 0x4 each mean one property changed, and 0x8
     * means a full refresh from invalidateAll, which overwrites this all-ones start in the
     * constructor.
     */
    private long dirtyFlags = -1L;


    public KnobBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private KnobBindingImpl(DataBindingComponent bindingComponent, View root,  Object[] bindings) {
        super(bindingComponent, root,1
        , (KnobGlSurfaceView) bindings[3]
        , (TextView) bindings[1]
        , (TextView) bindings[2]
        );
        // These views were found by tag rather than by id; the tags are cleared once the
        // references are held.
        this.primaryText.setTag(null);
        this.secondaryText.setTag(null);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable id 4 is the state variable; setState also announces its change under this same
        // id.
        if (variableId == 4) {
            setState((KnobModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setState(@Nullable KnobModel state) {
        // Re-registers the property listener at local field 0 so that property changes of the new
        // model reach onChangeState.
        updateRegistration(0, state);
        this.state = state;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Local variables
        long dirtyFlagsLocal;
        String primaryTextLocal = null;
        String secondaryTextLocal = null;

        synchronized (this) {
            // Take the pending dirty flags and clear them
            dirtyFlagsLocal = dirtyFlags;
            dirtyFlags = 0;
        }
        KnobModel state = this.state;

        // 0xF spans all four bits, so nothing is read from the model when no bits are set.
        if ((dirtyFlagsLocal & 0xFL) != 0L){
            // Example: a change to property 9 sets 0x2, which is in 0xB but not in 0xD, so only
            // the primary text is read and written. Bit 0x1 or 0x8 is in both masks, so either one
            // refreshes both texts.
            if ((dirtyFlagsLocal & 0xBL) != 0L) {
                // A null model leaves the text null, which clears the view.
                if (state != null) {
                    primaryTextLocal = state.getPrimaryText();
                }
            }
            if ((dirtyFlagsLocal & 0xDL) != 0L) {
                if (state != null) {
                    secondaryTextLocal = state.getSecondaryText();
                }
            }

        }
        if ((dirtyFlagsLocal & 0xBL) != 0L) {
            TextViewBindingAdapter.setText(this.primaryText, primaryTextLocal);
        }
        if ((dirtyFlagsLocal & 0xDL) != 0L) {
            TextViewBindingAdapter.setText(this.secondaryText, secondaryTextLocal);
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
                return onChangeState((KnobModel) object, fieldId);
        }
        return false;
    }

    // fieldId is a generated BR id; 0 means all properties changed
    private boolean onChangeState(KnobModel state, int fieldId) {
        // Property 9 maps to 0x2 for the primary text and property 3 to 0x4 for the secondary
        // text; returning true asks the base class to rebind, while false ignores the change.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
}
