/*
 * Handles the result of the EZVIZ open SDK authorization by overriding the callbacks of
 * EZAuthHandleActivity: success opens OptionActivity and shows a toast, failure only shows a
 * toast.
 */
package cc.ralnero.smarthome.ezvizapi;

import android.content.Intent;
import android.widget.Toast;

import com.ezviz.opensdk.auth.EZAuthHandleActivity;
import com.videogo.OptionActivity;

public class EzvizEntryActivity extends EZAuthHandleActivity {

    // 重写父类的callback，在onAuthSuccess中根据自己的能力界面中跳转到相应的页面
    @Override
    public void onAuthSuccess() {
        Intent toIntent = new Intent(this, OptionActivity.class);
        // Starts OptionActivity as the root of a new task.
        toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(toIntent);
        Toast.makeText(this, "onAuthSuccess", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthFail(int error) {
        Toast.makeText(this, "Auth fail", Toast.LENGTH_LONG).show();
    }
}
