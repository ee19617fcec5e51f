/*
 * Defines the order in which a fragment builds its view: onCreateView calls inflateLayout, then
 * initViews with rootView, then initListeners, and returns rootView. Subclasses must assign
 * rootView inside inflateLayout, because the two later steps and the return value all read that
 * field.
 */
package com.talrelix.moneyball.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Parent class of the fragments
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected int layoutResId;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If inflateLayout leaves rootView unset, initViews receives null and the fragment returns
        // no view.
        inflateLayout(layoutResId,inflater,container);
        initViews(rootView);
        initListeners();
        return rootView;
    }

    /**
     * Loading layout files
     */
    protected abstract void inflateLayout(int layoutResId, @NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    /**
     * Initialize view
     */
    protected abstract void initViews(View rootView);

    /**
     * Initialize the event listeners
     */
    protected abstract void initListeners();

}
