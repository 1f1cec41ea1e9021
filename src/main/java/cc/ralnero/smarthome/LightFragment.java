/*
 * Drives the lighting page: a paged grid of areas at the top and four light slots with halo images
 * below. LightState and AreaState observers and local broadcasts feed it. Tapping an area chooses
 * it and fills the slots from that area's light list. Tapping a slot either toggles a plain light
 * or opens a dialog that sets brightness, colour temperature or colour through Command, and
 * brightness broadcasts refresh that dialog. Observers are attached in onResume and removed in
 * onPause, the broadcast receiver lives from onActivityCreated to onDestroy, and each observer
 * update ends in a rebuild of the page menu. When the hosting intent carries SCENE_MODEL true,
 * actions are also recorded as scene entries, and the save menu item hands them back to the caller
 * as JSON.
 */
package cc.ralnero.smarthome;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.DimmableLightItem;
import cc.ralnero.smarthome.bean.LightItem;
import cc.ralnero.smarthome.bean.SceneCodeModel;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.AreaState;
import cc.ralnero.smarthome.model.LightState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlLockAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.res.FileHelper;
import cc.ralnero.smarthome.res.ResourceHelper;
import cc.ralnero.smarthome.tool.LinearGradientUtil;
import cc.ralnero.smarthome.tool.LogHelper;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.google.gson.Gson;
import com.makeramen.RoundedImageView;
import com.stx.xhb.pagemenulibrary.PageMenuLayout;
import com.stx.xhb.pagemenulibrary.holder.AbstractHolder;
import com.stx.xhb.pagemenulibrary.holder.PageMenuViewHolderCreator;
import com.videogo.util.Utils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import fv.galois.wcbmenu.WCBMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import top.defaults.colorpicker.ColorPickerPopup;

/**
 * 照明
 */
public class LightFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener {
    /**
     * Inflated in onCreateView. Every slot, halo, button and page-menu lookup goes through it, so
     * none of the init methods or initPageMenuLayout may run before it is set.
     */
    private View rootView;

    /**
     * The view that actually receives touch and click events for "all off". The visible image is
     * allDownView, whose background onTouch swaps between pressed and normal.
     */
    private ImageButton allDownButton;
    private ImageButton allDownView;
    private LinearGradientUtil linearGradientUtil; // gradient used for the color temperature halo

    // top part: room information begin
    // meta data
    private int lightColor;
    /**
     * Colour swatch and alpha strip of the most recently opened brightness dialog. Both stay null
     * until popUpBrightnessDialog first runs, which is why setColorBack4Alpha checks
     * viewColorChangeAlpha before using it.
     */
    private View viewColor;
    private View viewColorChangeAlpha;
    /**
     * Set by initAreaViews. The receiver rebuilds the area grid on a device-list broadcast only
     * while it is true. It is volatile because it is read from the receiver callback.
     */
    private volatile boolean needRefresh = false;
    /**
     * Both observers are attached to their singletons in onResume and detached in onPause, so
     * state changes reach this page only while it is resumed.
     */
    private NoDisturbObserver noDisturbObserver = new NoDisturbObserver();
    private LightObserver lightObserver = new LightObserver();

    // views
    private LightNameHolder lightNameHolder;
    /**
     * The three holders map slot numbers 1 to 4 onto the name labels, light buttons and halo
     * images. Every per-slot helper below picks its view through them.
     */
    private LightHolder lightHolder;
    private HaloHolder haloHolder;

    // broadcast
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Stays null until onActivityCreated registers it. The null check there keeps a second call
     * from registering a second receiver.
     */
    private Receiver broadcastReceiver;

    // top part: room information end

    // middle part: brightness adjust begin

    private int current_lightId = 1;

    /**
     * brightness adjust dialog
     */
    private IndicatorSeekBar dialogBrightnessSeekBar;
    /**
     * References to the open dialog's controls, kept so that updateBrightnessDialog can move them
     * when a brightness broadcast arrives. The seek-bar fields are set to null once the user
     * starts dragging them.
     */
    private IndicatorSeekBar dialogTemperatureSeekBar;
    private IndicatorSeekBar dialogTemperatureSeekBarColor;
    private ImageView dialogHaloAdjustable;
    private DimmableLightItem dialogDimmableLight;

