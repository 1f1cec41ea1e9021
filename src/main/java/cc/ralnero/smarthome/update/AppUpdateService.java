/*
 * Checks a remote JSON description for a newer app version and, when asked, downloads and launches
 * the installer for the new package. Work arrives as intents on the IntentService worker thread: a
 * check fetches the version info over Wi-Fi, records the result in Setting and posts a
 * notification. Tapping that notification sends the service a download intent carrying the
 * parcelled info. Download streams the APK into the public Downloads directory, showing a progress
 * notification through the shared mBuilder and mNotifyManager, and opens the installer only after
 * package name and signatures match the running app. Static helpers let activities and
 * CheckVersionTask fetch info, show a dialog, start a download or schedule periodic checks.
 */
package cc.ralnero.smarthome.update;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.tool.LogHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * 检查新版本并下载安装包的服务。
 * Intent
 * - TYPE_CHECK
 * - TYPE_DOWNLOAD
 */
public class AppUpdateService extends IntentService {
    private static final String TAG = AppUpdateService.class.getSimpleName();

    /**
     * Sent under the extra key "cc.ralnero.smarthome.EXTRA_TYPE"; onHandleIntent reads a missing
     * key as -1 and ignores it, like any other unknown value.
     */
    public static final int TYPE_CHECK = 0;
    public static final int TYPE_DOWNLOAD = 1;

    public static final String EXTRA_URL = "EXTRA_URL";
    private static final String VERSION_INFO_URL = "http://www.update.example/update/android.json";
    /* 两次版本检查的间隔时间 */
    private static final long VERSION_CHECK_INTERVAL = 7 * 24 * 60 * 60 * 1000;    // 间隔一周

    /**
     * The request codes differ so each PendingIntent that targets this service stays separate
     * under FLAG_UPDATE_CURRENT, since extras play no part in matching.
     */
    private static final int NOTIFICATION_ID_DOWNLOAD = 1;
    private static final int REQUEST_CODE_PROGRESS = 1;
    private static final int REQUEST_CODE_CHECK = 2;
    private static final int REQUEST_CODE_NEW_VERSION = 3;
    /**
     * mBuilder and mNotifyManager are set by showProgress and are null until a download gets an
     * HTTP 200; updateProgress and cancelDownloadNotification depend on them.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;
    private static final int NOTIFICATION_ID_NEW_VERSION = 2;
    /**
     * This manager is static so that a later intent can cancel the notification posted earlier by
     * notifyNewVserion. It is only set once that method has run in this process.
     */
    private static NotificationManager newVersionNotificationManager;

