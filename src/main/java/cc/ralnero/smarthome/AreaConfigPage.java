package cc.ralnero.smarthome;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.db.AreaDb;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.res.AreaResHelper;
import cc.ralnero.smarthome.res.ResourceHelper;
import cc.ralnero.smarthome.tool.DialogHelper;
import cc.ralnero.smarthome.tool.ToastHelper;

import java.util.Arrays;

/**
 * 编辑区域的名称、楼层和图片（EXTRA_KEY_AREA_ID），保存到 AreaDb 后返回 RESULT_OK。
 */
public class AreaConfigPage extends BaseConfigActivity {
    protected int areaId;
    protected AreaItem areaItem;
    private EditText nameEditText;
    private Spinner floorSpinner;
    private ImageView iconImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_config_page);
        getSupportActionBar().setTitle("编辑区域");

        areaId = getIntent().getIntExtra("cc.ralnero.smarthome.EXTRA_KEY_AREA_ID", -1);
        areaItem = Area.getAreaItem(areaId);

        nameEditText = (EditText) findViewById(R.id.nameEditText);
        floorSpinner = (Spinner) findViewById(R.id.floorSpinner);
        iconImage = (ImageView) findViewById(R.id.iconImage);
        findViewById(R.id.iconFrame).setOnClickListener(this);

        nameEditText.setText(areaItem.getName());
        iconImage.setImageBitmap(areaItem.getIcon());

        ArrayAdapter<String> floorAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, AreaResHelper.floorArray);
        floorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        floorSpinner.setAdapter(floorAdapter);
        int floorIndex = Arrays.asList(AreaResHelper.floorArray).indexOf(getInitialFloor());
        // 未设置楼层的区域默认 1F
        floorSpinner.setSelection(floorIndex != -1 ? floorIndex : 5);
    }

    /**
     * 初始楼层取自区域记录。
     */
    protected String getInitialFloor() {
        return areaItem.getFloor();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.iconFrame) {
            DialogHelper.buildImageSelectionDialog(this).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.area_group_save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            soundAndVibrate();
            String name = nameEditText.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastHelper.show(this, "请先输入区域名称！");
                return true;
            }
            String floor = (String) floorSpinner.getSelectedItem();

            boolean ok;
            if (isInternalImage) {
                ok = Area.updateAreaItem(areaId, name, floor, internalImageIndex);
            } else if (externalBitmap != null) {
                ok = Area.updateAreaItem(areaId, name, floor, externalBitmap);
            } else if (areaItem.isInternalImage()) {
                ok = Area.updateAreaItem(areaId, name, floor, areaItem.getInternalImageindex());
            } else {
                // 图片未改，保留原来的外部图片
                ok = AreaDb.updataArea(areaId, name, floor, areaItem.getExternalImageName());
            }

            if (ok) {
                setResult(RESULT_OK);
                finish();
            } else {
                ToastHelper.show(this, "保存失败");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onInternalImageReady() {
        iconImage.setImageResource(ResourceHelper.getInternalInamgeResId(internalImageIndex));
    }

    @Override
    protected void onPhotoReady() {
        iconImage.setImageBitmap(externalBitmap);
    }

    @Override
    protected void onGalleryImageReady() {
        iconImage.setImageBitmap(externalBitmap);
    }
}
