/*
 * Registers a third-party device with the gateway. The protocol id and type name come from the
 * intent, the room comes from a spinner over the default areas, and the device id is typed in.
 * Save sends an add command and remembers the entered id and room in `SceTypIn` and `SwitchIdIn`.
 * When `CPMAddState` notifies and holds at least two values, those remembered values are stored
 * locally as a `CPMDevItem` and the page closes. The observer is attached in `onResume` and
 * removed in `onDestroy`.
 */
package cc.ralnero.smarthome;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cc.ralnero.smarthome.bean.CPMDevItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.db.CPMDevDb;
import cc.ralnero.smarthome.model.CPMAddState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlCpmAddInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.res.AreaResHelper;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SystemCMPAddPage extends BaseActivity implements View.OnClickListener {

    /**
     * Listens for the gateway's reply to the add command; despite its name it observes
     * `CPMAddState`.
     */
    private CPMAddObserver lightObserver = new CPMAddObserver();

    /**
     * Defaults to 0 when the intent has no `protocolID` extra; the value is both sent to the
     * gateway and saved as the item's `pid`.
     */
    private int protocolID;

    private String type_name;
    private Spinner spinner_room;
    private EditText editText;

    private Button buttonSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_cmpadd_page);
        init();
        initView();
        initActionbar();
    }

    private void init() {
        protocolID = getIntent().getIntExtra("protocolID", 0);
        type_name = getIntent().getStringExtra("type_name");
    }

    private void initView() {
        spinner_room = (Spinner) findViewById(R.id.spinner_room);
        List<String> roomArr = new ArrayList<>();
        // Spinner positions match the indexes of this array, which `onClick` indexes again to turn
        // the selected position into an area id.
        AreaResHelper.DefaultArea[] areas = AreaResHelper.getDefaultAreaArray();
        for (AreaResHelper.DefaultArea area : areas) {
            roomArr.add(area.getName());
        }

        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, roomArr);

        spinner_room.setAdapter(aa);
        editText = (EditText) findViewById(R.id.editText);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        CPMAddState.getInstance().addObserver(lightObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CPMAddState.getInstance().deleteObserver(lightObserver);
    }

    private void initActionbar() {
        getSupportActionBar().setTitle("第三方设备添加");
    }

    /**
     * Hold the entered device id and room id from the last save tap until the reply arrives and
     * `updateCPM` stores them.
     */
    int SceTypIn;
    int SwitchIdIn;

    private void sendStateCommand(CliPtlCpmAddInfo cliPtlCpmAddInfo) {
        Command.SetPorcolDevInfo(CliPtlDevType.CPM, cliPtlCpmAddInfo);
    }

    private void updateCPM() {
        // The state is read and then reset at once, so a later notification does not reuse this
        // reply. With fewer than two values nothing is saved and the page stays open.
        int[] SPorType_ID = CPMAddState.getInstance().getCPMAddState();
        CPMAddState.getInstance().reset();
        if (SPorType_ID.length >= 2) {
            Log.e("TTT", "updateCPM:" + JSON.toJSONString(SPorType_ID));

            // The reply values are only logged; the stored item is built from the values the user
            // entered.
            CPMDevItem cpmDevItem = new CPMDevItem();
            cpmDevItem.id = SceTypIn;
            cpmDevItem.pid = protocolID;
            cpmDevItem.area_id = SwitchIdIn;
            cpmDevItem.type_name = type_name;
            CPMDevDb.updateCPMDev(cpmDevItem);
            ToastHelper.show(mContext, "添加设备成功！");
            finish();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSave:
                String SceTyp_Id = editText.getText().toString().trim();
                // Blank input and input that is not an integer, including a number outside the int
                // range, show the same prompt and send nothing.
                if (TextUtils.isEmpty(SceTyp_Id)) {
                    ToastHelper.show(mContext, "请输入设备id");
                    return;
                }
                try {
                    SceTypIn = Integer.parseInt(SceTyp_Id);
                } catch (NumberFormatException e) {
                    ToastHelper.show(mContext, "请输入设备id");
                    return;
                }
                SwitchIdIn = AreaResHelper.getDefaultAreaArray()[spinner_room.getSelectedItemPosition() ].getId();
                sendStateCommand(CliPtlCpmAddInfo.newInstance(protocolID, SwitchIdIn, SceTypIn));
                break;
        }
    }

    private class CPMAddObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (observable instanceof CPMAddState) {
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateCPM();
                    }
                });
            }
        }
    }
}
