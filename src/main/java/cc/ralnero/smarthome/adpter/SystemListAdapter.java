package cc.ralnero.smarthome.adpter;

import android.content.Context;

import cc.ralnero.smarthome.bean.SettingItem;

import java.util.List;

/**
 * The system page's grid: the same tiles as GeneralGridAdapter.
 */
public class SystemListAdapter extends GeneralGridAdapter {

    public SystemListAdapter(Context context, List<SettingItem> items) {
        super(context, items);
    }
}
