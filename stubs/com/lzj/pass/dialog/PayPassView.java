// Stand-in for the AlipayPassDialog library (not served by Maven Central): only what this app calls.
package com.lzj.pass.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A six-digit password pad: a close button ("关闭"), a hint, six boxes that fill with a dot per
 * digit, a "忘记密码?" link and a keypad whose buttons read "0".."9" and "删除". The sixth digit
 * hands the six digits to onPassFinish; more digits are ignored until cleanAllTv.
 */
public class PayPassView extends LinearLayout {

    public interface OnPayClickListener {
        void onPassFinish(String passContent);

        void onPayClose();

        void onPayForget();
    }

    private static final int LENGTH = 6;

    private final StringBuilder digits = new StringBuilder();
    private final TextView[] boxes = new TextView[LENGTH];
    private final TextView hintText;
    private final TextView forgetText;
    private OnPayClickListener listener;

    public PayPassView(Context context) {
        this(context, null);
    }

    public PayPassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);

        Button closeButton = new Button(context);
        closeButton.setText("关闭");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPayClose();
                }
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        hintText = new TextView(context);
        hintText.setGravity(Gravity.CENTER);
        hintText.setTextColor(Color.BLACK);
        hintText.setPadding(pad, pad, pad, pad);
        addView(hintText);

        LinearLayout boxRow = new LinearLayout(context);
        boxRow.setGravity(Gravity.CENTER);
        int boxSize = (int) (40 * density);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setTextSize(20);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke((int) density, Color.GRAY);
            box.setBackground(border);
            boxes[i] = box;
            boxRow.addView(box, new LayoutParams(boxSize, boxSize));
        }
        addView(boxRow);

        forgetText = new TextView(context);
        forgetText.setText("忘记密码?");
        forgetText.setTextColor(Color.BLUE);
        forgetText.setGravity(Gravity.END);
        forgetText.setPadding(pad, pad, pad, pad);
        forgetText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPayForget();
                }
            }
        });
        addView(forgetText);

        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            final String key = keys[i];
            Button button = new Button(context);
            button.setText(key);
            button.setEnabled(!key.isEmpty());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKey(key);
                }
            });
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void onKey(String key) {
        if ("删除".equals(key)) {
            if (digits.length() > 0 && digits.length() < LENGTH) {
                digits.deleteCharAt(digits.length() - 1);
            }
        } else if (digits.length() < LENGTH) {
            digits.append(key);
            if (digits.length() == LENGTH) {
                showBoxes();
                if (listener != null) {
                    listener.onPassFinish(digits.toString());
                }
                return;
            }
        }
        showBoxes();
    }

    private void showBoxes() {
        for (int i = 0; i < LENGTH; i++) {
            boxes[i].setText(i < digits.length() ? "●" : "");
        }
    }

    public void setForgetColor(int color) {
        forgetText.setTextColor(color);
    }

    public void setHintText(String hint) {
        hintText.setText(hint);
    }

    public void setPayClickListener(OnPayClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the boxes so six new digits can be typed.
     */
    public void cleanAllTv() {
        digits.setLength(0);
        showBoxes();
    }
}
