/*
 * Carries a user's profile, with or without account credentials, and renders it as the URL-encoded
 * form body that AccountMananger.changeUserInfo posts. AccountMananger.parseUserInfo builds one
 * from the user-info reply. Values go in through the Builder: either constructor fixes the phone
 * number and email, chained calls set the optional fields, and build copies them into the object.
 */
package cc.ralnero.smarthome.account;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserInfo implements Serializable {

    /**
     * Fixed id that Java serialization checks when a serialized UserInfo is read back.
     */
    private static final long serialVersionUID = 1L;
    
    private final String username;
    private final String password;

    private final String phoneNumber;
    private String extraPhoneNumber1;
    private String extraPhoneNumber2;
    private String extraPhoneNumber3;
    private String extraPhoneNumber4;
    private String address;
    private String email;
    
    private UserInfo(Builder builder) {
        this.username = builder.username;
        this.password = builder.password;
        this.phoneNumber = builder.phoneNumber;
        this.extraPhoneNumber1 = builder.extraPhoneNumber1;
        this.extraPhoneNumber2 = builder.extraPhoneNumber2;
        this.extraPhoneNumber3 = builder.extraPhoneNumber3;
        this.extraPhoneNumber4 = builder.extraPhoneNumber4;
        this.address = builder.address;
        this.email = builder.email;
    }
    
    public String getUsername() {
        return username;
    }
    
    public String getPassword() {
        return password;
    }
    
    public String getPhoneNumber() {
        return phoneNumber;
    }
    
    public String getExtraPhoneNumber1() {
        return extraPhoneNumber1;
    }
    
    public String getExtraPhoneNumber2() {
        return extraPhoneNumber2;
    }
    
    public String getExtraPhoneNumber3() {
        return extraPhoneNumber3;
    }
    
    public String getExtraPhoneNumber4() {
        return extraPhoneNumber4;
    }
    
    public String getAddress() {
        return address;
    }
    
    public String getEmail() {
        return email;
    }
    
    /**
     * Same encoding as RegInfo.format: null becomes empty, and other values are UTF-8 URL-encoded.
     * An unavailable UTF-8 charset here raises IllegalStateException instead of sending raw text.
     */
    private String format(String src) {
        if (src == null) return "";
        try {
            return URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Same layout as RegInfo.toFormData but without the gateway ID. A UserInfo from the
     * two-argument Builder yields "account=&password=&phoneNumber=..." because null becomes empty.
     * Each pair, including the last, ends with "&".
     */
    public String toFormData() {
        StringBuffer sb = new StringBuffer();
        sb.append(Constants.FIELD_ACCOUNT + format(username));
        sb.append("&");
        sb.append(Constants.FIELD_PASSWORD + format(password));
        sb.append("&");
        sb.append(Constants.FIELD_PHONE_NUMBER + format(phoneNumber));
        sb.append("&");
        sb.append(Constants.FIELD_EXTRA_PHONE_NUMBER_1 + format(extraPhoneNumber1));
        sb.append("&");
        sb.append(Constants.FIELD_EXTRA_PHONE_NUMBER_2 + format(extraPhoneNumber2));
        sb.append("&");
        sb.append(Constants.FIELD_EXTRA_PHONE_NUMBER_3 + format(extraPhoneNumber3));
        sb.append("&");
        sb.append(Constants.FIELD_EXTRA_PHONE_NUMBER_4 + format(extraPhoneNumber4));
        sb.append("&");
        sb.append(Constants.FIELD_ADDRESS + format(address));
        sb.append("&");
        sb.append(Constants.FIELD_EMAIL + format(email));
        sb.append("&");
        return sb.toString();
    }
    
    public static final class Builder {
        private final String username;
        private final String password;
        private final String phoneNumber;
        private String extraPhoneNumber1;
        private String extraPhoneNumber2;
        private String extraPhoneNumber3;
        private String extraPhoneNumber4;
        private String address;
        private String email;
        
        public Builder(String username, String password, String phoneNumber, String email) {
            this.username = username;
            this.password = password;
            this.phoneNumber = phoneNumber;
            this.email = email;
        }
        
        // Builder without account credentials.
        public Builder(String phoneNumber, String email) {
            // The nulls are assigned explicitly because the fields are final; getUsername and
            // getPassword on the built object then return null.
            this.username = null;
            this.password = null;
            this.phoneNumber = phoneNumber;
            this.email = email;
        }
        
        public Builder extraPhoneNumber1(String phoneNumber) {
            this.extraPhoneNumber1 = phoneNumber;
            return this;
        }
        
        public Builder extraPhoneNumber2(String phoneNumber) {
            this.extraPhoneNumber2 = phoneNumber;
            return this;
        }
        
        public Builder extraPhoneNumber3(String phoneNumber) {
            this.extraPhoneNumber3 = phoneNumber;
            return this;
        }
        
        public Builder extraPhoneNumber4(String phoneNumber) {
            this.extraPhoneNumber4 = phoneNumber;
            return this;
        }
        
        public Builder address(String address) {
            this.address = address;
            return this;
        }
        
        public UserInfo build() {
            return new UserInfo(this);
        }
    }
}
