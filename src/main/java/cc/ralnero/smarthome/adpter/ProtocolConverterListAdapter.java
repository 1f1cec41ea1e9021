/*
 * Shows the settings of one SwOptProtocolConverter (type, brand, model and baud rate) as a single
 * inflated form row added to a LinearLayout. Each of the four sub-rows forwards a click to the
 * listener together with the converter. The listener starts out as the hosting Activity itself.
 * The row's text changes only when notifyDataSetChanged copies the converter's current values into
 * it, once at construction and then whenever the caller invokes it after editing the converter.
 */
package cc.ralnero.smarthome.adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.protocol.withgateway.SwOptProtocolConverter;

/**
 * 协议适配器的属性显示
 */
public class ProtocolConverterListAdapter {
    private static final String TAG = ProtocolConverterListAdapter.class.getSimpleName();

    private Activity context;
    private final SwOptProtocolConverter swOptProtocolConverter;
    private ViewHolder viewHolder;
    private OnProtocolConverterConfigListener listener;

    public ProtocolConverterListAdapter(Activity context, LinearLayout thresholdListView,
                                        SwOptProtocolConverter swOptProtocolConverter) {
        this.context = context;
        this.swOptProtocolConverter = swOptProtocolConverter;

        // The hosting Activity has to implement OnProtocolConverterConfigListener. If it does not,
        // construction fails with a ClassCastException before any view is inflated.
        try {
            this.listener = (OnProtocolConverterConfigListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("");
        }

        View itemView = context.getLayoutInflater().inflate(R.layout.protocol_adapter_list_item, thresholdListView, false);

        viewHolder = new ViewHolder();
        viewHolder.typeTextView = (TextView) itemView.findViewById(R.id.typeTextView);
        viewHolder.brandTextView = (TextView) itemView.findViewById(R.id.brandTextView);
        viewHolder.modelTextView = (TextView) itemView.findViewById(R.id.modelTextView);
        viewHolder.baudRateTextView = (TextView) itemView.findViewById(R.id.baudRateTextView);

        viewHolder.typeRow = itemView.findViewById(R.id.typeRow);
        // Every row hands over the same converter instance, so a handler can edit it in place and
        // then call notifyDataSetChanged to show the new values.
        viewHolder.typeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTypeSelection(swOptProtocolConverter);
            }
        });
        viewHolder.brandRow = itemView.findViewById(R.id.brandRow);
        viewHolder.brandRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBrandSelection(swOptProtocolConverter);
            }
        });
        viewHolder.modelRow = itemView.findViewById(R.id.modelRow);
        viewHolder.modelRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onModelSelection(swOptProtocolConverter);
            }
        });
        viewHolder.baudRateRow = itemView.findViewById(R.id.baudRateRow);
        viewHolder.baudRateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBaudRateSelection(swOptProtocolConverter);
            }
        });

        // The row is added with full width and content height, the same way as in the other form
        // adapters.
        thresholdListView.addView(itemView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Fills in the text straight away, so the row never shows blank values from the layout.
        notifyDataSetChanged();
    }

    /**
     * Replaces the Activity that the constructor installed as the listener; every click handler
     * reads this field at the moment of the click.
     */
    public void setListener(OnProtocolConverterConfigListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        // Does nothing when there is no converter. String concatenation shows a null type, brand
        // or model as "null".
        if (swOptProtocolConverter != null && viewHolder != null) {
            viewHolder.typeTextView.setText("" + swOptProtocolConverter.getType());
            viewHolder.brandTextView.setText("" + swOptProtocolConverter.getBrand());
            viewHolder.modelTextView.setText("" + swOptProtocolConverter.getModel());
            // Unlike the other fields, the baud rate is dereferenced with toString, so a null baud
            // rate throws here.
            viewHolder.baudRateTextView.setText("" + swOptProtocolConverter.getBaudRate().toString());
        }
    }

    public interface OnProtocolConverterConfigListener {

        /**
         * The listener will listen to the click event on the type selection row in the list view.
         */
        void onTypeSelection(SwOptProtocolConverter swOptProtocolConverter);

        /**
         * The listener will listen to the click event on the brand selection row in the list view.
         */
        void onBrandSelection(SwOptProtocolConverter swOptProtocolConverter);

        /**
         * The listener will listen to the click event on the model selection row in the list view.
         */
        void onModelSelection(SwOptProtocolConverter swOptProtocolConverter);

        /**
         * The listener will listen to the click event on the baud rate selection row in the list view.
         */
        void onBaudRateSelection(SwOptProtocolConverter swOptProtocolConverter);
    }

    public static class ViewHolder {
        TextView typeTextView;
        TextView brandTextView;
        TextView modelTextView;
        TextView baudRateTextView;

        View typeRow;
        View brandRow;
        View modelRow;
        View baudRateRow;
    }
}
