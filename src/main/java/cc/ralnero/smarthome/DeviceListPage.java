/*
 * Shows the active smart-home devices in an expandable list, one group per device category,
 * rebuilt from DeviceHelper queries by initDeviceListView (initItems then initList). Broadcast
 * actions drive the screen: a device-list update rebuilds the list and hides the progress dialog,
 * switch options open SwitchConfigPage for a result, a sent switch list shows progress, and a
 * timeout offers retry or exit. Tapping a child opens the CPM detail page or requests switch
 * options through Command. Long-pressing a CPM child stores its id in tempCpmId, asks for a
 * password, then confirms an init command. The category list and collection map are shared state:
 * group position i is category.get(i), whose children are collection.get(category.get(i)).
 */
package cc.ralnero.smarthome;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cc.ralnero.smarthome.adpter.DeviceListAdapter;
import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.CPMItem;
import cc.ralnero.smarthome.bean.CurtainItem;
import cc.ralnero.smarthome.bean.DeviceInf;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.DimmableLightItem;
import cc.ralnero.smarthome.bean.LightItem;
import cc.ralnero.smarthome.bean.MusicItem;
import cc.ralnero.smarthome.bean.SocketItem;
import cc.ralnero.smarthome.bean.SwitchItem;
import cc.ralnero.smarthome.bean.VenItem;
import cc.ralnero.smarthome.bean.WindowsItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.SwitchOptions;
import cc.ralnero.smarthome.tool.App;
import cc.ralnero.smarthome.tool.LogHelper;
import cc.ralnero.smarthome.tool.UserInputChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceListPage extends BaseActivity implements ExpandableListView.OnChildClickListener {

    private static final String TAG = DeviceListPage.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult for SwitchConfigPage and checked again in
     * onActivityResult.
     */
    private static final int REQ_CODE = 1;

    /**
     * Ordered group keys; the order in which initItems adds categories is the on-screen group
     * order.
     */
    private List<DevCategory> category;
    /**
     * Children per category; initItems puts a key here exactly when it adds that key to category,
     * so every listed category has a non-empty list.
     */
    private Map<DevCategory, List<DeviceInf>> collection;
    private ExpandableListView devList;
    private DeviceListAdapter expListAdapter;

    private ActionBar mActionBar;
    /**
     * Set by initItems and initDeviceListView; volatile because it is read in the broadcast
     * handler to decide whether to rebuild the list.
     */
    private volatile boolean needRefreshView = false;
    private ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.i(TAG, "onCreate");

        setContentView(R.layout.device_list_page);
        initActionbar();
        initDeviceListView();
    }

    private void initList() {
        // With no active devices nothing new is bound, and a list bound earlier loses its old
        // adapter.
        if (category == null || category.isEmpty()) {
            if (devList != null) devList.setAdapter((DeviceListAdapter) null);
            return;
        }
        // Returns without touching devList, so whatever adapter was bound before stays in place.
        if (collection == null || collection.isEmpty()) return;

        // The adapter is given the same category list and collection map that the click handlers
        // index, so positions reported by the view resolve against these fields.
        expListAdapter = new DeviceListAdapter(this, category, collection);


        // The view is looked up only here, which is why devList can still be null on the empty
        // path above when no devices have been shown yet.
        devList = (ExpandableListView) findViewById(R.id.deviceList);
        devList.setSelector(R.drawable.gridview_bg);

        devList.setAdapter(expListAdapter);
        devList.setOnChildClickListener(this);

        devList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                soundAndVibrate();


                // Returning false leaves the default expand/collapse of the group to
                // ExpandableListView.
                return false;
            }
        });

        devList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Only child rows pass this check; long-presses on group headers fall through to
                // return false.
                if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    // position is a flat row index in the list, so it is converted to a packed
                    // position before the group and child indexes are pulled out.
                    long packPos = ((ExpandableListView) parent).getExpandableListPosition(position);
                    int groupPosition = ExpandableListView.getPackedPositionGroup(packPos);
                    int childPosition = ExpandableListView.getPackedPositionChild(packPos);

                    // Same lookup as onChildClick: the group index picks the category, the child
                    // index picks the device in that category's list.
                    DeviceInf device = collection.get(category.get(groupPosition)).get(childPosition);




                    if( device instanceof CPMItem){
                        CPMItem cpmItem = (CPMItem)device;

                        // Stored in a field because the password dialog and the later init
                        // confirmation need the id after this listener returns.
                        tempCpmId = (cpmItem.getId());
                        showLoginDialog();


                    }


                    // The long-press is consumed for every child row, including non-CPM devices
                    // that trigger nothing.
                    return true;
                }


                return false;
            }
        });
    }

    @Override
    protected IntentFilter getIntentFilter() {

        // Adds four actions to the base filter; each one is handled by a branch in
        // onBroadcastReceived.
        IntentFilter intentFilter = super.getIntentFilter();
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_SWITCH_OPTIONS");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_SENT");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_TIMEOUT");

        return intentFilter;
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);

        String action = intent.getAction();

        if (action.equals("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED")) {
            if (needRefreshView) {
                initDeviceListView();
            }
            hideProgressDialog();

        } else if (action.equals("cc.ralnero.smarthome.action.ACTION_SWITCH_OPTIONS")) {
            SwitchOptions options = (SwitchOptions) intent.getSerializableExtra("cc.ralnero.smarthome.EXTRA_SWITCH_OPTIONS");

            Intent actIntent = new Intent(this, SwitchConfigPage.class);
            actIntent.putExtra("EXTRA_SWTICH", options);
            // SwitchConfigPage is started for a result so onActivityResult can re-query the device
            // categories when it finishes with RESULT_OK.
            startActivityForResult(actIntent, REQ_CODE);
        } else if (action.equals("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_SENT")) {
            // The progress dialog stays up until a device-list update or a timeout broadcast hides
            // it.
            showProgressDialog();
        } else if (action.equals("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_TIMEOUT")) {
            hideProgressDialog();
            // After a timeout the user must choose retry or exit in a non-cancelable dialog.
            popupRetryDialog();
        }

    }

    /**
     * Replaces both containers with new ones on every call and refills them from DeviceHelper
     * queries. Each block skips its category when the query returns null or an empty list, so no
     * empty group is shown. For example, two plain lights and one dimmable light give a LIGHT
     * group with two children and a DIMMABLE_LIGHT group with one.
     */
    private void initItems() {
        category = new ArrayList<DevCategory>();
        collection = new HashMap<DevCategory, List<DeviceInf>>();
        needRefreshView = true;

        {
            //电灯
            ArrayList<LightItem> lightItems = DeviceHelper.queryActiveLightItems();

            // 如果查询到可开关灯信息就显示
            if (lightItems != null && !lightItems.isEmpty()) {
                // Lights from one query are split by runtime type into two separate groups;
                // DimmableLightItem instances go to DIMMABLE_LIGHT, all others to LIGHT.
                ArrayList<DeviceInf> undimmableLightItems = new ArrayList<DeviceInf>();
                ArrayList<DeviceInf> dimmableLightItems = new ArrayList<DeviceInf>();


                Iterator<LightItem> iter = lightItems.iterator();

                while (iter.hasNext()) {
                    LightItem light = iter.next();

                    if (light instanceof DimmableLightItem) {
                        dimmableLightItems.add(light);

                    } else {
                        undimmableLightItems.add(light);
                    }
                }

                if (!undimmableLightItems.isEmpty()) {
                    collection.put(DevCategory.LIGHT, undimmableLightItems);
                    category.add(DevCategory.LIGHT);
                }

                if (!dimmableLightItems.isEmpty()) {
                    collection.put(DevCategory.DIMMABLE_LIGHT, dimmableLightItems);
                    category.add(DevCategory.DIMMABLE_LIGHT);
                }
            }
        }

        {
            //窗户
            ArrayList<WindowsItem> windowItems = DeviceHelper.queryActiveWindowsItemItems();
            if (windowItems != null && !windowItems.isEmpty()) {
                // The items are copied into a new list because an ArrayList of WindowsItem cannot
                // be stored as a List of DeviceInf, since Java generics are invariant; the same
                // pattern repeats for each category below.
                ArrayList<DeviceInf> deviceItems = new ArrayList<>();
                deviceItems.addAll(windowItems);
                collection.put(DevCategory.WINDOW, deviceItems);
                category.add(DevCategory.WINDOW);
            }
        }

        {
            //窗帘
            ArrayList<CurtainItem> curtainItems = DeviceHelper.queryActiveCurtainItems();
            if (curtainItems != null && !curtainItems.isEmpty()) {
                ArrayList<DeviceInf> deviceItems = new ArrayList<>();
                deviceItems.addAll(curtainItems);
                collection.put(DevCategory.CURTAIN, deviceItems);
                category.add(DevCategory.CURTAIN);
            }
        }

        {
            //插座
            ArrayList<SocketItem> socketItems = DeviceHelper.queryActiveSocketItems();
            if (socketItems != null && !socketItems.isEmpty()) {
                ArrayList<DeviceInf> deviceItems = new ArrayList<>();
                deviceItems.addAll(socketItems);
                collection.put(DevCategory.SOCKET, deviceItems);
                category.add(DevCategory.SOCKET);
            }
        }

        {
            // Existence, landing and protocol-converter queries all return SwitchItem lists, but
            // each goes into its own category group.
            ArrayList<SwitchItem> existenceItems = DeviceHelper.queryActiveExistenceItems();
            if (existenceItems != null && !existenceItems.isEmpty()) {
                ArrayList<DeviceInf> deviceItems = new ArrayList<>();
                deviceItems.addAll(existenceItems);
                collection.put(DevCategory.EXISTENCE, deviceItems);
                category.add(DevCategory.EXISTENCE);
            }
        }

        {
            ArrayList<SwitchItem> landingItems = DeviceHelper.queryActiveLandingItems();
            if (landingItems != null && !landingItems.isEmpty()) {
                ArrayList<DeviceInf> deviceItems = new ArrayList<>();
                deviceItems.addAll(landingItems);
                collection.put(DevCategory.LANDING, deviceItems);
                category.add(DevCategory.LANDING);
            }
        }

        {
            ArrayList<SwitchItem> protocolConverterItems = DeviceHelper.queryActiveProtocolConverterItems();
            if (protocolConverterItems != null && !protocolConverterItems.isEmpty()) {
                ArrayList<DeviceInf> deviceItems = new ArrayList<>();
                deviceItems.addAll(protocolConverterItems);
                collection.put(DevCategory.PROTOCOL_CONVERTER, deviceItems);
                category.add(DevCategory.PROTOCOL_CONVERTER);
            }

        }

        {
            //music
            ArrayList<MusicItem> musicItems = DeviceHelper.queryActiveMusicItems();

            if (musicItems != null && !musicItems.isEmpty()) {
                ArrayList<DeviceInf> deviceItems = new ArrayList<>();
                deviceItems.addAll(musicItems);
                collection.put(DevCategory.MUSIC, deviceItems);
                category.add(DevCategory.MUSIC);
            }
        }

        {
            //ac
            ArrayList<AirItem> airItems = DeviceHelper.queryActiveAirItems();

            if (airItems != null && !airItems.isEmpty()) {
                ArrayList<DeviceInf> deviceItems = new ArrayList<>();
                deviceItems.addAll(airItems);
                collection.put(DevCategory.AIR, deviceItems);
                category.add(DevCategory.AIR);
            }
        }

        //ven
        {
            ArrayList<VenItem> venItems = DeviceHelper.queryActiveVenItems();

            if (venItems != null && !venItems.isEmpty()) {
                ArrayList<DeviceInf> deviceItems = new ArrayList<>();
                deviceItems.addAll(venItems);
                collection.put(DevCategory.VEN, deviceItems);
                category.add(DevCategory.VEN);
            }
        }

        {
            //cpm
            ArrayList<CPMItem> cpmItems = DeviceHelper.queryActiveCPMItems();

            if (cpmItems != null && !cpmItems.isEmpty()) {
                ArrayList<DeviceInf> deviceItems = new ArrayList<>();
                deviceItems.addAll(cpmItems);
                collection.put(DevCategory.CPM, deviceItems);
                category.add(DevCategory.CPM);
            }
        }
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("设备列表");
    }

    private void showProgressDialog() {
        // Created lazily once and reused by every later show.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            // cancel closes the dialog and also fires a cancel listener if one is set; none is set
            // here.
            progressDialog.cancel();
        }
    }

    private void popupRetryDialog() {
        String title = "消息超时";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so Back or an outside touch cannot dismiss it and one of the two buttons
        // must be chosen.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                soundAndVibrate();

                // Sends the same category request as the refresh menu item.
                Command.stateDeviceCategory();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                soundAndVibrate();

                quit();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void quit() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is torn down so the dialog does not outlive the activity's
        // window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();

        LogHelper.i(TAG, "onDestroy");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_list_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            soundAndVibrate();

            // Other menu items get no handling here and go straight to the superclass.
            Command.stateDeviceCategory();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Synchronized because the list is rebuilt from both onCreate and the broadcast handler;
     * initItems must run before initList, which reads the containers it fills.
     */
    private synchronized void initDeviceListView() {
        needRefreshView = true;
        initItems();
        initList();
    }


    /**
     * Both buttons get null listeners in the builder and real ones in onShow, because a listener
     * set through the builder always dismisses the dialog, whereas these keep it open when the
     * name fails validation.
     */
    private void showDeviceNameDialog(final DeviceItem item) {
        final EditText nameInput = new EditText(this);
        nameInput.setHint("设备名称不超过5个字符");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入新的设备名称");
        builder.setView(nameInput);
        builder.setPositiveButton("确定", null);
        builder.setNegativeButton("取消", null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        soundAndVibrate();

                        dialog.dismiss();
                    }
                });

                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        soundAndVibrate();

                        String newName = nameInput.getText().toString().trim();
                        if (UserInputChecker.isValidDeviceName(DeviceListPage.this, newName)) {
                            // Stays false for item types other than light, curtain and socket, so
                            // their in-memory name and the list are left unchanged.
                            boolean b = false;

                            if (item instanceof LightItem) {
                                b = DeviceHelper.updateLightName(item.getAreaId(), item.getId(), newName);
                            } else if (item instanceof CurtainItem) {
                                b = DeviceHelper.updateCurtainName(item.getAreaId(), item.getId(), newName);
                            } else if (item instanceof SocketItem) {
                                b = DeviceHelper.updateSocketName(item.getAreaId(), item.getId(), newName);
                            }

                            if (b) {
                                // The in-memory name is updated and the list redrawn only after
                                // the stored name was updated successfully.
                                item.setName(newName);
                                expListAdapter.notifyDataSetChanged();
                            }

                            // Dismissed once the name is valid, whether or not the update
                            // succeeded.
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        dialog.show();
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        soundAndVibrate();

        //show detail.
        {
            // show the device parameters.
            DevCategory c = category.get(groupPosition);
            List<DeviceInf> list = collection.get(c);
            // Indexes the same category list and collection map that the adapter was built from.
            DeviceInf item = list.get(childPosition);

            if (item instanceof CPMItem) {
                CPMItem cpmItem = (CPMItem) item;

                Intent intent = new Intent(mContext, SystemCMPPage.class);
                intent.putExtra("DeviceItem", cpmItem);
                startActivity(intent);

            } else if (!(item instanceof DeviceItem) && item instanceof SwitchItem) {
                // Only items that are SwitchItem but not DeviceItem send this request, using the
                // protocol device type of their category; any other child gets only the sound and
                // vibration.
                Command.stateSwitchOptions(((SwitchItem) item).getId(), c.toCliPtlDevType());
            }
        }

        // Returns true so the click is reported as handled.
        return true;
    }

    /**
     * Written by the long-press listener and read when the init confirmation is accepted; it stays
     * 0 until a CPM child has been long-pressed.
     */
    public int tempCpmId = 0;


    public void showLoginDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("请输入登录密码");
        final EditText edit = new EditText(mContext);

        edit.setHeight(150);

        // Password input type masks the characters as they are typed.
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The length filter stops input at 16 characters, so in practice the under-6 check below
        // is the one that triggers.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        builder.setView(edit);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {


                String password = edit.getText().toString();

                // For example, a 5-character entry shows the toast and opens a new dialog with an
                // empty field, because a fresh EditText is built on each call.
                if (password.length() < 6 || password.length() > 16) {
                    Toast.makeText(mContext, "请最少输入6位密码,最多输入16位", Toast.LENGTH_SHORT).show();
                    showLoginDialog();
                    return;
                }

                // The entry is compared with App.getInstance().passWord by plain string equality;
                // a mismatch only shows a toast and does not reopen the dialog.
                if (password.equals(App.getInstance().passWord)) {
                    // A correct password leads to a second confirmation dialog rather than sending
                    // the init command at once.
                    initNpm();
                } else {
                    Toast.makeText(mContext, "密码错误！", Toast.LENGTH_SHORT).show();
                }

            }
        });


        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                soundAndVibrate();
            }
        });

        builder.create().show();

    }

    public void initNpm() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("确定初始化？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                soundAndVibrate();
                // Sends the init command for the CPM whose id was last stored by a long-press.
                Command.ctlInitCpm(tempCpmId, CliPtlDevType.CPM);
            }
        });


        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                soundAndVibrate();
            }
        });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from SwitchConfigPage re-requests the categories; other results
        // leave the list as it is.
        if (requestCode == REQ_CODE && resultCode == RESULT_OK) {
            Command.stateDeviceCategory();
        }
    }
}
