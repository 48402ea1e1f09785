/*
 * Binds the countdown clock and the web view onto a BeforehandinfosFragment. Each view is looked
 * up by id, cast and stored, and a missing or mistyped view throws an error naming the field.
 * unbind nulls both fields, so the fragment no longer holds the old views.
 */
package com.selvivex.tcappandroid.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.bydavy.morpher.DigitalClockView;
import com.selvivex.tcappandroid.R;
import com.selvivex.tcappandroid.views.FinishedLoadingWebView;

public class BeforehandinfosFragment$$ViewBinder<T extends BeforehandinfosFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_vorabinfos_countdown, "field 'clockView'");
        target.clockView = (DigitalClockView) finder.castView(view, R.id.fragment_vorabinfos_countdown, "field 'clockView'");
        view = finder.findRequiredView(source, R.id.fragment_webview, "field 'webView'");
        target.webView = (FinishedLoadingWebView) finder.castView(view, R.id.fragment_webview, "field 'webView'");
    }

    @Override
    public void unbind(T target) {
        target.clockView = null;
        target.webView = null;
    }
}
