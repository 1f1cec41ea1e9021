/*
 * Shows curtain controls inside a fragment: a paged menu of areas that contain curtains, and a
 * grid of curtains with stop, off and on buttons. onCreateView inflates the layout, registers a
 * local receiver for the device-list-updated action and builds the area menu; each of those
 * broadcasts rebuilds the menu from Area.getAreaItemsWhichHasCurtain(). While the fragment is
 * resumed, an observer on the CurtainState singleton reposts its updates to the UI thread. A
 * button click marks its curtain as the single chosen item and sends a control command addressed
 * by that curtain's id and the chosen area's id. Results from other screens can change the menu's
 * row and column counts or the floor.
 */
package cc.ralnero.smarthome;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.ralnero.smarthome.adpter.CurtainAdapter;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.CurtainItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.CurtainState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.res.FileHelper;
import cc.ralnero.smarthome.res.ResourceHelper;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;
import cc.ralnero.smarthome.tool.Utils;

import com.stx.xhb.pagemenulibrary.PageMenuLayout;
import com.stx.xhb.pagemenulibrary.holder.AbstractHolder;
import com.stx.xhb.pagemenulibrary.holder.PageMenuViewHolderCreator;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CurtainFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private GridView curtainGridView;
    private CurtainAdapter curtainAdapter;
    private List<CurtainItem> curtainItems;
    /**
     * The one curtain currently marked chosen; each click clears its flag before setting the new
     * one, so at most one item shows as chosen.
     */
    private CurtainItem lastChosenCurtainItem;
    /**
     * Volatile because the broadcast receiver reads it; initAreaView sets it true, so device-list
     * broadcasts only trigger a reload once the area menu has been loaded at least once.
     */
    private volatile boolean needRefreshView =false;
    private ActionBar actionBar;
    /**
     * Created and registered only once, behind the null check in onCreateView, and unregistered in
     * onDestroy.
     */
    private Receiver broadcastReceiver ;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Attached to CurtainState in onResume and detached in onPause, so state changes are only
     * handled while the fragment is in the foreground.
     */
    private LightObserver lightObserver = new LightObserver();

    protected List<AreaItem> areaItems;
    protected PageMenuLayout<AreaItem> mPageMenuLayout;
    /**
     * The area chosen in the page menu; its id is the area id sent with every curtain command, and
     * the menu click handler clears its chosen flag before replacing it.
     */
    protected AreaItem lastChosenAreaItem = null;
    protected int currentPagePosition = 0;
    /**
     * Rows and columns per page of the area menu: 2 by 2 unless a layout result from request 666
     * replaces them.
     */
    protected int rowCount = 2;
    protected int spanCount = 2;
    protected boolean isAutoRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        CurtainState.getInstance().addObserver(lightObserver);
        // Sent after the observer is attached, so any CurtainState change that follows this state
        // command reaches the observer.
        Command.stateDevice(CliPtlDevType.CURTAIN);
    }

    @Override
    public void onPause() {
        super.onPause();
        CurtainState.getInstance().deleteObserver(lightObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销全局广播监听器
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.curtain_page, container, false);
        curtainGridView = (GridView) rootView.findViewById(R.id.curtainGridView);
        curtainGridView.setOnItemClickListener(this);
        curtainGridView.setSelector(R.drawable.gridview_bg);

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // 注册广播监听器，接收设备列表更新的通知
        IntentFilter filter = new IntentFilter("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED");
        // A re-created view calls onCreateView again; the null check keeps the receiver from being
        // registered twice, matching the single unregister in onDestroy.
        if (broadcastReceiver == null) {
            broadcastReceiver = new Receiver();
            localBroadcastManager.registerReceiver(broadcastReceiver, filter);
        }

        mPageMenuLayout = (PageMenuLayout) rootView.findViewById(R.id.pageMenuLayout);
        //此处的getActivity()方法，获取的是对应在那个Activity中使用Fragment,上下文对象。
        mPageMenuLayout.activity = getActivity();
        initAreaView();
        return rootView;
    }

    private synchronized void initAreaView(){
        // Set before the empty check, so later device-list broadcasts still retry the load even
        // when no area had curtains this time.
        needRefreshView = true;
        areaItems = Area.getAreaItemsWhichHasCurtain();
        // With no areas the menu is not rebuilt, so it keeps whatever it showed before, and no
        // page is selected.
        if(areaItems == null || areaItems.isEmpty()){
            return;
        }
        // Runs before the menu is built from rowCount and spanCount.
        setRowAndSpan();
        // 加载页面菜单
        initPageMenuLayout();
        //自动切换到首页
        afterPagemenuSelected(0);
    }

    @Override
    public void onClick(View view) {
        SoundAndVibrateUtils.soundAndVibrate(getContext());
        // Each button carries the position of its curtain in curtainItems as its tag; a view
        // without an integer tag would fail this cast.
        int pos = (int) view.getTag();
        CurtainItem curtainItem;
        curtainItem = curtainItems.get(pos);
        // Moves the single chosen mark to this curtain and redraws the grid before sending, so the
        // pressed row shows as selected.
        if (lastChosenCurtainItem != null) {
            lastChosenCurtainItem.setChosen(false);
        }
        lastChosenCurtainItem = curtainItem;
        curtainItem.setChosen(true);
        curtainAdapter.notifyDataSetChanged();
        // The button id picks the action; any other view id only changes the selection and sends
        // nothing.
        switch (view.getId()) {
            case R.id.stopButton:
                // Commands carry the curtain id and the id of the area chosen in the page menu, so
                // lastChosenAreaItem must be set before a button is pressed.
                Command.ctlDevice(CliPtlDevType.CURTAIN, lastChosenCurtainItem.getId(), lastChosenAreaItem.getId(), CliPtlAction.STOP);
                break;
            case R.id.offButton:
                Command.ctlDevice(CliPtlDevType.CURTAIN, lastChosenCurtainItem.getId(), lastChosenAreaItem.getId(), CliPtlAction.OFF);
                break;
            case R.id.onButton:
                Command.ctlDevice(CliPtlDevType.CURTAIN, lastChosenCurtainItem.getId(), lastChosenAreaItem.getId(), CliPtlAction.ON);
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only clicks from the curtain grid count; the row becomes the chosen curtain without
        // sending any command.
        if (parent == curtainGridView) {
            SoundAndVibrateUtils.soundAndVibrate(getContext());
            CurtainItem curtainItem;
            curtainItem = curtainItems.get(position);
            if (lastChosenCurtainItem != null) {
                lastChosenCurtainItem.setChosen(false);
            }
            lastChosenCurtainItem = curtainItem;
            curtainItem.setChosen(true);
            curtainAdapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void refreshFunction() {

    }

    @Override
    protected void setFloor(String pFloor) {
        super.setFloor(pFloor);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 666 returns a layout string; the menu is rebuilt with the new counts, but the
        // current page is not reselected.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK && data != null) {
            // 格式为 rowCount + "*" + spanCount
            String areaLayoutSet = data.getStringExtra("cc.ralnero.smarthome.EXTRA_AREA_LAYOUT_SET");
            if (areaLayoutSet == null) {
                return;
            }
            // Splits on a literal '*': for example "3*4" gives rowCount 3 and spanCount 4. The
            // string must hold two integer parts, or parsing throws.
            String[] parts = areaLayoutSet.split("\\*");
            rowCount = Integer.valueOf(parts[0]);
            spanCount = Integer.valueOf(parts[1]);
            initPageMenuLayout();
            return;
        }
        // Request 888 returns a floor name under the "floor" extra, which is passed to setFloor.
        if (requestCode == 888 && resultCode == Activity.RESULT_OK && data != null) {
            String floor = data.getExtras().getString("floor");
            if (floor == null) {
                return;
            }
            setFloor(floor);
            return;
        }


    }


    @Override
    protected void initPageMenuLayout() {
        mPageMenuLayout.setRowCount(rowCount);
        mPageMenuLayout.setSpanCount(spanCount);
        // Each cell is one column wide and 0.68 of that tall. For example, a width of 1080 with
        // spanCount 2 gives 540, and with rowCount 2 the height is (int)(540 * 0.68 * 2) = 734.
        double width = Utils.getWidth(getActivity()) / spanCount;
        int height = (int) (width * 0.68 * rowCount);
        // The recycler view gets a fixed height that holds rowCount rows of cells, at the full
        // parent width.
        mPageMenuLayout.getRecyclerView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mPageMenuLayout.setPageDatas(areaItems, new PageMenuViewHolderCreator() {
            @Override
            public AbstractHolder createHolder(View itemView) {
                return new AbstractHolder<AreaItem>(itemView) {

                    private TextView txtTitle;
                    private ImageView icon, frame;

                    @Override
                    protected void initView(View itemView) {
                        //实例化自定义控件
                        txtTitle = (TextView) itemView.findViewById(R.id.title);
                        icon = (ImageView) itemView.findViewById(R.id.icon);
                        frame = (ImageView) itemView.findViewById(R.id.frame);
                        // Each item fills the cell width and wraps its content height.
                        LinearLayout.LayoutParams autoParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemView.setLayoutParams(autoParams);

                    }

                    @Override
                    public void bindView(RecyclerView.ViewHolder holder, AreaItem data, int pos) {
                        // The chosen area gets a light blue title and the chosen frame; the others
                        // get white text and the normal frame.
                        if (data.isChosen()) {
                            txtTitle.setTextColor(getResources().getColor(R.color.light_blue));
                            frame.setBackgroundResource(R.drawable.frame_chosen);

                        } else {
                            txtTitle.setTextColor(getResources().getColor(android.R.color.white));
                            frame.setBackgroundResource(R.drawable.frame_normal);
                        }


                        txtTitle.setText(data.getName());
                        // The icon comes from a built-in resource index or from an external image
                        // file. If the file gives no bitmap, the icon is cleared.
                        if (data.isInternalImage()) {
                            int id = ResourceHelper.getInternalInamgeResId(data.getInternalImageindex());
                            icon.setImageResource(id);
                        } else {
                            String fileName = data.getExternalImageName();
                            Bitmap b = FileHelper.fetchBitmap(fileName);
                            if (b != null)
                                icon.setImageBitmap(b);
                            else
                                icon.setImageDrawable(null);
                        }

                        //点击事件
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                soundAndVibrate();
                                // pos indexes areaItems to find the tapped area.
                                AreaItem areaItem = areaItems.get(pos);
                                if (lastChosenAreaItem != null) {
                                    lastChosenAreaItem.setChosen(false);
                                }
                                // Clears the auto refresh flag and moves the chosen mark to the
                                // tapped area. The whole menu is then rebuilt, so every item
                                // rebinds with its new colours before the page is selected.
                                isAutoRefresh = false;
                                lastChosenAreaItem = areaItem;
                                areaItem.setChosen(true);
                                initPageMenuLayout();
                                afterPagemenuSelected(pos);

                            }
                        });

                    }
                };
            }

            //自定义的布局文件ID
            @Override
            public int getLayoutId() {
                return R.layout.curtain_page_gallery_item2;
            }
        });
    }

    @Override
    protected void afterPagemenuSelected(int pos) {
    }

    /**
     * Handles the device-list-updated action registered in onCreateView, reloading the area menu
     * once needRefreshView has been set.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED".equals(action)) {
                if(needRefreshView)
                    initAreaView();
            }
        }
    }



    private class LightObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // Observers run on whichever thread notifies CurtainState, so the view work is posted
            // to the UI thread through the activity.
            if (observable instanceof CurtainState) {
                updateButtonsOnUiThread();
            }
        }
    }

    private void updateButtonsOnUiThread() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateButtons();
            }
        });
    }

    private void updateButtons() {

    }

    /**
     * Builds the same "rows*columns" string that the request 666 result is parsed from, for
     * example "2*2" for the defaults.
     */
    private String getAreaLayoutSet() {
        return rowCount + "*" + spanCount;
    }
}
