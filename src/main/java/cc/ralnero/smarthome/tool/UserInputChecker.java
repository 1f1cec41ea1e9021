/*
 * Validates form input: usernames, passwords, gateway IDs, phone numbers, addresses, e-mails,
 * device names and Wi-Fi passwords. Each check that takes a Context returns false and shows a
 * short toast on failure, so callers only need to stop on false. The charset helpers scan one
 * character at a time, and the limits come from the constants. convertGatewayId rewrites a gateway
 * ID that passed isValidGatewayId into hex form. Most checks call methods on the input directly,
 * so a null input throws.
 */
package cc.ralnero.smarthome.tool;

import android.content.Context;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Locale;

public class UserInputChecker {

    public static final int MAX_LENGTH_EMAIL = 100;
    public static final int MAX_LENGTH_ADDRESS = 40;
    public static final int MAX_LENGTH_USERNAME = 20;
    public static final int MAX_LENGTH_PASSWORD = 20;
    public static final int MAX_LENGTH_DEVICE_NAME = 5;
    public static final int LENGTH_GATEWAY_ID = 16;
    public static final int LENGTH_MOBILE_PHONE_NUMBER = 11;

    public static boolean isValidUsername(Context context, String str) {
        // Empty names fail through the charset helper; the 20-character cap is checked after it.
        if (!isValidUsernameCharset(str) || str.length() > MAX_LENGTH_USERNAME) {
            ToastHelper.show(context,"用户名格式不正确，用户名由数字，字母及下划线组成，不超过20个字符");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the charset and the 20-character cap apply here, looser than the 6–8 rule in
     * isValidPassword.
     */
    public static boolean isValidOldPassword(Context context, String str) {
        if (!isValidPasswordCharset(str) || str.length() > MAX_LENGTH_PASSWORD) {
            Toast toast = Toast.makeText(context, "密码格式不正确，密码由数字，字母及下划线组成，不超过20个字符", Toast.LENGTH_SHORT);
            // Password toasts are centred, unlike those from ToastHelper, which keep the default
            // position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        } else {
            return true;
        }
    }

    public static boolean isValidPassword(Context context, String str) {
        if (!isValidPasswordCharset(str) || str.length() > 8 || str.length() < 6) {
            Toast toast = Toast.makeText(context, "密码格式不正确，密码必须是6-8位，可以是数字、字母组合（也可为纯数字）", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        } else {
            return true;
        }
    }

    public static boolean isIdenticalPasswords(Context context, String str1, String str2) {
        // Case-sensitive comparison; a null first argument throws, while a null second one just
        // fails.
        boolean result = str1.equals(str2);
        if (!result) {
            Toast toast = Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        return result;
    }

    public static boolean isValidGatewayId(Context context, String str) {
        // Length is checked first, so the charset loop only runs on 16-character strings.
        if (str.length() != LENGTH_GATEWAY_ID || !isValidGatewayIdCharset(str)) {
            ToastHelper.show(context,"网关ID格式不正确");
            return false;
        }
        // Characters 8–15 must be decimal. Eight digits (at most 99999999) fit an int, so only hex
        // letters make parseInt throw; for example, suffix "0000A255" fails.
        String postfix = str.substring(8, 16);
        try {
            Integer.parseInt(postfix);
        } catch (NumberFormatException e) {
            ToastHelper.show(context,"网关ID格式不正确");
            return false;
        }
        return true;
    }

    public static boolean isValidGatewayIdCharset(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            boolean ok = (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') || (c >= '0' && c <= '9');
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the first eight characters and turns the decimal suffix into hex. Example: "ABCD1234"
     * + "00000255" gives 255, hex "ff", filledZeroLength 6 and result "ABCD1234000000FF". The
     * largest suffix, 99999999, is 5f5e0ff (seven digits), so the fill length is at least 1.
     * Unvalidated input can throw from substring or parseInt.
     */
    public static String convertGatewayId(String gatewayId) {
        String deviceType = gatewayId.substring(0, 8);
        String oldNumAsDecimalStr = gatewayId.substring(8, 16);
        String newNumAsHexStr = Integer.toHexString(Integer.parseInt(oldNumAsDecimalStr));
        int filledZeroLength = 8 - newNumAsHexStr.length();
        String deviceId = StringUtils.repeat("0", filledZeroLength) + newNumAsHexStr;
        return (deviceType + deviceId).toUpperCase(Locale.ENGLISH);
    }

    public static boolean isValidPhoneNumber(Context context, String str) {
        // Digits only and exactly 11 characters; an empty string passes the charset loop but fails
        // the length test.
        if (!isValidMobilePhoneCharset(str) || str.length() != LENGTH_MOBILE_PHONE_NUMBER) {
            ToastHelper.show(context,"手机号码格式不正确，请输入11位手机号");
            return false;
        } else {
            return true;
        }
    }

    public static boolean isValidAddress(Context context, String str) {
        // Only the length is capped, so an empty address is accepted.
        if (str.length() > MAX_LENGTH_ADDRESS) {
            ToastHelper.show(context,"地址输入不要超过40个字符");
            return false;
        } else {
            return true;
        }
    }

    public static boolean isValidEmail(Context context, String email) {
        // Uses Android's EMAIL_ADDRESS pattern, then also caps the length at 100.
        boolean validity = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (!validity || email.length() > MAX_LENGTH_EMAIL) {
            ToastHelper.show(context,"Email格式不正确");
            return false;
        }
        return true;
    }

    /**
     * Returns true for an empty string, so callers must check the length separately.
     */
    private static boolean isValidMobilePhoneCharset(String str) {
        for (int i = 0, len = str.length(); i < len; i++) {
            char c = str.charAt(i);
            boolean ok = c >= '0' && c <= '9';
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidUsernameCharset(String str) {
        if (str.length() <= 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
                    (c >= '0' && c <= '9') || (c == '_');
            if (!(ok)) {
                return false;
            }
        }
        return true;
    }
    private static boolean isValidPasswordCharset(String str) {
        if (str.length() <= 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
                    (c >= '0' && c <= '9') || (c == '_');
            if (!(ok)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检测设备名称的合法性
     */
    public static boolean isValidDeviceName(Context context,String name) {
        // Counts UTF-16 chars, so a name must be 1–5 of them; an empty name gets the same
        // over-length toast.
        int len = name.length();
        if (len == 0 || len > MAX_LENGTH_DEVICE_NAME) {
            ToastHelper.show(context,"设备名称不能超过5个字符");
            return false;
        }
        return true;
    }

    public static boolean isValidWpaPassword(Context context,String wpaPassword) {
        // Only a minimum of eight characters is enforced, with no upper bound or charset check.
        if (wpaPassword.length() < 8) {
            ToastHelper.show(context,"密码长度必须多于7个字符");
            return false;
        }
        return true;
    }
}
