/*
 * Hosts a three-step camera setup wizard in one container. It starts with step one and swaps in
 * the next step's fragment whenever a step reports a CamConfigEvent along with the values it
 * collected.
 */
package cc.ralnero.smarthome.cam;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.SimpleBaseActivity;

public class CamConfigPage extends SimpleBaseActivity implements OnCamConfigEventListener{
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cam_config_page);
        getSupportActionBar().setTitle("设置");
        fragmentManager = getSupportFragmentManager();
        CamConfigStepOneFragment frg = new CamConfigStepOneFragment();
        // replace removes whatever sits in the container, so only the current step is shown.
        fragmentManager.beginTransaction().replace(R.id.container, frg).commit();
    }

    @Override
    public void onCamConfigEvent(CamConfigEvent event, Bundle bundle) {
        if (event == CamConfigEvent.GO_STEP_TWO) {
            CamConfigStepTwoFragment frg = new CamConfigStepTwoFragment(bundle);
            fragmentManager.beginTransaction().replace(R.id.container, frg).commit();
        } else if (event == CamConfigEvent.GO_STEP_THREE) {
            CamConfigStepThreeFragment frg = new CamConfigStepThreeFragment(bundle);
            fragmentManager.beginTransaction().replace(R.id.container, frg).commit();
        }
    }
}
