// Stand-in for the PickTime library (not served by Maven Central): only what this app calls.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Picks an hour (0-23) and a minute with two wheels, starting at the current time. A line above
 * them shows the pick in the message format. "确定" hands today's date at that hour and minute
 * (seconds 0) to the OnSureLisener and closes; "取消" only closes.
 * Only TYPE_HM exists, so the year limit has no year to limit and is only kept.
 */
public class DatePickDialog extends Dialog {

    private int yearLimit;
    private DateType type = DateType.TYPE_HM;
    private String messageFormat = "HH:mm";
    private OnSureLisener onSureLisener;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private TextView messageText;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextSize(18);
        messageText.setTextColor(Color.DKGRAY);
        root.addView(messageText);

        Calendar now = Calendar.getInstance();
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        hourPicker = newPicker(context, 23, now.get(Calendar.HOUR_OF_DAY));
        minutePicker = newPicker(context, 59, now.get(Calendar.MINUTE));
        TextView colon = new TextView(context);
        colon.setText(":");
        colon.setTextSize(18);
        colon.setPadding(pad, 0, pad, 0);
        wheels.addView(hourPicker);
        wheels.addView(colon);
        wheels.addView(minutePicker);
        root.addView(wheels);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button sureButton = new Button(context);
        sureButton.setText("确定");
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSureLisener != null) {
                    onSureLisener.onSure(pickedDate());
                }
                dismiss();
            }
        });
        buttons.addView(cancelButton);
        buttons.addView(sureButton);
        root.addView(buttons);

        setContentView(root);
        showMessage();
    }

    private NumberPicker newPicker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return String.format("%02d", v);
            }
        });
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                showMessage();
            }
        });
        return picker;
    }

    private Date pickedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        calendar.set(Calendar.MINUTE, minutePicker.getValue());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private void showMessage() {
        messageText.setText(new SimpleDateFormat(messageFormat).format(pickedDate()));
    }
}
