/*
 * Shows the fragment_empty layout with content marked shown at once, since nothing loads, and
 * R.string.empty as its title.
 */
package com.selvivex.tcappandroid.fragments;

import android.os.Bundle;

import com.selvivex.tcappandroid.R;

public class EmptyFragment extends TCFragment {

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_empty);
        setContentShown(true);
    }

    @Override
    public int getTitleRes() {
        return R.string.empty;
    }
}
