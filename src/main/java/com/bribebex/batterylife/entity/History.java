package com.bribebex.batterylife.entity;

/**
 * One stored wear-level measurement. The score runs from 0 to 1000 (tenths of a percent of
 * health), the capacity is the design capacity in mAh.
 */
public class History {
    private String date;
    private String time;
    private int score;
    private String status;
    private int capacity;

    public History(String date, String time, int score, String status, int capacity) {
        this.date = date;
        this.time = time;
        this.score = score;
        this.status = status;
        this.capacity = capacity;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }

    public int getCapacity() {
        return capacity;
    }
}
