package cc.ralnero.smarthome.adpter;

import android.support.v7.widget.RecyclerView;

/**
 * Asks the listener to start dragging the given RecyclerView holder.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
