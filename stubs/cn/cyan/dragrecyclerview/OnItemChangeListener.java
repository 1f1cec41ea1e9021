// Stand-in for the DragRecyclerView library (not served by Maven Central): only what this app calls.
package cn.cyan.dragrecyclerview;

/**
 * Implemented by the adapter given to DragRecyclerView.setDragAdapter. onItemMoved is called for
 * each step of a drag and must move the item in the data; onItemDrop when the item is let go.
 * onItemDrag is asked by the app before it starts a drag.
 */
public interface OnItemChangeListener {
    void onItemMoved(int form, int target);

    boolean onItemDrag(int position);

    boolean onItemDrop(int position);
}
