/*
 * Makes a fragment that inflates whichever layout resource was handed to newInstance, kept in its
 * arguments Bundle under "layout" so the fragment can rebuild its view after being recreated.
 */
package com.fennolor.cleanerboosterapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen that only shows the layout named in its arguments.
 */
public class LayoutFragment extends Fragment {

    public static LayoutFragment newInstance(int layout) {
        LayoutFragment fragment = new LayoutFragment();
        Bundle args = new Bundle();
        args.putInt("layout", layout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with false, so it is not attached to container; the fragment
        // manager adds the returned view itself.
        return inflater.inflate(getArguments().getInt("layout"), container, false);
    }
}
