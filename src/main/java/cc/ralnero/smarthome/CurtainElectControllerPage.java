/*
 * Lets the user drive the curtain motors of one area. A ViewPager shows one page per curtain, each
 * with open, close and stop radio buttons, and one seek bar shared by all pages sets how far the
 * shown curtain opens. The area comes from the AREA_ID extra or from the page menu, and either way
 * areaSelect loads that area's curtains, picks the first one and sends a state query for it.
 * Changes to the WindowState observable are copied into the chosen curtain, and a full pager
 * rebuild then redraws its controls. In scene mode no command is sent: each action is recorded as
 * a SceneCodeModel, and the save menu item returns the list as JSON.
 */
package cc.ralnero.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.SceneCodeModel;
import cc.ralnero.smarthome.bean.WindowsItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.model.WindowState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlWindow;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlWindowInfo;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CurtainElectControllerPage extends BaseActivity implements View.OnClickListener {

    private ActionBar mActionBar;

    private volatile boolean needRefreshView = false;
    private ViewPager viewPager;

    /**
     * Set from the SCENE_MODEL extra; when true, sendStateCommand records actions instead of
     * sending them.
     */
    private boolean sceneModel = false;
    /**
     * Actions recorded in scene mode, serialized into the SCENE_BEAN result by
     * onOptionsItemSelected.
     */
    private List<SceneCodeModel> sceneCodeModelList = new ArrayList<>();
    /**
     * Raised while updateView sets the radio group from state, so onCheckedChanged returns early
     * and does not send that change back as a command.
     */
    private boolean isAutoRefresh = false;
    private IndicatorSeekBar seekBar;


    /**
     * The same list instance is handed to the adapter, so updateViewPager must change it in place
     * rather than replace it.
     */
    private List<WindowsItem> data;
    private WindowsAdapter curtainAdapter;
    /**
     * Curtain of the shown page; it is the target of every command and receives incoming window
     * state. It is null after an area switch until curtains load, which blocks seek-bar and radio
     * commands.
     */
    private WindowsItem lastChosenCurtainItem;
    private boolean isFirstSelected = false;
    /**
     * Registered in onResume and removed in onDestroy.
     */
    private WindowObserver lightObserver = new WindowObserver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showFunctionMoreMenu = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_elect_controller_page);
        Intent intent = getIntent();
        if (intent.hasExtra("SCENE_MODEL"))
            sceneModel = intent.getBooleanExtra("SCENE_MODEL", false);

        initView();
        initActionbar();
        // -1 marks that no area was passed in.
        int areaID = getIntent().getIntExtra("AREA_ID", -1);
        if (areaID != -1) {//有传入areaID
            // Finds the matching area so sendStateCommand has an area id; if none matches,
            // lastChosenAreaItem keeps its previous value and exceptions are ignored.
            try {
                ArrayList<AreaItem> areaItemsWhichHasWindows = Area.getAreaItemsWhichHasWindows();
                if (areaItemsWhichHasWindows != null && !areaItemsWhichHasWindows.isEmpty()) {
                    for (int i = 0; i < areaItemsWhichHasWindows.size(); i++) {
                        if (areaID == areaItemsWhichHasWindows.get(i).getId()) {
                            lastChosenAreaItem = areaItemsWhichHasWindows.get(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {

            }
            areaSelect(areaID);
        } else {//从全部进入
            // With no area given, the user picks one from the area menu, and afterPagemenuSelected
            // then loads its curtains.
            ToastHelper.showArea(mContext);
            initAreaView();
        }
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("窗帘控制");
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        seekBar = (IndicatorSeekBar) findViewById(R.id.seekBar);
        data = new ArrayList<>();
        curtainAdapter = new WindowsAdapter(data, null);
        viewPager.setAdapter(curtainAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    WindowsItem windowsItem = data.get(position);
                    lastChosenCurtainItem = windowsItem;
                    seekBar.setVisibility(View.VISIBLE);
                    // A state code needs at least five entries, and index 1 holds the opening
                    // progress; a null or short code resets the bar to 0.
                    final int[] stateCode = windowsItem.getStateCode();
                    if (stateCode != null && stateCode.length >= 5) {
                        int model_progress = stateCode[1];
                        seekBar.setProgress(model_progress);
                    } else {
                        seekBar.setProgress(0f);
                    }
                    // Protocol -1 marks a state query, which sendStateCommand never records in
                    // scene mode.
                    sendStateCommand(CliPtlWindowInfo.newInstance(CliPtlWindow.Cur_State, windowsItem.getId()), -1);
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                                            @Override
                                            public void onSeeking(SeekParams seekParams) {

                                            }

                                            @Override
                                            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                                            }

                                            @Override
                                            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                                                // Runs only when the finger lifts, so one command is
                                                // sent per drag rather than one per step.
                                                soundAndVibrate();
                                                if (lastChosenCurtainItem == null) return;
                                                // Protocol 1 names the recorded scene action as an
                                                // opening-size setting.
                                                sendStateCommand(CliPtlWindowInfo.newInstance(CliPtlWindow.Cur_Any, seekBar.getProgress(), lastChosenCurtainItem.getId()), 1);
                                            }
                                        }
        );
    }

    private synchronized void initAreaView() {
        needRefreshView = true;
        // Kept so afterPagemenuSelected can map a menu page position to an area id.
        areaItems = Area.getAreaItemsWhichHasWindows();
        // With no areas that have curtains, the menu is not built and no curtain is ever loaded.
        if (areaItems == null || areaItems.isEmpty()) return;
        setRowAndSpan();
        initPageMenuLayout();
    }

    private List<WindowsItem> curtainItems;

    private void updateViewPager() {
        // Clearing and refilling keeps the list the adapter holds, and notifyDataSetChanged then
        // rebuilds every page.
        data.clear();
        data.addAll(curtainItems);
        curtainAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WindowState.getInstance().addObserver(lightObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WindowState.getInstance().deleteObserver(lightObserver);
    }
    /**
     * Only the chosen curtain takes the global state; other pages keep their old codes until they
     * are chosen and queried.
     */
    private void updateWindow() {
        try {
            int[] windowState = WindowState.getInstance().getWindowState();
            if (lastChosenCurtainItem != null) {
                lastChosenCurtainItem.setStateCode(windowState);
            }
            // Because getItemPosition returns POSITION_NONE, this recreates the pages, and
            // updateView redraws the radio group and seek bar from the new code.
            curtainAdapter.notifyDataSetChanged();
            Log.e("TTT","___" + JSON.toJSONString(windowState));
        }catch (Exception e){

        }
    }
    /**
     * Sends or records one curtain action for the chosen area. It does nothing when no area is
     * chosen. protocol is -1 for a state query, 0 for open, stop or close, and 1 for an opening
     * position.
     */
    private void sendStateCommand(CliPtlWindowInfo windowInfo, int protocol) {
        if (lastChosenAreaItem == null)
            return;
        if (!sceneModel)
            Command.stateDevice4Windows(CliPtlDevType.WINDOW, lastChosenAreaItem.getId(), windowInfo);
        else {
            // State queries have no place in a scene, so they are dropped here.
            if (protocol < 0) return;
            String code = "";
            try {
                // If building the message throws, the trace is printed and the model is still
                // recorded with the initial code value.
                code = CliPtlMsg.createStateAllWindows(CliPtlDevType.WINDOW, lastChosenAreaItem.getId(), windowInfo).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuffer sb = new StringBuffer();
            SceneCodeModel sceneCodeModel = new SceneCodeModel();
            sceneCodeModel.sceneCode = code;
            // Packs area, curtain and protocol into one number: area 3, curtain 2 and protocol 1
            // give 3*100 + 2*10 + 1 = 321. It reads lastChosenCurtainItem without a null check.
            sceneCodeModel.position = lastChosenAreaItem.getId() * 100 + lastChosenCurtainItem.getId() * 10 + protocol;
            sb.append(lastChosenAreaItem.getName());
            sb.append("-");
            // The name reads area name, then "curtain motor-", then the action.
            sb.append("窗帘电机-");
            //拼接场景名称
            switch (protocol) {
                case 0:
                    // Open, close and stop map to the labels open, close and stop; any other value
                    // adds no label.
                    switch (windowInfo.cliPtlWindow) {
                        case Cur_On:
                            sb.append("开");
                            break;
                        case Cur_OFF:
                            sb.append("关");
                            break;
                        case Cur_Stop:
                            sb.append("停");
                            break;
                    }
                    break;
                case 1:
                    // The label means opening size and is followed by the message number.
                    sb.append("张开大小");
                    sb.append(windowInfo.msg_num);
                    break;
            }
            sceneCodeModel.sceneName = sb.toString();
            SceneCodeModel.addObj(sceneCodeModel, sceneCodeModelList);
        }

    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Binds one page to a curtain: name, enabled state, checked button, icon and, for the shown
     * curtain only, the seek bar.
     */
    public void updateView(View view, final WindowsItem curtains) {
        RadioGroup linearLayoutModel = (RadioGroup) view.findViewById(R.id.linearLayoutModel);
        TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        View linearlayout = view.findViewById(R.id.linearLayout);
        // An entry named "空位" is an empty slot, shown faded with its buttons disabled and no name.
        if ("空位".equals(curtains.getName())) {
            linearlayout.setAlpha(0.2f);
            linearLayoutModel.setEnabled(false);
            for (int i = 0; i < linearLayoutModel.getChildCount(); i++)
                linearLayoutModel.getChildAt(i).setEnabled(false);
            textViewName.setText("");
        } else {
            linearlayout.setAlpha(1f);
            linearLayoutModel.setEnabled(true);
            for (int i = 0; i < linearLayoutModel.getChildCount(); i++)
                linearLayoutModel.getChildAt(i).setEnabled(true);
            textViewName.setText(curtains.getName());
        }
        final int[] stateCode = curtains.getStateCode();
        if (stateCode != null && stateCode.length >= 5) {
            isAutoRefresh = true;
            int model_num = stateCode[0];
            int model_progress = stateCode[1];
          int model_state_1 = stateCode[2];
            int model_num_1 = stateCode[3];
            int model_progress_1 = stateCode[4];
            // The bar is shared by all pages, so only the shown curtain sets it.
            if (curtains == lastChosenCurtainItem)
                seekBar.setProgress(model_progress);
            // Index 3 of the state code picks the checked button: 1 is open, 2 is close, 3 is
            // stop. Any other value leaves the check as inflated.
            switch (model_num_1) {
                case 1:
                    linearLayoutModel.check(R.id.radioButtonOpen);
                    break;
                case 2:
                    linearLayoutModel.check(R.id.radioButtonClose);
                    break;
                case 3:
                    linearLayoutModel.check(R.id.radioButtonStop);
                    break;
            }
            // The icon is set only when a valid state code exists; an empty image URL falls back
            // to the built-in curtain drawable.
            if (TextUtils.isEmpty(curtains.getImage()))
                icon.setImageResource(R.drawable.device_ic_curtain_three);
            else
                Picasso.with(mContext).load(curtains.getImage()).into(icon);
            isAutoRefresh = false;
        }

        linearLayoutModel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Commands target lastChosenCurtainItem, not this page's curtain, which assumes
                // the page being touched is the selected one.
                if (isAutoRefresh) return;
                if (lastChosenCurtainItem == null) return;
                soundAndVibrate();
                switch (checkedId) {
                    case R.id.radioButtonOpen:
                        sendStateCommand(CliPtlWindowInfo.newInstance(CliPtlWindow.Cur_On, lastChosenCurtainItem.getId()), 0);
                        break;
                    case R.id.radioButtonStop:
                        sendStateCommand(CliPtlWindowInfo.newInstance(CliPtlWindow.Cur_Stop, lastChosenCurtainItem.getId()), 0);
                        break;
                    case R.id.radioButtonClose:
                        sendStateCommand(CliPtlWindowInfo.newInstance(CliPtlWindow.Cur_OFF, lastChosenCurtainItem.getId()), 0);
                        break;
                }
            }
        });
    }

    @Override
    protected void refreshFunction() {

    }

    @Override
    protected void setFloor(String floorName) {
        super.setFloor(floorName);
    }

    @Override
    protected void afterPagemenuSelected(int pagePos) {
        // Cleared first so that, if the new area has no curtains, no command can reach a curtain
        // of the previous area.
        lastChosenCurtainItem = null;
        // pagePos indexes areaItems, so the menu pages must follow that list's order.
        int area_id = areaItems.get(pagePos).getId();
        areaSelect(area_id);
    }

    private void areaSelect(int areaID) {
        curtainItems = DeviceHelper.queryActiveCurtainElectItemsInArea(areaID);
        // With no active curtains, the pager keeps its previous pages and the chosen curtain stays
        // as it was.
        if (curtainItems == null || curtainItems.isEmpty()) return;
        updateViewPager();
        // setCurrentItem on page 0 may not fire onPageSelected, so the first curtain is chosen and
        // queried explicitly below.
        viewPager.setCurrentItem(0, false);
        seekBar.setVisibility(View.VISIBLE);
        WindowsItem windowsItem = curtainItems.get(0);
        windowsItem.setChosen(true);
        lastChosenCurtainItem = windowsItem;
        sendStateCommand(CliPtlWindowInfo.newInstance(CliPtlWindow.Cur_State, windowsItem.getId()), -1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean b = super.onCreateOptionsMenu(menu);
        if (sceneModel) {
            // In scene mode the base class's more item becomes a save action.
            menu.findItem(R.id.function_page_more).setIcon(R.drawable.ic_action_save);
        }
        return b;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns the recorded actions as a JSON array under SCENE_BEAN with RESULT_OK and closes;
        // without scene mode the base class handles the item.
        if (sceneModel && item.getItemId() == R.id.function_page_more) {
            Gson gson = new Gson();
            Intent resultInt = new Intent();
            resultInt.putExtra("SCENE_BEAN", gson.toJson(sceneCodeModelList));
            setResult(Activity.RESULT_OK, resultInt);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pager over the activity's curtain list, with one inflated view per curtain; the listener it
     * stores is not read by any of its methods.
     */
    public class WindowsAdapter extends PagerAdapter {
        private List<WindowsItem> data;
        LayoutInflater li = getLayoutInflater();
        public View.OnClickListener listener;

        public WindowsAdapter(List<WindowsItem> data, View.OnClickListener listener) {
            this.data = data;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, then added to the container by hand, and the view itself
            // serves as the page key for isViewFromObject.
            View view = li.inflate(R.layout.item_curtain_elect_view, null, false);
            container.addView(view);
            updateView(view, data.get(position));
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on each data change,
            // which is how state updates reach the views.
            return POSITION_NONE;
        }
    }

    private class WindowObserver implements Observer {
        @Override
        public void update(Observable observable, Object o) {
            // Observable notifies on the caller's thread, so the view update is posted to the UI
            // thread.
            if (observable instanceof WindowState) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateWindow();
                    }
                });
            }
        }
    }
}
