package cc.ralnero.smarthome.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.GeneralItem;

import java.util.List;

/**
 * Grid of tiles, each showing an item's image above its name. Positions follow the list order.
 */
public class GeneralGridAdapter extends BaseAdapter {

    private Context context;
    private List<? extends GeneralItem> items;

    public GeneralGridAdapter(Context context, List<? extends GeneralItem> items) {
        this.context = context;
        this.items = items;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.area_page_grid_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GeneralItem item = items.get(position);
        holder.icon.setImageResource(item.getImageResId());
        holder.title.setText(item.getName());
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
