package com.lorvidex.micoach.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidex.micoach.R;

import roboguice.fragment.RoboFragment;

/**
 * The home screen's content, the launcher's default fragment.
 */
public class HomeFragment extends RoboFragment {

    /** The fragment's tag. */
    public static final String TAG = "HomeFragment";

    @com.google.inject.Inject
    private com.lorvidex.micoach.client.service.android.resources.FontLoaderService fontLoaderService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }
}
