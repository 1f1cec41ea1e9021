/*
 * Lists the saved alarm I/O entries from the IO_SETTING_DATA preference and lets the user delete
 * them one by one. The list is read once in onCreate and shared by reference with the adapter.
 * Each delete removes the row by its tagged position, writes the remaining list back as JSON and
 * refreshes the view, so AlarmDevicePage sees the change when it reloads on resume.
 */
package cc.ralnero.smarthome;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import cc.ralnero.smarthome.bean.IOSetModel;
import cc.ralnero.smarthome.tool.SharedPreferencesUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索报警控制
 */

public class AlarmDeviceSearchPage extends BaseActivity {

    private ActionBar mActionBar;
    private ListView listView;
    private View.OnClickListener clickListener;
    private MyBaseAdapter adapter;
    /**
     * Filled only in onCreate; the adapter holds this same reference.
     */
    List<IOSetModel> list = new ArrayList<>();
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_device_search_page);

        String dataJson = SharedPreferencesUtil.getInstance(mContext).getSP("IO_SETTING_DATA");
        // With no stored JSON the page shows an empty list.
        if (!TextUtils.isEmpty(dataJson)) {
            List<IOSetModel> temp = gson.fromJson(dataJson, new TypeToken<List<IOSetModel>>() {
            }.getType());
            list.addAll(temp);
        }
        initActionbar();
        listView = (ListView) findViewById(R.id.listView);
        adapter = new MyBaseAdapter(mContext, list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Removing by index shifts later rows up; notifyDataSetChanged makes getView retag every
        // visible delete button, so each tag matches the row's current position. Saving right away
        // keeps the preference in step, e.g. deleting row 1 of three stores the former rows 0 and
        // 2.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int positon = (int) v.getTag();
                list.remove(positon);
                SharedPreferencesUtil.getInstance(mContext).putSP("IO_SETTING_DATA", gson.toJson(list));
                adapter.notifyDataSetChanged();
            }
        };
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("报警控制");
    }


    /**
     * Same row naming as AlarmDevicePage's adapter, with a delete button in place of the on/off
     * buttons.
     */
    public class MyBaseAdapter extends BaseAdapter {

        private List<IOSetModel> list;
        private Context context = null;

        public MyBaseAdapter(Context context, List<IOSetModel> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_layout_alarm_device_search, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            IOSetModel ios = list.get(position);
            String name = "";
            String ioName = "位置 ： ";
            // An entry with number1 and number2 both 6 shows "位置 ： I/O1I/O2" and io2 as its name;
            // with neither, it shows 未命名.
            if (ios.number1 == 6) {
                ioName += "I/O1";
                name = ios.io1;
            }
            if (ios.number2 == 6) {
                ioName += "I/O2";
                name = ios.io2;
            }
            if (TextUtils.isEmpty(name)) {
                name = "未命名";
            }

            viewHolder.buttonPosition.setText(ioName);
            viewHolder.buttonName.setText(name);

            // Retagged on every bind because recycled rows move between positions.
            viewHolder.buttonDel.setTag(position);
            viewHolder.buttonDel.setOnClickListener(clickListener);
            return convertView;
        }

        class ViewHolder {
            Button buttonName;
            Button buttonPosition;
            Button buttonDel;

            public ViewHolder(View convertView) {
                buttonName = (Button) convertView.findViewById(R.id.buttonName);
                buttonPosition = (Button) convertView.findViewById(R.id.buttonPosition);
                buttonDel = (Button) convertView.findViewById(R.id.buttonDel);
            }
        }
    }
}
