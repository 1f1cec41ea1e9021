/*
 * Writes log output: i forwards straight to Android's Log.i, while the private print appends one
 * line to a named file and getDownloadDir gives the public Downloads path as a directory for such
 * files.
 */
package cc.ralnero.smarthome.tool;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogHelper {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    private static String getDownloadDir() {
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    private static void print(String fileName, String filePath, String dataInfo) {
        File file = new File(filePath, fileName);
        BufferedWriter bw = null;
        try {
            // Opens the file in append mode and writes dataInfo plus a newline; any IOException
            // from opening, writing or closing is caught and dropped, and finally closes the
            // writer whenever it was created.
            bw = new BufferedWriter(new FileWriter(file, true));
            bw.write(dataInfo + "\n");
        } catch (IOException e) {
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
