/*
 * Common base for the app's screens: onCreateView inflates the layout a subclass names in
 * getLayoutID, reports the screen by its simple class name to App's tracker, and keeps the root
 * view and host activity in protected fields that subclasses read from onViewCreated onward.
 */
package com.bribebex.batterylife.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bribebex.batterylife.App;
import com.bribebex.batterylife.activities.MainActivity;

public abstract class BaseFragment extends Fragment {
    protected View view;
    protected MainActivity mainActivity;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        view = inflater.inflate(getLayoutID(), container, false);

        App.getApp().sendTrackerScreen(getClass().getSimpleName());

        mainActivity = (MainActivity) getActivity();

        return view;
    }

    protected abstract int getLayoutID();
}
