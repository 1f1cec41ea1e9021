/*
 * Creates or edits one area group, a named set of area ids with an icon, kept in a JSON list under
 * the preference key AREA_GROUP_DATA. When the intent carries an AreaGroupModel under that key,
 * the fields start from it; otherwise the internal image index defaults to 2. The area button
 * opens AreaManageSettingPage with the current ids and takes back its selection. The icon frame
 * opens the image dialog, whose callbacks refresh the preview. Save validates the input, merges it
 * into the stored list by group name, writes the list back and finishes.
 */
package cc.ralnero.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ralnero.smarthome.model.AreaGroupModel;
import cc.ralnero.smarthome.res.FileHelper;
import cc.ralnero.smarthome.res.ResourceHelper;
import cc.ralnero.smarthome.tool.DialogHelper;
import cc.ralnero.smarthome.tool.SharedPreferencesUtil;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AreaGroupEditPage extends BaseConfigActivity {
    /**
     * Request code for AreaManageSettingPage; onActivityResult accepts a selection only under it.
     */
    private static final int REQUEST_CODE = 1001;
    private EditText nameEditText;
    private ImageView iconImage;
    private ImageView iconFrame;
    private TextView textViewAreaIds;
    /**
     * Space-separated area ids as returned by AreaManageSettingPage, e.g. "2 5"; empty until a
     * group is loaded or a selection comes back.
     */
    private String areaIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_group_edit_page);
        getSupportActionBar().setTitle("\u7f16\u8f91\u533a\u57df\u7ec4");

        areaIds = "";
        findViewById(R.id.buttonArea).setOnClickListener(this);
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        textViewAreaIds = (TextView) findViewById(R.id.textViewAreaIds);
        iconImage = (ImageView) findViewById(R.id.iconImage);
        iconFrame = (ImageView) findViewById(R.id.iconFrame);
        iconFrame.setOnClickListener(this);
        if(getIntent().hasExtra("AREA_GROUP_DATA")){
            AreaGroupModel model = (AreaGroupModel)getIntent().getSerializableExtra("AREA_GROUP_DATA");
            areaIds = model.areaIds;
            nameEditText.setText(model.areaName);
            textViewAreaIds.setText(areaIds);
            iconImage.setImageBitmap(model.getIcon());
            // Holding the loaded icon as the external bitmap lets an unchanged group pass the
            // image check at save time.
            externalBitmap = model.getIcon();
        }else{
            // default setting image index for area group.
            internalImageIndex = 2;
        }
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        switch (view.getId()){
            case R.id.buttonArea:
                Intent intent = new Intent(mContext, AreaManageSettingPage.class);
                intent.putExtra("AREA_IDS", areaIds);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.iconFrame:
                DialogHelper.buildImageSelectionDialog(this).show();
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.area_group_save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.save) {
            soundAndVibrate();
            String name = nameEditText.getText().toString().trim();
            // Each failed check shows a toast and returns false, leaving the page open with its
            // input intact.
            if(TextUtils.isEmpty(name)){
                ToastHelper.show(mContext, "\u8bf7\u5148\u8f93\u5165\u533a\u57df\u7ec4\u540d\u79f0\uff01");
                return false;
            }
            // Non-empty ids mean at least two areas here, since AreaManageSettingPage only returns
            // a selection of two or more.
            if(TextUtils.isEmpty(areaIds)){
                ToastHelper.show(mContext, "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e24\u4e2a\u533a\u57df\uff01");
                return false;
            }

            if(!isInternalImage && externalBitmap == null){
                ToastHelper.show(this, "未选择任何图片");
                return false;
            }

            List<AreaGroupModel> areaGroupModelsList = new ArrayList<>();
            Gson gson = new Gson();
            String dataJson = SharedPreferencesUtil.getInstance(mContext).getSP("AREA_GROUP_DATA");
            if(!TextUtils.isEmpty(dataJson)){
                // fromJson can yield null, e.g. for stored JSON null, so an empty list is put in
                // its place before use.
                areaGroupModelsList = gson.fromJson(dataJson, new TypeToken<List<AreaGroupModel>>(){}.getType());
                if(areaGroupModelsList == null) {
                    areaGroupModelsList = new ArrayList<>();
                }
            }

            // The name is the key: every stored group whose name equals the entered one is
            // updated, and count records whether any matched, so a renamed group is added as a new
            // entry while the old one stays.
            int count = 0;
            for(AreaGroupModel areaGroupModel : areaGroupModelsList){
                if(areaGroupModel.areaName.equals(name)){
                    areaGroupModel.areaIds = areaIds;
                    if (isInternalImage) {
                        areaGroupModel.setInternalImageIndex(internalImageIndex);
                    } else if (externalBitmap != null) {
                        // The bitmap is written as a PNG under a fresh file name, and that name is
                        // recorded only if the write succeeds; otherwise the group's image name is
                        // left as it was.
                        String imageName = FileHelper.getAvalialeExternalImageFileName();
                        if(FileHelper.saveBitmapAsPng(externalBitmap, imageName)) {
                            areaGroupModel.setExternalImageName(imageName);
                        }
                    }
                    count++;
                }
            }
            if(count == 0){
                AreaGroupModel model = new AreaGroupModel();
                model.areaIds = areaIds;
                model.areaName = name;
                if (isInternalImage) {
                    model.setInternalImageIndex(internalImageIndex);
                } else if(externalBitmap != null) {
                    String imageName = FileHelper.getAvalialeExternalImageFileName();
                    if(FileHelper.saveBitmapAsPng(externalBitmap, imageName)) {
                        model.setExternalImageName(imageName);
                    }
                }
                areaGroupModelsList.add(model);
            }

            // The whole list is serialized and overwritten in one write, which AreaFragment reads
            // again on its next refresh.
            SharedPreferencesUtil.getInstance(mContext)
                    .putSP("AREA_GROUP_DATA", gson.toJson(areaGroupModelsList));
            // finish does not return, so the call still falls through to the base handler.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    // receive result from AreaManageSettingPage and put selected items to textViewAreaIds.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK){
            // Trimming drops the trailing space that AreaManageSettingPage appends after each id.
            areaIds = data.getStringExtra("AREA_IDS").trim();
            textViewAreaIds.setText(areaIds);
        }
    }

    /**
     * Image callbacks from the base class: the internal one maps the index to a drawable, and the
     * photo and gallery ones show the bitmap already held in externalBitmap.
     */
    @Override
    protected void onInternalImageReady() {
        iconImage.setImageResource(ResourceHelper.getInternalInamgeResId(internalImageIndex));
    }

    @Override
    protected void onPhotoReady() {
        iconImage.setImageBitmap(externalBitmap);
    }

    @Override
    protected void onGalleryImageReady() {
        iconImage.setImageBitmap(externalBitmap);
    }

}
