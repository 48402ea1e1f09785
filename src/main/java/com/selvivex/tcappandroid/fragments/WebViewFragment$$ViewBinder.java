/*
 * Binds the single web view onto a WebViewFragment by id, and throws naming the field if the view
 * is absent or mistyped. unbind nulls the field again.
 */
package com.selvivex.tcappandroid.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.views.FinishedLoadingWebView;

public class WebViewFragment$$ViewBinder<T extends WebViewFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_webview, "field 'webView'");
        target.webView = (FinishedLoadingWebView) finder.castView(view, R.id.fragment_webview, "field 'webView'");
    }

    @Override
    public void unbind(T target) {
        target.webView = null;
    }
}
