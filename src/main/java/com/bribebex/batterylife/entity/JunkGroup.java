package com.bribebex.batterylife.entity;

import java.util.ArrayList;

/**
 * A group of junk finds of one kind, with their total size.
 */
public class JunkGroup {
    public String mName;
    public long mSize;
    public ArrayList<JunkInfo> mChildren;
}
