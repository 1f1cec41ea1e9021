/*
 * Shows an editable, reorderable list of scene entries in a RecyclerView. Each row has a title, an
 * on/off state, a delay in seconds, a remove button and a drag handle. The entries live in mDatas
 * from the base adapter: drag moves swap entries in that list, and the remove button deletes the
 * row's entry and redraws the whole list. Dragging begins when the edit icon is pressed, which
 * hands the holder to the drag listener given to the constructor; onItemMove then applies each
 * move to the data. Delay clicks and long presses go to the two public listeners, with the
 * bind-time position in each view's tag.
 */
package cc.ralnero.smarthome.adpter;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.GetSceneGroupModel;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;

import java.util.Collections;
import java.util.List;

public class StationListAdapter extends BaseRecyclerViewAdapter<StationListAdapter.StationViewHolder, GetSceneGroupModel.SceneReffModel> implements ItemTouchHelperAdapter {

    /**
     * Receives the holder whose edit icon was pressed.
     */
    private final OnStartDragListener mDragStartListener;
    private Context context;
    /**
     * When false, row backgrounds are cleared so rows show no pressed effect.
     */
    private boolean mIsNeedClickBackground;

    public StationListAdapter(Context context, OnStartDragListener dragListener, boolean isNeedClickBackground) {
        super(context);
        this.context = context;
        mDragStartListener = dragListener;
        mIsNeedClickBackground = isNeedClickBackground;
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StationViewHolder(getItemView(R.layout.item_layout_scene_group, parent));
    }

    @Override
    public void onBindViewHolder(final StationViewHolder holder, int position) {
        final GetSceneGroupModel.SceneReffModel baseStationData = mDatas.get(position);
        holder.bindData(baseStationData,position);
        // View.setBackground exists only from API 16, so older devices keep the default
        // background.
        if (!mIsNeedClickBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 去掉前景和后景的按压效果
            holder.getItemView().setBackground(null);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // For neighbouring positions a swap equals a move; for example, dragging from 2 to 3
        // exchanges those two entries, and the notify call keeps the views in step.
        Collections.swap(mDatas, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Delegates to the base adapter's setDataSource.
     */
    public void setDataList(List<GetSceneGroupModel.SceneReffModel> dataList) {
        setDataSource(dataList);
    }

    public GetSceneGroupModel.SceneReffModel getItem(int position) {
        return mDatas.get(position);
    }



    /**
     * Holds the row's views, looked up once when the holder is created; the selected and cleared
     * callbacks from the touch helper do nothing.
     */
    class StationViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        View itemView;
        Button removeButton;
        TextView deviceTitle;
        TextView deviceTime;
        ToggleButton togButton;
        TextView replay_btn;
        View backgroundGroup;
        View linearLayouDelay;
        TextView textViewDelay;
        View relativeLayouRoot;
        ImageView mEditIcon;

        private StationViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            removeButton = (Button) itemView.findViewById(R.id.removeButton);
            deviceTitle = (TextView) itemView.findViewById(R.id.deviceTitle);
            deviceTime = (TextView) itemView.findViewById(R.id.deviceTime);
            togButton = (ToggleButton) itemView.findViewById(R.id.togButton);
            replay_btn = (TextView) itemView.findViewById(R.id.replay_btn);
            backgroundGroup = itemView.findViewById(R.id.backgroundGroup);
            linearLayouDelay = itemView.findViewById(R.id.linearLayouDelay);
            textViewDelay = (TextView) itemView.findViewById(R.id.textViewDelay);
            relativeLayouRoot = itemView.findViewById(R.id.relativeLayouRoot);
            mEditIcon = (ImageView) itemView.findViewById(R.id.edit_icon);

        }

        private View getItemView() {
            return itemView;
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {

        }

        /**
         * position is the adapter position at bind time. Both tags use this captured value; the
         * remove button reads the current adapter position when clicked.
         */
        private void bindData(final GetSceneGroupModel.SceneReffModel reffModel, final int position) {
            mEditIcon.setVisibility(View.VISIBLE);
            // Returning false leaves the touch unconsumed, so the icon's own handling still sees
            // the event.
            mEditIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        // Drag starts on the first finger down, not after a long press.
                        mDragStartListener.onStartDrag(StationViewHolder.this);
                    }
                    return false;
                }
            });
            deviceTitle.setText(reffModel.Name);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Feedback plays before the removal, even when the row no longer has a
                    // position.
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    // The current adapter position is read at click time, so moved rows remove
                    // their own entry.
                    int currentPosition = getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        mDatas.remove(currentPosition);
                        // Rebinds every row, which also refreshes the tags with new positions
                        // after the removal.
                        notifyDataSetChanged();
                    }
                }
            });
            // openTime is used as the toggle's checked state.
            togButton.setChecked(reffModel.openTime);
            // The delay is shown as the number followed by the seconds suffix.
            textViewDelay.setText(reffModel.Delay + "秒");
            linearLayouDelay.setTag(position);
            // The listener fields are read at bind time, so a listener assigned later reaches only
            // rows bound after that.
            linearLayouDelay.setOnClickListener(onClickListener);
            relativeLayouRoot.setTag(position);
            relativeLayouRoot.setOnLongClickListener(onLongClickListener);
        }
    }

    /**
     * Assigned by the owner; the views passed to these listeners carry the row position as an
     * Integer tag.
     */
    public View.OnLongClickListener onLongClickListener;
    public View.OnClickListener onClickListener;
}
