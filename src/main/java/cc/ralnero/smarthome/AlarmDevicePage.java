/*
 * Shows the saved alarm I/O entries as a list with on/off buttons for each row and all-on/all-off
 * buttons, and turns each change into a control message for the entry's area. The entries live in
 * one shared list that onResume reloads from the IO_SETTING_DATA preference and that every change
 * writes back as JSON. When launched with SCENE_MODEL true, the same clicks build SceneCodeModel
 * records instead of calling Command.ctlAlertIO, and the menu's query item returns them to the
 * caller as JSON. Otherwise that item opens AlarmDeviceSearchPage.
 */
package cc.ralnero.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import cc.ralnero.smarthome.bean.IOSetModel;
import cc.ralnero.smarthome.bean.SceneCodeModel;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAlertIOInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.tool.SharedPreferencesUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警控制
 */

public class AlarmDevicePage extends BaseActivity {

    private ActionBar mActionBar;
    private Button buttonAllOn;
    private Button buttonAllOff;
    private ListView listView;
    private View.OnClickListener clickListener;
    private MyBaseAdapter adapter;
    /**
     * Backing list shared by reference with the adapter, so it is only cleared and refilled, never
     * replaced; its order matches the JSON stored under IO_SETTING_DATA.
     */
    List<IOSetModel> list = new ArrayList<>();
    Gson gson = new Gson();
    private boolean sceneModel = false;//默认false,场景界面进入true
    /**
     * Scene records gathered during this visit; only filled in scene mode and handed back through
     * the SCENE_BEAN result extra.
     */
    private List<SceneCodeModel> sceneCodeModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_device_page);

        Intent intent = getIntent();
        if (intent.hasExtra("SCENE_MODEL")) {
            sceneModel = intent.getBooleanExtra("SCENE_MODEL", false);
        }

        initActionbar();

        buttonAllOn = (Button) findViewById(R.id.buttonAllOn);
        buttonAllOff = (Button) findViewById(R.id.buttonAllOff);
        buttonAllOn.setOnClickListener(this);
        buttonAllOff.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);
        // The adapter starts empty; onResume, which runs after onCreate, fills the list.
        adapter = new MyBaseAdapter(mContext, list);
        listView.setAdapter(adapter);

        // Shared by the on/off buttons of every row; the row index comes from the tag that getView
        // sets. The change is applied, sent, shown and then saved, so the stored JSON carries the
        // new number3.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int positon = (int) v.getTag();
                IOSetModel ioSetModel = list.get(positon);
                switch (v.getId()) {
                    case R.id.buttonOn:
                        ioSetModel.number3 = 1;
                        break;
                    case R.id.buttonOff:
                        ioSetModel.number3 = 0;
                        break;
                }
                ctlIOCommand(ioSetModel);
                adapter.notifyDataSetChanged();

                SharedPreferencesUtil.getInstance(mContext).putSP("IO_SETTING_DATA", gson.toJson(list));
            }
        };
    }

    /**
     * In normal mode passes the entry's six numbers to Command.ctlAlertIO for its areaId. In scene
     * mode it builds the same message with CliPtlMsg.ctlAlertIO, keeps its string form as a scene
     * code and gives it a readable name.
     */
    private void ctlIOCommand(IOSetModel ioSetModel) {
        if (!sceneModel) {
            Command.ctlAlertIO(CliPtlDevType.LIGHT, ioSetModel.areaId,
                    CliPtlAlertIOInfo.newInstance
                            (ioSetModel.number1,
                                    ioSetModel.number2,
                                    ioSetModel.number3,
                                    ioSetModel.number4,
                                    ioSetModel.number5,
                                    ioSetModel.number6));
        } else {
            String sceneCode = "";
            try {
                // If building the message throws, the stack trace is printed and sceneCode stays
                // the empty string.
                sceneCode = CliPtlMsg.ctlAlertIO(CliPtlDevType.LIGHT, ioSetModel.areaId,
                        CliPtlAlertIOInfo.newInstance
                                (ioSetModel.number1,
                                        ioSetModel.number2,
                                        ioSetModel.number3,
                                        ioSetModel.number4,
                                        ioSetModel.number5,
                                        ioSetModel.number6)).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuffer sceneName = new StringBuffer();
            SceneCodeModel sceneCodeModel = new SceneCodeModel();
            sceneCodeModel.sceneCode = sceneCode;
            // Position is derived from the area, e.g. areaId 3 gives 300.
            sceneCodeModel.position = ioSetModel.areaId * 100;
            sceneName.append("报警控制：");
            sceneName.append("-");

            String ioName = "房间位置 ： ";
            String name = "";
            // Same naming rule as the list rows: if both number1 and number2 equal 6, ioName
            // becomes "房间位置 ： I/O1I/O2" and the second check wins, so io2 is used as the name.
            if (ioSetModel.number1 == 6) {
                ioName += "I/O1";
                name = ioSetModel.io1;
            }
            if (ioSetModel.number2 == 6) {
                ioName += "I/O2";
                name = ioSetModel.io2;
            }

            if (TextUtils.isEmpty(name)) {
                name = "未命名";
            }
            sceneName.append(name);
            sceneName.append("-");
            sceneName.append(ioName);
            sceneName.append("-");

            // Example: io1 "Door", number1 6 and number3 1 yield "报警控制：-Door-房间位置 ： I/O1-设防"; any
            // number3 other than 1 gives 撤防.
            if (ioSetModel.number3 == 1) {
                sceneName.append("设防");
            } else {
                sceneName.append("撤防");
            }

            sceneCodeModel.sceneName = sceneName.toString();

            SceneCodeModel.addObj(sceneCodeModel, sceneCodeModelList);
        }
    }

    /**
     * Applies 1 (all on) or 0 (all off) to each row whose permanent is not 1, staggering the rows
     * 500 ms apart by index. For example, rows 0, 1 and 2 fire at 0, 500 and 1000 ms, and a
     * skipped row still takes its slot in the timing.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int switchVlaue = 0;
        switch (view.getId()) {
            case R.id.buttonAllOn:
                switchVlaue = 1;
                break;
            case R.id.buttonAllOff:
                switchVlaue = 0;
                break;
        }
        int len = list.size();
        for (int i = 0; i < len; i++) {
            int finalSwitchVlaue = switchVlaue;
            int finalI = i;
            IOSetModel ioSetModel = list.get(finalI);
            if (ioSetModel.permanent != 1) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The list may have been cleared and reloaded by onResume before this
                        // delayed run, so the index is checked and the entry is fetched again
                        // rather than reusing the one read above.
                        if (finalI >= list.size()) {
                            return;
                        }
                        IOSetModel ioSetModel = list.get(finalI);
                        ioSetModel.number3 = finalSwitchVlaue;
                        ctlIOCommand(ioSetModel);
                        // Refresh and save go through the handler's message 1, once per row.
                        handler.sendEmptyMessage(1);
                    }
                }, i * 500);
            }
        }
    }


    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("报警控制");
    }

    /**
     * In scene mode the query item shows a save icon, matching its role of returning the scene
     * codes.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alarm_device_menu, menu);
        if (sceneModel) {
            menu.findItem(R.id.query).setIcon(R.drawable.ic_action_save);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Actionbar 选项事件监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In scene mode, query ends the page with RESULT_OK and the collected scene codes as JSON
        // in SCENE_BEAN. In normal mode, query opens the search page, where entries can be
        // deleted; onResume reloads the list on return.
        if (sceneModel) {
            if (item.getItemId() == R.id.query) {
                Gson gson = new Gson();
                Intent data = new Intent();
                data.putExtra("SCENE_BEAN", gson.toJson(sceneCodeModelList));
                setResult(RESULT_OK, data);
                finish();
                return true;
            }
        } else {
            if (item.getItemId() == R.id.query) {
                Intent intent = new Intent(mContext, AlarmDeviceSearchPage.class);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so removals made in AlarmDeviceSearchPage appear; clearing
        // first keeps entries from doubling. With no stored JSON the list stays empty.
        list.clear();
        String dataJson = SharedPreferencesUtil.getInstance(mContext).getSP("IO_SETTING_DATA");
        if (!TextUtils.isEmpty(dataJson)) {
            List<IOSetModel> temp = gson.fromJson(dataJson, new TypeToken<List<IOSetModel>>() {
            }.getType());
            list.addAll(temp);
        }
        adapter.notifyDataSetChanged();
    }



    /**
     * Adapter over the activity's list; getItem returns null and getItemId returns 0, so rows are
     * identified only by the position tags set in getView.
     */
    public class MyBaseAdapter extends BaseAdapter {

        private List<IOSetModel> list;
        private Context context = null;

        public MyBaseAdapter(Context context, List<IOSetModel> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled through the ViewHolder kept in the view tag, so every field below
            // is set again on each call.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_layout_alarm_device, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            IOSetModel ios = list.get(position);
            String name = "";
            String ioName = "位置 ： ";
            // If neither number equals 6, the position text stays "位置 ： " and the name falls back
            // to 未命名.
            if (ios.number1 == 6) {
                ioName += "I/O1";
                name = ios.io1;
            }
            if (ios.number2 == 6) {
                ioName += "I/O2";
                name = ios.io2;
            }
            if (TextUtils.isEmpty(name)) {
                name = "未命名";
            }

            viewHolder.buttonPosition.setText(ioName);
            viewHolder.buttonName.setText(name);
            // Exactly one of the two buttons is selected: on when number3 is 1, off for any other
            // value.
            if (ios.number3 == 1) {
                viewHolder.buttonOn.setSelected(true);
                viewHolder.buttonOff.setSelected(false);
            } else {
                viewHolder.buttonOn.setSelected(false);
                viewHolder.buttonOff.setSelected(true);
            }
            // The tag carries the row index that clickListener reads.
            viewHolder.buttonOn.setTag(position);
            viewHolder.buttonOff.setTag(position);
            viewHolder.buttonOn.setOnClickListener(clickListener);
            viewHolder.buttonOff.setOnClickListener(clickListener);
            // Buttons are enabled only when permanent is 0, while onClick's bulk switch skips only
            // rows with permanent 1.
            if (ios.permanent == 0) {
                viewHolder.buttonOn.setEnabled(true);
                viewHolder.buttonOff.setEnabled(true);
            } else {
                viewHolder.buttonOn.setEnabled(false);
                viewHolder.buttonOff.setEnabled(false);
            }
            return convertView;
        }

        class ViewHolder {
            Button buttonName;
            Button buttonPosition;
            Button buttonOn;
            Button buttonOff;

            public ViewHolder(View convertView) {
                buttonName = (Button) convertView.findViewById(R.id.buttonName);
                buttonPosition = (Button) convertView.findViewById(R.id.buttonPosition);
                buttonOn = (Button) convertView.findViewById(R.id.buttonOn);
                buttonOff = (Button) convertView.findViewById(R.id.buttonOff);
            }
        }
    }

    /**
     * Message 1 comes from the delayed bulk-switch runnables; each one refreshes the list and
     * rewrites IO_SETTING_DATA.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
                SharedPreferencesUtil.getInstance(mContext).putSP("IO_SETTING_DATA", gson.toJson(list));
            }
        }
    };
}
