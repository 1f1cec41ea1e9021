package cc.ralnero.smarthome.adpter;

import android.content.Context;

import cc.ralnero.smarthome.bean.InternalImageItem;

import java.util.List;

/**
 * The icon picker's grid: the same cells as InternalImageListAdapter, fed with ResourceIconHelper
 * images.
 */
public class InternalImageIconListAdapter extends InternalImageListAdapter {

    public InternalImageIconListAdapter(Context context, List<InternalImageItem> items) {
        super(context, items);
    }
}
