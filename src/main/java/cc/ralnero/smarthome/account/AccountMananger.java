/*
 * Wraps the account and camera-lookup HTTP calls. Each public method builds the shared header set
 * with defaultRequestProperty and sends either a form body or a GET through HttpManager, using the
 * fixed timeouts. It then reads the reply as JSON. Every reply is expected to carry a "result"
 * object whose "errorCode" gives the outcome. The int-returning methods return that code directly,
 * while fetchUserInfo and fetchCamIpPort wrap it in a Result together with a parsed UserInfo or
 * CamIpPort. A missing body, or a reply without that code, is reported as -1, which equals
 * Result.ERRCODE_UNDEFINED.
 */
package cc.ralnero.smarthome.account;

import android.util.Base64;

import cc.ralnero.smarthome.cam.CamIpPort;
import cc.ralnero.smarthome.http.HttpManager;
import cc.ralnero.smarthome.http.RequestProperty;
import cc.ralnero.smarthome.preferences.Setting;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMananger {
    
    /**
     * Paths joined to BASE_URL to form each endpoint, e.g. BASE_URL + "SignUp/" is the URL
     * register posts to.
     */
    private static final String RELATIVE_URL_SIGN_UP = "SignUp/";
    private static final String RELATIVE_URL_SET_USER_INFO = "SetUserInfo/";
    private static final String RELATIVE_URL_GET_USER_INFO = "GetUserInfo/";
    private static final String RELATIVE_URL_CHANGE_PASSWORD = "ChangePassword/";
    private static final String RELATIVE_URL_RECOVER_PASSWORD = "Recover/";
    
    private static final String BASE_URL = "http://203.0.113.10/api/";
    /**
     * Request bodies here are key=value pairs joined by "&", which matches this content type.
     */
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String CONN_CLOSE = "close";
    private static final String AUTH_USERNAME = "AUTH_USERNAME_PLACEHOLDER";
    private static final String AUTH_PASSWORD = "AUTH_PASSWORD_PLACEHOLDER";
    /**
     * Computed once when the class loads, from the two constants above, so every request sends the
     * same Authorization header.
     */
    private static final String AUTH_BASE64 = encodeAuth(AUTH_USERNAME, AUTH_PASSWORD);
    /**
     * These are passed as the connect and read timeouts to every HttpManager call in this class.
     */
    private static final int CONN_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 2000;
    
    private static final String RELATIVE_URL_CAM_ARSP = "Cameras/";
    
    /**
     * Creates a new header set on each call: Connection close, the shared Basic Authorization
     * value and the form content type. Every request method starts from it.
     */
    private static RequestProperty defaultRequestProperty() {
        return new RequestProperty.RequestPropertyBuiler()
                .connection(CONN_CLOSE)
                .authorization(AUTH_BASE64)
                .contentType(CONTENT_TYPE)
                .build();
    }
    
    /**
     * Posts info.toFormData() to ChangePassword/ and returns the server's errorCode, where 0
     * matches Result.ERRCODE_SUCCESS. An IOException from the request is not caught and reaches
     * the caller.
     */
    public static int changePassword(ChangePasswordInfo info) throws IOException {
        final RequestProperty reqPty = defaultRequestProperty();
        String url = BASE_URL + RELATIVE_URL_CHANGE_PASSWORD;
        String json = HttpManager.post(url, reqPty.getProperty(), info.toFormData(), CONN_TIMEOUT, READ_TIMEOUT);
        // A null body counts as -1, the same code returned when the JSON lacks result.errorCode or
        // cannot be parsed.
        if (json == null) return -1;
        try {
            JSONObject obj = new JSONObject(json);
            return obj.getJSONObject(Constants.JSON_KEY_RESULT).getInt(Constants.JSON_RESULT_KEY_ERRCODE);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    public static int recoverPassword(String email) throws IOException {
        final RequestProperty reqPty = defaultRequestProperty();
        // Unlike the other calls, this endpoint comes from Setting rather than BASE_URL.
        String url = Setting.getPasswordRecoveryUrl();
        String formData = Constants.FIELD_EMAIL + URLEncoder.encode(email, "UTF-8");
        String json = HttpManager.post(url, reqPty.getProperty(), formData, CONN_TIMEOUT, READ_TIMEOUT);
        if (json == null) return -1;
        try {
            JSONObject obj = new JSONObject(json);
            return obj.getJSONObject(Constants.JSON_KEY_RESULT).getInt(Constants.JSON_RESULT_KEY_ERRCODE);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    /**
     * Posts the RegInfo form to SignUp/ and returns the errorCode, e.g. 9 for
     * ERRCODE_USERNAME_ALREADY_EXIST, or -1 when there is no body or no code.
     */
    public static int register(RegInfo info) throws IOException {
        final RequestProperty reqPty = defaultRequestProperty();
        String url = BASE_URL + RELATIVE_URL_SIGN_UP;
        String json = HttpManager.post(url, reqPty.getProperty(), info.toFormData(), CONN_TIMEOUT, READ_TIMEOUT);
        if (json == null) return -1;
        try {
            JSONObject obj = new JSONObject(json);
            return obj.getJSONObject(Constants.JSON_KEY_RESULT).getInt(Constants.JSON_RESULT_KEY_ERRCODE);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    /**
     * Posts the UserInfo form to SetUserInfo/. A UserInfo built without credentials sends empty
     * account and password fields.
     */
    public static int changeUserInfo(UserInfo info) throws IOException {
        final RequestProperty reqPty = defaultRequestProperty();
        String url = BASE_URL + RELATIVE_URL_SET_USER_INFO;
        String formData = info.toFormData();
        String json = HttpManager.post(url, reqPty.getProperty(), formData, CONN_TIMEOUT, READ_TIMEOUT);
        if (json == null) return -1;
        try {
            JSONObject obj = new JSONObject(json);
            return obj.getJSONObject(Constants.JSON_KEY_RESULT).getInt(Constants.JSON_RESULT_KEY_ERRCODE);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    /**
     * Posts the account form to GetUserInfo/, reads the code, and parses the user data only when
     * the code is ERRCODE_SUCCESS.
     */
    public static Result fetchUserInfo(AccountInfo info) throws IOException {
        final RequestProperty reqPty = defaultRequestProperty();
        String url = BASE_URL + RELATIVE_URL_GET_USER_INFO;
        String json = HttpManager.post(url, reqPty.getProperty(), info.toFormData(), CONN_TIMEOUT, READ_TIMEOUT);
        if (json == null) return new Result(Result.ERRCODE_UNDEFINED);
        try {
            JSONObject obj = new JSONObject(json);
            // parseResult returns -1 instead of throwing when the envelope is missing, so such a
            // reply ends in the else branch as Result(-1).
            int code = parseResult(obj);
            if (code == Result.ERRCODE_SUCCESS) {
                UserInfo userInfo = parseUserInfo(obj);
                // Success with an incomplete userInfo object is reported as undefined, so a Result
                // whose code is 0 always carries a non-null UserInfo.
                if (userInfo == null) return new Result(Result.ERRCODE_UNDEFINED);
                return new Result(code, userInfo);
            } else {
                return new Result(code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the body is not valid JSON, since both parse helpers catch their own
        // exceptions.
        return new Result(Result.ERRCODE_UNDEFINED);
    }
    
    /**
     * Reads result.errorCode and falls back to -1 if either key is absent or the code is not
     * numeric.
     */
    private static int parseResult(JSONObject obj) {
        try {
            return obj.getJSONObject(Constants.JSON_KEY_RESULT).getInt(Constants.JSON_RESULT_KEY_ERRCODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Result.ERRCODE_UNDEFINED;
    }
    
    /**
     * Needs all seven keys under userInfo. If any is missing, the exception is swallowed and null
     * is returned, which the caller turns into ERRCODE_UNDEFINED. The account and password are not
     * read, so the object comes from the two-argument Builder with null credentials.
     */
    private static UserInfo parseUserInfo(JSONObject obj) {
        try {
            JSONObject info = obj.getJSONObject(Constants.JSON_KEY_USER_INFO);
            String phoneNumber = info.getString(Constants.JSON_USER_INFO_KEY_PHONE_NUMBER);
            String email = info.getString(Constants.JSON_USER_INFO_KEY_EMAIL);
            String address = info.getString(Constants.JSON_USER_INFO_KEY_ADDRESS);
            String extraPhoneNumber1 = info.getString(Constants.JSON_USER_INFO_KEY_EXTRA_PHONE_NUMBER1);
            String extraPhoneNumber2 = info.getString(Constants.JSON_USER_INFO_KEY_EXTRA_PHONE_NUMBER2);
            String extraPhoneNumber3 = info.getString(Constants.JSON_USER_INFO_KEY_EXTRA_PHONE_NUMBER3);
            String extraPhoneNumber4 = info.getString(Constants.JSON_USER_INFO_KEY_EXTRA_PHONE_NUMBER4);
            UserInfo.Builder builder = new UserInfo.Builder(phoneNumber, email);
            builder.address(address)
                    .extraPhoneNumber1(extraPhoneNumber1)
                    .extraPhoneNumber2(extraPhoneNumber2)
                    .extraPhoneNumber3(extraPhoneNumber3)
                    .extraPhoneNumber4(extraPhoneNumber4);
            return builder.build();
        } catch (JSONException e) {
        }
        return null;
    }
    
    /**
     * Reads ip and port at the top level of the reply, beside result rather than inside it. If
     * either is missing or unusable, the method returns null.
     */
    private static CamIpPort parseCamOrDvrIpPort(JSONObject obj) {
        try {
            String ip = obj.getString(Constants.JSON_CAM_DVR_IP);
            int port = obj.getInt(Constants.JSON_CAM_DVR_PORT);
            return new CamIpPort(ip, port);
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }
    
    private static String makeCamFormData(String devId) {
        StringBuffer sb = new StringBuffer();
        sb.append(Constants.FIELD_CAM_ARSP + devId);
        return sb.toString();
    }
    
    public static Result fetchCamIpPort(String devId) throws IOException {
        final RequestProperty reqPty = defaultRequestProperty();
        String url = "http://cameras.example/cameras/" + devId + ".json";
        String json = HttpManager.get(url, reqPty.getProperty(), CONN_TIMEOUT, READ_TIMEOUT);
        if (json == null) return new Result(Result.ERRCODE_UNDEFINED);
        try {
            JSONObject obj = new JSONObject(json);
            int code = parseResult(obj);
            if (code == Result.ERRCODE_SUCCESS) {
                CamIpPort info = parseCamOrDvrIpPort(obj);
                // As in fetchUserInfo, a success code without a usable ip and port is downgraded
                // to undefined.
                if (info == null) return new Result(Result.ERRCODE_UNDEFINED);
                return new Result(code, info);
            } else {
                return new Result(code);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Result(Result.ERRCODE_UNDEFINED);
    }
    
    /**
     * Builds a Basic Authorization value, e.g. "u" and "p" give "u:p", which encodes to "Basic
     * dTpw". NO_WRAP keeps the encoded text free of line breaks so it stays on one header line.
     */
    private static String encodeAuth(String username, String password) {
        String s = username + ":" + password;
        String encode = Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
        return "Basic " + encode;
    }
    
    /**
     * Outcome of the fetch methods. code holds a server errorCode or ERRCODE_UNDEFINED, and obj
     * holds the parsed payload only when code is ERRCODE_SUCCESS, otherwise null. Callers cast obj
     * to UserInfo or CamIpPort depending on which method produced the Result.
     */
    public static class Result {
        /**
         * Local code for no reply, unparsable JSON or missing fields; the other constants name
         * errorCode values read from replies.
         */
        public static final int ERRCODE_UNDEFINED = -1;
        public static final int ERRCODE_SUCCESS = 0;
        public static final int ERRCODE_FAILED = 1;
        public static final int ERRCODE_NONEXISTENT_USERNAME = 2;
        public static final int ERRCODE_INCORRECT_PASSWORD = 3;
        public static final int ERRCODE_EXCESSIVE_USERS = 4;
        public static final int ERRCODE_GATEWAY_NO_CONNECTION = 5;
        public static final int ERRCODE_INCORRECT_OLD_PASSWORD = 6;
        public static final int ERRCODE_NONEXISTENT_OLD_USERNAME = 7;
        public static final int ERRCODE_USERNAME_ALREADY_CHANGED = 8;
        public static final int ERRCODE_USERNAME_ALREADY_EXIST = 9;
        public static final int ERRCODE_SENDING_EMAIL_FAILED = 10;
        public static final int ERRCODE_DATEBASE_FAILED = 11;
        public static final int ERRCODE_NOT_VERIFIED = 12;
        public static final int ERRCODE_VERIFYING = 13;
        public static final int ERRCODE_EMAIL_ALREAY_REGISTERED = 14;
        public static final int ERRCODE_INCORRECT_EMAIL_FORMAT = 15;
        public static final int ERRCODE_NONEXISTENT_GATEWAY = 16;
        
        public final Object obj;
        public final int code;
        
        /**
         * Maps each known code to its fixed message. Any other value, including ERRCODE_UNDEFINED,
         * falls through to the default message after the switch.
         */
        public static String errcodeDetail(int errcode) {
            switch (errcode) {
                case ERRCODE_SUCCESS:
                    return "成功";
                case ERRCODE_FAILED:
                    return "失败";
                case ERRCODE_NONEXISTENT_USERNAME:
                    return "失败，用户名不存在";
                case ERRCODE_INCORRECT_PASSWORD:
                    return "失败，密码不正确";
                case ERRCODE_EXCESSIVE_USERS:
                    return "失败，超过最大在线用户数限制";
                case ERRCODE_GATEWAY_NO_CONNECTION:
                    return "失败，智能网关与服务器未连接";
                case ERRCODE_INCORRECT_OLD_PASSWORD:
                    return "失败，旧密码不正确";
                case ERRCODE_NONEXISTENT_OLD_USERNAME:
                    return "失败，旧用户名不存在";
                case ERRCODE_USERNAME_ALREADY_CHANGED:
                    return "失败，该设备已经注册过，不能重复注册";
                case ERRCODE_USERNAME_ALREADY_EXIST:
                    return "失败，用户名已存在";
                case ERRCODE_SENDING_EMAIL_FAILED:
                    return "失败，Email发送注册失败";
                case ERRCODE_DATEBASE_FAILED:
                    return "失败，数据库错误";
                case ERRCODE_NOT_VERIFIED:
                    return "失败，此账号未能通过审核，详情请咨询代理商";
                case ERRCODE_VERIFYING:
                    return "失败，此账号还在审核中，请审核通过后再登录";
                case ERRCODE_EMAIL_ALREAY_REGISTERED:
                    return "失败，Email地址已经被注册";
                case ERRCODE_INCORRECT_EMAIL_FORMAT:
                    return "失败，Email地址格式不正确";
                case ERRCODE_NONEXISTENT_GATEWAY:
                    return "失败，智能网关未连接服务器或网关设备ID填写错误";
            }
            return "失败，未知错误";
        }
        
        public Result(int code, Object obj) {
            this.code = code;
            this.obj = obj;
        }
        
        /**
         * Used for failures and for replies without a payload, leaving obj null.
         */
        public Result(int code) {
            this.code = code;
            this.obj = null;
        }
    }
}
