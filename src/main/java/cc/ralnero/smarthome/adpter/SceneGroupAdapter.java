package cc.ralnero.smarthome.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.GetSceneGroupModel;
import cc.ralnero.smarthome.res.ResourceIconHelper;

import java.util.List;

/**
 * Grid of cloud scene groups. A cell shows ShowName (area and name) when the page has set it,
 * else Name. Image holds the index of a built-in icon (ResourceIconHelper) as text.
 */
public class SceneGroupAdapter extends BaseAdapter {

    private Context context;
    private List<GetSceneGroupModel.SceneGroupBean> items;

    public SceneGroupAdapter(Context context, List<GetSceneGroupModel.SceneGroupBean> items) {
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
        GetSceneGroupModel.SceneGroupBean item = items.get(position);
        holder.title.setText(TextUtils.isEmpty(item.ShowName) ? item.Name : item.ShowName);
        holder.icon.setImageResource(getIconResId(item.Image));
        return convertView;
    }

    private int getIconResId(String image) {
        int id = -1;
        try {
            id = ResourceIconHelper.getInternalInamgeResId(Integer.parseInt(image));
        } catch (NumberFormatException e) {
        }
        return id == -1 ? R.drawable.scene_default_ic_1 : id;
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
