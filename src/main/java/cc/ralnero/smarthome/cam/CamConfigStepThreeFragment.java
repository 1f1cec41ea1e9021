/*
 * Runs the final step of camera setup. It receives the verified device details in a bundle, shows
 * the device type and IP, and asks the user for a name. Pressing next checks that the name is
 * non-empty and stores the device through DeviceHelper, writing per-channel records first when the
 * device reports a positive channel count. It then finishes the hosting activity.
 */
package cc.ralnero.smarthome.cam;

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
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.tool.ToastHelper;

public class CamConfigStepThreeFragment extends CamConfigBaseFragment {

    /**
     * Bundle keys shared with step two, which fills them from the device info the login returned.
     */
    public static final String EXTRA_SERIAL_NUM = "serialNum";
    public static final String EXTRA_IP = "ip";
    public static final String EXTRA_PORT = "port";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_DIG_CHANNEL = "digChannel";

    private String serialNum;
    private String ip;
    private int port;
    private String username;
    private String password;
    private int digChannel;

    private TextView hint;

    private TextView typeContentTextView;
    private TextView ipContentTextView;
    private EditText nameEditText;

    private String name;


    /**
     * For the framework when it rebuilds the activity; CamConfigPage then shows step one again.
     */
    public CamConfigStepThreeFragment() {
    }

    /**
     * Copies every extra at construction so the fields are ready before onCreateView; absent int
     * keys read as 0, so a missing channel count shows as a camera.
     */
    public CamConfigStepThreeFragment(Bundle bundle) {
        serialNum = bundle.getString(EXTRA_SERIAL_NUM);
        ip = bundle.getString(EXTRA_IP);
        port = bundle.getInt(EXTRA_PORT);
        username = bundle.getString(EXTRA_USERNAME);
        password = bundle.getString(EXTRA_PASSWORD);
        digChannel = bundle.getInt(EXTRA_DIG_CHANNEL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cam_config_step_three_fragment, container, false);

        hint = (TextView)rootView.findViewById(R.id.hint);
        hint.setText("第三步：设备命名");
        typeContentTextView = (TextView)rootView.findViewById(R.id.typeContentTextView);
        // The type comes from the channel count: 0 means a camera, a positive count a hard-disk
        // video recorder, and a negative value unknown. Example: digChannel 4 shows the recorder
        // label.
        if (digChannel == 0) {
            typeContentTextView.setText("摄像头");
        } else if (digChannel > 0) {
            typeContentTextView.setText("硬盘录像机");
        } else {
            typeContentTextView.setText("未知");
        }
        ipContentTextView = (TextView)rootView.findViewById(R.id.ipContentTextView);
        ipContentTextView.setText(ip);
        nameEditText = (EditText)rootView.findViewById(R.id.nameEditText);

        return rootView;
    }

    private void debug() {
        typeContentTextView.setText("摄像机");
        ipContentTextView.setText("192.168.1.");
    }

    /**
     * Stores the entered text in name for the save step and rejects only an empty name;
     * whitespace-only text passes.
     */
    private boolean checkInput() {
        name = nameEditText.getText().toString();
        if (name.length() == 0) {
            ToastHelper.show(getActivity(), "请输入名称");
            return false;
        }
        return true;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cam_config_step_one_page, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next) {
            if (checkInput()) {
                // Channel records are written only for a positive channel count, and before the
                // device record itself.
                if (digChannel > 0) {
                    DeviceHelper.updateOrInsertBatchCamChannels(serialNum, digChannel);
                }
                DeviceHelper.updateOrInsertCamDevice(serialNum, name, ip, port, username, password, digChannel);
                ToastHelper.show(getActivity(), "设置成功");
                // Finishing the activity ends the whole wizard, not just this step.
                getActivity().finish();
            }
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }
}
