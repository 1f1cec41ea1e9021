/*
 * Holds a fixed table of drawable ids: twelve area icons at indices 0 to 11, then eleven scene
 * icons at 12 to 22. It looks up a drawable id by its index.
 */
package cc.ralnero.smarthome.res;

import cc.ralnero.smarthome.R;

public class ResourceHelper {
	private static final int[] internalImageArray = new int[] {
			R.drawable.area_default_icon_vestibule,
			R.drawable.area_default_icon_parlor,
			R.drawable.area_default_icon_dinner_room,
			R.drawable.area_default_icon_hallway,
			R.drawable.area_default_icon_washroom,
			R.drawable.area_default_icon_study_room,
			R.drawable.area_default_icon_playroom,
			R.drawable.area_default_icon_balcony,
			R.drawable.area_default_icon_master_bedroom,
			R.drawable.area_default_icon_secondary_bedroom,
			R.drawable.area_default_icon_guest_room,
			R.drawable.area_default_icon_leisure_room,

			R.drawable.scene_default_ic_1,
			R.drawable.scene_default_ic_2,
			R.drawable.scene_default_ic_3,
			R.drawable.scene_default_ic_4,
			R.drawable.scene_default_ic_5,
			R.drawable.scene_default_ic_6,
			R.drawable.scene_default_ic_7,
			R.drawable.scene_default_ic_8,
			R.drawable.scene_default_ic_9,
			R.drawable.scene_default_ic_10,
			R.drawable.scene_default_ic_11
			};

	/**
	 * Returns -1 for any index outside the table. For example, 5 gives the study-room icon, 12
	 * gives scene_default_ic_1, and 23 gives -1.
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
	 * Returns the table itself, so writes to the returned array change later lookups.
	 */
	public static int[] getInternalImageArray(){
		return internalImageArray;
	}

}
