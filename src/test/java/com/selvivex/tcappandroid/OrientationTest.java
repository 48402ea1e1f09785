/*
 * Robolectric tests cover the orientation screen: the floor spinner and tiled map, pins from taps,
 * sharing the map image, and the POI search with its logging. Other tests cover locating by
 * beacons, region monitoring with notifications, the permission, location and Bluetooth prompts,
 * and the scheduled log sync against the stub backend's POI logger. Most tests reach the screen
 * through openOrientation, which stores the activity controller in c. The view, map and text
 * helpers then read that controller. runUntil with a condition that never holds is used as a fixed
 * wait of the given milliseconds. Private fields of the fragment, activity and managers are read
 * by reflection through field.
 */
package com.selvivex.tcappandroid;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.karumi.dexter.DexterActivity;
import com.qozix.tileview.TileView;
import com.selvivex.tcappandroid.model.FloorData;
import com.selvivex.tcappandroid.model.FloorDeserializer;
import com.selvivex.tcappandroid.model.poilogging.BeaconEntry;
import com.selvivex.tcappandroid.model.poilogging.SearchEntry;
import com.selvivex.tcappandroid.orientation.fragments.OrientationFragment;
import com.selvivex.tcappandroid.service.SyncLoggingData;
import com.selvivex.tcappandroid.utils.SPManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 12-14: the floor map with pins, sharing and POI search; beacons; the log sync. */
@RunWith(RobolectricTestRunner.class)
public class OrientationTest extends AppTestBase {
    /**
     * Every Region and Beacon built below uses the fragment's own UUID, so the app treats them as
     * its beacons.
     */
    private static final UUID U = UUID.fromString(OrientationFragment.BEACON_UUID);
    /**
     * The stub backend appends each posted log here; the sync test compares only the bytes added
     * after its recorded length.
     */
    private static final File POI_LOG = new File("target/backend/poi_logger.log");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openOrientation or startApp and read by every view helper.
     */
    private ActivityController<MainActivity> c;

