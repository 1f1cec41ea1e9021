package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.ralnero.smarthome.model.AreaGroupModel;
import cc.ralnero.smarthome.tool.SharedPreferencesUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出 "AREA_GROUP_DATA" 中保存的区域组，点击编辑，菜单添加，都交给 AreaGroupEditPage。
 */
public class AreaGroupManagePage extends BaseActivity {
    private static final int REQUEST_CODE = 1002;
    private List<AreaGroupModel> areaGroupModelsList = new ArrayList<>();
    private ArrayAdapter<AreaGroupModel> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_group_manage_page);
        getSupportActionBar().setTitle("区域组");

        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<AreaGroupModel>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, areaGroupModelsList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                AreaGroupModel model = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(model.areaName);
                ((TextView) view.findViewById(android.R.id.text2)).setText("区域：" + model.areaIds);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                soundAndVibrate();
                Intent intent = new Intent(mContext, AreaGroupEditPage.class);
                intent.putExtra("AREA_GROUP_DATA", areaGroupModelsList.get(position));
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        loadAreaGroups();
    }

    private void loadAreaGroups() {
        areaGroupModelsList.clear();
        String dataJson = SharedPreferencesUtil.getInstance(mContext).getSP("AREA_GROUP_DATA");
        if (!TextUtils.isEmpty(dataJson)) {
            List<AreaGroupModel> temp = new Gson().fromJson(dataJson, new TypeToken<List<AreaGroupModel>>(){}.getType());
            if (temp != null) {
                areaGroupModelsList.addAll(temp);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.area_group_manage_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            soundAndVibrate();
            startActivityForResult(new Intent(mContext, AreaGroupEditPage.class), REQUEST_CODE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AreaGroupEditPage 保存后直接关闭，不设结果，所以返回时总是重新读取。
        if (requestCode == REQUEST_CODE) {
            loadAreaGroups();
        }
    }
}