    public AppUpdateService() {
        super("AppUpdateService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        int type = intent.getIntExtra("cc.ralnero.smarthome.EXTRA_TYPE", -1);
        if (type == TYPE_CHECK) {
            check();
        } else if (type == TYPE_DOWNLOAD) {
            AppVersionInfo v = intent.getParcelableExtra("cc.ralnero.smarthome.EXTRA_URL");
            // Without info or a URL the intent is dropped and the new-version notification stays
            // up.
            if (v == null || v.downloadUrl == null) {
                return;
            }
            cancelNewVersionNotification();
            // Timeouts are in milliseconds: 3 s to connect and 2 s to read.
            download(v, 3 * 1000, 2 * 1000);
        }
    }

    @Deprecated
    private void checkAndReschedule() {
        // 版本检查
        long now = System.currentTimeMillis();
        Setting.getLastVersionCheckTime();
        LogHelper.i(TAG, "checkAndReschedule");
        if (AppContext.getInstace().isWifiConnected()) {     // 网络情况
            // 获取最新版本的信息
            AppVersionInfo info = fetchVerionInfo();
            if (info != null) {
                Setting.setLastVersionCheckTime(now);
                Setting.setNewVersionCode(info.versionCode);
                // 和当前apk的版本比较
                if (AppContext.getInstace().getVersionCode() < info.versionCode) {  // 有新版本
                    notifyNewVserion(info, AppContext.getInstace());
                }
            }
        }
        Intent intent = new Intent(AppContext.getInstace(), AppUpdateService.class);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_TYPE", TYPE_CHECK);
        PendingIntent pendingIntent = PendingIntent.getService(AppContext.getInstace(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + VERSION_CHECK_INTERVAL, pendingIntent);
    }

    /**
     * Runs only on Wi-Fi, and a failed fetch leaves the stored check time unchanged. The time and
     * the remote version code are saved even when the remote version is not newer. A notification
     * is posted only when the remote code is strictly greater than the installed one.
     */
    private void check(){
        // 版本检查
        LogHelper.i(TAG, "checkAndReschedule");
        if (AppContext.getInstace().isWifiConnected()) {     // 网络情况
            // 获取最新版本的信息
            AppVersionInfo info = fetchVerionInfo();
            if (info != null) {
                Setting.setLastVersionCheckTime(System.currentTimeMillis());
                Setting.setNewVersionCode(info.versionCode);
                // 和当前apk的版本比较
                if (AppContext.getInstace().getVersionCode() < info.versionCode) {  // 有新版本
                    notifyNewVserion(info, AppContext.getInstace());
                }
            }
        }
    }

    private static String getDownloadDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    /**
     * conn and read are the timeouts in milliseconds. The file name is built from the version
     * code, so repeated attempts for the same version reuse one file, which allows the
     * completeness check below.
     */
    private void download(AppVersionInfo info, int conn, int read) {
        String urlStr = info.downloadUrl;
        int newVersionCode = info.versionCode;
        File file = new File(getDownloadDir(), "DOHO_" + newVersionCode + ".apk");
        String filePath = file.getPath();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(conn);
            urlConnection.setReadTimeout(read);
            // Any status other than 200 ends the download silently, before any notification is
            // shown.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 显示通知
                showProgress();

                // 检查本地文件是否已完整
                boolean toDownload = true;  // 是否需要下载
                long totalSize = urlConnection.getContentLength();
                long localFileSize = 0;
                // An existing file counts as complete only if its length equals Content-Length.
                // For example, an 8,000,000-byte file and a header of 8,000,000 skip straight to
                // the signature check.
                if (file.exists() && file.isFile()) {
                    long fileSize = file.length();
                    if (totalSize == fileSize) {   // 本地有全部的数据
                        localFileSize = fileSize;
                        toDownload = false;
                    }
                }


                // 下载
                if (toDownload) {  // 本地都没有所有的数据
                    BufferedInputStream bin = new BufferedInputStream(url.openStream());
                    BufferedOutputStream bos = null;
                    try {
                        // FileOutputStream without append truncates the file, so a partial file
                        // left by an earlier attempt is overwritten from the start.
                        bos = new BufferedOutputStream(new FileOutputStream(file));
                        byte[] buffer = new byte[8196];
                        int length;
                        while ((length = bin.read(buffer)) != -1) {
                            bos.write(buffer, 0, length);
                            localFileSize += length;
                            // Worked example: after 4,000,000 of 8,000,000 bytes this gives 50,
                            // and the value is truncated toward zero.
                            int progress = (int) (localFileSize * 100d / totalSize);
                            // 更新进度
                            updateProgress(progress);
                        }
                        bos.flush();
                    } finally {
                        // The nested finally still closes the input stream if closing the output
                        // stream throws.
                        try {
                            if (bos != null) {
                                bos.close();
                            }
                        } finally {
                            bin.close();
                        }
                    }
                }

                // This is reached after a full download or when the local copy was already
                // complete. A file that fails the signature check is deleted, so the next attempt
                // downloads it again.
                if (localFileSize >= totalSize) {
                    cancelDownloadNotification();
                    if (hasMatchingSignature(filePath)) {
                        installApk(filePath);
                    } else {
                        file.delete();
                    }
                }
            }
        } catch (MalformedURLException e) {
            // new URL throws this before showProgress runs, so there is no notification to remove.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException can arrive mid-transfer after showProgress, so the progress bar is
            // removed here.
            cancelDownloadNotification();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * 显示下载的进度条
     */
    private void showProgress() {
        //获取系统NotificationManager
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The content intent wraps an empty Intent that names no component.
        Intent nullIntent = new Intent();
        PendingIntent pendingIntent =
                PendingIntent.getService(this, REQUEST_CODE_PROGRESS, nullIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_download)
                .setProgress(100, 0, false)
                .setContentTitle("DOHO客户端下载中...")
                .setContentText("已下载0%")
                .setContentIntent(pendingIntent);
        // updateProgress reuses NOTIFICATION_ID_DOWNLOAD, so each update replaces this
        // notification in place.
        mNotifyManager.notify(NOTIFICATION_ID_DOWNLOAD, mBuilder.build());
    }


    /**
     * 更新进度条
     *
     * @param progress 下载百分比
     */
    private void updateProgress(int progress) {
        // Does nothing until showProgress has set the manager. It is called once per buffer read,
        // so a notify is posted for every chunk of up to 8196 bytes.
        if (!(mNotifyManager == null || mNotifyManager == null)) {
            mBuilder.setProgress(100, progress, false)
                    .setContentText("已下载" + progress + "%");
            mNotifyManager.notify(NOTIFICATION_ID_DOWNLOAD, mBuilder.build());
        }
    }

    /**
     * 下载完成的时候取消通知
     */
    private void cancelDownloadNotification() {
        if (mNotifyManager != null) {
            mNotifyManager.cancel(NOTIFICATION_ID_DOWNLOAD);
        }
    }

    /**
     * 安装包须与当前应用包名一致且签名相同
     */
    private boolean hasMatchingSignature(String filePath) {
        // Rejects an archive that cannot be parsed, has no signatures, or has a package name
        // different from this app. Signatures are then compared as sets with containsAll in both
        // directions, so order does not matter: {A,B} matches {B,A}, but {A} does not match {A,B}.
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            List<?> own = Arrays.asList(installed.signatures);
            List<?> other = Arrays.asList(archive.signatures);
            return own.containsAll(other) && other.containsAll(own);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file Uri and the APK MIME type route the view intent to the package installer.
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        // A Service context has no task of its own, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * context must be able to host a dialog. The negative button has a null listener, so it only
     * dismisses the dialog.
     */
    public static void showUpdateDialog(Context context, final AppVersionInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("DOHO有新版本，是否现在升级？");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload(context, info);
            }
        });

        builder.setNegativeButton("以后再说", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The info travels as a Parcelable under the same key that onHandleIntent reads back.
     */
    public static void startDownload(Context context, AppVersionInfo info) {
        Intent service = new Intent(context, AppUpdateService.class);
        service.putExtra("cc.ralnero.smarthome.EXTRA_TYPE", TYPE_DOWNLOAD);
        service.putExtra("cc.ralnero.smarthome.EXTRA_URL", info);
        context.startService(service);
    }

    public static AppVersionInfo fetchVerionInfo() {
        // Setting can override the default URL. A null text, caused by any network failure or a
        // non-200 status, yields null without calling parse.
        String text = fetchJSONString(Setting.getVersionInfoUrl(VERSION_INFO_URL), 3 * 1000, 2 * 1000);
        if (text != null) {
            return AppVersionInfo.parse(text);
        }
        return null;
    }

    /**
     * Returns the whole body with '\n' appended after every line, the last one included. It
     * returns null on a malformed URL, an I/O error or a non-200 status.
     */
    private static String fetchJSONString(String targetURL, int conn, int read) {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(targetURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(conn);
            urlConnection.setReadTimeout(read);
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedInputStream bin = new BufferedInputStream(url.openStream());
                BufferedReader in = new BufferedReader(new InputStreamReader(bin));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line + '\n');
                    }
                    // Returning inside the try still runs both finally blocks: the reader closes
                    // first, then the connection disconnects.
                    return sb.toString();
                } finally {
                    in.close();
                }
            }
        } catch (MalformedURLException e) {
            // 失败时返回null
        } catch (IOException e) {
            // 失败时返回null
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    public static void notifyNewVserion(AppVersionInfo info, Context context) {
        newVersionNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 定义Notification的各种属性
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("DOHO发现新版本").setContentText("点击下载新版本");

        // Tapping the notification sends a download intent straight to this service; setAutoCancel
        // removes the notification on tap.
        Intent intent = new Intent(context, AppUpdateService.class);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_TYPE", TYPE_DOWNLOAD);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_URL", info);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // most recently posted info is the one downloaded.
        PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE_NEW_VERSION,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true); //设置点击之后notification消失

        Notification n = builder.build();
        newVersionNotificationManager.notify(NOTIFICATION_ID_NEW_VERSION, n);
    }

    /**
     * Statics are reset when the process restarts, so only a notification posted by this process
     * can be cancelled here.
     */
    private static void cancelNewVersionNotification() {
        if (newVersionNotificationManager != null) {
            newVersionNotificationManager.cancel(NOTIFICATION_ID_NEW_VERSION);
        }
    }

    public static void scheduleVersionCheckTask(Context context) {
        Intent intent = new Intent(context, AppUpdateService.class);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_TYPE", TYPE_CHECK);
        // Reusing REQUEST_CODE_CHECK with FLAG_UPDATE_CURRENT yields the same PendingIntent, so
        // calling this again replaces the alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(AppContext.getInstace(), REQUEST_CODE_CHECK, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first check is due immediately and then repeats about weekly. The RTC type does not
        // wake the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                VERSION_CHECK_INTERVAL, pendingIntent);
    }
}
