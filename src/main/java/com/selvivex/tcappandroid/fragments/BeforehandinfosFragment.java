/*
 * Shows a countdown to the ball date above a WebView with the pre-event information page.
 * SystemClockManager calls onTimeChanged to update the DigitalClockView, and once the date is
 * reached it posts RedirectToDancecardEvent. onResume loads the page live when a network is
 * available, and otherwise from HTML cached in SPManager under the page URL. After each page
 * finishes, injected JavaScript hands the markup back through the HTMLOUT interface to refresh
 * that cache. Link taps are routed to mail, dial, download or viewer intents. The views and
 * listeners set up in onActivityCreated must exist before onResume loads anything.
 */
package com.selvivex.tcappandroid.fragments;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.bydavy.morpher.DigitalClockView;
import com.bydavy.morpher.font.DFont;
import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.TCApplication;
import com.selvivex.tcappandroid.event.RedirectToDancecardEvent;
import com.selvivex.tcappandroid.event.TCBus;
import com.selvivex.tcappandroid.utils.SPManager;
import com.selvivex.tcappandroid.utils.SystemClockManager;
import com.selvivex.tcappandroid.utils.Utils;
import com.selvivex.tcappandroid.views.FinishedLoadingWebView;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.temporal.ChronoUnit;

public class BeforehandinfosFragment extends TCFragment implements SystemClockManager.SystemClockListener {

	private static final String TAG = "Beforehandinfos";

    @Bind(R.id.fragment_vorabinfos_countdown)
	DigitalClockView clockView;
    @Bind(R.id.fragment_webview)
    FinishedLoadingWebView webView;

	/**
	 * Read once in onActivityCreated and compared against each clock tick.
	 */
	private LocalDateTime ballDate;

	private SystemClockManager mSystemClockManager;

    /**
     * True while the WebView shows cached HTML. processHtml checks it so a cached copy is never
     * written back over the cache; each network load resets it.
     */
    private boolean loadedFromCache;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Content stays hidden until the web view reports finishedLoading through the listener
        // below.
        setContentView(R.layout.fragment_vorabinfo);
        setContentShown(false);
        setHasOptionsMenu(true);

		mSystemClockManager = new SystemClockManager(this);

		clockView.setFont(new DFont(getResources().getColor(R.color.colorAccent), Utils.dpToPx(35f, getResources()), Utils.dpToPx(2f, getResources())));
		clockView.setMorphingDuration(800);

		ballDate = TCApplication.getInstance().getPassword().getBallDate();

