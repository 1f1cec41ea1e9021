/*
 * Runs step two of camera setup. It takes the IP and port picked in step one, collects a
 * 16-character device ID, a user name and a password, and checks them by logging in to the device
 * through NetSdk on a background task. After a successful login the returned DevInfo's serial
 * number is compared with the typed ID. Only a match passes the serial number, address,
 * credentials and channel count on to step three through GO_STEP_THREE. checkInput must run before
 * the task, because it sets the inputSerialNum that onVerificationDone compares against.
 */
package cc.ralnero.smarthome.cam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.task.AsyncTaskResult;
import cc.ralnero.smarthome.tool.LogHelper;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.xm.DevInfo;
import com.xm.NetSdk;

public class CamConfigStepTwoFragment extends CamConfigBaseFragment {
    /**
     * Keys step one uses for the chosen device; the serial number key is not read here, since the
     * user retypes it as the device ID.
     */
    public static final String EXTRA_SERIAL_NUM = "serialNum";
    public static final String EXTRA_IP = "ip";
    public static final String EXTRA_PORT = "port";

    private static final String HINT_DEV_ID = "设备ID";
    private static final String HINT_USERNAME = "用户名";

    private TextView hint;


    private EditText devIdEditText;
    private EditText usernameEditText;
    private EditText passEditText;

    private String ip;
    private int port;
    /**
     * Set by checkInput and later compared with the serial number the device reports.
     */
    private String inputSerialNum;

    /**
     * For the framework when it rebuilds the activity; CamConfigPage then shows step one again.
     */
    public CamConfigStepTwoFragment() {
    }

    /**
     * Reads only IP and port; a missing port reads as 0.
     */
    public CamConfigStepTwoFragment(Bundle b) {
        ip = b.getString(EXTRA_IP);
        port = b.getInt(EXTRA_PORT);
        LogHelper.i("", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cam_config_step_two_fragment, container, false);

        hint = (TextView)rootView.findViewById(R.id.hint);
        hint.setText("第二步：身份验证");
        devIdEditText = (EditText)rootView.findViewById(R.id.devIdEditText);
        usernameEditText = (EditText)rootView.findViewById(R.id.usernameEditText);
        passEditText = (EditText)rootView.findViewById(R.id.passEditText);

        return rootView;
    }

    private void debug() {
        devIdEditText.setText("51e9318879a26fdd");
        usernameEditText.setText("admin");
    }

    /**
     * Called on the UI thread after verification. A login that succeeds but reports a different or
     * absent serial number is still rejected, so the typed ID confirms the right device was
     * reached. Example: an ID equal to the reported SerialNumber leads to step three, and any
     * difference shows the mismatch toast. The values sent on come from devInfo, the same object
     * the login used.
     */
    private void onVerificationDone(AsyncTaskResult result) {
        if (result.code == VerificationTask.RESULT_OK) {
            DevInfo devInfo = (DevInfo)result.content;
            // The null test comes first so equals is never called on a null serial number.
            if (devInfo.SerialNumber == null || !devInfo.SerialNumber.equals(inputSerialNum)) {
                ToastHelper.show(getActivity(), "验证失败，设备ID不一致");
            } else {
                ToastHelper.show(getActivity(), "验证成功");
                Bundle b = new Bundle();
                b.putString(CamConfigStepThreeFragment.EXTRA_SERIAL_NUM, devInfo.SerialNumber);
                b.putString(CamConfigStepThreeFragment.EXTRA_IP, devInfo.Ip);
                b.putInt(CamConfigStepThreeFragment.EXTRA_PORT, devInfo.TCPPort);
                b.putString(CamConfigStepThreeFragment.EXTRA_USERNAME, devInfo.SUserName);
                b.putString(CamConfigStepThreeFragment.EXTRA_PASSWORD, devInfo.PassWord);
                b.putInt(CamConfigStepThreeFragment.EXTRA_DIG_CHANNEL, devInfo.DigChannel);
                listener.onCamConfigEvent(CamConfigEvent.GO_STEP_THREE, b);
            }
        } else {
            ToastHelper.show(getActivity(), "验证失败，无法连接设备");
        }
    }

    /**
     * Validates the input and builds the login request, or returns null after a toast. The ID must
     * be exactly 16 characters of any kind, the user name non-empty, and the password may be
     * empty. Example: a 15-character ID stops here.
     */
    private DevInfo checkInput() {
        inputSerialNum = devIdEditText.getText().toString();
        if (inputSerialNum.length() != 16) {
            ToastHelper.show(getActivity(), "设备ID输入格式不正确");
            return null;
        }
        String username = usernameEditText.getText().toString();
        if (username.length() == 0) {
            ToastHelper.show(getActivity(), "用户名输入不正确");
            return null;
        }
        String password = passEditText.getText().toString();


        DevInfo devInfo = new DevInfo();
        devInfo.Ip = ip;
        devInfo.TCPPort = port;
        // The user name is set both as bytes and as a string; getBytes uses the platform default
        // charset.
        devInfo.UserName = username.getBytes();
        devInfo.SUserName = username;
        devInfo.PassWord = password;
        // Socketstyle is passed as the last argument of onLoginDevNat in doInBackground.
        devInfo.Socketstyle = 0;
        return devInfo;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cam_config_step_one_page, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next) {
            // A new task is started for each press, and only after checkInput accepts the input.
            DevInfo devInfo = checkInput();
            if (devInfo != null) {
                VerificationTask task = new VerificationTask(getActivity());
                task.execute(devInfo);
            }
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Logs in on a background thread and hands the result to onVerificationDone; the progress
     * values only show and close a non-cancelable dialog.
     */
    private class VerificationTask extends AsyncTask<DevInfo, Integer, AsyncTaskResult> {
        private static final int PGS_START = 1;
        private static final int PGS_OVER = 2;

        public static final int RESULT_OK = 2;
        public static final int RESULT_FAILED = 3;

        private ProgressDialog dialog;
        private Activity context;

        private String userIpnutSerialNum;

        public VerificationTask(Activity context) {
            this.context = context;
            dialog = new ProgressDialog(this.context);
            dialog.setCancelable(false);
        }

        @Override
        protected AsyncTaskResult doInBackground(DevInfo... devInfo) {
            publishProgress(PGS_START);
            NetSdk mNetSdk = NetSdk.getInstance();
            if (mNetSdk == null) {
                return new AsyncTaskResult(RESULT_FAILED);
            }
            int dummyId = -1;
            // One-element array the SDK can use to report a login error code; the code is not
            // examined here.
            int[] mLoginError = new int[1];
            DevInfo info = devInfo[0];
            // a successful login fills in the device info; log out right away
            long loginId = mNetSdk.onLoginDevNat(dummyId, info, mLoginError, info.Socketstyle);
            // Only a positive handle counts as success; zero or a negative value means failure.
            if (loginId > 0) {
                mNetSdk.onDevLogout(loginId);
                // The same DevInfo object is returned, so onVerificationDone sees both the typed
                // credentials and the fields the login added.
                return new AsyncTaskResult(RESULT_OK, "", info);
            }
            return new AsyncTaskResult(RESULT_FAILED);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            switch (values[0]) {
                case PGS_START:
                    dialog.show();
                    break;
                case PGS_OVER:
                    dialog.cancel();
                    break;
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult result) {
            super.onPostExecute(result);
            // PGS_OVER closes the dialog for both success and failure.
            publishProgress(PGS_OVER);
            onVerificationDone(result);
        }
    }
}
