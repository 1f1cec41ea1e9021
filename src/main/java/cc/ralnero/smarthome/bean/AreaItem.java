/*
 * Describes one room or zone: id, name, floor, status flags and an icon. The icon comes either
 * from a built-in drawable picked by index or from a named image file. The isInternalImage flag
 * chooses the source; the constructor used sets it first, and it can be changed later. getIcon
 * loads the bitmap on first call and caches it in a transient field, and both grayscale accessors
 * work from that icon. Because the bitmaps are transient, a deserialized instance starts with them
 * null and rebuilds them on demand.
 */
package cc.ralnero.smarthome.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.res.FileHelper;
import cc.ralnero.smarthome.res.ResourceHelper;
import cc.ralnero.smarthome.tool.ImageHelper;

import java.io.Serializable;

public class AreaItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * A public flag separate from the private chosen field; no code in this class reads it.
     */
    public boolean selected;
    private int id;
    private String name;
    private String floor;
    private String externalImageName;
    private int internalImageIndex;
    private boolean isInternalImage;
    private boolean noDisturb = false;
    private boolean hasLightOn = false;
    private transient Bitmap grayscaleBitmap = null;

    private transient Bitmap iconBitmap = null;
    
    private Object extinfo;

    /**
     * Selects a built-in image by index; externalImageName stays null.
     */
    public AreaItem(int id, String name, String floor, int internalImageIndex) {
        this.id = id;
        this.name = name;
        this.floor = floor;
        this.internalImageIndex = internalImageIndex;
        this.isInternalImage = true;
    }

    /**
     * Selects an image file by name; internalImageIndex stays 0.
     */
    public AreaItem(int id, String name, String floor, String externalImageName) {
        this.id = id;
        this.name = name;
        this.floor = floor;
        this.externalImageName = externalImageName;
        this.isInternalImage = false;
    }

    public String getFloor() {
        return this.floor;
    }
    public void setFloor(String floor) {
        this.floor = floor;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNoDisturb() {
        return this.noDisturb;
    }

    public void setNoDisturb(boolean noDisturb) {
        this.noDisturb = noDisturb;
    }

    public boolean hasLightOn() {
        return this.hasLightOn;
    }

    public void setHasLightOn(boolean hasLightOn) {
        this.hasLightOn = hasLightOn;
    }

    private boolean hasLight = false;

    public void setHasLight(boolean hasLight) {
        this.hasLight = hasLight;
    }

    public boolean hasLight() {
        return hasLight;
    }

    /**
     * Built once and cached. The source image is the one returned by getIcon.
     */
    @Deprecated
    public synchronized Bitmap getGrayscaleBitmap() {
        // Built once per instance. If getIcon yields null, nothing is cached and the next call
        // tries again.
        if (grayscaleBitmap == null) {
            Bitmap bitmap = getIcon();
            if (bitmap != null) {
                this.grayscaleBitmap = ImageHelper.getGrayscale_ColorMatrixColorFilter(bitmap);
            }
        }
        return this.grayscaleBitmap;
    }

    public Bitmap getIcon() {
        if (iconBitmap == null) {
            // Maps the index to a drawable resource id, loads that drawable through the
            // application context and converts it to a bitmap.
            if (isInternalImage()) {
                int id = ResourceHelper.getInternalInamgeResId(this.getInternalImageindex());
                Drawable drawable = AppContext.getInstace().getApplicationContext().getResources().getDrawable(id);
                iconBitmap = ImageHelper.drawableToBitmap(drawable);
            }else {
                // If loading by file name yields null, the field stays null and every later call
                // retries the load.
                String fileName = this.getExternalImageName();
                iconBitmap = FileHelper.fetchBitmap(fileName);
            }
        }
        return iconBitmap;
    }
    
    /**
     * Unlike getGrayscaleBitmap, this builds a new grayscale bitmap on every call and keeps no
     * copy. It returns null when there is no icon.
     */
    public Bitmap getGrayscaleIcon() {
        Bitmap bm = getIcon();
        if (bm != null) {
            return ImageHelper.getGrayscale_ColorMatrixColorFilter(bm);
        }
        return null;
    }

    private boolean chosen = false;

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    /**
     * Changing the source does not clear a cached icon, so once a bitmap has been loaded getIcon
     * keeps returning it.
     */
    public void setIsInternalImage(boolean internalImage) {
        this.isInternalImage = internalImage;
    }

    public boolean isInternalImage() {
        return isInternalImage;
    }

    public void setExternalImageName(String name) {
        this.externalImageName = name;
    }

    public String getExternalImageName() {
        return externalImageName;
    }

    public void setInternalImageIndex(int index) {
        this.internalImageIndex = index;
    }

    public int getInternalImageindex() {
        return internalImageIndex;
    }

}
