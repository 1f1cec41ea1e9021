package cc.ralnero.smarthome.account;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangePasswordInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String username;
    private final String oldPassword;
    private final String newPassword;

    public ChangePasswordInfo(String username, String oldPassword, String newPassword) {
        this.username = username;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    private String format(String src) {
        if (src == null) return "";
        try {
            return URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toFormData() {
        StringBuffer sb = new StringBuffer();
        sb.append(Constants.FIELD_ACCOUNT + format(username));
        sb.append("&");
        sb.append(Constants.FIELD_OLD_PASSWORD + format(oldPassword));
        sb.append("&");
        sb.append(Constants.FIELD_NEW_PASSWORD + format(newPassword));
        return sb.toString();
    }
}
