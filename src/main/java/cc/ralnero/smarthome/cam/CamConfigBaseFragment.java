package cc.ralnero.smarthome.cam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The base of the camera setup steps. The hosting activity (CamConfigPage) is the listener that
 * moves to the next step, and every step has an options menu.
 */
public class CamConfigBaseFragment extends Fragment {

    protected OnCamConfigEventListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnCamConfigEventListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
