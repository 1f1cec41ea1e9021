/*
 * Fetches version info off the main thread, then on the main thread acts according to the chosen
 * mode. When a newer version exists, it stores the version code and check time, then shows a
 * dialog, posts a notification or starts a download. Only FOREGROUND reports "already up to date"
 * and network failure, through toasts. The Activity is held weakly, so if it has been collected
 * nothing is shown.
 */
package cc.ralnero.smarthome.update;

import android.app.Activity;
import android.os.AsyncTask;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.tool.LogHelper;
import cc.ralnero.smarthome.tool.ToastHelper;

import java.lang.ref.WeakReference;

public final class CheckVersionTask extends AsyncTask<Void, Void, AppVersionInfo> {
    private static final String TAG = CheckVersionTask.class.getSimpleName();

    public enum MODE {
        FOREGROUND, BACKGROUND_NOTIFY, BACKGROUND_DOWNLOAD
    }

    /**
     * Held weakly so the task does not keep a finished Activity alive until the request completes.
     */
    private WeakReference<Activity> mContext;
    private final MODE mode;

    public CheckVersionTask(Activity context, MODE mode) {
        LogHelper.i(TAG, "cons");
        this.mContext = new WeakReference<Activity>(context);
        this.mode = mode;
    }

    @Override
    protected AppVersionInfo doInBackground(Void... params) {
        LogHelper.i(TAG, "doInBackground");
        // in the background, fetch version info
        return AppUpdateService.fetchVerionInfo();
    }

    @Override
    protected void onPostExecute(AppVersionInfo result) {
        LogHelper.i(TAG, "onPostExecute");
        // A null result means the fetch failed or the body could not be parsed.
        if (result != null) {   // 请求成功
            // update the app?
            if (result.versionCode > AppContext.getInstace().getVersionCode()) {   // need to update
                // The version code and check time are saved only when the remote version is newer.
                Setting.setNewVersionCode(result.versionCode);
                Setting.setLastVersionCheckTime(System.currentTimeMillis());
                switch (mode) {
                    case FOREGROUND:
                        // context is declared in the first case but is in scope for the whole
                        // switch, so the later cases reuse it.
                        Activity context = mContext.get();
                        if (context != null) {
                            AppUpdateService.showUpdateDialog(context, result);
                        }
                        break;
                    case BACKGROUND_NOTIFY:
                        context = mContext.get();
                        if (context != null) {
                            AppUpdateService.notifyNewVserion(result,context);
                        }
                        break;
                    case BACKGROUND_DOWNLOAD:
                        context = mContext.get();
                        if (context != null) {
                            AppUpdateService.startDownload(context, result);
                        }
                        break;
                }

            } else {    // no need to update
                // Background modes stay silent when no update is needed.
                if (MODE.FOREGROUND.equals(mode)) {
                    Activity context = mContext.get();
                    if (context != null) {
                        ToastHelper.show(context, "当前已经是最新版本");
                    }
                }
            }
        } else {   // 请求失败
            if (MODE.FOREGROUND.equals(mode)) {
                Activity context = mContext.get();
                if (context != null) {
                    ToastHelper.show(context, "请检查网络");
                }
            }
        }
    }

}
