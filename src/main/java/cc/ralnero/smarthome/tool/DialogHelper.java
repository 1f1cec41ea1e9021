/*
 * Starts image-picking flows from an Activity and returns each result to that Activity's
 * onActivityResult with a request code. The codes are 1 for the built-in image page, 2 for the
 * system picker and 3 for the camera. The caller has to handle each code it may receive.
 */
package cc.ralnero.smarthome.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.provider.MediaStore;

import cc.ralnero.smarthome.InternalImageSelectionPage;

public class DialogHelper{
	/**
	 * Opens the system image picker directly, using request code 2 as the dialog's second item
	 * does, so one result branch can serve both.
	 */
	public static void buildImageSelection(final Activity context) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		context.startActivityForResult(photoPickerIntent, 2);
	}

	public static AlertDialog buildImageSelectionDialog(final Activity context) {

		// The order of these items sets the index passed as which, so 0, 1 and 2 map to codes 1, 2
		// and 3; reordering them changes the code each item sends.
		String[] singleChoice = { "应用内置图片", "手机内图片", "拍一张" };
		return new AlertDialog.Builder(context).setItems(singleChoice, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sound and vibration feedback plays before the chosen picker is launched.
				SoundAndVibrateUtils.soundAndVibrate(context);
				switch (which) {
				case 0:
					Intent i = new Intent(context, InternalImageSelectionPage.class);
					context.startActivityForResult(i, 1);
					break;
				case 1:
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					context.startActivityForResult(photoPickerIntent, 2);
					break;
				case 2:
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					context.startActivityForResult(cameraIntent, 3);
					break;
				}
			}
		}).setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cancel button gives the same feedback and then lets the dialog close.
				SoundAndVibrateUtils.soundAndVibrate(context);
			}
		}).setTitle("选择图片来源").create();
	}
}
