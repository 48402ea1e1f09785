/*
 * Keeps app state in one private SharedPreferences file. It offers typed helpers for strings,
 * booleans and ints, and on top of them per-feature accessors that store REST responses and other
 * objects as Gson JSON strings under fixed keys. Overloads without a Context use
 * TCApplication.getInstance(). Every write commits synchronously. Dance alarms use the dance id
 * itself as the key and HTML caches use the URL, so both share the key space of the named keys.
 * The logging lists are read, changed and rewritten as a whole on each append.
 */
package com.selvivex.tcappandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selvivex.tcappandroid.TCApplication;
import com.selvivex.tcappandroid.model.partner.DancePartner;
import com.selvivex.tcappandroid.model.partner.DancePartners;
import com.selvivex.tcappandroid.model.poilogging.BeaconEntry;
import com.selvivex.tcappandroid.model.poilogging.SearchEntry;
import com.selvivex.tcappandroid.model.rest.response.beacon.BeaconData;
import com.selvivex.tcappandroid.model.rest.response.couple.CouplesResponse;
import com.selvivex.tcappandroid.model.rest.response.dance.DancesResponse;
import com.selvivex.tcappandroid.model.rest.response.info.InfoResponse;
import com.selvivex.tcappandroid.model.rest.response.password.PasswordResponse;
import com.selvivex.tcappandroid.model.rest.response.pois.PoisResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SPManager {

    // Name of the shared preferences file
    public static final String SHARED_PREFS = "TCPrefs";

    /**
     * Each key string is what is stored on disk, so renaming one leaves data saved under the old
     * name unreadable.
     */
    private static final String KEY_USER_LOGGED_IN = "KEY_USER_LOGGED_IN";

    private static final String KEY_COUPLES = "KEY_COUPLES";

    private static final String KEY_DANCES = "KEY_DANCES";

    private static final String KEY_INFOS = "KEY_INFOS";

    private static final String KEY_PASSWORD = "KEY_PASSWORD";

    private static final String KEY_POIS = "KEY_POIS";

    private static final String KEY_CURRENT_NAV_SELECTION = "KEY_CURRENT_NAV_SELECTION";

    private static final String KEY_CURRENT_TAB_SELECTION = "KEY_CURRENT_TAB_SELECTION";

    private static final String KEY_CURRENT_FLOOR_SELECTION = "KEY_CURRENT_FLOOR_SELECTION";

    private static final String KEY_CURRENT_FORMATION = "KEY_CURRENT_FORMATION";

    private static final String KEY_CURRENT_PIN = "KEY_CURRENT_PIN";

    private static final String KEY_DANCE_PARTNERS = "KEY_DANCE_PARTNERS";

    private static final String KEY_BEACONDATA = "KEY_BEACONDATA";

    private static final String KEY_LADIESGIFT = "KEY_LADIESGIFT";

    private static final String KEY_BEACON_LOGGING_DATA = "KEY_BEACON_LOGGING_DATA";

    private static final String KEY_SEARCH_LOGGING_DATA = "KEY_SEARCH_LOGGING_DATA";

    private static final String FIRST_START = "FIRST_START";

    /**
     * One default Gson instance serves every JSON save and load below.
     */
    private static final Gson mGson = new GsonBuilder().create();

    /**
     * The TypeToken keeps the element type, so Gson rebuilds a list of BeaconEntry objects; plain
     * List.class would yield maps instead.
     */
    private static final Type BEACON_ARRAY_LIST_TYPE = new TypeToken<ArrayList<BeaconEntry>>() {
    }.getType();

    private static final Type SEARCH_ARRAY_LIST_TYPE = new TypeToken<ArrayList<SearchEntry>>() {
    }.getType();

    /**
     * Opens the same private file each time; changes made on the returned editor are kept only
     * once commit is called.
     */
    private static SharedPreferences.Editor getPrefEditor(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SHARED_PREFS, Context.MODE_PRIVATE);
        return pref.edit();
    }

    private static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        saveString(TCApplication.getInstance(), key, value);
    }

    public static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefEditor(context);
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public static String loadString(String key) {
        return loadString(TCApplication.getInstance(), key);
    }

    public static String loadString(String key, String defaultValue) {
        return loadString(TCApplication.getInstance(), key, defaultValue);
    }

    public static String loadString(Context context, String key) {
        // Missing keys read as null, and the JSON loaders below pass that null to Gson.
        return loadString(context, key, null);
    }

    public static String loadString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = getSharedPrefs(context);
        return prefs.getString(key, defaultValue);
    }

    public static void saveBoolean(String key, boolean value) {
        saveBoolean(TCApplication.getInstance(), key, value);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static Boolean loadBoolean(String key) {
        // Absent booleans read as false.
        return loadBoolean(key, false);
    }

    public static Boolean loadBoolean(String key, Boolean defaultValue) {
        return loadBoolean(TCApplication.getInstance(), key, defaultValue);
    }

    /**
     * defaultValue is unboxed for getBoolean, so it must not be null.
     */
    public static Boolean loadBoolean(Context context, String key, Boolean defaultValue) {
        SharedPreferences prefs = getSharedPrefs(context);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void saveInt(String key, int value) {
        saveInt(TCApplication.getInstance(), key, value);
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static int loadInt(String key) {
        // Absent ints read as -1.
        return loadInt(key, -1);
    }

    private static int loadInt(String key, int defaultInt) {
        return loadInt(TCApplication.getInstance(), key, defaultInt);
    }

    public static int loadInt(Context context, String key, int defaultInt) {
        SharedPreferences prefs = getSharedPrefs(context);
        return prefs.getInt(key, defaultInt);
    }

    /**
     * Checks only whether the key exists, whatever type its value has.
     */
    public static boolean contains(String key) {

        SharedPreferences prefs = getSharedPrefs(TCApplication.getInstance());
        return prefs.contains(key);
    }

    public static void saveCouples(CouplesResponse couplesResponse) {
        String json = mGson.toJson(couplesResponse);
        saveString(KEY_COUPLES, json);
    }

    public static CouplesResponse loadCouples() {
        // With nothing saved, loadString gives null and Gson returns null for it, so callers get
        // null; the same holds for the other JSON loaders.
        return mGson.fromJson(loadString(KEY_COUPLES), CouplesResponse.class);
    }

    public static void saveDances(DancesResponse dancesResponse) {
        String json = mGson.toJson(dancesResponse);
        saveString(KEY_DANCES, json);
    }

    public static DancesResponse loadDances() {
        return mGson.fromJson(loadString(KEY_DANCES), DancesResponse.class);
    }

    public static void savePassword(PasswordResponse passwordResponse) {
        String json = mGson.toJson(passwordResponse);
        saveString(KEY_PASSWORD, json);
    }

    public static PasswordResponse loadPassword() {
        return mGson.fromJson(loadString(KEY_PASSWORD), PasswordResponse.class);
    }

    public static void saveUserLoggedIn(boolean loggedIn) {
        saveBoolean(KEY_USER_LOGGED_IN, loggedIn);
    }

    public static boolean loadUserLoggedIn() {
        // Returns false until the flag has been saved.
        return loadBoolean(KEY_USER_LOGGED_IN);
    }

    public static void saveCurrentNavSelection(int itemId) {
        saveInt(KEY_CURRENT_NAV_SELECTION, itemId);
    }

    public static int loadCurrentNavSelection() {
        // Returns -1 when no selection is saved or it was deleted.
        return loadInt(KEY_CURRENT_NAV_SELECTION);
    }

    public static void saveInfos(InfoResponse infoResponse) {
        String json = mGson.toJson(infoResponse);
        saveString(KEY_INFOS, json);
    }

    public static InfoResponse loadInfos() {
        return mGson.fromJson(loadString(KEY_INFOS), InfoResponse.class);
    }

    public static void deleteSavedNavItem() {

        SharedPreferences.Editor editor = getPrefEditor(TCApplication.getInstance());
        // After removal, loadCurrentNavSelection falls back to -1.
        editor.remove(KEY_CURRENT_NAV_SELECTION).commit();
    }

    public static void saveDanceAlarm(int id) {

        // The dance id itself is the key, so id 42 is stored as "42" = true, in the same key space
        // as the named keys and the HTML cache URLs.
        saveBoolean(TCApplication.getInstance(), String.valueOf(id), true);
    }

    public static void deleteDanceAlarm(int id) {

        SharedPreferences.Editor editor = getPrefEditor(TCApplication.getInstance());
        // Removing the entry, rather than storing false, makes isAlarmSetFor return false through
        // its default.
        editor.remove(String.valueOf(id)).commit();
    }

    public static boolean isAlarmSetFor(int id) {
        // Returns false for ids never flagged or already deleted.
        return loadBoolean(String.valueOf(id));
    }

    public static void saveCurrentTabSelection(int selectedTabPosition) {
        saveInt(KEY_CURRENT_TAB_SELECTION, selectedTabPosition);
    }

    public static int loadCurrentTabSelection() {
        // Defaults to 0 when nothing is saved.
        return loadInt(KEY_CURRENT_TAB_SELECTION, 0);
    }

    public static void deleteSavedTabSelection() {
        SharedPreferences.Editor editor = getPrefEditor(TCApplication.getInstance());
        // After removal, loadCurrentTabSelection falls back to 0.
        editor.remove(KEY_CURRENT_TAB_SELECTION).commit();
    }

    public static int loadCurrentFloorSelection() {
        // Defaults to -1 when no floor is saved.
        return loadInt(KEY_CURRENT_FLOOR_SELECTION, -1);
    }

    public static void saveCurrentFloorSelection(int id) {
        saveInt(KEY_CURRENT_FLOOR_SELECTION, id);
    }

    public static void deleteSavedFloorSelection() {

        SharedPreferences.Editor editor = getPrefEditor(TCApplication.getInstance());
        // After removal, loadCurrentFloorSelection falls back to -1.
        editor.remove(KEY_CURRENT_FLOOR_SELECTION).commit();
    }

    public static boolean isFirstStart() {

        boolean firstStart;
        // While no flag is stored, the call reads the default true and stores false. Only that one
        // call returns true; later calls, including after restarts, return false.
        if (loadBoolean(FIRST_START, true)) {
            saveBoolean(FIRST_START, false);
            firstStart = true;
        } else {
            firstStart = false;
        }

        return firstStart;
    }

    public static void saveHtmlCacheForUrl(String url, String html) {
        // The URL string is used unchanged as the preference key.
        saveString(url, html);
    }

    public static String loadHtmlCacheForUrl(String url) {
        return loadString(url);
    }

    public static boolean hasHtmlCacheForUrl(String url) {
        // Tests key presence only, so a cached entry counts whatever its content.
        return contains(url);
    }

    public static void savePin(Pin pin) {
        saveString(KEY_CURRENT_PIN, mGson.toJson(pin));
    }

    public static Pin loadPin() {
        // Returns null when no pin is saved.
        return mGson.fromJson(loadString(KEY_CURRENT_PIN), Pin.class);
    }

    public static void deletePin() {
        SharedPreferences.Editor editor = getPrefEditor(TCApplication.getInstance());
        // After removal, loadPin returns null.
        editor.remove(KEY_CURRENT_PIN).commit();
    }

    public static void saveDancePartners(DancePartners dancePartners) {
        String json = mGson.toJson(dancePartners);
        saveString(KEY_DANCE_PARTNERS, json);
    }

    public static DancePartners loadDancePartners() {
        return mGson.fromJson(loadString(KEY_DANCE_PARTNERS), DancePartners.class);
    }

    public static void deleteDancePartners() {
        SharedPreferences.Editor editor = getPrefEditor(TCApplication.getInstance());
        editor.remove(KEY_DANCE_PARTNERS).commit();
    }

    public static void updateDancePartner(DancePartner dancePartner, int danceId) {

        // Loads the whole list, renames matching entries in place, then writes it all back; only
        // the name is copied from the given partner.
        DancePartners oldDancePartners = loadDancePartners();

        // search for correct partner to update
        if (oldDancePartners != null) {
            // Every entry with the given dance id is renamed, not just the first match.
            for (DancePartner tmpPartner : oldDancePartners.getDancePartnerList()) {

                // only update when danceid matches
                if (tmpPartner.getDanceId() == danceId)
                    tmpPartner.setName(dancePartner.getName());
            }
        }

        // delete old and save new
        deleteDancePartners();
        // Saves the same object that was just edited, so the renames persist.
        saveDancePartners(oldDancePartners);
    }

    public static void savePois(PoisResponse poisResponse) {
        String json = mGson.toJson(poisResponse);
        saveString(KEY_POIS, json);
    }

    public static PoisResponse loadPois() {
        return mGson.fromJson(loadString(KEY_POIS), PoisResponse.class);
    }

    public static void saveBeaconData(BeaconData beaconData) {

        String json = mGson.toJson(beaconData);
        saveString(KEY_BEACONDATA, json);
    }

    public static BeaconData getBeaconData() {
        // Returns null when no beacon data is saved.
        return mGson.fromJson(loadString(KEY_BEACONDATA), BeaconData.class);
    }

    /**
     * Marks the ladies' gift as seen
     */
    public static void setSawLadiesGift() {
        saveBoolean(KEY_LADIESGIFT, true);
    }

    public static boolean sawLadiesGift() {
        // Returns false until setSawLadiesGift has run.
        return loadBoolean(KEY_LADIESGIFT);
    }

    public static int loadCurrentFormation() {
        // Defaults to 0 when nothing is saved.
        return loadInt(KEY_CURRENT_FORMATION, 0);
    }

    public static void saveCurrentFormation(int id) {
        saveInt(KEY_CURRENT_FORMATION, id);
    }

    public static void deleteSavedFormation() {
        SharedPreferences.Editor editor = getPrefEditor(TCApplication.getInstance());
        editor.remove(KEY_CURRENT_FORMATION).commit();
    }

    /**
     * ############################## Beacon Logging ##############################
     */
    public static void clearBeaconLoggingData() {
        SharedPreferences.Editor editor = getPrefEditor(TCApplication.getInstance());
        // Afterwards getBeaconLoggingEntries returns an empty list again.
        editor.remove(KEY_BEACON_LOGGING_DATA).commit();
    }

    /**
     * ############################## Search Logging ##############################
     */
    public static void clearSearchLoggingData() {
        SharedPreferences.Editor editor = getPrefEditor(TCApplication.getInstance());
        // Afterwards getSearchLoggingEntries returns an empty list again.
        editor.remove(KEY_SEARCH_LOGGING_DATA).commit();
    }

    public static void addBeaconLoggingData(BeaconEntry beaconEntry) {
        // Appending reads the full stored list, adds one entry and re-serializes all of it, so
        // each append costs time in proportion to the list length.
        List<BeaconEntry> beaconEntries = getBeaconLoggingEntries();
        beaconEntries.add(beaconEntry);

        // The explicit list type makes Gson write each element as a BeaconEntry.
        saveString(KEY_BEACON_LOGGING_DATA, mGson.toJson(beaconEntries, BEACON_ARRAY_LIST_TYPE));
    }

    public static void addSearchLoggingData(SearchEntry searchEntry) {
        List<SearchEntry> searchEntries = getSearchLoggingEntries();
        searchEntries.add(searchEntry);

        saveString(KEY_SEARCH_LOGGING_DATA, mGson.toJson(searchEntries, SEARCH_ARRAY_LIST_TYPE));
    }

    public static List<BeaconEntry> getBeaconLoggingEntries() {
        // The "[]" default makes a missing key yield an empty ArrayList rather than null, so
        // appending and sending work before anything was logged.
        return mGson.fromJson(loadString(KEY_BEACON_LOGGING_DATA, "[]"), BEACON_ARRAY_LIST_TYPE);
    }

    public static List<SearchEntry> getSearchLoggingEntries() {
        // Uses the same empty-list default as the beacon log.
        return mGson.fromJson(loadString(KEY_SEARCH_LOGGING_DATA, "[]"), SEARCH_ARRAY_LIST_TYPE);
    }
}
