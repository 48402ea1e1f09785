/*
 * Drives the dance card screen end to end under Robolectric: each test starts the app through
 * AppTestBase against the backend, opens the screen from the navigation drawer and reads the list
 * back as short text. rows encodes each row as '*' or '-' for the time marker, 'P' when a partner
 * is shown and the time when its view is visible, with rows separated by spaces. The tests cover
 * ordering, reminder alarms and their restore after boot, entering and deleting partners, sending
 * the card as a PDF and sharing it, error dialogs, and how the marker follows the clock. marks
 * feeds the application dances and a password timed relative to now, so the marker cases do not
 * depend on the backend's data.
 */
package com.selvivex.tcappandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.karumi.dexter.DexterActivity;
import com.selvivex.tcappandroid.dancecard.fragments.DancecardFragment;
import com.selvivex.tcappandroid.model.partner.DancePartner;
import com.selvivex.tcappandroid.model.rest.response.dance.DancesResponse;
import com.selvivex.tcappandroid.model.rest.response.password.PasswordResponse;
import com.selvivex.tcappandroid.network.gson.DancesDeserializer;
import com.selvivex.tcappandroid.network.gson.PasswordDeserializer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DancecardTest extends AppTestBase {

    /**
     * Parses hand-written JSON into response objects through the same deserializer classes the
     * app's network package provides.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(DancesResponse.class, new DancesDeserializer())
            .registerTypeAdapter(PasswordResponse.class, new PasswordDeserializer()).create();
    /**
     * Static, so every dance marks creates gets an item_id not used before in this run, also
     * across tests; the snackbar check relies on its last value.
     */
    private static int ids = 1000;
    /**
     * Set by startApp at the start of each test.
     */
    private MainActivity a;
    /**
     * Set by nav to the list on screen; row and rows read through it.
     */
    private RecyclerView rv;

    @Test
    public void listShowsDancesByTimeOnceWithMarkerAndPartnerIcon() throws Exception {
        a = startApp().get();
        // Set before the screen opens, so the first render already shows the partner.
        setPartner(0, "Zoë Wagner");
        nav(R.id.nav_dancecard);
        // Twelve rows: a bare '-' is a row whose time is hidden, and the P on row 3 is the partner
        // just set, since partner index 0 belongs to the dance on row 3, as
        // partnerFromFourthDanceEnteredAndDeleted shows.
        assertEquals("-20:00 - -20:20 -P20:45 -21:15 - -21:45 -22:15 -22:45 -23:15 -00:00 -", rows());
        assertEquals("Eröffnungswalzer, Wiener Walzer", text(row(1), R.id.dancecard_item_title));
        assertEquals("Rumba, Latein", text(row(5), R.id.dancecard_item_title));
    }

    @Test
    public void bellSetsAndCancelsReminderAlarmNotifiesOpensDancecardAndBootRestores() throws Exception {
        open();
        AlarmManager am = a.getSystemService(AlarmManager.class);
        // The reminder time the test expects: 30 days from now at 20:30, fifteen minutes before
        // the 20:45 of row 3.
        long at = LocalDate.now().plusDays(30).atTime(20, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The bell on row 3 schedules the alarm for dance 104.
        click(row(3).findViewById(R.id.dancecard_item_notification));
        assertEquals(at, alarms(am).get(104).getTriggerAtMs());
        // Cancels every scheduled alarm so only the boot broadcast can bring them back.
        for (ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) am.cancel(s.operation);
        a.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The TreeMap in alarms sorts the dance ids, so the restored set prints in order; 104 must
        // come back with the same time.
        assertEquals("[101, 103, 104, 107, 111]", alarms(am).keySet().toString());
        assertEquals(at, alarms(am).get(104).getTriggerAtMs());
        // A second click on the same bell cancels its reminder.
        click(row(3).findViewById(R.id.dancecard_item_notification));
        assertFalse(alarms(am).containsKey(104));

        // Fires dance 101's alarm by hand, as AlarmManager would at its time.
        alarms(am).get(101).operation.send();
        idle();
        Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Eröffnung: Polonaise beginnt in 15 Minuten.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Opens the notification's content intent as a new MainActivity, which must land on the
        // dance card.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        idle();
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.content) instanceof DancecardFragment);
    }

    @Test
    public void partnerFromFourthDanceEnteredAndDeleted() throws Exception {
        open();
        // Row 2 takes no partner, so clicking it must open no dialog.
        click(row(2));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        click(row(3));
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.dlg_et1)).setText("Zoë Wagner");
        // Saving writes the name into partner 0 and makes the P show on row 3.
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Zoë Wagner", partner(0));
        assertEquals("-P20:45", rows().split(" ")[3]);
        click(row(3));
        d = dialog();
        assertEquals("Zoë Wagner", text(d.getWindow().getDecorView(), R.id.dlg_et1));
        // The neutral button deletes the partner, leaving the empty name and no P.
        click(d.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals("", partner(0));
        assertEquals("-20:45", rows().split(" ")[3]);
    }

    @Test
    public void sendDancecardMakesPdfDownloadsAndOffersToShare() throws Exception {
        open();
        // A partner on the card means send skips the empty-card confirmation and returns false.
        setPartner(1, "Zoë Wagner");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(send("Felix Hoffmann"));
        // Dexter still starts DexterActivity; building it from the started intent lets the request
        // go on to the download.
        Robolectric.buildActivity(DexterActivity.class, started(DexterActivity.class.getName())).setup();
        DownloadManager dm = a.getSystemService(DownloadManager.class);
        // Waits up to 5 s for the one download request the app makes.
        assertTrue(runUntil(() -> shadowOf(dm).getRequestCount() == 1, 5000));
        // The request registered under the id the app stored for the dance card gives the PDF's
        // URL on the backend.
        Uri uri = shadowOf(shadowOf(dm).getRequest(TCApplication.getInstance().getDancecardDownloadId())).getUri();
        byte[] pdf;
        try (InputStream in = new URL(uri.toString()).openStream()) {
            pdf = in.readAllBytes();
        }
        // The PDF text must name the sender and list the partner set on index 1 under its dance.
        try (PDDocument doc = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text, text.contains("von Felix Hoffmann") && text.contains("Cha-Cha-Cha (Latein):  Zoë Wagner"));
        }
        // Puts the PDF in the public Downloads folder, where DownloadCompleteReceiver looks, named
        // by the URL's last segment, which the share URI below must also end with; external
        // storage is pointed at the folder that holds Downloads.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        downloads.mkdirs();
        Files.write(new File(downloads, uri.getLastPathSegment()).toPath(), pdf);
        // The broadcast carries the dance card's download id, so the receiver posts the file and
        // the app offers a chooser.
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, TCApplication.getInstance().getDancecardDownloadId()));
        // The chooser wraps a send intent for application/pdf whose stream is a content URI from
        // the app's file provider.
        Intent share = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " application/pdf", share.getAction() + " " + share.getType());
        assertEquals("content://com.selvivex.tcappandroid.ShareFileProvider/downloads/" + uri.getLastPathSegment(),
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void emptyPartnerNameRefusedEmptyCardConfirmedSendErrorsShown() throws Exception {
        open();
        click(row(3));
        AlertDialog d = dialog();
        // An empty name keeps the dialog open with an error and stores nothing.
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(d.isShowing());
        assertEquals("Bitte angeben!", ((TextInputLayout) d.findViewById(R.id.dlg_textlayout)).getError());
        assertEquals("", partner(0));
        d.dismiss();
        backend.fail("tanzkarte/", true);
        // No partner is set, so send meets the empty-card confirmation and returns true.
        assertTrue(send("Felix"));
        assertError(R.string.error_sending_dancecard_message);
        // With the server stopped the post fails too; finally starts a new one, because the static
        // backend is shared with the tests that follow.
        backend.stop();
        try {
            assertTrue(send("Felix"));
            assertError(R.string.error_sending_dancecard_message);
            // no network: the post fails as well, and the ConnectivityManager reports no connection
            ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
            // Both Wi-Fi and mobile reported disconnected turn the same failure into the
            // no-connection message.
            for (int t : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
                shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, t, 0, false, NetworkInfo.State.DISCONNECTED));
            }
            assertTrue(send("Felix"));
            assertError(R.string.error_no_internet_connection);
        } finally {
            restartBackend();
        }
    }

    @Test
    public void markerFollowsTheTimeAndPassedDanceRefusesReminder() throws Exception {
        a = startApp().get();
        // before the first, between two (fed out of order), several at one time, the last, after the Nachinfos date
        assertEquals("---", marks(1440, 30, 60, 90));
        // Sorted by time the rows are -90, -30 and +30 minutes, and the marker sits on the latest
        // dance that has begun.
        assertEquals("-*-", marks(1440, 30, -90, -30));
        // Two dances at -30 minutes: only the first row of that time gets the marker.
        assertEquals("*--", marks(1440, -30, -30, 30));
        assertEquals("-*", marks(1440, -60, -30));
        // Nachinfos 10 minutes in the past: no marker at all, though both dances have begun.
        assertEquals("--", marks(-10, -60, -30));
        AlarmManager am = a.getSystemService(AlarmManager.class);
        int alarms = shadowOf(am).getScheduledAlarms().size();
        // Row 1 is the dance from 30 minutes ago in the last marks call; its bell must add no
        // alarm.
        click(row(1).findViewById(R.id.dancecard_item_notification));
        assertEquals(alarms, shadowOf(am).getScheduledAlarms().size());
        // That dance got the second id of that call, which is the current ids, and its title is T
        // followed by that id.
        assertEquals("T" + ids + " ist schon vorbei.", text(a.getWindow().getDecorView(), R.id.snackbar_text));
    }

    /**
     * Builds one dance per offset with a new id, title T<id> and time now plus the offset; the
     * password sets balldatum two hours back and nachinfos at the given offset. The screen is then
     * reopened and only the marker characters of rows are kept.
     */
    private String marks(int nachinfos, int... minutes) throws Exception {
        StringBuilder d = new StringBuilder();
        for (int m : minutes) {
            // %1$d reuses the first argument, so the title repeats the id.
            d.append(d.length() == 0 ? "" : ",").append(String.format("{\"item_id\":%d,\"time\":\"%s\",\"title\":\"T%1$d\",\"name\":\"N\"}", ++ids, at(m)));
        }
        TCApplication app = TCApplication.getInstance();
        // Replaces the app's dances directly, so the screen shows only these.
        app.setDances(GSON.fromJson("{\"dance_collection\":{\"dance\":[" + d + "]}}", DancesResponse.class));
        app.setPassword(GSON.fromJson(String.format("{\"password\":{\"tc_pw\":{\"password\":\"Quadrille\",\"password_valid\":\"%s\","
                + "\"balldatum\":\"%s\",\"nachinfos_datetime\":\"%s\"}}}", at(-9000), at(-120), at(nachinfos)), PasswordResponse.class));
        nav(R.id.nav_dancecard);
        return rows().replaceAll("[^*-]", "");
    }

    /**
     * Same pattern PasswordDeserializer parses dates with.
     */
    private static String at(int minutes) {
        return LocalDateTime.now().plusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private void open() throws Exception {
        a = startApp().get();
        nav(R.id.nav_dancecard);
    }

    /**
     * Performs the drawer item, then waits up to 5 s until the list exists and has laid out at
     * least one row; rv keeps that list.
     */
    private void nav(int id) throws InterruptedException {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
        assertTrue(runUntil(() -> (rv = (RecyclerView) a.findViewById(R.id.dancecard_rv)) != null && rv.getChildCount() > 0, 5000));
    }

    private View row(int i) {
        // Scrolling binds the holder; without it findViewHolderForAdapterPosition gives null for a
        // row off screen.
        rv.scrollToPosition(i);
        idle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private String rows() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View r = row(i);
            s.append(i == 0 ? "" : " ").append(shown(r, R.id.dancecard_item_indicator) ? "*" : "-")
                    .append(shown(r, R.id.dancecard_item_dancepartner) ? "P" : "")
                    .append(shown(r, R.id.dancecard_item_time) ? text(r, R.id.dancecard_item_time) : "");
        }
        return s.toString();
    }

    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by 100 ms and runs what falls due, such as posted clicks
     * and layout.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Changes the entry in place and passes its dance id, so the app stores the partner for that
     * dance.
     */
    private static void setPartner(int i, String name) {
        DancePartner p = TCApplication.getInstance().getDancePartners().getDancePartnerList().get(i);
        p.setName(name);
        TCApplication.getInstance().updateDancePartner(p, p.getDanceId());
    }

    private static String partner(int i) {
        return TCApplication.getInstance().getDancePartners().getDancePartnerList().get(i).getName();
    }

    /**
     * Keys alarms by the DANCE_ID extra of their intents, -1 when missing; a TreeMap keeps the ids
     * sorted.
     */
    private static Map<Integer, ScheduledAlarm> alarms(AlarmManager am) {
        Map<Integer, ScheduledAlarm> m = new TreeMap<>();
        for (ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
            m.put(shadowOf(s.operation).getSavedIntent().getIntExtra("DANCE_ID", -1), s);
        }
        return m;
    }

    /**
     * Opens the send menu item; a dialog without the name field is the empty-card confirmation,
     * which must show its message and is accepted first. The sender name is then entered and
     * confirmed; returns whether the confirmation appeared.
     */
    private boolean send(String name) {
        shadowOf(a).clickMenuItem(R.id.menu_dancecard_send_pdf);
        idle();
        AlertDialog d = dialog();
        boolean confirm = d.findViewById(R.id.dlg_et1) == null;
        if (confirm) {
            assertEquals(a.getString(R.string.empty_dancecard_message), text(d.getWindow().getDecorView(), android.R.id.message));
            click(d.getButton(AlertDialog.BUTTON_POSITIVE));
            d = dialog();
        }
        ((EditText) d.findViewById(R.id.dlg_et1)).setText(name);
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        return confirm;
    }

    /**
     * Waits up to 20 s for the latest dialog to show the given message.
     */
    private void assertError(int message) throws InterruptedException {
        String want = a.getString(message);
        assertTrue(want, runUntil(() -> { TextView t = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return t != null && want.equals(t.getText().toString()); }, 20000));
    }

    /**
     * Takes started intents one by one until one has the given action or component class;
     * getNextStartedActivity removes each intent it returns, so intents passed over are dropped.
     */
    private Intent started(String what) throws InterruptedException {
        Intent[] i = new Intent[1];
        assertTrue(what, runUntil(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && (what.equals(i[0].getAction()) || i[0].getComponent() != null && what.equals(i[0].getComponent().getClassName())), 20000));
        return i[0];
    }
}
