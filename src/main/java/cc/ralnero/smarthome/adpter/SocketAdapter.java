/*
 * Binds socket items to rows, each with a name, an image and an on/off pair of text buttons.
 * Entries whose name is the "空位" marker are shown faded with their buttons disabled. Tapping on or
 * off highlights that button and forwards the click to the single listener given through
 * setOnClickListener. The tapped button's tag carries the row position. The context must be an
 * Activity, because getView casts it to get the inflater.
 */
package cc.ralnero.smarthome.adpter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.SocketItem;

import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SocketAdapter extends BaseAdapter {

    private static class ViewHolder {
        RoundedImageView icon;
        RoundedImageView iconTop;
        TextView name;
        TextView onButton;
        TextView offButton;
    }

    private Context context;
    private List<SocketItem> rowItems;
    // 单个插座布局对象
	private ViewHolder holder = null;


    public SocketAdapter(Context context, List<SocketItem> items) {
        this.context = context;
        this.rowItems = items;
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
        // indexOf returns the first equal item, so this matches position unless an equal item
        // appears earlier in the list.
        return rowItems.indexOf(getItem(position));
    }

    /**
     * Must be set before either button is tapped, because the button handlers call it with no null
     * check.
     */
    private View.OnClickListener onClickListener = null;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// The holder field is overwritten on every call, so handlers must use the per-row copy
    	// taken below rather than this field.
    	holder = null;
        LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.socket_page_socket_item, null);
            holder = new ViewHolder();
            holder.icon = (RoundedImageView) convertView.findViewById(R.id.icon);
            holder.iconTop = (RoundedImageView) convertView.findViewById(R.id.iconTop);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.onButton = (TextView) convertView.findViewById(R.id.onButton);
            holder.offButton = (TextView) convertView.findViewById(R.id.offButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SocketItem rowItem = (SocketItem) getItem(position);
        AppContext.getInstace().getApplicationContext().getResources();
        // 设置插座名
        if ("空位".equals(rowItem.getName())) {
            // A "空位" marker entry is shown at 20% opacity, with the row and both buttons disabled
            // and an empty name.
            convertView.setAlpha(0.2f);
            convertView.setEnabled(false);
            holder.onButton.setEnabled(false);
            holder.offButton.setEnabled(false);
            holder.name.setText("");
        } else {
        	// Recycled views can come from a marker row, so the enabled state and full opacity are
        	// restored every time.
        	holder.onButton.setEnabled(true);
        	holder.offButton.setEnabled(true);
            convertView.setAlpha(1);
            convertView.setEnabled(true);
            holder.name.setText(rowItem.getName());
        }
        // 开关按钮ON OFF状态背景设置
        if (rowItem.isTurnOn()) {
            // The pressed background marks the current state: on when isTurnOn is true, off
            // otherwise.
            holder.onButton.setBackgroundResource(R.drawable.button_pressed);
            holder.offButton.setBackgroundResource(R.drawable.button);
        } else {
            holder.onButton.setBackgroundResource(R.drawable.button);
            holder.offButton.setBackgroundResource(R.drawable.button_pressed);
        }
        // 设置插座图标
        if (TextUtils.isEmpty(rowItem.getImage())) {
            // With no image, any pending load for this recycled view is cancelled, so an earlier
            // row's picture cannot arrive after the default icon is set.
            Picasso.with(context).cancelRequest(holder.icon);
            holder.icon.setImageDrawable(null);
            holder.icon.setBackgroundResource(R.drawable.curtain_default_icon);
        }else {
            // The image loads asynchronously into the same view.
            Picasso.with(context).load(rowItem.getImage())
                    .into(holder.icon);
        }

        // Both buttons carry the row position, so the shared listener can tell which socket was
        // tapped.
        holder.onButton.setTag(position);
        holder.offButton.setTag(position);
        // the listeners must update this row's buttons, not the last bound row's
        final ViewHolder rowHolder = holder;
        holder.onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 恢复原样
            	rowHolder.onButton.setBackgroundResource(R.drawable.button);
                rowHolder.offButton.setBackgroundResource(R.drawable.button);
                rowHolder.onButton.setBackgroundResource(R.drawable.button_pressed);
                // Forwards the tapped button itself, whose tag holds the row position.
                onClickListener.onClick(v);
            }
        });
        holder.offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //恢复原样
            	rowHolder.onButton.setBackgroundResource(R.drawable.button);
                rowHolder.offButton.setBackgroundResource(R.drawable.button);
                rowHolder.offButton.setBackgroundResource(R.drawable.button_pressed);
                onClickListener.onClick(v);
            }
        });

        return convertView;
    }

}
