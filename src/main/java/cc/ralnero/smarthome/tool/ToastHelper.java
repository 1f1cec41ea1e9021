/*
 * Shows short toasts from a resource ID or a string; the string form silently skips null or empty
 * text, and showArea sends a fixed prompt to pick a room area first.
 */
package cc.ralnero.smarthome.tool;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context context, int resId) {
        Toast toast= Toast.makeText(context,resId,Toast.LENGTH_SHORT);
        toast.show();
    }
    public static void show(Context context,String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast toast= Toast.makeText(context,text,Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showArea(Context context) {
        show(context,"请先选择需要控制的房间区域！");
    }
}
