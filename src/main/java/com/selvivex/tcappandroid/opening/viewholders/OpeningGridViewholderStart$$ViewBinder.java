/*
 * Binds the start-cell holder. The parent binder first fills imageView, then the
 * opening_grid_row_tv text view is looked up and cast into rowTextView. Unbind mirrors this,
 * clearing the parent's field before rowTextView.
 */
package com.selvivex.tcappandroid.opening.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selvivex.tcappandroid.R;

public class OpeningGridViewholderStart$$ViewBinder<T extends OpeningGridViewholderStart> extends OpeningGridViewholder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Parent binding runs first so the inherited image field is filled as well.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.opening_grid_row_tv, "field 'rowTextView'");
    target.rowTextView = finder.castView(view, R.id.opening_grid_row_tv, "field 'rowTextView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.rowTextView = null;
  }
}
