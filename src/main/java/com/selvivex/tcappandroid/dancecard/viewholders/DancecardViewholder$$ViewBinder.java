/*
 * Binds the eight views of one dance-card row onto a DancecardViewholder. bind looks each view up
 * by id in source, casts it to its field's type and assigns it. unbind later clears those same
 * fields. The holder's constructor calls bind through ButterKnife.bind, so every field is set
 * before bindTo runs.
 */
package com.selvivex.tcappandroid.dancecard.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selvivex.tcappandroid.R;

public class DancecardViewholder$$ViewBinder<T extends DancecardViewholder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // ButterKnife's findRequiredView throws if the id is absent, and castView throws if the
        // view has another type; both errors name the field. A layout change therefore fails fast
        // when the row is inflated.
        view = finder.findRequiredView(source, R.id.dancecard_rootlayout, "field 'linearLayout'");
        target.linearLayout = (LinearLayout) finder.castView(view, R.id.dancecard_rootlayout, "field 'linearLayout'");
        view = finder.findRequiredView(source, R.id.dancecard_item_dancepartner, "field 'dancepartnerImageView'");
        target.dancepartnerImageView = (ImageView) finder.castView(view, R.id.dancecard_item_dancepartner, "field 'dancepartnerImageView'");
        view = finder.findRequiredView(source, R.id.dancecard_item_indicator, "field 'indicatorImageView'");
        target.indicatorImageView = (ImageView) finder.castView(view, R.id.dancecard_item_indicator, "field 'indicatorImageView'");
        view = finder.findRequiredView(source, R.id.dancecard_item_time, "field 'timeTextView'");
        target.timeTextView = (TextView) finder.castView(view, R.id.dancecard_item_time, "field 'timeTextView'");
        view = finder.findRequiredView(source, R.id.dancecard_item_title, "field 'titleTextView'");
        target.titleTextView = (TextView) finder.castView(view, R.id.dancecard_item_title, "field 'titleTextView'");
        view = finder.findRequiredView(source, R.id.dancecard_item_info, "field 'infoTextView'");
        target.infoTextView = (TextView) finder.castView(view, R.id.dancecard_item_info, "field 'infoTextView'");
        view = finder.findRequiredView(source, R.id.dancecard_item_notification, "field 'notificationImageView'");
        target.notificationImageView = (ImageView) finder.castView(view, R.id.dancecard_item_notification, "field 'notificationImageView'");
        // No cast is needed because the field is declared as a plain View.
        view = finder.findRequiredView(source, R.id.dancecard_item_divider, "field 'dividerView'");
        target.dividerView = view;
    }

    @Override
    public void unbind(T target) {
        // Nulls every field that bind assigned, so the holder no longer references the old views.
        target.linearLayout = null;
        target.dancepartnerImageView = null;
        target.indicatorImageView = null;
        target.timeTextView = null;
        target.titleTextView = null;
        target.infoTextView = null;
        target.notificationImageView = null;
        target.dividerView = null;
    }
}
