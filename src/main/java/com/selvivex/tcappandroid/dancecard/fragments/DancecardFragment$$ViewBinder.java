/*
 * Looks up the required view with id dancecard_rv in the source and assigns it to the fragment's
 * recyclerView field on bind. On unbind it sets that field to null, so the fragment no longer
 * holds the view.
 */
package com.selvivex.tcappandroid.dancecard.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.selvivex.tcappandroid.R;

public class DancecardFragment$$ViewBinder<T extends DancecardFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dancecard_rv, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.dancecard_rv, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
