/*
 * Tests MainActivity's web-page screens against the local backend: the Vorabinfos countdown and
 * page load, a drawer page, the offline cache, link handling and the switch to the dance card at
 * ball start. Each test drives the WebView through its Robolectric shadow, firing the chrome and
 * web-view client callbacks by hand. Page script does not run here, so js calls the page's HTMLOUT
 * interface by reflection. select idles the main looper so the fragment switch is done before the
 * next assertion.
 */
package com.selvivex.tcappandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.GsonBuilder;
import com.karumi.dexter.DexterActivity;
import com.selvivex.tcappandroid.model.rest.response.password.PasswordResponse;
import com.selvivex.tcappandroid.network.gson.PasswordDeserializer;
import com.selvivex.tcappandroid.utils.SPManager;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTestBase {

    @Test
    public void vorabinfosCountsDownLoadsAndCachesThePage() throws Exception {
        MainActivity a = startApp().get();
        View clock = a.findViewById(R.id.fragment_vorabinfos_countdown);
        String shown = String.valueOf(clock.getContentDescription());
        // The clock reads days:hours:minutes:seconds with 29 or 30 days; for example "29:23:59:58"
        // matches and "31:00:00:00" does not.
        assertTrue(shown, shown.matches("(30|29):[0-2]\\d:[0-5]\\d:[0-5]\\d"));
        // shown stays fixed, so this holds only once the description changes within 3000 ms, that
        // is, the clock ticked.
        assertTrue("ticks", runUntil(() -> !shown.equals(String.valueOf(clock.getContentDescription())), 3000));
        WebView w = web(a);
        String url = backend.baseUrl() + "pages/vorabinfos.html";
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
        View content = a.findViewById(R.id.content_container);
        // The content stays hidden until the chrome client reports progress 100.
        assertFalse(content.isShown());
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        assertTrue(content.isShown());
        // Finishing the page makes the fragment load a javascript: URL that hands the HTML to
        // HTMLOUT.processHtml.
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        assertTrue(shadowOf(w).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHtml("));
        // HTML passed to processHtml is stored as the cache entry for the page's URL.
        js(w, "<body>Vorab</body>");
        assertEquals("<body>Vorab</body>", SPManager.loadHtmlCacheForUrl(url));
    }

    @Test
    public void infoPageOpensFromTheDrawer() throws Exception {
        MainActivity a = startApp().get();
        select(a, 303);
        assertEquals(backend.baseUrl() + "pages/kontakt.html", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals("Kontakt", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void offlinePagesComeFromTheCacheOrShowEmpty() throws Exception {
        MainActivity a = startApp().get();
        // This runs while still online, filling the Vorabinfos cache that the offline load below
        // must return.
        js(web(a), "<body>Vorab</body>");
        // With no active network info the app sees no connection.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        select(a, R.id.nav_vorabinfos);
        WebView w = web(a);
        // Offline, the page comes from loadDataWithBaseURL with the cached HTML, not from a URL.
        assertEquals("<body>Vorab</body>", shadowOf(w).getLastLoadDataWithBaseURL().data);
        // HTML reported while offline must leave the cache unchanged.
        js(w, "<body>other</body>");
        assertEquals("<body>Vorab</body>", SPManager.loadHtmlCacheForUrl(backend.baseUrl() + "pages/vorabinfos.html"));
        select(a, 301);
        assertTrue(a.findViewById(android.R.id.empty).isShown());
    }

    @Test
    public void linksOpenChoosersMapsAndDownloads() throws Exception {
        // Granted ahead of time, so the Dexter permission check started by the .ics link can pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = startApp().get();
        WebView w = web(a);
        String ics = backend.baseUrl() + "pages/ball.ics";
        assertTrue(link(w, ics));
        // The .ics link first starts DexterActivity; running it with that intent and idling the
        // looper lets the download request be enqueued.
        Intent dexter = shadowOf(a).getNextStartedActivity();
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(ics, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        // A maps link becomes a geo: URI from its ll coordinates and q label, offered through a
        // chooser.
        assertTrue(link(w, "https://maps.apple.com/?ll=48.2082,16.3738&q=Ballsaal"));
        assertEquals(Intent.ACTION_VIEW + " geo:48.2082,16.3738?q=Ballsaal", chosen(a));
        assertTrue(link(w, "https://example.org/x"));
        assertEquals(Intent.ACTION_VIEW + " https://example.org/x", chosen(a));
        select(a, 303);
        w = web(a);
        assertTrue(link(w, "mailto:ball@example.org?cc=kasse@example.org"));
        // peek leaves this intent queued, so chosen can still take it below.
        Intent mail = shadowOf(a).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"kasse@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals(Intent.ACTION_SENDTO + " mailto:ball@example.org?cc=kasse@example.org", chosen(a));
        assertTrue(link(w, "tel:+4912345678"));
        assertEquals(Intent.ACTION_DIAL + " tel:+4912345678", chosen(a));
    }

    @Test
    public void vorabinfosRedirectsToTheDanceCardWhenTheBallStarts() throws Exception {
        MainActivity a = startApp().get();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime now = LocalDateTime.now();
        // balldatum is 2 s from now and nachinfos one day later; for example, at 20:00:00 the ball
        // starts at 20:00:02.
        String json = "{\"password\":{\"tc_pw\":{\"password\":\"Quadrille\",\"balldatum\":\"" + now.plusSeconds(2).format(f)
                + "\",\"nachinfos_datetime\":\"" + now.plusDays(1).format(f) + "\",\"vorabinfos\":\"" + backend.baseUrl() + "pages/vorabinfos.html\"}}}";
        TCApplication.getInstance().setPassword(new GsonBuilder().registerTypeAdapter(PasswordResponse.class, new PasswordDeserializer())
                .create().fromJson(json, PasswordResponse.class));
        select(a, R.id.nav_vorabinfos);
        Toolbar bar = (Toolbar) a.findViewById(R.id.toolbar);
        assertEquals("Vorabinfos", bar.getTitle());
        // About 2 s after the switch, the screen must turn into the dance card within the 5 s
        // limit.
        assertTrue(runUntil(() -> "Tanzkarte".equals(bar.getTitle()), 5000));
        assertNotNull(a.findViewById(R.id.dancecard_rv));
    }

    private static WebView web(MainActivity a) {
        return (WebView) a.findViewById(R.id.fragment_webview);
    }

    /**
     * Idling runs the posted work, so the new fragment is in place when select returns.
     */
    private static void select(MainActivity a, int id) {
        a.setNavSelection(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getDeclaredMethod finds only a method declared on the interface object's own class, and
     * setAccessible lets it be called even when it is not public.
     */
    private static void js(WebView w, String html) throws Exception {
        Object o = shadowOf(w).getJavascriptInterface("HTMLOUT");
        Method m = o.getClass().getDeclaredMethod("processHtml", String.class);
        m.setAccessible(true);
        m.invoke(o, html);
    }

    private static boolean link(WebView w, String url) {
        return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    /**
     * Takes, and so removes, the next started activity, checks that it is a chooser and returns
     * its wrapped intent as "action data", for example "android.intent.action.DIAL
     * tel:+4912345678".
     */
    private static String chosen(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        return i.getAction() + " " + i.getDataString();
    }
}
