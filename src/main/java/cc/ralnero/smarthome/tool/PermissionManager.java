/*
 * Wraps Android runtime permission requests around EasyPermissions and a follow-up action.
 * requestPermissions stores the host activity, an RCRequest and the listener. On API 23+ it then
 * runs the action at once when every permission is held, or asks EasyPermissions to prompt with
 * the request's code; below API 23 the action runs immediately. The host activity must forward
 * EasyPermissions results to onPermissionsGranted and onPermissionsDenied, which reuse the state
 * saved by the last requestPermissions call. So that call must come first, and one instance serves
 * one request at a time.
 */
package cc.ralnero.smarthome.tool;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionManager {

	/**
	 * 所有类型的权限请求 的请求源
	 */
	public static class RCRequest {
		public static final int RC_CODE_CAMERA = 1;
		public static final int RC_CODE_LOCATION = 2;
		public static final int RC_EXTERNAL_STORAGE = 3;
		public static final int RC_READ_CONTACTS = 4;
		private int code;
		/**
		 * Default dialog text, replaced only when the constructor gets a non-empty value; the
		 * setters replace it unconditionally, even with null.
		 */
		private String rationale = "没有请求的权限，此应用程序可能无法正常工作。打开设置来修改应用权限。";
		private String title = "需要的权限";

		public RCRequest(int code, String title, String rationale) {
			this.code = code;
			if (!TextUtils.isEmpty(rationale)) {
				this.rationale = rationale;
			}

			if (!TextUtils.isEmpty(title)) {
				this.title = title;
			}
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getRationale() {
			return rationale;
		}

		public void setRationale(String rationale) {
			this.rationale = rationale;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * The presets pass a null rationale, so each keeps the default rationale and overrides only
	 * the title.
	 */
	public static final RCRequest RC_CAMERA = new RCRequest(RCRequest.RC_CODE_CAMERA, "请求照相机权限", null);
	public static final RCRequest RC_LOCATION = new RCRequest(RCRequest.RC_CODE_LOCATION, "请求定位权限", null);
	public static final RCRequest RC_EXTERNAL_STORAGE = new RCRequest(RCRequest.RC_EXTERNAL_STORAGE, "请求文件读写权限", null);

	private String[] permCamera = {Manifest.permission.CAMERA};
	private String[] permReadContacts = {Manifest.permission.READ_CONTACTS};
	private String[] permReadExtralStorage = {Manifest.permission.READ_EXTERNAL_STORAGE};
	private String[] permWriteExtralStorage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	public String[] getPermCamera() {
		return permCamera;
	}
	public String[] getPermReadContacts() {
		return permReadContacts;
	}
	public String[] getPermReadExtralStorage() {
		return permReadExtralStorage;
	}
	public String[] getPermWriteExtralStorage() {
		return permWriteExtralStorage;
	}

	/**
	 * 请求
	 *
	 * @param host
	 * @param rcRequest 请求源
	 * @param perms     所请求的权限
	 */
	public void requestPermissions(@NonNull Activity host, @NonNull RCRequest rcRequest, OnLaterActionListener onLaterActionListener,
	                               String... perms) {
		mActivity = host;
		this.rcRequest = rcRequest;
		this.onLaterActionListener = onLaterActionListener;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (EasyPermissions.hasPermissions(host, perms)) {
				getLaterAction().onAction();
			} else {
				// The request's title goes into EasyPermissions' rationale slot, and its code
				// comes back as requestCode in the result callbacks.
				EasyPermissions.requestPermissions(
						host,
						rcRequest.getTitle(),
						rcRequest.getCode(),
						perms);
			}
		} else {
			// 系统不需要请求权限
			getLaterAction().onAction();
		}
	}

	private Activity mActivity;
	private RCRequest rcRequest;   // 请求源
	private OnLaterActionListener onLaterActionListener;

	public interface OnLaterActionListener {
		public void onAction();
	}

	/**
	 * Lazily substitutes a no-op listener, so passing null to requestPermissions still leaves
	 * something to call here.
	 */
	public OnLaterActionListener getLaterAction() {
		if (onLaterActionListener == null) {
			onLaterActionListener = new OnLaterActionListener() {
				@Override
				public void onAction() {
				}
			};
		}
		return onLaterActionListener;
	}

	/**
	 * Runs the stored action for any grant result; neither requestCode nor the granted list is
	 * checked.
	 */
	public void onPermissionsGranted(int requestCode, @NonNull List<String> lis) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getLaterAction().onAction();
		}
	}

	public void onPermissionsDenied(int i, @NonNull List<String> list) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
			// This will display a dialog directing them to enable the permission in app settings.
			if (EasyPermissions.somePermissionPermanentlyDenied(mActivity, list)) {
				// Shown only when some permission was permanently denied, since a plain denial
				// does nothing here. The dialog reuses the title, rationale and code of the stored
				// request.
				new AppSettingsDialog.Builder(mActivity)
						.setTitle(rcRequest.getTitle())
						.setRationale(rcRequest.getRationale())
						.setPositiveButton("设置")
						.setNegativeButton("取消")
						.setRequestCode(rcRequest.getCode())
						.build()
						.show();
			}
		}
	}

}
