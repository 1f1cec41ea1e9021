/*
 * Static entry point for scenes. It reads and writes scene rows through SceneDb and their device
 * action lists through DeviceListOfSceneDb, and it stores custom images through FileHelper. It
 * also turns a category-to-devices action map into the protocol's CliPtlSceneActions. Modifying a
 * scene means removing it and then creating it again under the same id. The check methods build
 * the real gateway message only to see whether it fits, and a length overflow maps to
 * RESULT.TOO_MANY_DEVICES.
 */
package cc.ralnero.smarthome.model;

import android.graphics.Bitmap;

import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.DimmableLightItem;
import cc.ralnero.smarthome.bean.SceneItem;
import cc.ralnero.smarthome.bean.WindowsItem;
import cc.ralnero.smarthome.db.DeviceListOfSceneDb;
import cc.ralnero.smarthome.db.SceneDb;
import cc.ralnero.smarthome.protocol.base.OverLimitationOfLengthException;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlActionBit;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlBrightness;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlSceneActions;
import cc.ralnero.smarthome.res.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class Scene implements SceneNameInterpreter
{
	private static final String TAG = Scene.class.getSimpleName();
	
	
	public static ArrayList<SceneItem> getSceneItemsByOrder()
	{
		return SceneDb.querySceneItemsByOrder();
	}
	
	public static SceneItem getSceneItem(final int sceneId)
	{
		return SceneDb.querySceneItemById(sceneId);
	}
	
	public static int getMinAvailableId()
	{
		return SceneDb.getMinAvailableId();
	}
	
	/**
	 * Does nothing when no scene has this id. A custom image file is deleted only when the scene
	 * uses an external image with a non-null name, and the device list is removed before the scene
	 * row.
	 */
	public static void removeScene(int id)
	{
		SceneItem scene = SceneDb.querySceneItemById(id);
		if (scene != null)
		{
			if (!scene.isInternalImage())
			{
				String extenalImageFileName = scene.getExternalImageName();
				if (extenalImageFileName != null)
					FileHelper.removeExternalImage(extenalImageFileName);
			}
			
			DeviceListOfSceneDb.removeDeviceList(id);
			SceneDb.removeScene(id);
		}
	}
	
	/**
	 * Writes the device action list first and returns only the result of the scene row update, so
	 * the list is stored even when that update returns false.
	 */
	public static boolean createScene(int id, String name, HashMap<DevCategory, List<DeviceItem>> actionList, int internalImageIndex)
	{
		DeviceListOfSceneDb.update(id, actionList);
		return SceneDb.updateScene(id, name, internalImageIndex);
	}
	
	public static boolean createScene(int id, String name, HashMap<DevCategory, List<DeviceItem>> actionList, Bitmap externalImage)
	{
		// A fresh image file name is taken and the bitmap is saved as PNG before any database
		// write; if saving fails, false is returned and neither table is touched.
		String imageName = FileHelper.getAvalialeExternalImageFileName();
		
		if (FileHelper.saveBitmapAsPng(externalImage, imageName))
		{
			DeviceListOfSceneDb.update(id, actionList);
			return SceneDb.updateScene(id, name, imageName);
		}
		else
		{	
			return false;
		}
	}
	
	public static boolean modifyScene(int id, String name, HashMap<DevCategory, List<DeviceItem>> actionList, int internalImageIndex)
	{
		// The old row, device list and any external image are deleted first, so a false result
		// from createScene leaves no scene under this id.
		removeScene(id);
		return createScene(id, name, actionList, internalImageIndex);
	}
	
	public static boolean modifyScene(int id, String name, HashMap<DevCategory, List<DeviceItem>> actionList, Bitmap externalImage)
	{
		removeScene(id);
		return createScene(id, name, actionList, externalImage);
	}
	
	public static CliPtlSceneActions _format(HashMap<DevCategory, List<DeviceItem>> actionList)
	{			
		// With a null actionList both format methods return null, so the returned object carries
		// two null lists rather than being null itself.
		HashMap<CliPtlDevType, HashMap<Integer, HashMap<Integer, CliPtlActionBit>>> commonList = format(actionList);
		
		HashMap<Integer, HashMap<Integer, CliPtlBrightness>> dimmableList = formatDimmableLight(actionList);
		CliPtlSceneActions cliPtlSceneActions = new CliPtlSceneActions();
		cliPtlSceneActions.commonList = commonList;
		cliPtlSceneActions.dimmableList = dimmableList;
		
		return cliPtlSceneActions;
	}

	/**
	 * 按设备类型、区域、设备编号整理场景动作（不含调光灯）。
	 */
	public static HashMap<CliPtlDevType, HashMap<Integer, HashMap<Integer, CliPtlActionBit>>> format(HashMap<DevCategory, List<DeviceItem>> actionList)
	{
		if (actionList == null)
			return null;
		
		// The result is nested as device type, then area id, then device id, mapped to that
		// device's action; dimmable lights are left to formatDimmableLight.
		HashMap<CliPtlDevType, HashMap<Integer, HashMap<Integer, CliPtlActionBit>>> dest = 
				new HashMap<CliPtlDevType, HashMap<Integer, HashMap<Integer, CliPtlActionBit>>>();
		Iterator<Entry<DevCategory, List<DeviceItem>>> mapIter = actionList.entrySet().iterator();
		while (mapIter.hasNext())
		{
			Entry<DevCategory, List<DeviceItem>> entry = mapIter.next();
			
			DevCategory devCategory = entry.getKey();
			
			if (devCategory == DevCategory.DIMMABLE_LIGHT)
				continue;
			
			List<DeviceItem> roomList = entry.getValue();
			
			HashMap<Integer, HashMap<Integer, CliPtlActionBit>> destRoomList = 
					new HashMap<Integer, HashMap<Integer, CliPtlActionBit>>();
			Iterator<DeviceItem> listIter = roomList.iterator();
			while (listIter.hasNext())
			{
				DeviceItem devItem = listIter.next();
				
				int areaId = devItem.getAreaId();
				int devId = devItem.getId();
				CliPtlActionBit action = devItem.getAction();
				
				// Window items carry a brightness, which is written into the action object
				// returned by getAction before that action is stored.
				if (devCategory == DevCategory.WINDOW)
				{
					WindowsItem windowsItem = (WindowsItem) devItem;
					action.setBrightness(windowsItem.getBrightness());
				}
				
				// The first device seen in an area creates that area's map; a repeated device id
				// in the same area replaces the earlier action.
				if (!destRoomList.containsKey(areaId))
				{
					HashMap<Integer, CliPtlActionBit> srcRoomList = new HashMap<Integer, CliPtlActionBit>();
					srcRoomList.put(devId, action);
									
					destRoomList.put(areaId, srcRoomList);
				}
				else
				{
					destRoomList.get(areaId).put(devId, action);
				}
			}
			
			// Only these seven categories are placed in the result. For example, two LIGHT items
			// in area 3 with ids 1 and 2 give {LIGHT: {3: {1: a1, 2: a2}}}.
			if (devCategory == DevCategory.LIGHT)  // 灯光设备
				dest.put(CliPtlDevType.LIGHT, destRoomList);
			if (devCategory == DevCategory.CURTAIN)  // 窗帘设备
				dest.put(CliPtlDevType.CURTAIN, destRoomList);
			if (devCategory == DevCategory.SOCKET)  // 插座设备
				dest.put(CliPtlDevType.SOCKET, destRoomList);
			if (devCategory == DevCategory.AIR)  // 空调设备
				dest.put(CliPtlDevType.AIR, destRoomList);
			if (devCategory == DevCategory.VEN)
				dest.put(CliPtlDevType.VEN, destRoomList);
			if (devCategory == DevCategory.WINDOW)  // 天窗设备
				dest.put(CliPtlDevType.WINDOW, destRoomList);
			if (devCategory == DevCategory.MUSIC)  // 音乐
				dest.put(CliPtlDevType.MUSIC, destRoomList);
		}
		
		return dest;
	}
	
	
	/**
	 * 按区域、设备编号整理调光灯的亮度设置。
	 */
	public static HashMap<Integer, HashMap<Integer, CliPtlBrightness>> formatDimmableLight(HashMap<DevCategory, List<DeviceItem>> actionList)
	{
		if (actionList == null)
			return null;
		
		HashMap<Integer, HashMap<Integer, CliPtlBrightness>> dest = 
				new HashMap<Integer, HashMap<Integer, CliPtlBrightness>>();
		Iterator<Entry<DevCategory, List<DeviceItem>>> mapIter = actionList.entrySet().iterator();
		while (mapIter.hasNext())
		{
			Entry<DevCategory, List<DeviceItem>> entry = mapIter.next();
			
			DevCategory devCategory = entry.getKey();
			
			// Each DIMMABLE_LIGHT item becomes a CliPtlBrightness built from its brightness and
			// fade-in flag, keyed by area id and then device id. For example, id 4 in area 2 at
			// brightness 60 gives {2: {4: (60, fadeIn)}}. A later duplicate id in the same area
			// wins.
			if (devCategory == DevCategory.DIMMABLE_LIGHT)
			{
				List<DeviceItem> roomList = entry.getValue();
				
				Iterator<DeviceItem> listIter = roomList.iterator();
				while (listIter.hasNext())
				{
					DeviceItem devItem = listIter.next();
					
					int areaId = devItem.getAreaId();
					int devId = devItem.getId();
					DimmableLightItem dimmableLightItem = (DimmableLightItem) devItem;
					
					CliPtlBrightness brightness = new CliPtlBrightness(
							dimmableLightItem.getBrightness(), dimmableLightItem.isFadingIn());
					
					if (dest.get(areaId) == null)
						dest.put(areaId, new HashMap<Integer, CliPtlBrightness>());
					
					dest.get(areaId).put(devId, brightness);
				}
			}
		}
		
		return dest;
	}
	
	public static String querySceneName(int sceneId)
	{
		return SceneDb.querySceneNameById(sceneId);
	}

	public static int querySceneIdByName(String name)
	{
		return SceneDb.querySceneIdByName(name);
	}

	/**
	 * Lets a Scene instance act as a SceneNameInterpreter by delegating to the static name lookup.
	 */
	@Override
	public String interpret(int sceneId)
	{
		return querySceneName(sceneId);
	}

	/**
	 * Ids above 0xff (255) give OTHER, and so do action sets that CliPtlSceneActions reports as
	 * all unavailable. Otherwise the message is built once and discarded, only to see whether it
	 * throws OverLimitationOfLengthException.
	 */
	public static RESULT checkSceneMessage(int id,
			HashMap<DevCategory, List<DeviceItem>> actionList)
	{
		if (id > 0xff)
		{
			return RESULT.OTHER;
		}
			
		CliPtlSceneActions map = _format(actionList);
		if (map.isAllUnavaliable())
		{
			return RESULT.OTHER;
		}
		
		try
		{
			CliPtlMsg.createCtlCustomScene(id, map);
		}
		catch (OverLimitationOfLengthException e)
		{
			return RESULT.TOO_MANY_DEVICES;
		}
		
		return RESULT.OK;
	}

	/**
	 * There is no id range or availability check here; the result depends on whether the
	 * local-scene configuration message can be built within the length limit.
	 */
	public static RESULT checkLocalSceneMessage(CliPtlDevType type, int switchId, int sceneId,
			HashMap<DevCategory, List<DeviceItem>> actionList)
	{			
		CliPtlSceneActions map = _format(actionList);
		if (map == null)
		{
			return RESULT.OTHER;
		}
		else
		{
			try
			{
				CliPtlMsg.createConfigLocalScene(type, switchId, sceneId, map);
			}
			catch (OverLimitationOfLengthException e)
			{
				return RESULT.TOO_MANY_DEVICES;
			}
		}
		
		return RESULT.OK;
	}

	/**
	 * Outcome of the check methods. toString returns the hint text instead of the constant name:
	 * success, failure with too many selected devices, and plain failure.
	 */
	public static enum RESULT
	{
		OK("成功"), TOO_MANY_DEVICES("失败，选择设备过多"), OTHER("失败");
		private final String hint;
		RESULT(String hint)
		{
			this.hint = hint;
		}
		@Override
		public String toString()
		{
			return hint;
		}
	}

}
