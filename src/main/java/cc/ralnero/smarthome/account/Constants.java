/*
 * Holds the JSON keys read from server replies and the form-field prefixes used to build request
 * bodies in the account package. Each FIELD_ value already ends in "=", so callers append a
 * URL-encoded value directly; e.g. FIELD_EMAIL plus "a%40b.com" gives "email=a%40b.com". The
 * fields are package-private, so only classes in this package can use them.
 */
package cc.ralnero.smarthome.account;

public class Constants {
    
    /**
     * Replies are parsed as {"result":{"errorCode":n}}. User data or a camera ip and port sit
     * beside the result object, not inside it.
     */
    static final String JSON_KEY_RESULT = "result";
    static final String JSON_RESULT_KEY_ERRCODE = "errorCode";
    static final String JSON_RESULT_KEY_DETAIL = JSON_KEY_RESULT;
    
    static final String JSON_KEY_USER_INFO = "userInfo";
    static final String JSON_USER_INFO_KEY_PHONE_NUMBER = "phoneNumber";
    static final String JSON_USER_INFO_KEY_EMAIL = "email";
    static final String JSON_USER_INFO_KEY_ADDRESS = "address";
    /**
     * The reply uses sparePhoneNumber names for what the Java code calls extra phone numbers, and
     * the form fields below use the same names.
     */
    static final String JSON_USER_INFO_KEY_EXTRA_PHONE_NUMBER1 = "sparePhoneNumber1";
    static final String JSON_USER_INFO_KEY_EXTRA_PHONE_NUMBER2 = "sparePhoneNumber2";
    static final String JSON_USER_INFO_KEY_EXTRA_PHONE_NUMBER3 = "sparePhoneNumber3";
    static final String JSON_USER_INFO_KEY_EXTRA_PHONE_NUMBER4 = "sparePhoneNumber4";
    static final String JSON_USER_INFO_ACCOUNT = "account";
    
    static final String JSON_CAM_DVR_IP = "ip";
    static final String JSON_CAM_DVR_PORT = "port";

    
    static final String FIELD_GATEWAY_ID = "equipmentId=";
    static final String FIELD_ACCOUNT = "account=";
    static final String FIELD_PASSWORD = "password=";
    
    static final String FIELD_CAM_ARSP = "device_id=";
    
    static final String FIELD_PHONE_NUMBER = "phoneNumber=";
    static final String FIELD_EXTRA_PHONE_NUMBER_1 = "sparePhoneNumber1=";
    static final String FIELD_EXTRA_PHONE_NUMBER_2 = "sparePhoneNumber2=";
    static final String FIELD_EXTRA_PHONE_NUMBER_3 = "sparePhoneNumber3=";
    static final String FIELD_EXTRA_PHONE_NUMBER_4 = "sparePhoneNumber4=";
    static final String FIELD_EMAIL = "email=";
    static final String FIELD_ADDRESS = "address=";
    
    static final String FIELD_OLD_PASSWORD = "oldPassword=";
    static final String FIELD_NEW_PASSWORD = "newPassword=";
}
