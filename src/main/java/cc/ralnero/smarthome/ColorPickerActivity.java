package cc.ralnero.smarthome;

import android.os.Bundle;
import android.view.View;

import butterknife.Unbinder;

import top.defaults.colorpicker.ColorPickerPopup;
import top.defaults.colorpicker.ColorPickerView;

/**
 * 取色页：色盘上选的颜色显示在 pickedColor 色块上，点击色块打开取色弹窗。
 * 视图由 ColorPickerActivity_ViewBinding 绑定。
 */
public class ColorPickerActivity extends BaseActivity {

    ColorPickerView colorPickerView;
    View pickedColor;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);
        getSupportActionBar().setTitle("选择颜色");
        unbinder = new ColorPickerActivity_ViewBinding(this);

        colorPickerView.subscribe(new ColorPickerView.ColorObserver() {
            @Override
            public void onColor(int color, boolean fromUser) {
                pickedColor.setBackgroundColor(color);
            }
        });
        colorPickerView.setInitialColor(0xFFFFFFFF);
    }

    void popup(View v) {
        soundAndVibrate();
        new ColorPickerPopup.Builder(this)
                .initialColor(colorPickerView.getColor())
                .enableAlpha(true)
                .okTitle("选择颜色")
                .cancelTitle("取消")
                .showIndicator(true)
                .showValue(true)
                .onlyUpdateOnTouchEventUp(true)
                .build()
                .show(new ColorPickerPopup.ColorPickerObserver() {
                    @Override
                    public void onColorPicked(int color) {
                        colorPickerView.setInitialColor(color);
                        pickedColor.setBackgroundColor(color);
                    }
                });
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
