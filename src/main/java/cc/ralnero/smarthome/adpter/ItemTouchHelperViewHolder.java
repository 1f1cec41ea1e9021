package cc.ralnero.smarthome.adpter;

/**
 * Callbacks a view holder implements for selection and for clearing it.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
