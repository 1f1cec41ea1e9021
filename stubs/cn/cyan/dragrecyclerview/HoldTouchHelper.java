// Stand-in for the DragRecyclerView library (not served by Maven Central): only what this app calls.
package cn.cyan.dragrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Watches the touches on a RecyclerView (without taking them) and reports a tap or a long press
 * on an item, with the item's adapter position.
 */
public class HoldTouchHelper implements RecyclerView.OnItemTouchListener {

    public interface OnItemTouchEvent {
        void onLongPress(RecyclerView recyclerView, RecyclerView.ViewHolder current, int position);

        void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder current, int position);

        void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder current);
    }

    private final GestureDetector gestureDetector;

    public HoldTouchHelper(final RecyclerView recyclerView, final OnItemTouchEvent event) {
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RecyclerView.ViewHolder holder = holderAt(recyclerView, e);
                if (holder != null) {
                    event.onItemClick(recyclerView, holder, holder.getAdapterPosition());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                RecyclerView.ViewHolder holder = holderAt(recyclerView, e);
                if (holder != null) {
                    event.onLongPress(recyclerView, holder, holder.getAdapterPosition());
                }
            }
        });
    }

    private static RecyclerView.ViewHolder holderAt(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        return holder.getAdapterPosition() == RecyclerView.NO_POSITION ? null : holder;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
