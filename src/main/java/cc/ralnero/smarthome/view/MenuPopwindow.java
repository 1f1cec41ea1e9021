/*
 * Shows a pop-up menu from an inflated layout whose three item views share the caller's click
 * listener. The constructor sizes it to one third of the display width and makes outside touches
 * close it. showPopupWindow toggles between showing the menu near the top of the parent's window
 * and dismissing it.
 */
package cc.ralnero.smarthome.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cc.ralnero.smarthome.R;

import com.videogo.util.Utils;

/**
 * 弹出菜单
 * 
 */
public class MenuPopwindow extends PopupWindow {
	private Context mContext;
	private View.OnClickListener mListener;
	private View contentView;
	private int popWidth;

	public MenuPopwindow(int layoutId, Activity context, View.OnClickListener listener) {
		mContext = context;
		mListener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(layoutId, null);
		// If one of these views is missing, the call throws and the exception is ignored, so the
		// items after it get no listener.
		try {
			contentView.findViewById(R.id.function_menu_floor).setOnClickListener(mListener);
			contentView.findViewById(R.id.function_menu_area).setOnClickListener(mListener);
			contentView.findViewById(R.id.function_menu_refresh).setOnClickListener(mListener);
		} catch (Exception e) {

		}
		h = context.getWindowManager().getDefaultDisplay().getHeight();
		w = context.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(contentView);
		popWidth = w / 3 * 1;
		setWidth(popWidth);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A fully transparent background is set alongside setOutsideTouchable so taps outside the
		// window close it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		setAnimationStyle(android.R.style.Animation);
	}

	public MenuPopwindow(Activity context, View.OnClickListener listener) {
		this(R.layout.menu_popup_window, context, listener);
	}

	private int h;
	private int w;

	public void showPopupWindow(View parent) {
		if (parent != null) {
			if (!this.isShowing()) {
				// The x offset centres the menu and then shifts it 5 dp left. With w=1080 the menu
				// is 360 wide and starts at 180 minus 5 dp, 70 dp from the top.
				showAtLocation(parent, Gravity.TOP, w / 2 - popWidth / 2 - Utils.dip2px(mContext, 5.0f), Utils.dip2px(mContext, 70.0f));
			} else {
				this.dismiss();
			}
		}
	}
}
