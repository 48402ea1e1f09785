/*
 * Looks up the two required text views of an opening list row, the couple names and the row label,
 * and assigns them to the holder's fields. Unbind sets both back to null.
 */
package com.selvivex.tcappandroid.opening.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selvivex.tcappandroid.R;

public class OpeningListViewHolder$$ViewBinder<T extends OpeningListViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing either id fails at bind time rather than
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.opening_list_item_couple, "field 'coupleTextView'");
    target.coupleTextView = finder.castView(view, R.id.opening_list_item_couple, "field 'coupleTextView'");
    view = finder.findRequiredView(source, R.id.opening_list_item_row, "field 'rowTextView'");
    target.rowTextView = finder.castView(view, R.id.opening_list_item_row, "field 'rowTextView'");
  }

  @Override public void unbind(T target) {
    target.coupleTextView = null;
    target.rowTextView = null;
  }
}
