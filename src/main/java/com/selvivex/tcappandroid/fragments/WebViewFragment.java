/*
 * Shows the page at the URL passed through newInstance in a WebView. onResume loads it live when a
 * network is available, and otherwise from HTML cached in SPManager under that URL. After each
 * load, injected JavaScript returns the markup through the HTMLOUT interface to refresh the cache,
 * unless the page itself came from the cache. Link taps are routed to mail, dial, download or
 * viewer intents. The options menu is emptied while this fragment is shown.
 */
package com.selvivex.tcappandroid.fragments;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.utils.SPManager;
import com.selvivex.tcappandroid.utils.Utils;
import com.selvivex.tcappandroid.views.FinishedLoadingWebView;

public class WebViewFragment extends TCFragment {

    public static final String ARG_URL = "ARG_URL";

    private static final String TAG = "WebViewFragment";

    @Bind(R.id.fragment_webview)
    FinishedLoadingWebView webView;

    /**
     * Taken from the arguments in onCreate; it is both the page to load and the cache key.
     */
    private String url;

    /**
     * True while cached HTML is shown, so processHtml does not save the cached copy back. It is
     * reset before each live load.
     */
    private boolean loadedFromCache;

    public static WebViewFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments url stays null; newInstance always sets them.
        if(getArguments() != null) {
            url = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_web_view);
        setContentShown(false);
        // Needed so onPrepareOptionsMenu is called and can clear the menu.
        setHasOptionsMenu(true);

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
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

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFinishedLoadingListener(new FinishedLoadingWebView.FinishedLoadingListener() {
            @Override
            public void finishedLoading() {
                setContentShown(true);
            }
        });
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The name must match window.HTMLOUT in the script injected in onPageFinished, and
        // JavaScript must be enabled for it.
        webView.addJavascriptInterface(new SaveHtmlInCacheInterface(),"HTMLOUT");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Passes the html element's innerHTML, without the outer tag, to processHtml for
                // caching.
                webView.loadUrl("javascript:window.HTMLOUT.processHtml(''+document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Here url is the fragment's field, since this callback's parameter is failingUrl.
                // It falls back to the same cache entry as onResume.
                String html = SPManager.loadHtmlCacheForUrl(url);
                if(html != null) {
                    loadedFromCache = true;
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                } else {
                    Log.e(TAG, "No Cache available!");
                    setContentEmpty(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The url parameter shadows the field and is the tapped link. Returning true keeps
                // the WebView from loading it, and false lets the WebView handle other schemes or
                // a detached fragment.
                boolean handled = false;

                if(url != null && getActivity() != null) {
                    if(url.startsWith("mailto:")) {
                        handled = true;
                        MailTo mt = MailTo.parse(url);
                        Intent i = Utils.newEmailIntent(Uri.parse(url), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                        getActivity().startActivity(Intent.createChooser(i, "E-Mail versenden..."));
                        view.reload();
                    } else if(url.startsWith("tel:")) {
                        handled = true;
                        Intent i = Utils.newDialIntent(Uri.parse(url));
                        getActivity().startActivity(Intent.createChooser(i, "Nummer wählen..."));
                        view.reload();
                    } else if(url.startsWith("http://") || url.startsWith("https://")) {
                        handled = true;
                        if(url.contains(".ics")) {
                            Utils.startDownloadForUrl(getActivity(), url, getActivity().findViewById(R.id.content_container), false);
                        } else {
                            Uri uri;
                            // A maps.apple.com link becomes a geo: URI. For example, ll=48.1,11.5
                            // and q=Main Hall give geo:48.1,11.5?q=Main%20Hall.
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

        // Live load when a network is available, otherwise cached HTML. With no cache,
        // setContentEmpty(true) is called instead.
        if(Utils.isNetworkAvailable(getActivity())) {
            loadedFromCache = false;
            webView.loadUrl(url);
        } else {
            String html = SPManager.loadHtmlCacheForUrl(url);
            if(html != null) {
                loadedFromCache = true;
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            } else {
                Log.e(TAG, "No Cache available!");
                setContentEmpty(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.stopLoading();
        webView.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item, including those other fragments or the activity added, while this
        // fragment is shown.
        menu.clear();
    }

    @Override
    public int getTitleRes() {
        return -1;
    }

    class SaveHtmlInCacheInterface {
        @JavascriptInterface
        public void processHtml(String html)
        {
            // Called on the WebView's JavaScript bridge thread; it saves under the field url.
            if(!loadedFromCache) {
                SPManager.saveHtmlCacheForUrl(url, html);
            }
        }
    }
}
