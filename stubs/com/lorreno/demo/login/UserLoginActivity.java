// Stand-in for the XM camera demo module's sign-in page (a local module, not served by Maven
// Central, whose native camera SDK cannot be had here): a page that only says so.
package com.lorreno.demo.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UserLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("监控登录（替代页面，摄像头模块不可用）");
        setContentView(text);
    }
}
