/*
 * Adapts ItemTouchHelper swipe events to a one-method listener: drag and swipe directions come
 * from the constructor, and each swipe is forwarded with its holder, direction and adapter
 * position.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

// start - swipe to delete
public class SwipeToDelete extends ItemTouchHelper.SimpleCallback {

    public RecyclerViewItemTouchListener listener;

    public SwipeToDelete(int dragDirs, int swipeDirs, RecyclerViewItemTouchListener listener) {
        super(dragDirs, swipeDirs);

        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        // Accepts every drag without reordering any data.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        int swipeDirection = i;

        // getAdapterPosition returns RecyclerView.NO_POSITION when the item is already being
        // removed.
        listener.onSwiped(viewHolder, swipeDirection, viewHolder.getAdapterPosition());
    }

    public interface RecyclerViewItemTouchListener {

        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
// end - swipe to delete
