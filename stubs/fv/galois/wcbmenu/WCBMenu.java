// Stand-in for the WCBMenu library (not served by Maven Central): only what this app calls.
package fv.galois.wcbmenu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu sheet at the bottom of the screen: a title, the strings as a list and a cancel button.
 * Tapping a string calls the item click listener with its position; the listener closes the menu
 * itself with dismiss. Cancel closes it.
 */
public class WCBMenu {

    private final Context context;
    private Dialog dialog;
    private String title;
    private String cancel = "取消";
    private List<String> stringList = new ArrayList<>();
    private AdapterView.OnItemClickListener itemClickListener;

    public WCBMenu(Context context) {
        this.context = context;
    }

    public WCBMenu setTitle(String title) {
        this.title = title;
        return this;
    }

    public WCBMenu setCancel(String cancel) {
        this.cancel = cancel;
        return this;
    }

    public WCBMenu setStringList(List<String> stringList) {
        this.stringList = stringList;
        return this;
    }

    public WCBMenu setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public WCBMenu show() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.GRAY);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        root.addView(titleView);

        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, stringList));
        listView.setOnItemClickListener(itemClickListener);
        root.addView(listView);

        Button cancelButton = new Button(context);
        cancelButton.setText(cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancelButton);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
