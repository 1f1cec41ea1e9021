/*
 * Pairs a built-in image index with its drawable resource id, both fixed at construction. It also
 * holds a mutable chosen flag that starts false.
 */
package cc.ralnero.smarthome.bean;

public class InternalImageItem {
    private final int internalImageIndex;
    private final int imageResId;
    
    private boolean chosen = false;
    
    public InternalImageItem(int internalImageIndex, int imageResId) {
        this.internalImageIndex = internalImageIndex;
        this.imageResId = imageResId;
    }
    
    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    public int getInternalImageIndex() {
        return internalImageIndex;
    }

    public int getImageResId() {
        return imageResId;
    }
}
