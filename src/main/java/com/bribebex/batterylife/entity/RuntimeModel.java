package com.bribebex.batterylife.entity;

/**
 * One runtime row: an icon drawable, the activity's name and the estimated time.
 */
public class RuntimeModel {
    private int image;
    private String name;
    private String data;

    public RuntimeModel(int image, String name, String data) {
        this.image = image;
        this.name = name;
        this.data = data;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
