/*
 * Second wizard step: the user picks a connection type and a gateway working mode, and the pair
 * decides which configuration page opens next. The gateway spinner's choices depend on the
 * connection spinner: wired offers WAN and Client, and wireless also offers AP. initConfigViews
 * builds both adapters, and onItemSelected rebuilds the shared gatewayList in place whenever the
 * connection changes. goNextPage reads both selections, opens the matching page and finishes this
 * one.
 */
package cc.ralnero.smarthome;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import cc.ralnero.smarthome.tool.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class WizardPageModeSelection extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = WizardPageModeSelection.class.getSimpleName();

    private TextView title;
    private TextView hint;
    private Button nextStep;

    private Spinner connectionSpinner;
    private Spinner gatewaySpinner;

    private List<ConnectionMode> connectionList;
    private List<GatewayWoringMode> gatewayList;

    /**
     * Wraps gatewayList itself, so edits to that list show up after notifyDataSetChanged.
     */
    ArrayAdapter<GatewayWoringMode> gatewayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_page_mode_selection);

        getSupportActionBar().setTitle("配置向导");
        title = (TextView) findViewById(R.id.title);
        title.setText("步骤2");
        hint = (TextView) findViewById(R.id.hint);

        nextStep = (Button) findViewById(R.id.nextStep);
        nextStep.setText("下一步");

        initConfigViews();
        showHints();

        nextStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goNextPage();
            }
        });

    }

    /**
     * Client goes to the Wi-Fi page and WAN to the server page, each carrying the wireless flag.
     * AP goes to its own page with no flag. Every branch finishes this activity, so Back does not
     * return here.
     */
    private void goNextPage() {
        final GatewayWoringMode gatewayWoringMode = (GatewayWoringMode) gatewaySpinner.getSelectedItem();
        final ConnectionMode connectionMode = (ConnectionMode) connectionSpinner.getSelectedItem();

        if (gatewayWoringMode == GatewayWoringMode.CLIENT) {
            if (connectionMode == ConnectionMode.WIRELESS) {
                IntentHelper.goWizardPageWifiConfig(this, true);
            } else {
                IntentHelper.goWizardPageWifiConfig(this, false);
            }
            finish();

        } else if (gatewayWoringMode == GatewayWoringMode.WAN) {
            if (connectionMode == ConnectionMode.WIRELESS) {
                IntentHelper.goWizardPageServerConfig(this, true);
            } else {
                IntentHelper.goWizardPageServerConfig(this, false);
            }
            finish();

        } else if (gatewayWoringMode == GatewayWoringMode.AP) {
            IntentHelper.goWizardPageApConfig(this);
            finish();

        }
    }

    private void initConfigViews() {

        // WIRED is added first, so it sits at position 0.
        connectionList = new ArrayList<>();
        connectionList.add(ConnectionMode.WIRED);
        connectionList.add(ConnectionMode.WIRELESS);
        ArrayAdapter<ConnectionMode> connectionAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, connectionList);
        connectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        connectionSpinner = (Spinner) findViewById(R.id.connectionSpinner);
        connectionSpinner.setAdapter(connectionAdapter);
        connectionSpinner.setOnItemSelectedListener(this);

        gatewayList = new ArrayList<>();
        // The initial connection selection decides whether AP is offered before any selection
        // callback runs.
        if (connectionSpinner.getSelectedItem() == ConnectionMode.WIRED) {
            gatewayList.add(GatewayWoringMode.WAN);
            gatewayList.add(GatewayWoringMode.CLIENT);
        } else {
            gatewayList.add(GatewayWoringMode.WAN);
            gatewayList.add(GatewayWoringMode.CLIENT);
            gatewayList.add(GatewayWoringMode.AP);
        }
        gatewaySpinner = (Spinner) findViewById(R.id.gatewaySpinner);
        gatewayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, gatewayList);
        gatewayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gatewaySpinner.setAdapter(gatewayAdapter);
        gatewaySpinner.setPrompt("智能网关模式");
    }

    private void showHints() {
        hint.setText("提示：配置网关工作模式：\n\n" +
                     "Client模式：智能网关通过无线方式连接到家庭无线路由器上，但不连接服务器。只能在家中监控家居设备。\n" +
                     "WAN模式：智能网关通过无线方式连接到家庭无线路由器上，并与远程服务器建立链接。手机登录服务器后，可以远程监控家居设备。\n" +
                     "AP模式：智能网关作为无线接入点，手机直接与智能网关建立网络连接，不连接互联网，只能在家中监控家居设备。");
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }

    /**
     * Only connection changes are handled, since the gateway spinner has no listener. The list is
     * cleared and refilled rather than replaced because the adapter holds this same list object.
     * For example, switching to wired drops AP and leaves WAN and Client.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == connectionSpinner) {
            ConnectionMode mode = connectionList.get(position);
            if (mode == ConnectionMode.WIRED) {
                gatewayList.clear();
                gatewayList.add(GatewayWoringMode.WAN);
                gatewayList.add(GatewayWoringMode.CLIENT);
            } else if (mode == ConnectionMode.WIRELESS) {
                gatewayList.clear();
                gatewayList.add(GatewayWoringMode.WAN);
                gatewayList.add(GatewayWoringMode.CLIENT);
                gatewayList.add(GatewayWoringMode.AP);
            }
            gatewayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * toString returns the label shown in the spinner, because ArrayAdapter displays each item's
     * toString.
     */
    private enum GatewayWoringMode {

        AP("AP"), CLIENT("Client"), WAN("WAN"),;

        private final String name;

        private GatewayWoringMode(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * As with the gateway modes, toString supplies the spinner label: the Chinese words for
     * wireless and wired.
     */
    private enum ConnectionMode {
        WIRELESS("无线"), WIRED("有线");

        private final String name;

        private ConnectionMode(final String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

}
