/*
 * Re-arms dance alarms after a reboot: for each dance on the application object whose id has an
 * alarm flag stored through SPManager and whose start time is still in the future,
 * Utils.setAlarmForDance schedules it again.
 */
package com.selvivex.tcappandroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvivex.tcappandroid.TCApplication;
import com.selvivex.tcappandroid.model.rest.response.dance.Dance;
import com.selvivex.tcappandroid.utils.SPManager;
import com.selvivex.tcappandroid.utils.Utils;

import org.threeten.bp.LocalDateTime;

/**
 * BroadcastReceiver which, on boot_complete, sets the alarms again for all upcoming dances that had an alarm set
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            LocalDateTime now = LocalDateTime.now();

            // Bails out when the dance list is not available, so no alarms are restored in that
            // case.
            if (context.getApplicationContext() == null || ((TCApplication) context.getApplicationContext()).getDances() == null)
                return;

            for (Dance dance : ((TCApplication) context.getApplicationContext()).getDances()) {
                if (SPManager.isAlarmSetFor(dance.getItemId())) {
                    // isBefore is strict, so a dance starting exactly now is skipped.
                    if (now.isBefore(dance.getLocalDateTime()))
                        Utils.setAlarmForDance(context.getApplicationContext(), dance);
                }
            }
        }
    }
}
