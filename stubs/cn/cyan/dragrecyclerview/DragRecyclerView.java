// Stand-in for the DragRecyclerView library (not served by Maven Central): only what this app calls.
package cn.cyan.dragrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

/**
 * A RecyclerView whose items the app can drag to new places: after startDrag(position) the item
 * follows the finger (in any direction, for grids) and each step it passes is reported to the
 * drag adapter's onItemMoved; letting go reports onItemDrop and clearView. Taps and long presses
 * on items go to the OnItemTouchEvent given to bindEvent. Drags start only through startDrag.
 */
public class DragRecyclerView extends RecyclerView {

    private boolean dragEnabled;
    private boolean dragAnimation;
    private HoldTouchHelper.OnItemTouchEvent itemTouchEvent;
    private HoldTouchHelper holdTouchHelper;
    private final ItemTouchHelper itemTouchHelper;

    public DragRecyclerView(Context context) {
        this(context, null);
    }

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemTouchHelper = new ItemTouchHelper(new DragCallback());
        itemTouchHelper.attachToRecyclerView(this);
    }

    public DragRecyclerView dragEnable(boolean enable) {
        dragEnabled = enable;
        return this;
    }

    /**
     * When on, the dragged item is drawn a little larger and see-through until it is let go.
     */
    public DragRecyclerView showDragAnimation(boolean show) {
        dragAnimation = show;
        return this;
    }

    /**
     * Sets the adapter; it must implement OnItemChangeListener.
     */
    public DragRecyclerView setDragAdapter(RecyclerView.Adapter adapter) {
        setAdapter(adapter);
        return this;
    }

    /**
     * Replaces the tap / long-press receiver set by an earlier call.
     */
    public void bindEvent(HoldTouchHelper.OnItemTouchEvent event) {
        if (holdTouchHelper != null) {
            removeOnItemTouchListener(holdTouchHelper);
        }
        itemTouchEvent = event;
        holdTouchHelper = new HoldTouchHelper(this, event);
        addOnItemTouchListener(holdTouchHelper);
    }

    /**
     * Starts dragging the shown item at that adapter position, while a finger is down on the list.
     */
    public void startDrag(int position) {
        RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (dragEnabled && holder != null) {
            itemTouchHelper.startDrag(holder);
        }
    }

    private OnItemChangeListener changeListener() {
        return getAdapter() instanceof OnItemChangeListener ? (OnItemChangeListener) getAdapter() : null;
    }

    private class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragEnabled ? dragFlags : 0, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            OnItemChangeListener listener = changeListener();
            if (listener == null) {
                return false;
            }
            listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && dragAnimation && viewHolder != null) {
                viewHolder.itemView.setScaleX(1.1f);
                viewHolder.itemView.setScaleY(1.1f);
                viewHolder.itemView.setAlpha(0.8f);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setScaleX(1f);
            viewHolder.itemView.setScaleY(1f);
            viewHolder.itemView.setAlpha(1f);
            OnItemChangeListener listener = changeListener();
            if (listener != null) {
                listener.onItemDrop(viewHolder.getAdapterPosition());
            }
            if (itemTouchEvent != null) {
                itemTouchEvent.clearView(recyclerView, viewHolder);
            }
        }
    }
}
