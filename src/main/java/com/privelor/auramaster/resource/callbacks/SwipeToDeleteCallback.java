/*
 * Turns a left or right swipe on a RecyclerView row into a longPressedClicked call carrying that
 * row's adapter position. While the row moves, it paints a red strip with the platform delete icon
 * in the uncovered area. Drag-to-reorder is disabled.
 */
package com.privelor.auramaster.resource.callbacks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeToDeleteCallback<T, L extends LongPressedInterface> extends ItemTouchHelper.SimpleCallback {
    private T adapter;
    private Drawable icon;
    private final ColorDrawable background;
    private final L listener;

    public SwipeToDeleteCallback(T deleteAdapter, L listener,Context context) {
        // Drag directions of 0 turn dragging off, and swiping is allowed in both horizontal
        // directions.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        adapter = deleteAdapter;
        this.listener=listener;
        icon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_delete);
        background = new ColorDrawable(Color.RED);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Drags are disabled, so no item is reported as moved.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // ItemTouchHelper passes the swipe direction in this parameter. Overwriting it with the
        // adapter position makes both directions produce the same callback.
        position = viewHolder.getAdapterPosition();
        listener.longPressedClicked(position);
    }

    @Override
    public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;

        // This vertical centering offset is reused as the side inset, so the icon sits as far from
        // the side edge as from the top. Example: a row height of 120 and an icon height of 48
        // give a margin of 36, with the icon spanning row top plus 36 to plus 84.
        int iconMargin = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + icon.getIntrinsicHeight();
        int iconLeft;
        int iconRight;

        if (dX > 0) {
            iconLeft = itemView.getLeft() + iconMargin;
            iconRight = itemView.getLeft() + iconMargin + icon.getIntrinsicWidth();
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // The strip runs from the row's left edge to 20 pixels past the swiped distance, so a
            // dX of 100 gives a width of 120.
            background.setBounds(itemView.getLeft(), itemView.getTop(),
                    itemView.getLeft() + ((int) dX) + 20,
                    itemView.getBottom());
        } else if (dX < 0) {
            iconLeft = itemView.getRight() - iconMargin - icon.getIntrinsicWidth();
            iconRight = itemView.getRight() - iconMargin;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // In the mirror case the strip starts at the right edge plus the negative dX, less 20
            // pixels.
            background.setBounds(itemView.getRight() + ((int) dX) - 20,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else {
            // With no horizontal offset the background collapses to an empty rectangle.
            background.setBounds(0, 0, 0, 0);
        }

        // The background is drawn first so the icon shows on top of it.
        background.draw(canvas);
        icon.draw(canvas);
    }
}
