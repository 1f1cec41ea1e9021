package cc.ralnero.smarthome.cam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xm.SearchDeviceInfo;

import java.util.List;

/**
 * The devices found by the search, one checkable row each (the list is single choice).
 */
public class CamSelectionListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<SearchDeviceInfo> items;

	public CamSelectionListAdapter(Context context, List<SearchDeviceInfo> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SearchDeviceInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		SearchDeviceInfo info = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(info.HostIP + ":" + info.TCPPort + "  " + info.sSn);
		return convertView;
	}
}
