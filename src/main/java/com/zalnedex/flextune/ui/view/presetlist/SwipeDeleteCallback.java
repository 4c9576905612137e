/*
 * An ItemTouchHelper callback that allows only leftward swipes and no drag reordering. A completed
 * swipe passes the row's adapter position to PresetAdapter.deleteAt. While a row moves,
 * onChildDraw paints a red strip and a delete icon in the space it uncovers.
 */
package com.zalnedex.flextune.ui.view.presetlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnedex.flextune.R;

public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private PresetAdapter adapter;
    private Drawable deleteIcon;
    private final ColorDrawable background;

    public SwipeDeleteCallback(PresetAdapter adapter, Context context) {
        // A drag flag of 0 disables dragging, and LEFT is the only swipe direction accepted.
        super(0,
                ItemTouchHelper.LEFT);

        this.adapter = adapter;
        deleteIcon = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_delete_white_24);
        background = new ColorDrawable(Color.RED);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // With dragging disabled, no move is ever accepted.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        adapter.deleteAt(position);
    }

    /**
     * Draws a red background and a delete icon behind the swiped item.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                            boolean isCurrentlyActive) {
        // The superclass shifts the row by dX. What is drawn on this canvas afterwards sits
        // beneath the row, so the row covers it except where it has slid away.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
                isCurrentlyActive);

        View itemView = viewHolder.itemView;

        int backgroundCornerOffset = 20;
        // The margin equals the vertical gap, so the icon sits as far from the right edge as from
        // the top and bottom. For a 120 px row and a 48 px icon, the margin is 36 and iconTop is
        // top plus 36.
        int iconMargin = (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + deleteIcon.getIntrinsicHeight();

        if (dX < 0) { // Swiping to the left

            // The icon is pinned to the right end of the row and appears as the row slides left
            // over it.
            int iconLeft = itemView.getRight() - iconMargin - deleteIcon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // The strip starts 20 px left of the row's moved right edge, so it reaches under the
            // row's corner. With right at 1080 and dX of -300, it spans 760 to 1080.
            background.setBounds(itemView.getRight() + ((int) dX) - backgroundCornerOffset,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else {
            // Set to 0 width/height so no background is drawn
            background.setBounds(0, 0, 0, 0);
        }

        background.draw(c);
        deleteIcon.draw(c);
    }
}
