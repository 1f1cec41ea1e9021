/*
 * Shows every internal image in a grid and returns the tapped one's index to the caller. onCreate
 * pairs each resource id from ResourceHelper.getInternalImageArray with its array position in an
 * InternalImageItem, hands the list to InternalImageListAdapter and registers the page as the
 * grid's click listener. onItemClick plays the sound and vibration feedback, looks up the item at
 * the clicked position and finishes with RESULT_OK and that index.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cc.ralnero.smarthome.adpter.InternalImageListAdapter;
import cc.ralnero.smarthome.bean.InternalImageItem;
import cc.ralnero.smarthome.res.ResourceHelper;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 供用户选择内部图片的活动窗口
 */

public class InternalImageSelectionPage extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Same key string as the icon picker's constant, so a caller reads the result the same way
     * from either page.
     */
    public static final String EXTRA_INTERNAL_IMAGE_INDEX = "cc.ralnero.smarthome.EXTRA_INTERNAL_IMAGE_INDEX";

    private GridView gridView;
    private InternalImageListAdapter adapter;
    private List<InternalImageItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_image_selection_page);
        //取得控件
        gridView = (GridView) findViewById(R.id.imageGrid);
        //初始化数据集
        items = new ArrayList<>();
        int []resIds = ResourceHelper.getInternalImageArray();    //取得所有前景图片的Id
        for(int i=0;i<resIds.length;++i) {
            // Index i always pairs with resIds[i]; the first image carries index 0.
            items.add(new InternalImageItem(i,resIds[i]));
        }
        //初始化Adapter
        adapter = new InternalImageListAdapter(this,items);
        //设置点击效果
        gridView.setSelector(R.drawable.gridview_bg);
        //绑定数据集
        gridView.setAdapter(adapter);
        //设置窗口监听
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //播放音效和震动
        SoundAndVibrateUtils.soundAndVibrate(this);

        //取得选中的图片数据对象
        InternalImageItem item = items.get(position);
        //取得该图片下标
        int chosenInternalImageIndex = item.getInternalImageIndex();
        //封装返回Intent，并设置返回结果
        Intent data = new Intent();
        data.putExtra(EXTRA_INTERNAL_IMAGE_INDEX, chosenInternalImageIndex);
        // RESULT_OK with the index extra is delivered to the caller after finish().
        setResult(RESULT_OK, data);
        //结束Activity
        finish();
    }

    @Override
    protected void initActionBar() {
        //调用父类方法
        super.initActionBar();
        //设置Title
        getSupportActionBar().setTitle("选择图片");
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        // This picker asks BaseActivity for no network status bar.
        return false;
    }
}
