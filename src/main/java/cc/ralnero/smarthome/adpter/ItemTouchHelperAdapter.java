package cc.ralnero.smarthome.adpter;

/**
 * Receives a move of one item from fromPosition to toPosition.
 */
public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);
}
