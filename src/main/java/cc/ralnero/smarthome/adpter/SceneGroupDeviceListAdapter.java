/*
 * Provides the rows of a drag-reorderable list of scene-group devices, with the order-changing
 * logic inherited from DragAdapter. The adapter and its superclass share one backing list, so
 * removing, reordering or notifying the adapter always works on that same list. getView recycles
 * rows through a tag-stored ViewHolder and binds each row's name, toggle state and delay. It tags
 * the delay area and the root with the row position, so that the caller's shared click and
 * long-click listeners can tell which row fired.
 */
package cc.ralnero.smarthome.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.GetSceneGroupModel;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;

import java.util.List;

/**
 * 场景组的新增设备
 */
public class SceneGroupDeviceListAdapter extends DragAdapter<GetSceneGroupModel.SceneReffModel> {

    public Context context;
    public List<GetSceneGroupModel.SceneReffModel> list;
    public View.OnLongClickListener onLongClickListener;
    public View.OnClickListener onClickListener;

    public SceneGroupDeviceListAdapter(Context context, List<GetSceneGroupModel.SceneReffModel> list) {
        // The same list instance goes to DragAdapter and to this class, so the changes made here
        // are visible to the superclass.
        super(list);
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The id is the index of the first element equal to this item, so equal items at different
     * positions share an id.
     */
    public long getItemId(int position) {
        return list.indexOf(getItem(position));
    }

    /**
     * Moves one item: for [A,B,C], change(0,2) removes A to get [B,C], then inserts it at index 2
     * to get [B,C,A].
     */
    public void change(int startPosition, int endPosition) {
        GetSceneGroupModel.SceneReffModel srcData = list.get(startPosition);
        list.remove(srcData);
        list.add(endPosition, srcData);
        notifyDataSetChanged();
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in the tag is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_layout_scene_group, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GetSceneGroupModel.SceneReffModel sceneReffModel = list.get(position);

        viewHolder.deviceTitle.setText(sceneReffModel.Name);

        // The position is captured when the row is bound. The refresh that follows a removal
        // rebinds every visible row, so the captured positions match the list again.
        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundAndVibrateUtils.soundAndVibrate(context);
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        viewHolder.togButton.setChecked(sceneReffModel.openTime);
        // A delay of 5 shows as "5秒".
        viewHolder.textViewDelay.setText(sceneReffModel.Delay+"秒");
        viewHolder.linearLayouDelay.setTag(position);
        // The listeners are public fields read on each bind, so assigning them after the list is
        // shown only reaches rows bound afterwards.
        viewHolder.linearLayouDelay.setOnClickListener(onClickListener);
        viewHolder.relativeLayouRoot.setTag(position);
        viewHolder.relativeLayouRoot.setOnLongClickListener(onLongClickListener);



        return convertView;
    }

     class ViewHolder {

        public ViewHolder(View convertView) {
            removeButton = (Button) convertView.findViewById(R.id.removeButton);
            deviceTitle = (TextView) convertView.findViewById(R.id.deviceTitle);
            deviceTime = (TextView) convertView.findViewById(R.id.deviceTime);
            togButton = (ToggleButton) convertView.findViewById(R.id.togButton);
            replay_btn = (TextView) convertView.findViewById(R.id.replay_btn);
            backgroundGroup = convertView.findViewById(R.id.backgroundGroup);
            linearLayouDelay= convertView.findViewById(R.id.linearLayouDelay);
            textViewDelay = (TextView) convertView.findViewById(R.id.textViewDelay);
            relativeLayouRoot= convertView.findViewById(R.id.relativeLayouRoot);
        }
         TextView replay_btn;
        Button removeButton;
        TextView deviceTitle;
        TextView deviceTime;
        ToggleButton togButton;
        View backgroundGroup;
        View linearLayouDelay;
        TextView textViewDelay;
        View relativeLayouRoot;
    }
}
