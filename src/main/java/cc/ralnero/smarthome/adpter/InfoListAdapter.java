package cc.ralnero.smarthome.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.InfoItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Info rows: the message text and its time, in the order InfoDb returned them.
 */
public class InfoListAdapter extends BaseAdapter {

    private Context context;
    private List<InfoItem> items;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public InfoListAdapter(Context context, List<InfoItem> items) {
        this.context = context;
        this.items = items;
    }

    private static class ViewHolder {
        TextView content;
        TextView time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.info_list_item, parent, false);
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.infoContent);
            holder.time = (TextView) convertView.findViewById(R.id.infoTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InfoItem item = items.get(position);
        holder.content.setText(item.getContent());
        holder.time.setText(sdf.format(new Date(item.getTime())));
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
        return items.get(position).getId();
    }
}
