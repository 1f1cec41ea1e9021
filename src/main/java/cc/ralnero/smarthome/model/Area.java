/*
 * Static facade over AreaDb, LightDb, DeviceHelper and FileHelper for reading and editing areas.
 * Most queries pass straight to AreaDb. getHasDeviceAreaItems filters the full area list through
 * per-device DeviceHelper queries, and the two updateAreaItem methods keep the database row and
 * its image file in step. The instance method interpret lets Area serve as an AreaNameInterpreter.
 */
package cc.ralnero.smarthome.model;

import android.graphics.Bitmap;
import android.util.SparseArray;

import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.CPMItem;
import cc.ralnero.smarthome.bean.CurtainItem;
import cc.ralnero.smarthome.bean.LightItem;
import cc.ralnero.smarthome.bean.MusicItem;
import cc.ralnero.smarthome.bean.VenItem;
import cc.ralnero.smarthome.bean.WindowsItem;
import cc.ralnero.smarthome.db.AreaDb;
import cc.ralnero.smarthome.db.LightDb;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.res.FileHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class Area implements AreaNameInterpreter{

	/**
	 * True as soon as one area that has lights carries an id above 12; an empty list gives false.
	 */
	public static boolean isExtended(){
		ArrayList<AreaItem> temp = getAreaItemsWhichHasLight();
		Iterator<AreaItem> tempIter = temp.iterator();
		while(tempIter.hasNext()){
			AreaItem areaItem = tempIter.next();
			if(areaItem.getId() > 12){

				return true;//存在id大于12的AreaItem

			}
		}
		return false;//所有AreaItem的id都不大于12
	}

	public static ArrayList<AreaItem> getAreaItemsForLightPage(){

		boolean extended = isExtended();
		if(extended){

			return getAreaItemsWhichHasLight();

		}
		else{
			return getAreaItemsWhichHasLight();
		}
	}

	public static ArrayList<AreaItem> getAreaItems() {
		return AreaDb.queryAreaItems();
	}

	/*
	 * Only return AreaItems which aren't empty
	 * */
	public static ArrayList<AreaItem> getHasDeviceAreaItems() {
		ArrayList<AreaItem> areaItems = AreaDb.queryAreaItems();
		// Walks backwards so that remove(i) only shifts entries already checked; going forwards
		// would skip the item after each removal.
		for (int i = areaItems.size() - 1; i >= 0; --i) {
			boolean has = false;
			int areaId = areaItems.get(i).getId();
			// Lights use the plain area query while every other device type uses an Active query;
			// a null list counts as empty.
			ArrayList<LightItem> lightItems = DeviceHelper
					.queryLightItemsInArea(areaId);
			if (lightItems != null && !lightItems.isEmpty()) {
				has = true;
			}
			ArrayList<CurtainItem> curtainItems = DeviceHelper
					.queryActiveCurtainItemsInArea(areaId);
			if (curtainItems != null && !curtainItems.isEmpty()) {
				has = true;
			}
			ArrayList<VenItem> venItems = DeviceHelper
					.queryActiveVenItemsInArea(areaId);
			if (venItems != null && !venItems.isEmpty()) {
				has = true;
			}
			ArrayList<AirItem> airItems = DeviceHelper
					.queryActiveAirItemsInArea(areaId);
			if (airItems != null && !airItems.isEmpty()) {
				has = true;
			}
			ArrayList<WindowsItem> windowsItems = DeviceHelper
					.queryActiveWindowsItemsInArea(areaId);
			if (windowsItems != null && !windowsItems.isEmpty()) {
				has = true;
			}
			ArrayList<MusicItem> musicItems = DeviceHelper
					.queryActiveMusicItemsInArea(areaId);
			if (musicItems != null && !musicItems.isEmpty()) {
				has = true;
			}
			ArrayList<CPMItem> cpmItems = DeviceHelper.queryActiveCPMItemsInArea(areaId);
			if (cpmItems != null && !cpmItems.isEmpty()) {
				has = true;
			}
			// An area is kept if any one of the seven device kinds has an entry in it.
			if (!has) {
				areaItems.remove(i);
			}
		}
		return areaItems;
	}

	public static ArrayList<AreaItem> getAreaItemsWhichHasVen() {
		return AreaDb.queryAreaItemsWhichHasVen();
	}

	public static ArrayList<AreaItem> getAreaItemsWhichHasAir() {
		return AreaDb.queryAreaItemsWhichHasAir();
	}

	public static ArrayList<AreaItem> getAreaItemsWhichHasMusic() {
		return AreaDb.queryAreaItemsWhichHasMusic();
	}

	public static ArrayList<AreaItem> getAreaItemsWhichHasCPM() {
		return AreaDb.queryAreaItemsWhichHasCPM();
	}

	public static ArrayList<AreaItem> getAreaItemsWhichHasCPMDev(String type_name) {
		return AreaDb.queryAreaItemsWhichHasCPMDev(type_name);
	}

	public static ArrayList<AreaItem> getAreaItemsWhichHasWindows() {
		return AreaDb.queryAreaItemsWhichHasWindows();
	}

	public static ArrayList<AreaItem> getAreaItemsWhichHasCurtain() {
		return AreaDb.queryAreaItemsWhichHasCurtain();
	}

	public static ArrayList<AreaItem> getAreaItemsWhichHasLight(){
		return AreaDb.queryAreaItemsWhichHasLight();
	}
	
	public static ArrayList<LightItem> getLightItemsInArea(int areaId) {
		return LightDb.queryActiveLightItemsInArea(areaId);
	}

	/**
	 * Returns true if any value in the array is ON, and false for an empty array. The loop keeps
	 * running after a match.
	 */
	public static boolean doAreaHasLightOn(SparseArray<CliPtlAction> specAreaLightState){
		boolean hasLightOn = false;
		for (int j = 0; j < specAreaLightState.size(); j++) {// 遍历某Area下麦所有light
			// 遍历到的当前的light所有状态
			CliPtlAction flag = specAreaLightState.valueAt(j);
			if (!hasLightOn && flag == CliPtlAction.ON) {
				hasLightOn = true;
			}
		}
		return hasLightOn;
	}

	public static AreaItem getAreaItem(int id) {
		return AreaDb.queryAreaItem(id);
	}
	
	public static String queryAreaName(int areaId) {
		return AreaDb.queryAreaName(areaId);
	}

	public static int queryAreaIdByName(String name) {
		return AreaDb.queryAreaIdByName(name);
	}

	public static boolean updateAreaItem(int areaId, String areaName,
			String belongTo, int internalImageIndex) {
		// Reads the old row first so that an old external image name is known before the update
		// overwrites it. Internal images have no file to remove.
		AreaItem area = AreaDb.queryAreaItem(areaId);
		String previousImageFileName = null;
		if (area != null && !area.isInternalImage()) {
			previousImageFileName = area.getExternalImageName();
		}
		if (AreaDb.updataArea(areaId, areaName, belongTo, internalImageIndex)) {
			if (previousImageFileName != null) {
				// The old file is deleted only after the database update succeeds, so a failed
				// update leaves both the row and the file unchanged.
				FileHelper.removeExternalImage(previousImageFileName);
			}
			return true;
		}
		return false;
	}

	public static boolean updateAreaItem(int areaId, String areaName,
			String belongTo, Bitmap externalImage) {
		// The new PNG is written before the row changes. If saving fails, the method returns false
		// without touching the database.
		String imageName = FileHelper.getAvalialeExternalImageFileName();
		if (FileHelper.saveBitmapAsPng(externalImage, imageName)) {
			AreaItem area = AreaDb.queryAreaItem(areaId);
			String previousImageFileName = null;
			if (area != null && !area.isInternalImage()) {
				previousImageFileName = area.getExternalImageName();
			}
			if (AreaDb.updataArea(areaId, areaName, belongTo, imageName)) {
				if (previousImageFileName != null) {
					FileHelper.removeExternalImage(previousImageFileName);
				}
				return true;
			} else {
				// A failed update deletes the just-saved file, so the row and the old image stay
				// as they were.
				FileHelper.removeExternalImage(imageName);
			}
		}
		return false;
	}

	public static LinkedHashMap<Integer, String> queryAreaNames() {
		return AreaDb.queryAreaNames();
	}

	@Override
	public String interpret(int areaId) {
		// Same lookup as the static queryAreaName.
		return queryAreaName(areaId);
	}
}
