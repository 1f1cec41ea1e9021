/*
 * Holds sign-up data and turns it into the URL-encoded form body that AccountMananger.register
 * posts. The Builder takes the required values in its constructor and normalises the gateway ID
 * there. It accepts the optional extra phone numbers and address through chained setters, and
 * build copies everything into a RegInfo. toFormData then writes the gateway ID, account,
 * password, phone numbers, address and email in that fixed order.
 */
package cc.ralnero.smarthome.account;

import cc.ralnero.smarthome.tool.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class RegInfo {
    
    private final String username;
    private final String password;
    private final String gatewayId;
    
    private final String phoneNumber;
    private String extraPhoneNumber1;
    private String extraPhoneNumber2;
    private String extraPhoneNumber3;
    private String extraPhoneNumber4;
    private String address;
    private String email;
    private String ASRDeviceID;
    
    private RegInfo(Builder builder) {
        this.username = builder.username;
        this.password = builder.password;
        this.gatewayId = builder.gatewayId;
        this.phoneNumber = builder.phoneNumber;
        this.ASRDeviceID = builder.ASRDeviceID;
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
    
    public String getGatewayId() {
        return gatewayId;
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

    public String getASRDeviceID() {
        return ASRDeviceID;
    }

    public String getEmail() {
        return email;
    }
    
    /**
     * Null becomes an empty value, so an unset field is still sent as "key=". Otherwise the value
     * is UTF-8 URL-encoded, e.g. "12 Main St" becomes "12+Main+St". Java requires UTF-8 support,
     * so the raw-text fallback is not expected to run.
     */
    private String format(String src) {
        if (src == null) return "";
        try {
            return URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return src;
        }
    }
    
    /**
     * Every pair, the last one included, is followed by "&", e.g.
     * "equipmentId=ABCDEFGH000000FF&account=bob&...&email=&" when email is null.
     */
    public String toFormData() {
        StringBuffer sb = new StringBuffer();
        sb.append(Constants.FIELD_GATEWAY_ID + format(gatewayId));
        sb.append("&");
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
        private final String gatewayId;
        private final String phoneNumber;
        private String email;
        private final String ASRDeviceID;
        private String extraPhoneNumber1;
        private String extraPhoneNumber2;
        private String extraPhoneNumber3;
        private String extraPhoneNumber4;
        private String address;
        
        /**
         * The gatewayId is converted here, so it must be non-null, at least 16 characters long,
         * and have characters 8..16 that parse as an int. Otherwise the constructor throws before
         * any request is made.
         */
        public Builder(String username, String password, String gatewayId, String phoneNumber, String email, String ASRDeviceID) {
            this.username = username;
            this.password = password;
            this.gatewayId = convertGatewayId(gatewayId);
            this.phoneNumber = phoneNumber;
            this.email = email;
            this.ASRDeviceID = ASRDeviceID;
        }
        
        // Keeps the first 8 characters and turns the decimal serial in characters 8..16 into 8 hex digits.
        private String convertGatewayId(String id) {
            // Example: "ABCDEFGH00000255" splits into prefix "ABCDEFGH" and postfix "00000255".
            // The postfix parses to 255 and becomes "ff", is padded to "000000ff", and yields
            // "ABCDEFGH000000FF".
            String prefix = id.substring(0, 8);
            String postfix = id.substring(8, 16);
            // parseInt accepts a leading sign, so "-0000001" gives -1, whose toHexString
            // "ffffffff" is already eight digits.
            String serialNum = Integer.toHexString(Integer.parseInt(postfix));
            // Eight decimal digits reach at most 99999999, which is 5f5e0ff in hex (seven digits).
            // A non-negative serial therefore never makes the pad count negative.
            String p = StringUtils.repeat("0", 8 - serialNum.length()) + serialNum;
            // Characters past index 16 are dropped. A fixed locale makes the uppercasing of hex
            // letters and prefix letters independent of the device language.
            return (prefix + p).toUpperCase(Locale.ENGLISH);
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
        
        public RegInfo build() {
            return new RegInfo(this);
        }

        public String getASRDeviceID(){
            return this.ASRDeviceID;
        }
    }
}
