/*
 * Shows a lock image for the chosen area and sends open or close commands for a door-lock device
 * to the gateway. A tap first requires a code entered in a PIN dialog; after a correct entry,
 * further taps flip `isOpen`, swap the image and send the new state. The `YL/GATE` devices loaded
 * in `init` map the chosen area to the protocol id put into each command. State pushed through the
 * `LockState` observable is applied on the UI thread, and only when it refers to the chosen area.
 */
package cc.ralnero.smarthome;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;

import cc.ralnero.smarthome.bean.CPMDevItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.db.CPMDevDb;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.LockState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlLockInfo;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.lzj.pass.dialog.PayPassDialog;
import com.lzj.pass.dialog.PayPassView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SmartLockPage extends BaseActivity {
    /**
     * Shows the open or closed drawable; it is updated both by taps and by gateway replies in
     * `updateLock`.
     */
    private ImageView imageViewLock;

    // 开 或 关
    private boolean isOpen = false;
    //是否需要解锁
    private boolean isLock = true;
    /**
     * Kept as a field so the listener callbacks can dismiss the same dialog they belong to.
     */
    private PayPassDialog dialog;

    /**
     * One instance is reused, so `addObserver` in every `onResume` adds it only once, because
     * `Observable` skips an observer it already holds.
     */
    private Observer lockObserver = new LockObserver();


    /**
     * Forwards `LockState` changes to `updateLock` on the UI thread, since it touches the image
     * view; notifications from any other observable are ignored.
     */
    private class LockObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (observable instanceof LockState) {
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateLock();
                    }
                });
            }
        }
    }

    /**
     * Active devices whose type name is `YL/GATE`; `sendStateCommand` scans them to find the
     * protocol id for an area.
     */
    private ArrayList<CPMDevItem> cpmDevItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showFunctionMoreMenu = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_lock_page);
        init();
        initView();
        initActionbar();
        initAreaView();
    }

    /**
     * Must run before any command is sent; if the query gives null, `sendStateCommand` keeps its
     * default protocol id.
     */
    private void init() {
        cpmDevItems = CPMDevDb.queryActiveCPMItems4TypeName("YL/GATE");
    }

    private void initView() {
        imageViewLock = (ImageView) findViewById(R.id.imageViewLock);
        imageViewLock.setOnClickListener(this);
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("智能门锁");
    }

    private ActionBar mActionBar;

    private boolean isFirstSelected = true;

    @Override
    protected void setFloor(String floor) {
        super.setFloor(floor);
    }

    @Override
    protected void afterPagemenuSelected(int position) {
    }


    /**
     * Encodes the state already toggled by `onClick`: 1 when `isOpen` is true, 0 otherwise.
     */
    private void postLockAgreement() {
        if (isOpen) {
            sendStateCommand(CliPtlLockInfo.newInstance(1));
        } else {
            sendStateCommand(CliPtlLockInfo.newInstance(0));
        }
    }

    /**
     * Uses area 10 when no area is chosen, and protocol id 161 when no loaded device is in that
     * area. The loop does not stop at a match, so the last matching device wins. For example, with
     * devices (area 3, pid 5) and (area 3, pid 7) and area 3 chosen, the command carries pid 7.
     */
    private void sendStateCommand(CliPtlLockInfo cliPtlLockInfo) {
        int areaId = 10;
        if (lastChosenAreaItem != null) {
            areaId = lastChosenAreaItem.getId();
        }
        int ProID = 161;
        if (cpmDevItems != null) {
            for (CPMDevItem cpmDevItem : cpmDevItems) {
                if (areaId == cpmDevItem.area_id) {
                    ProID = cpmDevItem.pid;
                }
            }
        }
        cliPtlLockInfo.ProID = ProID;

        Command.ctlLock(CliPtlDevType.CPM, areaId, cliPtlLockInfo);
    }

    @Override
    protected void refreshFunction() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageViewLock:
                // While locked, the tap only opens the code dialog and does not change the state.
                // After a correct code, the user must tap again to toggle. `isLock` stays false
                // for the rest of this activity's life.
                if (!isLock) {
                    isOpen = !isOpen;
                    if(isOpen){
                        imageViewLock.setImageResource(R.drawable.dh_fun_open);
                    }else{
                        imageViewLock.setImageResource(R.drawable.dh_fun_close);
                    }
                    postLockAgreement();
                } else {
                    dialog = new PayPassDialog(mContext);
                    final PayPassView payPassView = dialog.getPayViewPass();
                    payPassView.setForgetColor(0);
                    payPassView.setHintText("请输入开锁认证密码");
                    payPassView.setPayClickListener(new PayPassView.OnPayClickListener() {
                        @Override
                        public void onPassFinish(String passContent) {
                            // The entry is compared with a fixed literal. A wrong entry clears the
                            // typed digits so the user can retry without reopening the dialog.
                            if ("123456".equals(passContent)) {
                                ToastHelper.show(mContext, "已解锁");
                                dialog.dismiss();
                                isLock = false;
                            } else {
                                isLock = true;
                                payPassView.cleanAllTv();
                                ToastHelper.show(mContext, "请输入正确的认证密码");
                            }

                        }

                        @Override
                        public void onPayClose() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPayForget() {
                            dialog.dismiss();
                        }
                    });
                }

        }
    }


    /**
     * Lists only areas that have a `YL/GATE` device. With none, it returns before building the
     * page menu.
     */
    private synchronized void initAreaView() {
        areaItems = Area.getAreaItemsWhichHasCPMDev("YL/GATE");
        if (areaItems == null || areaItems.isEmpty()) {
            return;
        }
        setRowAndSpan();
        initPageMenuLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LockState.getInstance().addObserver(lockObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LockState.getInstance().deleteObserver(lockObserver);
    }

    private void updateLock() {
        // the reply to the lock command: pid 00 area state (1 open, 0 closed)
        int[] state = LockState.getInstance().getLockState();
        // Ignores replies with fewer than four values and replies for another area, so a reply for
        // area 2 leaves the image unchanged while area 5 is chosen.
        if (lastChosenAreaItem != null && state.length > 3 && state[2] == lastChosenAreaItem.getId()) {
            isOpen = state[3] == 1;
            imageViewLock.setImageResource(isOpen ? R.drawable.dh_fun_open : R.drawable.dh_fun_close);
        }
    }
}
