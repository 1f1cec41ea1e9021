package cc.ralnero.smarthome.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list of choices at the bottom of the screen, with a title above and "取消" below. Built and
 * shown through DialogBuilder.create(); each choice's listener decides whether to dismiss it.
 */
public class ActionSheet extends Dialog {

    private ActionSheet(Context context) {
        super(context);
    }

    public static class DialogBuilder {

        private static final int ITEM_HEIGHT_DP = 50;

        private final Context context;
        private final ActionSheet sheet;
        private final LinearLayout content;
        private TextView titleView;
        private View.OnClickListener cancelListener;

        public DialogBuilder(Context context) {
            this.context = context;
            sheet = new ActionSheet(context);
            content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
        }

        public DialogBuilder setTitle(String title) {
            if (titleView == null) {
                titleView = newItem(Color.GRAY, 14);
                content.addView(titleView, 0, itemParams());
            }
            titleView.setText(title);
            return this;
        }

        public DialogBuilder addSheet(String text, View.OnClickListener listener) {
            TextView item = newItem(Color.parseColor("#333333"), 17);
            item.setText(text);
            item.setOnClickListener(listener);
            content.addView(divider());
            content.addView(item, itemParams());
            return this;
        }

        public DialogBuilder addCancelListener(View.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Adds "取消" (dismisses, then calls the cancel listener if any) and shows the sheet.
         */
        public ActionSheet create() {
            TextView cancel = newItem(Color.parseColor("#E53935"), 17);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheet.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                }
            });
            View gap = new View(context);
            gap.setBackgroundColor(Color.parseColor("#EEEEEE"));
            content.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));
            content.addView(cancel, itemParams());

            sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sheet.setContentView(content);
            sheet.setCanceledOnTouchOutside(true);
            Window window = sheet.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            sheet.show();
            return sheet;
        }

        private TextView newItem(int color, int sp) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(color);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            return tv;
        }

        private View divider() {
            View v = new View(context);
            v.setBackgroundColor(Color.parseColor("#DDDDDD"));
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return v;
        }

        private LinearLayout.LayoutParams itemParams() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(ITEM_HEIGHT_DP));
        }

        private int dp(int dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
