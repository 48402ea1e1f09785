/*
 * Grid cell variant that also shows the couple's row number, relying on the parent class for
 * placement and icon.
 */
package com.selvivex.tcappandroid.opening.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.model.rest.response.couple.Couple;

public class OpeningGridViewholderStart extends OpeningGridViewholder {

    @Bind(R.id.opening_grid_row_tv)
    TextView rowTextView;

    /**
     * rowTextView is filled only when itemView is not itself an ImageView, since the parent
     * constructor binds by id only in that case.
     */
    public OpeningGridViewholderStart(View itemView) {
        super(itemView);
    }

    @Override
    public void bindTo(Couple couple, boolean isLeft) {
        super.bindTo(couple, isLeft);
        // Concatenating with an empty string turns the number into text, because an int passed to
        // setText would be read as a resource id.
        rowTextView.setText("" + couple.getRowNumber());
    }
}
