/*
 * Builds a list header that inflates its layout into itself and exposes two text views, total size
 * and progress message, for callers to fill in.
 */
package com.bribebex.batterylife.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bribebex.batterylife.R;

@SuppressLint("ViewConstructor")
public class ListHeaderView extends RelativeLayout {
    private Context mContext;

    public AppCompatTextView mSize;
    public AppCompatTextView mProgress;

    public ListHeaderView(Context context, ViewGroup parent) {
        super(context);
        mContext = context;
        // Passing parent with attach false sizes the inflated root for that parent without
        // attaching it there, so it is added here instead.
        addView(LayoutInflater.from(mContext).inflate(R.layout.header_view_clean, parent, false));
        // These lookups must follow addView, since findViewById searches only this view's
        // children.
        mSize = findViewById(R.id.total_size);
        mProgress = findViewById(R.id.progress_msg);
    }

}
