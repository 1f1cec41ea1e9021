/*
 * Serializable description of an area group whose icon comes either from a bundled drawable,
 * chosen by index, or from an external image file. The two image setters also flip
 * isInternalImage, so whichever was called last decides which source getIcon uses.
 */
package cc.ralnero.smarthome.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.res.FileHelper;
import cc.ralnero.smarthome.res.ResourceHelper;
import cc.ralnero.smarthome.tool.ImageHelper;

import java.io.Serializable;

public class AreaGroupModel implements Serializable {

	private String externalImageName;
	private boolean isInternalImage;
	private int internalImageIndex;
	public String areaIds;
	public String areaName;

	public void setInternalImageIndex(int internalImageIndex) {
		this.internalImageIndex = internalImageIndex;
		isInternalImage = true;
	}

	public int getInternalImageIndex() {
		return internalImageIndex;
	}

	public void setExternalImageName(String externalImageName) {
		this.externalImageName = externalImageName;
		isInternalImage = false;
	}

	public String getExternalImageName() {
		return externalImageName;
	}

	/**
	 * Returns null when the model uses an external image but has no file name set.
	 */
	public Bitmap getIcon() {
		Bitmap iconBitmap = null;
		if (isInternalImage) {
			int id = ResourceHelper.getInternalInamgeResId(internalImageIndex);
			Drawable drawable = AppContext.getInstace().getApplicationContext()
					.getResources().getDrawable(id);
			iconBitmap = ImageHelper.drawableToBitmap(drawable);
		} else {
			if (!TextUtils.isEmpty(externalImageName)) {
				String fileName = externalImageName;
				iconBitmap = FileHelper.fetchBitmap(fileName);
			}
		}
		return iconBitmap;
	}

	/**
	 * Sets the flag without touching either image field, so it can point getIcon at a source that
	 * was never set.
	 */
	public void setIsInternalImage(boolean isInternalImage) {
		this.isInternalImage = isInternalImage;
	}

	public boolean isInternalImage() {
		return isInternalImage;
	}

}
