/*
 * Shows the active existence and landing switch items grouped by category in an expandable list,
 * and reacts to broadcasts about the device list and switch options. Tapping a child sends a
 * switch-options request through Command. An ACTION_SWITCH_OPTIONS broadcast then opens
 * SwitchConfigPage for a result, and an OK result re-requests the device categories. The list-sent
 * broadcast shows a progress dialog, the list-updated broadcast rebuilds the list and hides it,
 * and a timeout swaps it for a retry dialog. The category and collection fields are shared by list
 * building and click handling.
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
import android.view.View;
import android.widget.ExpandableListView;

import cc.ralnero.smarthome.adpter.SensorListAdapter;
import cc.ralnero.smarthome.bean.SwitchItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.protocol.withgateway.SwitchOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorListPage extends BaseActivity implements ExpandableListView.OnChildClickListener{
    /**
     * Passed to startActivityForResult for SwitchConfigPage and checked in onActivityResult, so
     * only that page's OK result triggers a refresh request.
     */
    private static final int REQ_CODE = 1;      // request code
    /**
     * Set true by the first build in onCreate and never reset here, so every later list-updated
     * broadcast rebuilds the list.
     */
    private volatile boolean needRefreshView = false;
    private ActionBar mActionBar;
    private SensorListAdapter expListAdapter;
    private ExpandableListView devList;
    private ProgressDialog progressDialog;
    /**
     * Group order of the list: index i is group position i in the adapter and in onChildClick.
     */
    private List<DevCategory> category;
    /**
     * Holds the child items for each group; initItems always adds a key and its category entry
     * together, so every category entry has a list.
     */
    private Map<DevCategory, List<SwitchItem>> collection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list_page);

        initActionbar();
        initDeviceListView();
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("开关列表");
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = super.getIntentFilter();
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_SWITCH_OPTIONS");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_SENT");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_TIMEOUT");
        return intentFilter;
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // The base class sees every broadcast before the actions handled here.
        super.onBroadcastReceived(context, intent);

        String action = intent.getAction();
        if (action.equals("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED")) {
            if (needRefreshView) {
                initDeviceListView();
            }

            // The dialog is hidden whether or not a rebuild happened.
            hideProgressDialog();
        } else if (action.equals("cc.ralnero.smarthome.action.ACTION_SWITCH_OPTIONS")) {
            // The options from the broadcast are forwarded unchanged under the key EXTRA_SWTICH,
            // spelled as it stands.
            SwitchOptions options = (SwitchOptions) intent.getSerializableExtra("cc.ralnero.smarthome.EXTRA_SWITCH_OPTIONS");
            Intent actIntent = new Intent(this, SwitchConfigPage.class);
            actIntent.putExtra("EXTRA_SWTICH", options);
            startActivityForResult(actIntent, REQ_CODE);
        } else if (action.equals("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_SENT")) {
            showProgressDialog();
        } else if (action.equals("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_TIMEOUT")) {
            // The progress dialog is closed first so that only the retry dialog remains on screen.
            hideProgressDialog();
            popupRetryDialog();
        }
    }

    /**
     * Rebuilds the data and the adapter together under the activity lock, so the adapter never
     * pairs a new category list with an old collection.
     */
    private synchronized void initDeviceListView() {
        needRefreshView = true;

        // Initialize and updating the list items
        initItems();
        // Creating adapter for expandablelistview
        initList();
    }

    /**
     * Fresh lists replace the old ones on each call, so a group whose query now returns null or
     * empty disappears. Groups come in a fixed order, existence before landing, giving 0, 1 or 2
     * groups; for example, no existence items and three landing items give category [LANDING],
     * with group 0 holding three children.
     */
    private void initItems() {
        // Setting category items
        category = new ArrayList<DevCategory>();
        // Setting selectable items in relevant categories
        collection = new HashMap<DevCategory, List<SwitchItem>>();
        needRefreshView = true;

        // Existence devices
        ArrayList<SwitchItem> curtainItems = DeviceHelper.queryActiveExistenceItems();
        if (curtainItems != null && !curtainItems.isEmpty()) {
            // The query results are copied into a new list, so the adapter holds this page's own
            // list rather than the one returned by DeviceHelper.
            ArrayList<SwitchItem> devItems = new ArrayList<SwitchItem>();
            devItems.addAll(curtainItems);
            collection.put(DevCategory.EXISTENCE, devItems);
            category.add(DevCategory.EXISTENCE);
        }

        // Landing devices
        ArrayList<SwitchItem> landingItems = DeviceHelper.queryActiveLandingItems();
        if (landingItems != null && !landingItems.isEmpty()) {
            ArrayList<SwitchItem> devItems = new ArrayList<SwitchItem>();
            devItems.addAll(landingItems);
            collection.put(DevCategory.LANDING, devItems);
            category.add(DevCategory.LANDING);
        }
    }

    private void initList() {
        // With no items at all, an empty adapter is set so no old rows remain.
        if (category != null && collection != null) {
            expListAdapter = new SensorListAdapter(this, this.category, this.collection);
            // The same view is looked up on each rebuild and only its adapter is replaced.
            devList =  (ExpandableListView) findViewById(R.id.deviceList);

            // Use the grid view background as selector
            devList.setSelector(R.drawable.gridview_bg);
            devList.setAdapter(expListAdapter);
            devList.setOnChildClickListener(this);
        }
    }

    /**
     * Show the progress dialog.
     */
    private void showProgressDialog() {
        // Created lazily on the first list-sent broadcast and reused afterwards.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.show();
    }

    /**
     * Hide the progress dialog if it exists.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    private void popupRetryDialog() {
        String title = "配置消息超时";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose either retry or exit.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry re-sends the device-category request; a new list-sent broadcast shows
                // progress again.
                Command.stateDeviceCategory();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quit();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Quit the current page.
     */
    private void quit() {
        finish();
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before super.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        // The group position indexes category, and the child position indexes that category's
        // list, matching the adapter built from the same fields.
        DevCategory c = this.category.get(groupPosition);
        List<SwitchItem> list = this.collection.get(c);
        SwitchItem item = list.get(childPosition);

        // No page opens here; SwitchConfigPage opens only when the ACTION_SWITCH_OPTIONS broadcast
        // arrives. Returning true marks the click as handled.
        Command.stateSwitchOptions(item.getId(), c.toCliPtlDevType());

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancel, leaves the list unchanged.
        if (requestCode == REQ_CODE && resultCode == RESULT_OK) {
            Command.stateDeviceCategory();
        }
    }
}
