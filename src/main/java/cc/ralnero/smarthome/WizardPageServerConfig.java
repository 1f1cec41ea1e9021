/*
 * Third wizard step for WAN mode: collects the remote server IP address and port and passes them
 * on to the Wi-Fi configuration page. The wireless flag chosen in the previous step arrives as an
 * intent extra, read in parseIntent, and is forwarded unchanged. goNextStep checks both fields in
 * order and stops at the first problem with a toast.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.PatternsUtils;
import cc.ralnero.smarthome.tool.ToastHelper;

public class WizardPageServerConfig extends BaseActivity {

    private final static String TITLE_SERVER_IP = "服务器IP地址";
    private final static String TITLE_SERVER_PORT = "服务器端口号";

    private static final String TAG = WizardPageServerConfig.class.getSimpleName();

    private TextView title;
    private TextView hint;
    private Button nextStep;

    private EditText serverIpEditText;
    private EditText serverPortEditText;

    private ActionBar mActionBar;
    /**
     * Read from the EXTRA_ISWIRELESS intent extra. It stays false if the intent or the extra is
     * absent.
     */
    private boolean isWireliess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_page_server_config);

        parseIntent();

        title = (TextView) findViewById(R.id.title);
        hint = (TextView) findViewById(R.id.hint);
        nextStep = (Button) findViewById(R.id.nextStep);
        nextStep.setText("下一步");
        serverIpEditText = (EditText) findViewById(R.id.serverIpEditText);
        serverPortEditText = (EditText) findViewById(R.id.serverPortEditText);

        mActionBar = getSupportActionBar();
        mActionBar.setTitle("配置向导");
        title.setText("步骤3");

        showHints();

        nextStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goNextStep();

            }
        });
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            isWireliess = intent.getBooleanExtra("cc.ralnero.smarthome.EXTRA_ISWIRELESS",
                    false);
        }
    }

    /**
     * Both fields are trimmed before they are checked. The IP is checked for emptiness, then with
     * PatternsUtils.matchIpAddr. The port text is checked for emptiness, then with matchPort,
     * whose -1 return marks invalid text. The next page opens and this one finishes only when all
     * four checks pass.
     */
    private void goNextStep() {
        String ipAddr = serverIpEditText.getText().toString().trim();
        if (ipAddr.length() == 0) {
            ToastHelper.show(this, TITLE_SERVER_IP + "不能为空");
            return;
        }
        if (!PatternsUtils.matchIpAddr(ipAddr)) {
            ToastHelper.show(this, "\"" + ipAddr + "\"不是有效的" + TITLE_SERVER_IP);
            return;
        }
        String portText = serverPortEditText.getText().toString()
                .trim();
        if (portText.length() == 0) {
            ToastHelper.show(this, TITLE_SERVER_PORT + "不能为空");
            return;
        }
        int port = PatternsUtils.matchPort(portText);
        if (port == -1) {
            ToastHelper.show(this, "\"" + portText + "\"不是有效的"
                    + TITLE_SERVER_PORT);
            return;
        }

        IntentHelper.goWizardPageWifiConfig(this, isWireliess,
                ipAddr, port);
        finish();
        return;
    }

    private void showHints() {
        hint.setText("提示：请填写服务器参数");

    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }

}
