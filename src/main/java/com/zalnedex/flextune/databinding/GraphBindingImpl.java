/*
 * Connects a GraphStatusViewModel to the graph layout's icon, title and value views. The static
 * table maps thirteen view ids to slots in a 17-entry array that mapBindings fills from the root;
 * slots 0 to 3 hold the root and the three bound views. A bit mask of dirty flags records what has
 * changed. setState, invalidateAll and property-change callbacks set these bits under the instance
 * lock. executeBindings takes and clears all the bits in one step, then updates only the views
 * whose mask bits are set.
 */
package com.zalnedex.flextune.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zalnedex.flextune.R;
import com.zalnedex.flextune.ui.components.modalProductInfo.ModalProductInfo;
import com.zalnedex.flextune.ui.view.graph.GraphGlSurfaceView;
import com.zalnedex.flextune.ui.view.graph.GraphStatusViewModel;
import com.zalnedex.flextune.ui.view.graph.XAxisLabels;
import com.zalnedex.flextune.ui.view.graph.YAxisLabels;

public class GraphBindingImpl extends GraphBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot numbers here must match the casts in the private constructor; a view placed in the
        // wrong slot would fail its cast there.
        sViewsWithIds.put(R.id.graphOpenGlView, 4);
        sViewsWithIds.put(R.id.xAxisLabels, 5);
        sViewsWithIds.put(R.id.yAxisLabels, 6);
        sViewsWithIds.put(R.id.connectionStatusLayout, 7);
        sViewsWithIds.put(R.id.speedLayout, 8);
        sViewsWithIds.put(R.id.devicesButtonLayout, 9);
        sViewsWithIds.put(R.id.btn_available_devices_view, 10);
        sViewsWithIds.put(R.id.modal_product_info, 11);
        sViewsWithIds.put(R.id.vGuidelineStart, 12);
        sViewsWithIds.put(R.id.vGuidelineMiddle, 13);
        sViewsWithIds.put(R.id.vGuidelineEnd, 14);
        sViewsWithIds.put(R.id.hGuidelineBottom, 15);
        sViewsWithIds.put(R.id.hGuideline40, 16);
    }
    // views
    @NonNull
    private final ImageView statusIcon;

    @NonNull
    private final TextView titleText;

    /**
     * Bits: 0x1 means the model was replaced, 0x2, 0x4 and 0x8 each mean one of its properties
     * changed, and 0x10 means every view must be redrawn. The all-ones starting value is replaced
     * by 0x10 when the constructor calls invalidateAll.
     */
    private long dirtyFlags = -1L;

    public GraphBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 sizes the array for indices 0 to 16; 16 is the highest slot used in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private GraphBindingImpl(DataBindingComponent bindingComponent, View root,  Object[] bindings) {
        // The 1 tells the base class to keep one observed-field slot, used for the model at local
        // field id 0.
        super(bindingComponent, root,1
        , (TextView) bindings[10]
        , (LinearLayout) bindings[7]
        , (LinearLayout) bindings[9]
        , (ConstraintLayout) bindings[0]
        , (GraphGlSurfaceView) bindings[4]
        , (Guideline) bindings[16]
        , (Guideline) bindings[15]
        , (ModalProductInfo) bindings[11]
        , (TextView) bindings[3]
        , (LinearLayout) bindings[8]
        , (Guideline) bindings[14]
        , (Guideline) bindings[13]
        , (Guideline) bindings[12]
        , (XAxisLabels) bindings[5]
        , (YAxisLabels) bindings[6]
        );
        // Slots 0 to 3 have no entry in sViewsWithIds, so they are found through tags in the
        // layout; these calls clear those tags once the views are held.
        this.rootLayout.setTag(null);
        this.statusIcon = (ImageView) bindings[1];
        this.statusIcon.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.valueText.setTag(null);

        setRootTag(root);
        // Sets the 0x10 bit and schedules the first executeBindings, so the views are filled even
        // before any model is set.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variable id 2 is the state variable; any other id returns false, which tells the caller
        // it was not applied.
        if (variableId == 2) {
            setState((GraphStatusViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setState(@Nullable GraphStatusViewModel state) {
        // Moves the property listener from any previous model to the new one, so later changes in
        // it arrive at onFieldChange with local field 0.
        updateRegistration(0, state);
        this.graphState = state;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Local variables
        long dirtyFlagsLocal;
        String statusTextLocal = null;
        Drawable iconLocal = null;
        String valueTextLocal = null;

        synchronized (this) {
            // Take the pending dirty flags and clear them
            dirtyFlagsLocal = dirtyFlags;
            dirtyFlags = 0;
        }
        GraphStatusViewModel state = this.graphState;

        // The outer mask 0x1F covers every bit, so when no bits are set nothing is read from the
        // model.
        if ((dirtyFlagsLocal & 0x1FL) != 0L){
            // Example: a change to property 6 sets 0x8; 0x8 is in 0x19 but not in 0x15 or 0x13, so
            // only the value text is read and set. Bits 0x1 and 0x10 are in all three masks, so a
            // new model or invalidateAll refreshes every view.
            if ((dirtyFlagsLocal & 0x19L) != 0L) {
                // With a null model the local stays null, and the view is cleared below.
                if (state != null) {
                    valueTextLocal = state.getValueText();
                }
            }

            if ((dirtyFlagsLocal & 0x15L) != 0L) {
                if (state != null) {
                    statusTextLocal = state.getStatusText();
                }
            }

            if ((dirtyFlagsLocal & 0x13L) != 0L) {
                if (state != null) {
                    iconLocal = state.getIcon();
                }
            }
        }

        // Views are written outside the lock using only the snapshot taken above, so any flags set
        // in the meantime wait for the next pass.
        if ((dirtyFlagsLocal & 0x13L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.statusIcon, iconLocal);
        }
        if ((dirtyFlagsLocal & 0x15L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, statusTextLocal);
        }
        if ((dirtyFlagsLocal & 0x19L) != 0L) {
            TextViewBindingAdapter.setText(this.valueText, valueTextLocal);
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, because invalidateAll leaves
            // 0x10 set.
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
                return onChangeState((GraphStatusViewModel) object, fieldId);
        }
        return false;
    }

    // fieldId is a generated BR id; 0 means all properties changed
    private boolean onChangeState(GraphStatusViewModel state, int fieldId) {
        // Each property id maps to one bit: 7 to 0x2 for the icon, 1 to 0x4 for the status text,
        // and 6 to 0x8 for the value text. Returning true asks the base class to schedule a
        // rebind; an unknown id returns false and changes nothing.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

}
