/*
 * Binds ColorPickerActivity's views by looking up the color picker and the picked-color view under
 * a source view. The picked-color view gets a debounced click listener that calls popup. unbind
 * clears the fields and the listener, and may be called only once.
 */
package cc.ralnero.smarthome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import top.defaults.colorpicker.ColorPickerView;

public class ColorPickerActivity_ViewBinding implements Unbinder {
  private ColorPickerActivity target;

  private View view2131297101;

  @UiThread
  public ColorPickerActivity_ViewBinding(ColorPickerActivity target) {
    // Searches from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ColorPickerActivity_ViewBinding(final ColorPickerActivity target, View source) {
    this.target = target;

    View view;
    target.colorPickerView = Utils.findRequiredViewAsType(source, R.id.colorPicker, "field 'colorPickerView'", ColorPickerView.class);
    view = Utils.findRequiredView(source, R.id.pickedColor, "field 'pickedColor' and method 'popup'");
    target.pickedColor = view;
    view2131297101 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.popup(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ColorPickerActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.colorPickerView = null;
    target.pickedColor = null;

    // Detaches the listener so the view no longer calls back into the activity.
    view2131297101.setOnClickListener(null);
    view2131297101 = null;
  }
}