    // middle part: brightness adjust end

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * In scene mode the "more" item becomes a save icon. onOptionsItemSelected then treats a tap
     * on it as "return the recorded scene".
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (sceneModel) {
            MenuItem menuItem = menu.findItem(R.id.function_page_more);
            menuItem.setIcon(R.drawable.ic_action_save);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        showFunctionMoreMenu = true;
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // The flag is read from the hosting activity's intent. Without the SCENE_MODEL extra,
        // sceneModel stays false and every action is only sent, never recorded.
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("SCENE_MODEL")) {
            sceneModel = intent.getBooleanExtra("SCENE_MODEL", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initialize resource need by whole fragment
        localBroadcastManager = LocalBroadcastManager.getInstance(this.getActivity());
        // One filter covers the three actions that Receiver.onReceive dispatches on: device list
        // updated, message service ready, and brightness replies.
        IntentFilter intentFilter = new IntentFilter("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_MSG_SERVICE_READY");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_BRIGHTNESS");
        // Registered once here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the fragment, not just while it is resumed.
        if (broadcastReceiver == null) {
            broadcastReceiver = new Receiver();
            localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself. The
        // init calls that follow all depend on rootView being assigned here.
        rootView = inflater.inflate(R.layout.light_page, container, false);
        // Gradient from a warm orange to a near-white. The temperature seek bar and temperature
        // replies take a colour from it at a fraction 0 to 1 of the bar's progress.
        linearGradientUtil = new LinearGradientUtil(Color.parseColor("#fba157"), Color.parseColor("#f5faff"));
        // top part: room information begin
        initAreaViews();
        initHaloViews();
        initLightNameViews();
        initLightViews();
        initAllDownButton();
        // top part: room information end
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observers are added before the state request goes out, so replies that update LightState
        // or AreaState are not missed.
        LightState.getInstance().addObserver(lightObserver);
        AreaState.getInstance().addObserver(noDisturbObserver);
        // Each resume asks for fresh light and no-disturb state. The replies then arrive through
        // the observers added just above.
        sendStateCommand();
    }

    @Override
    public void onPause() {
        super.onPause();
        LightState.getInstance().deleteObserver(lightObserver);
        // Removed here, symmetric with onResume. After this, updateLight and updateNoDisturb no
        // longer run while the page is in the background.
        AreaState.getInstance().deleteObserver(noDisturbObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * 初始化区域图标
     */
    private synchronized void initAreaViews() {
        // Enables the device-list handler in Receiver.
        needRefresh = true;

        // Replaces areaItems with fresh objects, so any chosen flag on the old ones is lost. After
        // a device-list update, rechooseArea restores the selection by id.
        areaItems = Area.getAreaItemsForLightPage();
        rowCount = 3;
        spanCount = 4;
        // When no area list is available the page menu is simply not built. Methods that iterate
        // areaItems check for null themselves.
        if (areaItems != null) {
            setRowAndSpan();
            initPageMenuLayout();
        }
    }

    /**
     * 重新选择上次选中区域
     */
    private void rechooseArea() {
        // lastChosenAreaItem still points at an object from the previous list, so the match is
        // made by id. The matching new item becomes the chosen one, its lights are reloaded, and
        // the menu is rebuilt. If the id is no longer present, nothing changes.
        if (lastChosenAreaItem != null) {
            int chosenId = lastChosenAreaItem.getId();
            for (AreaItem item : areaItems) {
                if (item.getId() == chosenId) {
                    item.setChosen(true);
                    lastChosenAreaItem = item;
                    updateLightsInArea(lastChosenAreaItem);
                    notifyDataSetChanged();
                    initPageMenuLayout();
                    return;
                }
            }
        } else {
            // With no chosen area, every slot shows unavailable and no halo is lit.
            setAllHaloVisibility(View.INVISIBLE);
            setAllLightAvailability(false);
        }
    }

    private void initAllDownButton() {
        // Two views share the all-off role: a space-occupying button takes the input, and
        // all_down_button shows the pressed state.
        allDownView = (ImageButton) rootView.findViewById(R.id.all_down_button);
        allDownButton = (ImageButton) rootView.findViewById(R.id.all_down_button_sapce_occupying);
        allDownButton.setOnTouchListener(this);
        allDownButton.setOnClickListener(this);
    }

    private void initLightViews() {
        // All four light buttons share this fragment as click listener. onClick tells them apart
        // by comparing the view with each holder field.
        lightHolder = new LightHolder();
        lightHolder.light1 = (ImageView) rootView.findViewById(R.id.lightButton1);
        lightHolder.light1.setOnClickListener(this);
        lightHolder.light2 = (ImageView) rootView.findViewById(R.id.lightButton2);
        lightHolder.light2.setOnClickListener(this);
        lightHolder.light3 = (ImageView) rootView.findViewById(R.id.lightButton3);
        lightHolder.light3.setOnClickListener(this);
        lightHolder.light4 = (ImageView) rootView.findViewById(R.id.lightButton4);
        lightHolder.light4.setOnClickListener(this);
    }

    private void initLightNameViews() {
        lightNameHolder = new LightNameHolder();
        lightNameHolder.lightName1 = (TextView) rootView.findViewById(R.id.lightName1);
        lightNameHolder.lightName2 = (TextView)rootView.findViewById(R.id.lightName2);
        lightNameHolder.lightName3 = (TextView)rootView.findViewById(R.id.lightName3);
        lightNameHolder.lightName4 = (TextView)rootView.findViewById(R.id.lightName4);
    }

    private void initHaloViews() {
        haloHolder = new HaloHolder();
        // Halos start hidden and become visible only for slots whose light is reported ON.
        haloHolder.halo1 = (ImageView) rootView.findViewById(R.id.halo1);
        haloHolder.halo2 = (ImageView) rootView.findViewById(R.id.halo2);
        haloHolder.halo3 = (ImageView) rootView.findViewById(R.id.halo3);
        haloHolder.halo4 = (ImageView) rootView.findViewById(R.id.halo4);
        // set all halo invisiable
        setAllHaloVisibility(View.INVISIBLE);
    }

    private int getHaloVisibility(int id) {
        // Valid slots are 1 to 4, and anything else throws IllegalArgumentException. onClick reads
        // this visibility as the light's current on/off state when toggling.
        if (id < 1 || id > 4) {
            throw new IllegalArgumentException("id must 1-4");
        }
        if (id == 1) {
            return haloHolder.halo1.getVisibility();
        } else if (id == 2) {
            return haloHolder.halo2.getVisibility();
        } else if (id == 3) {
            return haloHolder.halo3.getVisibility();
        } else {
            return haloHolder.halo4.getVisibility();
        }
    }

    /**
     * 设置halo是否可见
     * @param id
     * @param visibility
     */
    private void setHaloVisibility(int id, int visibility) {
        // Same 1-to-4 contract as getHaloVisibility, so callers must only pass slot numbers.
        if (id  < 1 || id > 4 ) {
            throw new IllegalArgumentException("id must 1-4");
        }
        if (id == 1) {
            haloHolder.halo1.setVisibility(visibility);
        } else if (id == 2) {
            haloHolder.halo2.setVisibility(visibility);
        } else if (id == 3) {
            haloHolder.halo3.setVisibility(visibility);
        } else {
            haloHolder.halo4.setVisibility(visibility);
        }
    }

    /**
     * 设置所有halo是否可见
     * @param visibility
     */
    private void setAllHaloVisibility(int visibility) {
        // Loops over slots 1 to 4 inclusive, the only ids that setHaloVisibility accepts.
        for (int i = 1; i < 5; i++) {
            setHaloVisibility(i, visibility);
        }
    }

    /**
     * 设置1-4个灯的可用不可用
     * @param isAvailiable
     */
    private void setAllLightAvailability(boolean isAvailiable) {
        for (int i = 1; i < 5; i++) {
            setLightAvailability(i, isAvailiable);
        }
    }

    /**
     * 设置1-4个灯的可用不可用
     * @param id
     * @param isAvailiable
     */
    private void setLightAvailability(int id, boolean isAvailiable) {
        // A light is never disabled here; only its drawable changes between the normal and the
        // unavailable style.
        if (id < 1 || id > 4) {
            throw new IllegalArgumentException("id must 1-4");
        }
        int resId;
        if (isAvailiable) {
            resId = R.drawable.style_button_light;
        } else {
            resId = R.drawable.style_button_light_unavailable;
        }
        if (id == 1) {
            lightHolder.light1.setImageResource(resId);
        } else if (id == 2) {
            lightHolder.light2.setImageResource(resId);
        } else if (id == 3) {
            lightHolder.light3.setImageResource(resId);
        } else {
            lightHolder.light4.setImageResource(resId);
        }
    }

    /**
     * Handles a tap on an area tile. The position is remembered so the rebuilt menu scrolls back
     * to it. An area without lights only shows a toast ("no lights configured in this area") and
     * leaves the selection alone.
     */
    public void onItemClick(int pos) {
        lastPosition = pos;
        SoundAndVibrateUtils.soundAndVibrate(getContext());
        AreaItem currentAreaItem = areaItems.get(pos);
        if (!currentAreaItem.hasLight()) {
            ToastHelper.show(getActivity(), "此区域未配置灯光");
            return;
        }
        // Three cases: nothing chosen, so choose this; the same tile tapped again, so clear the
        // choice; a different tile, so move the chosen flag. For example, tapping area A and then
        // A again leaves lastChosenAreaItem null and all slots unavailable.
        if (lastChosenAreaItem == null) {
            currentAreaItem.setChosen(true);
            lastChosenAreaItem = currentAreaItem;
        } else {
            if (lastChosenAreaItem == currentAreaItem) {
                lastChosenAreaItem = null;
                currentAreaItem.setChosen(false);
            } else {
                lastChosenAreaItem.setChosen(false);
                currentAreaItem.setChosen(true);
                lastChosenAreaItem = currentAreaItem;
            }
        }
        // Slots are refreshed before the menu is rebuilt, so the tile borders and the slot area
        // reflect the same selection.
        updateLightsInArea(currentAreaItem);
        initPageMenuLayout();
        notifyDataSetChanged();
    }

    /**
     * Marks slots that a multi-channel light takes over by renaming them "空位" (empty slot), which
     * later hides their label and disables their button. Only ids 1 to 4 are considered. If a
     * colour light ("调颜色") is present, every other slot becomes empty.
     */
    private void setEmptyLight() {
        int yanseId = -1;
        int secondId = -1;
        for (LightItem lightItem : chosenLightItems) {
            int id = lightItem.getId();
            if (id >= 1 && id <= 4) {
                if ("调颜色".equals(lightItem.getType()))
                    yanseId = id;
                if ("调色温".equals(lightItem.getType()))
                    secondId = id;
            }
        }
        if (yanseId >= 0) {
            for (LightItem lightItem : chosenLightItems) {
                int id = lightItem.getId();
                if (id >= 1 && id <= 4) {
                    if (id == yanseId)
                        continue;
                    lightItem.setName("空位");
                }
            }
        }
        // A colour-temperature light ("调色温") occupies a pair of slots: 1 with 2, or 3 with 4. Its
        // partner is renamed empty, so secondId 1 empties slot 2, 2 empties 1, 3 empties 4 and 4
        // empties 3.
        if (secondId >= 0) {
            for (LightItem lightItem : chosenLightItems) {
                int id = lightItem.getId();
                if (id >= 1 && id <= 4) {
                    if (secondId <=2) {
                        if (id == 3 - secondId)
                            lightItem.setName("空位");
                    } else {
                        if (id == 7 - secondId)
                            lightItem.setName("空位");
                    }
                }
            }
        }
    }

    /**
     * Loads the chosen area's lights into the four slots. Everything is reset to hidden and
     * unavailable first, so slots without a matching item stay dark.
     */
    private void updateLightsInArea(AreaItem areaItem) {
        if (lastChosenAreaItem != null) {
            chosenLightItems = Area.getLightItemsInArea(lastChosenAreaItem.getId());
            // hide all halos and mark all lights unavailable
            setAllHaloVisibility(View.INVISIBLE);
            setAllLightAvailability(false);
            // A null, empty or more-than-eight list is treated as an error, and the slots are left
            // in the reset state.
            if (chosenLightItems == null || chosenLightItems.isEmpty() || chosenLightItems.size() > 8) {
                return; // error quit
            }
            // Must run before the display loop, because the loop decides visibility from the "空位"
            // names that setEmptyLight writes.
            setEmptyLight();
            for (LightItem lightItem : chosenLightItems) {
                int id = lightItem.getId();
                // Items outside 1 to 4 have no slot on screen and are skipped.
                if (id < 1 || id > 4) {
                    continue; // error quit
                }
                TextView lightName;
                ImageView light;
                switch (id) {
                    case 1:
                        lightName = lightNameHolder.lightName1;
                        lightName.setText(lightItem.getName());
                        light = lightHolder.light1;
                        break;
                    case 2:
                        lightName = lightNameHolder.lightName2;
                        lightName.setText(lightItem.getName());
                        light = lightHolder.light2;
                        break;
                    case 3:
                        lightName = lightNameHolder.lightName3;
                        lightName.setText(lightItem.getName());
                        light = lightHolder.light3;
                        break;
                    case 4:
                        lightName = lightNameHolder.lightName4;
                        lightName.setText(lightItem.getName());
                        light = lightHolder.light4;
                        break;
                    default:
                        lightName = new TextView(getContext());
                        light = new ImageView(getContext());
                        break;
                }
                // display on GUI
                int resId;
                // An empty slot hides its label and halo and uses the unavailable drawable. Any
                // other slot is shown, and its halo follows the light's stored state: visible only
                // for ON.
                if ("空位".equals(lightItem.getName())) {
                    lightName.setVisibility(View.INVISIBLE);
                    resId = R.drawable.style_button_light_unavailable;
                    setHaloVisibility(id, View.INVISIBLE);
                } else {
                    lightName.setVisibility(View.VISIBLE);
                    resId = R.drawable.style_button_light;
                    CliPtlAction action = LightState.getInstance().getSpecLightState(areaItem.getId(), id);
                    if (action == CliPtlAction.ON) {
                        setHaloVisibility(id, View.VISIBLE);
                    } else {
                        setHaloVisibility(id, View.INVISIBLE);
                    }
                }
                light.setImageResource(resId);
            }
        } else {
            setAllHaloVisibility(View.INVISIBLE);
            setAllLightAvailability(false);
        }
    }

    /**
     * Called on the UI thread from NoDisturbObserver. It first copies the no-disturb flags into
     * the area items and then rebuilds the grid so the lock icons change.
     */
    private void updateNoDisturb() {
        updateNoDisturbData();
        updataAreaUi();
    }

    private void updateNoDisturbData() {
        // Only areas with lights get their flag updated. Areas without lights keep whatever value
        // they already had.
        if (areaItems != null) {
            for (int i = 0; i < areaItems.size(); i++) {
                AreaItem areaItem = areaItems.get(i);
                if (areaItem.hasLight()) {
                    int areaId = areaItem.getId();
                    boolean isNoDisturb = AreaState.getInstance().getSpecAreaNoDisturbState(areaId);
                    areaItem.setNoDisturb(isNoDisturb);
                }
            }
        }
    }

    /**
     * notifyDataSetChanged already calls initPageMenuLayout, so when the layout exists the menu is
     * rebuilt twice. The second call is skipped only while mPageMenuLayout is null.
     */
    private void updataAreaUi() {
        notifyDataSetChanged();

        if (mPageMenuLayout != null) {
            initPageMenuLayout();
        }
    }

    /**
     * Runs on the UI thread from LightObserver. It recomputes each area's "some light on" flag,
     * refreshes the chosen area's halos, and rebuilds the grid so tile images switch between
     * coloured and grey.
     */
    private void updateLight() {
        updateDoAreaHasLightOn();
        if (lastChosenAreaItem != null) {
            updateSpecAreaLightUi(lastChosenAreaItem.getId());
        }
        updataAreaUi();
    }

    private void updateDoAreaHasLightOn() {
        if (areaItems != null) {
            for (int i = 0; i < areaItems.size(); i++) {
                AreaItem areaItem = areaItems.get(i);
                if (areaItem.hasLight()) {
                    int areaId = areaItem.getId();
                    SparseArray<CliPtlAction> sparseArray = LightState.getInstance().getSpecAreaLightState(areaId);
                    // No state entry for an area counts as "no light on", so its tile shows the
                    // grayscale icon.
                    if (sparseArray == null) {
                        areaItem.setHasLightOn(false);
                    } else {
                        boolean hasLightOn = Area.doAreaHasLightOn(sparseArray);
                        areaItem.setHasLightOn(hasLightOn);
                    }
                }
            }
        }
    }

    /**
     * Updates halos only, without touching names or drawables, using the state of the area whose
     * id is passed. The mode depends on whether the chosen area holds a colour light, a
     * temperature light, or neither.
     */
    private void updateSpecAreaLightUi(int areaId) {
        if (chosenLightItems != null) {
            int yanseId = -1;
            int tempId = -1;
            for (LightItem lightItem : chosenLightItems) {
                int id = lightItem.getId();
                if (id >= 1 && id <= 4) {
                    if ("调颜色".equals(lightItem.getType()))
                        yanseId = id;
                    if ("调色温".equals(lightItem.getType()))
                        tempId = id;
                }
            }
            Iterator<LightItem> it = chosenLightItems.iterator();
            // With a colour light, only that light's own slot can show a halo, and only while it
            // is ON. Every other slot is forced invisible whatever its state.
            if (yanseId > 0) {
                while (it.hasNext()) {
                    LightItem lightItem = it.next();
                    int id = lightItem.getId();
                    if (id == 1||id == 2||id == 3||id == 4) {
                        CliPtlAction action = LightState.getInstance().getSpecLightState(areaId, id);
                        // A missing state for any slot ends the whole update at once, so slots
                        // later in the list keep their previous halo.
                        if (action == null)
                            return;
                        if (action == CliPtlAction.ON && yanseId == id) {
                            setHaloVisibility(id, View.VISIBLE);
                        } else {
                            setHaloVisibility(id, View.INVISIBLE);
                        }
                    }
                }
            } else if (tempId > 0) {
                // With a temperature light, a halo shows only on items of that type that are ON.
                // The partner slot named empty by setEmptyLight therefore stays dark.
                while (it.hasNext()) {
                    LightItem lightItem = it.next();
                    int id = lightItem.getId();
                    if (id == 1||id == 2||id == 3||id == 4) {
                        CliPtlAction action = LightState.getInstance().getSpecLightState(areaId, id);
                        if (action == null)
                            return;
                        if (action == CliPtlAction.ON && "调色温".equals(lightItem.getType())) {
                            setHaloVisibility(id, View.VISIBLE);
                        } else {
                            setHaloVisibility(id, View.INVISIBLE);
                        }
                    }
                }
            } else {
                // With only plain lights, each slot's halo simply mirrors its ON state.
                while (it.hasNext()) {
                    LightItem lightItem = it.next();
                    int id = lightItem.getId();
                    if (id == 1||id == 2||id == 3||id == 4) {
                        CliPtlAction action = LightState.getInstance().getSpecLightState(areaId, id);
                        if (action == null)
                            return;
                        if (action == CliPtlAction.ON) {
                            setHaloVisibility(id, View.VISIBLE);
                        } else {
                            setHaloVisibility(id, View.INVISIBLE);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Every click gives sound and vibration feedback first, including clicks that are later
        // ignored.
        SoundAndVibrateUtils.soundAndVibrate(getContext());
        if (v == allDownButton) {
            // With no area chosen, all-off applies to every area and first asks for confirmation
            // ("turn off all lights in all areas?"). With an area chosen, that area's lights are
            // switched off without asking.
            if (lastChosenAreaItem == null) {
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
                confirmDialog.setTitle("确定关闭所有区域的所有灯光吗？");
                confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        SoundAndVibrateUtils.soundAndVibrate(getContext());
                        ctlAllLightsOff();
                    }
                });
                confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SoundAndVibrateUtils.soundAndVibrate(getContext());
                        dialog.cancel();
                    }
                });
                confirmDialog.show();
            } else {
                int areaId = lastChosenAreaItem.getId();
                ctlSpecRoomAllLightsOff(areaId);
            }
        } else if (v == lightHolder.light1 || v == lightHolder.light2 || v == lightHolder.light3 || v == lightHolder.light4) {
            // Light buttons do nothing until an area is chosen, because the slot meaning depends
            // on the area's light list.
            if (lastChosenAreaItem == null) {
                return;
            }
            int lightId;
            if (v == lightHolder.light1) {
                lightId = 1;
            } else if (v == lightHolder.light2) {
                lightId = 2;
            } else if (v == lightHolder.light3) {
                lightId = 3;
            } else {
                lightId = 4;
            }
            // ignore empty slots
            if (isEmptyLight(lightId))
                return;

            // Remembered before the existence check, so a tap on a slot with no configured light
            // still changes current_lightId.
            current_lightId = lightId;
            LightItem lightItem = doLightIdExist(lightId);
            // The tapped slot has no item in chosenLightItems. The toast names the missing light
            // number.
            if (lightItem == null) {
                ToastHelper.show(getActivity(), "该区域不存在#" + lightId + "灯");
                return;
            }
            int areaId = lastChosenAreaItem.getId();
            // Dimmable lights, which include the colour and temperature types, open the adjustment
            // dialog. Anything else is toggled directly.
            if (lightItem instanceof DimmableLightItem) {
                // if is a dimmable light
                popUpBrightnessDialog((DimmableLightItem) lightItem);
            } else {
                // toggle it
                CliPtlAction lightAction;
                // The halo stands in for the current state: a visible halo means ON, so the
                // command sent is OFF, and the reverse.
                if (getHaloVisibility(lightId) == View.VISIBLE)
                    lightAction = CliPtlAction.OFF;
                else
                    lightAction = CliPtlAction.ON;
                ctlDevice(CliPtlDevType.LIGHT, lightId, areaId, lightAction);
            }
        }
    }

    /**
     * Outside scene mode the command is sent at once. In scene mode it is only recorded, not sent,
     * unlike ctlDevice and configBrightness, which send and record.
     */
    public void ctlSpecRoomAllLightsOff(int areaId) {
        if (!sceneModel) {
            Command.ctlSpecRoomAllLightsOff(areaId);
        } else {
            // If building the message throws, the entry is still recorded, with an empty scene
            // code.
            String sceneCode = "";
            try {
                CliPtlMsg m = CliPtlMsg.createCtlSingleRoomAllLightsOff(areaId);
                sceneCode = m.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuffer sceneName = new StringBuffer();
            SceneCodeModel sceneCodeModel = new SceneCodeModel();
            sceneCodeModel.sceneCode = sceneCode;
            // Both all-off entries carry the same fixed position value. The name is "<area
            // name>-灯光全关" (all lights off).
            sceneCodeModel.position = 7474;
            sceneName.append(Area.queryAreaName(areaId) + "-");
            sceneName.append("灯光全关");
            sceneCodeModel.sceneName = sceneName.toString();
            SceneCodeModel.addObj(sceneCodeModel, sceneCodeModelList);
        }
    }

    public void ctlAllLightsOff() {
        // Same send-or-record split as ctlSpecRoomAllLightsOff, covering all areas, with the name
        // "灯光全关" alone.
        if (!sceneModel) {
            Command.ctlAllLightsOff();
        } else {
            String sceneCode = "";
            try {
                CliPtlMsg m = CliPtlMsg.createCtlAllLightsOff();
                sceneCode = m.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuffer sceneName = new StringBuffer();
            SceneCodeModel sceneCodeModel = new SceneCodeModel();
            sceneCodeModel.sceneCode = sceneCode;
            sceneCodeModel.position = 7474;
            sceneName.append("灯光全关");
            sceneCodeModel.sceneName = sceneName.toString();
            SceneCodeModel.addObj(sceneCodeModel, sceneCodeModelList);
        }
    }

    public void ctlDevice(CliPtlDevType t, int devId, int roomId, CliPtlAction action) {
        // Always sent, even in scene mode, so the user sees the effect while building a scene.
        Command.ctlDevice(t, devId, roomId, action);

        if (sceneModel) {
            String sceneCode = "";
            try {
                CliPtlMsg m = CliPtlMsg.createCtlDevice(t, roomId, devId, action);
                sceneCode = m.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuffer sceneName = new StringBuffer();
            SceneCodeModel sceneCodeModel = new SceneCodeModel();
            sceneCodeModel.sceneCode = sceneCode;
            // Position encodes room and device as roomId*100 + devId*10. For example, room 3,
            // light 2 gives 320.
            sceneCodeModel.position = roomId * 100 + devId * 10 + 0;
            sceneName.append(Area.queryAreaName(roomId));
            sceneName.append("-");
            sceneName.append(queryLightName(roomId, devId));
            // The name ends in "-开" for ON or "-关" for OFF. Other actions add no suffix.
            switch (action) {
                case ON:
                    sceneName.append("-开");
                    break;
                case OFF:
                    sceneName.append("-关");
                    break;
                default:
                    break;
            }
            sceneCodeModel.sceneName = sceneName.toString();
            SceneCodeModel.addObj(sceneCodeModel, sceneCodeModelList);
        }
    }

    /**
     * Returns the light's name in the area, or "灯光-" plus the id when it is not found.
     */
    private String queryLightName(int areaId, int lightId) {
        // Uses the same list-size bounds as updateLightsInArea. Outside them, or when no id
        // matches, the fallback name is used.
        ArrayList<LightItem> lightItems = Area.getLightItemsInArea(areaId);
        if (lightItems != null && !lightItems.isEmpty() && lightItems.size() <= 8) {
            Iterator<LightItem> it = lightItems.iterator();
            while (it.hasNext()) {
                LightItem lightItem = it.next();
                if (lightItem.getId() == lightId)
                    return lightItem.getName();
            }
        }
        return "灯光-" + lightId;
    }

    /**
     * Emptiness is read from the on-screen label text written by updateLightsInArea, not from the
     * item list. Ids outside 1 to 4 count as not empty.
     */
    private boolean isEmptyLight(int lightId) {
        boolean isEmpty = false;
        switch (lightId) {
            case 1:
                if ("空位".equals(lightNameHolder.lightName1.getText().toString())) {
                    isEmpty = true;
                }
                break;
            case 2:
                if ("空位".equals(lightNameHolder.lightName2.getText().toString())) {
                    isEmpty = true;
                }
                break;
            case 3:
                if ("空位".equals(lightNameHolder.lightName3.getText().toString())) {
                    isEmpty = true;
                }
                break;
            case 4:
                if ("空位".equals(lightNameHolder.lightName4.getText().toString())) {
                    isEmpty = true;
                }
                break;
        }
        return isEmpty;
    }

    /**
     * Returns the first item in the chosen area's list whose id matches, or null when there is no
     * list or no match.
     */
    private LightItem doLightIdExist(int oid) {
        if (chosenLightItems != null) {
            for (LightItem lightItem : chosenLightItems) {
                if (oid == lightItem.getId())
                    return lightItem;
            }
        }
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only swaps the visible background. Returning false leaves the event unconsumed, so the
        // normal click still reaches onClick.
        if (v == allDownButton) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                allDownView.setBackgroundResource(R.drawable.style_button_alldown_pressed);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                allDownView.setBackgroundResource(R.drawable.style_button_alldown_normal);
            }
            return false;
        }
        return false;
    }

    /**
     * Asks for light states and no-disturb states together. Replies come back through LightState
     * and AreaState to the observers.
     */
    private void sendStateCommand() {
        Command.stateDevice(CliPtlDevType.LIGHT);
        Command.stateNoDisturb();
    }

    /**
     * Long-press menu for an area: "锁定" (lock) at position 0 and "解锁" (unlock) at position 1. Each
     * choice asks for confirmation before sending the no-disturb command for the area id.
     */
    private void popUpUnlockDialog(int id, String name) {
        longMenuList = new ArrayList<>();
        longMenuList.add("锁定");
        longMenuList.add("解锁");
        WCBMenu wcbMenu = new WCBMenu(getContext());
        wcbMenu.setTitle("请选择").setCancel("取消")
                .setStringList(longMenuList)
                .setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id1) {
                        // The menu closes first, so the confirmation dialog appears on its own.
                        wcbMenu.dismiss();
                        if (position == 0) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(LightFragment.this.getActivity());
                            dialog.setTitle("确定锁定区域:" + name + "吗？");
                            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    SoundAndVibrateUtils.soundAndVibrate(getContext());
                                    // Only the positive button sends anything. Cancel just gives
                                    // feedback and closes.
                                    Command.ctlNoDisturb(id, CliPtlLockAction.LOCK);
                                }
                            });
                            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SoundAndVibrateUtils.soundAndVibrate(getContext());
                                }
                            });
                            dialog.show();
                        } else if (position == 1) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(LightFragment.this.getActivity());
                            dialog.setTitle("确定解锁区域:" + name + "吗？");
                            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    SoundAndVibrateUtils.soundAndVibrate(getContext());
                                    Command.ctlNoDisturb(id, CliPtlLockAction.UNLOCK);
                                }
                            });
                            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SoundAndVibrateUtils.soundAndVibrate(getContext());
                                }
                            });
                            dialog.show();
                        }
                    }
                })
                .show();
    }

    /**
     * Long press opens the lock menu only for areas with lights. Returning true consumes the press
     * so no click follows; false leaves it unhandled.
     */
    public boolean onItemLongClick(int pos) {
        SoundAndVibrateUtils.soundAndVibrate(getContext());
        AreaItem currentAreaItem = areaItems.get(pos);
        currentAreaItem.hasLight();
        currentAreaItem.isNoDisturb();
        if (currentAreaItem.hasLight()) {
            String name = currentAreaItem.getName();
            int areaId = currentAreaItem.getId();
            popUpUnlockDialog(areaId, name);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // In scene mode the save item serialises every recorded entry with Gson under SCENE_BEAN,
        // sets RESULT_OK and closes the activity. Any other item goes to the base class.
        if (sceneModel) {
            if (id == R.id.function_page_more) {
                Gson gson = new Gson();
                Intent data = new Intent();
                data.putExtra("SCENE_BEAN", gson.toJson(sceneCodeModelList));
                getActivity().setResult(FragmentActivity.RESULT_OK, data);
                getActivity().finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing is sent when no LightItem with this slot id exists in chosenLightItems. The command
     * is addressed by the item's own area and id.
     */
    private void getLightState(int index) {
        // Used to query one slot at a time. Several queries are spaced with postDelayed.
        LightItem light1 = doLightIdExist(index);
        if (light1 == null) return;
        Command.stateBrightness(light1.getAreaId(), light1.getId());
    }

    /**
     * Last reported levels, 0 to 100, for a colour light's alpha (CA), red, green and blue
     * channels. They persist across replies so each single-channel reply can rebuild the full
     * colour.
     */
    private int CR;
    private int CG;
    private int CB;
    private int CA;

    /**
     * pop up dialog to adjust the brightness of the light
     */
    private void popUpBrightnessDialog(DimmableLightItem light) {
        // Remembered so that updateBrightnessDialog knows which area and light type the incoming
        // replies belong to.
        dialogDimmableLight = light;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle);
        AlertDialog dialog = builder.create();
        // Transparent window background so only the layout's own shapes show around the dialog.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 对话框的内容在 brightness_dialog.xml 中定义
        View inputDialog = inflater.inflate(R.layout.brightness_dialog, null);
        // get information from brightness_dialog.xml file, and set them in some graph object

        IndicatorSeekBar brightnessSeekBar = (IndicatorSeekBar) inputDialog.findViewById(R.id.brightnessSeekBar);
        IndicatorSeekBar temperatureSeekBar = (IndicatorSeekBar) inputDialog.findViewById(R.id.temperatureSeekBar);
        IndicatorSeekBar temperatureSeekBarColor = (IndicatorSeekBar) inputDialog.findViewById(R.id.temperatureSeekBarColor);

        final View viewColor = inputDialog.findViewById(R.id.viewColor);
        final View viewColorChangeAlpha = inputDialog.findViewById(R.id.viewColorChangeAlpha);
        LinearLayout linearLayoutColorList = (LinearLayout) inputDialog.findViewById(R.id.linearLayoutColorList);
        // The colour row is rebuilt from scratch on every open, which keeps swatches from
        // accumulating.
        linearLayoutColorList.removeAllViews();
        int[] colorList = {
                Color.parseColor("#FF0000"),
                Color.parseColor("#F44336"),
                Color.parseColor("#E91E63"),
                Color.parseColor("#3F51B5"),
                Color.parseColor("#2196F3"),
                Color.parseColor("#00BCD4"),
                Color.parseColor("#009688"),
                Color.parseColor("#FFC107"),
                Color.parseColor("#FF5722")
        };
        // Each swatch is 25 dp square with a 10 dp right margin. Tapping one sets lightColor and
        // updates the swatch, the halo and the alpha strip together.
        for (int i = 0; i < colorList.length; i++) {
            final int finalI = i;
            View view = new View(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dip2px(getContext(), 25f), Utils.dip2px(getContext(), 25f));
            layoutParams.setMargins(0, 0, Utils.dip2px(getContext(), 10f), 0);
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(colorList[i]);
            // The first swatch keeps its space in the row but is not shown.
            if (i == 0) {
                view.setVisibility(View.INVISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lightColor = colorList[finalI];
                    viewColor.setBackgroundColor(colorList[finalI]);
                    dialogHaloAdjustable.setBackground(cc.ralnero.smarthome.tool.Utils.getDrawableUp(getContext(), R.drawable.style_button_light_halo, lightColor));
                    setColorBack4Alpha(lightColor);
                }
            });
            linearLayoutColorList.addView(view);
        }
        // Each opening starts from white. Colour replies later overwrite it through
        // updateBrightnessDialog.
        lightColor = Color.WHITE;


        View brightnessBoard = inputDialog.findViewById(R.id.brightnessBoard);
        View temperatureBoard = inputDialog.findViewById(R.id.temperatureBoard);
        View temperatureColor = inputDialog.findViewById(R.id.temperatureColor);
        // Only the brightness board is shown by default. The light type below switches the
        // temperature board on, or swaps brightness for the colour board.
        temperatureBoard.setVisibility(View.GONE);
        temperatureColor.setVisibility(View.GONE);
        brightnessBoard.setVisibility(View.VISIBLE);

        if ("调色温".equals(light.getType())) {
            // A temperature light is queried as a pair: 3 then 4 when the tapped slot is above 2,
            // otherwise 1 then 2. The second query waits 500 ms.
            if (current_lightId > 2) {
                getLightState(3);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLightState(4);
                    }
                }, 500);
            } else {
                getLightState(1);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLightState(2);
                    }
                }, 500);
            }
            temperatureBoard.setVisibility(View.VISIBLE);
        } else if ("调颜色".equals(light.getType())) {
            // A colour light spans slots 1 to 4, queried at 0, 500, 1000 and 1500 ms. Its
            // brightness board is replaced by the colour board.
            getLightState(1);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLightState(2);
                }
            }, 500);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLightState(3);
                }
            }, 1000);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLightState(4);
                }
            }, 1500);
            brightnessBoard.setVisibility(View.GONE);
            temperatureColor.setVisibility(View.VISIBLE);
        } else {
            // Plain dimmable light: a single query for its own area and id.
            Command.stateBrightness(light.getAreaId(), light.getId());
        }

        final ImageView haloAdjustable = (ImageView) inputDialog.findViewById(R.id.halo_adjustable);

        // The fields are pointed at this dialog's controls before any reply can arrive. Any
        // earlier dialog's controls are dropped.
        dialogBrightnessSeekBar = brightnessSeekBar;
        dialogTemperatureSeekBar = temperatureSeekBar;
        dialogTemperatureSeekBarColor = temperatureSeekBarColor;
        this.viewColor = viewColor;
        this.viewColorChangeAlpha = viewColorChangeAlpha;
        dialogHaloAdjustable = haloAdjustable;
        // Draws the alpha strip for the starting colour, white here, now that viewColorChangeAlpha
        // refers to this dialog.
        setColorBack4Alpha(lightColor);

        viewColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is hidden, not dismissed, while the picker is up, so it comes back
                // with its controls intact when the picker's dismiss listener calls show.
                dialog.hide();
                ColorPickerPopup colorPickerPopup = new ColorPickerPopup.Builder(dialog.getContext())
                        .initialColor(lightColor) // Set initial color
                        .enableAlpha(true) // Enable alpha slider or not
                        .okTitle("选择颜色")
                        .cancelTitle("取消")
                        .showIndicator(true)
                        .showValue(true)
                        .onlyUpdateOnTouchEventUp(true)
                        .build();

                // A picked colour updates lightColor, the swatch, the halo and the alpha strip,
                // just as a swatch tap does.
                colorPickerPopup.show(new ColorPickerPopup.ColorPickerObserver() {
                    @Override
                    public void onColorPicked(int color) {
                        lightColor = color;
                        Log.e("TTT", "____" + lightColor);
                        viewColor.setBackgroundColor(color);
                        dialogHaloAdjustable.setBackground(cc.ralnero.smarthome.tool.Utils.getDrawableUp(getContext(), R.drawable.style_button_light_halo, lightColor));
                        setColorBack4Alpha(lightColor);
                    }
                });

                colorPickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TTT", "asdsad");
                        dialog.show();
                    }
                });

            }
        });


        brightnessSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                LogHelper.i("", "onProgressChanged");
                // Progress 0 to 100 maps to halo alpha 0 to 1. For example, 40 gives 0.4.
                dialogHaloAdjustable.setAlpha((float) seekParams.progress * 1 / 100);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Once the user starts dragging, the field is cleared. updateBrightnessDialog
                // returns at its first check while it is null, so replies stop moving this dialog
                // until it is opened again.
                LightFragment.this.dialogBrightnessSeekBar = null;
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        temperatureSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Progress p selects the gradient colour at p/100. For example, 0 gives the orange
                // end and 100 the near-white end.
                float x = (float) seekParams.progress * 1 / 100;
                dialogHaloAdjustable.setBackground(cc.ralnero.smarthome.tool.Utils.getDrawableUp(getContext(), R.drawable.style_button_light_halo, linearGradientUtil.getColor(x)));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Cleared for the same reason as the brightness bar. updateBrightnessDialog checks
                // it for null before setting its progress.
                LightFragment.this.dialogTemperatureSeekBar = null;
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });


        temperatureSeekBarColor.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                float x = (float) seekParams.progress * 1 / 100;
                // On the colour board this bar acts as the alpha or brightness channel and is
                // shown as halo transparency.
                dialogHaloAdjustable.setAlpha((float) seekParams.progress * 1 / 100);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        // handle GUI to control the light, begin
        View relativeLayoutLight = inputDialog.findViewById(R.id.relativeLayoutLight);
        // Tapping the lamp image toggles the brightness bar between 0 and its maximum. Nothing is
        // sent until OK.
        relativeLayoutLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (brightnessSeekBar.getProgress() > 0) {
                    brightnessSeekBar.setProgress(0);
                } else {
                    brightnessSeekBar.setProgress(brightnessSeekBar.getMax());
                }
            }
        });

        ImageButton brightnessMinButton = (ImageButton) inputDialog.findViewById(R.id.brightnessMinButton);
        brightnessMinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brightnessSeekBar.setProgress(0);
            }
        });
        ImageButton brightnessMaxButton = (ImageButton) inputDialog.findViewById(R.id.brightnessMaxButton);
        brightnessMaxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brightnessSeekBar.setProgress(brightnessSeekBar.getMax());
            }
        });

        // handle GUI to control the light, end

        // the OK button sends the brightness configuration
        Button okButton = (Button) inputDialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes before the commands go out. Delayed sends still run
                // afterwards, because the lambdas capture the values, not the dialog.
                dialog.cancel();
                if ("调色温".equals(light.getType())) {
                    try {
                        int brightnessTemp1 = brightnessSeekBar.getProgress();
                        int brightnessTemp2 = temperatureSeekBar.getProgress();
                        // Zero brightness forces the temperature channel to 0 as well, so both
                        // slots of the pair are turned off.
                        if (brightnessTemp1 == 0) {
                            brightnessTemp2 = 0; // 关，关
                        }
                        // Brightness goes to the odd slot of the pair and temperature to the even
                        // slot, 500 ms apart. For example, tapping slot 2 sends brightness to 1,
                        // then temperature to 2.
                        if (light.getId() == 1 || light.getId() == 3) {
                            configBrightness(light.getAreaId(), light.getId(), brightnessTemp1);
                            int finalBrightnessTemp = brightnessTemp2;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    configBrightness(light.getAreaId(), light.getId() + 1, finalBrightnessTemp);
                                }
                            }, 500);
                        } else {
                            configBrightness(light.getAreaId(), light.getId() - 1, brightnessTemp1);
                            int finalBrightnessTemp = brightnessTemp2;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    configBrightness(light.getAreaId(), light.getId(), finalBrightnessTemp);
                                }
                            }, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("调颜色".equals(light.getType())) {
                    // Each 8-bit channel is scaled to 0 to 100 and truncated. For example, #FF5722
                    // gives red 100, green 87/255*100 = 34 and blue 34/255*100 = 13.
                    int brightnessTempRed = (int) (((lightColor & 0x00FF0000) >> 16) / 255.0f * 100);
                    int brightnessTempGreen = (int) (((lightColor & 0x0000FF00) >> 8) / 255.0f * 100);
                    int brightnessTempBlue = (int) ((lightColor & 0x000000FF) / 255.0f * 100);
                    // The alpha bar's progress is sent as the brightness channel. When it is 0,
                    // all three colour channels are zeroed too.
                    int brightnessTempTouMing = dialogTemperatureSeekBarColor.getProgress();
                    if (brightnessTempTouMing == 0) {
                        // 红绿蓝全部置 0
                        brightnessTempRed = 0;
                        brightnessTempGreen = 0;
                        brightnessTempBlue = 0;
                    }
                    try {
                        // Channels go out in a fixed order, 500 ms apart: slot 1 alpha, slot 2
                        // red, slot 3 blue, slot 4 green. updateBrightnessDialog reads replies
                        // with the same mapping.
                        configBrightness(light.getAreaId(), 1, brightnessTempTouMing); // 透明
                        int finalBrightnessTempRed = brightnessTempRed;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                configBrightness(light.getAreaId(), 2, finalBrightnessTempRed); // 红
                            }
                        }, 500);
                        int finalBrightnessTempBlue = brightnessTempBlue;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                configBrightness(light.getAreaId(), 3, finalBrightnessTempBlue); // 蓝
                            }
                        }, 1000);
                        int finalBrightnessTempGreen = brightnessTempGreen;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                configBrightness(light.getAreaId(), 4, finalBrightnessTempGreen); // 绿
                            }
                        }, 1500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Plain dimmable light: one command for its own slot with the bar's 0 to 100
                    // value.
                    configBrightness(light.getAreaId(), light.getId(), brightnessSeekBar.getProgress());
                }
            }
        });

        // the cancel button to cancel the adjusting actions
        Button cancelButton = (Button) inputDialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // display dialog
        dialog.setView(inputDialog);
        dialog.show();
    }

    // used to send brightness configure command
    private void configBrightness(int areaId, int devId, int brightness) {
        // Always sent. In scene mode it is recorded as well, like ctlDevice.
        Command.configBrightness(areaId, devId, brightness);
        if (sceneModel) {
            String sceneCode = "";
            try {
                CliPtlMsg m = CliPtlMsg.createConfigBrightness(areaId, devId, brightness);
                sceneCode = m.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuffer sceneName = new StringBuffer();
            SceneCodeModel sceneCodeModel = new SceneCodeModel();
            sceneCodeModel.sceneCode = sceneCode;
            // Brightness entries use areaId*1000 + devId*10. For example, area 3, slot 2 gives
            // 3020. The name ends in "-调光<value>%" (dim to value percent).
            sceneCodeModel.position = areaId * 1000 + devId * 10 + 0;
            sceneName.append(Area.queryAreaName(areaId));
            sceneName.append("-");
            sceneName.append(queryLightName(areaId, devId));
            sceneName.append("-调光");
            sceneName.append(brightness);
            sceneName.append("%");
            sceneCodeModel.sceneName = sceneName.toString();
            SceneCodeModel.addObj(sceneCodeModel, sceneCodeModelList);
        }
    }


    // update brightness dialog ui
    private void updateBrightnessDialog(HashMap<Integer, HashMap<Integer, Integer>> allBrightness) {
        // The broadcast is dropped unless a dialog has been opened and its brightness bar has not
        // been dragged since.
        if (allBrightness == null || dialogDimmableLight == null || dialogBrightnessSeekBar == null) return;
        int roomId = dialogDimmableLight.getAreaId();
        int devId = dialogDimmableLight.getId();
        String lightType = dialogDimmableLight.getType();
        // Replies are keyed room id to (device id to level). A reply for another room leaves the
        // dialog unchanged.
        if (allBrightness.get(roomId) == null) return;
        // The device id used is the key of the first entry the room's map yields, not the dialog
        // light's own id.
        for (Map.Entry<Integer, Integer> entry : allBrightness.get(roomId).entrySet()) {
            devId = entry.getKey();
            break;
        }

        Integer tempDegree = allBrightness.get(roomId).get(devId);
        if (tempDegree == null) return;
        if (dialogBrightnessSeekBar == null) return;
        // Level 0 to 100 becomes a fraction 0 to 1 for alpha or for the gradient position.
        float x = (float) tempDegree * 1 / 100;
        if ("调色温".equals(lightType)) {
            // For a temperature light, slots 1 and 3 carry brightness and move the bar and halo
            // alpha. Slots 2 and 4 carry temperature and recolour the halo from the gradient.
            if (devId == 1 || devId == 3) {
                dialogBrightnessSeekBar.setProgress(tempDegree);
                dialogHaloAdjustable.setAlpha(x);
            } else {
                dialogHaloAdjustable.setBackground(cc.ralnero.smarthome.tool.Utils.getDrawableUp(getContext(), R.drawable.style_button_light_halo, linearGradientUtil.getColor(x)));
                if (dialogTemperatureSeekBar != null) dialogTemperatureSeekBar.setProgress(tempDegree); // null while the user drags it
            }
        } else if ("调颜色".equals(lightType)) {
            // For a colour light, each reply fills one stored channel by slot number. The halo,
            // the swatch and lightColor are then rebuilt from all four stored values, each 0-100
            // level scaled up to 0-255 (rounded up, so that OK, which truncates, sends it back).
            if (devId == 1) CA = tempDegree;
            else if (devId == 2) CR = tempDegree;
            else if (devId == 3) CB = tempDegree; // slot 3 is blue and 4 green, as the OK button sends them
            else if (devId == 4) CG = tempDegree;
            Log.e("TTT", CA + "__" + CB + "__" + CG + "__" + CB);
            // The alpha bar follows CA. The halo, lightColor, the alpha strip and the swatch are
            // all set from the same rebuilt colour, so OK resends what was shown.
            dialogTemperatureSeekBarColor.setProgress(CA);
            // Example of the upward rounding: a level of 34 gives (34*255 + 99)/100 = 87, and OK
            // then sends 87/255*100 = 34.1, truncated back to 34.
            int finalColor = Color.argb((CA * 255 + 99) / 100, (CR * 255 + 99) / 100, (CG * 255 + 99) / 100, (CB * 255 + 99) / 100);
            dialogHaloAdjustable.setBackground(cc.ralnero.smarthome.tool.Utils.getDrawableUp(getContext(), R.drawable.style_button_light_halo, finalColor));
            lightColor = finalColor;
            setColorBack4Alpha(lightColor);
            viewColor.setBackgroundColor(finalColor);
        }
        else {
            // Plain dimmable light: the reply sets both halo alpha and the bar.
            dialogHaloAdjustable.setAlpha(x);
            dialogBrightnessSeekBar.setProgress(tempDegree);
        }
    }

    @Override
    protected void refreshFunction() {
        // The base class's refresh hook re-requests light and no-disturb state.
        sendStateCommand();
    }

    @Override
    protected void setFloor(String floorName) {
        super.setFloor(floorName);
    }

    // receives device list, service ready and brightness broadcasts
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED".equals(action)) {
                // A new device list rebuilds the area grid, restores the previous selection by id,
                // and requests state for the new set of devices.
                if (needRefresh) {
                    initAreaViews();
                    rechooseArea();
                    // sending state command to server
                    sendStateCommand();
                }
            } else if ("cc.ralnero.smarthome.action.ACTION_MSG_SERVICE_READY".equals(action)) {
                // Once the message service is ready, the state request is repeated, covering the
                // case where the onResume request was sent too early.
                sendStateCommand();
            } else if ("cc.ralnero.smarthome.action.ACTION_BRIGHTNESS".equals(action)) {
                // The extra is expected to be a HashMap of room id to (device id to level). A
                // missing extra is ignored.
                HashMap<Integer, HashMap<Integer, Integer>> allBrightness = (HashMap<Integer, HashMap<Integer, Integer>>) intent.getSerializableExtra("cc.ralnero.smarthome.EXTRA_BRIGHTNESS");
                if (allBrightness != null) {
                    updateBrightnessDialog(allBrightness);
                }
            }
        }
    }

    private class NoDisturbObserver implements Observer {

        @Override
        public void update(Observable o1, Object data) {
            if (o1 instanceof AreaState) {
                // The view work is posted to the UI thread, whichever thread the observable
                // notifies on.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateNoDisturb();
                    }
                });
            }
        }
    }

    private class LightObserver implements Observer {

        @Override
        public void update(Observable o1, Object data) {
            // Same threading rule as NoDisturbObserver. Only LightState notifications trigger
            // updateLight.
            if (o1 instanceof LightState) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLight();
                    }
                });
            }
        }
    }

    /**
     * The holder fields are indexed by slot number 1 to 4, matching the ids that the per-slot
     * helpers accept.
     */
    private static class LightNameHolder {
        TextView lightName1;
        TextView lightName2;
        TextView lightName3;
        TextView lightName4;
    }

    private static class LightHolder {
        ImageView light1;
        ImageView light2;
        ImageView light3;
        ImageView light4;
    }

    private static class HaloHolder {
        ImageView halo1;
        ImageView halo2;
        ImageView halo3;
        ImageView halo4;
    }

    /**
     * Position of the last tapped area tile. initPageMenuLayout scrolls back to it after every
     * rebuild.
     */
    public int lastPosition = 0;
    private List<String> longMenuList;
    /**
     * Scene entries collected while sceneModel is true. Gson serialises the whole list when the
     * save item is pressed.
     */
    private List<SceneCodeModel> sceneCodeModelList = new ArrayList<>();
    /**
     * Lights of the chosen area as returned by Area.getLightItemsInArea. setEmptyLight renames
     * items in this list in place.
     */
    private ArrayList<LightItem> chosenLightItems;
    private boolean sceneModel = false;

    /**
     * Paints the alpha strip as a left-to-right gradient from a fully transparent version of the
     * colour to the colour itself, with rounded ends. It does nothing before a dialog has supplied
     * viewColorChangeAlpha.
     */
    public void setColorBack4Alpha(int color) {
        int[] colors_temp = {cc.ralnero.smarthome.tool.Utils.getColorWithAlpha(0f, color), color};
        GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors_temp);
        gradientDrawable2.setCornerRadius(50f);
        if (viewColorChangeAlpha != null)
            viewColorChangeAlpha.setBackground(gradientDrawable2);
    }

    @Override
    protected void initPageMenuLayout() {
        // The layout is looked up only once. Later calls reuse it and only reset rows, span,
        // height and data.
        if (mPageMenuLayout == null) {
            mPageMenuLayout = (PageMenuLayout) rootView.findViewById(R.id.pageMenuLayout);
            mPageMenuLayout.activity = getActivity();
        }
        mPageMenuLayout.setRowCount(rowCount);
        mPageMenuLayout.setSpanCount(spanCount);

        // Height estimate: one tile width (screen width / spanCount) plus 40 dp, times rowCount.
        // Once that passes 100 dp, a fixed 140 dp per row is used instead.
        int height = (cc.ralnero.smarthome.tool.Utils.getWidth(getActivity()) / spanCount + cc.ralnero.smarthome.tool.Utils.dip2px(getContext(), 40f)) * rowCount;
        if (height > cc.ralnero.smarthome.tool.Utils.dip2px(getContext(), 100f)) {
            height = cc.ralnero.smarthome.tool.Utils.dip2px(getContext(), 140f) * rowCount;
        }
        mPageMenuLayout.getRecyclerView().setLayoutParams(new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
        // A new holder creator is passed on every rebuild, so each bind sets fresh click and
        // long-click listeners that capture the item position.
        mPageMenuLayout.setPageDatas(areaItems, new PageMenuViewHolderCreator() {
            @Override
            public AbstractHolder createHolder(View itemView) {
                return new AbstractHolder<AreaItem>(itemView) {

                    private RoundedImageView noDistrubImage;
                    private RoundedImageView roomImage;
                    private TextView roomName;

                    @Override
                    protected void initView(View itemView) {
                        noDistrubImage = (RoundedImageView) itemView.findViewById(R.id.noDistrubImage);
                        roomImage = (RoundedImageView) itemView.findViewById(R.id.roomImage);
                        roomName = (TextView) itemView.findViewById(R.id.roomName);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemView.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void bindView(RecyclerView.ViewHolder holder, AreaItem data, final int pos) {
                        // The lock icon shows only for areas flagged no-disturb by
                        // updateNoDisturbData.
                        noDistrubImage.setVisibility(data.isNoDisturb() ? View.VISIBLE : View.INVISIBLE);
                        Resources res = AppContext.getInstace().getApplicationContext().getResources();
                        int borderColor;
                        int textColor;
                        // The chosen tile gets a light-blue border and name. Others get a
                        // transparent border and a pale name.
                        if (data.isChosen()) {
                            borderColor = res.getColor(R.color.light_blue);
                            textColor = res.getColor(R.color.light_blue);
                        } else {
                            borderColor = res.getColor(R.color.fully_transparent);
                            textColor = res.getColor(R.color.pale);
                        }
                        roomImage.setBorderColor(borderColor);
                        roomName.setTextColor(textColor);

                        // A coloured image is shown only when the area has lights and at least one
                        // is on. Otherwise the grayscale icon is used.
                        if (data.hasLight() && data.hasLightOn()) {
                            if (data.isInternalImage()) {
                                int imgResId = ResourceHelper.getInternalInamgeResId(data.getInternalImageindex());
                                roomImage.setImageResource(imgResId);
                            } else {
                                String imageName = data.getExternalImageName();
                                // If the external image cannot be loaded, the image is cleared.
                                Bitmap bitmap = FileHelper.fetchBitmap(imageName);
                                if (bitmap != null) {
                                    roomImage.setImageBitmap(bitmap);
                                } else {
                                    roomImage.setImageDrawable(null);
                                }
                            }
                        } else {
                            roomImage.setImageBitmap(data.getGrayscaleIcon());
                        }
                        roomName.setText(data.getName());
                        // 处理点击事件
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tile taps and long presses go to the fragment's handlers with
                                // the tile's position in areaItems.
                                onItemClick(pos);
                            }
                        });
                        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return onItemLongClick(pos);
                            }
                        });
                    }
                };
            }

            @Override
            public int getLayoutId() {
                        return R.layout.light_page_room_item2;
            }
        });
        // Keeps the grid at the last tapped tile instead of jumping back to the start after each
        // rebuild.
        mPageMenuLayout.getRecyclerView().scrollToPosition(lastPosition);
    }

    /**
     * "Notifying" here means a full rebuild of the page menu through initPageMenuLayout.
     */
    private void notifyDataSetChanged() {
        initPageMenuLayout();
    }

}
