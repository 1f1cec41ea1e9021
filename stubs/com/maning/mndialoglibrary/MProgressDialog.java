// Stand-in for the MNProgressHUD library (not served by Maven Central): only what this app calls.
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.maning.mndialoglibrary.config.MDialogConfig;

/**
 * One progress dialog at a time: a dark rounded box with a turning arc over its rim and a
 * message. showProgress closes the one already shown.
 */
public class MProgressDialog {

    private static Dialog dialog;

    public static void showProgress(Context context, String msg, final MDialogConfig config) {
        dismissProgress();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding((int) (config.paddingLeft * density), (int) (config.paddingTop * density),
                (int) (config.paddingRight * density), (int) (config.paddingBottom * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(config.cornerRadius * density);
        background.setStroke((int) (config.strokeWidth * density), Color.LTGRAY);
        box.setBackground(background);

        int size = (int) (config.progressSize * density);
        box.addView(new SpinView(context, config, density), new LinearLayout.LayoutParams(size, size));

        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setTextSize(config.textSize);
        text.setPadding(0, (int) (8 * density), 0, 0);
        box.addView(text);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (config.windowFullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.setCancelable(config.cancelable);
        dialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (d == dialog) {
                    dialog = null;
                }
                if (config.onDialogDismissListener != null) {
                    config.onDialogDismissListener.onDismiss();
                }
            }
        });
        dialog.show();
    }

    public static void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private static class SpinView extends View {
        private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private float angle;

        SpinView(Context context, MDialogConfig config, float density) {
            super(context);
            rimPaint.setStyle(Paint.Style.STROKE);
            rimPaint.setColor(config.progressRimColor);
            rimPaint.setStrokeWidth(config.progressRimWidth * density);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setColor(config.progressColor);
            arcPaint.setStrokeWidth(config.progressWidth * density);
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float inset = Math.max(rimPaint.getStrokeWidth(), arcPaint.getStrokeWidth());
            oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
            if (rimPaint.getStrokeWidth() > 0) {
                canvas.drawOval(oval, rimPaint);
            }
            canvas.drawArc(oval, angle, 90, false, arcPaint);
            angle = (angle + 10) % 360;
            postInvalidateDelayed(30);
        }
    }
}
