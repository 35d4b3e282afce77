package com.bribebex.batterylife.entity;

import java.util.ArrayList;

/**
 * One find of a junk scan: a process, a cache folder or a file. Ordered by size.
 */
public class JunkInfo implements Comparable<JunkInfo> {
    public String mName;
    public String mPackageName;
    public String mPath;
    public long mSize;
    public ArrayList<JunkInfo> mChildren;

    @Override
    public int compareTo(JunkInfo another) {
        return Long.compare(mSize, another.mSize);
    }
}
