/*
 * Lets the user set the two alert I/O lines of one area, an arm or disarm choice and linked scene
 * codes. It then either sends them to the gateway as an alert-I/O control command or turns them
 * into a scene code that is handed back to the calling screen. On start it reads the area and
 * scene-mode flag from the intent, builds the views and asks the gateway for the current state.
 * The reply reaches AlertIOState, whose observer runs updateIO on the UI thread to set the
 * spinners and restore names from records kept in shared preferences. The linkage listeners write
 * number4 and number5, and both save paths read them.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cc.ralnero.smarthome.bean.IOSetModel;
import cc.ralnero.smarthome.bean.SceneCodeModel;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.AlertIOState;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.protocol.base.OverLimitationOfLengthException;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAlertIOInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.tool.SharedPreferencesUtil;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity is itself the selection listener, so spinner1, spinner2 and spinner4 share one
 * onItemSelected that branches on the view id.
 */
public class IOSettingPage extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Text of the area to show when the caller supplies an area id.
     */
    public static final String EXTRA_KEY_AREA_NAME = "cc.ralnero.smarthome.EXTRA_KEY_AREA_NAME";
    /**
     * When this extra is absent, parseIntent sets areaId to -1, and initView then builds an area
     * menu instead.
     */
    public static final String EXTRA_KEY_AREA_ID = "cc.ralnero.smarthome.EXTRA_KEY_AREA_ID";

    private ActionBar mActionBar;


    private Spinner spinner1, spinner2, spinner4, spinner_link1, spinner_link2;
    private TextView textViewAreaId, textViewAreaName, spinner1_text, spinner2_text, spinner4_text, textViewIO1Name, textViewIO2Name;
    private EditText editTextIO1, editTextIO2;
    private View linearLayoutIO1, linearLayoutIO2;
    private View linearLayoutLink1, linearLayoutLink2;
    /**
     * Either the intent value or the id of the first area with devices; it is sent with every
     * state query and control command.
     */
    private int areaId;

    /**
     * Set only while updateIO runs; onItemSelected does nothing while it is true.
     */
    private boolean autoRefresh = false;

    /**
     * Parallel to ioArr1: link position i stores ioCode1[i] in number4, so both arrays must keep
     * the same length and order.
     */
    private int ioCode1[] = {
            0X12, 0X13, 0X14, 00
    };
    private String ioArr1[] = {"报警启动场场景2", "报警启动场场景3", "报警启动场景3", "不报警不启动场景"};
    /**
     * Parallel to ioArr2 (fourteen entries each): link position i stores ioCode2[i] in number5,
     * for example position 2 gives 0x16.
     */
    private int ioCode2[] = {0X15, 0X05, 0X16, 0X06, 0X17, 0X07, 0X18, 0X08, 0X19, 0X09, 0X1A, 0X0A, 0X1B, 0x0B};
    private String ioArr2[] = {"启动场景2", "不启动场景2", "启动场景3", "不启动场景3", "启动场景4", "不启动场景4",
            "启动场景5", "不启动场景5", "启动场景6", "不启动场景6", "启动场景7", "不启动场景7", "启动场景8", "不启动场景8"};

    /**
     * Read from the "SCENE_MODEL" extra; when true, saving returns a scene list to the caller
     * instead of commanding the gateway.
     */
    private boolean sceneModel = false;
    /**
     * Filled by saveIOSetting2 and sent back as Gson JSON in the "SCENE_BEAN" result extra.
     */
    private List<SceneCodeModel> sceneCodeModelList = new ArrayList<>();

    /**
     * Maps positions in spinner1 and spinner2 to the codes sent as number1 and number2, and back
     * through getSpinner1ForCode. 0x06 sits at index 4 and 0x05 at index 5, which is why
     * onItemSelected treats position 4 as the alarm choice and position 5 as the sensor choice.
     */
    private int spinner1Code[] = {0x01, 0x02, 0x03, 0x04, 0x06, 0x05, 0x07, 0xFF};

    /**
     * Start at 0 and change only when a link spinner reports a selection; the last value is reused
     * by every later save.
     */
    private int number4 = 0;
    private int number5 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parseIntent must run before initView, because initView branches on areaId;
        // getStateCommand runs last so the query uses the final area.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.io_setting_page);
        parseIntent();
        initView();
        initActionbar();
        getStateCommand();
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("IO设置");
    }

    private void initView() {
        // Each I/O spinner sits behind a text label; the spinner becomes visible only when the
        // label is tapped.
        spinner1 = (Spinner) findViewById(R.id.spinner_1);
        spinner2 = (Spinner) findViewById(R.id.spinner_2);
        spinner4 = (Spinner) findViewById(R.id.spinner_4);
        textViewAreaName = (TextView) findViewById(R.id.textViewAreaName);
        linearLayoutIO1 = findViewById(R.id.linearLayoutIO1);
        linearLayoutIO2 = findViewById(R.id.linearLayoutIO2);
        spinner1_text = (TextView) findViewById(R.id.spinner1_text);
        spinner2_text = (TextView) findViewById(R.id.spinner2_text);
        spinner4_text = (TextView) findViewById(R.id.spinner4_text);
        editTextIO1 = (EditText) findViewById(R.id.editTextIO1);
        editTextIO2 = (EditText) findViewById(R.id.editTextIO2);

        spinner_link1 = (Spinner) findViewById(R.id.spinner_link1);
        spinner_link2 = (Spinner) findViewById(R.id.spinner_link2);

        textViewIO1Name = (TextView) findViewById(R.id.textViewIO1Name);
        textViewIO2Name = (TextView) findViewById(R.id.textViewIO2Name);

        linearLayoutLink1 = findViewById(R.id.linearLayoutLink1);
        linearLayoutLink2 = findViewById(R.id.linearLayoutLink2);

        spinner1.setOnItemSelectedListener(this);
        spinner2.setOnItemSelectedListener(this);
        spinner4.setOnItemSelectedListener(this);

        // Swaps the label for the spinner and opens its dropdown at once with performClick, so a
        // single tap looks like opening the spinner.
        spinner1_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner1_text.setVisibility(View.GONE);
                spinner1.setVisibility(View.VISIBLE);
                spinner1.performClick();
            }
        });
        spinner2_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner2_text.setVisibility(View.GONE);
                spinner2.setVisibility(View.VISIBLE);
                spinner2.performClick();
            }
        });


        // Areas that have devices; this list backs both the page menu and the position lookup in
        // afterPagemenuSelected.
        areaItems = Area.getHasDeviceAreaItems();
        textViewAreaId = (TextView) findViewById(R.id.textViewAreaId);
        // With an area id from the intent, show the passed name; with -1, build the area menu and
        // default to the first area.
        if (areaId != -1) {
            textViewAreaName.setText(getIntent().getStringExtra(EXTRA_KEY_AREA_NAME));
            setAreaId(areaId);
        }
        if (areaId == -1) {
            initAreaView();
            if (areaItems != null && areaItems.size() > 0) {
                setAreaId(areaItems.get(0).getId());
            }

            List<String> sceneIdList = new ArrayList<>();
            for (int i = 0, len = areaItems.size(); i < len; i++) {
                sceneIdList.add(areaItems.get(i).getName());
            }

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item1, sceneIdList);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
    }


    /**
     * 区域被选择
     *
     * @param position
     */
    @Override
    protected void afterPagemenuSelected(int position) {
        // position indexes areaItems, the list the menu was built from. Switching area sends a
        // fresh state query, whose reply arrives at updateIO through the observer.
        setAreaId(areaItems.get(position).getId());
        searchIOSetting();
    }

    private synchronized void initAreaView() {
        // The menu is built only for a non-empty area list; with an empty list areaId stays -1.
        if (areaItems != null && areaItems.isEmpty() == false) {
            isAutoRefresh = true;
            setRowAndSpan();
            initPageMenuLayout();
        }
    }

    private void setAreaId(int areaId) {
        // Keeps the field and the visible id label in step.
        this.areaId = areaId;
        textViewAreaId.setText(areaId + "");
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // -1 marks that no area was passed.
        areaId = intent.getIntExtra(EXTRA_KEY_AREA_ID, -1);
        if (intent.hasExtra("SCENE_MODEL")) {
            sceneModel = intent.getBooleanExtra("SCENE_MODEL", false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.io_setting_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Plays feedback for every menu item before dispatching on its id.
        soundAndVibrate();
        if (item.getItemId() == R.id.search) {
            searchIOSetting();
        } else if (item.getItemId() == R.id.save) {
            // saveIOSetting2 has already shown the "same I/O" toast. The repeated position check
            // keeps the activity open so the user can change one spinner instead of returning an
            // empty result.
            if (sceneModel) {
                saveIOSetting2();
                if (spinner1.getSelectedItemPosition() == spinner2.getSelectedItemPosition()) {
                    return true;
                }
                Gson gson = new Gson();
                Intent intent = new Intent();
                intent.putExtra("SCENE_BEAN", gson.toJson(sceneCodeModelList));
                setResult(RESULT_OK, intent);
                finish();
                return true;
            } else {
                saveIOSetting();
            }
        }
        // The gateway save path reaches here after saveIOSetting has already called finish.
        return super.onOptionsItemSelected(item);
    }

    private void searchIOSetting() {
        getStateCommand();
    }

    //生成场景协议，加入场景列表
    private void saveIOSetting2() {
        // Both I/O spinners on the same position would send one code for two lines, so the save is
        // refused with a toast.
        if (spinner1.getSelectedItemPosition() == spinner2.getSelectedItemPosition()) {
            ToastHelper.show(mContext, "I/O1 和 I/O2 不能选择一样的");
            return;
        }

        // Spinner positions become protocol codes, for example spinner1 at position 4 gives 0x06
        // and spinner2 at position 7 gives 0xFF.
        int number1 = spinner1Code[spinner1.getSelectedItemPosition()];
        int number2 = spinner1Code[spinner2.getSelectedItemPosition()];
        // spinner4 position 0 gives 0 and any other position gives 1, so position 2 is sent as 1;
        // permanent copies this value.
        int number3 = spinner4.getSelectedItemPosition();
        if (number3 > 0) {
            number3 = 1;
        }

        // number6 is always sent as 0xff.
        int number6 = 0xff;

        int permanent = number3;
        List<IOSetModel> ioSetModels = new ArrayList<>();


        final IOSetModel ioSetModel = new IOSetModel();
        ioSetModel.areaId = areaId;
        ioSetModel.number1 = number1;
        ioSetModel.number2 = number2;
        ioSetModel.number3 = number3;
        ioSetModel.number4 = number4;
        ioSetModel.number5 = number5;
        ioSetModel.number6 = number6;
        ioSetModel.permanent = permanent;
        ioSetModel.io1 = editTextIO1.getText().toString();
        ioSetModel.io2 = editTextIO2.getText().toString();

        Gson gson = new Gson();
        String dataJson = SharedPreferencesUtil.getInstance(mContext).getSP("IO_SETTING_DATA");
        if (!TextUtils.isEmpty(dataJson)) {
            List<IOSetModel> temp = gson.fromJson(dataJson, new TypeToken<List<IOSetModel>>() {
            }.getType());
            ioSetModels.addAll(temp);
        }

        ioSetModels.add(ioSetModel);

        try {
            // Builds the same message that ctlIOCommand sends, but keeps its string form as the
            // scene code. If the protocol throws OverLimitationOfLengthException, only the stack
            // trace is printed and nothing is added to the list.
            String sceneCode = CliPtlMsg.ctlAlertIO(CliPtlDevType.LIGHT, areaId, CliPtlAlertIOInfo.newInstance(number1, number2, number3, number4, number5, number6)).toString();

            StringBuffer sceneName = new StringBuffer();
            SceneCodeModel sceneCodeModel = new SceneCodeModel();
            sceneCodeModel.sceneCode = sceneCode;
            // Derived from the area, for example area 3 gives position 300.
            sceneCodeModel.position = ioSetModel.areaId * 100;

            // Builds the scene name. For example, number1 0x06, io1 "Door" and number3 1 give
            // "I/O控制：-Door-房间位置 ： I/O1-设防". When both lines are 0x06, temp becomes "I/O1I/O2" and
            // the name comes from io2.
            sceneName.append("I/O控制：");
            sceneName.append("-");
            String temp = "";
            String tempName = "";
            if (ioSetModel.number1 == 0x06) {
                temp += "I/O1";
                tempName = ioSetModel.io1;
            }
            if (ioSetModel.number2 == 0x06) {
                temp += "I/O2";
                tempName = ioSetModel.io2;
            }
            // An empty name, or no line coded 0x06, falls back to the "未命名" label.
            if (TextUtils.isEmpty(tempName)) {
                tempName = "未命名";
            }
            sceneName.append(tempName);
            sceneName.append("-");

            sceneName.append("房间位置 ： " + temp);
            sceneName.append("-");
            if (ioSetModel.number3 == 0x01) {
                sceneName.append("设防");
            } else {
                sceneName.append("撤防");
            }

            sceneCodeModel.sceneName = sceneName.toString();

            SceneCodeModel.addObj(sceneCodeModel, sceneCodeModelList);
        } catch (OverLimitationOfLengthException e) {
            e.printStackTrace();
        }
    }

    //保存到网关
    private void saveIOSetting() {
        // Same duplicate guard as the scene path; nothing is stored or sent when it fails.
        if (spinner1.getSelectedItemPosition() == spinner2.getSelectedItemPosition()) {
            ToastHelper.show(mContext, "I/O1 和 I/O2 不能选择一样的");
            return;
        }

        // Encodes the fields exactly as saveIOSetting2 does, so the gateway command and the scene
        // code carry the same values.
        int number1 = spinner1Code[spinner1.getSelectedItemPosition()];
        int number2 = spinner1Code[spinner2.getSelectedItemPosition()];
        int number3 = spinner4.getSelectedItemPosition();
        if (number3 > 0) {
            number3 = 1;
        }

        int number6 = 0xff;

        int permanent = number3;
        List<IOSetModel> ioSetModels = new ArrayList<>();


        final IOSetModel ioSetModel = new IOSetModel();
        ioSetModel.areaId = areaId;
        ioSetModel.number1 = number1;
        ioSetModel.number2 = number2;
        ioSetModel.number3 = number3;
        ioSetModel.number4 = number4;
        ioSetModel.number5 = number5;
        ioSetModel.number6 = number6;
        ioSetModel.permanent = permanent;
        ioSetModel.io1 = editTextIO1.getText().toString();
        ioSetModel.io2 = editTextIO2.getText().toString();


        // Local records are kept only when either I/O has code 0x06 (position 4). They are
        // appended, not replaced, so one area can have several entries. updateIO takes the latest
        // match.
        if (number1 == spinner1Code[4] || number2 == spinner1Code[4]) {
            //任一 I/O 选了代码 0x06 时 保存本地
            Gson gson = new Gson();
            // Reads the existing JSON list first, so earlier records survive the rewrite below.
            String dataJson = SharedPreferencesUtil.getInstance(mContext).getSP("IO_SETTING_DATA");
            if (!TextUtils.isEmpty(dataJson)) {
                List<IOSetModel> temp = gson.fromJson(dataJson, new TypeToken<List<IOSetModel>>() {
                }.getType());
                ioSetModels.addAll(temp);
            }

            ioSetModels.add(ioSetModel);

            // Writes the whole list back as one JSON string under the same key that updateIO
            // reads.
            SharedPreferencesUtil.getInstance(mContext).putSP("IO_SETTING_DATA", gson.toJson(ioSetModels));
        }

        // Sends the command and closes the page straight away; the success toast does not wait for
        // any reply from the gateway.
        ctlIOCommand(CliPtlAlertIOInfo.newInstance(number1, number2, number3, number4, number5, number6));
        ToastHelper.show(mContext, "保存成功");
        finish();
    }


    /**
     * Callback method to be invoked when an item in this view has been
     * selected. This callback is invoked only when the newly selected
     * position is different from the previously selected position or if
     * there was no selected item.
     * <p/>
     * Implementers can call getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     *
     * @param parent   The AdapterView where the selection happened
     * @param view     The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that is selected
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


        // Only user changes rebuild the panels; selections applied by updateIO while autoRefresh
        // is set are ignored here.
        if (autoRefresh == false) {
            switch (parent.getId()) {
                case R.id.spinner_1:
                    // The link panel is hidden first and shown again only for positions 4 and 5.
                    linearLayoutLink1.setVisibility(View.GONE);
                    int pos1 = spinner2.getSelectedItemPosition();
                    // Only one line may hold the alarm code (position 4). If the other spinner
                    // already holds it, that spinner moves to position 1.
                    if (position == 4) {
                        linearLayoutIO1.setVisibility(View.VISIBLE);
                        textViewIO1Name.setText("I/O1报警器名称");
                        if (pos1 == 4) {
                            spinner2.setSelection(1);
                        }
                        linearLayoutLink1.setVisibility(View.VISIBLE);

                        List<String> item = new ArrayList<>();
                        for (int i = 0; i < ioArr1.length; i++) {
                            item.add(ioArr1[i]);
                        }

                        // A fresh adapter is attached on each choice. The listener attached with
                        // it decides whether the link selection goes into number4 (alarm list) or
                        // number5 (sensor list).
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, item);
                        spinner_link1.setAdapter(adapter);
                        spinner_link1.setOnItemSelectedListener(number4Listener);
                    } else if (position == 5) {
                        linearLayoutIO1.setVisibility(View.VISIBLE);
                        textViewIO1Name.setText("I/O1传感器名称");
                        if (pos1 == 5) {
                            spinner2.setSelection(1);
                        }
                        linearLayoutLink1.setVisibility(View.VISIBLE);
                        List<String> item = new ArrayList<>();
                        for (int i = 0; i < ioArr2.length; i++) {
                            item.add(ioArr2[i]);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, item);
                        spinner_link1.setAdapter(adapter);
                        spinner_link1.setOnItemSelectedListener(number5Listener);
                    }
                    break;
                case R.id.spinner_2:
                    linearLayoutLink2.setVisibility(View.GONE);
                    // pos1 is reused here for spinner1's position; the rules mirror the spinner_1
                    // case with the two lines swapped.
                    pos1 = spinner1.getSelectedItemPosition();
                    if (position == 4) {
                        linearLayoutIO2.setVisibility(View.VISIBLE);
                        textViewIO2Name.setText("I/O2报警器名称");
                        if (pos1 == 4) {
                            spinner1.setSelection(1);
                        }
                        linearLayoutLink2.setVisibility(View.VISIBLE);
                        List<String> item = new ArrayList<>();
                        for (int i = 0; i < ioArr1.length; i++) {
                            item.add(ioArr1[i]);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, item);
                        spinner_link2.setAdapter(adapter);
                        spinner_link2.setOnItemSelectedListener(number4Listener);
                    } else if (position == 5) {
                        linearLayoutIO2.setVisibility(View.VISIBLE);
                        textViewIO2Name.setText("I/O2传感器名称");
                        if (pos1 == 5) {
                            spinner1.setSelection(1);
                        }
                        linearLayoutLink2.setVisibility(View.VISIBLE);

                        List<String> item = new ArrayList<>();
                        for (int i = 0; i < ioArr2.length; i++) {
                            item.add(ioArr2[i]);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, item);
                        spinner_link2.setAdapter(adapter);
                        spinner_link2.setOnItemSelectedListener(number5Listener);
                    }
                    break;
            }

            // If either line is at position 2, spinner4 is replaced by its fixed label, but save
            // still reads spinner4's current position into number3.
            if (spinner1.getSelectedItemPosition() == 0x02 || spinner2.getSelectedItemPosition() == 0x02) {
                spinner4_text.setVisibility(View.VISIBLE);
                spinner4.setVisibility(View.GONE);
            } else {
                spinner4_text.setVisibility(View.GONE);
                spinner4.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 把联动选择的数值记入协议字段 number4
     */
    AdapterView.OnItemSelectedListener number4Listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // For example, position 1 stores 0x13. Both link spinners can share this listener, so
            // whichever changed last sets number4.
            number4 = ioCode1[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * 把联动选择的数值记入协议字段 number5
     */
    AdapterView.OnItemSelectedListener number5Listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // For example, position 3 stores 0x06. The value goes into number5 for whichever link
            // spinner changed last.
            number5 = ioCode2[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Callback method to be invoked when the selection disappears from this
     * view. The selection can disappear for instance when touch is activated
     * or when the adapter becomes empty.
     *
     * @param parent The AdapterView that now contains no selected item.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A single instance, so the deleteObserver call in onDestroy removes exactly what onResume
     * added.
     */
    private AlertIOObserver alertIOObserver = new AlertIOObserver();

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume; java.util.Observable ignores an observer that is already
        // present, so repeated resumes add no duplicates.
        AlertIOState.getInstance().addObserver(alertIOObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed only on destroy, so state updates still refresh the views while the page is
        // paused.
        AlertIOState.getInstance().deleteObserver(alertIOObserver);
    }

    private class AlertIOObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // Notifications can arrive off the UI thread, so updateIO is posted to it because it
            // touches views.
            if (observable instanceof AlertIOState) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateIO();
                    }
                });
            }
        }
    }

    /**
     * Reverse lookup in spinner1Code. For example, 0x05 gives 5 and 0xFF gives 7; an unknown code
     * falls back to position 0.
     */
    public int getSpinner1ForCode(int code) {
        for (int i = 0; i < spinner1Code.length; i++) {
            if (spinner1Code[i] == code) {
                return i;
            }
        }
        return 0;
    }

    public void updateIO() {
        // Suppresses onItemSelected while the spinners are set from gateway data.
        autoRefresh = true;
        int ddd[] = AlertIOState.getInstance().getAlertIOState();
        Log.e("TTT", "更新了iOS护具" + JSON.toJSONString(ddd));
        try {
            // Index 0 is read as the area id and indexes 1 and 2 as the I/O codes; a state with
            // fewer than six entries changes nothing.
            if (ddd.length >= 6) {
                // Uses the area id reported in the state, not this page's areaId field.
                int areaId = ddd[0];
                IOSetModel ioSetModel = null;

                Gson gson = new Gson();
                String dataJson = SharedPreferencesUtil.getInstance(mContext).getSP("IO_SETTING_DATA");
                if (!TextUtils.isEmpty(dataJson)) {
                    List<IOSetModel> temp = gson.fromJson(dataJson, new TypeToken<List<IOSetModel>>() {
                    }.getType());

                    // Scans from the end because saveIOSetting appends, so the newest record for
                    // the area wins.
                    for (int i = temp.size() - 1; i >= 0; i--) {
                        IOSetModel ss = temp.get(i);
                        if (ss.areaId == areaId) {
                            ioSetModel = ss;
                            break;
                        }
                    }
                }
                spinner1.setSelection(getSpinner1ForCode(ddd[1]));
                spinner2.setSelection(getSpinner1ForCode(ddd[2]));


                if (ioSetModel != null) {
                    // permanent holds 0 or 1, so it works directly as a spinner4 position.
                    spinner4.setSelection(ioSetModel.permanent);
                    editTextIO2.setText(ioSetModel.io2);
                    editTextIO1.setText(ioSetModel.io1);
                } else {
                    // With no stored record, old names are cleared so another area's names are not
                    // shown.
                    editTextIO2.setText("");
                    editTextIO1.setText("");
                }
            }
        } catch (Exception e) {

        }
        // Runs after the try, so the flag is cleared even when an exception is swallowed.
        autoRefresh = false;
    }

    private void getStateCommand() {
        // Only sends the request; the answer arrives later through AlertIOState and the observer.
        Command.stateAlertIO(CliPtlDevType.LIGHT, areaId);
    }


    private void ctlIOCommand(CliPtlAlertIOInfo ioInfo) {
        Command.ctlAlertIO(CliPtlDevType.LIGHT, areaId, ioInfo);
    }
}
