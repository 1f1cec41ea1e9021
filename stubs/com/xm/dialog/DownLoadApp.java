// Stand-in for part of the XM NetSdk camera SDK (its Java side is partly missing and its native
// libraries cannot be had here): only what this app calls.
package com.xm.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xm.utils.OutputDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at the given URL into the app's external files folder under the apk name,
 * showing the percentage in the progress dialog, then closes the dialog and shows where the file
 * is (or that it failed). It does not start the installer.
 */
public class DownLoadApp extends AsyncTask<String, Integer, File> {

    private final Context context;
    private final String apkName;
    private final ProgressDialog progressDialog;

    public DownLoadApp(Context context, String apkName, ProgressDialog progressDialog) {
        this.context = context;
        this.apkName = apkName;
        this.progressDialog = progressDialog;
    }

    @Override
    protected File doInBackground(String... urls) {
        File file = new File(context.getExternalFilesDir(null), apkName);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        publishProgress(done * 100 / total);
                    }
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            return file;
        } catch (IOException e) {
            OutputDebug.OutputDebugLogE("DownLoadApp", e.toString());
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setMessage(values[0] + "%");
    }

    @Override
    protected void onPostExecute(File file) {
        progressDialog.dismiss();
        Toast.makeText(context, file == null ? "下载失败" : file.getPath(), Toast.LENGTH_LONG).show();
    }
}
