/*
 * Lets the user choose a time, a set of repeat check boxes and an on/off toggle for a scene timer,
 * and hands them back to the calling activity as a result. The create menu item formats the time
 * as zero-padded HH:mm, turns the checked boxes in linearLayoutCheck into a comma list of 1-based
 * positions, and finishes with RESULT_OK.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.ToggleButton;

public class TimedSceneSettingPage extends BaseActivity {

    private TimePicker timePicker;
    private LinearLayout linearLayoutCheck;
    private ToggleButton togButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timed_scene_setting_page);

        timePicker = (TimePicker) findViewById(R.id.timePicker);
        linearLayoutCheck = (LinearLayout) findViewById(R.id.linearLayoutCheck);
        togButton = (ToggleButton) findViewById(R.id.togButton);

        setActionbarTitle();
    }

    private void setActionbarTitle() {
        getSupportActionBar().setTitle("场景定时选择");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scene_config_page_menu_create, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * TimePicker.getHour and getMinute need API 23, hence the annotation on this handler.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.createScene) {
            // getHour is 0 to 23, and values below 10 get a leading zero, so 9:05 becomes "09:05".
            String Runtime = ((timePicker.getHour() > 9 ? "" : "0") + timePicker.getHour()) + ":" + (timePicker.getMinute() > 9 ? "" : "0") + timePicker.getMinute();
            String Replay = getReplay();
            Intent intent = new Intent();
            intent.putExtra("SCENE_RUNTIME", Runtime);
            intent.putExtra("SCENE_REPLAY", Replay);
            intent.putExtra("SCENE_TIME_OPEN", togButton.isChecked());

            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects every child of linearLayoutCheck to be a CheckBox for the cast. Checking the first,
     * third and fourth boxes gives "1,3,4"; with none checked the result is an empty string.
     */
    private String getReplay() {
        String Replay = "";
        for (int i = 0, len = linearLayoutCheck.getChildCount(); i < len; i++) {
            CheckBox checkBox = (CheckBox) linearLayoutCheck.getChildAt(i);
            if (checkBox.isChecked()) {
                if (TextUtils.isEmpty(Replay)) {
                    Replay += "" + (i + 1);
                } else {
                    Replay += "," + (i + 1);
                }
            }
        }
        return Replay;
    }

}
