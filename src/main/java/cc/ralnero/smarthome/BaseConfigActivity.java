/*
 * Base activity for configuration screens: it shows an up arrow in the action bar and routes the
 * results of three image-picking requests to private handlers. Each handler records the chosen
 * image in shared fields, either as a built-in icon index or as a bitmap from the camera or
 * gallery, and then calls an empty hook that subclasses override. The request codes below must be
 * the ones passed when the picker activities are started, or their results are never routed.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import cc.ralnero.smarthome.tool.ImageHelper;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;
import cc.ralnero.smarthome.tool.ToastHelper;

public class BaseConfigActivity extends BaseActivity {

    /**
     * These codes pick the branch in onActivityResult, so each must stay distinct.
     */
    public static final int REQUEST_SELECT_INTERNAL_IMAGE = 1;
    public static final int REQUEST_SELECT_GALLERY_IMAGE = 2;
    public static final int REQUEST_TAKE_A_PHOTO = 3;

    /**
     * Subclasses read these three fields in their hooks; isInternalImage says whether
     * internalImageIndex or externalBitmap holds the current choice.
     */
    protected int internalImageIndex;
    protected boolean isInternalImage = false;
    protected Bitmap externalBitmap = null;

    @Override
    protected void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results and unknown request codes fall through with no state change.
        if (resultCode == RESULT_OK) {
            // 选择图标
            if (requestCode == REQUEST_SELECT_INTERNAL_IMAGE) {

                onInternalImageIndexAquired(data);
                return;
            }
            // 选择相册
            if (requestCode == REQUEST_SELECT_GALLERY_IMAGE) {

                onGalleryImageAquired(data);
                return;
            }
            // 调用摄像头拍照
            if (requestCode == REQUEST_TAKE_A_PHOTO) {

                onPhotoAquired(data);
                return;
            }
        }
    }

    // ******************************************************************************************* CHECK ICON
    private void onInternalImageIndexAquired(Intent data) {

        // -1 is returned when the extra is missing, so it marks failure; any other value,
        // including other negatives, is accepted as an index.
        int index = data.getIntExtra("cc.ralnero.smarthome.EXTRA_INTERNAL_IMAGE_INDEX", -1);

        if(index != -1) {
            isInternalImage = true;
            internalImageIndex = index;
            onInternalImageReady();

        }else {
            ToastHelper.show(this, "未能获取应该内置图片");
        }
    }

    protected void onInternalImageReady() {}

    // ******************************************************************************************* CHECK PHOTO
    private void onPhotoAquired(Intent data) {

        // The camera result carries its image in the "data" extra.
        Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");

        if (imageBitmap != null) {

            // If sampling yields null, neither the hook nor a toast runs and isInternalImage keeps
            // its old value.
            externalBitmap = ImageHelper.sampleBitmap(imageBitmap, 322.0f, 212.0f);

            if (externalBitmap != null) {
                isInternalImage = false;
                onPhotoReady();
            }

        } else {
            ToastHelper.show(this, "未能获取相机照片");
        }
    }

    protected void onPhotoReady() {}

    // ******************************************************************************************* CHECK GALLERY IMAGE
    private void onGalleryImageAquired(Intent data) {

        Uri selectedImage = data.getData();

        // The same 322 by 212 size as the camera path is passed here, but as ints.
        externalBitmap = ImageHelper.sampleBitmapFromUri(this, selectedImage, 322, 212);
        if (externalBitmap != null) {

            isInternalImage = false;
            onGalleryImageReady();

        } else {
            ToastHelper.show(this, "未能获取画廊图片");
        }
    }

    protected void onGalleryImageReady() { }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();
        // Up arrow: give sound and vibration feedback, then close; other items return false so
        // other handlers may take them.
        if (id == android.R.id.home) {

            SoundAndVibrateUtils.soundAndVibrate(this);
            finish();

            return true;
        }
        return false;
    }
}
