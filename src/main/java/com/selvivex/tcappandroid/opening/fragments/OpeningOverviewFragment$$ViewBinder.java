/*
 * Binds OpeningOverviewFragment's three view fields to required views of its layout by id, casting
 * each to the field's type: the grid RecyclerView, the formation spinner and the carré
 * FrameLayout. No click listeners are attached here; the fragment sets them itself. unbind nulls
 * all three fields so the fragment holds no views after teardown.
 */
package com.selvivex.tcappandroid.opening.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.selvivex.tcappandroid.R;

public class OpeningOverviewFragment$$ViewBinder<T extends com.selvivex.tcappandroid.opening.fragments.OpeningOverviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_opening_grid_rv, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.fragment_opening_grid_rv, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.formation_spinner, "field 'formationSpinner'");
    target.formationSpinner = finder.castView(view, R.id.formation_spinner, "field 'formationSpinner'");
    view = finder.findRequiredView(source, R.id.fragment_opening_carre_container, "field 'carreContainer'");
    target.carreContainer = finder.castView(view, R.id.fragment_opening_carre_container, "field 'carreContainer'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.formationSpinner = null;
    target.carreContainer = null;
  }
}
