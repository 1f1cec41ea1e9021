/*
 * Collects an SSID and an optional WPA2 password so the gateway can run as its own access point,
 * then configures the gateway off the UI thread. The Finish button calls buildWifiConfig, which
 * checks the input and adds fixed DHCP and TCP-server defaults, then starts ConfigTask. ConfigTask
 * first sends a gateway-state message over a socket and waits for a matching successful reply, and
 * only after that applies the WifiConfig through WifiConfig.doConfig. Its integer result comes
 * back to onAsyncTaskResult on the UI thread, which either shows a success dialog that closes the
 * activity or shows a failure hint with a retry label.
 */
package cc.ralnero.smarthome;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cc.ralnero.smarthome.communication.ConnectionManager;
import cc.ralnero.smarthome.protocol.base.OverLimitationOfLengthException;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlGtyMode;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlGtyServer;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlLoginMode;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlOpResult;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;
import cc.ralnero.smarthome.tool.Constants;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.tool.UserInputChecker;
import cc.ralnero.smarthome.wifi.WifiConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class WizardPageApConfig extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Gateway state sent by ConfigTask: AP mode with no server connection. config returns
     * RESULT_INVALID_PARAMS if either value is null.
     */
    private final static CliPtlGtyMode gwMode = CliPtlGtyMode.AP;
    private final static CliPtlGtyServer gwServer = CliPtlGtyServer.NO_CONNECTION;

    private final static String DHCPD_IP_START = "192.168.1.100";
    private final static String DHCPD_IP_END = "192.168.1.200";
    private final static String DHCPD_GATEWAY = "192.168.1.254";
    private final static String DHCPD_MASK = "255.255.255.0";
    private final static String DHCPD_PRM_DNS = "192.168.1.254";
    private final static String DHCPD_SEC_DNS = "8.8.8.8";

    /**
     * Port the gateway listens on as a TCP server, applied in setDefaultParams.
     */
    private final static int C2_PORT = 8081;


    private final static String TITLE_SSID = "智能网关SSID";
    private final static String TITLE_PASSWORD = "密码";

    private TextView title;
    private TextView hint;
    private View passGroup;
    private Button nextStep;

    private Spinner encSpinner;
    private EditText ssidEditText;
    private EditText passEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_page_ap);

        getSupportActionBar().setTitle("配置向导");
        title = (TextView) findViewById(R.id.title);
        title.setText("步骤3");
        hint = (TextView) findViewById(R.id.hint);
        hint.setText("提示：请配置智能网关参数");

        passGroup = findViewById(R.id.passGroup);
        ssidEditText = (EditText) findViewById(R.id.ssidEditText);
        encSpinner = (Spinner) findViewById(R.id.secSpinner);
        ArrayAdapter<CharSequence> secAdapter = ArrayAdapter.createFromResource(this,
                R.array.wifi_security_types_ap, R.layout.spinner_item);
        secAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        encSpinner.setAdapter(secAdapter);
        encSpinner.setPrompt("请选择加密类型");
        encSpinner.setOnItemSelectedListener(this);

        nextStep = (Button) findViewById(R.id.nextStep);
        nextStep.setText("完成");
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiConfig config = buildWifiConfig();
                if (config != null){
                    new ConfigTask(WizardPageApConfig.this).execute(config);
                }
            }
        });
    }

    /**
     * Calls setVisibility only when the visibility actually changes.
     */
    private void setSecItemsVisibility(final int visibility) {
        if (passGroup.getVisibility() != visibility) {
            passGroup.setVisibility(visibility);
        }
    }

    /**
     * Returns null after a toast or a failed password check, so the click handler starts no task.
     * The SSID is trimmed before the empty check, so an SSID of only blanks counts as empty.
     */
    private WifiConfig buildWifiConfig() {

        String ssidText = ssidEditText.getText().toString().trim();
        if (ssidText.length() == 0) {
            ToastHelper.show(this, TITLE_SSID + "不能为空");
            return null;
        }

        WifiConfig.WifiConfigBuilder builder = new WifiConfig.WifiConfigBuilder(ssidText);

        // Position 0 means no encryption, so only the other positions need a password.
        // passEditText is looked up in onItemSelected, so this read depends on that callback
        // having run for the spinner.
        if (encSpinner.getSelectedItemPosition() != 0) {
            String passText = passEditText.getText().toString();
            if (!UserInputChecker.isValidWpaPassword(this, passText)) {
                return null;
            }
            builder.password(passText);
        }

        switch (encSpinner.getSelectedItemPosition()) {
            case 0:
                builder.encryptType(WifiConfig.EncryptType.NONE);
                break;
            case 1:
                builder.encryptType(WifiConfig.EncryptType.WPA2_AES);
                break;
        }

        // The defaults are added after the user fields and just before build.
        setDefaultParams(builder);
        return builder.build();
    }

    private void setDefaultParams(WifiConfig.WifiConfigBuilder builder) {
        builder.netMode(WifiConfig.NetMode.AP);
        builder.enableDhcpdServer(true);
        builder.dhcpdIp(DHCPD_IP_START, DHCPD_IP_END, DHCPD_MASK, DHCPD_GATEWAY);
        builder.dhcpdDns(DHCPD_PRM_DNS, DHCPD_SEC_DNS);

        builder.ipType(WifiConfig.IpType.DYNAMIC);
        builder.c2Mode(WifiConfig.C2_Mode.SERVER)
                .c2Protocol(WifiConfig.C2_Protocol.TCP)
                .c2Port(C2_PORT);
    }

    /**
     * Shows or hides the password group to match the rule in buildWifiConfig, where position 0
     * needs no password.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == encSpinner) {
            passEditText = (EditText) findViewById(R.id.passEditText);
            if (position != 0) {
                setSecItemsVisibility(View.VISIBLE);
            } else {
                setSecItemsVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Static nested class that keeps an explicit activity reference. Results are plain ints, which
     * onAsyncTaskResult compares against the RESULT_ constants.
     */
    private static class ConfigTask extends AsyncTask<WifiConfig, Integer, Integer> {

        public static final int RESULT_SUCCESS = 1;
        public static final int RESULT_FAILED = 2;
        public static final int RESULT_INVALID_PARAMS = 3;
        public static final int RESULT_CANCELLED_BY_USER = 4;
        public static final int RESULT_GENERAL_TIMEOUT = 5;

        /**
         * Overall budget in milliseconds for the reply loop, measured from the timeStamp set in
         * doInBackground.
         */
        private static final long DEFAULT_TOTOAL_TIMEOUT = 5000;
        private static final int PGS_HTTP_REQUEST = 1;

        private WizardPageApConfig context;
        private ProgressDialog pgsDlg;
        /**
         * Written by the dialog's cancel listener on the UI thread and read by the background
         * loop. volatile makes that write visible across the two threads.
         */
        private volatile boolean isCancelled = false;

        private long timeStamp;
        private long totalTimeoutInMills = DEFAULT_TOTOAL_TIMEOUT;

        public ConfigTask(WizardPageApConfig context) {
            super();
            this.context = context;
            pgsDlg = new ProgressDialog(context);
            // Cancelable, so pressing Back on the progress dialog sets isCancelled, which the
            // reply loop checks.
            pgsDlg.setCancelable(true);
            pgsDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCancelled = true;
                }
            });
        }

        /**
         * Sends one gateway-state message, then reads replies until one matches it with a SUCCESS
         * result. Replies that don't match, report another result, or carry an undefined code are
         * skipped. Cancellation and the total timeout are checked only between reads, so a
         * blocking parseFrom delays them until it returns or throws. Read or length errors end in
         * RESULT_FAILED. The finally block closes the socket on every path, including the early
         * returns from the loop.
         */
        private int config(final int skTimeout, final CliPtlGtyMode gwMode,
                           final CliPtlGtyServer gwServer) {
            Socket sk = null;
            if ((gwMode == null) || (gwServer == null)) {
                if (sk != null) {
                    try {
                        sk.close();
                    } catch (IOException ignored) {

                    }
                }
                return RESULT_INVALID_PARAMS;

            } else {
                try {
                    sk = ConnectionManager.getInstance()
                            .initGatewwaySocket(1000, skTimeout);

                    final InputStream in = sk.getInputStream();
                    final OutputStream out = sk.getOutputStream();
                    final CliPtlMsg sentMsg = CliPtlMsg.createConfigGatewayState(gwMode, gwServer);
                    sentMsg.writeTo(out);
                    // Read replies until the matching successful one arrives
                    while (true) {
                        if (isCancelled) {
                            return RESULT_CANCELLED_BY_USER;

                        } else if (isTimeout()) {
                            return RESULT_GENERAL_TIMEOUT;

                        } else {
                            final CliPtlMsg rPM = CliPtlMsg.parseFrom(in);
                            try {
                                if (sentMsg.match(rPM)
                                        && rPM.getResult() == CliPtlOpResult.SUCCESS) {
                                    return RESULT_SUCCESS;
                                }
                            } catch (CliPtlUndefinedCodeException ignored) {
                                
                            }
                            
                        }
                        
                    }

                } catch (IOException ignored) {

                } catch (OverLimitationOfLengthException e) {
                    e.printStackTrace();

                } finally {
                    if (sk != null) {
                        try {
                            sk.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                return RESULT_FAILED;
            }
        }

        /**
         * Compares the nanoTime elapsed since timeStamp with the millisecond budget, converted by
         * Constants.MILL_TO_NANO. nanoTime is monotonic, so wall-clock changes don't shift the
         * window.
         */
        private boolean isTimeout() {
            long elapse = System.nanoTime() - timeStamp;
            return elapse > (totalTimeoutInMills * Constants.MILL_TO_NANO);
        }

        @Override
        protected Integer doInBackground(WifiConfig... config) {
            // The protocol mode is set before config builds or parses any message.
            CliPtlMsg.setMode(CliPtlLoginMode.LOCAL);
            // Shows the progress dialog through onProgressUpdate on the UI thread.
            publishProgress(PGS_HTTP_REQUEST);
            // Start of the timeout window. It must be set before config, which calls isTimeout.
            timeStamp = System.nanoTime();
            final int configResult = config(3000 , gwMode, gwServer);
            // Any failure code from the gateway-state step, such as a cancel or timeout, is
            // returned unchanged and doConfig is skipped.
            if (configResult != RESULT_SUCCESS) {
                return configResult;
            }
            
            // Only the first WifiConfig passed to execute is applied.
            if (WifiConfig.doConfig(config[0])) {
                return RESULT_SUCCESS;
            } else {
                return RESULT_FAILED;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // If the activity is already destroyed, the dialog dismissal and UI updates are
            // skipped.
            if (context.isDestroyed()) {
                return;
            }

            if (pgsDlg.isShowing()) {
                pgsDlg.dismiss();
            }
            context.onAsyncTaskResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // PGS_HTTP_REQUEST is the only value published. The message is set after show.
            if (values[0] == PGS_HTTP_REQUEST) {
                pgsDlg.show();
                pgsDlg.setMessage("配置中，请稍后..");
            }
        }
    }

    /**
     * Every code other than RESULT_SUCCESS, including cancel, timeout and invalid parameters, gets
     * the same failure hint. The button keeps its listener, so tapping Retry rebuilds the config
     * and runs a new task.
     */
    private void onAsyncTaskResult(int result) {
        if (result == ConfigTask.RESULT_SUCCESS) {
            showFinalDialog();

        } else {
            hint.setText("提示：配置失败，请检查网络");
            nextStep.setText("重试");
        }
    }

    private void showFinalDialog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("配置成功");
        dlg.setMessage("DOHO智能网关将自动重启，请等待半分钟左右再尝试访问DOHO家庭智能感知系统。");
        // Back and the positive button both cancel the dialog, so both paths reach this listener
        // and finish the activity.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                WizardPageApConfig.this.finish();
            }
        });

        dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        dlg.show();
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }

}