        webView.setFinishedLoadingListener(new FinishedLoadingWebView.FinishedLoadingListener() {
            @Override
            public void finishedLoading() {
                setContentShown(true);
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of the back key is consumed, and only when the WebView has
                // history. In every other case false is returned, so the activity handles back as
                // usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });

        // JavaScript must be enabled for the javascript: URL in onPageFinished and for the HTMLOUT
        // bridge to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The name HTMLOUT must match window.HTMLOUT in the script injected in onPageFinished.
        webView.addJavascriptInterface(new SaveHtmlInCacheInterface(), "HTMLOUT");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Sends the html element's innerHTML, which excludes the outer html tag, to
                // processHtml. The leading '' forces a string.
                webView.loadUrl("javascript:window.HTMLOUT.processHtml(''+document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The same cache fallback as offline mode in onResume, keyed by the same URL that
                // processHtml saves under.
                String html = SPManager.loadHtmlCacheForUrl(TCApplication.getInstance().getPassword().getVorabinfosUrl());
                if (html != null) {
                    loadedFromCache = true;
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                } else {
                    Log.e(TAG, "No Cache available!");
                    setContentEmpty(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating itself. When the URL is null,
                // the fragment is detached, or the scheme matches none of the cases below, false
                // lets the WebView load it.
                boolean handled = false;

                if (url != null && getActivity() != null) {
                    if (url.startsWith("mailto:")) {
                        handled = true;
                        MailTo mt = MailTo.parse(url);
                        Intent i = Utils.newEmailIntent(Uri.parse(url), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                        getActivity().startActivity(Intent.createChooser(i, "E-Mail versenden..."));
                        view.reload();
                    } else if (url.startsWith("tel:")) {
                        handled = true;
                        Intent i = Utils.newDialIntent(Uri.parse(url));
                        getActivity().startActivity(Intent.createChooser(i, "Nummer wählen..."));
                        view.reload();
                    } else if (url.startsWith("http://") || url.startsWith("https://")) {
                        handled = true;
                        if(url.contains(".ics")) {
                            Utils.startDownloadForUrl(getActivity(), url, getActivity().findViewById(R.id.content_container), false);
                        } else {
                            Uri uri;
                            // Rewrites a maps.apple.com link to a geo: URI. For example,
                            // ?ll=48.1,11.5&q=Main Hall becomes geo:48.1,11.5?q=Main%20Hall.
                            if (url.contains("maps.apple.com")) {
                                Uri temp = Uri.parse(url);
                                String ll = temp.getQueryParameter("ll");
                                String query = temp.getQueryParameter("q");

                                uri = Uri.parse("geo:" + ll + "?q=" + Uri.encode(query));
                            } else {
                                uri = Uri.parse(url);
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            view.getContext().startActivity(Intent.createChooser(intent, "Anzeigen in..."));
                        }
                    }
                }
                return handled;
            }
        });
	}

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();

        // Without the object returned by getPassword nothing is loaded and the clock is not
        // started; onPause still stops it.
        if(TCApplication.getInstance().getPassword() != null) {
            if (Utils.isNetworkAvailable(getActivity())) {
                // Cleared before the live load, so the page that finishes loading is cached.
                loadedFromCache = false;
                webView.loadUrl(TCApplication.getInstance().getPassword().getVorabinfosUrl());
            } else {
                String html = SPManager.loadHtmlCacheForUrl(TCApplication.getInstance().getPassword().getVorabinfosUrl());
                if (html != null) {
                    loadedFromCache = true;
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                } else {
                    Log.e(TAG, "No Cache available!");
                    setContentEmpty(true);
                }
            }

            mSystemClockManager.start();
        }
    }

    @Override
	public void onPause() {
		super.onPause();
        webView.stopLoading();
		webView.onPause();

		mSystemClockManager.stop();
	}

	@Override
	public void onTimeChanged(long time) {
		// Converts the tick to the device's default zone, so ballDate is read as local time.
		LocalDateTime currentTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault());

		if (currentTime.isBefore(ballDate)) {
			// Each field is a remainder of the whole gap. For example, 1 day 3 h 4 min 5 s left
			// gives "01:03:04:05". %02d only sets a minimum width, so 120 days prints as 120.
			String remaining = String.format("%02d:%02d:%02d:%02d", currentTime.until(ballDate, ChronoUnit.DAYS), currentTime.until(ballDate, ChronoUnit.HOURS) % 24, currentTime.until(ballDate, ChronoUnit.MINUTES) % 60, currentTime.until(ballDate, ChronoUnit.SECONDS) % 60);
			// A tick arriving while the previous change is still morphing is skipped, and a later
			// tick shows the current value.
			if (!clockView.isMorphingAnimationRunning()) {
				clockView.setTime(remaining);
			}
		} else {
			// Every tick at or after the ball date posts the event again, until onPause stops the
			// clock manager.
			TCBus.post(new RedirectToDancecardEvent());
		}
	}

	public static BeforehandinfosFragment newInstance() {
		return new BeforehandinfosFragment();
	}

    @Override
    public int getTitleRes() {
        return R.string.fragment_vorabinfos_title;
    }

    class SaveHtmlInCacheInterface {
        @JavascriptInterface
        public void processHtml(String html)
        {
            // processHtml is called from the WebView's JavaScript bridge, not the UI thread. As an
            // inner class it reads the fragment's loadedFromCache.
            if(!loadedFromCache) {
                SPManager.saveHtmlCacheForUrl(TCApplication.getInstance().getPassword().getVorabinfosUrl(), html);
            }
        }
    }
}
