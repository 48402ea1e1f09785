/*
 * Lists the application's couples in a RecyclerView and filters them through a SearchView in the
 * options menu. onResume builds the adapter once from the application's couple list, only when
 * that list exists, and then shows content. Each change to the query text filters the full list
 * with Couple's containsWithStripedAccents check on the lowercased query and animates the adapter
 * to the result. It also stores the query so onPrepareOptionsMenu can reopen the search view with
 * it. The sort menu item toggles the adapter's order and swaps the item's icon.
 */
package com.selvivex.tcappandroid.opening.fragments;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import butterknife.Bind;

import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.TCApplication;
import com.selvivex.tcappandroid.fragments.TCFragment;
import com.selvivex.tcappandroid.model.rest.response.couple.Couple;
import com.selvivex.tcappandroid.opening.adapters.OpeningListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * displays all dancers (couples) in a list and provides search mechanism
 */
public class OpeningListFragment extends TCFragment implements SearchView.OnQueryTextListener {
    private static final String TAG = "OpeningListFragment";

    @Bind(R.id.fragment_opening_list_rv) RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private OpeningListAdapter adapter;
    /**
     * Last text seen by onQueryTextChange; when null or empty, the search view is left as it is
     * when the menu is prepared.
     */
    private String lastQuery;

    public static OpeningListFragment newInstance() {
        return new OpeningListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the options menu callbacks below are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(R.layout.fragment_opening_list);
        setContentShown(false);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_opening_list, menu);

        MenuItem item = menu.findItem(R.id.menu_opening_search_action);
        // The SearchView is the menu item's action view; this fragment receives its text events.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getActivity().getResources().getString(R.string.search_hint_dancers));
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (lastQuery != null && !lastQuery.equals("")) {
            MenuItem item = menu.findItem(R.id.menu_opening_search_action);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
            // Passing false sets the text without firing onQueryTextSubmit; for example, after
            // typing "mü" the rebuilt menu shows "mü" again.
            searchView.setQuery(lastQuery, false);
            // reopen the search field with the previous query
            searchView.setIconified(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_opening_sort_action:
                // Before onResume has built the adapter, the item is consumed without doing
                // anything.
                if (adapter == null) return true;
                // toggleSort's result picks the icon, true the _m drawable and false the _w
                // drawable; the list then jumps to the top because the order has changed.
                final boolean male = adapter.toggleSort();
                item.setIcon(male ? R.drawable.ic_sort_m : R.drawable.ic_sort_w);
                recyclerView.scrollToPosition(0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a couple list the content stays hidden and adapter stays null, so the sort item
        // and search typing do nothing.
        if (TCApplication.getInstance().getCoupleList() != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // Reusing the adapter keeps its current contents and order across pause and resume,
            // while a fresh layout manager is set each time.
            if (adapter == null)
                adapter = new OpeningListAdapter(getActivity(), TCApplication.getInstance().getCoupleList());
            recyclerView.setAdapter(adapter);

            setContentShown(true);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.fragment_opening_list_title;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default; filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Typing is ignored until onResume has created the adapter, and lastQuery is not updated
        // then either.
        if (adapter == null) return false;
        // Always filters the complete application list rather than the shown subset, so deleting
        // characters widens the results again.
        final List<Couple> filteredModelList = filter(TCApplication.getInstance().getCoupleList(), query);
        adapter.animateTo(filteredModelList);
        recyclerView.scrollToPosition(0);
        lastQuery = query;
        return true;
    }

    private List<Couple> filter(List<Couple> couples, String query) {
        // Only the query is lowercased, with the default locale, e.g. "ANNA" becomes "anna"; the
        // result keeps the source list's order.
        query = query.toLowerCase();

        final List<Couple> filteredModelList = new ArrayList<>();
        for (Couple couple : couples) {
            if (couple.containsWithStripedAccents(query)) {
                filteredModelList.add(couple);
            }
        }
        return filteredModelList;
    }
}
