/*
 * Binds scheduled scene entries to rows that show name, area, target scene, run time, repeat days
 * and an enabled toggle. Row actions go to three public listener fields that the caller sets
 * before the list is drawn. Each bound control is tagged with its Integer row position, so one
 * shared listener can tell which entry was touched. Rows are recycled through a ViewHolder kept in
 * the view's tag.
 */
package cc.ralnero.smarthome.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.SceneScheduleModel;

import java.util.List;

public class SceneTimeAdapter extends BaseAdapter {

    /**
     * Shared by every row's remove button; the clicked button's tag holds that row's position.
     */
    public View.OnClickListener onClickListener = null;

    /**
     * Receives long presses on the row root, whose tag holds the position.
     */
    public View.OnLongClickListener onLongClickListener = null;

    /**
     * Receives toggle changes; the button's tag holds the position.
     */
    public CompoundButton.OnCheckedChangeListener onCheckedChangeListener = null;

    private static class ViewHolder {
        Button removeButton;
        ToggleButton togButton;
        TextView textViewName;
        TextView textViewInfo;
        TextView textViewRunTime;
        View relativeLayouRoot;

    }

    private Context context;
    private List<SceneScheduleModel.ScenesBean> rowItems;

    public SceneTimeAdapter(Context context, List<SceneScheduleModel.ScenesBean> items) {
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
        // indexOf returns the first equal entry, so it equals position unless an equal entry
        // appears earlier in the list.
        return rowItems.indexOf(getItem(position));
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_scene_time, null);
            holder = new ViewHolder();
            holder.removeButton = (Button) convertView.findViewById(R.id.removeButton);
            holder.togButton = (ToggleButton) convertView.findViewById(R.id.togButton);
            holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            holder.textViewInfo = (TextView) convertView.findViewById(R.id.textViewInfo);
            holder.relativeLayouRoot = convertView.findViewById(R.id.relativeLayouRoot);
            holder.textViewRunTime = (TextView) convertView.findViewById(R.id.textViewRunTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SceneScheduleModel.ScenesBean sceneItem = (SceneScheduleModel.ScenesBean) getItem(position);

        holder.textViewRunTime.setText(sceneItem.RunTime);
        holder.textViewName.setText(sceneItem.Name);
        String areaName = "";
        if (!TextUtils.isEmpty(sceneItem.Area)) {
            // The Area field is a numeric string; a value that is not a number makes parseInt
            // throw NumberFormatException.
            areaName = Area.queryAreaName(Integer.parseInt(sceneItem.Area));
        }
        String sceneName = "";
        if (sceneItem.Scene != null && sceneItem.Scene.Name != null) {
            sceneName = sceneItem.Scene.Name;
        }

        // Replaces the text set above with "name   area:scene", for example "Morning   3F:Wake"; a
        // missing area or scene leaves that part empty.
        holder.textViewName.setText(sceneItem.Name + "   " + areaName + ":" + sceneName);

        // The literal strings "null" and "NULL" count as no repeat, the same as an empty value.
        if ("null".equals(sceneItem.Repeat) || "NULL".equals(sceneItem.Repeat) || TextUtils.isEmpty(sceneItem.Repeat)) {
            holder.textViewInfo.setText("重复（星期）：不重复");
        } else {
            // Exactly seven comma-separated entries are shown as every day; any other list, such
            // as "1,3,5", is shown as given.
            if (sceneItem.Repeat.split(",").length == 7) {
                holder.textViewInfo.setText("重复（星期）：每天");
            } else {
                holder.textViewInfo.setText("重复（星期）：" + sceneItem.Repeat);
            }
        }
        // The listener is cleared before the state is set, so restoring a recycled toggle does not
        // call the caller's listener with the stale position in its old tag.
        holder.togButton.setOnCheckedChangeListener(null);
        // Status "-1" hides the row content, "1" shows the toggle as on, and any other value shows
        // it as off.
        if ("-1".equals(sceneItem.Status)) {
            holder.relativeLayouRoot.setVisibility(View.GONE);
        } else {
            holder.relativeLayouRoot.setVisibility(View.VISIBLE);

            if ("1".equals(sceneItem.Status)) {
                holder.togButton.setChecked(true);
            } else {
                holder.togButton.setChecked(false);
            }
        }
        // The position tags are refreshed on every bind, because a recycled view still carries the
        // position of the row it showed before.
        holder.removeButton.setTag(position);
        holder.removeButton.setOnClickListener(onClickListener);

        holder.relativeLayouRoot.setTag(position);
        holder.relativeLayouRoot.setOnLongClickListener(onLongClickListener);

        holder.togButton.setTag(position);
        holder.togButton.setOnCheckedChangeListener(onCheckedChangeListener);

        return convertView;
    }

}
