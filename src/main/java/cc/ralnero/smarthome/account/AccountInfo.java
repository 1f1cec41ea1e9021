package cc.ralnero.smarthome.account;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AccountInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String username;
    private final String password;

    public AccountInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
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
        sb.append(Constants.FIELD_PASSWORD + format(password));
        return sb.toString();
    }
}
