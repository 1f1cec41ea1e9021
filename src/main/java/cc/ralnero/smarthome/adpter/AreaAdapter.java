package cc.ralnero.smarthome.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.res.FileHelper;
import cc.ralnero.smarthome.res.ResourceHelper;

import java.util.List;

/**
 * GridView cells of areas, each with its image and name, bound like AreaRecycleAdapter's cells.
 */
public class AreaAdapter extends BaseAdapter {

    private Context context;
    private List<AreaItem> rowItems;

    public AreaAdapter(Context context, List<AreaItem> items) {
        this.context = context;
        this.rowItems = items;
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
        AreaItem rowItem = rowItems.get(position);
        holder.title.setText(rowItem.getName());
        if (rowItem.isInternalImage()) {
            int id = ResourceHelper.getInternalInamgeResId(rowItem.getInternalImageindex());
            holder.icon.setImageResource(id);
        } else {
            Bitmap bm = FileHelper.fetchBitmap(rowItem.getExternalImageName());
            if (bm != null) {
                holder.icon.setImageBitmap(bm);
            } else {
                holder.icon.setImageDrawable(null);
            }
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
