package com.bribebex.batterylife.entity;

/**
 * One runtime row: an icon drawable, the activity's name and the estimated time.
 */
public class RuntimeModel {
    private int imgage;
    private String name;
    private String data;

    public RuntimeModel(int imgage, String name, String data) {
        this.imgage = imgage;
        this.name = name;
        this.data = data;
    }

    public int getImgage() {
        return imgage;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
