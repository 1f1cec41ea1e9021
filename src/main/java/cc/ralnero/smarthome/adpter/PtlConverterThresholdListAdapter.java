/*
 * Shows the brightness threshold of one SwOptThreshold as a single inflated row added to a
 * LinearLayout. The hosting Activity is taken as the listener, and a tap on the row passes it the
 * threshold object so it can be edited. notifyDataSetChanged rewrites the displayed value from the
 * object, once at construction and then whenever the caller calls it.
 */
package cc.ralnero.smarthome.adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.protocol.withgateway.SwOptThreshold;

/**
 * 协议转换器阈值配置适配器
 */
public class PtlConverterThresholdListAdapter {
    private static final String TAG = PtlConverterThresholdListAdapter.class.getSimpleName();

    private Activity context;
    private ViewHolder viewHolder;
    private final SwOptThreshold swOptThreshold;
    private OnPtlConverterThresholdPropertyConfigListener listener;

    public PtlConverterThresholdListAdapter(Activity context, LinearLayout thresholdListView,
                                            SwOptThreshold swOptThreshold) {
        this.context = context;
        this.swOptThreshold = swOptThreshold;
        // The Activity has to implement OnPtlConverterThresholdPropertyConfigListener, or the
        // constructor throws a ClassCastException.
        try {
            this.listener = (OnPtlConverterThresholdPropertyConfigListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("");
        }

        View itemView = context.getLayoutInflater().inflate(R.layout.ptlconverter_threshold_item, thresholdListView, false);

        viewHolder = new ViewHolder();
        viewHolder.thresholdValue = (TextView) itemView.findViewById(R.id.thresholdValue);

        View thresholdValueRow = itemView.findViewById(R.id.thresholdValueRow);
        // The handler reads the listener field at click time, so a later setListener takes effect
        // for the next tap.
        thresholdValueRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPtlConverterThresholdSetup(swOptThreshold);
            }
        });

        thresholdListView.addView(itemView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        notifyDataSetChanged();
    }

    public void setListener(OnPtlConverterThresholdPropertyConfigListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        if (swOptThreshold != null && viewHolder != null) {
            // The value is turned into text by concatenation, so a threshold of 80 shows as "80".
            viewHolder.thresholdValue.setText("" + swOptThreshold.getBrightnessThreshold());
        }
    }

    public interface OnPtlConverterThresholdPropertyConfigListener {
        void onPtlConverterThresholdSetup(SwOptThreshold swOptThreshold);
    }

    public static class ViewHolder {
        TextView thresholdValue;

        View thresholdValueRow;
    }
}
