/*
 * Builds one row per threshold directly inside a LinearLayout given to the constructor, instead of
 * acting as a scrolling adapter. Each row's views are kept in viewMap under its threshold, and
 * notifyDataSetChanged rewrites their texts from the thresholds' current values and from the
 * scenario's configured state. Clicks on a row's value, port and scene areas are forwarded to a
 * listener taken from the activity. Rows are created only in the constructor, so a threshold added
 * to the list afterwards has no holder and is skipped on refresh.
 */
package cc.ralnero.smarthome.adpter;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.protocol.withgateway.SwOptExistenceSensorAction;
import cc.ralnero.smarthome.protocol.withgateway.SwOptScenario;
import cc.ralnero.smarthome.protocol.withgateway.SwOptThreshold;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExThresholdListAdapter {
    // 门限数据集合
    private List<SwOptThreshold> thresholds;
    /**
     * Filled once in the constructor and read on every refresh to find each threshold's row.
     */
    private Map<SwOptThreshold, ViewHolder> viewMap;
    private Activity context;
    private OnExThresholdPropertyConfigListener listener;
    private static final String TAG = ExThresholdListAdapter.class.getSimpleName();

    private SwOptScenario swOptScenario;
    private final List<SwOptExistenceSensorAction.SupportedPort> supportedPorts;

    /**
     * 构造函数
     *
     * @param context
     * @param thresholds 数据。用来填充在列表当中
     */
    public ExThresholdListAdapter(Activity context, LinearLayout thresholdListView, List<SwOptThreshold> thresholds, List<SwOptExistenceSensorAction.SupportedPort> supportedPorts, SwOptScenario swOptScenario) {
        this.context = context;
        this.thresholds = thresholds;
        this.supportedPorts = supportedPorts;
        this.swOptScenario = swOptScenario;
        // The activity itself must implement the listener interface; otherwise the cast fails and
        // construction throws a ClassCastException with an empty message.
        try {
            listener = (ExThresholdListAdapter.OnExThresholdPropertyConfigListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("");
        }

        viewMap = new HashMap<SwOptThreshold, ViewHolder>();
        // The loop variable is final so each row's click handlers capture and report their own
        // threshold.
        for (final SwOptThreshold threshold : this.thresholds) {
            // The parent is passed only for layout parameters; the row is attached below with
            // match-parent width and wrap-content height.
            View itemView = context.getLayoutInflater().inflate(R.layout.ex_threshold_item, thresholdListView, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.thresholdTitleTextView = (TextView) itemView.findViewById(R.id.thresholdTitleTextView);
            viewHolder.thresholdValue = (TextView) itemView.findViewById(R.id.thresholdValue);
            viewHolder.portTextView = (TextView) itemView.findViewById(R.id.portTextView);
            viewHolder.introSceneTextView = (TextView) itemView.findViewById(R.id.introSceneTextView);
            viewHolder.outroSceneTextView = (TextView) itemView.findViewById(R.id.outroSceneTextView);

            viewHolder.thresholdValueRow = itemView.findViewById(R.id.thresholdValueRow);
            viewHolder.thresholdValueRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onExThresholdSetup(threshold);
                }
            });

            viewHolder.portRow = itemView.findViewById(R.id.portRow);
            viewHolder.portRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands over the whole supported-port list so the listener can offer every
                    // choice for this threshold.
                    listener.onExActionSelection(threshold, ExThresholdListAdapter.this.supportedPorts);
                }
            });

            viewHolder.introSceneRow = itemView.findViewById(R.id.introSceneRow);
            viewHolder.introSceneRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the intro scene id rather than the threshold, so the listener edits
                    // the scene directly.
                    listener.onExSceneSetup(threshold.getIntroSceneId());
                }
            });

            viewHolder.outroSceneRow = itemView.findViewById(R.id.outroSceneRow);
            viewHolder.outroSceneRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the intro row but with the outro scene id.
                    listener.onExSceneSetup(threshold.getOutroSceneId());
                }
            });

            thresholdListView.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            viewMap.put(threshold, viewHolder);
        }

        // Fills every row once, right after all holders exist.
        notifyDataSetChanged();
    }

    public void setListener(ExThresholdListAdapter.OnExThresholdPropertyConfigListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {

        for (SwOptThreshold threshold : thresholds) {
            ExThresholdListAdapter.ViewHolder viewHolder = viewMap.get(threshold);
            if (viewHolder != null) {
                viewHolder.thresholdTitleTextView.setText("门限" + threshold.getId());
                viewHolder.thresholdValue.setText("" + threshold.getBrightnessThreshold());
                // Port text: "无" for no actions, the single port's text for one, otherwise each
                // port's text joined with "、". For ports A and B the loop builds "A、B、" and the
                // trailing one-character separator is then cut, giving "A、B".
                int size = threshold.getCurrentAction().size();
                String hint = "";
                if (size == 0) {
                    hint = "无";
                } else if (size == 1) {
                    hint = threshold.getCurrentAction().get(0).toString();
                } else {
                    for (SwOptExistenceSensorAction.SupportedPort supportedPort : threshold.getCurrentAction()) {
                        hint += (supportedPort.toString() + "、");
                    }
                    hint = hint.substring(0, hint.length() - 1);
                }
                viewHolder.portTextView.setText(hint);

                // The label depends only on whether the scenario reports this scene id as
                // configured; intro and outro are checked independently.
                boolean isIntroConfiged = swOptScenario.isConfiged(threshold.getIntroSceneId());
                if (isIntroConfiged) {
                    viewHolder.introSceneTextView.setText("已配置");
                } else {
                    viewHolder.introSceneTextView.setText("请点击配置");
                }
                boolean isOutroConfiged = swOptScenario.isConfiged(threshold.getOutroSceneId());
                if (isOutroConfiged) {
                    viewHolder.outroSceneTextView.setText("已配置");
                } else {
                    viewHolder.outroSceneTextView.setText("请点击配置");
                }
            }
        }
    }

    /**
     * Holds the row views that the constructor finds and that refreshes write into.
     */
    public static class ViewHolder {
        TextView thresholdTitleTextView;
        TextView thresholdValue;
        View thresholdValueRow;
        View portRow;
        TextView portTextView;

        View introSceneRow;
        TextView introSceneTextView;
        View outroSceneRow;
        TextView outroSceneTextView;
    }

    /**
     * Implemented by the hosting activity; it receives the three kinds of row clicks.
     */
    public interface OnExThresholdPropertyConfigListener {
        void onExThresholdSetup(SwOptThreshold threshold);

        void onExActionSelection(SwOptThreshold threshold, List<SwOptExistenceSensorAction.SupportedPort> supportedPorts);

        void onExSceneSetup(int swOptScenarioId);
    }
}
