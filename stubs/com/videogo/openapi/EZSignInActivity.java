// Stand-in for the Ezviz open SDK (not served by Maven Central; its cloud service and native
// libraries cannot be had here): only what this app calls.
package com.videogo.openapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

/**
 * The stand-in's sign-in page. "登录" makes a local token (no account server is reachable), gives
 * it to EZOpenSDK, sends "com.videogo.action.OAUTH_SUCCESS_ACTION" to this app's receivers and
 * closes.
 */
public class EZSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView text = new TextView(this);
        text.setText("萤石账号登录（替代页面，无云服务）");
        text.setGravity(Gravity.CENTER);
        root.addView(text);
        Button signIn = new Button(this);
        signIn.setText("登录");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EZOpenSDK.getInstance().setAccessToken(UUID.randomUUID().toString());
                Intent intent = new Intent("com.videogo.action.OAUTH_SUCCESS_ACTION");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
            }
        });
        root.addView(signIn);
        setContentView(root);
    }
}
