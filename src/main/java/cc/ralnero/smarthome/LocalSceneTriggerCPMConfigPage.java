/*
 * Edits one start time and a set of weekdays for a scene trigger, then hands them back to the
 * calling screen rather than sending them to the device. On creation it reads the device and scene
 * ids from the launching intent and issues a trigger-info request for the CPM device type. The
 * time picker writes the chosen hour and minute into beginHH and beginmm. The save menu item
 * combines those with a weekday bitmask built from the checkbox row in a CliPtlSceneTriggerInfo,
 * returns it under SCENE_TRIGGER_CONFIG with RESULT_OK and closes the screen.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlSceneTriggerInfo;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LocalSceneTriggerCPMConfigPage extends BaseActivity {

    private ActionBar mActionBar;

    private LinearLayout linearLayoutCheck;
    private EditText editTextBeginTime;

    private int deviceId = -1;
    private int sceneId = -1;
    /**
     * Entry i has only bit i set, so adding the entries of the checked boxes gives a mask with bit
     * i for checkbox i; the array covers seven boxes.
     */
    private String[] weeks = {"0000001", "0000010", "0000100", "0001000", "0010000", "0100000", "1000000"};

    /**
     * Start time copied into the result on save; both stay 0 until the picker confirms a time.
     */
    public int beginHH = 0;
    public int beginmm = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_scene_trigger_time_config_page);
        parseIntent();
        initActionbar();
        initViews();
    }


    private void parseIntent() {
        Intent intent = getIntent();
        // Both ids fall back to -1 when the launching intent lacks the extra, and that -1 goes
        // into the request and into the saved result.
        deviceId = intent.getIntExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ID", -1);
        sceneId = intent.getIntExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID", -1);

        CliPtlSceneTriggerInfo sceneTriggerInfo = new CliPtlSceneTriggerInfo();
        sceneTriggerInfo.deviceId = deviceId;
        sceneTriggerInfo.sceneId = sceneId;
        Command.getSceneTriggerInfo(CliPtlDevType.CPM, sceneTriggerInfo);
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("触发场景设置");
    }

    private void initViews() {

        linearLayoutCheck = (LinearLayout) findViewById(R.id.linearLayoutCheck);

        editTextBeginTime = (EditText) findViewById(R.id.editTextBeginTime);
        editTextBeginTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on each click; only the confirm callback changes any
                // state.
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
                        // The hour is formatted in the 24-hour range 00 to 23. Both parts stay
                        // zero-padded in the text field, while the parsed ints drop the padding:
                        // "09" and "05" become 9 and 5.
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.local_scene_config_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only the save item acts; any other item goes straight to the base class.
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
     * Every child of linearLayoutCheck must be a CheckBox, and there may be at most seven, one per
     * entry of weeks. Example: with boxes 0 and 2 checked, week goes "0" to "0000001" to
     * "0000101", which parses to 5.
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


        // Parsed as base 2; with at most seven bits the value lies in 0..127.
        return Integer.valueOf(week, 2);
    }


    /**
     * Adds two strings of 0 and 1 characters as binary numbers. The shorter string is left-padded
     * with zeros, digits are summed from the right with a carry, and a final carry adds a leading
     * 1; reversing the builder gives the sum. Example: "011" + "1" pads to "001", yields digits 0,
     * 0, 1 from the right, and returns "100".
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
            // Subtracting 0x30, the code of '0', turns a digit character into 0 or 1.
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

        CliPtlSceneTriggerInfo sceneTriggerInfo = new CliPtlSceneTriggerInfo();
        sceneTriggerInfo.deviceId = deviceId;
        sceneTriggerInfo.sceneId = sceneId;

        sceneTriggerInfo.beginHH = beginHH;

        sceneTriggerInfo.beginmm = beginmm;

        // The mask is read from the checkboxes at save time, not kept in a field.
        sceneTriggerInfo.week = getWeek();

        Intent intentData = new Intent();
        intentData.putExtra("SCENE_TRIGGER_CONFIG", sceneTriggerInfo);
        // The caller receives the settings through its activity result; nothing is sent to the
        // device here.
        setResult(RESULT_OK, intentData);
        finish();
    }

    /**
     * 封装时间，用于对时
     */
    private void setCPMTime() {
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
        // getDayName returns a single digit, which SimpleDateFormat copies as literal text, and
        // "yyy" prints the full year. Example: at 09:05:30 on a Wednesday the parts begin "30",
        // "05", "09", and the sixth is "3".
        String format = "ss-mm-HH-dd-MM-" + getDayName() + "-yyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String[] strings = sdf.format(date).split("-");

        int length = strings.length;
        for (int i = 0; i < length; i++) {
            if (i == length - 1) {

                // Keeps the year from its third character on, so a four-digit year yields its last
                // two digits.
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
        // The index is DAY_OF_WEEK minus one, so Sunday (1) maps to 7, and Monday (2) through
        // Saturday (7) map to 1 through 6.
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
