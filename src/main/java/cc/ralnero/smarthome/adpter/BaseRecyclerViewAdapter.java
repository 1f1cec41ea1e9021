/*
 * Abstract base for RecyclerView adapters. It holds a list of T, an optional item-click listener,
 * and a weak reference to the Context used to inflate rows. Subclasses supply onCreateViewHolder
 * and onBindViewHolder and can inflate row layouts with getItemView. The item count always follows
 * the current mDatas list.
 */
package cc.ralnero.smarthome.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

	public interface OnItemClickListener<T> {
		void onItemClick(View v, int position, T data);
	}

	protected OnItemClickListener<T> mOnItemClickListener;

	/**
	 * Nothing in this class calls the listener. Subclasses reach it through the protected field.
	 */
	public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	protected List<T> mDatas = new ArrayList<>();
	/**
	 * Held weakly so the adapter does not keep the Context alive. Once the Context is collected,
	 * get() returns null.
	 */
	private WeakReference<Context> mContext;

	public BaseRecyclerViewAdapter(Context context) {
		mContext = new WeakReference<>(context);
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	@SuppressLint("RestrictedApi")
	public void setDataSource(List datas) {
		try {
			this.mDatas = datas;
		} catch (NullPointerException e) {
			mDatas = new CopyOnWriteArrayList<>();
		}
	}

	public View getItemView(int layoutId, ViewGroup parent) {
		// attachToRoot is false so RecyclerView can attach the view itself, while the parent still
		// supplies the layout parameters.
		return LayoutInflater.from(mContext.get()).inflate(layoutId, parent, false);
	}

	@Override
	public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

	@Override
	public abstract void onBindViewHolder(VH holder, int position);
}
