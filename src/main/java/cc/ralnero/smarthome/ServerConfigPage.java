/*
 * Lets the user edit the remote server IP address and port kept in Setting. initViews loads the
 * saved values into the fields, fills defaults into any field still empty, and routes both the
 * confirm button and the port field's editor action to onClick. onClick validates and saves, and
 * closes the page only when saving succeeded.
 */
package cc.ralnero.smarthome;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.tool.PatternsUtils;
import cc.ralnero.smarthome.tool.ToastHelper;

public class ServerConfigPage extends BaseActivity {
    private EditText serverIpInput;
    private EditText serverPortInput;
    private Button confirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle();
        setContentView(R.layout.server_setting_page);
        initViews();
    }

    private void setActionBarTitle() {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("远程服务器设置");
    }

    /**
     * Save the current settings if the given data is valid.
     */
    private boolean saveValidSettings() {
        // Validate IP
        String ip = serverIpInput.getText().toString().trim();
        if (!PatternsUtils.matchIpAddr(ip)) {
            ToastHelper.show(this, "请正确填写IP地址");
            return false;
        }

        // Validate port
        String portStr = serverPortInput.getText().toString().trim();
        // matchPort yields the port number, or -1 to signal that the text was rejected.
        int port = PatternsUtils.matchPort(portStr);
        if (port == -1) {
            ToastHelper.show(this, "请正确填写端口号");
            return false;
        }

        // Save to preferences; the port is only saved once the IP was saved
        if (!Setting.setRemoteServerIpAddress(ip) || !Setting.setRemoteServerPort(port)) {
            // Save remote server settings failed
            ToastHelper.show(this, "未能保存配置");
            return false;
        }

        ToastHelper.show(this, "保存配置成功");
        return true;
    }

    void initViews() {
        serverIpInput= (EditText) findViewById(R.id.serverIpInput);
        serverPortInput = (EditText) findViewById(R.id.serverPortInput);

        // Set IP and port
        serverIpInput.setText(Setting.getRemoteServerIpAddress());
        int port = Setting.getRemoteServerPort();
        // A stored value of -1 means no port was saved, so the field stays empty and gets the
        // default below.
        if (port != -1) {
            serverPortInput.setText(Integer.toString(port));
        }

        confirmBtn = (Button) findViewById(R.id.confirm);
        // The activity itself is the listener, so a tap reaches the onClick override below.
        confirmBtn.setOnClickListener(this);

        // Register edit actions
        serverPortInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The action id is not checked, so any editor action on the port field submits, not only
        // send.
        serverPortInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                confirmBtn.performClick();
                return true;
            }
        });

        // Defaults fill only fields left empty after loading, so stored values win; the defaults
        // are not saved until confirm succeeds.
        if (serverIpInput.getText().length() == 0) serverIpInput.setText("203.0.113.10");
        if (serverPortInput.getText().length() == 0) serverPortInput.setText("8082");
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // On failure the page stays open so the user can correct the input shown in the toast.
        if (saveValidSettings()) {
            finish();
        }
    }


}
