// Stand-in for the Ezviz open SDK (not served by Maven Central; its cloud service and native
// libraries cannot be had here): only what this app calls.
package com.videogo.ui.cameralist;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * No cloud account is reachable, so there is never a camera to list.
 */
public class EZCameraListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("没有摄像头");
        setContentView(text);
    }
}
