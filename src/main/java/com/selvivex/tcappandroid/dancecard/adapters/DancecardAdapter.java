/*
 * Feeds a list of dances into dancecard rows, where each row shows or hides its start time and
 * divider depending on whether it shares a start time with the row above. Tapping a row's alarm
 * control turns a reminder on or off through the alarm service and stored preferences. Tapping its
 * partner control opens a dialog that saves or clears a partner name through the application
 * object and then rebinds the list. updateCurrentTimeIndicator marks the dance that is running now
 * and returns its position for scrolling. The Dance objects are shared with the caller, so alarm
 * and active flags set here are visible wherever those objects are held.
 */
package com.selvivex.tcappandroid.dancecard.adapters;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.TCApplication;
import com.selvivex.tcappandroid.dancecard.viewholders.DancecardViewholder;
import com.selvivex.tcappandroid.model.partner.DancePartner;
import com.selvivex.tcappandroid.model.partner.DancePartners;
import com.selvivex.tcappandroid.model.rest.response.dance.Dance;
import com.selvivex.tcappandroid.receiver.NotificationReceiver;
import com.selvivex.tcappandroid.utils.SPManager;
import com.selvivex.tcappandroid.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;

public class DancecardAdapter extends RecyclerView.Adapter<DancecardViewholder> {

    private static final String TAG = "DancecardAdapter";
    private static final int REQUEST_CODE = 1000;
    private final Context context;
    /**
     * Shallow copy of the caller's list: it holds the same Dance instances, so flags set on them
     * are shared with the caller.
     */
    private final ArrayList<Dance> dances;
    /**
     * Partner entries are matched to rows with an offset of three; see onBindViewHolder.
     */
    private final DancePartners dancePartners;
    private final LayoutInflater inflater;
    private final SimpleDateFormat dateFormat;

    public DancecardAdapter(final Context context, ArrayList<Dance> dances, DancePartners dancePartners) {
        this.context = context;
        this.dances = new ArrayList<>(dances);
        this.dancePartners = dancePartners;
        // Restores each dance's alarm flag from stored preferences so the alarm control matches
        // reminders stored earlier. This loop walks the passed list, but its elements are the same
        // objects held in the copy.
        for (Dance dance : dances) {
            dance.setAlarmSet(SPManager.isAlarmSetFor(dance.getItemId()));
        }
        inflater = LayoutInflater.from(context);
        dateFormat = new SimpleDateFormat("HH:mm");
    }

