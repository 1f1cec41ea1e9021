package cc.ralnero.smarthome.account;

import java.io.Serializable;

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
        return src;
    }

    public String toFormData() {
        StringBuffer sb = new StringBuffer();
        sb.append(Constants.FIELD_ACCOUNT + format(username));
        sb.append("&");
        sb.append(Constants.FIELD_PASSWORD + format(password));
        return sb.toString();
    }
}
