/*
 * Callback that receives a camera configuration event together with a Bundle of extra data.
 */
package cc.ralnero.smarthome.cam;

import android.os.Bundle;

public interface OnCamConfigEventListener {

	public void onCamConfigEvent(CamConfigEvent event,Bundle bundle);
}
