/*
 * Robolectric tests drive the opening section of MainActivity: the login gate, the grid and carré
 * formation views with their name popups, the list tab's sorting and search, and TCApplication's
 * grouping of couples. Each UI test first calls start, which launches the app through startApp and
 * stores the activity in the field a. Start can also replace the password with one parsed from
 * JSON, and can log in and open the drawer item. The helpers then act on that activity and call
 * idle after each action, so work posted to the paused main looper has run before anything is
 * asserted.
 */
package com.selvivex.tcappandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManagerImpl;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.selvivex.tcappandroid.model.rest.response.couple.Couple;
import com.selvivex.tcappandroid.model.rest.response.couple.CouplesResponse;
import com.selvivex.tcappandroid.model.rest.response.password.PasswordResponse;
import com.selvivex.tcappandroid.network.gson.CoupleDeserializer;
import com.selvivex.tcappandroid.network.gson.PasswordDeserializer;
import com.selvivex.tcappandroid.opening.fragments.LoginFragment;
import com.selvivex.tcappandroid.opening.fragments.OpeningContainerFragment;
import com.selvivex.tcappandroid.opening.viewholders.OpeningGridViewholder;

import java.io.FileReader;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The tall window qualifier leaves room for RecyclerView to lay out all twelve rows, and
 * findViewHolderForAdapterPosition only returns holders for rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class OpeningTest extends AppTestBase {

    // ladies by row, then column; the first 8 are carré places 1..8
    private static final String[] LADIES = {"Anna Müller", "Hélène Dubois", "Zoë Wagner", "Lea Schmidt", "Renée Fischer", "Sophie Krüger",
            "Marie Öztürk", "Clara Wolf", "Emma Braun", "Léa Hartmann", "Johanna Groß", "Ida Schulz"};

    /**
     * Set by every call to start and read by every view helper, so a helper used before start
     * would fail on null.
     */
    private MainActivity a;

    @Test
    public void fiveTapsUnlockLoginAndPasswordOpensOpening() throws Exception {
        // A validity two days ahead keeps the password field and button locked at first; the
        // expected hint formats that day as dd.MM.yyyy followed by the fixed 12:00 time that start
        // writes into the JSON.
        LocalDate from = start(false, LocalDate.now().plusDays(2));
        assertTrue(openDrawerItem() instanceof LoginFragment);
        assertEquals("Das Passwort gilt ab " + from.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) + ", 12:00 Uhr.", text(R.id.login_textview));
        // Both controls are checked before each of the five logo taps, so the fifth tap must be
        // the one that enables them; a gate that opened earlier or later fails an assert.
        for (int i = 1; i <= 5; i++) {
            assertFalse(a.findViewById(R.id.login_password).isEnabled() || a.findViewById(R.id.login_button).isEnabled());
            a.findViewById(R.id.login_logo).performClick();
            idle();
        }
        assertTrue(a.findViewById(R.id.login_password).isEnabled() && a.findViewById(R.id.login_button).isEnabled());
        // The exact casing set in start's JSON, so the login succeeds and the container with the
        // two tabs replaces the login fragment.
        login("Quadrille");
        assertTrue(fragment() instanceof OpeningContainerFragment);
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Aufstellung Paare", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
    }

    @Test
    public void loginOpenAfterValidFromWrongPasswordRefused() throws Exception {
        // With null the backend's own password stays, and it is already valid, so the controls
        // start enabled and the plain prompt is shown instead of a date.
        start(false, null);
        openDrawerItem();
        assertTrue(a.findViewById(R.id.login_password).isEnabled() && a.findViewById(R.id.login_button).isEnabled());
        assertEquals("Bitte gib das Passwort für die Eröffnung ein.", text(R.id.login_textview));
        // Only the first letter differs, so the check must be case sensitive: the fragment stays,
        // the TextInputLayout shows the error, and no login is recorded.
        login("quadrille");
        assertTrue(fragment() instanceof LoginFragment);
        assertEquals("Falsches Passwort", ((TextInputLayout) a.findViewById(R.id.input_layout_password)).getError());
        assertFalse(TCApplication.getInstance().isUserLoggedIn());
    }

    @Test
    public void overviewGridFormationAndPopup() throws Exception {
        start(true, null);
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.fragment_opening_grid_rv);
        // Twelve couples give twelve cells, four per row in three rows.
        assertEquals(12, grid.getAdapter().getItemCount());
        for (int p = 0; p < 12; p++) { // top left is the last row
            RecyclerView.ViewHolder vh = grid.findViewHolderForAdapterPosition(p);
            // Only the first cell of each row carries the row label. Position 0 shows row 3,
            // position 4 row 2 and position 8 row 1.
            if (p % 4 == 0) assertEquals("" + (3 - p / 4), ((TextView) vh.itemView.findViewById(R.id.opening_grid_row_tv)).getText());
            ((OpeningGridViewholder) vh).fireOnClick();
            // The formula flips the rows: position 0 gives (2-0)*4+0 = 8, the first lady of the
            // third row, and position 11 gives 0*4+3 = 3, the fourth lady of the first row.
            assertPopup(LADIES[(2 - p / 4) * 4 + p % 4]);
        }
        ((Spinner) a.findViewById(R.id.formation_spinner)).setSelection(1);
        idle();
        View carre = a.findViewById(R.id.fragment_opening_carre_container);
        assertEquals(View.VISIBLE, carre.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        for (int i = 1; i <= 8; i++) {
            // Carré places are found by their string tags "1" to "8", and place i must show
            // LADIES[i-1].
            carre.findViewWithTag("" + i).performClick();
            assertPopup(LADIES[i - 1]);
        }
    }

    @Test
    public void listSortedSearchedAndTapShowsCoupleInGrid() throws Exception {
        start(true, null);
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        // The default order is by the ladies' last names, with the umlaut name last, which matches
        // plain char order rather than German dictionary order.
        assertEquals(Arrays.asList("Braun", "Dubois", "Fischer", "Groß", "Hartmann", "Krüger", "Müller", "Schmidt", "Schulz", "Wagner",
                "Wolf", "Öztürk"), listLastNames());
        // The sort action switches the list to the gentlemen's last names. listLastNames reads the
        // first word of each row, so every row text must start with the last name of the side it
        // is sorted by.
        shadowOf(a).clickMenuItem(R.id.menu_opening_sort_action);
        idle();
        assertEquals(Arrays.asList("Becker", "Fuchs", "Hoffmann", "König", "Lefèvre", "Lindström", "Neumann", "Schröder", "Schäfer", "Vogel",
                "Weiß", "Zimmermann"), listLastNames());
        // An unaccented lowercase query must find the accented first name, and the row shows the
        // partner's last name because the list is now sorted by gentlemen.
        assertEquals(Arrays.asList("Schäfer"), search("helene"));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.fragment_opening_list_rv);
        // Tapping a list row must switch back to the grid tab (index 0) and open that couple's
        // popup there.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(0, ((TabLayout) a.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertPopup("Hélène Dubois");
    }

    @Test
    public void searchIgnoresAccentsAndCaseAndNeedsEveryWord() throws Exception {
        start(true, null);
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        // One query matches both the accented and the plain spelling, ignoring case, and the two
        // hits keep the ladies' last-name order.
        assertEquals(Arrays.asList("Hartmann", "Schmidt"), search("LÉA"));
        // Every word of a query must match somewhere in the couple, lady or partner: adding a
        // partner's name narrows two hits to one.
        assertEquals(Arrays.asList("Hartmann"), search("lea vogel"));
        assertEquals(Arrays.asList("Wolf"), search("François wolf"));
        // Each word matches some couple, but no single couple matches both, so the result is
        // empty.
        assertEquals(Collections.emptyList(), search("lea müller"));
    }

    @Test
    public void noCouplesLoadedOrCachedKeepsBothTabsLoadingThroughSearchAndSort() throws Exception {
        // The failure is switched off in finally even if start throws, so later tests get the
        // normal backend again.
        backend.fail("dance_couples", true);
        try {
            start(true, null);
        } finally {
            backend.fail("dance_couples", false);
        }
        // With no couples from the backend or the cache, the grid is never shown.
        assertFalse(a.findViewById(R.id.fragment_opening_grid_rv).isShown());
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        ((SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.menu_opening_search_action))).setQuery("lea", false);
        shadowOf(a).clickMenuItem(R.id.menu_opening_sort_action);
        idle();
        // Neither the search nor the sort may create a list adapter while no couples exist.
        assertNull(((RecyclerView) a.findViewById(R.id.fragment_opening_list_rv)).getAdapter());
    }

    @Test
    public void gridAndCarreFromCouplesInAnyOrder() throws Exception {
        TCApplication app = TCApplication.getInstance();
        // Five fixed seeds give five different but repeatable orders, so the grouping below cannot
        // depend on the order of the response.
        for (int seed = 0; seed < 5; seed++) {
            // Reads the same stub JSON the backend serves, relative to the working directory, with
            // the app's own CoupleDeserializer.
            CouplesResponse r = new GsonBuilder().registerTypeAdapter(CouplesResponse.class, new CoupleDeserializer()).create()
                    .fromJson(new FileReader("stubs/backend/data/dance_couples.json"), CouplesResponse.class);
            Collections.shuffle(r.getData(), new Random(seed));
            app.setCouples(r);
            ArrayList<ArrayList<Couple>> grid = app.getCouplesArray();
            assertEquals(3, grid.size());
            for (int i = 0; i < 12; i++) {
                // The app grid is ordered first row first, the same order as LADIES, unlike the
                // adapter positions used in overviewGridFormationAndPopup.
                Couple c = grid.get(i / 4).get(i % 4);
                assertEquals(LADIES[i], c.getFemaleFirstName() + " " + c.getFemaleLastName());
            }
            List<Couple> carre = app.getCarreCouples();
            // Nine entries, with carré places 1 to 8 at the same indices; index 0 is not checked.
            assertEquals(9, carre.size());
            for (int i = 1; i <= 8; i++) assertEquals(LADIES[i - 1], carre.get(i).getFemaleFirstName() + " " + carre.get(i).getFemaleLastName());
        }
    }

    /** Starts the app, logged in or not, with a password valid from the given day at 12:00 (null: the backend's), on Eröffnung if logged in. */
    private LocalDate start(boolean loggedIn, LocalDate validFrom) throws Exception {
        a = startApp().get();
        if (validFrom != null) {
            // LocalDate's ISO form (year-month-day) followed by " 12:00:00" gives the validity
            // start. The ball and nachinfos dates are set 30 and 32 days after today.
            String json = "{\"password\":{\"tc_pw\":{\"password\":\"Quadrille\",\"password_valid\":\"" + validFrom + " 12:00:00\",\"balldatum\":\""
                    + LocalDate.now().plusDays(30) + " 19:00:00\",\"nachinfos_datetime\":\"" + LocalDate.now().plusDays(32) + " 10:00:00\"}}}";
            TCApplication.getInstance().setPassword(new GsonBuilder().registerTypeAdapter(PasswordResponse.class, new PasswordDeserializer())
                    .create().fromJson(json, PasswordResponse.class));
        }
        if (loggedIn) {
            // checkPassword must accept the backend's or the overriding password and log in before
            // the drawer item is opened.
            assertTrue(TCApplication.getInstance().checkPassword("Quadrille"));
            openDrawerItem();
        }
        // Returned so the calling test can build the expected date hint.
        return validFrom;
    }

    private Fragment openDrawerItem() {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_opening, 0);
        idle();
        return fragment();
    }

    private Fragment fragment() {
        // The fragment currently in the content container.
        return a.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void login(String password) {
        ((TextView) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.login_button).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void assertPopup(String lady) {
        idle();
        String shown = null;
        // Popups live in their own windows, so every view the shadow window manager knows is
        // scanned; among those holding the bubble text, the last one that is shown wins.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            TextView t = (TextView) v.findViewById(R.id.opening_grid_bubble_tv);
            if (t != null && v.isShown()) shown = t.getText().toString();
        }
        assertNotNull("no popup", shown);
        // The bubble reads "lady & partner", so only the lady's part is compared, and the message
        // shows the actual text.
        assertTrue(shown, shown.startsWith(lady + " & "));
    }

    private List<String> search(String query) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        ((SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.menu_opening_search_action))).setQuery(query, false);
        idle();
        return listLastNames();
    }

    private List<String> listLastNames() {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.fragment_opening_list_rv);
        List<String> names = new ArrayList<>();
        // Expects a laid-out holder for every item; a missing one would fail on null. The first
        // space-separated word of the row text is the last name used as the sort key.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.opening_list_item_couple)).getText().toString().split(" ")[0]);
        }
        return names;
    }

    private static void idle() {
        // Advances the paused main looper's clock by one second, which also runs tasks posted with
        // a delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
