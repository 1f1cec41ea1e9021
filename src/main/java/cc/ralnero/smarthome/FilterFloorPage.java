/*
 * Shows each distinct floor found among the stored areas, highest first, and finishes with the
 * picked floor as the result. Floors from AreaDb are de-duplicated through a HashSet, sorted by
 * number, and copied into the lists array that backs both the adapter and the item click handler.
 * Picking a row returns that floor's name under the key "floor". Tapping the all-floors text
 * returns an empty name instead.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.db.AreaDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class FilterFloorPage extends BaseActivity {

    private ActionBar mActionBar;

    private TextView textAllFloor;
    private ListView listViewFloor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_floor_page);

        mActionBar = getSupportActionBar();
        mActionBar.setTitle("选择楼层");

        textAllFloor = (TextView) findViewById(R.id.textAllFloor);
        listViewFloor = (ListView) findViewById(R.id.listViewFloor);

        HashSet<String> hashSet = new HashSet<String>();
        // The set removes repeated floor names, so the loop direction has no effect on the result.
        ArrayList<AreaItem> areaItems = AreaDb.queryAreaItems();
        for (int i = areaItems.size() - 1; i >= 0; i--) {
            hashSet.add(areaItems.get(i).getFloor());
        }

        ArrayList<String> arrayList = new ArrayList<String>();

        for (String string : hashSet) {
            arrayList.add(string);
        }

        // Highest floor first
        Collections.sort(arrayList, new Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                // Each floor name must be digits once every "F" is removed, otherwise parseInt
                // throws; for example "12F" becomes 12. Comparing numbers rather than strings
                // sorts "1F", "10F", "2F" as 10F, 2F, 1F, where string order would give 2F, 10F,
                // 1F. Names with the same number, such as "1F" and "01F", stay distinct entries.
                int aPixels = Integer.parseInt(left.replace("F", ""));
                int bPixels = Integer.parseInt(right.replace("F", ""));

                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                // 如果 bPixels 等于 aPixels 则按原顺序排列
                return 0;
            }
        });

        // The set's size equals the list's, since the list was filled from the set.
        lists = new String[hashSet.size()];

        for (int i = 0; i < arrayList.size(); i++) {
            lists[i] = arrayList.get(i);
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_1, lists);

        listViewFloor.setAdapter(arrayAdapter);
        listViewFloor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The position indexes lists directly because the adapter was built from that same
                // array.
                close(lists[position]);
            }
        });
        textAllFloor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close("");
            }
        });
    }

    /**
     * Kept as a field so the click listener can read it after onCreate returns.
     */
    String[] lists;

    /**
     * Delivers floorName under the key "floor" with RESULT_OK and closes the page; both the list
     * rows and the all-floors text end here.
     */
    public void close(String floorName) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("floor", floorName);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
