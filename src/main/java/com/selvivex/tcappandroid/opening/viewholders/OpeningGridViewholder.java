/*
 * Holds one image cell of the opening grid. The image is pinned to the left or right edge of its
 * RelativeLayout parent and shows a selected or unselected couple icon. Click listeners and
 * programmatic clicks both go straight to that image.
 */
package com.selvivex.tcappandroid.opening.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.model.rest.response.couple.Couple;

public class OpeningGridViewholder extends RecyclerView.ViewHolder {

    @Bind(R.id.opening_grid_image)
    ImageView imageView;

    public OpeningGridViewholder(View itemView) {
        super(itemView);
        // When the item view is itself the ImageView there is no child to look up, so it is used
        // directly instead of binding by id.
        if (itemView instanceof ImageView) {
            imageView = (ImageView) itemView;
        } else {
            ButterKnife.bind(this, itemView);
        }
    }

    public void bindTo(Couple couple, boolean isLeft) {
        // The image must sit inside a RelativeLayout or this cast fails. Passing 0 removes a rule,
        // so only one of the two alignment rules stays set even when a recycled holder switches
        // side.
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, isLeft ? RelativeLayout.TRUE : 0);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, isLeft ? 0: RelativeLayout.TRUE);
        imageView.setLayoutParams(relParams);
        imageView.setImageResource(couple.isSelected() ? R.drawable.ic_tanzpaar_selected : R.drawable.ic_tanzpaar);
    }

    public void setOnClick(View.OnClickListener onClickListener) {
        imageView.setOnClickListener(onClickListener);
    }

    /**
     * Runs the listener set through setOnClick as though the user had tapped the image.
     */
    public void fireOnClick() {
        imageView.performClick();
    }
}
