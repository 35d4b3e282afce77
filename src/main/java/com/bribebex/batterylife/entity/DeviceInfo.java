package com.bribebex.batterylife.entity;

/**
 * One row of a device-info list. Type 0 opens a section; other types are name/value pairs.
 */
public class DeviceInfo {
    private String name;
    private String info;
    private int type;

    public DeviceInfo(String name, String info, int type) {
        this.name = name;
        this.info = info;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public int getType() {
        return type;
    }
}
