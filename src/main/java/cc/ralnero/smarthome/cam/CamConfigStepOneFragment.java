/*
 * Runs step one of camera setup. A tap on the search button starts a background device search
 * through NetSdk, and the results fill a single-choice list. onListFetched drops devices whose IP
 * DeviceHelper already stores, keeps one entry per IP and refreshes the adapter. Picking a row
 * reveals the next menu item; pressing it packs the chosen device's serial number, IP and TCP port
 * into a bundle and raises GO_STEP_TWO through the listener.
 */
package cc.ralnero.smarthome.cam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.task.AsyncTaskResult;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.libra.sinvoice.LogHelper;
import com.xm.NetSdk;
import com.xm.SearchDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CamConfigStepOneFragment extends CamConfigBaseFragment implements AdapterView.OnItemClickListener{
    private TextView hint;
    private ListView deviveListView;
    private Button searchBtn;

    /**
     * Held from onPrepareOptionsMenu so row clicks and new search results can show or hide it; it
     * stays null until the menu is prepared.
     */
    private MenuItem nextMenuItem;

    /**
     * Backing list of the adapter; onListFetched clears and refills this same instance so the
     * adapter sees the changes.
     */
    private List<SearchDeviceInfo> items;
    private CamSelectionListAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cam_config_step_one_fragment, container, false);

        hint = (TextView)rootView.findViewById(R.id.hint);
        hint.setText("第一步：搜索设备");
        deviveListView = (ListView)rootView.findViewById(R.id.deviveListView);
        // Single choice lets getCheckedItemPosition in onOptionsItemSelected identify the picked
        // device.
        deviveListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        deviveListView.setOnItemClickListener(this);
        deviveListView.setSelector(R.drawable.gridview_bg);
        items = new ArrayList<SearchDeviceInfo>();
        adapter = new CamSelectionListAdapter(getActivity(), items);
        deviveListView.setAdapter(adapter);
        searchBtn = (Button)rootView.findViewById(R.id.search_btn);
        // Each click builds fresh default parameters and a new task, since an AsyncTask can
        // execute only once.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchParams p = new SearchParams();
                SearchTask task = new SearchTask(getActivity());
                task.execute(p);
            }
        });
        return rootView;
    }
    /**
     * Runs on the UI thread from onPostExecute, and a null array leaves the current list
     * untouched. The previous choice is cleared and the next item hidden because row positions
     * change. The search array is allocated with p.size slots, so any slot left unset is null and
     * is skipped. A later entry for an IP overwrites an earlier one, and the HashMap leaves row
     * order unspecified. Example: A and B on IP x plus C on IP y, with y already stored, yield the
     * single row B.
     */
    private void onListFetched(SearchDeviceInfo[] infoArray) {
        if (infoArray != null) {
            items.clear();
            deviveListView.clearChoices();
            if (nextMenuItem != null) {
                nextMenuItem.setVisible(false);
            }
            // skip devices whose IP is already configured; deduplicate by IP
            Set<String> ipSet = DeviceHelper.queryCamDeviceIpSet();
            Map<String, SearchDeviceInfo> map = new HashMap<String, SearchDeviceInfo>();
            for (int i = 0; i < infoArray.length; i++) {
                SearchDeviceInfo searchDeviceInfo = infoArray[i];
                if (searchDeviceInfo != null) {
                    if (!ipSet.contains(searchDeviceInfo.HostIP)) {
                        map.put(searchDeviceInfo.HostIP, searchDeviceInfo);
                    }
                }
            }
            for (Iterator<Map.Entry<String, SearchDeviceInfo>> it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, SearchDeviceInfo> entry = it.next();
                SearchDeviceInfo info = entry.getValue();
                items.add(info);
            }
            adapter.notifyDataSetChanged();
            // An empty list after filtering, including when every found device is already
            // configured, gets a toast instead of staying silently blank.
            if (items.isEmpty()) {
                ToastHelper.show(getActivity(), "搜索完成，未发现可配置设备");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cam_config_step_one_page, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reads the checked row and forwards its identity to step two; the keys come from step
        // two's constants so both sides agree.
        if (item.getItemId() == R.id.next) {
            if (deviveListView != null && items != null) {
                int index = deviveListView.getCheckedItemPosition();
                SearchDeviceInfo searchDeviceInfo = items.get(index);
                Bundle b = new Bundle();
                b.putString(CamConfigStepTwoFragment.EXTRA_SERIAL_NUM, searchDeviceInfo.sSn);
                b.putString(CamConfigStepTwoFragment.EXTRA_IP, searchDeviceInfo.HostIP);
                b.putInt(CamConfigStepTwoFragment.EXTRA_PORT, searchDeviceInfo.TCPPort);
                listener.onCamConfigEvent(CamConfigEvent.GO_STEP_TWO, b);
                LogHelper.i("", "");
            }
        }
        // Returns true for every item, marking each selection as handled here.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Takes the first item of the inflated menu as the next button and hides it until a row is
        // picked.
        nextMenuItem = menu.getItem(0);
        if (nextMenuItem != null) {
            nextMenuItem.setVisible(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any row click enables going on; the checked position itself is read only when next is
        // pressed.
        if (nextMenuItem != null) {
            nextMenuItem.setVisible(true);
        }
        LogHelper.i("", "");
    }


    /**
     * Arguments for NetSdk.SearchDevice: array capacity, search time in milliseconds (5 * 1000 = 5
     * seconds) and the flag passed as its last argument.
     */
    private static class SearchParams {
        public int size;
        public int searchTime;
        public boolean bMactoSerial;

        public SearchParams() {
            size = 10;
            searchTime = 5 * 1000;
            bMactoSerial = true;
        }
    }

    /**
     * Performs the search off the UI thread and reports back through onListFetched; progress
     * values only show and close a non-cancelable dialog rather than carry a percentage.
     */
    private class SearchTask extends AsyncTask<SearchParams, Integer, AsyncTaskResult> {
        private static final int PGS_START = 1;
        private static final int PGS_OVER = 2;

        /**
         * These codes go into AsyncTaskResult and are checked in onPostExecute.
         */
        public static final int RESULT_OK = 2;
        public static final int RESULT_FAILED = 3;

        private ProgressDialog dialog;
        private Activity context;

        public SearchTask(Activity context) {
            this.context = context;
            dialog = new ProgressDialog(this.context);
            dialog.setCancelable(false);
        }

        @Override
        protected AsyncTaskResult doInBackground(SearchParams... searchParams) {
            // PGS_START shows the dialog on the UI thread before the blocking search call.
            publishProgress(PGS_START);
            NetSdk mNetSdk = NetSdk.getInstance();
            // Without an SDK instance the task ends as a failure before any search.
            if (mNetSdk == null) {
                return new AsyncTaskResult(RESULT_FAILED);
            }
            SearchParams p = searchParams[0];
            // The array is sized to p.size (10 by default), and the same p.size is passed to the
            // SDK as its length.
            SearchDeviceInfo[] infoArray = new SearchDeviceInfo[p.size];
            mNetSdk.SearchDevice(infoArray, p.size, p.searchTime, p.bMactoSerial);
            // The array travels as the result content and is cast back in onPostExecute.
            return new AsyncTaskResult(RESULT_OK, "", infoArray);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            switch (values[0]) {
                case PGS_START:
                    dialog.setMessage("搜索设备中...");
                    dialog.show();
                    break;
                case PGS_OVER:
                    dialog.cancel();
                    break;
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult result) {
            super.onPostExecute(result);
            // PGS_OVER closes the dialog whether the search failed or succeeded.
            publishProgress(PGS_OVER);
            if (result.code == RESULT_FAILED) {
                ToastHelper.show(context, "搜索失败，请检查网络");
            } else {
                onListFetched((SearchDeviceInfo[])result.content);
            }
        }
    }

}
