/*
 * Lets the user view and change the protocol settings of one CPM item passed in by the starting
 * intent, using spinners whose positions index the lookup tables in CPMAttribute. On each resume
 * the page registers an observer on the CPMState singleton and requests the item's current info;
 * the observer posts to the UI thread, and updateCPM moves the spinners to match the reply.
 * Choosing a type in spinner_1 rebuilds the product list in spinner_2, and selectType records
 * which list is shown so later lookups use the matching table. Saving sends a CliPtlCpmInfo built
 * from the spinner positions and writes the chosen product key onto the item's active CPMDevItem
 * records in CPMDevDb.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import cc.ralnero.smarthome.bean.CPMDevItem;
import cc.ralnero.smarthome.bean.CPMItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.db.CPMDevDb;
import cc.ralnero.smarthome.model.CPMAttribute;
import cc.ralnero.smarthome.model.CPMState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlCpmInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SystemCMPPage extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys under which the menu handlers pass the protocol ID and the chosen product
     * key to the page they open.
     */
    public final static String KEY_TYPE_NAME = "type_name";
    public final static String KEY_PROTOCOL_ID = "protocolID";

    private Spinner spinner_1, spinner_2, spinner_3, spinner_4, spinner_5;
    private Button buttonSave;
    /**
     * Position of spinner_1 whose product list spinner_2 currently holds: 2 means the air table
     * (doorTypeDic_air), any other value the door lock table (doorTypeDic_doorlock).
     */
    private int selectType = 0;
    /**
     * Registered in onResume and removed only in onDestroy, so it keeps receiving CPMState updates
     * while the page is paused.
     */
    private CPMObserver lightObserver = new CPMObserver();
    /**
     * Read from the "DeviceItem" extra; its ID is used for every request, save and menu intent, so
     * the page expects that extra to be present.
     */
    private CPMItem cpmItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_cmppage);

        init();
        initView();
        initActionbar();
    }

    private void initActionbar() {
        getSupportActionBar().setTitle("第三方协议模块");
    }

    private void init() {
        cpmItem = (CPMItem) this.getIntent().getSerializableExtra("DeviceItem");

    }

    private void initView() {
        spinner_1 = (Spinner) findViewById(R.id.spinner_1);
        spinner_2 = (Spinner) findViewById(R.id.spinner_2);
        spinner_3 = (Spinner) findViewById(R.id.spinner_3);
        spinner_4 = (Spinner) findViewById(R.id.spinner_4);
        spinner_5 = (Spinner) findViewById(R.id.spinner_5);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(this);

        spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter check lets the very first call through: selectType starts at 0, so a
                // first selection of position 0 would otherwise return before any list is
                // installed.
                if (position == selectType && spinner_2.getAdapter() != null) {
                    return;// the list already matches (e.g. set by updateCPM), keep its product
                }
                selectType = position;
                // Position 0 and any position above 2 leave the array empty, so spinner_2 offers
                // nothing; position 1 loads npm_two_doorlock and position 2 loads npm_two_air.
                String[] yourArray = new String[0];
                if (position == 0) {

                } else if (position == 1) {
                    yourArray = getResources().getStringArray(R.array.npm_two_doorlock);
                } else if (position == 2) {
                    yourArray = getResources().getStringArray(R.array.npm_two_air);
                }
                // Installing a new adapter resets spinner_2's selection, which is why updateCPM
                // sets the product only after this listener has run.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
                        android.R.layout.simple_spinner_dropdown_item, yourArray);
                spinner_2.setAdapter(dataAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonSave) {
            // Position 0 of spinner_1 and of spinner_2 counts as no choice, and a toast prompts
            // for one instead of sending anything.
            if (spinner_1.getSelectedItemPosition() == 0) {
                ToastHelper.show(mContext, "添加类型");
                return;
            }

            if (spinner_2.getSelectedItemPosition() == 0) {
                ToastHelper.show(mContext, "添加产品");
                return;
            }

            int protocolID = cpmItem.getId();
            // The type code is typeDic's value at spinner_1's position; a code of 6 is sent as 2,
            // and updateCPM maps a received 2 back to 6 so the same entry is reselected.
            int protocolshebeizhonglei = CPMAttribute.typeDic[spinner_1.getSelectedItemPosition()].value;
            if (protocolshebeizhonglei == 6) {
                protocolshebeizhonglei = 2;
            }
            int protocolshebeixinghao = 0;// 设备型号
            // selectType decides which product table the spinner_2 position indexes, so it must
            // match the list the spinner_1 listener installed.
            if (selectType == 2) {// 空调
                protocolshebeixinghao = CPMAttribute.doorTypeDic_air[spinner_2.getSelectedItemPosition()].value;
            } else {
                protocolshebeixinghao = CPMAttribute.doorTypeDic_doorlock[spinner_2.getSelectedItemPosition()].value;
            }
            // Rate and check codes come from rateDic and codeDic at the positions of spinner_4 and
            // spinner_5.
            int protocolpotelv = CPMAttribute.rateDic[spinner_4.getSelectedItemPosition()].value;
            int protocolyanzheng = CPMAttribute.codeDic[spinner_5.getSelectedItemPosition()].value;
            // The settings are sent first; the database update below runs straight after, without
            // waiting for any reply.
            sendStateCommand(CliPtlCpmInfo.newInstance(protocolID, protocolshebeizhonglei, protocolshebeixinghao,
                    protocolpotelv, protocolyanzheng));

            // Every active CPMDevItem under this protocol ID gets the chosen product's key as its
            // type_name, and all are written back with one updateCPMDevs call; with no active
            // items the loop changes nothing.
            ArrayList<CPMDevItem> cpmDevItems = CPMDevDb.queryActiveCPMItems(protocolID);
            String type_name;
            if (selectType == 2) {// 空调
                type_name = CPMAttribute.doorTypeDic_air[spinner_2.getSelectedItemPosition()].key;
            } else {
                type_name = CPMAttribute.doorTypeDic_doorlock[spinner_2.getSelectedItemPosition()].key;
            }
            for (CPMDevItem item : cpmDevItems) {
                item.type_name = type_name;
            }
            CPMDevDb.updateCPMDevs(cpmDevItems);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.system_cmp_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add opens SystemCMPAddPage with the protocol ID and current product key; search opens
        // SystemCMPListPage with only the ID.
        if (item.getItemId() == R.id.add) {
            // Only a negative position, meaning nothing is selected, is refused here; unlike
            // onClick, position 0 is let through.
            if (spinner_2.getSelectedItemPosition() < 0) {
                ToastHelper.show(mContext, "添加产品");
                return true;
            }
            Intent intent = new Intent();
            intent.putExtra(KEY_PROTOCOL_ID, cpmItem.getId());

            if (selectType == 2) {// 空调
                intent.putExtra(KEY_TYPE_NAME, CPMAttribute.doorTypeDic_air[spinner_2.getSelectedItemPosition()].key);
            } else {
                intent.putExtra(KEY_TYPE_NAME,
                        CPMAttribute.doorTypeDic_doorlock[spinner_2.getSelectedItemPosition()].key);
            }
            intent.setClass(mContext, SystemCMPAddPage.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.search) {
            Intent intent = new Intent();
            intent.putExtra(KEY_PROTOCOL_ID, cpmItem.getId());
            intent.setClass(mContext, SystemCMPListPage.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CPMState.getInstance().addObserver(lightObserver);
        // Asks for the item's current protocol info on every resume, as the cached reply may be
        // stale. The reply arrives through CPMState and fills the spinners in updateCPM.
        Command.getPorcolInfo(CliPtlDevType.CPM, cpmItem.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CPMState.getInstance().deleteObserver(lightObserver);
    }

    private void updateCPM() {
        // data holds protocol ID, type code, model code, rate code and check code in that order; a
        // reply shorter than five entries leaves the spinners unchanged.
        int[] data = CPMState.getInstance().getCPMState();
        if (data.length >= 5) {
            int protocolID = data[0];
            int protocolshebeizhonglei = data[1] == 2 ? 6 : data[1]; // sent as 2 for 6, see onClick
            int protocolshebeixinghao = data[2];
            int protocolpotelv = data[3];
            int protocolyanzheng = data[4];

            // Each code is turned back into a spinner position by passing its decimal string to
            // CPMAttribute.getPosition with the matching table.
            spinner_1.setSelection(CPMAttribute.getPosition(CPMAttribute.typeDic, protocolshebeizhonglei + ""));
            // spinner_2's list follows the type just read at once, before its product is selected.
            spinner_1.getOnItemSelectedListener().onItemSelected(spinner_1, null, spinner_1.getSelectedItemPosition(), 0);
            // The listener call just above has set selectType for the type read from the reply, so
            // the product lookup uses that type's table.
            if (selectType == 2) {// 空调
                spinner_2.setSelection(CPMAttribute.getPosition(CPMAttribute.doorTypeDic_air, protocolshebeixinghao + ""));
            } else {
                spinner_2.setSelection(CPMAttribute.getPosition(CPMAttribute.doorTypeDic_doorlock, protocolshebeixinghao
                        + ""));
            }
            spinner_4.setSelection(CPMAttribute.getPosition(CPMAttribute.rateDic, protocolpotelv + ""));
            spinner_5.setSelection(CPMAttribute.getPosition(CPMAttribute.codeDic, protocolyanzheng + ""));
        }
        Log.e("TTT", JSON.toJSONString(data));
    }

    /**
     * Views may only be touched on the UI thread, so the observer posts updateCPM through
     * runOnUiThread instead of calling it directly.
     */
    private class CPMObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            if (observable instanceof CPMState) {
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateCPM();
                    }
                });
            }
        }
    }

    /**
     * Sends the settings through Command.setPorcolInfo tagged with the CPM device type.
     */
    private void sendStateCommand(CliPtlCpmInfo cliPtlCpmInfo) {
        Command.setPorcolInfo(CliPtlDevType.CPM, cliPtlCpmInfo);
    }

}
