/*
 * Supplies the opening section's two tabs, the overview grid first and the dancer list second, to
 * the tab container base class. createTabFragments builds the list once and returns the same
 * instances on later calls, so both tab fragments live as long as this container.
 */
package com.selvivex.tcappandroid.opening.fragments;

import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.fragments.TCFragment;
import com.selvivex.tcappandroid.fragments.TabLayoutContainerFragment;

import java.util.ArrayList;
import java.util.List;

public class OpeningContainerFragment extends TabLayoutContainerFragment {

    private List<TCFragment> fragments;

    public static OpeningContainerFragment newInstance() {
        return new OpeningContainerFragment();
    }

    @Override
    public int getTitleRes() {
        return R.string.fragment_opening_title;
    }

    @Override
    protected List<TCFragment> createTabFragments() {
        if(fragments==null) {
            fragments = new ArrayList<>();
            fragments.add(OpeningOverviewFragment.newInstance());
            fragments.add(OpeningListFragment.newInstance());
        }
        return fragments;
    }
}
