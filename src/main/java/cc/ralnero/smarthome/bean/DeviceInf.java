/*
 * Empty marker type that lets the device classes be handled under one common type.
 */
package cc.ralnero.smarthome.bean;

public interface DeviceInf {
}
