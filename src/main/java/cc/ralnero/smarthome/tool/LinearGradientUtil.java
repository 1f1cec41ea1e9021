package cc.ralnero.smarthome.tool;

import android.graphics.Color;

/**
 * A colour between two end colours, e.g. along a colour temperature bar.
 */
public class LinearGradientUtil {

    private final int startColor;
    private final int endColor;

    public LinearGradientUtil(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    /**
     * 0 gives the start colour and 1 the end colour; each channel is interpolated linearly.
     */
    public int getColor(float ratio) {
        int a = (int) (Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * ratio);
        int r = (int) (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * ratio);
        int g = (int) (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * ratio);
        int b = (int) (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * ratio);
        return Color.argb(a, r, g, b);
    }
}
