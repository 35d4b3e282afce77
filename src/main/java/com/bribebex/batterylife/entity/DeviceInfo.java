package com.bribebex.batterylife.entity;

import java.io.Serializable;

/**
 * One row of a device-info list. Type 0 opens a section; other types are name/value pairs.
 */
public class DeviceInfo implements Serializable {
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
