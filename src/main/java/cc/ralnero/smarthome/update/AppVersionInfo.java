package cc.ralnero.smarthome.update;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The newest version as the update file describes it, e.g.
 * {"versionCode":12,"downloadUrl":"http://host/app.apk"}.
 */
public class AppVersionInfo implements Parcelable {

    private static final String JSON_KEY_VERSION_CODE = "versionCode";
    private static final String JSON_KEY_DOWNLOAD_URL = "downloadUrl";

    public int versionCode;
    public String downloadUrl;

    public AppVersionInfo(int versionCode, String downloadUrl) {
        this.versionCode = versionCode;
        this.downloadUrl = downloadUrl;
    }

    /**
     * null when the text is not such a JSON object.
     */
    public static AppVersionInfo parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            return new AppVersionInfo(obj.getInt(JSON_KEY_VERSION_CODE), obj.getString(JSON_KEY_DOWNLOAD_URL));
        } catch (JSONException e) {
            return null;
        }
    }

    protected AppVersionInfo(Parcel in) {
        versionCode = in.readInt();
        downloadUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeString(downloadUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppVersionInfo> CREATOR = new Creator<AppVersionInfo>() {
        @Override
        public AppVersionInfo createFromParcel(Parcel in) {
            return new AppVersionInfo(in);
        }

        @Override
        public AppVersionInfo[] newArray(int size) {
            return new AppVersionInfo[size];
        }
    };
}
