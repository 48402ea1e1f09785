/*
 * Shows an alarm notification for one dance: the dance id comes in as an int extra, is resolved
 * through the application object, and the dance title fills the notification text. Tapping the
 * notification opens MainActivity with a boolean extra asking it to navigate to the dance card.
 */
package com.selvivex.tcappandroid.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.selvivex.tcappandroid.MainActivity;
import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.TCApplication;
import com.selvivex.tcappandroid.model.rest.response.dance.Dance;

/**
 * The builder vibrates for 1000 ms with no delay, blinks the light 1000 ms on and 2000 ms off, and
 * dismisses the notification on tap.
 */
public class NotificationReceiver extends BroadcastReceiver {

    public static final String DANCE_ID = "DANCE_ID";
    public static final String NAVIGATE_TO_DANCECARD_FLAG = "NAVIGATE_TO_DANCECARD_FLAG";

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is used when the sender put no id under DANCE_ID.
        final int danceId = intent.getIntExtra(DANCE_ID, -1);
        final Dance dance = ((TCApplication) context.getApplicationContext()).getDanceForId(danceId);

        // build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.dance_notification,
                        Html.fromHtml(dance.getTitle())))
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVibrate(new long[] { 0, 1000 })
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setLights(context.getResources().getColor(R.color.colorPrimaryDark), 1000, 2000)
                .setAutoCancel(true);

        // build intent to make appropriate action on tap
        Intent resultIntent = new Intent(context, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a running MainActivity receives the intent through
        // onNewIntent instead of a new instance being stacked.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The pending intent uses request code 0 with FLAG_UPDATE_CURRENT, so all dance
        // notifications share one pending intent, whose extras carry no dance id.
        resultIntent.putExtra(NAVIGATE_TO_DANCECARD_FLAG, true);

        // build pending intent from intent
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // provide notification with pending intent
        builder.setContentIntent(resultPendingIntent);

        // show notification via notification manager
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The dance's item id is the notification id, so each dance has its own notification, and
        // a repeat for the same dance replaces it.
        mNotificationManager.notify(dance.getItemId(), builder.build());
    }
}
