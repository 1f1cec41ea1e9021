/*
 * Holds a fixed table of 29 area icon drawables and looks up a drawable id by its index, the same
 * way ResourceHelper does.
 */
package cc.ralnero.smarthome.res;

import cc.ralnero.smarthome.R;

public class ResourceIconHelper {
	
	private static final int[] internalImageArray = new int[] {R.drawable.icon_area_01, R.drawable.icon_area_02, R.drawable.icon_area_03, R.drawable.icon_area_04,
        R.drawable.icon_area_05, R.drawable.icon_area_06, R.drawable.icon_area_07, R.drawable.icon_area_08, R.drawable.icon_area_09,
        R.drawable.icon_area_10, R.drawable.icon_area_11, R.drawable.icon_area_12, R.drawable.icon_area_13, R.drawable.icon_area_14,
        R.drawable.icon_area_15, R.drawable.icon_area_16, R.drawable.icon_area_17, R.drawable.icon_area_18, R.drawable.icon_area_19,
        R.drawable.icon_area_20, R.drawable.icon_area_21, R.drawable.icon_area_22, R.drawable.icon_area_23, R.drawable.icon_area_24,
        R.drawable.icon_area_25, R.drawable.icon_area_26, R.drawable.icon_area_27, R.drawable.icon_area_28, R.drawable.icon_area_29
    };

    /**
     * Index n gives icon_area with number n+1, so 0 gives icon_area_01 and 28 gives icon_area_29.
     * A negative index or 29 and above returns -1.
     */
    public static int getInternalInamgeResId(int resId) {
        int ret = -1;
        int[] intArray = internalImageArray;
        int length = intArray.length;
        if (resId >= 0 && resId < length) {
            ret = intArray[resId];
        }
        return ret;
    }
    
    /**
     * Returns the table itself, not a copy, so changes to it affect getInternalInamgeResId.
     */
    public static int[] getInternalImageArray(){
		return internalImageArray;
	}
}
