/*
 * Edits a scene trigger's weekday set, start and end times and two spinner choices, and sends them
 * straight to the CPM device. On creation it looks up the views, reads the device and scene ids
 * from the intent and requests the stored trigger info. From onStart until onDestroy, an observer
 * on the SceneTriggerState singleton refills the form on the UI thread whenever that state
 * notifies. Saving first sends the current clock through setCPMTime. It then sends a
 * CliPtlSceneTriggerInfo built from the time fields, the checkbox weekday mask and the spinners,
 * shows a toast and closes the screen.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.SceneTriggerState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlSceneTriggerInfo;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.alibaba.fastjson.JSON;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class LocalSceneTriggerConfigPage extends BaseActivity {

    private ActionBar mActionBar;

    private Spinner switchFingerCode, switchTriggerAction;
    private LinearLayout linearLayoutCheck;
    private EditText editTextBeginTime, editTextEndTime;

    private int deviceId = -1;
    private int sceneId = -1;
    /**
     * Each entry sets only bit i, so summing the entries of checked boxes yields a mask where bit
     * i stands for checkbox i, for up to seven boxes.
     */
    private String[] weeks = {"0000001", "0000010", "0000100", "0001000", "0010000", "0100000", "1000000"};

    /**
     * Start and end times sent on save. Each pair is set by its picker or by updateSceneTrigger
     * and stays 0 otherwise.
     */
    public int beginHH = 0;
    public int endHH = 0;

    public int beginmm = 0;
    public int endmm = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_scene_trigger_config_page);
        initActionbar();
        initViews();
        parseIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // java.util.Observable skips an observer that is already registered, so repeated onStart
        // calls add it once. It stays registered until onDestroy, including while the screen is
        // stopped.
        SceneTriggerState.getInstance().addObserver(lightObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SceneTriggerState.getInstance().deleteObserver(lightObserver);
    }

    /**
     * A single instance per activity, so deleteObserver in onDestroy removes exactly what onStart
     * added.
     */
    private SceneTriggerObserver lightObserver = new SceneTriggerObserver();

    /**
     * 本地-即时状态-观察者
     */
    private class SceneTriggerObserver implements Observer {
        @Override
        public void update(Observable observable, Object o) {
            // update runs on the thread that notified, so the view work is posted to the UI
            // thread.
            if (observable instanceof SceneTriggerState) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSceneTrigger();
                    }
                });
            }
        }
    }

    /**
     * Fills the form from the stored trigger array. Index 2 is the weekday mask, 3–6 hold time
     * fields, and 9 and 10 hold 1-based spinner values. The length check guarantees that index 10
     * exists.
     */
    void updateSceneTrigger() {
        // A null or too-short array leaves the form untouched.
        int[] i = SceneTriggerState.getInstance().getSceneTriggerState();
        try {
            if (i != null && i.length > 10) {
                int week = i[2];

                String s = getBinary(week);

                // bit (j - 1) of the week mask belongs to checkbox (j - 1)
                for (int j = 1; j <= 7; j++) {

                    // Example: week 5 gives "00000101"; j = 1 reads index 7 and j = 3 reads index
                    // 5, checking boxes 0 and 2. Boxes whose bit is 0 keep their current state.
                    if ("1".equals(s.substring((8 - j), (8 - j) + 1))) {
                        CheckBox checkBox = (CheckBox) linearLayoutCheck.getChildAt(j - 1);
                        checkBox.setChecked(true);
                    }
                }

                beginHH = i[3];
                beginmm = i[4];
                endHH = i[5];
                endmm = i[6];

                // Values are shown without zero padding, so 9 and 5 appear as "9:5", unlike the
                // picker's "09:05".
                editTextBeginTime.setText(i[3] + ":" + i[4]);
                editTextEndTime.setText(endHH + ":" + endmm);

                // Positions are the stored values minus one. sendStateCommand stores the action
                // spinner as position + 1 but the finger-code spinner as its item text parsed to
                // an int, so the two paths agree only while item p of switchFingerCode reads p +
                // 1.
                switchFingerCode.setSelection(i[10] - 1);
                switchTriggerAction.setSelection(i[9] - 1);
            }
        } catch (Exception e) {

        }
        // Runs whether or not the form was filled, and also when the array is null or too short.
        // Any exception inside the try was dropped, leaving the form partly updated.
        Log.e("TTT", "获取触发信息" + JSON.toJSONString(i));
    }

    /**
     * Pads the binary form of week with leading zeros to 8 characters, so position 8 - j holds bit
     * j - 1. Parsing its own decimal text returns week unchanged. Example: 5 gives "101", then
     * "00000101".
     */
    private String getBinary(int week) {
        Integer integer = Integer.parseInt(week + "", 10);

        String s = Integer.toBinaryString(integer);
        int length = s.length();
        for (int i = 0; i < 8 - length; i++) {

            s = "0" + s;
        }
        return s;
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Both ids default to -1 when the intent lacks the extra, and that -1 is then used in the
        // request and on save.
        deviceId = intent.getIntExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ID", -1);
        sceneId = intent.getIntExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID", -1);

        CliPtlSceneTriggerInfo sceneTriggerInfo = new CliPtlSceneTriggerInfo();
        sceneTriggerInfo.deviceId = deviceId;
        sceneTriggerInfo.sceneId = sceneId;
        // The form is filled only when SceneTriggerState notifies the observer registered in
        // onStart, not from this call.
        Command.getSceneTriggerInfo(CliPtlDevType.CPM, sceneTriggerInfo);
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("触发场景设置");
    }

    private void initViews() {

        switchFingerCode = (Spinner) findViewById(R.id.switchFingerCode);
        switchTriggerAction = (Spinner) findViewById(R.id.switchTriggerAction);


        linearLayoutCheck = (LinearLayout) findViewById(R.id.linearLayoutCheck);

        editTextBeginTime = (EditText) findViewById(R.id.editTextBeginTime);
        editTextBeginTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickDialog dialog = new DatePickDialog(mContext);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_HM);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("HH:mm");
                //设置选择回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // The hour uses the 24-hour range 00 to 23. The text keeps the zero
                        // padding, while the stored ints drop it.
                        String hh = new SimpleDateFormat("HH").format(date);
                        String mm = new SimpleDateFormat("mm").format(date);
                        beginHH = Integer.parseInt(hh);
                        beginmm = Integer.parseInt(mm);

                        editTextBeginTime.setText(hh + ":" + mm);
                    }
                });
                dialog.show();
            }
        });

        editTextEndTime = (EditText) findViewById(R.id.editTextEndTime);
        editTextEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickDialog dialog = new DatePickDialog(mContext);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_HM);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("HH:mm");
                //设置选择回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // Same flow as the start picker, but it writes endHH and endmm and the end
                        // text field.
                        String hh = new SimpleDateFormat("HH").format(date);
                        String mm = new SimpleDateFormat("mm").format(date);
                        endHH = Integer.parseInt(hh);
                        endmm = Integer.parseInt(mm);
                        editTextEndTime.setText(hh + ":" + mm);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.local_scene_config_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only the save item acts; other items go to the base class.
        if (id == R.id.save) {
            soundAndVibrate();
            sendStateCommand();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every child of the row must be a CheckBox, with at most seven of them. Example: boxes 1 and
     * 6 checked give "0000010" then "1000010", which parses to 66.
     */
    private int getWeek() {
        String week = "0";
        int childCount = linearLayoutCheck.getChildCount();
        for (int i = 0; i < childCount; i++) {
            CheckBox checkBox = (CheckBox) linearLayoutCheck.getChildAt(i);
            if (checkBox.isChecked()) {
                week = addBinary(weeks[i], week);
            }
        }


        return Integer.valueOf(week, 2);
    }


    /**
     * Binary addition of 0/1 strings: pad the shorter with zeros, add digit by digit from the
     * right with a carry, append a final carry and reverse. Example: "1" + "1" gives "10" through
     * the final carry. In getWeek each entry adds a bit not yet set, so those sums never carry.
     */
    public String addBinary(String binaryStr1, String binaryStr2) {
        int flag = 0;
        StringBuilder result = new StringBuilder();
        while (binaryStr1.length() != binaryStr2.length()) {
            if (binaryStr1.length() > binaryStr2.length()) {
                binaryStr2 = "0" + binaryStr2;
            } else binaryStr1 = "0" + binaryStr1;
        }
        for (int i = binaryStr1.length() - 1; i >= 0; i--) {
            int o1 = binaryStr1.charAt(i) - 0x30;
            int o2 = binaryStr2.charAt(i) - 0x30;
            int sum = o1 + o2 + flag;
            if (sum >= 2) {
                result.append((char) (sum - 2 + 0x30));
                flag = 1;
            } else {
                result.append((char) (sum + 0x30));
                flag = 0;
            }
        }
        if (flag == 1)
            result.append("1");

        return result.reverse().toString();
    }

    private void sendStateCommand() {

        // The device clock is synced before the trigger settings are sent.
        setCPMTime();


        CliPtlSceneTriggerInfo sceneTriggerInfo = new CliPtlSceneTriggerInfo();
        sceneTriggerInfo.deviceId = deviceId;
        sceneTriggerInfo.sceneId = sceneId;

        sceneTriggerInfo.beginHH = beginHH;
        sceneTriggerInfo.endHH = endHH;

        sceneTriggerInfo.beginmm = beginmm;
        sceneTriggerInfo.endmm = endmm;

        sceneTriggerInfo.week = getWeek();

        // The selected item must be a String holding a decimal number; otherwise the cast or
        // parseInt throws here, after the clock sync has already gone out.
        String code = (String) switchFingerCode.getSelectedItem();
        sceneTriggerInfo.switchFingerCode = Integer.parseInt(code);
        // The action is stored 1-based, the inverse of the i[9] - 1 in updateSceneTrigger.
        sceneTriggerInfo.switchTriggerAction = switchTriggerAction.getSelectedItemPosition() + 1;

        Command.stateDevice4SceneTrigger(CliPtlDevType.CPM, sceneTriggerInfo);
        // The toast appears as soon as the send call returns; no device reply is awaited in this
        // method.
        ToastHelper.show(mContext, "设置成功");
        finish();
    }

    /**
     * 封装时间，用于对时
     */
    private void setCPMTime() {
        // Carries only the seven clock values; no device or scene id is set on this info.
        CliPtlSceneTriggerInfo sceneTriggerInfo = new CliPtlSceneTriggerInfo();
        sceneTriggerInfo.data = getTimeData();
        Command.setCPMTime(CliPtlDevType.CPM, sceneTriggerInfo);
    }

    /**
     * 对时用的数据
     * 数组大小为7，
     * 第一位=秒   ss
     * 第二位=分钟 mm
     * 第三位=小时 HH
     * 第四位=日   dd
     * 第五位=月   MM
     * 第六位=星期 1~7    一 二 三 四 五 六 日
     * 第七位=年   yy
     */
    public int[] getTimeData() {
        int[] data = new int[7];
        Date date = new Date();
        // getDayName's digit is copied as literal text, and "yyy" prints the full year. Example:
        // at 09:05:30 on a Wednesday the parts begin "30", "05", "09", and the sixth is "3".
        String format = "ss-mm-HH-dd-MM-" + getDayName() + "-yyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String[] strings = sdf.format(date).split("-");

        int length = strings.length;
        for (int i = 0; i < length; i++) {
            if (i == length - 1) {

                // A four-digit year keeps only its last two digits.
                data[i] = Integer.parseInt(strings[i].substring(2));
            } else {
                data[i] = Integer.parseInt(strings[i]);
            }
        }

        return data;
    }


    /**
     * java里面的星期天开始索引是1，星期一开始是2，依次类推。。。
     */
    public int getDayName() {
        // Sunday (DAY_OF_WEEK 1, index 0) maps to 7, and Monday through Saturday map to 1 through
        // 6.
        int[] DayNameInt = {7, 1, 2, 3, 4, 5, 6};
        int index = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return DayNameInt[index];
    }
}
