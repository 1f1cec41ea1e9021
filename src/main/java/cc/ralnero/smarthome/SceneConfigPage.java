package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import cc.ralnero.smarthome.adpter.ScenePageDeviceListAdapter;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.SceneItem;
import cc.ralnero.smarthome.db.DeviceListOfSceneDb;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.model.Scene;
import cc.ralnero.smarthome.res.FileHelper;
import cc.ralnero.smarthome.res.ResourceHelper;
import cc.ralnero.smarthome.tool.DialogHelper;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.LogHelper;
import cc.ralnero.smarthome.tool.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Creates or modifies a scene kept on this phone (SceneDb and DeviceListOfSceneDb). The devices
 * come from DeviceSelectionPage. The scene goes to the gateway, with its device actions, each time
 * it is run (Command.ctlScene in SceneFragment), so saving checks that this frame fits.
 * Create or modify comes from the intent action (Activity callers) or from
 * EXTRA_SCENE_CONFIG_MODE (Fragment callers); modify also needs BUNDLE_KEY_SCENE_ID.
 */
public class SceneConfigPage extends BaseConfigActivity {
    private static final String TAG = SceneConfigPage.class.getSimpleName();

    public enum Mode {
        CREATE, MODIFY
    }

    private static final int REQUEST_SELECT_DEVICES = 10;
    /**
     * Index of the first scene icon in ResourceHelper's array.
     */
    private static final int DEFAULT_IMAGE_INDEX = 12;

    private Mode mode = Mode.CREATE;
    private int sceneId;
    private EditText nameEditText;
    private ImageView iconImage;
    private ExpandableListView deviceList;
    private ScenePageDeviceListAdapter adapter;
    private List<DevCategory> category = new ArrayList<>();
    private HashMap<DevCategory, List<DeviceItem>> collection = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_config_page);

        nameEditText = (EditText) findViewById(R.id.nameEditText);
        iconImage = (ImageView) findViewById(R.id.iconImage);
        iconImage.setOnClickListener(this);
        findViewById(R.id.addDeviceButton).setOnClickListener(this);
        deviceList = (ExpandableListView) findViewById(R.id.deviceList);

        parseIntent();

        adapter = new ScenePageDeviceListAdapter(this, category, collection);
        deviceList.setAdapter(adapter);
        expandAll();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if ("cc.ralnero.smarthome.action.ACTION_SCENE_MODIFY".equals(intent.getAction())) {
            mode = Mode.MODIFY;
        } else if (intent.hasExtra("cc.ralnero.smarthome.EXTRA_SCENE_CONFIG_MODE")) {
            mode = (Mode) intent.getSerializableExtra("cc.ralnero.smarthome.EXTRA_SCENE_CONFIG_MODE");
        }

        SceneItem sceneItem = null;
        if (mode == Mode.MODIFY) {
            sceneId = intent.getIntExtra("BUNDLE_KEY_SCENE_ID", -1);
            sceneItem = Scene.getSceneItem(sceneId);
        }
        if (sceneItem == null) {
            mode = Mode.CREATE;
            sceneId = Scene.getMinAvailableId();
            isInternalImage = true;
            internalImageIndex = DEFAULT_IMAGE_INDEX;
            iconImage.setImageResource(ResourceHelper.getInternalInamgeResId(internalImageIndex));
            getSupportActionBar().setTitle("新建场景");
            return;
        }

        getSupportActionBar().setTitle("修改场景");
        nameEditText.setText(sceneItem.getName());
        if (sceneItem.isInternalImage()) {
            isInternalImage = true;
            internalImageIndex = sceneItem.getInternalImageindex();
            iconImage.setImageResource(ResourceHelper.getInternalInamgeResId(internalImageIndex));
        } else {
            isInternalImage = false;
            externalBitmap = FileHelper.fetchBitmap(sceneItem.getExternalImageName());
            iconImage.setImageBitmap(externalBitmap);
        }
        collection.putAll(DeviceListOfSceneDb.queryDeviceList(sceneId));
        category.addAll(collection.keySet());
    }

    private void expandAll() {
        for (int i = 0; i < category.size(); i++) {
            deviceList.expandGroup(i);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iconImage:
                DialogHelper.buildImageSelectionDialog(this).show();
                break;
            case R.id.addDeviceButton:
                Bundle b = new Bundle();
                b.putSerializable(DeviceSelectionPage.BUNDLE_KEY_DEV_LIST, collection);
                IntentHelper.goDeviceSelectionPage(this, REQUEST_SELECT_DEVICES, b);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scene_config_page_menu_create, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.createScene) {
            soundAndVibrate();
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        String name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastHelper.show(this, "请输入场景名称");
            return;
        }
        if (!isInternalImage && externalBitmap == null) {
            ToastHelper.show(this, "未选择任何图片");
            return;
        }
        Scene.RESULT check = Scene.checkSceneMessage(sceneId, collection);
        if (check != Scene.RESULT.OK) {
            ToastHelper.show(this, "保存场景" + check);
            return;
        }

        boolean ok;
        if (mode == Mode.MODIFY) {
            ok = isInternalImage ? Scene.modifyScene(sceneId, name, collection, internalImageIndex)
                    : Scene.modifyScene(sceneId, name, collection, externalBitmap);
        } else {
            ok = isInternalImage ? Scene.createScene(sceneId, name, collection, internalImageIndex)
                    : Scene.createScene(sceneId, name, collection, externalBitmap);
        }
        LogHelper.i(TAG, "save scene " + sceneId + " " + mode + ": " + ok);
        if (!ok) {
            ToastHelper.show(this, "保存场景失败");
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_DEVICES) {
            if (resultCode == RESULT_OK && data != null) {
                HashMap<DevCategory, List<DeviceItem>> chosen = (HashMap<DevCategory, List<DeviceItem>>) data
                        .getSerializableExtra(DeviceSelectionPage.BUNDLE_KEY_DEV_LIST);
                addDevices(collection, category, chosen);
                adapter.notifyDataSetChanged();
                expandAll();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends the devices chosen in DeviceSelectionPage, keeping category in step with the map's
     * keys as ScenePageDeviceListAdapter needs.
     */
    static void addDevices(HashMap<DevCategory, List<DeviceItem>> collection, List<DevCategory> category,
                           HashMap<DevCategory, List<DeviceItem>> chosen) {
        if (chosen == null) {
            return;
        }
        for (DevCategory cate : chosen.keySet()) {
            List<DeviceItem> list = collection.get(cate);
            if (list == null) {
                list = new ArrayList<>();
                collection.put(cate, list);
                category.add(cate);
            }
            list.addAll(chosen.get(cate));
        }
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

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }
}
