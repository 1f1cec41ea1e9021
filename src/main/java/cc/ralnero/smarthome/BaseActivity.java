/*
 * Base activity that wraps each subclass layout with an optional network status bar and a centered
 * progress spinner. It delivers message-service results through a Messenger-backed Handler and
 * tracks connection state. onCreate builds the handler and a local broadcast receiver that stays
 * registered until onDestroy. The messenger and the ConnectionState observer are attached only
 * between onResume and onPause. It also drives a paged grid of AreaItem cells: areaItems, rowCount
 * and spanCount feed initPageMenuLayoutFun, defSelect flags one cell as chosen, and the options
 * popup changes grid size or floor filter through results handled in onActivityResult. Subclasses
 * plug in through empty hooks such as onMessageReceived, onBroadcastReceived, onMsgServiceReady,
 * refreshFunction and afterPagemenuSelected.
 */
package cc.ralnero.smarthome;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.communication.ConnectionState;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.protocol.withserver.LoginInfo;
import cc.ralnero.smarthome.res.FileHelper;
import cc.ralnero.smarthome.res.ResourceHelper;
import cc.ralnero.smarthome.service.LcMsgManager;
import cc.ralnero.smarthome.service.RmMsgManager;
import cc.ralnero.smarthome.tool.Constants;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.PermissionManager;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.tool.Utils;
import cc.ralnero.smarthome.view.MenuPopwindow;

import com.stx.xhb.pagemenulibrary.PageMenuLayout;
import com.stx.xhb.pagemenulibrary.holder.AbstractHolder;
import com.stx.xhb.pagemenulibrary.holder.PageMenuViewHolderCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 封装了发送命令回调
 */

abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    /**
     * Handed to LcMsgManager and RmMsgManager in onResume. Messages sent to it arrive on handler,
     * whose ResultCallback passes them to onMessageReceived.
     */
    protected Messenger messenger;
    protected Handler handler;
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;

    /**
     * Attached to ConnectionState only while resumed, so a paused activity gets no status bar or
     * spinner updates.
     */
    private NetworkStateObserver networkStateObserver;

    /**
     * Both views are built in setContentView. networkStatusBar stays null when
     * isNetworkStatusBarNeeded returns false, which is why the show and hide helpers check for
     * null.
     */
    private ProgressBar progressBar;
    private NetworkStatusBar networkStatusBar;

    /**
     * Assigned in setContentView, so openActivity and the popup's toast need setContentView to
     * have run first.
     */
    public Activity mContext;
    public Menu menu;
    /**
     * An empty value means no floor filter; setFloor updates it.
     */
    public String floorName = "";
    /**
     * Must be true before onCreateOptionsMenu runs, or neither the menu nor menuPopwindow is
     * created; onOptionsItemSelected checks it before touching menuPopwindow.
     */
    public boolean showFunctionMoreMenu = false;

    public MenuPopwindow menuPopwindow;

    /**
     * Holds the item currently flagged as chosen so that defSelect can unflag it before flagging
     * the next one. lastPosition is its index and is also the scroll target after a rebuild.
     */
    public AreaItem lastChosenAreaItem = null;
    public int lastPosition = 0;
    protected int currentPagePosition = 0;

    /**
     * These defaults are overwritten in onCreate from Setting, by setRowAndSpan, or by the
     * grid-size result in onActivityResult.
     */
    protected int rowCount = 2;
    protected int spanCount = 2;
    /**
     * Picks the grid from the item count: up to 4 gives 2x2, 5 to 6 gives 2 rows of 3, 7 to 9
     * gives 3x3, and more gives 3 rows of 4. For example, 8 items gives 3 rows and 3 columns. A
     * null or empty list keeps the current values.
     */
    public void setRowAndSpan() {
        if (areaItems != null && areaItems.size() > 0) {
            int sz = areaItems.size();
            if (sz <= 4) {
                rowCount = 2;
                spanCount = 2;
            } else if (sz <= 6) {
                rowCount = 2;
                spanCount = 3;
            } else if (sz <= 9) {
                rowCount = 3;
                spanCount = 3;
            } else {
                rowCount = 3;
                spanCount = 4;
            }
        }
    }
    /**
     * Cleared by defSelect on every selection.
     */
    protected boolean isAutoRefresh = false;

    /**
     * setFloor clears and refills this list in place, so a subclass must assign it before setFloor
     * or initPageMenuLayout runs.
     */
    protected List<AreaItem> areaItems;
    protected PageMenuLayout<AreaItem> mPageMenuLayout;

    @Override
    public void setContentView(int layoutResID) {

        // Set here, not in onCreate.
        mContext = this;

        RelativeLayout rl = new RelativeLayout(this);
        ViewGroup.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(rlParams);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View nt = layoutInflater.inflate(R.layout.network_statusbar, null);
        // Inflating with a null parent drops the root's XML layout params, so the addView calls
        // below supply explicit params.
        View cvView = layoutInflater.inflate(layoutResID, null);

        rl.addView(cvView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the content so it draws on top of it, pinned to the top edge, and hidden
        // until a connection error is reported.
        if (isNetworkStatusBarNeeded()) {
            networkStatusBar = new NetworkStatusBar(nt);
            networkStatusBar.hide();
            RelativeLayout.LayoutParams rlpnt = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlpnt.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rl.addView(nt, rlpnt);
        }

        // Added last so it sits above everything, centered. It stays GONE until
        // NetworkStateObserver sees STARTING.
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        rl.addView(progressBar, progressBarParams);

        super.setContentView(rl);
    }

    /**
     * Runs for every action in getIntentFilter, before the base handling in
     * ConnectionStateReceiver.
     */
    protected void onBroadcastReceived(Context context, Intent intent) {}
    /**
     * Called from NetworkStateObserver each time a local or remote connection is reported.
     */
    protected void onMsgServiceReady() {}

    /**
     * These three helpers post to the UI thread, so they can be called from any thread.
     */
    private void showNetworkStatusBar(final String hintText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (networkStatusBar != null) {
                    networkStatusBar.show(hintText);
                }
            }
        });
    }

    private void hideNetworkStatusBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (networkStatusBar != null) {
                    networkStatusBar.hide();
                }
            }
        });
    }

    private void setProgressBarVisibility(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(visibility);
                }
            }
        });
    }

    private void initNetworkStateObserver() {
        networkStateObserver = new NetworkStateObserver();
    }

    /**
     * Subclasses may override this to add actions. Extra actions reach only onBroadcastReceived,
     * because the base receiver reacts to logout, gateway-not-found and connection-failed.
     */
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter("cc.ralnero.smarthome.action.ACTION_MSG_SERVICE_STARTING");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_MSG_SERVICE_READY");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_MSG_SERVICE_QUIT");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_LOGOUT");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_LOCAL_GATEWAY_NOT_FOUND");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_CONNECTION_FAILED");
        return intentFilter;
    }

    private void initReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new ConnectionStateReceiver();
        intentFilter = getIntentFilter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Index 0 is the row count and index 1 the column count, matching the order passed to
        // Setting.setDefaultLayout in onActivityResult.
        int[] defaultLayout = Setting.getDefaultLayout();
        rowCount = defaultLayout[0];
        spanCount = defaultLayout[1];
        // initMessenger must run before onResume registers the messenger, and initReceiver must
        // run before registerReceiver uses its fields.
        initActionBar();
        initMessenger();
        initNetworkStateObserver();
        initReceiver();
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    protected void initActionBar() {
        // The up arrow produces android.R.id.home, which onOptionsItemSelected turns into finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the logout broadcast can still finish this
        // activity while it is paused.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each registration here is undone in onPause, so only resumed activities receive results
        // and state changes.
        ConnectionState.getInstance().addObserver(networkStateObserver);
        LcMsgManager.getInstance().registListener(messenger);
        RmMsgManager.getInstance().registListener(messenger);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConnectionState.getInstance().deleteObserver(networkStateObserver);
        LcMsgManager.getInstance().unregistListener(messenger);
        RmMsgManager.getInstance().unregistListener(messenger);
    }

    private void initMessenger() {
        // Handler(Callback) binds to the Looper of the thread running onCreate, the main thread,
        // so ResultCallback and onMessageReceived run on the UI thread.
        handler = new Handler(new ResultCallback());
        messenger = new Messenger(handler);
    }

    protected void onMessageReceived(Message msg) {}

    /**
     * Returning false skips the status bar, and the show and hide calls then do nothing.
     */
    protected boolean isNetworkStatusBarNeeded() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity. The more-item opens the popup only when showFunctionMoreMenu
        // is set; every other case returns false.
        if (item.getItemId() == android.R.id.home) {
            finish();
            soundAndVibrate();
            return true;
        } else if (item.getItemId() == R.id.function_page_more) {
            if (showFunctionMoreMenu) {
                soundAndVibrate();
                menuPopwindow.showPopupWindow(getWindow().getDecorView());
                return true;
            }
        }
        return false;
    }

    /**
     * Only direct children are changed; enableRadioGroup below is the mirror image.
     */
    public void disableRadioGroup(RadioGroup testRadioGroup) {
        for (int i = 0; i < testRadioGroup.getChildCount(); i++) {
            testRadioGroup.getChildAt(i).setEnabled(false);
        }
    }

    public void enableRadioGroup(RadioGroup testRadioGroup) {
        for (int i = 0; i < testRadioGroup.getChildCount(); i++) {
            testRadioGroup.getChildAt(i).setEnabled(true);
        }
    }

    protected void setActionBarTitile() {
    }
    /**
     * Uses mContext, so it depends on setContentView having run.
     */
    public void openActivity(Class clsName) {
        Intent intent = new Intent();
        intent.setClass(mContext, clsName);
        startActivity(intent);
    }
    /**
     * These listeners only play feedback. Subclasses that override them keep the feedback by
     * calling super.
     */
    @Override
    public void onClick(View v) {
        soundAndVibrate();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        soundAndVibrate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        soundAndVibrate();
        // Returning false leaves the touch event unconsumed, so other handlers still see it.
        return false;
    }

    public void soundAndVibrate() {
        SoundAndVibrateUtils.soundAndVibrate(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showFunctionMoreMenu) {
            getMenuInflater().inflate(R.menu.function_page_menu, menu);
            // Kept so setFloor can later retitle the filter item.
            this.menu = menu;

            initCustemMenu();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void initCustemMenu() {
        // Built once and reused on every later menu creation.
        if (menuPopwindow == null) {
            menuPopwindow = new MenuPopwindow(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.function_menu_area:
                            soundAndVibrate();
                            // Request code 666 comes back in onActivityResult carrying the new
                            // layout string; 888 below carries the chosen floor.
                            IntentHelper.goAreaLayoutSetPage(BaseActivity.this, getAreaLayoutSet(), 666);
                            break;
                        case R.id.function_menu_floor:
                            soundAndVibrate();
                            IntentHelper.goFilterFloorPageForRefresh(BaseActivity.this, 888);
                            break;
                        case R.id.function_menu_refresh:
                            soundAndVibrate();
                            // The toast is shown before refreshFunction runs.
                            ToastHelper.show(mContext, "刷新完成");
                            refreshFunction();
                            break;
                        case R.id.top_blank:
                            menuPopwindow.dismiss();
                            break;
                    }
                    // Every click closes the popup, whichever item it was.
                    menuPopwindow.dismiss();
                }
            });
        }
    }

    /**
     * Produces rows*columns; for example, 3 rows and 4 columns gives "3*4". onActivityResult
     * parses this same format back.
     */
    private String getAreaLayoutSet() {
        return rowCount + "*" + spanCount;
    }

    protected void refreshFunction() {}

    /**
     * Rebuilds areaItems from Area.getAreaItemsForLightPage. An empty floor keeps every item and
     * blanks the filter title. Otherwise only items whose getFloor exactly equals floor are kept,
     * and the title shows the floor. The grid is then rebuilt with index 0 selected.
     */
    protected void setFloor(String floor) {
        this.floorName = floor;
        areaItems.clear();
        ArrayList<AreaItem> areaItemsForLightPage = Area.getAreaItemsForLightPage();
        if (TextUtils.isEmpty(floor)) {
            areaItems.addAll(areaItemsForLightPage);
            menu.findItem(R.id.filter).setTitle("");
        } else {
            menu.findItem(R.id.filter).setTitle(floor);
            for (int i = 0; i < areaItemsForLightPage.size();i++) {
                if (floor.equals(areaItemsForLightPage.get(i).getFloor())) {
                    areaItems.add(areaItemsForLightPage.get(i));
                }
            }
        }
        initPageMenuLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 666 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            String areaLayoutSet = data.getStringExtra("cc.ralnero.smarthome.EXTRA_AREA_LAYOUT_SET");
            if (areaLayoutSet == null) {
                return;
            }
            // The asterisk is escaped because split takes a regex. "2*3" gives 2 rows and 3
            // columns, saved to Setting so the next onCreate starts with them.
            String[] split = areaLayoutSet.split("\\*");
            rowCount = Integer.valueOf(split[0]);
            spanCount = Integer.valueOf(split[1]);
            Setting.setDefaultLayout(rowCount, spanCount);
            initPageMenuLayout();
        } else if (requestCode == 888 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            // An empty string passes this check and makes setFloor show all floors.
            String floor = data.getExtras().getString("floor");
            if (floor == null) {
                return;
            }
            setFloor(floor);
        }
    }

    /**
     * Looks up the view once and keeps it. It sizes the list to the rows actually needed:
     * ceil(items / columns), capped at rowCount, or rowCount itself when there are no items. For
     * example, 5 items with 3 columns and rowCount 3 gives ceil(1.67) = 2 lines.
     */
    protected void initPageMenuLayoutFun() {
        if (mPageMenuLayout == null) {
            mPageMenuLayout = findViewById(R.id.pageMenuLayout);
            mPageMenuLayout.activity = this;
        }

        int recycleLine = rowCount;
        if (areaItems != null && areaItems.size() > 0) {
            int sz = areaItems.size();
            double rc = sz / (spanCount * 1.0f);
            recycleLine = (int)Math.ceil(rc);
            if (recycleLine > rowCount) {
                recycleLine = rowCount;
            }
        }
        mPageMenuLayout.setRowCount(rowCount);
        mPageMenuLayout.setSpanCount(spanCount);
        // Each line is 0.68 of a column width high. For example, a width of 1080 with 3 columns
        // and 2 lines gives 360 * 0.68 * 2 = 489.6, truncated to 489.
        int h = (int) (Utils.getWidth(this) / spanCount * 0.68 * recycleLine);
        mPageMenuLayout.getRecyclerView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));

        mPageMenuLayout.setPageDatas(areaItems, new PageMenuViewHolderCreator() {
            @Override
            public AbstractHolder createHolder(View itemView) {
                return new AbstractHolder<AreaItem>(itemView) {
                    private TextView txtTitle;
                    private ImageView icon;
                    private ImageView frame;

                    @Override
                    protected void initView(View itemView) {
                        txtTitle = itemView.findViewById(R.id.title);
                        icon = itemView.findViewById(R.id.icon);
                        frame = itemView.findViewById(R.id.frame);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        itemView.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void bindView(RecyclerView.ViewHolder holder, final AreaItem data, final int pos) {
                        // A chosen cell gets blue text and the chosen frame. All other cells get
                        // white text and the normal frame.
                        if (data.isChosen()) {
                            txtTitle.setTextColor(getResources().getColor(R.color.light_blue));
                            frame.setBackgroundResource(R.drawable.frame_chosen);
                        } else {
                            txtTitle.setTextColor(getResources().getColor(android.R.color.white));
                            frame.setBackgroundResource(R.drawable.frame_normal);
                        }

                        txtTitle.setText(data.getName());
                        // Built-in images come from an index lookup; other images load from a file
                        // by name.
                        if (data.isInternalImage()) {
                            int id = ResourceHelper.getInternalInamgeResId(data.getInternalImageindex());
                            icon.setImageResource(id);
                        } else {
                            // The icon is cleared when the external bitmap cannot be loaded.
                            String fileName = data.getExternalImageName();
                            Bitmap bm = FileHelper.fetchBitmap(fileName);
                            if (bm != null) {
                                icon.setImageBitmap(bm);
                            } else {
                                icon.setImageDrawable(null);
                            }
                        }
                        // The listener captures this bind's pos, and defSelect rebuilds the whole
                        // grid, so selection colors refresh.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                soundAndVibrate();
                                defSelect(pos);
                            }
                        });
                    }
                };
            }

            @Override
            public int getLayoutId() {
                return R.layout.curtain_page_gallery_item2;
            }
        });
        // Keeps the last selected index in view after each rebuild.
        mPageMenuLayout.getRecyclerView().scrollToPosition(lastPosition);
    }

    /**
     * The grid is built once here and again inside defSelect(0) after the first item is flagged.
     */
    protected void initPageMenuLayout() {
        initPageMenuLayoutFun();
        defSelect(0);
    }
    /**
     * pos must be a valid index when the list is non-empty. On a null or empty list, only
     * lastPosition is recorded. Otherwise the previous item is unflagged, the new one is flagged,
     * the grid is rebuilt to show it, and then afterPagemenuSelected runs.
     */
    public void defSelect(int pos) {
        lastPosition = pos;
        if (areaItems != null && areaItems.size() > 0) {
            AreaItem item = areaItems.get(pos);
            if (lastChosenAreaItem != null) {
                lastChosenAreaItem.setChosen(false);
            }
            isAutoRefresh = false;
            lastChosenAreaItem = item;
            item.setChosen(true);
            initPageMenuLayoutFun();
            afterPagemenuSelected(pos);
        }
    }

    protected void afterPagemenuSelected(int position) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallbacks);
    }

    /**
     * Set by subclasses that request permissions; while it is null, grant and deny results are
     * ignored.
     */
    protected PermissionManager permissionManager;

    EasyPermissions.PermissionCallbacks permissionCallbacks = new EasyPermissions.PermissionCallbacks() {
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        }

        @Override
        public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
            if (permissionManager != null) {
                permissionManager.onPermissionsGranted(requestCode, perms);
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
            if (permissionManager != null) {
                permissionManager.onPermissionsDenied(requestCode, perms);
            }
        }
    };

    /**
     * The subclass hook sees every message first. For a protocol-result message, a hint string in
     * its bundle is then shown as a toast. Returning true marks every message as handled.
     */
    private class ResultCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            onMessageReceived(msg);
            if (msg.what == Constants.MSG_WHAT_PROTOCOL_MESSAGE_RESULT) {
                Bundle data = msg.getData();
                if (data != null) {
                    String hint = data.getString("cc.ralnero.smarthome.EXTRA_HINT");
                    if (hint != null) {
                        ToastHelper.show(BaseActivity.this, hint);
                    }
                }
            }
            return true;
        }
    }

    /**
     * Only logout, gateway-not-found and connection-failed trigger base behavior; the starting,
     * ready and quit actions reach only onBroadcastReceived.
     */
    private class ConnectionStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(context, intent);
            String action = intent.getAction();
            if ("cc.ralnero.smarthome.action.ACTION_MSG_SERVICE_STARTING".equals(action)) {
            } else if ("cc.ralnero.smarthome.action.ACTION_MSG_SERVICE_READY".equals(action)) {
            } else if ("cc.ralnero.smarthome.action.ACTION_MSG_SERVICE_QUIT".equals(action)) {
            } else if ("cc.ralnero.smarthome.action.ACTION_LOGOUT".equals(action)) {
                finish();
            } else if ("cc.ralnero.smarthome.action.ACTION_LOCAL_GATEWAY_NOT_FOUND".equals(action)) {
                ToastHelper.show(BaseActivity.this, "连接失败，未发现智能网关");
            } else if ("cc.ralnero.smarthome.action.ACTION_CONNECTION_FAILED".equals(action)) {
                ToastHelper.show(BaseActivity.this, "网络连接超时");
            }
        }
    }

    private class NetworkStatusBar {

        private View networkStatusBar;
        private TextView hintTextView;
        private Button retryBtn;

        NetworkStatusBar(View networkStatusBar) {
            this.networkStatusBar = networkStatusBar;
            hintTextView = networkStatusBar.findViewById(R.id.ntHint);
            retryBtn = networkStatusBar.findViewById(R.id.ntRetry);
            init();
        }

        private void init() {
            networkStatusBar.setVisibility(View.GONE);
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In local mode, retry restarts the local service only when WiFi is connected.
                    // In remote mode, it needs both stored login info and connectivity; without
                    // login info nothing happens. Any other mode does nothing.
                    if (AppContext.getInstace().getLoginMode() == AppContext.LoginMode.LOCAL) {
                        if (AppContext.getInstace().isWifiConnected()) {
                            IntentHelper.startLocalService();
                        } else {
                            ToastHelper.show(BaseActivity.this, "请检查WiFi是否已正确连接");
                        }
                    } else if (AppContext.getInstace().getLoginMode() == AppContext.LoginMode.REMOTE) {
                        LoginInfo loginInfo = AppContext.getInstace().getCurrentLoginInfo();
                        if (loginInfo != null) {
                            if (AppContext.getInstace().isOnline()) {
                                IntentHelper.startRemoteService(loginInfo);
                            } else {
                                ToastHelper.show(BaseActivity.this, "请检查2G/3G/4G/WiFi是否已正确连接");
                            }
                        }
                    }
                }
            });
        }

        /**
         * hide and show post to the UI thread themselves, so the outer helpers' posting is not
         * required for thread safety.
         */
        void hide() {
            BaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    networkStatusBar.setVisibility(View.GONE);
                }
            });

        }

        void show(final String hint) {
            BaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hintTextView.setText(hint);
                    networkStatusBar.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    /**
     * A local or remote connection hides the bar and calls onMsgServiceReady. UNKNOWN, STARTING,
     * END_BY_USER and REMOTE_SOCKET_CONNECTED leave the bar unchanged. Any other state shows the
     * bar with its error code in hex; for example, 26 appears as 1a. The spinner is visible only
     * while the state is STARTING.
     */
    private class NetworkStateObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (observable instanceof ConnectionState) {
                // Assumes ConnectionState always notifies with a State value as the argument.
                ConnectionState.State state = (ConnectionState.State) data;
                if (state == ConnectionState.State.LOCAL_CONNECTED || state == ConnectionState.State.REMOTE_CONNECTED) {
                    hideNetworkStatusBar();
                    onMsgServiceReady();
                } else if (state == ConnectionState.State.UNKNOWN || state == ConnectionState.State.STARTING || state == ConnectionState.State.END_BY_USER || state == ConnectionState.State.REMOTE_SOCKET_CONNECTED) {
                } else {
                    int hex = state.getErrorCodeInHex();
                    String errCode = Integer.toHexString(hex);
                    showNetworkStatusBar("网络连接异常(" + errCode + ")");
                }

                if (state == ConnectionState.State.STARTING) {
                    setProgressBarVisibility(View.VISIBLE);
                } else {
                    setProgressBarVisibility(View.GONE);
                }
            }
        }

    }
}
