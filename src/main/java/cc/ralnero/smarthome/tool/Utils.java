package cc.ralnero.smarthome.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import cc.ralnero.smarthome.preferences.Setting;

public class Utils {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The drawable tinted with the colour, e.g. the halo of a light in the dialog colour.
     */
    public static Drawable getDrawableUp(Context context, int resId, int color) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, resId).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * The colour with its alpha replaced by alpha (0 to 1), e.g. 0 gives the transparent colour.
     */
    public static int getColorWithAlpha(float alpha, int color) {
        return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The cloud returns the uploaded image's path; a path without a scheme is on the cloud host.
     */
    public static String getImagePath(String imageUrl) {
        if (imageUrl == null || imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            return imageUrl;
        }
        return "http://" + Setting.getRemoteServerIpAddress() + (imageUrl.startsWith("/") ? "" : "/") + imageUrl;
    }
}
