package cc.ralnero.smarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ralnero.smarthome.bean.SceneItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.Scene;
import cc.ralnero.smarthome.res.FileHelper;
import cc.ralnero.smarthome.res.ResourceHelper;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The scenes kept on this phone (ContainerPage position 2, and the whole of ScenePage). A tap runs
 * the scene on the gateway, a long press offers modify or delete, and the action bar item creates
 * one. SceneConfigPage answers RESULT_OK after a save, which reloads the grid.
 */
public class SceneFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private static final int REQUEST_CODE_SCENE_CREATE = 1;
    private static final int REQUEST_CODE_SCENE_MODIFY = 2;

    private List<SceneItem> sceneItems = new ArrayList<>();
    private SceneGridAdapter adapter;

    public SceneFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scene_fragment, container, false);
        GridView gridView = (GridView) rootView.findViewById(R.id.sceneGrid);
        adapter = new SceneGridAdapter();
        gridView.setSelector(R.drawable.gridview_bg);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        refresh();
        return rootView;
    }

    private void refresh() {
        sceneItems.clear();
        sceneItems.addAll(Scene.getSceneItemsByOrder());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, R.id.createScene, 0, "新建场景").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.createScene) {
            soundAndVibrate();
            IntentHelper.goSceneConfigPageForCreate(this, REQUEST_CODE_SCENE_CREATE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        soundAndVibrate();
        SceneItem sceneItem = sceneItems.get(position);
        Command.ctlScene(sceneItem.getId(), sceneItem.getActionList());
        ToastHelper.show(getActivity(), "执行场景：" + sceneItem.getName());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        soundAndVibrate();
        final SceneItem sceneItem = sceneItems.get(position);
        String[] items = {"修改场景", "删除场景"};
        new AlertDialog.Builder(getActivity()).setTitle(sceneItem.getName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        soundAndVibrate();
                        if (which == 0) {
                            IntentHelper.goSceneConfigPageForModify(SceneFragment.this,
                                    REQUEST_CODE_SCENE_MODIFY, sceneItem.getId());
                        } else {
                            Scene.removeScene(sceneItem.getId());
                            refresh();
                        }
                    }
                }).setNegativeButton("取消", null).show();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_CODE_SCENE_CREATE || requestCode == REQUEST_CODE_SCENE_MODIFY)
                && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    private class SceneGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sceneItems.size();
        }

        @Override
        public Object getItem(int position) {
            return sceneItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return sceneItems.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_grid_item, parent, false);
            }
            SceneItem sceneItem = sceneItems.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            if (sceneItem.isInternalImage()) {
                icon.setImageResource(ResourceHelper.getInternalInamgeResId(sceneItem.getInternalImageindex()));
            } else {
                icon.setImageBitmap(FileHelper.fetchBitmap(sceneItem.getExternalImageName()));
            }
            ((TextView) convertView.findViewById(R.id.title)).setText(sceneItem.getName());
            return convertView;
        }
    }
}
