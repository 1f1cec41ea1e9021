package cc.ralnero.smarthome.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.InternalImageItem;

import java.util.List;

/**
 * Grid of built-in images; a cell shows the item's drawable. Positions follow the list order.
 */
public class InternalImageListAdapter extends BaseAdapter {

    private Context context;
    private List<InternalImageItem> items;

    public InternalImageListAdapter(Context context, List<InternalImageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.internal_image_grid_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.internalImage);
        image.setImageResource(items.get(position).getImageResId());
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
