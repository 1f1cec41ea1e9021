/*
 * Shows AreaGroupModel rows as a RecyclerView grid that a drag library can reorder. Each row
 * inflates area_page_grid_item. Binding sets the area name and takes the icon either from a
 * bundled resource index or from a bitmap loaded by file name. The constructor keeps the caller's
 * list itself, so a drag move made by onItemMoved also reorders the list the caller holds.
 */
package cc.ralnero.smarthome.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.model.AreaGroupModel;
import cc.ralnero.smarthome.res.FileHelper;
import cc.ralnero.smarthome.res.ResourceHelper;

import cn.cyan.dragrecyclerview.OnItemChangeListener;

import java.util.Collections;
import java.util.List;

public class AreaGroupRecycleAdapter extends RecyclerView.Adapter<AreaGroupRecycleAdapter.ViewHolder> implements
		OnItemChangeListener {
	private static final String TAG = AreaRecycleAdapter.class.getSimpleName();

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView title;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.title);
			icon = itemView.findViewById(R.id.icon);
		}
	}

	private Context context;

	private List<AreaGroupModel> rowItems;

	public AreaGroupRecycleAdapter(Context context, List<AreaGroupModel> items) {
		this.context = context;
		this.rowItems = items;
	}

	@Override
	public void onItemMoved(int form, int target) {
		if (form < target) {
			for (int i = form; i < target; i++) {
				Collections.swap(rowItems, i, i + 1);
			}
		} else {
			for (int i = form; i > target; i--) {
				Collections.swap(rowItems, i, i - 1);
			}
		}
		// Reports one move rather than a full data change, so RecyclerView can animate the row to
		// its new place. This matches the order that the swaps left in the list.
		notifyItemMoved(form, target);
	}

	@Override
	public boolean onItemDrag(int position) {
		// Returns true for every position.
		return true;
	}

	@Override
	public boolean onItemDrop(int position) {
		return true;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.area_page_grid_item, parent, false);
		return new ViewHolder(itemView);

	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
		final ViewHolder holder = viewHolder;
		// getItem returns Object, so the value is cast back. position must lie inside the list.
		AreaGroupModel rowItem = (AreaGroupModel) getItem(position);
		holder.title.setText(rowItem.areaName);
		if (rowItem.isInternalImage()) {
			// The model stores an index, and ResourceHelper turns that index into a drawable
			// resource id.
			int id = ResourceHelper.getInternalInamgeResId(rowItem.getInternalImageIndex());
			holder.icon.setImageResource(id);
		} else {
			String fileName = rowItem.getExternalImageName();
			Bitmap bm = FileHelper.fetchBitmap(fileName);
			// If no bitmap loads, the icon is cleared, so a recycled holder does not show its
			// previous row's image.
			if (bm != null) {
				holder.icon.setImageBitmap(bm);
			} else {
				holder.icon.setImageDrawable(null);
			}
		}
	}

	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public int getItemCount() {
		return rowItems.size();
	}

}
