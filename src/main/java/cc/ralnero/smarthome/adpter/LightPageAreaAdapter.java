/*
 * Supplies one row per area showing its name, a do-not-disturb marker and an image. The chosen
 * area gets a light-blue border and text. The area's own picture, either a bundled resource or a
 * file, is shown only when it has a light that is on; otherwise a grayscale icon is shown. Rows
 * are recycled through a holder kept in each view's tag. The context must be an Activity because
 * getView casts it to get an inflater.
 */
package cc.ralnero.smarthome.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.res.FileHelper;
import cc.ralnero.smarthome.res.ResourceHelper;

import com.makeramen.RoundedImageView;

import java.util.List;

public class LightPageAreaAdapter extends BaseAdapter {

	private Context context;
	private List<AreaItem> rowItems;

	public LightPageAreaAdapter(Context context, List<AreaItem> items) {
		this.context = context;
		rowItems = items;
	}

	/* private view holder class */
	private static class ViewHolder {
		RoundedImageView noDistrubImage;
		RoundedImageView roomImage;
		TextView roomName;
	}

	/**
	 * Reset at the start of every getView, so it only carries the holder within one call.
	 */
	private ViewHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		// The cast fails unless the adapter was built with an Activity.
		LayoutInflater mInflater = ((Activity) context).getLayoutInflater();

		// New rows get a holder stored in their tag; recycled rows read it back instead of
		// searching the views again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.light_page_room_item, null);
			holder = new ViewHolder();
			holder.noDistrubImage = (RoundedImageView) convertView.findViewById(R.id.noDistrubImage);
			holder.roomImage = (RoundedImageView) convertView.findViewById(R.id.roomImage);
			holder.roomName = (TextView) convertView.findViewById(R.id.roomName);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		AreaItem areaItem = (AreaItem) getItem(position);
		// INVISIBLE rather than GONE keeps the row layout the same size either way.
		holder.noDistrubImage.setVisibility(areaItem.isNoDisturb() ? View.VISIBLE : View.INVISIBLE);

		int boderColor, textColor;
		Resources res = AppContext.getInstace().getApplicationContext().getResources();
		// Chosen: border and text both light blue. Not chosen: transparent border and pale text.
		if (areaItem.isChosen()) {
			boderColor = textColor = res.getColor(R.color.light_blue);
		} else {
			boderColor = res.getColor(R.color.fully_transparent);
			textColor = res.getColor(R.color.pale);
		}
		holder.roomImage.setBorderColor(boderColor);
		holder.roomName.setTextColor(textColor);

		// Both checks must hold; an area with lights that are all off still gets the grayscale
		// icon.
		if (areaItem.hasLight() && areaItem.hasLightOn()) {
			if (areaItem.isInternalImage()) {
				// The stored index is turned into a drawable id by ResourceHelper.
				int id = ResourceHelper.getInternalInamgeResId(areaItem.getInternalImageindex());
				holder.roomImage.setImageResource(id);
			} else {
				String fileName = areaItem.getExternalImageName();
				Bitmap bm = FileHelper.fetchBitmap(fileName);
				// If the bitmap can't be fetched, the icon is cleared, so a reused row does not
				// keep the image it showed before.
				if (bm != null) {
					holder.roomImage.setImageBitmap(bm);
				} else {
					holder.roomImage.setImageDrawable(null);
				}
			}
		} else {
			holder.roomImage.setImageBitmap(areaItem.getGrayscaleIcon());
		}

		holder.roomName.setText(areaItem.getName());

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
		// indexOf returns the first equal element, so for items [x, y, x] position 2 gets id 0,
		// the same as position 0.
		return rowItems.indexOf(getItem(position));
	}

}
