package cc.ralnero.smarthome.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.AboutItem;

import java.util.List;

/**
 * Rows of the about page: title, detail text, and the new-version badge when the item has it set.
 */
public class AboutListAdapter extends BaseAdapter {

    private Context context;
    private List<AboutItem> items;

    public AboutListAdapter(Context context, List<AboutItem> items) {
        this.context = context;
        this.items = items;
    }

    private static class ViewHolder {
        TextView title;
        TextView detail;
        TextView newVersion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.about_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.aboutTitle);
            holder.detail = (TextView) convertView.findViewById(R.id.aboutDetail);
            holder.newVersion = (TextView) convertView.findViewById(R.id.aboutNewVersion);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AboutItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.detail.setText(item.getDetail());
        holder.newVersion.setVisibility(item.isNewVersionAvailable() ? View.VISIBLE : View.GONE);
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
