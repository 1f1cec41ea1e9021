/*
 * Feeds AreaItem rows to a list widget through BaseAdapter. Row views are reused through a
 * ViewHolder kept in each view's tag. Each row shows the name, the floor after a fixed label, the
 * id, the icon bitmap, and a background that depends on the item's selected flag. The list is kept
 * by reference, so edits to its items appear when the widget next redraws those rows.
 */
package cc.ralnero.smarthome.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.AreaItem;

import java.util.List;

public class AreaManageSettingListAdapter extends BaseAdapter {

	private static final String TAG = AreaManageSettingListAdapter.class.getSimpleName();

	private Context context;

	private List<AreaItem> rowItems;

	public AreaManageSettingListAdapter(Context context, List<AreaItem> items) {
		this.context = context;
		this.rowItems = items;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null convertView means there is no recycled row to reuse. The holder is built once for
		// each inflated row and stored in the tag, so later reuse skips the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.area_manage_setting_list_item, null);

			holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_subTitle);
			holder.id = (TextView) convertView.findViewById(R.id.tv_subTitle_id);

			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_area);

			holder.relativeLayouBack = convertView.findViewById(R.id.relativeLayouBack);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AreaItem rowItem = (AreaItem) getItem(position);

		String title = rowItem.getName();
		// A null name clears the text, so a recycled row does not keep its previous title.
		if (title != null) {
			holder.title.setText(title);
		} else {
			holder.title.setText("");
		}

		holder.content.setText("楼层：" + rowItem.getFloor());

		// Building a String means setText shows the id as text.
		holder.id.setText("" + rowItem.getId());

		holder.imageView.setImageBitmap(rowItem.getIcon());

		// A selected row gets an opaque colour. Any other row gets black with alpha 0x88, which is
		// about half transparent. Both branches set a colour, so a recycled row never keeps its
		// old highlight.
		if (rowItem.selected) {
			holder.relativeLayouBack.setBackgroundColor(Color.parseColor("#078AF5"));
		} else {
			holder.relativeLayouBack.setBackgroundColor(Color.parseColor("#88000000"));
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
		// Returns the first index of an equal item. This is the position itself unless an equal
		// item appears earlier in the list, in which case the earlier index is returned.
		return rowItems.indexOf(getItem(position));
	}

	private static class ViewHolder {
		TextView title;
		TextView content;
		TextView id;
		ImageView imageView;

		View relativeLayouBack;
	}

}
