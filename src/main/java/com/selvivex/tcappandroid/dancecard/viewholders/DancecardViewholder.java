/*
 * Holds the views of one dance-card row and fills them from a Dance. The constructor binds the
 * fields once per inflated row. bindTo runs each time the RecyclerView reuses the holder, so it
 * sets every view state, including listeners and visibilities, instead of relying on what a
 * previous row left.
 */
package com.selvivex.tcappandroid.dancecard.viewholders;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.model.rest.response.dance.Dance;

import org.threeten.bp.format.DateTimeFormatter;

public class DancecardViewholder extends RecyclerView.ViewHolder {

    /**
     * Shared by all holders and formats the dance time in 24-hour form, e.g. 20:05.
     * DateTimeFormatter is immutable, so sharing it is fine.
     */
    static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");

    @Bind(R.id.dancecard_rootlayout)
    LinearLayout linearLayout;
    @Bind(R.id.dancecard_item_dancepartner)
    ImageView dancepartnerImageView;
    @Bind(R.id.dancecard_item_indicator)
    ImageView indicatorImageView;
    @Bind(R.id.dancecard_item_time)
    TextView timeTextView;
    @Bind(R.id.dancecard_item_title)
    TextView titleTextView;
    @Bind(R.id.dancecard_item_info)
    TextView infoTextView;
    @Bind(R.id.dancecard_item_notification)
    ImageView notificationImageView;
    @Bind(R.id.dancecard_item_divider)
    View dividerView;

    public DancecardViewholder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bindTo(Dance dance, boolean showDivider, boolean showTime, boolean showDancePartnerIcon,
                       View.OnClickListener notificationClickListener, View.OnClickListener rootClickListener) {
        // Positions 0 to 2 get a null listener, and so does NO_POSITION (-1). Passing null instead
        // of skipping the call clears a listener that a recycled holder may still carry.
        linearLayout.setOnClickListener(getAdapterPosition() <= 2 ? null : rootClickListener);
        // INVISIBLE keeps the icon's and the time's space in the row, while the divider uses GONE
        // and takes none.
        dancepartnerImageView.setVisibility(showDancePartnerIcon ? View.VISIBLE : View.INVISIBLE);
        timeTextView.setText(dance.getLocalDateTime().format(formatter));
        timeTextView.setVisibility(showTime ? View.VISIBLE : View.INVISIBLE);
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        SpannableString titleString = new SpannableString(dance.getName());
        titleString.setSpan(new StyleSpan(Typeface.BOLD), 0, titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Reset on every bind. The style is appended only when it is non-null and non-empty. For
        // example, name Waltz with style Slow shows a bold "Waltz" followed by an italic ", Slow".
        SpannableString styleString = new SpannableString("");
        if (dance.getStyle() != null && !dance.getStyle().equals("")) {
            styleString = new SpannableString(", " + dance.getStyle());
            styleString.setSpan(new StyleSpan(Typeface.ITALIC), 0, styleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        titleTextView.setText(TextUtils.concat(titleString, styleString));
        infoTextView.setText(dance.getInfo());
        notificationImageView.setImageResource(dance.isAlarmSet() ? R.drawable.ic_notification_pressed : R.drawable.ic_notification);
        notificationImageView.setOnClickListener(notificationClickListener);

        // The indicator needs both an active dance and showTime, so a row whose time is hidden
        // never shows it.
        indicatorImageView.setVisibility(dance.isActive() && showTime ? View.VISIBLE : View.INVISIBLE);
    }
}
