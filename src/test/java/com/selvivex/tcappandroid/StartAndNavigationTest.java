/*
 * Robolectric tests cover app start and the navigation drawer. They check that each backend node
 * is loaded and cached through SPManager and that dance reminders are scheduled. Other tests cover
 * which drawer items the dates allow, how the selection survives pause and back, and the error
 * shown when neither backend nor cache has data. They also check DataLoader's answer count, logout
 * on a new password, and that saved partners are dropped when the dances change. Backend failures
 * are switched per node with backend.fail and always switched back in finally, because the backend
 * is shared with later tests.
 */
package com.selvivex.tcappandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.SubMenu;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.selvivex.tcappandroid.dancecard.fragments.DancecardFragment;
import com.selvivex.tcappandroid.fragments.BeforehandinfosFragment;
import com.selvivex.tcappandroid.fragments.WebViewFragment;
import com.selvivex.tcappandroid.model.partner.DancePartner;
import com.selvivex.tcappandroid.model.rest.response.dance.DancesResponse;
import com.selvivex.tcappandroid.model.rest.response.password.PasswordResponse;
import com.selvivex.tcappandroid.network.gson.DancesDeserializer;
import com.selvivex.tcappandroid.network.gson.PasswordDeserializer;
import com.selvivex.tcappandroid.utils.SPManager;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartAndNavigationTest extends AppTestBase {

    /**
     * The six nodes the start loads; failing all of them leaves no data source.
     */
    private static final String[] NODES = {"dance_couples", "dance_collection", "more", "password", "points_of_interest", "beacon_data"};

    @Test
    public void startLoadsAndCachesAllDataAndSetsReminders() throws Exception {
        assertNotNull(startApp());
        assertEquals(12, SPManager.loadCouples().getData().size());
        assertEquals(12, SPManager.loadDances().getData().size());
        assertEquals(3, SPManager.loadInfos().getData().size());
        assertEquals("Quadrille", SPManager.loadPassword().getData().getPassword());
        assertEquals(13, SPManager.loadPois().getData().size());
        assertEquals(5, SPManager.getBeaconData().getBeacons().size());
        Map<Integer, Long> alarms = new HashMap<>();
        AlarmManager am = (AlarmManager) TCApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // Keyed by each alarm's DANCE_ID extra, so comparing with a four-entry map also proves
        // that exactly four dances get reminders, each at one time.
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            alarms.put(shadowOf(a.operation).getSavedIntent().getIntExtra("DANCE_ID", 0), a.getTriggerAtMs());
        }
        // The stub's ball falls 30 days from today, and ms turns each expected wall time into
        // epoch millis in the default zone.
        LocalDate ball = LocalDate.now().plusDays(30);
        assertEquals(Map.of(101, ms(ball.atTime(19, 45)), 103, ms(ball.atTime(20, 5)), 107, ms(ball.atTime(21, 30)),
                111, ms(ball.atTime(23, 45))), alarms);
    }

    @Test
    public void drawerShowsItemsAndRemembersSelection() throws Exception {
        ActivityController<MainActivity> c = startApp();
        MainActivity a = c.get();
        Menu m = menu(a);
        for (int id : new int[]{R.id.nav_vorabinfos, R.id.nav_dancecard, R.id.nav_opening, R.id.nav_orientation}) {
            assertTrue(m.findItem(id).isVisible());
        }
        // Before the ball, live pictures and the after-ball info stay hidden.
        assertFalse(m.findItem(R.id.nav_livebilder).isVisible() || m.findItem(R.id.nav_nachinfos).isVisible());
        shows(a, R.id.nav_vorabinfos, BeforehandinfosFragment.class, "Vorabinfos");
        SubMenu sub = m.findItem(R.id.nav_submenu).getSubMenu();
        // The submenu holds the three info pages from the info node, in order.
        assertEquals(3, sub.size());
        String[] infos = {"Anfahrt", "Garderobe & Dresscode", "Kontakt"};
        for (int i = 0; i < 3; i++) {
            assertEquals(infos[i], sub.getItem(i).getTitle().toString());
        }
        select(a, R.id.nav_dancecard);
        shows(a, R.id.nav_dancecard, DancecardFragment.class, "Tanzkarte");
        // 302 is the id of the dress-code page's submenu item.
        select(a, 302);
        shows(a, 302, WebViewFragment.class, "Garderobe & Dresscode");
        c.pause();
        // Pausing must save the checked item, and resuming must show it again.
        assertEquals(302, SPManager.loadCurrentNavSelection());
        c.resume();
        idle();
        shows(a, 302, WebViewFragment.class, "Garderobe & Dresscode");
        // Back returns to the starting item, not to the dance card chosen before, so the back
        // stack does not keep intermediate picks.
        a.onBackPressed();
        idle();
        shows(a, R.id.nav_vorabinfos, BeforehandinfosFragment.class, "Vorabinfos");
    }

    @Test
    public void noDataAndNoCacheShowsErrorElseCachedCopyIsUsed() throws Exception {
        try {
            for (String n : NODES) {
                backend.fail(n, true);
            }
            SplashscreenActivity s = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
            // With every node failing the splash must show the error dialog within 15 seconds and
            // must not start the main activity.
            assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null, 15000));
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(s.getString(R.string.error_loading_data), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
            assertNull(shadowOf(s).getNextStartedActivity());
            for (String n : NODES) {
                backend.fail(n, false);
            }
            assertNotNull(startApp());
            // a new process: nothing in memory, the cache from the first start
            Field f = TCApplication.class.getDeclaredField("dances");
            f.setAccessible(true);
            // Clearing the in-memory dances forces the next start to fall back on the saved copy
            // while the dance node fails.
            f.set(TCApplication.getInstance(), null);
            backend.fail("dance_collection", true);
            assertNotNull(startApp());
            assertEquals(12, TCApplication.getInstance().getDances().size());
            assertEquals(12, SPManager.loadDances().getData().size());
        } finally {
            for (String n : NODES) {
                backend.fail(n, false);
            }
        }
    }

    @Test
    public void failedBeaconDataAndASecondLoadAreAnsweredWithoutTheTimeout() throws Exception {
        // the main looper's clock stands still, so only the answers can end a load, never its timeout
        DataLoader loader = new DataLoader(TCApplication.getInstance());
        // -1 marks "no answer yet", since the callback's value is never negative in these checks.
        long[] remaining = {-1};
        backend.fail("beacon_data", true);
        try {
            loader.load(r -> remaining[0] = r);
            assertTrue(answered(remaining));
            // With the beacon node failing the answer is 1; with every node answering it is 0.
            assertEquals(1, remaining[0]);
        } finally {
            backend.fail("beacon_data", false);
        }
        remaining[0] = -1;
        loader.load(r -> remaining[0] = r);
        assertTrue(answered(remaining));
        assertEquals(0, remaining[0]);
    }

    private static boolean answered(long[] remaining) throws InterruptedException {
        // Polls for up to five seconds of wall time, sleeping 20 ms between main-looper idles so
        // answers from other threads can be posted and run.
        for (long end = System.currentTimeMillis() + 5000; remaining[0] < 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return remaining[0] >= 0;
    }

    @Test
    public void drawerFollowsDatesAndNewPasswordLogsOut() throws Exception {
        ActivityController<MainActivity> c = startApp();
        MainActivity a = c.get();
        TCApplication app = TCApplication.getInstance();
        // Logs in first, so the next setPassword with the same word must keep the login.
        assertTrue(app.checkPassword("Quadrille"));
        // The ball was yesterday and the after-ball info is due tomorrow, so only live pictures
        // must show.
        app.setPassword(password("Quadrille", -1, 1));
        assertTrue(app.isUserLoggedIn());
        c.pause().resume();
        idle();
        assertTrue(menu(a).findItem(R.id.nav_livebilder).isVisible());
        assertFalse(menu(a).findItem(R.id.nav_vorabinfos).isVisible() || menu(a).findItem(R.id.nav_nachinfos).isVisible());
        // The dance card stays selected, since it is still visible after the dates changed.
        shows(a, R.id.nav_dancecard, DancecardFragment.class, "Tanzkarte");
        // Both dates now lie in the past, so the after-ball item appears, and back leads to it as
        // the new starting item.
        app.setPassword(password("Quadrille", -2, -1));
        c.pause().resume();
        idle();
        assertTrue(menu(a).findItem(R.id.nav_nachinfos).isVisible());
        a.onBackPressed();
        idle();
        shows(a, R.id.nav_nachinfos, WebViewFragment.class, "Nachinfos");
        // A different word must log out both in memory and in the saved flag.
        app.setPassword(password("Wiener Walzer", -2, -1));
        assertFalse(app.isUserLoggedIn() || SPManager.loadUserLoggedIn());
    }

    @Test
    public void changedDancesDropSavedPartners() throws Exception {
        assertNotNull(startApp());
        TCApplication app = TCApplication.getInstance();
        partner(app);
        // Setting the same dances again keeps the saved partner.
        app.setDances(SPManager.loadDances());
        assertEquals("Ida", SPManager.loadDancePartners().getDancePartnerList().get(1).getName());
        DancesResponse more = SPManager.loadDances();
        // One extra dance, id 113, is added. The list grows from 12 to 13 and must drop the saved
        // partners.
        more.getData().add(parse(DancesResponse.class, new DancesDeserializer(),
                "{\"dance_collection\":{\"dance\":[{\"item_id\":113,\"name\":\"Polka\",\"time\":\"" + time(31) + "\"}]}}").getData().get(0));
        app.setDances(more);
        assertNull(SPManager.loadDancePartners());
        partner(app);
        DancesResponse fewer = SPManager.loadDances();
        // Index 12 is the dance added before, so this brings the list back from 13 to 12; any
        // change in the set, even back to the first one, drops the partners.
        fewer.getData().remove(12);
        app.setDances(fewer);
        assertNull(SPManager.loadDancePartners());
    }

    private static void partner(TCApplication app) {
        app.getDancePartners();
        DancePartner p = new DancePartner();
        p.setName("Ida");
        // Saves the named partner for dance 105.
        app.updateDancePartner(p, 105);
    }

    private static void idle() throws InterruptedException {
        // A fixed 300 ms wait.
        runUntil(() -> false, 300);
    }

    private static Menu menu(MainActivity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    private static void select(MainActivity a, int id) throws InterruptedException {
        menu(a).performIdentifierAction(id, 0);
        idle();
    }

    private static void shows(MainActivity a, int id, Class<? extends Fragment> fragment, String title) {
        // Checks the drawer item, the fragment class in the content area and the toolbar title
        // together.
        assertTrue(menu(a).findItem(id).isChecked());
        assertEquals(fragment, a.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
        assertEquals(title, ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
    }

    private static long ms(LocalDateTime t) {
        // Uses the system default zone, so the local wall time becomes the epoch millis checked
        // against the alarms.
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String time(int days) {
        // Formats now plus the given days, negative for the past, in the backend's date-time
        // pattern.
        return LocalDateTime.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static <T> T parse(Class<T> type, JsonDeserializer<T> d, String json) {
        return new GsonBuilder().registerTypeAdapter(type, d).create().fromJson(json, type);
    }

    private static PasswordResponse password(String word, int ballDays, int nachinfosDays) {
        // All three page links point at the stub backend's pages folder.
        String p = backend.baseUrl() + "pages/";
        return parse(PasswordResponse.class, new PasswordDeserializer(), String.format("{\"password\":{\"tc_pw\":{\"password\":\"%s\","
                + "\"password_valid\":\"%s\",\"balldatum\":\"%s\",\"nachinfos_datetime\":\"%s\",\"vorabinfos\":\"%svorabinfos.html\","
                + "\"nachinfos\":\"%snachinfos.html\",\"livebilder\":\"%slivebilder.html\"}}}",
                word, time(-7), time(ballDays), time(nachinfosDays), p, p, p));
    }
}
