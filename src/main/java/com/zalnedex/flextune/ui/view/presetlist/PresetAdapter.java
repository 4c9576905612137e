/*
 * A RecyclerView ListAdapter that shows EqSettings presets as PresetViewHolder rows. It lets the
 * supplied diff callback decide which rows change when a new list is submitted. One
 * ViewSelectionListener is shared by all holders, so the last tapped row view is recorded in one
 * place, and clearSelection can unhighlight it later. Swipe deletions reach deleteAt, which only
 * reports the item to the PresetListener.
 */
package com.zalnedex.flextune.ui.view.presetlist;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.zalnedex.flextune.model.EqSettings;

public class PresetAdapter extends ListAdapter<EqSettings, PresetViewHolder> {
    private final String TAG = PresetAdapter.class.getSimpleName();
    private PresetListener listener;
    public PresetAdapter(@NonNull DiffUtil.ItemCallback<EqSettings> diffCallback) {
        super(diffCallback);
    }

    /**
     * The last row view reported by a holder's click. Clearing a selection only unhighlights it
     * and leaves the reference in place.
     */
    private View selectedView;
    private PresetViewHolder boundHolder;

    public interface ViewSelectionListener {
        void onViewSelected(View view);

        void onViewCleared();
    }

    /**
     * Every holder receives this same instance, so each row's tap overwrites one shared
     * selectedView.
     */
    ViewSelectionListener selectionListener = new ViewSelectionListener() {
        @Override
        public void onViewSelected(View view) {
            selectedView = view;
        }

        @Override
        public void onViewCleared() {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
        }
    };

    @Override
    public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return PresetViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(PresetViewHolder holder, int position) {
        EqSettings current = getItem(position);
        Log.v(TAG, "db0: " + current.db0);
        Log.v(TAG, "db1: " + current.db1);
        // With no listener set, bind is skipped, and a recycled row keeps whatever it showed last.
        if (listener != null) {
            // Holds whichever holder was bound most recently.
            boundHolder = holder;
            holder.bind(current, listener, selectionListener);
        }
    }

    public void setListener(PresetListener listener) {
        this.listener = listener;
    }

    /**
     * The list itself is not changed here. The listener is handed the item and must submit an
     * updated list for the row to go away.
     */
    public void deleteAt(int adapterPosition) {
        if (listener != null) {
            EqSettings eq = getItem(adapterPosition);
            listener.onPresetDeleted(eq);
        }
    }

    /**
     * Unselects the row last tapped, wherever the list has scrolled since.
     */
    public void clearSelection() {
        // This requires at least one bind made while a listener was set. Before that, nothing is
        // cleared.
        if (listener != null && boundHolder != null) {
            selectionListener.onViewCleared();
        }
    }

    public static class PresetDiffCallback extends DiffUtil.ItemCallback<EqSettings> {
        @Override
        public boolean areContentsTheSame(EqSettings oldItem, EqSettings newItem) {
            // Returning false makes every matched item count as changed, so all kept rows are
            // rebound on each submitted list.
            return false;
        }

        @Override
        public boolean areItemsTheSame(EqSettings oldItem, EqSettings newItem) {
            // Items match by object identity only. An equal but separate EqSettings instance is
            // treated as a removal plus an insertion.
            return oldItem == newItem;
        }
    }
}