    @Override
    public DancecardViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = inflater.inflate(R.layout.dancecard_item, parent, false);
        return new DancecardViewholder(v);
    }

    @Override
    public void onBindViewHolder(DancecardViewholder holder, final int position) {
        final Dance dance = dances.get(position);
        // Rows 0 to 2 get a new DancePartner that is not part of dancePartners, and the dialog
        // below edits and passes on this separate object.
        DancePartner dancePartner = new DancePartner();
        boolean shouldShowDancingPartnerIcon = false;
        boolean shouldShowDivider = false;
        boolean shouldShowTime = true;

        // The first three rows have no partner entry. From row 3 on, the partner index is position
        // minus 3, so row 5 uses partner 2. The partner list must hold at least getItemCount()
        // minus 3 entries, or get() throws.
        if (position > 2) {
            dancePartner = dancePartners.getDancePartnerList().get(position - 3);
            if (!dancePartner.getName().equals("")) {
                shouldShowDancingPartnerIcon = true;
            } else {
                shouldShowDancingPartnerIcon = false;
            }
        }

        // A row that starts at the same time as the row above is grouped with it, so its time and
        // divider are hidden. Row 0 always shows its time and never a divider. For starts 18:00,
        // 18:00, 19:00, the time shows on rows 0 and 2, and a divider shows only on row 2.
        if (position > 0) {
            shouldShowDivider = true;
            Dance previousDance = dances.get(position - 1);
            if (previousDance.getLocalDateTime().equals(dance.getLocalDateTime())) {
                shouldShowTime = false;
                shouldShowDivider = false;
            }
        }

        // Effectively final copy, so the anonymous listeners below can capture the partner chosen
        // above.
        final DancePartner finalDancePartner = dancePartner;
        holder.bindTo(dance, shouldShowDivider, shouldShowTime, shouldShowDancingPartnerIcon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the dance has started, meaning now is equal to or after its start, no alarm
                // is changed and only a message is shown.
                LocalDateTime now = LocalDateTime.now();
                if (now.isEqual(dance.getLocalDateTime()) || now.isAfter(dance.getLocalDateTime())) {
                    Snackbar sb = Utils.createSnackbar(holder.itemView, "aaaaaa");
                    // The snackbar's placeholder text is replaced, through its text view, by the
                    // formatted HTML message.
                    TextView textView = (TextView) sb.getView().findViewById(R.id.snackbar_text);
                    textView.setText(Html.fromHtml(context.getString(R.string.dancecard_already_passed, dance.getTitle())));
                    sb.show();
                } else {
                    if (dance.isAlarmSet()) {
                        // Builds a PendingIntent for the notification receiver with the dance id
                        // as request code. AlarmManager.cancel removes any alarm whose
                        // PendingIntent matches it, and extras are ignored in that match.
                        Intent intent = new Intent(context.getApplicationContext(), NotificationReceiver.class);
                        intent.putExtra("DANCE_ID", dance.getItemId());
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), dance.getItemId(), intent, 0);

                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.cancel(pendingIntent);

                        // Clears both the in-memory flag and the stored entry, so the constructor
                        // will not restore the alarm later.
                        dance.setAlarmSet(false);
                        SPManager.deleteDanceAlarm(dance.getItemId());
                        Utils.createSnackbar(holder.itemView, context.getResources().getString(R.string.dancecard_alarm_unset)).show();
                    } else {
                        Utils.setAlarmForDance(context.getApplicationContext(), dance);
                        Utils.showOkMessage(context, context.getString(R.string.dance_notification_enabled, Html.fromHtml(dance.getTitle())));
                    }

                    // Rebinds only this row so the alarm control shows the new state. The position
                    // is the one captured when this row was bound.
                    notifyItemChanged(position);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_dance_partner, null);

                TextView title = (TextView) dialogView.findViewById(R.id.dlg_title);
                TextView style = (TextView) dialogView.findViewById(R.id.dlg_style);
                title.setText(dance.getName());

                // A null or empty style leaves the style view as inflated; otherwise the style is
                // appended after a comma.
                if (dance.getStyle() != null && !dance.getStyle().equals("")) {
                    style.setText(", " + dance.getStyle());
                }

                EditText name = (EditText) dialogView.findViewById(R.id.dlg_et1);
                final TextInputLayout textLayout = (TextInputLayout) dialogView.findViewById(R.id.dlg_textlayout);

                // Prefills the field with the existing partner name so it can be edited.
                if (!"".equals(finalDancePartner.getName())) {
                    name.setText(finalDancePartner.getName());
                }

                alertDialogBuilder.setView(dialogView);
                // The positive button gets no listener here. Its handler is attached after show(),
                // so invalid input can keep the dialog open instead of closing it automatically.
                alertDialogBuilder.setPositiveButton(context.getResources().getText(R.string.save), null);

                // Delete is offered only when a partner name exists. Deleting stores an empty
                // name, which the next bind reads as no partner and hides the partner icon.
                if (!"".equals(finalDancePartner.getName())) {
                    alertDialogBuilder.setNeutralButton(context.getResources().getText(R.string.delete_dancing_partner), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finalDancePartner.setName("");
                            TCApplication.getInstance().updateDancePartner(finalDancePartner, dance.getItemId());
                            // notifyDataSetChanged rebinds every row, so icons and captured
                            // partner objects are refreshed.
                            notifyDataSetChanged();
                        }
                    });
                }

                final AlertDialog alertDialog = alertDialogBuilder.show();
                // Panning keeps the text field visible above the soft keyboard.
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                // getButton only returns the button once the dialog is shown, so this has to
                // follow show().
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean inputOk = true;

                        // An empty name sets an error on the input layout and leaves the dialog
                        // open. Any non-empty text, including text of only spaces, is saved.
                        if (name.getText().toString().isEmpty()) {
                            textLayout.setError("Bitte angeben!");
                            inputOk = false;
                        }

                        if (inputOk) {
                            finalDancePartner.setName(name.getText().toString());
                            TCApplication.getInstance().updateDancePartner(finalDancePartner, dance.getItemId());
                            notifyDataSetChanged();
                            alertDialog.dismiss();
                        }
                    }
                });

                // The keyboard's Done action runs the same check and save as the positive button.
                name.setImeOptions(EditorInfo.IME_ACTION_DONE);
                name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            boolean inputOk = true;

                            if (name.getText().toString().isEmpty()) {
                                textLayout.setError("Bitte angeben!");
                                inputOk = false;
                            }

                            if (inputOk) {
                                finalDancePartner.setName(name.getText().toString());
                                TCApplication.getInstance().updateDancePartner(finalDancePartner, dance.getItemId());
                                notifyDataSetChanged();
                                alertDialog.dismiss();
                            }
                            // Returns true to consume Done even when the input is rejected, so the
                            // default editor handling does not run.
                            return true;
                        }
                        // Other editor actions are left to the default handling.
                        return false;
                    }
                });

                // The neutral button exists only when it was added above, so its color is set
                // under the same condition.
                if (!"".equals(finalDancePartner.getName())) {
                    alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return dances.size();
    }

    /**
     * Determines if there has to be shown the current time indicator above a dance. This method is
     * considering the information stored in {@link TCApplication}.
     * A possible scrollToPosition is returned as {@link Integer}. You may now call
     * {@link LinearLayoutManager#scrollToPosition(int)} to scroll to the return value's position.
     *
     * @return a Dance's position in the adapter's data list if a current time indicator is set
     * above a Dance
     */
    public int updateCurrentTimeIndicator() {
        // Zero is returned whenever no dance is marked, so callers scroll to the top.
        // dances.get(0) is read below without a size check, so the list must not be empty.
        int scrollToPosition = 0;

        LocalDateTime now = LocalDateTime.now();
        Log.d(TAG, "Current time: " + now.toString());

        // if festival starts in future don't show anything
        if (now.isBefore(dances.get(0).getLocalDateTime())) {
            return scrollToPosition;
        } else {
            // After this end time, which comes from the password object, nothing is marked; active
            // flags from earlier calls are left as they were.
            LocalDateTime nachInfosShowDateTime = TCApplication.getInstance().getPassword().getNachInfosShowDateTime();
            // if festival is already over (incl. NachInfos show) don't show anything
            if (now.isAfter(nachInfosShowDateTime)) {
                return scrollToPosition;
            } else {
                // Set when every dance after the current one shares its start time, leaving no
                // later start to compare against.
                boolean lastDance = false;

                // go through all dances until now's less than after one or more equal in time
                for (int i = 0; i < dances.size(); i++) {
                    // The scan relies on ascending start order. It marks the first dance whose
                    // interval contains now, sets the dances before it inactive and leaves the
                    // dances after it untouched.
                    Dance currentDance = dances.get(i);
                    Dance nextDance;

                    if (i + 1 < dances.size()) {
                        nextDance = dances.get(i + 1);
                        // j counts the extra same-time dances skipped, so nextDance ends on the
                        // first later start, at index i+1+j.
                        int j = 0;

                        // skip following dances that start at the same time
                        while (nextDance.getLocalDateTime().equals(currentDance.getLocalDateTime())) {

                            // Stops when the following index would run past the end. nextDance
                            // then stays on the last same-time dance, and lastDance forces a
                            // match.
                            if (i + j + 2 >= dances.size()) {
                                lastDance = true;
                                break;
                            }

                            j++;
                            nextDance = dances.get(i + 1 + j);
                        }

                        // Example with starts 18:00, 18:00, 19:00 and now 18:30: at i=0, nextDance
                        // becomes index 2 at 19:00, 18:30 lies between the two, so index 0 is
                        // marked and returned. With now 19:30, indices 0 and 1 fail and are set
                        // inactive, and index 2 is taken by the last-element branch below.
                        if (now.isEqual(currentDance.getLocalDateTime()) ||
                                (now.isAfter(currentDance.getLocalDateTime()) && now.isBefore(nextDance.getLocalDateTime())) || lastDance) {

                            scrollToPosition = i;
                            currentDance.setActive(true);
                            break;
                        } else {
                            currentDance.setActive(false);
                        }
                    } else {
                        // The last dance has no successor, so it is marked once it has started.
                        if (now.isEqual(currentDance.getLocalDateTime()) || now.isAfter(currentDance.getLocalDateTime())) {
                            scrollToPosition = i;
                            currentDance.setActive(true);
                            break;
                        }
                    }
                }
                return scrollToPosition;
            }
        }
    }

}
