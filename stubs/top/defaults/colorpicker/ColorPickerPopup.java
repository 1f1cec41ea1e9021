// Stand-in for the ColorPicker library (not served by Maven Central): only what this app calls.
package top.defaults.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A dialog with a ColorPickerView, an optional alpha bar, a swatch and the value of the colour,
 * and cancel / OK buttons. OK hands the colour to the observer; both buttons close it.
 */
public class ColorPickerPopup {

    public abstract static class ColorPickerObserver {
        public abstract void onColorPicked(int color);
    }

    private final Context context;
    private final int initialColor;
    private final boolean enableAlpha;
    private final String okTitle;
    private final String cancelTitle;
    private final boolean showIndicator;
    private final boolean showValue;
    private final boolean onlyUpdateOnTouchEventUp;
    private Dialog dialog;

    private ColorPickerPopup(Builder builder) {
        context = builder.context;
        initialColor = builder.initialColor;
        enableAlpha = builder.enableAlpha;
        okTitle = builder.okTitle;
        cancelTitle = builder.cancelTitle;
        showIndicator = builder.showIndicator;
        showValue = builder.showValue;
        onlyUpdateOnTouchEventUp = builder.onlyUpdateOnTouchEventUp;
    }

    public void show(final ColorPickerObserver observer) {
        final float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        final ColorPickerView pickerView = new ColorPickerView(context);
        pickerView.onlyUpdateOnTouchEventUp = onlyUpdateOnTouchEventUp;
        root.addView(pickerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final SeekBar alphaBar = new SeekBar(context);
        alphaBar.setMax(255);
        alphaBar.setProgress(enableAlpha ? Color.alpha(initialColor) : 255);
        alphaBar.setVisibility(enableAlpha ? View.VISIBLE : View.GONE);
        root.addView(alphaBar);

        final View indicator = new View(context);
        indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        root.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (32 * density)));

        final TextView valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setTextColor(Color.BLACK);
        valueText.setVisibility(showValue ? View.VISIBLE : View.GONE);
        root.addView(valueText);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancelButton = new Button(context);
        cancelButton.setText(cancelTitle);
        Button okButton = new Button(context);
        okButton.setText(okTitle);
        buttons.addView(cancelButton);
        buttons.addView(okButton);
        root.addView(buttons);

        final int[] picked = {0};
        final Runnable refresh = new Runnable() {
            @Override
            public void run() {
                picked[0] = (alphaBar.getProgress() << 24) | (pickerView.getColor() & 0x00FFFFFF);
                indicator.setBackgroundColor(picked[0]);
                valueText.setText(String.format("#%08X", picked[0]));
            }
        };
        pickerView.subscribe(new ColorPickerView.ColorObserver() {
            @Override
            public void onColor(int color, boolean fromUser) {
                refresh.run();
            }
        });
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                refresh.run();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        pickerView.setInitialColor(initialColor);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                observer.onColorPicked(picked[0]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Called when the picker closes by either button or by back. Call after show.
     */
    public void setOnDismissListener(final PopupWindow.OnDismissListener listener) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onDismiss();
            }
        });
    }

    public static class Builder {
        private final Context context;
        private int initialColor = Color.WHITE;
        private boolean enableAlpha;
        private String okTitle = "确定";
        private String cancelTitle = "取消";
        private boolean showIndicator = true;
        private boolean showValue = true;
        private boolean onlyUpdateOnTouchEventUp;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            enableAlpha = enable;
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            showIndicator = show;
            return this;
        }

        public Builder showValue(boolean show) {
            showValue = show;
            return this;
        }

        /**
         * When true, dragging on the wheel updates the swatch and value only when the finger lifts.
         */
        public Builder onlyUpdateOnTouchEventUp(boolean only) {
            onlyUpdateOnTouchEventUp = only;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }
}
