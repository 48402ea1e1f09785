/*
 * Looks up the required opening_grid_image view in the source and assigns it to the holder's
 * imageView. Unbind sets that field back to null.
 */
package com.selvivex.tcappandroid.opening.viewholders;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.selvivex.tcappandroid.R;

public class OpeningGridViewholder$$ViewBinder<T extends OpeningGridViewholder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The required lookup makes a layout without this id fail at bind time instead of leaving
    // imageView null.
    view = finder.findRequiredView(source, R.id.opening_grid_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.opening_grid_image, "field 'imageView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
  }
}
