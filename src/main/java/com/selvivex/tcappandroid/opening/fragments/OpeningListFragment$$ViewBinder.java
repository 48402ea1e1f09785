/*
 * Binds OpeningListFragment's recyclerView field to the required list view in its layout; unbind
 * sets it back to null so the fragment drops its view reference after teardown.
 */
package com.selvivex.tcappandroid.opening.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.selvivex.tcappandroid.R;

public class OpeningListFragment$$ViewBinder<T extends com.selvivex.tcappandroid.opening.fragments.OpeningListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_opening_list_rv, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.fragment_opening_list_rv, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
  }
}
