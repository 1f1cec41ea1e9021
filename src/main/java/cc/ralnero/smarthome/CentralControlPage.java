/*
 * Shows the infrared central-control menu, whose two entries send their clicks to BaseActivity's
 * onClick.
 */
package cc.ralnero.smarthome;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

public class CentralControlPage extends BaseActivity {

    private ActionBar mActionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_central_control_page);
        initActionbar();

        // This class does not override onClick, so both layouts reach the inherited handler.
        findViewById(R.id.layoutRemoteControl).setOnClickListener(this);
        findViewById(R.id.layoutInfrared).setOnClickListener(this);
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("红外中控");
    }

}
