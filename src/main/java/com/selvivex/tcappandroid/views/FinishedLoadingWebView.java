/*
 * WebView that calls a listener once when page loading progress reaches 100 percent. Setting the
 * listener installs a WebChromeClient that watches progress; after firing, the listener is
 * cleared, so later loads need a new setFinishedLoadingListener call.
 */
package com.selvivex.tcappandroid.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FinishedLoadingWebView extends WebView {

	private static final String TAG = FinishedLoadingWebView.class.getSimpleName();
	private FinishedLoadingListener finishedLoadingListener;

	public FinishedLoadingWebView(Context context) {
		super(context);
	}

	public FinishedLoadingWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FinishedLoadingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public FinishedLoadingWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setFinishedLoadingListener(FinishedLoadingListener listener){
		this.finishedLoadingListener = listener;
		// Replaces any chrome client set before; setting another client afterwards stops the
		// notification.
		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Clearing the listener after the call ensures repeated 100 reports, for example
				// from frames or reloads, do not fire it twice.
				if (newProgress == 100 && finishedLoadingListener != null) {
					finishedLoadingListener.finishedLoading();
					finishedLoadingListener = null;
				}
			}
		});
	}

	public interface FinishedLoadingListener {
		void finishedLoading();
	}
}
