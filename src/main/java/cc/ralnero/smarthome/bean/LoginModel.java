/*
 * Plain data holder with public fields only and no logic: a success flag and message, user profile
 * and contact fields, gateway fields, four reserved phone fields, and a list of nested extra-info
 * entries.
 */
package cc.ralnero.smarthome.bean;

import java.util.List;

public class LoginModel {

    public boolean Successful;
    public String Message;
    public String Name;
    public String UserID;
    public String Email;
    public String ImageURL;
    public String Address;
    public String MobilePhone;
    public String GatewayID;
    public String GatewayPorts;
    public String GatewayStatus;
    public String GetewayIP;
    public String ID;
    public String ReservedMobilePhone1;
    public String ReservedMobilePhone2;
    public String ReservedMobilePhone3;
    public String ReservedMobilePhone4;
    public List<UserExtInfoModel> UserExtInfo;

    /**
     * Each entry pairs an ID and a gateway ID with one free-form extra info string.
     */
    public static class UserExtInfoModel {
        public String ID;
        public String GatewayID;
        public String ExtInfo1;
    }
}
