/*
 * Shows one couple in the opening list as a names line and a row line, with both text views bound
 * by id when the holder is created.
 */
package com.selvivex.tcappandroid.opening.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.model.rest.response.couple.Couple;

public class OpeningListViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.opening_list_item_couple)
    TextView coupleTextView;

    @Bind(R.id.opening_list_item_row)
    TextView rowTextView;

    public OpeningListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bindTo(Couple couple, boolean maleFirst) {
        // maleFirst picks which of the couple's two name formats is displayed.
        coupleTextView.setText(maleFirst ? couple.getCoupleNamesMaleFirst() : couple.getCoupleNames());
        // For a row number of 3 the label reads "Reihe 3".
        rowTextView.setText("Reihe " + couple.getRowNumber());
    }
}