    @Test
    public void orientationShowsFloorsMapPinsSharesAndLogsSearch() throws Exception {
        openOrientation();
        // Four floors are expected, lowest first.
        Spinner floors = view(R.id.orientation_floor_spinner);
        assertEquals("[Untergeschoss, Erdgeschoss, 1. Obergeschoss, 2. Obergeschoss]",
                Arrays.toString(new Object[] {floors.getItemAtPosition(0), floors.getItemAtPosition(1), floors.getItemAtPosition(2), floors.getItemAtPosition(3)}));
        // The screen opens on the last entry, the second upper floor, and every tile tag must come
        // from that floor's og2 base path.
        assertEquals(3, floors.getSelectedItemPosition());
        ViewGroup tiles = map().getScalingLayout();
        assertTrue(tiles.getChildCount() > 0);
        for (int i = 0; i < tiles.getChildCount(); i++) assertTrue(((String) tiles.getChildAt(i).getTag()).startsWith("og2/tiles/base/"));
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 40 ms apart form a tap, which must leave exactly one
        // marker.
        map().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 90, 0));
        map().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 120, 90, 0));
        assertEquals(1, map().getMarkerLayout().getChildCount());
        shadowOf(c.get()).clickMenuItem(R.id.menu_orientation_share);
        // The share action starts a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a FileProvider URI, and the file behind it in the cache's images
        // folder must decode to a real bitmap.
        assertEquals("content://com.selvivex.tcappandroid.ShareFileProvider/images/image.png", image.toString());
        assertTrue(BitmapFactory.decodeFile(app.getCacheDir() + "/images/image.png").getWidth() > 0);
        // The search jumps to the ground-level floor at index 0 and replaces the tapped pin, so
        // still only one marker shows.
        assertEquals("Weinbar ist im Untergeschoss.", search("Weinbar"));
        assertEquals(0, floors.getSelectedItemPosition());
        assertEquals(1, map().getMarkerLayout().getChildCount());
        // Each submitted search is logged once with its term.
        List<SearchEntry> logged = SPManager.getSearchLoggingEntries();
        assertEquals(1, logged.size());
        assertEquals("Weinbar", logged.get(0).getSearchTerm());
    }

    @Test
    public void poiSearchByNameOrTagIgnoresAccentsAndFindsNoneOneOrMany() throws Exception {
        openOrientation();
        Spinner floors = view(R.id.orientation_floor_spinner);
        // No match gives the not-found text with the query and removes all markers.
        assertEquals(app.getString(R.string.orientation_no_poi, "Garage"), search("Garage"));
        assertEquals(0, map().getMarkerLayout().getChildCount());
        // Upper case without accents still finds the accented name, and the spinner moves to that
        // POI's floor.
        assertEquals("Séparée ist im 2. Obergeschoss.", search("SEPAREE"));
        assertEquals(3, floors.getSelectedItemPosition());
        assertEquals(1, map().getMarkerLayout().getChildCount());
        // A query matching three POIs gives the plural text for 3. The view moves to floor index
        // 2, which shows two markers.
        assertEquals(app.getResources().getQuantityString(R.plurals.orientation_multiple_pois, 3, 3), search("getranke"));
        assertEquals(2, floors.getSelectedItemPosition());
        assertEquals(2, map().getMarkerLayout().getChildCount());
    }

    @Test
    public void searchWithNoPoisLoadedOrCachedFindsNone() throws Exception {
        // Switched back in finally so later tests can load POIs again.
        backend.fail("points_of_interest", true);
        try {
            openOrientation();
        } finally {
            backend.fail("points_of_interest", false);
        }
        // With no POIs loaded or cached the search still answers with the not-found text.
        assertEquals(app.getString(R.string.orientation_no_poi, "Weinbar"), search("Weinbar"));
    }

    @Test
    public void locateMeShowsPositionAndMonitoringNotifiesOnceAndLogsBeacons() throws Exception {
        // Granting the permissions, declaring BLE and enabling the adapter up front lets locate-me
        // run without any of the prompts tested in
        // locateMeAsksForPermissionThenLocationThenBluetooth.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        openOrientation();
        shadowOf(c.get()).clickMenuItem(R.id.menu_orientation_locate_me);
        runUntil(() -> false, 200);
        OrientationFragment f = (OrientationFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.content);
        // Reads the ranging regions from the fragment's beacon manager by reflection, so the
        // locate-me region must be ranging before a discovery is faked.
        assertTrue(field(field(f, "beaconManager"), "ranged").toString().contains("Locate me"));
        // A discovery is fed straight into the fragment; the app's beacon data must map this major
        // and minor to the named room and floor checked next.
        f.onBeaconsDiscovered(new Region("Locate me", U, null, null), Arrays.asList(new Beacon(U, 29131, 16747)));
        runUntil(() -> false, 200);
        assertEquals(app.getString(R.string.orientation_locate_me, "Festsaal", "1. Obergeschoss"), text());
        // Locating also switches the spinner to the beacon's floor, index 2.
        assertEquals(2, ((Spinner) view(R.id.orientation_floor_spinner)).getSelectedItemPosition());
        // Bluetooth switched on: MainActivity starts monitoring
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        runUntil(() -> false, 300);
        Object manager = field(c.get(), "beaconManager");
        assertNotNull("the shown MainActivity monitors no beacons", manager);
        // Both region names must be monitored, in this order within the text of the monitored
        // field.
        assertTrue(field(manager, "monitored").toString().matches(".*Damenspende.*Stalking.*"));
        // The listener is taken from the manager so region entries can be faked directly.
        BeaconManager.MonitoringListener l = (BeaconManager.MonitoringListener) field(manager, "monitoringListener");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Region gift = new Region("Damenspende", U, 29131, 16746), stalking = new Region("Stalking", U, null, null);
        l.onEnteredRegion(gift, Arrays.asList(new Beacon(U, 29131, 16746)));
        assertEquals(app.getString(R.string.notification_message_ladiesgift),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        // After the first entry has been notified, the notification is cleared; a second entry of
        // the same region must post nothing, so the notice comes at most once.
        nm.cancelAll();
        l.onEnteredRegion(gift, Arrays.asList(new Beacon(U, 29131, 16746)));
        assertEquals(0, shadowOf(nm).size());
        l.onEnteredRegion(stalking, Arrays.asList(new Beacon(U, 30482, 1)));
        // Two entries into the tracking region with different beacons leave one log entry, and
        // that entry carries the first beacon's major and minor.
        l.onEnteredRegion(stalking, Arrays.asList(new Beacon(U, 1, 1)));
        List<BeaconEntry> seen = SPManager.getBeaconLoggingEntries();
        assertEquals(1, seen.size());
        assertTrue(new Gson().toJson(seen.get(0)).contains("\"major\":30482,\"minor\":1"));
    }

    @Test
    public void locateMeAsksForPermissionThenLocationThenBluetooth() throws Exception {
        // BLE is present, but no permission is granted and GPS is turned off below, so every
        // prompt in the chain must appear in turn.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        openOrientation();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(c.get()).clickMenuItem(R.id.menu_orientation_locate_me);
        runUntil(() -> false, 200);
        // The permission is requested through Dexter's own activity, which is then built from the
        // started intent.
        Intent dexter = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity d = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        // The system permission request started by that activity must ask for coarse location
        // first.
        assertEquals(ACCESS_COARSE_LOCATION, shadowOf(d).getNextStartedActivity().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // The grant is delivered by hand, since Robolectric shows no system dialog.
        d.onRequestPermissionsResult(42, new String[] {ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.dialog_location_enable_message), confirmDialog());
        // Confirming the location dialog opens the location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // After location is turned on, pausing and resuming must run the checks again and reach
        // the Bluetooth prompt. Confirming that prompt must turn the adapter on.
        c.pause().resume();
        assertEquals(app.getString(R.string.dialog_bluetooth_message), confirmDialog());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void scheduledSyncPostsLogsToPoiLoggerAndClearsThem() throws Exception {
        c = startApp();
        // Starting the app must have scheduled the sync task under this tag in the
        // GcmNetworkManager's task map.
        assertTrue(((Map<?, ?>) field(GcmNetworkManager.getInstance(app), "tasks")).containsKey("SyncLoggingData"));
        addLogs();
        // A missing log file has length 0, so the offset still holds on the first run.
        int before = (int) POI_LOG.length();
        runSync();
        // Both lists are emptied only after the posts; the wait gives up after 10 seconds and then
        // the assert fails.
        assertTrue(runUntil(() -> SPManager.getSearchLoggingEntries().isEmpty() && SPManager.getBeaconLoggingEntries().isEmpty(), 10000));
        byte[] all = Files.readAllBytes(POI_LOG.toPath());
        // Decodes only what this sync appended, so lines from earlier tests cannot satisfy the
        // checks.
        String posted = new String(all, before, all.length - before, "UTF-8");
        assertTrue(posted, posted.contains("poi_searches {\"entries\":[{\"searchDate\""));
        assertTrue(posted, posted.contains("\"searchTerm\":\"Tombola\",\"entryCount\":1}]}"));
        assertTrue(posted, posted.contains("beacon_connects {\"entries\":[{\"androidId\":\"a1\",\"major\":41207,\"minor\":5,"));
    }

    @Test
    public void poiLoggerDownKeepsLogs() throws Exception {
        addLogs();
        backend.stop();
        try {
            runSync();
            // With the backend stopped, both posts, searches and beacons, must log a failure under
            // the service's tag before the entries are checked.
            assertTrue(runUntil(() -> ShadowLog.getLogsForTag("TCTacosApiService").stream().filter(i -> i.msg.equals("Logging failure")).count() == 2, 10000));
        } finally {
            // Restarted in finally so later tests have a backend again.
            restartBackend();
        }
        // A failed post must leave both logs in place for the next sync.
        assertEquals(1, SPManager.getSearchLoggingEntries().size());
        assertEquals(1, SPManager.getBeaconLoggingEntries().size());
    }

    @Test
    public void floorFileIdReferenceResolvesToEarlierFloor() {
        Gson gson = new GsonBuilder().registerTypeAdapter(FloorData.Floor.class, new FloorDeserializer()).create();
        // The second floor is given only by the id of the first.
        List<FloorData.Floor> floors = gson.fromJson("{\"floors\":[{\"id\":\"eg\",\"name\":\"Erdgeschoss\",\"map\":"
                + "{\"path\":\"eg\",\"sizex\":10,\"sizey\":5}},\"eg\"]}", FloorData.class).getFloorList();
        // The reference must resolve to the same object, not to an equal copy.
        assertSame(floors.get(0), floors.get(1));
        assertEquals("eg", floors.get(1).mapData.path);
    }

    private void openOrientation() throws Exception {
        c = startApp();
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_orientation, 0);
        // Waits up to five seconds until the container exists and holds its TileView as first
        // child.
        assertTrue(runUntil(() -> view(R.id.orientation_map_container) != null && map() != null, 5000));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong target type only fails where the caller uses the
        // result.
        return (T) c.get().findViewById(id);
    }

    private TileView map() {
        // getChildAt gives null while the container is empty, which lets openOrientation poll on
        // it.
        return (TileView) ((ViewGroup) view(R.id.orientation_map_container)).getChildAt(0);
    }

    private String text() {
        return ((TextView) view(R.id.orientation_text)).getText().toString();
    }

    private String search(String query) throws InterruptedException {
        Toolbar bar = view(R.id.toolbar);
        ((SearchView) MenuItemCompat.getActionView(bar.getMenu().findItem(R.id.menu_orientation_search_action))).setQuery(query, true);
        runUntil(() -> false, 200);
        // Returns the status text the search leaves in the orientation text view.
        return text();
    }

    private String confirmDialog() throws InterruptedException {
        runUntil(() -> false, 200);
        // Uses the newest dialog; the waits before and after let it appear and let the click's
        // action run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> false, 200);
        return message;
    }

    private static void addLogs() {
        // One search and one beacon entry, whose values the sync test looks for in the posted
        // JSON.
        SPManager.addSearchLoggingData(new SearchEntry("Tombola", 1, new Date()));
        SPManager.addBeaconLoggingData(new BeaconEntry("a1", 41207, 5, new Date()));
    }

    private void runSync() {
        // Starts the sync service directly with the scheduled task's tag, instead of waiting for
        // the scheduler.
        Robolectric.buildService(SyncLoggingData.class, new Intent(app, SyncLoggingData.class).putExtra("tag", "SyncLoggingData")).create().startCommand(0, 1);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass is not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
