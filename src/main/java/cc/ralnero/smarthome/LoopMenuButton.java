/*
 * Decides which coloured sector of its image a touch falls on by reading the pixel under the
 * finger and matching it against eight colour resources. Every touch event is classified before
 * the normal ImageButton dispatch, so click listeners can read getTouchedSector to learn which
 * sector was pressed. The last pressed sector is only stored and returned, for callers that set
 * it.
 */
package cc.ralnero.smarthome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * 带有颜色扇区的的按钮控件
 * 
 * 
 */
public class LoopMenuButton extends ImageButton {
	private static final String TAG = LoopMenuButton.class.getSimpleName();
	/**
	 * Colours are resolved once per instance; a pixel must equal one of them exactly, so blended
	 * edge pixels map to INVALID.
	 */
	private final int LIGHT_COLOR = getResources().getColor(R.color.loop_menu_light_color);
	private final int SCENE_COLOR = getResources().getColor(R.color.loop_menu_scene_color);
	private final int AREA_COLOR = getResources().getColor(R.color.loop_menu_area_color);
	private final int UTILITY_COLOR = getResources().getColor(R.color.loop_menu_utility_color);
	private final int SYSTEM_COLOR = getResources().getColor(R.color.loop_menu_system_color);
	private final int INFO_COLOR = getResources().getColor(R.color.loop_menu_info_color);
	private final int MONITOR_COLOR = getResources().getColor(R.color.loop_menu_monitor_color);
	private final int SHORTCUT_COLOR = getResources().getColor(R.color.loop_menu_shortcut_color);
	private Sector touchedSector;
	private Sector lastPressedSector;

	public enum Sector {
		LIGHT, SCENE, AREA, UTILITY, SYSTEM, INFO, MONITOR, SHORTCUT, INVALID
	};

	public LoopMenuButton(Context context) {
		super(context);
	}

	public LoopMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoopMenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The touch point is shifted by the padding, mapped back through the inverse image matrix
		// into drawable coordinates, then scaled from the drawable bounds to bitmap pixels.
		// Example: bounds 0 to 200 wide, bitmap 100 wide, mapped x 150 gives iX = floor(150 * 100
		// / 200) = 75.
		float[] pts = { event.getX() - getPaddingLeft(), event.getY() - getPaddingTop() };
		Matrix inverse = new Matrix();
		getImageMatrix().invert(inverse);
		inverse.mapPoints(pts);
		Drawable d = getDrawable();
		Bitmap bm = drawableToBitmap(d);
		Rect b = d.getBounds();
		int iX = b.width() > 0 ? (int) Math.floor((pts[0] - b.left) * bm.getWidth() / b.width()) : (int) Math.floor(pts[0]);
		int iY = b.height() > 0 ? (int) Math.floor((pts[1] - b.top) * bm.getHeight() / b.height()) : (int) Math.floor(pts[1]);
		// Points outside the bitmap record INVALID, but the event still goes through the normal
		// dispatch.
		if (iX < 0 || iY < 0 || iX >= bm.getWidth() || iY >= bm.getHeight()) {
			setTouchedSector(Sector.INVALID);
			return super.dispatchTouchEvent(event);
		} else {
			int color = bm.getPixel(iX, iY);
			if (color == LIGHT_COLOR) {
				setTouchedSector(Sector.LIGHT);
			} else if (color == SCENE_COLOR) {
				setTouchedSector(Sector.SCENE);
			} else if (color == AREA_COLOR) {
				setTouchedSector(Sector.AREA);
			} else if (color == UTILITY_COLOR) {
				setTouchedSector(Sector.UTILITY);
			} else if (color == SYSTEM_COLOR) {
				setTouchedSector(Sector.SYSTEM);
			} else if (color == INFO_COLOR) {
				setTouchedSector(Sector.INFO);
			} else if (color == MONITOR_COLOR) {
				setTouchedSector(Sector.MONITOR);
			} else if (color == SHORTCUT_COLOR) {
				setTouchedSector(Sector.SHORTCUT);
			} else {
				setTouchedSector(Sector.INVALID);
			}
			return super.dispatchTouchEvent(event);
		}
	}

	private void setTouchedSector(Sector sector) {
		touchedSector = sector;
	}

	public Sector getTouchedSector() {
		return touchedSector;
	}

	public void setLastPressedSector(Sector sector) {
		lastPressedSector = sector;
	}

	public Sector getLastPressesSector() {
		return lastPressedSector;
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		// Bitmap drawables are used as they are; any other drawable is drawn into a new ARGB
		// bitmap at its intrinsic size, at least 1 by 1, on every call.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		w = w > 0 ? w : 1;
		h = h > 0 ? h : 1;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
