/*
 * Stores and loads files in app-private storage under context.getFilesDir(), using two
 * subdirectories. "external_images" holds PNG bitmaps, named by getAvalialeExternalImageFileName.
 * "custom_scene" holds serialized device maps, named by getSceneActionFileName. Save and remove
 * methods create the directory first. Failures come back as false or null rather than as
 * exceptions.
 */
package cc.ralnero.smarthome.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.model.DevCategory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class FileHelper {

	/**
	 * Read once when the class is first initialized, and shared by every method here.
	 */
	private static Context context = AppContext.getInstace()
			.getApplicationContext();

	public static boolean saveBitmapAsPng(Bitmap bm, String fileName) {

		String dirName = getDirNameForExternalImage();

		return saveBitmapAsPng(bm, dirName, fileName);
	}

	public static boolean removeExternalImage(String fileName) {

		File path = new File(context.getFilesDir(),
				getDirNameForExternalImage());
		// Deleting a file that does not exist makes delete return false.
		path.mkdirs();
		File file = new File(path, fileName);
		return file.delete();
	}

	public static String getAvalialeExternalImageFileName() {
		// Two calls within the same millisecond return the same name, for example "12345.png" both
		// times.
		return Long.toString(System.currentTimeMillis()) + ".png";
	}

	private static String getDirNameForExternalImage() {
		return "external_images";
	}

	/**
	 * Returns false if the file cannot be opened or the flush fails; otherwise the result comes
	 * from compress. The quality value of 100 has no effect for PNG.
	 */
	private static boolean saveBitmapAsPng(Bitmap bm, String dirName,
			String fileName) {
		File path = new File(context.getFilesDir(), dirName);
		path.mkdirs();
		File file = new File(path, fileName);
		boolean ret = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			ret = bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			try {
				// The finally block closes only fos, not bos. Without this flush, bytes still held
				// in the buffer would never reach the file.
				bos.flush();
			} catch (IOException e) {
				e.printStackTrace();
				ret = false;
			}
		} catch (FileNotFoundException e) {
			// The finally block still runs here, but fos is null, so nothing is closed.
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public static Bitmap fetchBitmap(String fileName) {

		String dirName = getDirNameForExternalImage();
		return fetchBitmap(dirName, fileName);
	}

	private static Bitmap fetchBitmap(String dirName, String fileName) {

		FileInputStream fins = null;
		try {
			File dir = new File(context.getFilesDir(), dirName);
			File file = new File(dir, fileName);
			Bitmap bm = null;
			// A missing file returns null without opening anything.
			if (file.exists()) {
				fins = new FileInputStream(file);
				BufferedInputStream bins = new BufferedInputStream(fins);
				bm = BitmapFactory.decodeStream(bins);
			} else {
				return null;
			}

			return bm;
		} catch (Exception ex) {
			return null;
		} finally {
			if (fins != null) {
				try {
					fins.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String getDirNameForSceneAction() {
		return "custom_scene";
	}

	public static String getSceneActionFileName(int sceneId) {
		return sceneId + ".scn";
	}

	public static boolean saveSceneActionFile(String fileName,
			HashMap<DevCategory, List<DeviceItem>> mutiDevMap) {

		File path = new File(context.getFilesDir(),
				getDirNameForSceneAction());
		path.mkdirs();
		File file = new File(path, fileName);

		boolean ret = false;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			OutputStream buffer = new BufferedOutputStream(fos);
			// writeObject serializes the whole map. DevCategory, DeviceItem and the list types
			// inside must be Serializable, otherwise an IOException makes this method return
			// false.
			ObjectOutput output = new ObjectOutputStream(buffer);
			try {
				output.writeObject(mutiDevMap);
				output.flush();
			} catch (IOException ex) {
				// The finally block still closes the stream before this false is returned.
				return false;
			} finally {
				// Closing the ObjectOutputStream also closes the buffered stream and the file
				// stream beneath it.
				output.close();
			}
			ret = true;
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so both branches give the same
			// result.
			ret = false;
		} catch (IOException e) {
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Returns the File handle, not its contents, or null if the file is absent. Unlike the other
	 * methods, it does not create the directory.
	 */
	public static File fetchSceneActionFile(String fileName){
		File dir = new File(context.getFilesDir(),getDirNameForSceneAction());
		File file = new File(dir, fileName);
		if(file.exists()){
			return file;
		}else{
			return null;
		}
	}

	public static boolean removeSceneActionFile(String fileName) {
		File path = new File(context.getFilesDir(),
				getDirNameForSceneAction());
		path.mkdirs();
		File file = new File(path, fileName);
		return file.delete();
	}

}
