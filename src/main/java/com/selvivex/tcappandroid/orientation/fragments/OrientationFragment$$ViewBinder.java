/*
 * Binds the three views of OrientationFragment from its layout: bind looks up each required view
 * by resource id and casts it into the matching field of the target. unbind sets the same fields
 * back to null so the fragment keeps no views after unbinding.
 */
package com.selvivex.tcappandroid.orientation.fragments;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selvivex.tcappandroid.R;

public class OrientationFragment$$ViewBinder<T extends com.selvivex.tcappandroid.orientation.fragments.OrientationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, and the quoted field name is the text used in
    // that failure.
    view = finder.findRequiredView(source, R.id.orientation_floor_spinner, "field 'floorSpinner'");
    target.floorSpinner = finder.castView(view, R.id.orientation_floor_spinner, "field 'floorSpinner'");
    view = finder.findRequiredView(source, R.id.orientation_map_container, "field 'container'");
    target.container = finder.castView(view, R.id.orientation_map_container, "field 'container'");
    view = finder.findRequiredView(source, R.id.orientation_text, "field 'textView'");
    target.textView = finder.castView(view, R.id.orientation_text, "field 'textView'");
  }

  @Override public void unbind(T target) {
    target.floorSpinner = null;
    target.container = null;
    target.textView = null;
  }
}
