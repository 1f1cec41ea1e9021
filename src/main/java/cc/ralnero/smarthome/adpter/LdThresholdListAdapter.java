/*
 * Single-threshold counterpart of the list version: it inflates one row into the given
 * LinearLayout, wires its value and intro-scene areas to a listener taken from the activity, and
 * notifyDataSetChanged rewrites the brightness value and the configured label from the threshold
 * and scenario. The threshold object is fixed at construction, so changes must be made to that
 * same object and followed by a refresh call.
 */
package cc.ralnero.smarthome.adpter;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.protocol.withgateway.SwOptScenario;
import cc.ralnero.smarthome.protocol.withgateway.SwOptThreshold;

public class LdThresholdListAdapter {
    /**
     * Set in the constructor before the first refresh, so it is non-null whenever
     * notifyDataSetChanged runs after construction.
     */
    private ViewHolder viewHolder;
    private Activity context;
    private OnLdThresholdPropertyConfigListener listener;
    private static final String TAG = LdThresholdListAdapter.class.getSimpleName();

    private SwOptScenario swOptScenario;
    private final SwOptThreshold swOptThreshold;
    /**
     * 构造函数
     *
     * @param context
     */
    public LdThresholdListAdapter(Activity context, LinearLayout thresholdListView, SwOptThreshold swOptThreshold, SwOptScenario swOptScenario) {
        this.context = context;
        this.swOptThreshold = swOptThreshold;
        this.swOptScenario = swOptScenario;
        // The activity must implement the listener interface, or construction throws a
        // ClassCastException with an empty message.
        try {
            listener = (LdThresholdListAdapter.OnLdThresholdPropertyConfigListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("");
        }

        View itemView = context.getLayoutInflater().inflate(R.layout.ld_threshold_item, thresholdListView, false);
        viewHolder = new ViewHolder();
        viewHolder.thresholdValue = (TextView) itemView.findViewById(R.id.thresholdValue);
        viewHolder.introSceneTextView = (TextView) itemView.findViewById(R.id.introSceneTextView);

        View thresholdValueRow = itemView.findViewById(R.id.thresholdValueRow);
        // Reports the threshold given to the constructor, so the listener edits that same object.
        thresholdValueRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLdThresholdSetup(swOptThreshold);
            }
        });


        viewHolder.introSceneRow = itemView.findViewById(R.id.introSceneRow);
        viewHolder.introSceneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the intro scene id; this single-row version has no outro scene.
                listener.onLdSceneSetup(swOptThreshold.getIntroSceneId());
            }
        });


        thresholdListView.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Fills the row once right after it is attached.
        notifyDataSetChanged();
    }

    public void setListener(LdThresholdListAdapter.OnLdThresholdPropertyConfigListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        // A null threshold leaves the row with the layout's default texts.
        if (swOptThreshold != null && viewHolder != null) {
            viewHolder.thresholdValue.setText("" + swOptThreshold.getBrightnessThreshold());
            // "已配置" when the scenario reports the intro scene configured, otherwise "请点击配置".
            boolean isIntroConfiged = swOptScenario.isConfiged(swOptThreshold.getIntroSceneId());
            if (isIntroConfiged) {
                viewHolder.introSceneTextView.setText("已配置");
            } else {
                viewHolder.introSceneTextView.setText("请点击配置");
            }
        }
    }

    public static class ViewHolder {
        View thresholdValueRow;
        TextView thresholdValue;

        View introSceneRow;
        TextView introSceneTextView;
    }

    public interface OnLdThresholdPropertyConfigListener {
        void onLdThresholdSetup(SwOptThreshold threshold);
        void onLdSceneSetup(int swOptScenarioId);
    }
}
