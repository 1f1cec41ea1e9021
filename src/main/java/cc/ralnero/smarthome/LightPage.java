/*
 * Lets the user pick an area from a paged menu and switch up to four lights in it, mirroring light
 * and do-not-disturb state published by LightState and AreaState. While the page is resumed two
 * observers are registered and a state query is sent; their callbacks hop to the UI thread and
 * refresh per-area flags, the chosen area's halos and the rebuilt menu. Tapping an area toggles
 * the selection kept in lastChosenAreaItem, tapping a light sends ON or OFF judged from its halo,
 * and the all-off button turns off the chosen area's lights or, after confirmation, every area's.
 * Area list, row and span counts and the menu layout are inherited fields.
 */
package cc.ralnero.smarthome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.LightItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.AreaState;
import cc.ralnero.smarthome.model.LightState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.res.FileHelper;
import cc.ralnero.smarthome.res.ResourceHelper;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.makeramen.RoundedImageView;
import com.stx.xhb.pagemenulibrary.PageMenuLayout;
import com.stx.xhb.pagemenulibrary.holder.AbstractHolder;
import com.stx.xhb.pagemenulibrary.holder.PageMenuViewHolderCreator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class LightPage extends BaseActivity implements View.OnTouchListener,View.OnClickListener {

    /**
     * Click and touch listeners sit on this view; onTouch only swaps allDownView's background to
     * show the press state.
     */
    private ImageButton allDownButton;
    private ImageButton allDownView;

    /**
     * Kept as fields so the same instances added in onResume can be removed in onPause.
     */
    private LightObserver lightObserver = new LightObserver();
    /**
     * Lights of the last chosen area, set in onItemClick and read when toggling a light or
     * refreshing halos; it is not cleared when the area is deselected.
     */
    private ArrayList<LightItem> chosenLightItems;
    private NoDisturbObserver noDisturbObserver=new NoDisturbObserver();

    private LightHolder lightHolder;
    private HaloHolder haloHolder;
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base onCreate runs.
        this.showFunctionMoreMenu=true;
        super.onCreate(savedInstanceState);
        // The layout must be set before the init steps below, since each looks its views up with
        // findViewById.
        setContentView(R.layout.light_page);
        initActionbar();
        initAreaViews();
        initHaloViews();
        initLightViews();
        initAllDownButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Observers are registered only while resumed, then a query asks for current light and
        // do-not-disturb state so the page can refresh from the notifications that follow.
        LightState.getInstance().addObserver(lightObserver);
        AreaState.getInstance().addObserver(noDisturbObserver);
        sendStateCommand();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing both observers stops notifications from updating a page that is not in front.
        LightState.getInstance().deleteObserver(lightObserver);
        AreaState.getInstance().deleteObserver(noDisturbObserver);
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("灯光控制");
    }

    private void initAreaViews() {
        areaItems = Area.getAreaItems();
        // 3 rows by 4 columns per menu page before setRowAndSpan runs; with a null area list no
        // menu is built, and updateLight and updateNoDisturb return early.
        rowCount = 3;
        spanCount = 4;
        if (this.areaItems != null) {
            setRowAndSpan();
            initPageMenuLayout();
        }
    }

    private void initAllDownButton() {
        allDownView = (ImageButton) findViewById(R.id.all_down_button);
        allDownButton = (ImageButton) findViewById(R.id.all_down_button_sapce_occupying);
        // Both listeners are needed: onTouch only changes the look and returns false, so the click
        // still reaches onClick.
        allDownButton.setOnTouchListener(this);
        allDownButton.setOnClickListener(this);
    }

    private void initLightViews() {
        // light1 to light4 stand for light ids 1 to 4, the same numbering used by the halos and
        // Command.ctlDevice.
        lightHolder = new LightHolder();
        lightHolder.light1 = (ImageView) findViewById(R.id.lightButton1);
        lightHolder.light1.setOnClickListener(this);
        lightHolder.light2 = (ImageView) findViewById(R.id.lightButton2);
        lightHolder.light2.setOnClickListener(this);
        lightHolder.light3 = (ImageView) findViewById(R.id.lightButton3);
        lightHolder.light3.setOnClickListener(this);
        lightHolder.light4 = (ImageView) findViewById(R.id.lightButton4);
        lightHolder.light4.setOnClickListener(this);
    }

    private void initHaloViews() {
        haloHolder = new HaloHolder();
        haloHolder.halo1 = (ImageView) findViewById(R.id.halo1);
        haloHolder.halo2 = (ImageView) findViewById(R.id.halo2);
        haloHolder.halo3 = (ImageView) findViewById(R.id.halo3);
        haloHolder.halo4 = (ImageView) findViewById(R.id.halo4);
        //将所有光晕设置为隐藏
        setAllHaloVisibility(View.INVISIBLE);
    }

    //获取指定Id的光晕的显示状态
    private int getHaloVisibility(int id) {
        // Ids outside 1 to 4 throw IllegalArgumentException; callers filter light ids before
        // calling.
        if (id < 1 || id > 4)
            throw new IllegalArgumentException("id must 1-4");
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

    //设置指定Id的光晕的显示状态
    private void setHaloVisibility(int id, int visibility) {
        if (id < 1 || id > 4)
            throw new IllegalArgumentException("id must 1-4");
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

    //设置所有光晕的显示状态
    private void setAllHaloVisibility(int visibility) {
        // Loops ids 1 to 4 inclusive (i < 5), one call per halo.
        for (int i = 1; i < 5; ++i) {
            setHaloVisibility(i, visibility);
        }
    }

    //设置所有灯光图标是否可用
    private void setAllLightAvailability(boolean isAvailiable) {
        for (int i = 1; i < 5; ++i) {
            setLightAvailability(i, isAvailiable);
        }
    }

    //设置指定灯光是否可用
    private void setLightAvailability(int id, boolean isAvailiable) {
        if (id < 1 || id > 4)
            throw new IllegalArgumentException("id must 1-4");

        int resId;
        // Available and unavailable lights differ only in the drawable shown.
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
     * Called with the menu position from each area cell's click listener. Selection toggles:
     * tapping A selects it, tapping A again clears the selection, tapping B while A is chosen
     * unselects A and selects B. An area without lights only shows a toast and leaves the
     * selection unchanged.
     */
    public void onItemClick(int position) {
        AreaItem area=areaItems.get(position);
        if (!area.hasLight()) {
            ToastHelper.show(this, "此区域未配置灯光");
            return;
        }

        //首次选中
        if (lastChosenAreaItem == null) {
            area.setChosen(true);
            lastChosenAreaItem = area;
        } else if (lastChosenAreaItem == area) {
            //再次选中
            lastChosenAreaItem = null;
            area.setChosen(false);
        } else {
            //与上次选中的区域不一样
            lastChosenAreaItem.setChosen(false);
            area.setChosen(true);
            lastChosenAreaItem = area;
        }
        // From here lastChosenAreaItem is either null or the tapped area.
        if (lastChosenAreaItem != null) {
            //合法选中
            //取得该区域所有的光源
            this.chosenLightItems = Area.getLightItemsInArea(lastChosenAreaItem.getId());
            //将所有光晕隐藏，所有灯光设为不可用
            setAllHaloVisibility(View.INVISIBLE);
            // Reset first so lights absent from this area stay unavailable and without halo.
            setAllLightAvailability(false);
            //该区域有灯光且灯光数量不多于可配置的数量时才更新灯光
            if (this.chosenLightItems != null && !this.chosenLightItems.isEmpty() && this.chosenLightItems.size() <= 4) {
                Iterator<LightItem> iter = this.chosenLightItems.iterator();
                while (iter.hasNext()) {
                    LightItem lightItem = iter.next();
                    int lightId = lightItem.getId();
                    // Lights with ids outside 1 to 4 have no icon and are skipped.
                    if (lightId < 1 || lightId > 4)
                        continue;
                    setLightAvailability(lightId, true);
                    //取得指定区域指定灯光的状态
                    CliPtlAction action = LightState.getInstance().getSpecLightState(area.getId(), lightId);
                    // Only a reported ON shows the halo; OFF or no state hides it.
                    if (action == CliPtlAction.ON) {
                        //灯亮时显示光晕
                        setHaloVisibility(lightId,View.VISIBLE);
                    } else {
                        setHaloVisibility(lightId,View.INVISIBLE);
                    }
                }
            }
        } else {
            setAllHaloVisibility(View.INVISIBLE);
            setAllLightAvailability(false);
        }
        //更新区域菜单布局
        initPageMenuLayout();
    }

    /**
     * Runs on the UI thread from NoDisturbObserver: copies the do-not-disturb flags into the area
     * items, then rebuilds the menu so the icons show them.
     */
    private void updateNoDisturb() {
        if (areaItems == null) return;
        updateNoDisturbData();
        updataAreaUi();
    }

    private void updateNoDisturbData() {
        for (int i = 0; i < areaItems.size(); ++i) {
            AreaItem areaItem = areaItems.get(i);
            // Areas without lights keep their previous noDisturb flag.
            if (!areaItem.hasLight())
                continue;
            int areaId = areaItem.getId();
            boolean noDisturb = AreaState.getInstance().getSpecAreaNoDisturbState(areaId);
            areaItem.setNoDisturb(noDisturb);
        }
    }

    //只更新界面
    private void updataAreaUi() {
        //更新区域菜单布局
        initPageMenuLayout();
    }

    /**
     * Runs on the UI thread from LightObserver. First the per-area hasLightOn flags, then the
     * chosen area's halos, then the menu rebuild, which reads those flags to pick colored or gray
     * icons.
     */
    private void updateLight() {
        if (areaItems == null) return;
        updateDoAreaHasLightOn();
        if (lastChosenAreaItem != null) {
            updateSpecAreaLightUi(lastChosenAreaItem.getId());
        }
        updataAreaUi();
    }

    //对所有区域的灯光状态的获取
    private void updateDoAreaHasLightOn() {
        for (int i = 0; i < areaItems.size(); ++i) {
            AreaItem areaItem = areaItems.get(i);
            if (!areaItem.hasLight())
                continue;
            int areaId = areaItem.getId();
            //取得该区域所有灯光的状态
            SparseArray<CliPtlAction> specAreaLightState = LightState.getInstance().getSpecAreaLightState(areaId);
            // No state yet for this area counts as all lights off.
            if (specAreaLightState == null) {
                areaItem.setHasLightOn(false);
                continue;
            }
            boolean hasLightOn = Area.doAreaHasLightOn(specAreaLightState);
            areaItem.setHasLightOn(hasLightOn);
        }
    }

    //指定区域的灯光ui更新
    private void updateSpecAreaLightUi(int areaId){
        // Uses the lights stored by the last onItemClick; ids outside 1 to 4 are skipped.
        if (chosenLightItems != null) {
            Iterator<LightItem> iter = chosenLightItems.iterator();
            while (iter.hasNext()) {
                LightItem lightItem = iter.next();
                //取得该位操作的灯光的Id
                int lightId = lightItem.getId();
                //只存在四个灯
                if (lightId != 1 && lightId != 2 && lightId != 3 && lightId != 4)
                    continue;
                //取得指定区域指定灯光的状态
                CliPtlAction action = LightState.getInstance().getSpecLightState(areaId, lightId);
                // A missing state for any light returns at once, so halos of lights later in the
                // list keep their current visibility.
                if (action == null) return;
                if (action == CliPtlAction.ON) {
                    //灯亮时显示光晕
                    setHaloVisibility(lightId,View.VISIBLE);
                } else {
                    setHaloVisibility(lightId,View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no area chosen the all-off command covers every area and needs confirmation; with
        // one chosen it goes out at once for that area only.
        if (v == allDownButton) {
            if (lastChosenAreaItem == null) {
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
                confirmDialog.setTitle("确定关闭所有区域的所有灯光吗？");
                confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Command.ctlAllLightsOff();
                    }
                });
                confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                confirmDialog.show();
            } else {
                Command.ctlSpecRoomAllLightsOff(lastChosenAreaItem.getId());
            }
        } else if (v == lightHolder.light1 || v == lightHolder.light2
                || v == lightHolder.light3 || v == lightHolder.light4) {
            //未选中区域时不处理
            if (lastChosenAreaItem == null) {
                return;
            }
            //取得该图片的Id
            int lightId = 0;
            if (v == lightHolder.light1) {
                lightId = 1;
            } else if (v == lightHolder.light2) {
                lightId = 2;
            } else if (v == lightHolder.light3) {
                lightId = 3;
            } else {
                lightId = 4;
            }
            // Icons of lights absent from the chosen area are dimmed but still clickable, so this
            // check shows a toast instead of sending a command.
            if (!doLightIdExist(lightId)){
                ToastHelper.show(this, "该区域不存在#" + lightId + "灯");
                return;
            }
            //取得该图片的可显示可隐藏状态
            CliPtlAction lightAction = null;
            // The halo stands for the light's current state: a visible halo means ON, so the click
            // sends OFF, and the other way round. The halo itself is not changed here; it updates
            // when LightState notifies LightObserver.
            if (getHaloVisibility(lightId)==View.VISIBLE) {
                lightAction = CliPtlAction.OFF;
            } else {
                lightAction = CliPtlAction.ON;
            }
            int areaId = lastChosenAreaItem.getId();
            Command.ctlDevice(CliPtlDevType.LIGHT, lightId, areaId, lightAction);
        }
    }

    /**
     * Linear search of chosenLightItems for the id; false while no area has ever been chosen and
     * the list is null.
     */
    private boolean doLightIdExist(int lightId) {
        if (chosenLightItems != null) {
            Iterator<LightItem> iter = chosenLightItems.iterator();
            while (iter.hasNext()) {
                LightItem lightItem = iter.next();
                if (lightItem.getId() == lightId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == allDownButton) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                allDownView.setBackgroundResource(R.drawable.style_button_alldown_pressed);
            }
            // UP and CANCEL both restore the normal look, so a cancelled press does not stay drawn
            // as pressed.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                allDownView.setBackgroundResource(R.drawable.style_button_alldown_normal);
            }
        }
        // false lets the event continue, so onClick still fires.
        return false;
    }

    /**
     * The page only redraws when LightState or AreaState notify the observers; these two queries
     * ask for that state.
     */
    private void sendStateCommand() {
        //查询灯光信息
        Command.stateDevice(CliPtlDevType.LIGHT);
        //查询请勿打扰信息
        Command.stateNoDisturb();
    }

    @Override
    protected void onMsgServiceReady() {
        super.onMsgServiceReady();
        // Queries here as well as in onResume, once the base reports the message service ready.
        sendStateCommand();
    }

    @Override
    protected void initPageMenuLayout() {
        // The layout view is looked up once and reused; each call replaces the page data and
        // holder creator, so every cell is rebound from the current areaItems.
        if (mPageMenuLayout == null) {
            mPageMenuLayout = (PageMenuLayout) findViewById(R.id.pageMenuLayout);
        }
        mPageMenuLayout.setRowCount(rowCount);
        mPageMenuLayout.setSpanCount(spanCount);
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
                        // Cells stretch to the column width and wrap their content height.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemView.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void bindView(RecyclerView.ViewHolder holder, final AreaItem areaItem, final int pos) {
                        //需要显示请勿打扰图标的状态
                        if (areaItem.isNoDisturb()) {
                            noDistrubImage.setVisibility(View.VISIBLE);
                        } else {
                            noDistrubImage.setVisibility(View.INVISIBLE);
                        }

                        //填充roomImage组件
                        Resources res = AppContext.getInstace().getApplicationContext().getResources();
                        int boderColor, textColor;
                        // Chosen area: light_blue border and the same color for the name; others:
                        // transparent border and pale text.
                        if (areaItem.isChosen()) {
                            boderColor = res.getColor(R.color.light_blue);
                            textColor = boderColor;
                        } else {
                            boderColor = res.getColor(R.color.fully_transparent);
                            textColor = res.getColor(R.color.pale);
                        }
                        roomImage.setBorderColor(boderColor);
                        roomName.setTextColor(textColor);

                        // The colored icon appears only when the area has lights and at least one
                        // is on; otherwise the grayscale icon is shown. If an external bitmap
                        // cannot be fetched, the recycled roomImage is cleared.
                        if (areaItem.hasLight() && areaItem.hasLightOn()) {
                            if (areaItem.isInternalImage()) {
                                //设置为内部图片
                                int id = ResourceHelper.getInternalInamgeResId(areaItem.getInternalImageindex());
                                roomImage.setImageResource(id);
                            } else {
                                String fileName = areaItem.getExternalImageName();
                                Bitmap bm = FileHelper.fetchBitmap(fileName);
                                if(bm!=null) {
                                    roomImage.setImageBitmap(bm);
                                } else {
                                    roomImage.setImageDrawable(null);
                                }
                            }
                        } else {
                            roomImage.setImageBitmap(areaItem.getGrayscaleIcon());
                        }

                        roomName.setText(areaItem.getName());

                        // pos is the cell's index in areaItems and is passed back to onItemClick.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LightPage.this.onItemClick(pos);
                            }
                        });
                    }
                };
            }

            @Override
            public int getLayoutId() {
                // Layout inflated for each area cell; initView expects noDistrubImage, roomImage
                // and roomName in it.
                return R.layout.light_page_room_item2;
            }
        });
    }

    @Override
    protected void refreshFunction() {
        // Refresh only re-queries; the view changes once the observers are notified.
        sendStateCommand();
    }

    @Override
    protected void setFloor(String floorName) {
        super.setFloor(floorName);
    }

    /**
     * Ignores notifications from anything other than LightState; runOnUiThread moves the refresh
     * to the UI thread whatever thread called notifyObservers.
     */
    private class LightObserver implements Observer{
        @Override
        public void update(Observable observable, Object object) {
            if(observable instanceof LightState){
                LightPage.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LightPage.this.updateLight();
                    }
                });
            }
        }
    }

    /**
     * Same pattern for AreaState, driving the do-not-disturb icons.
     */
    private class NoDisturbObserver implements Observer{
        @Override
        public void update(Observable observable, Object object) {
            if(observable instanceof AreaState){
                LightPage.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LightPage.this.updateNoDisturb();
                    }
                });
            }
        }
    }

    /**
     * Plain holders grouping the four light icons and the four halos; field n in each belongs to
     * light id n.
     */
    private static class LightHolder {
        ImageView light1, light2, light3, light4;
    }

    private static class HaloHolder {
        ImageView halo1, halo2, halo3, halo4;
    }
}
