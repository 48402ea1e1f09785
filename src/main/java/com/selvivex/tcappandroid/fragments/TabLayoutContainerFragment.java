/*
 * Builds a tabbed screen: once the activity exists it inflates the container layout, gives its
 * ViewPager an adapter over the list from createTabFragments, hands the pager to MainActivity for
 * the tabs, and then shows the content.
 */
package com.selvivex.tcappandroid.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.selvivex.tcappandroid.MainActivity;
import com.selvivex.tcappandroid.R;

import java.util.List;

/**
 * Shows the fragments of {@link #createTabFragments()} in a ViewPager whose tabs MainActivity shows under its toolbar.
 */
public abstract class TabLayoutContainerFragment extends TCFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_tab_layout_container);

        // Created once per call; the adapter serves these same instances, and each one's
        // getTitleRes gives its tab label.
        final List<TCFragment> fragments = createTabFragments();
        ViewPager viewPager = (ViewPager) getContentView().findViewById(R.id.viewpager);
        // Uses the child fragment manager so the pages live inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(fragments.get(position).getTitleRes());
            }
        });

        ((MainActivity) getActivity()).setupTabsWithViewPager(viewPager);
        // Shown only after the pager is set up; through TCFragment this also calls contentWasShown
        // the first time.
        setContentShown(true);
    }

    protected abstract List<TCFragment> createTabFragments();
}
