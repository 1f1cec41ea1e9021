/*
 * Binds AreaItem rows into a RecyclerView grid whose order the user can change by dragging. Rows
 * use area_page_grid_item. Binding shows the item's name and chooses its icon from either a
 * bundled resource or a bitmap file. The adapter works directly on the list it is given, so drag
 * moves change that list for every holder of it.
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
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.res.FileHelper;
import cc.ralnero.smarthome.res.ResourceHelper;

import cn.cyan.dragrecyclerview.OnItemChangeListener;

import java.util.Collections;
import java.util.List;

public class AreaRecycleAdapter extends RecyclerView.Adapter<AreaRecycleAdapter.ViewHolder> implements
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

	private List<AreaItem> rowItems;

	public AreaRecycleAdapter(Context context, List<AreaItem> items) {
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
		notifyItemMoved(form, target);
	}

	@Override
	public boolean onItemDrag(int position) {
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
		// getItem returns Object, so the value is cast back to AreaItem.
		AreaItem rowItem = (AreaItem) getItem(position);
		holder.title.setText(rowItem.getName());
		if (rowItem.isInternalImage()) {
			// The stored index is mapped to a drawable resource id before it is shown.
			int id = ResourceHelper.getInternalInamgeResId(rowItem.getInternalImageindex());
			holder.icon.setImageResource(id);
		} else {
			String fileName = rowItem.getExternalImageName();
			Bitmap bm = FileHelper.fetchBitmap(fileName);
			// When the file gives no bitmap, the recycled icon is cleared.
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
