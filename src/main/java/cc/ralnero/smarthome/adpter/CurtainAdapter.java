/*
 * Renders curtain rows in a list, each with on, off and stop buttons. The on and off buttons show
 * the last known action for each curtain from the CurtainState singleton. Rows that carry the
 * placeholder name are faded to 20% alpha and disabled. Each button tags itself with its row
 * position. A click highlights that button and then passes the click to the listener given to
 * setOnClickListener, which can read the tag to find the row. The context must be an Activity, and
 * the listener must be set before any tap, because clicks call it directly.
 */
package cc.ralnero.smarthome.adpter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.CurtainItem;
import cc.ralnero.smarthome.model.CurtainState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;

import com.makeramen.RoundedImageView;

import java.util.List;

public class CurtainAdapter extends BaseAdapter {

	private Context context;

	private List<CurtainItem> rowItems;

	private View.OnClickListener onClickListener;

	public CurtainAdapter(Context context, List<CurtainItem> items) {
		this.context = context;
		this.rowItems = items;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * A shared field that every getView call overwrites. Code that runs later, such as a click
	 * handler, must not read it.
	 */
	private CurtainAdapter.ViewHolder holder = null;

	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;

		// The cast fails with ClassCastException unless the adapter was built with an Activity.
		LayoutInflater mInflater = ((Activity) context).getLayoutInflater();

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.curtain_page_curtain_item, null);

			holder = new CurtainAdapter.ViewHolder();

			holder.icon = (RoundedImageView) convertView.findViewById(R.id.icon);
			holder.iconTop = (RoundedImageView) convertView.findViewById(R.id.iconTop);

			holder.name = (TextView) convertView.findViewById(R.id.name);

			holder.onButton = (TextView) convertView.findViewById(R.id.onButton);
			holder.offButton = (TextView) convertView.findViewById(R.id.offButton);
			holder.stopButton = (TextView) convertView.findViewById(R.id.stopButton);

			convertView.setTag(holder);
		} else {
			holder = (CurtainAdapter.ViewHolder) convertView.getTag();
		}

		CurtainItem rowItem = (CurtainItem) getItem(position);

		// Placeholder rows are faded, disabled and left without a name. The else branch restores
		// alpha, enabled state and text, because a recycled view may come from a placeholder row.
		if ("空位".equals(rowItem.getName())) {
			convertView.setAlpha(0.2f);
			convertView.setEnabled(false);
			holder.onButton.setEnabled(false);
			holder.offButton.setEnabled(false);
			holder.stopButton.setEnabled(false);
			holder.name.setText("");
		} else {
			convertView.setEnabled(true);
			holder.onButton.setEnabled(true);
			holder.offButton.setEnabled(true);
			holder.stopButton.setEnabled(true);
			convertView.setAlpha(1.0f);
			holder.name.setText(rowItem.getName());
		}

		// Looked up by area id and curtain id. ON highlights the on button and OFF highlights the
		// off button. Any other value, including null, leaves both buttons plain because equals
		// returns false for them.
		CliPtlAction action = CurtainState.getInstance().getSpecCurtainState(rowItem.getAreaId(), rowItem.getId());

		// Stop is always drawn plain on bind, so a stop press is not kept once the row is bound
		// again.
		holder.stopButton.setBackgroundResource(R.drawable.button);

		if (CliPtlAction.ON.equals(action)) {
			holder.onButton.setBackgroundResource(R.drawable.button_pressed);
			holder.offButton.setBackgroundResource(R.drawable.button);
		} else if (CliPtlAction.OFF.equals(action)) {
			holder.onButton.setBackgroundResource(R.drawable.button);
			holder.offButton.setBackgroundResource(R.drawable.button_pressed);
		} else {
			holder.onButton.setBackgroundResource(R.drawable.button);
			holder.offButton.setBackgroundResource(R.drawable.button);
		}

		// The position tags let the single outside listener tell which row's button was clicked.
		holder.onButton.setTag(position);
		holder.offButton.setTag(position);
		holder.stopButton.setTag(position);

		// the listeners must update this row's buttons, not the last bound row's
		final CurtainAdapter.ViewHolder rowHolder = holder;

		// Resets all three buttons, marks this one as pressed, and then forwards the click.
		// Together these keep exactly one button highlighted in the row.
		holder.onButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				rowHolder.stopButton.setBackgroundResource(R.drawable.button);
				rowHolder.onButton.setBackgroundResource(R.drawable.button);
				rowHolder.offButton.setBackgroundResource(R.drawable.button);

				rowHolder.onButton.setBackgroundResource(R.drawable.button_pressed);

				onClickListener.onClick(v);
			}
		});

		// Same order as the on button: reset all three, highlight off, then forward.
		holder.offButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				rowHolder.stopButton.setBackgroundResource(R.drawable.button);
				rowHolder.onButton.setBackgroundResource(R.drawable.button);
				rowHolder.offButton.setBackgroundResource(R.drawable.button);

				rowHolder.offButton.setBackgroundResource(R.drawable.button_pressed);

				onClickListener.onClick(v);
			}
		});

		// Same order: reset all three, highlight stop, then forward.
		holder.stopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				rowHolder.stopButton.setBackgroundResource(R.drawable.button);
				rowHolder.onButton.setBackgroundResource(R.drawable.button);
				rowHolder.offButton.setBackgroundResource(R.drawable.button);

				rowHolder.stopButton.setBackgroundResource(R.drawable.button_pressed);

				onClickListener.onClick(v);
			}
		});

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
		return rowItems.indexOf(getItem(position));
	}

	/**
	 * private view holder class
	 */
	private static class ViewHolder {

		RoundedImageView icon;

		RoundedImageView iconTop;

		TextView name;

		TextView onButton;

		TextView offButton;

		TextView stopButton;
	}
}
