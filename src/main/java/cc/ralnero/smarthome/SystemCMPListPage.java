/*
 * Lists the third-party devices stored locally for the protocol id given in the intent, and lets
 * the user delete them. The inner adapter draws each `CPMDevItem` row and tags its delete view
 * with the row position. The activity's click handler uses that tag to send a delete command to
 * the gateway, remove the item from the local database and drop it from the shared list.
 */
package cc.ralnero.smarthome;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.ralnero.smarthome.bean.CPMDevItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.db.CPMDevDb;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlCpmAddInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class SystemCMPListPage extends BaseActivity implements View.OnClickListener {
    private ListView listView;

    /**
     * The adapter holds this same list object, so changes made here show up after
     * `notifyDataSetChanged`.
     */
    private List<CPMDevItem> data = new ArrayList<>();
    private AnimalAdapter mAdapter = null;
    private int protocolID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_cmplist_page);
        init();
        initActionbar();
    }

    private void init() {
        mAdapter = new AnimalAdapter(data, mContext, this);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        protocolID = getIntent().getIntExtra("protocolID", 0);
        // Loads the items after the adapter is attached; the explicit notify then draws them.
        ArrayList<CPMDevItem> cpms = CPMDevDb.queryActiveCPMItems(protocolID);
        data.addAll(cpms);
        mAdapter.notifyDataSetChanged();
        Log.e("TTT",JSON.toJSONString(cpms));
    }

    private void initActionbar() {
        getSupportActionBar().setTitle("第三方设备列表");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.textViewDel: {
                // The position comes from the tag set in `getView`. It stays valid because every
                // removal is followed by a notify that re-tags the rows.
                int pos = (Integer) v.getTag();
                Log.e("TTT","点击了删除"+pos);
                delDev(data.get(pos));
                break;
            }
        }
    }

    /**
     * Sends the gateway delete first, then removes the item from the database and from the list,
     * without waiting for a reply.
     */
    private void delDev(CPMDevItem cpmDevItem){
        sendStateCommand(CliPtlCpmAddInfo.newInstance(protocolID, cpmDevItem.area_id, cpmDevItem.id));
        CPMDevDb.delCPMItems(cpmDevItem);
        data.remove(cpmDevItem);
        mAdapter.notifyDataSetChanged();
    }
    private void sendStateCommand(CliPtlCpmAddInfo cliPtlCpmAddInfo) {
        Command.delePorcolDevInfo(CliPtlDevType.CPM, cliPtlCpmAddInfo);
    }

    /**
     * Unlike `getItem`, `getView` does not check for a null list. `getItemId` returns the position
     * itself.
     */
    public class AnimalAdapter extends BaseAdapter {
        private List<CPMDevItem> mData;
        private Context mContext;
        private View.OnClickListener clickListener;



        public AnimalAdapter(List<CPMDevItem> pMData, Context pContext, View.OnClickListener clickListener) {
            mData = pMData;
            mContext = pContext;
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            // 部分情况下，adapter会调用getCount()方法去获取Item数量
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int pos) {
            return mData == null ? null : mData.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup paramGroup) {
            // 得到item的view
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_cpm_dev_list, paramGroup, false);
            View textViewDel = view.findViewById(R.id.textViewDel);
            TextView textViewTypeName = (TextView) view.findViewById(R.id.textViewTypeName);
            TextView textViewId = (TextView) view.findViewById(R.id.textViewId);
            TextView textViewPId = (TextView) view.findViewById(R.id.textViewPId);
            TextView textViewAreaId = (TextView) view.findViewById(R.id.textViewAreaId);

            CPMDevItem cpmDevItem = mData.get(pos);
            textViewTypeName.setText(cpmDevItem.type_name);
            // Numbers are concatenated into strings because `TextView.setText(int)` would treat
            // them as resource ids.
            textViewId.setText(""+cpmDevItem.id);
            textViewPId.setText(""+cpmDevItem.pid);
            textViewAreaId.setText(""+cpmDevItem.area_id);

            textViewDel.setTag(pos);
            textViewDel.setOnClickListener(clickListener);

            return view;
        }
    }
}
