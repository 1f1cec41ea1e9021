/*
 * Serializable holder with six numbered ints, two strings, a permanent value and an area id. All
 * fields are public and there is no logic.
 */
package cc.ralnero.smarthome.bean;

import java.io.Serializable;

public class IOSetModel implements Serializable{
    public int number1;
    public int number2;
    public int number3;
    public int number4;
    public int number5;
    public int number6;
    public String io1;
    public String io2;
    public int permanent;
    public int areaId;
}
